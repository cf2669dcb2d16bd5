/*
 * Manages a fixed pool of 64 sprites indexed by slot id. Static factory methods reset a slot,
 * creating its Sprite on first use, for framed images, scripted actors, full-screen fills or plain
 * text, and static helpers hide, test and draw slots by id. The state field drives the rest: a
 * negative value is skipped by draw, touching and isActive, and 0 means plain drawing. A positive
 * value with a script makes draw run that script through ScriptRunner's shared statics before
 * drawing. setTextId must run before obtain, since obtain copies lastTextId into the sprite's
 * layer.
 */
package game;

public class Sprite extends SpriteState {
	public FloatRect bounds;
	public int state;
	public int id;
	public int alignFlags;
	public String label;
	public FloatRect[] frames;
	public boolean enabled;
	
	public String text;
	public int layer;
	public int renderMode;
	
	/**
	 * Indexed by slot id; ids outside 0..63 throw ArrayIndexOutOfBoundsException.
	 */
	public static Sprite[] pool = new Sprite[64];
	// A further name of pool, for the same array.
	public static Sprite[] buttons = pool;
	
	public char shortcut;
	public int textStyle;
	
	public float[] colorFilter =new float[4];
	public String fontName;
	public float frameScaleX;
	public float frameScaleY;
	public float[] colorMul =new float[4];
	public int flags;
	public float glowRadius;
	
	/**
	 * Texture id from the latest setTextId, or -1 for an empty name; each obtain copies it into
	 * layer.
	 */
	public static int lastTextId;
	/**
	 * Scratch rectangle shared by every draw call and rewritten on each.
	 */
	public static FloatRect textBounds = new FloatRect();
	public float[] tintColor;
	public String[] texts;
	public float dim;
	public int paletteTexId;
	// In ten-thousandths: 10000 is normal speed (Platform scales it by 1.0E-4).
	public float timeScale = 10000.0F;
	
	/**
	 * If any of x, y, w or h is positive, the sprite gets one frame of size w by h, and frameScale
	 * maps it to the rW by rH render size: w 32 with rW 64 gives frameScaleX 2. Otherwise
	 * frameScale is 0, so draw skips images and only the rW by rH bounds remain, for hit tests and
	 * text.
	 */
	public static Sprite obtain(int id, int x, int y, int w, int h, int rW, int rH, int alignFlags, int renderMode) {
		Sprite spr = pool[id];
int z=0;		
		if (spr == null)
			spr = new Sprite();
		spr.id = id;
		spr.layer = lastTextId;

		if (x > 0 || y > 0 || w > 0 || h > 0) {
			spr.frames = new FloatRect[1];
			spr.frames[0] = new FloatRect();
			spr.frames[0].left = (float) x;
			spr.frames[0].top = (float) y;
			spr.frames[0].right = (float) w;
			spr.frames[0].bottom = (float) h;

			spr.frameScaleX = (float) rW / spr.frames[0].right;
			spr.frameScaleY = (float) rH / spr.frames[0].bottom;

		} else {
			spr.frameScaleX = spr.frameScaleY = 0.0F;
			spr.bounds.right = (float) rW;
			spr.bounds.bottom = (float) rH;
		}

		spr.posX = 0;
		spr.posY = 0;
		spr.originX = 0;
		spr.originY = 0;

		// A renderMode of 1 is stored as 5888; any other value is kept.
		spr.renderMode = (renderMode == 1) ? 5888 : renderMode;
		spr.alignFlags = alignFlags;

		spr.colorTint[z++] = 1.0F;
		spr.colorTint[z++] = 1.0F;
		spr.colorTint[z++] = 1.0F;
		spr.colorTint[z++] = 1.0F;
		z = 0;
		// A colorFilter alpha of 0 makes draw color text with colorTint until setText copies a
		// filter in.
		spr.colorFilter[z++] = 1.0F;
		spr.colorFilter[z++] = 1.0F;
		spr.colorFilter[z++] = 1.0F;
		spr.colorFilter[z++] = 0.0F;

		spr.scaleX = spr.scaleY = 1.0F;

		spr.script = null;
		spr.frame = 0;
		spr.text = null;

		spr.state = 0;
		spr.enabled = true;
		spr.shortcut = '\000';

		spr.pivotX = spr.pivotY = 0.0F;
		spr.visible = spr.locked = false;
		spr.tintColor = null;
		// A newly created Sprite only becomes reachable by id here.
		pool[id] = spr;
		return spr;
	}
	// define is a further name of this obtain.
	public static Sprite define(int id, int x, int y, int w, int h, int rW, int rH, int alignFlags, int renderMode) { return obtain(id, x, y, w, h, rW, rH, alignFlags, renderMode); }
	
	/**
	 * frames must already hold index n (see allocateFrames). w and h are stored as width and
	 * height, since draw and touching read right and bottom that way.
	 */
	public void setFrame(int n,int x, int y, int w, int h) {		
		
			frames[n].left = x;
			frames[n].top = y;
			frames[n].right = w;
			frames[n].bottom = h;
	
	}

	public void allocateFrames(int count) {
		frames = new FloatRect[count];
		for (int n = 0; n < count; n++) {
			frames[n] = new FloatRect();
		}
	}


	/**
	 * The slot must already hold a Sprite, or this throws NullPointerException. State 1 with
	 * enabled false means the next draw with callback runs the script from cursor 0 before
	 * anything is shown. A null name keeps the earlier label and script.
	 */
	public static final Sprite obtainNamed(int spr_idx, String name) {
		Sprite spr = pool[spr_idx];
		int z=0;	
		
		spr.scaleY = spr.scaleX = 1.0F;

		spr.rX = 0.0F;

		spr.indices[z++] = -1;
		spr.indices[z++] = -1;
		spr.indices[z++] = -1;

		z = 0;
		spr.weights[z++] = -1.0F;
		spr.weights[z++] = -1.0F;
		spr.weights[z++] = -1.0F;

		spr.blendMode = 0;

		if (name != null) {
			spr.script = name;
			spr.label = name;
		} else {
			name = spr.label;
		}
		spr.offsetY = -1;

		// Always negative: slot 0 gives -1 and slot 5 gives -6.
		spr.fileIndex = -spr_idx - 1;
		spr.cursor = 0;
		spr.state = 1;
		spr.enabled = false;
		return spr;
	}
	// create and the two-argument obtain are further names of obtainNamed.
	public static final Sprite create(int spr_idx, String name) { return obtainNamed(spr_idx, name); }
	public static final Sprite obtain(int spr_idx, String name) { return obtainNamed(spr_idx, name); }
	

	
	/**
	 * tintColors, when given, needs at least four entries. Layer -1 with frameScaleX 1 sends draw
	 * down its rectangle-fill path, covering the 320 by 240 bounds in colorTint.
	 */
	public static Sprite obtainTinted(int spr_idx, float[] tintColors) {
		Sprite spr = pool[spr_idx];
		if (spr == null) {
			spr = new Sprite();
		}
		spr.id = spr_idx;

		spr.layer = -1;

		spr.bounds.right = 320.0F;
		spr.bounds.bottom = 240.0F;
		spr.bounds.left = spr.bounds.top = 0.0F;
		spr.renderMode = 0;
		spr.alignFlags = 0;

		if (tintColors == null) {
			spr.colorTint[0] = 1.0F;
			spr.colorTint[1] = 1.0F;
			spr.colorTint[2] = 1.0F;
			spr.colorTint[3] = 1.0F;
		} else {
			spr.colorTint[0] = tintColors[0];
			spr.colorTint[1] = tintColors[1];
			spr.colorTint[2] = tintColors[2];
			spr.colorTint[3] = tintColors[3];
		}
		spr.scaleX = spr.scaleY = 1.0F;
		spr.frameScaleY = spr.frameScaleX = 1.0F;

		spr.script = null;
		spr.posY = spr.posX = 0.0F;
		spr.originX = spr.originY = 0.0F;
		spr.frame = 0;
		spr.state = 0;
		spr.text = null;
		spr.enabled = true;
		spr.shortcut = '\000';
		spr.textStyle = 0;
		pool[spr_idx] = spr;
		return spr;
	}

	/**
	 * No frame is made, so only the 320 by 240 bounds are set.
	 */
	public static Sprite obtainFullScreen(int id, int alignFlags, int renderMode) {
		return obtain(id, 0, 0, 0, 0, 320, 240, alignFlags, renderMode);
	}
	// obtainSimple is a further name of obtainFullScreen.
	public static Sprite obtainSimple(int id, int alignFlags, int renderMode) { return obtainFullScreen(id, alignFlags, renderMode); }
	
	/**
	 * limit2 is exclusive. Sprites in state 1 or more go to 2; all others, state 0 included, are
	 * hidden at -2.
	 */
	public static void setRangeVisible(int limit1,int limit2) {
		for (int i = limit1; i < limit2; i++) {
			if (pool[i] != null)
				pool[i].state=  pool[i].state >= 1 ? (2) : (-2);
		}
	}
	
	public static void drawRange(int  minIndex,int maxIndex,boolean ria) {
		
		

		 // maxIndex is inclusive here, unlike limit2 in setRangeVisible.
		 for (int spr_idx = minIndex; spr_idx <=maxIndex; spr_idx++) {
			 if (pool[spr_idx] != null && pool[spr_idx]. state >= 0)
				 pool[spr_idx] .draw(ria);
			 }
		}

	
	static public void drawIndex(int spr_idx,boolean spr_up) {
		if (pool[spr_idx] != null)
			pool[spr_idx].draw(spr_up);
	}

	public static final void hide(int spr_idx) {
		Sprite sprite = pool[spr_idx];
		if (sprite != null) {
			sprite.state = -2;
		}
	}
	// remove is a further name of hide.
	public static final void remove(int spr_idx) { hide(spr_idx); }

	public static boolean isActive(int spr_idx) {
		return pool[spr_idx] != null && pool[spr_idx].state >= 0;
	}
	// isVisible is a further name of isActive.
	public static boolean isVisible(int spr_idx) { return isActive(spr_idx); }

	public static final Sprite close(int spr_idx) {
		Sprite sprite = pool[spr_idx];
		if (sprite != null) {
			// A positive state becomes 2, and anything else, 0 included, becomes -2.
			sprite.state = sprite.state > 0 ? 2 : -2;
		}
		return sprite;
	}
	// toggleVisible, setStatFlag and setFlag are further names of close.
	public static final Sprite toggleVisible(int spr_idx) { return close(spr_idx); }
	public static final Sprite setStatFlag(int spr_idx) { return close(spr_idx); }
	public static final Sprite setFlag(int spr_idx) { return close(spr_idx); }

	
	
	/**
	 * The slot must be filled. textStyle indexes GameEngine.lastStateFlags and stateLabels. When it
	 * maps to style 0 and labels are shown, the text gets a "(name) " prefix.
	 */
	static public void setText(int spr_idx,String text,int textStyle) {
		String t = text;
		float[] filter;
		
		int defaultStyle = textStyle;
		
		Sprite sprite = pool[spr_idx];

		// The textStyle argument is only an index. The mapped value stored here decides whether
		// draw puts a quad before the text.
		sprite.textStyle = GameEngine.lastStateFlags[textStyle];
		if ((sprite.textStyle == 0 )&& (!GameEngine.touchMode)) {
			t = "(" + GameEngine.stateLabels[textStyle] + ") " + text;
		}
		// Style n uses colorSets[n - 1]; style 0 leaves colorFilter as it was.
		if (GameEngine.colorSets != null && defaultStyle > 0) {
			filter = GameEngine.colorSets[defaultStyle - 1];
			GameState.copyColor(sprite.colorFilter, filter);
		}	

		sprite.text = t;
		sprite.texts[0] = t;
	
	}
	static public void setTextId(String text,int textStyleIndex) {
		if ((text != null) && (text.length() >= 1)) {
			
			// The returned texture id becomes the layer of sprites made by later obtain calls.
			lastTextId =
					GameLoader.platform.loadTexture(text, true, textStyleIndex);
		} else {
			lastTextId = -1;
		}
	}
	// loadSheet is a further name of setTextId.
	static public void loadSheet(String text,int textStyleIndex) { setTextId(text, textStyleIndex); }
	



	/*	need to make a sprite and set its state to -1	*/
	public Sprite() {
		int n;
		// Sets zIndex and direction to 1, a white tint and an element pool of 2, with no regions
		// or clips.
		allocateRegions(0,0,2);

		// State -1 keeps a new sprite out of draw, touching and isActive until a factory method
		// sets it.
		state = -1;
		this.texts = new String[8];
		this.bounds = new FloatRect();
		for (n = 0; n < 8; n++) {
			this.texts[n] = "";
		}
		for (n = 0; n < 4; n++) {
			this.colorTint[n] = 1.0F;
			this.colorMul[n] = 1.0F;
			this.colorFilter[n] = 0.0F;
		}
	}

	public boolean touching(float xx, float yy) {
		if (state < 0) {
			return false; 
		}		

		// bounds.right and bounds.bottom act as width and height. A negative width, which draw
		// sets for a sprite facing left, spans leftwards from bounds.left: left 100 with width -40
		// accepts x from 60 up to, but not including, 100.
		if (yy >= bounds.top && yy < bounds.top + bounds.bottom) {
			if (bounds.right > 0.0F)
				return xx >= bounds.left && xx < bounds.left + bounds.right;
			else {
				return xx < bounds.left && xx >= bounds.left + bounds.right;
			}

		}

		return false;
	}

	public boolean collides(float xx, float yy, int keyCode) {
		if (this.state < 0)
			return false;
		// A matching shortcut key counts as a hit wherever the point is; a keyCode of 0 or less
		// never matches this way.
		if (this.shortcut == keyCode && keyCode > 0) 
			return true; 
		if (yy >= this.bounds.top && yy < this.bounds.top + this.bounds.bottom) 
		{
			if (this.bounds.right > 0.0F) 
			{
				return xx >= this.bounds.left && xx < this.bounds.left + this.bounds.right;
			} 
			else 
			{
				return xx < this.bounds.left && xx >= this.bounds.left + this.bounds.right;
			}
		}
		return false;
	}
	// hitTestInput is a further name of collides.
	public boolean hitTestInput(float xx, float yy, int keyCode) { return collides(xx, yy, keyCode); }
	
	public void draw(boolean callback) 
	{
		String scoreText;
		Sprite sprite;
		
		if (state < 0)
			return;

		
		if ((state > 0) && (script != null) && (callback)) 	{
			// These ScriptRunner and GameState statics are shared, so only one sprite's script
			// runs at a time, and they are cleared again after the loop.
			ScriptRunner.activeSprite2 = ScriptRunner.activeSprite = ScriptRunner.curActor = sprite = this;
			ScriptRunner.activeSprite.direction = (float) sprite.zIndex;
			ScriptRunner.charPos = sprite.cursor;
			GameState.currentFighter = GameState.fighters[0];
			GameState.otherFighter = GameState.fighters[1];
			ScriptRunner.nextSprite = null;
			ScriptRunner.scriptText = ScriptRunner.activeSprite.script;
			ScriptRunner.done = false;
			// The loop ends when ScriptRunner.done is set, at a 'Q', or when a command lacks its
			// two argument chars, which also clears the script and sets state -1.
			scriptLoop:
			while (!ScriptRunner.done) {
				// past the end (a script ending in Q or a blank) it ends as one too short for a command
				ScriptRunner.curChar = ScriptRunner.charPos < ScriptRunner.scriptText.length() ? ScriptRunner.scriptText.charAt(ScriptRunner.charPos) : 0;
				/* lowercase commands act for the second fighter */
				if ((ScriptRunner.curChar >= 'a') && (ScriptRunner.curChar <= 'z')) {
					GameState.currentFighter = GameState.fighters[1];
					GameState.otherFighter = GameState.fighters[0];
				} else {
					GameState.currentFighter = GameState.fighters[0];
					GameState.otherFighter = GameState.fighters[1];
				}

				switch (ScriptRunner.curChar) {
				case ' ':
				case '_':
					ScriptRunner.charPos += 1;
					break;
				case 'Q':
					ScriptRunner.charPos += 1;
					break scriptLoop;
				default:
					/* a command needs two argument chars; a script too short for them ends */
					if (ScriptRunner.charPos + 2 >= ScriptRunner.scriptText.length()) {
						this.script = null;
						this.state =-1;
						break scriptLoop;
					} else {
						ScriptRunner.nextChar = ScriptRunner.scriptText.charAt(ScriptRunner.charPos + 1);
						ScriptRunner.afterNextChar = ScriptRunner.scriptText.charAt(ScriptRunner.charPos + 2);
						ScriptRunner.runCommand(ScriptRunner.curChar);
					}
					break;
				}
			}
			// Saving charPos lets the next draw resume just past the 'Q' that stopped this one.
			ScriptRunner.activeSprite.cursor = ScriptRunner.charPos;
			ScriptRunner.curActor = null;
			ScriptRunner.activeSprite2 = ScriptRunner.activeSprite = null;

			// Turns on drawing for sprites that obtainNamed left disabled.
			enabled = true;
		}

		/*	draw	*/
		if (!enabled) 
		{
			return;
		}

		// A layer below 0 with a frame scale fills the bounds rectangle in colorTint instead of
		// drawing an image.
		if ((layer < 0)&&(frameScaleX > 0.0F )) 
		{
			bounds.left = posX;
			bounds.top = posY;
			GameLoader.setRect(bounds.left, bounds.top, bounds.right, bounds.bottom, colorTint);
			
		} 
		else if (frameScaleX > 0.0F) 
		{
			/*	calculate bounds	*/ 
			bounds.right = this.frames[this.frame].right * frameScaleX * scaleX;
			// Example: frame width 32, frameScaleX 2 and scaleX 1.5 give width 96; with
			// HORIZ_CENTER and posX 160 the left edge is 112.
			bounds.bottom = this.frames[this.frame].bottom * frameScaleY * scaleY;
			if ((alignFlags & HORIZ_CENTER) != 0) 
			{
				bounds.left = posX - (bounds.right * 0.5F);
			} 
			else if ((alignFlags & HORIZ_RIGHT) != 0) 
			{
				bounds.left = posX - bounds.right;
			} 
			else 
			{
				bounds.left = posX;
			}
			if ((alignFlags & VERT_CENTER) != 0) 
			{
				bounds.top = posY - bounds.bottom * 0.5F;
			} 
			else if ((alignFlags & VERT_BOTTOM) != 0) 
			{
				bounds.top = posY - bounds.bottom;
			} 
			else 
			{
				bounds.top = posY;
			}

			// A negative zIndex mirrors the sprite: the left edge moves to the right side and the
			// width turns negative.
			if (zIndex < 0) 
			{
				bounds.left += bounds.right;
				bounds.right = -bounds.right;
			}

			if (text == null) 
			{
				// originX is scaled by zIndex so the offset flips with the facing.
				bounds.left += originX * (float) zIndex;
				bounds.top += originY;
			}

			// Bit 0 of flags suppresses the normal pass. flags >> 1 adds a second pass in
			// colorMul: value 1 uses mode 1024 and value 2 uses mode 5888.
			if ((flags & 1) == 0) 
			{
				GameEngine.currentTint = tintColor;
				GameLoader.drawImage(layer, bounds, frames[frame], colorTint, renderMode);
			}

			switch (flags >> 1) 
			{
			case 0:
				break;
			case 1:
				GameLoader.drawImage(layer, bounds, frames[frame], colorMul, 1024);
				break;
			case 2:
				GameLoader.drawImage(layer, bounds, frames[frame], colorMul, 5888);
				break;
			}
		}

		if ((text != null) && (text.length() > 0)) 
		{
			scoreText = this.fontName;
			GameLoader.platform.setFont(scoreText);

			// A positive style first draws a square quad of side bounds.bottom - 4 beside the
			// text, then moves the text start past it when zIndex is positive.
			if (textStyle > 0) 
			{
				textBounds.left = zIndex > 0 ? posX + originX * (float) zIndex - 1.0F
						: bounds.left - GameLoader.platform.textWidth(text) * scaleX - originX
								- bounds.bottom;

				textBounds.top = bounds.top + 2.0F;
				textBounds.bottom = textBounds.right = bounds.bottom - 4.0F;
				GameLoader.drawQuad(textStyle, textBounds, null, null);
				textBounds.left = posX + originX * (float) zIndex
						+ (zIndex > 0 ? bounds.bottom - 4.0F : 0.0F);
			} 
			else 
			{
				textBounds.left = posX + originX * (float) zIndex;
			}
			
			textBounds.top = posY + originY;
			textBounds.bottom = bounds.bottom;
			
			if (zIndex < 0) 
			{
				textBounds.right = bounds.right;
				textBounds.left -= bounds.right;
			} 
			else 
			{
				textBounds.right = bounds.right;
			}

			if ((flags & 1) == 0) 
			{
			
				// colorFilter is used only when its alpha is above 0; otherwise colorTint is used.
				GameLoader.drawText(
						text,
						textBounds,
						colorFilter[3] > 0.0F ? this.colorFilter
								: colorTint,  alignFlags, scaleX);
				
			}
		

		

			switch (flags >> 1) 
			{
			case 0:
				break;
			case 1:
				GameLoader.drawText(text, textBounds, colorMul,alignFlags, 1024, scaleX);
				break;
			case 2:
				GameLoader.drawText(text, textBounds, colorMul, alignFlags,5888, scaleX);
				break;
			}
		}

		if ((glowRadius > 0.0F) && (frameScaleX > 0.0F)) 
		{
			// The glow strength is glowRadius scaled by GameState.glowScale, drawn as grey with
			// mode 6144 over the same frame.
			float glow = glowRadius * GameState.glowScale;
			GameLoader.drawImage(layer, bounds, this.frames[frame], GameState.color(glow, glow, glow, 1.0F), 6144);
		}
	}
}
