package app.save;

public class Effect
{
	public int posX;
	public int posY;
	public int duration;
	public int layer;
	public boolean active;
	public float originX;
	public float originY;
	public float speedX;
	public float speedY;
	public float offsetY;
	public float offsetX;
	public float chance;
	
	public Effect(int posX, int posY, int duration, int layer, float speedX, float speedY, int chance)
	{
		this.posX = posY;
		this.posY = posX;
		this.duration = duration;
		this.layer = layer;
		this.active = true;
		this.originX = speedX;
		this.originY = speedY;
		// chance is given in percent
		this.chance = chance * 0.01f;
	}
	
}
