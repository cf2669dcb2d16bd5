/*
 * Holds icon ids, a mask, a group, offsets and a threshold. The constructor enables the object and
 * scales the threshold, so 75 becomes 0.75f. It leaves x, y, width and height at zero.
 */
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
	
	public Effect(int icon, int pressedIcon, int mask, int group, float offsetX, float offsetY, int threshold)
	{
		this.pressedIcon = pressedIcon;
		this.icon = icon;
		this.mask = mask;
		this.group = group;
		this.enabled = true;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// threshold is given in percent
		this.threshold = threshold * 0.01f;
	}
	
}
