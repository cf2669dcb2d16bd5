/*
 * Holds the per-sprite state shared by Sprite and fighter slots: position, scale, color, script
 * cursor, animation and attack fields, and region and clip rectangles. allocateRegions sets up the
 * arrays and defaults, and lookup maps a high sprite index to a fighter's slot. readFrom and
 * writeTo move the saved fields through a DataBuffer. The two must keep exactly the same field
 * order and types, since readFrom reads the fields back in the order writeTo wrote them.
 */
package game;

import app.save.DataBuffer;

public class SpriteState {
	/**
	 * Bits for alignFlags. Sprite.draw tests HORIZ_CENTER before HORIZ_RIGHT and VERT_CENTER
	 * before VERT_BOTTOM, so the centre bit wins when both are set.
	 */
	public static final int HORIZ_CENTER = 1;
	public static final int VERT_CENTER = 2;
	public static final int HORIZ_RIGHT = 4;
	public static final int VERT_BOTTOM = 8;	
		
	/**
	 * Only allocateRegions creates these arrays; clipDepth and regionCount say how many entries
	 * readFrom and writeTo use.
	 */
	public IntRect[] clips;
	public IntRect[] regions;
	
	public float[] colorTint = new float[4];
	public int flipMode;
	public int pixelMode;
	
/**
 * Position in script where Sprite.draw resumes; it is saved as a short.
 */
public int cursor;

	public int textureIndex;
	public int flagsD;
	public int flagsC;
	public float posX;
	public float posY;
	public float scaleX;
	public float scaleY;
	public float zoom;
	public float originX;
	public float originY;
	
	public float direction;
	public float rX;
	public float rY;
	public float rZ;
	public int blendMode;
	public int fileIndex;
	


	public float rotation;
	
	public int frame;
	public float scale;
	public float width;
	public float height;
	
	public String name;
	public String typeName;
	/**
	 * Command text run by Sprite.draw; while it is null no script runs.
	 */
	public String script;
	public Binding binding;

	public int wrapMode;
	public int filterMode;
	
	public int em;
	/**
	 * Its sign is the facing in Sprite.draw: a value below 0 mirrors the image, and it multiplies
	 * originX. allocateRegions sets it to 1.
	 */
	public int zIndex;
	

	public int hAlign;
	public int vAlign;
	
	public String tag;
	public int spriteCount;
	public int minFilter;

	public String alias;
	
	public boolean visible;
	public boolean locked;
	public boolean dirty;
	public boolean picked;
	/**
	 * Saved by its own readFrom and writeTo in the middle of this object's stream.
	 */
	public Unit extra = new Unit();
	// Further names of extra, for the same object.
	public Unit move = extra, attack = extra;

	public int layerDepth;
	public ElementPool buffer;
	public float[] matrix = new float[16];
	public int offsetX;
	public int clipDepth;
	public int offsetY;
	public int regionCount;
	public float pivotX;
	public float pivotY;
	public int anchor;
	/**
	 * obtainNamed resets indices and weights to -1.
	 */
	public int[] indices = new int[3];
	public float[] weights = new float[3];

	// Current animation (move) name of a fighter slot; caption is its menu label. (An effect
	// sprite in GameState.sprites keeps its script in script; null marks the sprite free.)
	public String key;
	public String caption;
	public int owner;
	public int slot;
	public int kind;
	public Batch character;
	public int lifetime;
	public int duration;
	public int frameStep;
	public int timer;
	public float velocityX;
	public float velocityY;
	public float accelX;
	public float accelY;
	public ElementPool hitList = new ElementPool(8);
	// Attack state of a fighter slot while it is stepped and resolved.
	public int mode;
	public int finishType;
	public int hitLevel;
	public int phase;
	public float depth;
	public float delay;
	public int busy;
	public int linkId;
	public int drawOrder;
	public float boostTimer;
	public int landedFrames;
	public boolean hostile;
	public SpriteState target;
	public Batch parent;
	public int stateMask;
	public boolean dormant;
	public boolean flagged;
	public boolean clipped;
	public float alphaScale;
	public float tintR;
	public float tintG;
	public float tintB;

	/* A sprite with index >= 256 is owned by a fighter; its state lives on that fighter. */
	public static final SpriteState lookup (int spr_idx) {
		// Example: index 261 (0x105) gives fighters[0].slots[5], and 0x2FF gives
		// fighters[1].slots[255]; indices below 256 give null.
		if (spr_idx < 256)
			return null;
		return GameState.fighters[(spr_idx >> 8) - 1].slots[spr_idx & 0xFF];
	}
	
	/**
	 * A count of 0 leaves that array as it was, which is null on a new object. The element pool is
	 * replaced on every call, and zIndex, direction and colorTint are reset.
	 */
	public void allocateRegions(int regionCount, int clipCount, int poolSize) {
		int i;
		
		
		if (regionCount > 0) {
			this.regions = new IntRect[regionCount];

			for (i = 0; i < regionCount; i++) {
				this.regions[i] = new IntRect();
			}
		}

		if (clipCount > 0) {
			this.clips = new IntRect[clipCount];

			for (i = 0; i < clipCount; i++) {
				this.clips[i] = new IntRect();
			}
		}
		this.buffer = new ElementPool(poolSize);
		this.zIndex = 1;
		
		this.direction = 1.0F;
		colorTint[0] = 1.0F;
		colorTint[1] = 1.0F;
		colorTint[2] = 1.0F;
		colorTint[3] = 1.0F; 
	}
	// init is a further name of allocateRegions.
	public void init(int regionCount, int clipCount, int poolSize) { allocateRegions(regionCount, clipCount, poolSize); }

	
	/**
	 * Reads the exact field order that writeTo writes, so any field added to one must be added to
	 * the other at the same place.
	 */
	public void readFrom(DataBuffer reader) {
		int n;
		this.posX = reader.readFloat();
		this.posY = reader.readFloat();
		this.width = reader.readFloat();
		this.height = reader.readFloat();
		this.rotation = reader.readFloat();	
		
		this.scale = reader.readFloat();
		this.scaleX = reader.readFloat();
		
		this.scaleY = reader.readFloat();
		this.rX = reader.readFloat();
		this.rY = reader.readFloat();
		this.rZ = reader.readFloat();
		this.zIndex = reader.readShort();
		this.flipMode = reader.readShort();
		this.pixelMode = reader.readShort();
		reader.readFloatArray(this.colorTint, 1.0F, 4);
		reader.readFloatArray(this.matrix, 0.0F, 16);
		this.extra.readFrom(reader);
		this.pivotX = reader.readFloat();
		this.pivotY = reader.readFloat();
		this.zoom = reader.readFloat();
		this.anchor = reader.readShort();
		reader.readIntArray(this.indices, -1, 3);
		reader.readFloatArray(this.weights, -1.0F, 3);
		this.blendMode = reader.readUnsignedByte();
		this.script = reader.readString();
		this.em = reader.readShort();
		this.cursor = reader.readShort();
		this.wrapMode = reader.readUnsignedByte();
		this.filterMode = reader.readUnsignedByte();
		this.hAlign = reader.readShort();
		this.vAlign = reader.readShort();
		this.visible = reader.readBoolean();
		this.locked = reader.readBoolean();
		this.dirty = reader.readBoolean();
		this.tag = reader.readString();
		this.minFilter = reader.readShort();
		this.frame = reader.readShort();
		this.alias = reader.readString();
		this.offsetX = reader.readShort();
		this.offsetY = reader.readShort();
		this.flagsC = reader.readShort();
		this.flagsD = reader.readShort();
		this.picked = reader.readBoolean();
		// The byte cast turns the stored 0..255 back into a signed value, so 255 reads as -1 and
		// layerDepth ranges from -128 to 127.
		this.layerDepth = ((byte) reader.readUnsignedByte());
		// Entries fill the regions already allocated, so the saved count must not exceed
		// regions.length. Each entry is read as maxX, minX, maxY, minY.
		this.regionCount = reader.readUnsignedByte();
		for (n = 0; n < this.regionCount; n++) {
			this.regions[n].maxX = reader.readShort();
			this.regions[n].minX = reader.readShort();
			this.regions[n].maxY = reader.readShort();
			this.regions[n].minY = reader.readShort();
		}
		// The same rule applies to clips: clipDepth must not exceed clips.length.
		this.clipDepth = reader.readUnsignedByte();
		for (n =0; n < this.clipDepth; n++) {
			this.clips[n].maxX = reader.readShort();
			this.clips[n].minX = reader.readShort();
			this.clips[n].maxY = reader.readShort();
			this.clips[n].minY = reader.readShort();
		}
	}

	/**
	 * Writes in the order readFrom reads; keep the two methods in step.
	 */
	public void writeTo(DataBuffer writer) {
		int n;
		writer.writeFloat(this.posX);
		writer.writeFloat(this.posY);
		writer.writeFloat(this.width);
		writer.writeFloat(this.height);
		
		writer.writeFloat(this.rotation);
		writer.writeFloat(this.scale);
		writer.writeFloat(this.scaleX);
		writer.writeFloat(this.scaleY);
		writer.writeFloat(this.rX);
		writer.writeFloat(this.rY);
		writer.writeFloat(this.rZ);
		writer.writeShort(this.zIndex);
		writer.writeShort(this.flipMode);
		writer.writeShort(this.pixelMode);
		writer.writeFloatArray(this.colorTint, 1.0F, 4);
		writer.writeFloatArray(this.matrix, 0.0F, 16);
		this.extra.writeTo(writer);
		writer.writeFloat(this.pivotX);
		writer.writeFloat(this.pivotY);
		writer.writeFloat(this.zoom);
		writer.writeShort(this.anchor);
		writer.writeIntArray(this.indices, -1, 3);
		writer.writeFloatArray(this.weights, -1.0F, 3);
		writer.writeByte(this.blendMode);
		writer.writeString(this.script);
		writer.writeShort(this.em);
		writer.writeShort(this.cursor);
		writer.writeByte(this.wrapMode);
		writer.writeByte(this.filterMode);
		writer.writeShort(this.hAlign);
		writer.writeShort(this.vAlign);
		writer.writeBoolean(this.visible);
		writer.writeBoolean(this.locked);
		writer.writeBoolean(this.dirty);
		writer.writeString(this.tag);
		writer.writeShort(this.minFilter);
		writer.writeShort(this.frame);
		writer.writeString(this.alias);
		writer.writeShort(this.offsetX);
		writer.writeShort(this.offsetY);
		writer.writeShort(this.flagsC);
		writer.writeShort(this.flagsD);
		writer.writeBoolean(this.picked);
		writer.writeByte(this.layerDepth);
		// regionCount and clipDepth are each written as a single byte ahead of their entries, so a
		// count above 255 would not read back.
		writer.writeByte(this.regionCount);
		for (n =  0; n < this.regionCount; n++) {
			writer.writeShort(this.regions[n].maxX);
			writer.writeShort(this.regions[n].minX);
			writer.writeShort(this.regions[n].maxY);
			writer.writeShort(this.regions[n].minY);
		}

		writer.writeByte(this.clipDepth);
		for (n = 0; n < this.clipDepth; n++) {
			writer.writeShort(this.clips[n].maxX);
			writer.writeShort(this.clips[n].minX);
			writer.writeShort(this.clips[n].maxY);
			writer.writeShort(this.clips[n].minY);
		}
	}

}
