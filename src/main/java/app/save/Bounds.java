/*
 * Plain holder for an index, a layer and four edge coordinates.
 */
package app.save;

public class Bounds {

	public int index;
	public int layer;
	public int top;
	public int bottom;
	public int right;
	public int left;
	
}
