package game.save;

import app.save.DefinitionSet;
import app.save.Label;
import game.Platform;

/**
 * A bitmap font: eight shorts per character in a DefinitionSet (x, y, width and height on the
 * page, the drawing offsets x and y, the page index, unused), drawn from the pages in textures.
 * Characters below 384 use metrics at code * 8; a character 0x800 | n uses extendedGlyphs at n * 8.
 */
public class SaveSprite {
	public String name;
	public Label[] textures;
	public DefinitionSet data;
	public SaveSprite fallback;
	public float scale;
	public int color;
	public boolean fixedWidth;
	public float charWidth;

	/**
	 * A copy of source that shares its pages and metrics, with its own name, colour mode and
	 * scale.
	 */
	public SaveSprite(String name, SaveSprite source, int color, float scale) {
		this.name = name;
		this.textures = source.textures;
		this.data = source.data;
		this.fixedWidth = source.fixedWidth;
		this.charWidth = source.charWidth;
		this.fallback = source.fallback;
		this.color = color;
		this.scale = scale;
	}

	/**
	 * A font whose metrics were read from a definition file or built from sprite parts. A
	 * non-negative id is the texture of its first page.
	 */
	public SaveSprite(String name, int id, DefinitionSet data, int color, float scale) {
		this.name = name;
		this.data = data;
		this.textures = new Label[Math.max(1, data.pageCount)];
		if (id >= 0) {
			this.textures[0] = Platform.glyphs[id & 0xFF];
		}
		this.color = color;
		this.scale = scale;
		this.charWidth = data.spaceWidth;
		// Fonts built from sprite parts have no space line; the tallest glyph sets their line height.
		if (data.lineHeight == 0) {
			for (int p = 0; p < data.metrics.length - 7; p += 8) {
				data.lineHeight = Math.max(data.lineHeight, data.metrics[p + 3]);
			}
		}
	}

	/**
	 * A fixed-width font laid out as a grid on texture id: the texture is width by height pixels,
	 * split into columns by rows cells, and chars lists the characters cell by cell, row after row.
	 * x and y are the drawing offsets of every character. A character listed twice keeps its first
	 * cell.
	 */
	public SaveSprite(String name, int id, int width, int height, String chars, int columns, int rows, float x, float y, int color, float scale) {
		this.name = name;
		this.data = new DefinitionSet();
		float cellWidth = (float) width / columns;
		float cellHeight = (float) height / rows;
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			short[] table = table(c);
			int p = offset(c);
			if (table == null || table[p + 2] != 0) continue;
			table[p + 0] = (short) (int) (i % columns * cellWidth);
			table[p + 1] = (short) (int) (i / columns * cellHeight);
			table[p + 2] = (short) (int) cellWidth;
			table[p + 3] = (short) (int) cellHeight;
			table[p + 4] = (short) (int) x;
			table[p + 5] = (short) (int) y;
			table[p + 6] = 0;
		}
		this.data.spaceWidth = cellWidth;
		this.data.lineHeight = cellHeight;
		this.textures = new Label[] {Platform.glyphs[id & 0xFF]};
		this.fixedWidth = true;
		this.charWidth = cellWidth;
		this.color = color;
		this.scale = scale;
	}

	/**
	 * The metrics array that holds character c, or null when the font has none for it.
	 */
	public short[] table(int c) {
		if (c >= 0x800) {
			short[] extended = data.extendedGlyphs;
			return extended != null && (c & 0x7FF) * 8 + 7 < extended.length ? extended : null;
		}
		return c < 384 ? data.metrics : null;
	}

	public int offset(int c) {
		return c >= 0x800 ? (c & 0x7FF) * 8 : c * 8;
	}

	/**
	 * How far character c moves the pen, in the font's pixels. A space without a glyph of its own
	 * moves by the font's space width; any other character without a glyph does not move it.
	 */
	public float advance(int c) {
		if (fixedWidth) {
			return charWidth;
		}
		short[] table = table(c);
		float width = table == null ? 0 : table[offset(c) + 2];
		if (width == 0 && c == ' ') {
			return data.spaceWidth;
		}
		return width;
	}

	/**
	 * The width in the font's pixels of the widest line of text, before scaling. Lines end at '\r'
	 * or '\n', a colour code ('&' and a hex digit) takes no room, and "&&" stands for one '&'.
	 */
	public float measure(String text) {
		float widest = 0;
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r' || c == '\n') {
				widest = Math.max(widest, width);
				width = 0;
			} else if (c == '&' && i + 1 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0) {
				i++;
			} else if (c == '&' && i + 1 < text.length() && text.charAt(i + 1) == '&') {
				width += advance('&');
				i++;
			} else {
				width += advance(c);
			}
		}
		return Math.max(widest, width);
	}

	/**
	 * The height in the font's pixels of one line.
	 */
	public float lineHeight() {
		return data.lineHeight;
	}
}
