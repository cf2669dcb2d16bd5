package game;

public class Rect2 {

	public short left;
	public short top;
	public short right;
	public short bottom;
	public static Rect2 shared = new Rect2();

	// Fills the shared instance; callers must copy the values before the next call.
	public static Rect2 unpack(short[] values, int offset) {
		Rect2 rect = shared;
		rect.left = values[offset + 0];
		rect.top = values[offset + 1];
		rect.right = values[offset + 2];
		rect.bottom = values[offset + 3];
		return rect;
	}
}
