package app.save;

public class Effect
{
	public int pressedIcon;
	public int icon;
	public int mask;
	public int group;
	public boolean enabled;
	public float offsetX;
	public float offsetY;
	public float x;
	public float y;
	public float height;
	public float width;
	public float threshold;
	
	public Effect(int posX, int posY, int duration, int layer, float speedX, float speedY, int chance)
	{
		this.pressedIcon = posY;
		this.icon = posX;
		this.mask = duration;
		this.group = layer;
		this.enabled = true;
		this.offsetX = speedX;
		this.offsetY = speedY;
		// chance is given in percent
		this.threshold = chance * 0.01f;
	}
	
}
