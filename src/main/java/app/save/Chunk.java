/*
 * Holds one saved record: a header of descriptive fields plus a byte body in data, addressed from
 * dataOffset. To build a record, call writeHeader, which fills the first 16 bytes of data and sets
 * position to 16, then append body bytes from position, then call writeTo. writeTo deflates the
 * body behind those 16 raw bytes and emits the fields in a 256-byte header followed by the
 * compressed block. readFrom reads the same fields in the same order and copies the block, and
 * copyFrom duplicates the fields but not the block. writeHeader and inSameBlock depend on static
 * values shared through ServerConnection.
 */
package app.save;

import game.GameLoader;
import game.GameState;
import app.debug.ServerConfig;
import app.debug.ServerConnection;
import java.util.zip.Deflater;

/** A chunk of saved data */
public class Chunk {

	/** The character code identifying the type of this chunk; defaults to 'C'. */
	public char typeCode = 'C';
	/** A timestamp of when this chunk was written */
	public String timestamp = "";
	/** The name of this chunk */
	public String name = "";
	/** The title of this chunk */
	public String title = "";
	public String comment = "";
	public String origin = "";
	/**
	 * Both are written and read as 4-byte ints.
	 */
	public int versionMajor, versionMinor;
	/** The sequence number of this chunk */
	public int sequence;
	/**
	 * firstByte and secondByte are written with writeByte but read back as signed bytes, so after
	 * readFrom they range from -128 to 127.
	 */
	public int firstByte;
	public int secondByte;
  /** The size in bytes of the compressed data */
	public int compressedLength;
	
	
	/**
	 * Stored as raw int bits through Float.floatToIntBits, so the exact float, sign included,
	 * comes back on read.
	 */
	public float scaleX;
	public float scaleY;
  public int offsetX;
  public int offsetY;
	public int spacing;
  /** The size in bytes of the extra data; the header takes 256 bytes in total. */
  public int extraLength;
  /** The extra header data. */
	// A combo record ('M') keeps its moves here (GameMenu.appendOutput: recorded, or the place in
	// the combo a challenge has reached), as the combo lists read them (updateMoveInfo).
	public byte[] extraData = new byte[64];
	public String creator = "";
	public int quality = 100;
	public String description = "";
	public String note = "";
	/** The data buffer */
	public byte[] data;
	/** The data length, read lazily from the data */
	public int dataLength;
	/** The reading/writing position in the data array */
	public int position;
	/**
	 * Offset of this chunk's bytes within data; the wrapping constructor sets it 256 bytes past
	 * the given position, and readFrom copies its block into data only while it is 0.
	 */
	public int dataOffset;
	public int capacity;
	public int spareValue;
	public int flags;
	public int facingChoice;
	public int step;
	
	/**
	 * Divides both the unsigned 16-bit value at byte 14 of the chunk and frame by
	 * ServerConnection.frameDelay and compares them; with a delay of 4 and a stored 9, frame 11
	 * gives 2 and 2, so true, while frame 12 gives 3, so false. A frameDelay of 0 throws
	 * ArithmeticException.
	 */
	public boolean inSameBlock(int frame) {
		int delay = ServerConnection.frameDelay;
		return (readShortAt(14) / delay) == ((frame / delay));
  }

	public void writeTo(PacketBuffer output) {
		int start = output.position;

		byte[] cd = data;
		int cdOffset = dataOffset;
		// With no compressed length yet, data holds the raw header and body from writeHeader:
		// bytes 16 up to position are deflated into an array with 16 leading bytes, which then
		// receive the raw header, so compressedLength counts those 16 bytes; a body that deflates
		// to 40 bytes gives 56. Otherwise data from dataOffset is written as it stands.
		if (compressedLength == 0) {
			// compress
			cd = deflate(data, 16, position - 16, 16);
	    System.arraycopy(data, 0, cd, 0, 16);
			compressedLength = cd.length;
			cdOffset = 0;
		}

    if (timestamp == null) {
    	timestamp = GameLoader.formatDate(System.currentTimeMillis(), "yyMMddkkmmss");
    }

	    // A zero type code is written as 'C', matching readFrom and copyFrom, which also map 0 to
	    // 'C'.
	    if (typeCode == 0) typeCode = 'C';

	    // The field order here must match readFrom exactly, including offsetX, spacing, offsetY in
	    // that order.
	    output.writeString(timestamp);
	    output.writeString(name);
	    output.writeString(title);

	    output.writeInt(versionMajor);
	    output.writeInt(versionMinor);
	    output.writeInt(sequence);

	    output.writeByte(firstByte);
	    output.writeByte(secondByte);
	    output.writeInt(compressedLength);
	    output.writeByte(typeCode);

	    output.writeInt(Float.floatToIntBits(scaleX));
	    output.writeInt(Float.floatToIntBits(scaleY));

	    output.writeShort(offsetX);
	    output.writeShort(spacing);
	    output.writeShort(offsetY);
	    output.writeShort(extraLength);
	    // extraLength bytes go straight into output.data, so extraLength must not exceed
	    // extraData's length; readFrom drops the trailing fields when it reads a length of 128 or
	    // more.
	    if (extraLength > 0) {
	      System.arraycopy(extraData, 0, output.data, output.position, extraLength);
	      output.position += extraLength;
	    }
	    output.writeString(creator);
	    output.writeShort(quality);
	    output.writeString(description);
	    output.writeString(note);

	    // the header occupies a fixed 256 bytes
	    start += 256;
	    // Jumping to start plus 256 pads the header without clearing the bytes between, and any
	    // fields that ran past 256 bytes get overwritten by the block.
	    output.position = start;

	    if (compressedLength > 0) {
				GameState.copyBytes(cd, cdOffset, output.data, output.position, compressedLength);
				output.position += compressedLength;
	    }
  }

	/**
	 * Reads the little-endian int at bytes 21 to 24 of the chunk and caches it in dataLength,
	 * which readFrom resets to 0; the result is (dataLength - 16) * 100 / 12, so a stored 40 gives
	 * 200. A stored 0 is read again on every call.
	 */
	public int getPageCount() {
		if (dataLength == 0) {
			dataLength = (data[dataOffset + 16 + 5 + 0] & 0xff) | ((data[dataOffset + 16 + 5 + 1] & 0xff) << 8) | ((data[dataOffset + 16 + 5 + 2] & 0xff) << 16)
	    		| ((data[dataOffset + 16 + 5 + 3] & 0xff) << 24);
		}
    return (dataLength-16) * 100 / 12;
	}


	/**
	 * Same 262144-byte size that writeHeader allocates.
	 */
	public Chunk() {
		data = new byte[262144];
		capacity = 262144;
	}

	/**
	 * A negative size leaves data null while capacity keeps the negative value.
	 */
	public Chunk(int size) {
		if (size >= 0) {
			data = new byte[size];
		}
		this.capacity = size;
	}

	/**
	 * Wraps the given array without copying; the chunk and position both start 256 bytes past the
	 * given position, and a nonzero dataOffset makes readFrom leave data in place.
	 */
	public Chunk(byte[] data, int position, int length) {
		this.data = data;
		dataOffset = position + 256;
		this.position = dataOffset;
		capacity = length;
	}

	/**
	 * Compresses input[offset, offset + length) with a single deflate call into a scratch buffer
	 * of length * 3 / 2 + 16 bytes (166 for a length of 100). It returns an array with start zero
	 * bytes in front of the deflated stream; end releases the Deflater's native memory.
	 */
	public static final byte[] deflate(byte input[], int offset, int length, int start) {
		Deflater deflater = new Deflater();
	    deflater.setInput(input, offset, length);
	    deflater.finish();

	    // the 16 spare bytes hold the stream's own header and end when the body is small
	    byte[] buffer = new byte[(length * 3) / 2 + 16];
	    int deflatedLength = deflater.deflate(buffer);
	    deflater.end();

	    byte[] output = new byte[deflatedLength + start];
	    GameState.copyBytes(buffer, 0, output, start, deflatedLength);

	    return output;
	  }

  /**
   * Each argument keeps only its low 8 bits. A chunk that already has a compressed block first
   * gets a new buffer, so that block is not overwritten, and compressedLength returns to 0 so that
   * writeTo compresses again.
   */
  public void writeHeader(int typeCode, int b2, int b3, int b4, int b5,
			int level, int layer, int payload, int b8, int b9) {
		if (compressedLength > 0) {
			data = new byte[262144];
			compressedLength = 0;
		}
		// queueIndex is shared by every chunk and is filled from the version's digits whenever it
		// is 0 or negative.
		if (ServerConnection.queueIndex <= 0) {
			ServerConnection.queueIndex = ServerConfig.parseDigits(ServerConnection.version);
		}
	    // Bytes 5 and 6 hold, little-endian, the low 16 bits of the first five arguments plus
	    // queueIndex; type 77 with 1, 2, 3 and 4 and a queueIndex of 300 gives 387, stored as 0x83
	    // then 0x01.
	    int p1 = typeCode + b2 + b3 + b4 + b5;
	    p1 += ServerConnection.queueIndex;

	    byte[] nd = data;
	    nd[0] = (byte) typeCode;
	    nd[1] = (byte) b2;
	    nd[2] = (byte) b3;
	    nd[3] = (byte) b4;
	    nd[4] = (byte) b5;
	    nd[5] = (byte) (p1 & 0xff);
	    nd[6] = (byte) ((p1 >> 8) & 0xff);
	    nd[7] = (byte) level;
	    nd[8] = (byte) layer;
	    nd[9] = (byte) payload;
	    nd[10] = (byte) b8;
	    nd[11] = (byte) b9;
	    nd[12] = 0;
	    nd[13] = 0;
	    // Bytes 14 and 15 hold queueIndex little-endian, the value inSameBlock reads when
	    // dataOffset is 0.
	    nd[14] = (byte) (ServerConnection.queueIndex & 0xff);
	    nd[15] = (byte) ((ServerConnection.queueIndex >> 8) & 0xff);
	    // The header always goes at index 0 of data regardless of dataOffset, and body writing
	    // starts right after its 16 bytes.
	    position = 16;
	}

	public void readFrom(PacketBuffer input) {
	    int start = input.position;
	    timestamp = input.readString();
	    name = input.readString();
	    title = input.readString();
	    versionMajor = input.readInt();
	    versionMinor = input.readInt();
	    sequence = input.readInt();

	    firstByte = input.data[input.position++];
	    secondByte = input.data[input.position++];

	    compressedLength = input.readInt();
	    typeCode = (char) input.readUnsignedByte();
	    if (typeCode == 0) typeCode = 'C';

	    scaleX = Float.intBitsToFloat(input.readInt());
	    scaleY = Float.intBitsToFloat(input.readInt());

	    offsetX = input.readShort();
	    spacing = input.readShort();
	    offsetY = input.readShort();
	    extraLength = input.readShort();
	    // An extraLength outside 0 to 127 or beyond extraData becomes 0. In that case creator,
	    // quality, description and note are not read and keep their old values, while the block is
	    // still found at start plus 256.
	    if (extraLength >= 128 || extraLength < 0 || extraLength > extraData.length) {
	    	extraLength = 0;
	    } else {
	    	if (extraLength != 0) {
	    		GameState.copyBytes(input.data, input.position, extraData, 0, extraLength);
	    		input.position += extraLength;
	    	}
		    creator = input.readString();
		    quality = input.readShort();
	        // Quality outside 1 to 100 falls back to 100, as in copyFrom.
	        if (quality < 1 || quality > 100) {
	        	quality = 100;
	        }
		    description = input.readString();
		    note = input.readString();
	    }

	    // Clears the cached length so getPageCount reads it again from the new data.
	    dataLength = 0;
	    if (dataOffset == 0) {
			byte[] source = input.data;

			start += 256;

			// Rejects a negative length or a block that would run past the end of input; on
			// success input is left just after the block, ready for the next chunk.
			if (compressedLength < 0 || start > source.length || compressedLength > source.length - start) {
				throw new IndexOutOfBoundsException("Chunk data length out of range: " + compressedLength);
			}

			// An existing data array is reused, so it must already have room for compressedLength
			// bytes.
			if (data == null) {
				data = new byte[compressedLength];
			}

			GameState.copyBytes(source, start, data, 0, compressedLength);
			input.position = start + compressedLength;
	    }
	  }

	/**
	 * Copies only header fields, not data, dataOffset, position, dataLength, capacity, comment or
	 * origin, so the two chunks share no buffer; only the first extraLength bytes of extraData are
	 * copied.
	 */
	public void copyFrom(Chunk other) {
    typeCode = other.typeCode;
    if (typeCode == 0) {
    	typeCode = 'C';
    }

    timestamp = other.timestamp;
    name = other.name;
    title = other.title;

    versionMajor = other.versionMajor;
    versionMinor = other.versionMinor;
    sequence = other.sequence;

    firstByte = other.firstByte;
    secondByte = other.secondByte;

    compressedLength = other.compressedLength;

    offsetX = other.offsetX;
    spacing = other.spacing;
    offsetY = other.offsetY;

    extraLength = other.extraLength;
    quality = other.quality;
    if (quality < 1 || quality > 100) {
    	quality = 100;
    }
    GameState.copyBytes(other.extraData, 0, extraData, 0, extraLength);
    scaleX = other.scaleX;
    scaleY = other.scaleY;
    creator = other.creator;
    description = other.description;
    note = other.note;

	}

	/**
	 * Same formula as getPageCount but from the write position, before any length is stored; a
	 * position of 76 gives 500.
	 */
	public int getWrittenPageCount() {
	    return (position - 16)*100 / 12;
	}

	/**
	 * Returns a signed byte, -128 to 127, relative to dataOffset.
	 */
	public int byteAt(int offset) {
		return data[dataOffset + offset];
	}

	/**
	 * Little-endian unsigned 16-bit value, 0 to 65535, relative to dataOffset.
	 */
	public int readShortAt(int offset) {
		return (data[dataOffset + offset] & 0xff) | ((data[dataOffset + offset + 1] & 0xff) << 8);
	}

	/**
	 * dataLength is 0 after readFrom until getPageCount fills it, so with a non-negative position
	 * this returns false until then.
	 */
	public boolean hasMore() {
		return position < dataLength;
	}

	/**
	 * Moves position back to just after the 16-byte header written by writeHeader.
	 */
	public void reset() {
		position = 16;
	}

}
