/*
 * Holds a label's width, height and name, plus color, size, alignment and style indices.
 */
package app.save;

public class Label {
	
	public float width;
	public float height;
	
	public String name;
	
	public int colorIndex;
	public int sizeIndex;
	public int alignment;
	public int styleIndex;

}
