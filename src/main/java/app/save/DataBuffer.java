/*
 * Reads and writes little-endian values in a 32768-byte buffer through a single cursor, position,
 * which reads and writes share. The three-argument constructor fills the buffer either by copying
 * raw bytes or by inflating compressed input. Strings are a 16-bit length followed by one byte per
 * char, with -1 for null. The array methods write a bitmask of non-default entries and then only
 * those entries.
 */
package app.save;

import game.GameState;
import java.util.zip.Inflater;

/** A little-endian byte buffer, optionally inflated from compressed input */
public class DataBuffer {

	public int position;
	public byte[] buffer = new byte[32768];

	public DataBuffer() {
		// intentionally blank
	}

	/**
	 * A length of 0 copies all of input from index 0 and ignores offset; otherwise input[offset,
	 * offset + length) is inflated, and at most 32768 bytes of output are kept.
	 */
	public DataBuffer(byte[] input, int offset, int length) {
		if (length == 0) {
			GameState.copyBytes(input, 0, buffer, 0, input.length);
		} else {
			Inflater inflater = new Inflater();
			inflater.setInput(input, offset, length);
			inflater.finished();
			try {
				inflater.inflate(buffer);
			} catch (Exception ex) {
				// corrupt input is ignored
			}
			inflater.end();
		}
	}

	public void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	public void writeByte(int value) {
		buffer[position++] = (byte) value;
	}

	/**
	 * Each char keeps only its low 8 bits.
	 */
	public void writeString(String value) {
		int length = value == null ? -1 : value.length();
		writeShort(length);
		for (int i = 0; i < length; i++) {
			buffer[position++] = (byte) value.charAt(i);
		}
	}

	public void writeBoolean(boolean value) {
		buffer[position++] = (byte) (value ? 0xff : 0); 
	}

	/**
	 * Bit i of the leading mask tells whether entry i was stored or takes def; a mask of 0b101
	 * with count 3 reads floats for entries 0 and 2 only. count must stay at or below 32, because
	 * the shift wraps after that.
	 */
	public void readFloatArray(float[] values, float def, int count) {
		int state = readInt();
		for (int i = 0; i < count; i++) {
			values[i] = (state & (1 << i)) == 0 ? def : readFloat();
		}
	}

	public void readIntArray(int[] values, int def, int count) {
		int state = readInt();
		for (int i = 0; i < count; i++) {
			values[i] = (state & (1 << i)) == 0 ? def : readInt();
		}
	}

	public boolean readBoolean() {
		return buffer[position++] != 0;
	}

	public int readUnsignedByte() {
		return buffer[position++] & 0xff;
	}

	public void writeInt(int value) {
		buffer[position++] = (byte) (value >> 0);
		buffer[position++] = (byte) (value >> 8);
		buffer[position++] = (byte) (value >> 16);
		buffer[position++] = (byte) (value >> 24);
	}

	/**
	 * Values are compared with !=, so -0.0f equals a def of 0.0f and reads back as 0.0f, while NaN
	 * always differs from def and is stored.
	 */
	public void writeFloatArray(float[] values, float def, int count) {
		int state = 0;
		for (int i = 0; i < count; i++) {
			if (values[i] != def) {
				state |= 1 << i;
			}
		}
		writeInt(state);
		for (int i = 0; i < count; i++) {
			if (values[i] != def) {
				writeInt(Float.floatToIntBits(values[i]));
			}
		}
	}

	public void writeIntArray(int[] values, int def, int count) {
		int state = 0;
		for (int i = 0; i < count; i++) {
			if (values[i] != def) {
				state |= 1 << i;
			}
		}
		writeInt(state);
		for (int i = 0; i < count; i++) {
			if (values[i] != def) {
				writeInt(values[i]);
			}
		}
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public void writeShort(int value) {
		buffer[position++] = (byte) (value >> 0);
		buffer[position++] = (byte) (value >> 8);
	}

	public int readInt() {
		int value = ((buffer[position + 0] & 0xff) << 0) | ((buffer[position + 1] & 0xff) << 8)
				| ((buffer[position + 2] & 0xff) << 16) | ((buffer[position + 3] & 0xff) << 24);
		position += 4;
		return value;
	}

	/**
	 * readShort sign-extends, so a length above 32767 reads back negative and yields null; new
	 * String decodes with the platform's default charset.
	 */
	public String readString() {
		// get the length
		int length = readShort();
		if (length < 0) {
			return null;
		}
		// position pointer
		position += length;
		// create a substring of the data between positions. If length
		// is zero then create a new empty string.
		return length == 0 ? "" : new String(buffer, position - length, length);
	}

	public int readShort() {
		// The cast to short sign-extends, so bytes 0xFF 0xFF give -1.
		int value = (short) (((buffer[position + 0] & 0xff) << 0) | ((buffer[position + 1] & 0xff) << 8));
		position += 2;
		return value;
	}
}
