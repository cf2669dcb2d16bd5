/*
 * Holds one drawable's placement and look: position, size, scale, pivot, padding, alpha, a
 * four-channel tint and an optional vertex array. Every constructor starts the tint at 1 in all
 * four channels.
 */
package game;

public class Sprite2 {

	public int id;
	public int layer;
	public String label;
	public float posX;
	public float posY;
	public float width;
	public float height;
	public float scale;
	public float pivotX;
	public float pivotY;
	public float padX;
	public float padY;
	public float alpha;
	public float[] tint;
	public float[] vertices;
	public boolean visible;
	public int count;
	// Draw-list sort key (renderFrame draws the largest on top) and the first entry to redraw.
	public float depth;
	public boolean dirty;

	/**
	 * Only this constructor sets id to -1; the others leave it 0.
	 */
	public Sprite2() {
		this.tint = new float[4];
		this.tint[0] = 1.0F;
		this.tint[1] = 1.0F;
		this.tint[2] = 1.0F;
		this.tint[3] = 1.0F;
		this.id = -1;
	}

	public Sprite2(String label, float posX, float posY, float width, float height, float scale) {
		this.tint = new float[4];
		this.label = label;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.tint[0] = 1.0F;
		this.tint[1] = 1.0F;
		this.tint[2] = 1.0F;
		this.tint[3] = 1.0F;
	}

	public Sprite2(String label, float posX, float posY, float width, float height, float scale, float pivotX, float pivotY, float padX, float padY) {
		this.tint = new float[4];
		this.label = label;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.padX = padX;
		this.padY = padY;
		this.tint[0] = 1.0F;
		this.tint[1] = 1.0F;
		this.tint[2] = 1.0F;
		this.tint[3] = 1.0F;
	}

	/**
	 * Copies placement, id, layer, alpha and tint, but leaves label, vertices, visible, count,
	 * depth and dirty as they were. The tint goes element by element, so each sprite keeps its own
	 * array and a later change to one tint does not reach the other.
	 */
	public void copyFrom(Sprite2 other) {
		this.id = other.id;
		this.layer = other.layer;
		this.posX = other.posX;
		this.posY = other.posY;
		this.width = other.width;
		this.height = other.height;
		this.scale = other.scale;
		this.pivotX = other.pivotX;
		this.pivotY = other.pivotY;
		this.padX = other.padX;
		this.padY = other.padY;
		this.alpha = other.alpha;
		this.tint[0] = other.tint[0];
		this.tint[1] = other.tint[1];
		this.tint[2] = other.tint[2];
		this.tint[3] = other.tint[3];
	}
}
