package app.save;

import java.net.InetSocketAddress;

public class PacketBuffer
{
	public static int lastLength = 0;
	public byte[] data;
	public int position;
	public int limit;
	public long timestamp;
	public long expiry;
	public InetSocketAddress address;
	
	public int capacity = 4096;
	
	public PacketBuffer()
	{
		data = new byte[capacity];
	}

	public PacketBuffer(int cap)
	{
		this.capacity = cap;
		data = new byte[cap];
	}

	public void copyFrom(PacketBuffer orig)
	{
		position = orig.position;
		limit = orig.limit;
		System.arraycopy(orig.data, 0, data, 0, limit);
	}
	
	public void beginMessage(String string, long nowMs)
	{
		data[0] = data[1] = data[2] = data[3] = (byte) 0xFF;
		position = 4;
		writeString(string);
		timestamp = nowMs;
		expiry = 0;
	}

	public void writeByte(int i)
	{
		data[position++] = (byte) i;
		
	}

	public void writeShort(int i)
	{
		data[position++] = (byte) (i & 0x00FF);
		data[position++] = (byte) ((i >> 8) & 0x00FF);
		
	}

	public void writeInt(int i)
	{
		writeIntAt(position, i);
		position += 4;
	}

	public void writeIntAt(int pos, int i)
	{
		data[pos + 0] = (byte) (i & 0x000000FF);
		data[pos + 1] = (byte) ((i >> 8) & 0x000000FF);
		data[pos + 2] = (byte) ((i >> 16) & 0x000000FF);
		data[pos + 3] = (byte) ((i >> 24) & 0x000000FF);

	}

	public void writeString(String string)
	{
		// readString gives null for an empty string, so a null is written back as empty.
		int n = string == null ? 0 : string.length();
		// lengths of 253 and more are marked with 253 followed by a 4 byte length
		if (n >= 253)
		{
			data[position++] = (byte) 253;
			writeInt(n);
		} else
		{
			data[position++] = (byte) n;
		}
		for (int i = 0; i < n; i++)
		{
			data[position++] = (byte) string.charAt(i);
		}
	}

	public int readByte()
	{
		return data[position++];
		
	}

	public int readUnsignedByte()
	{
		return data[position++] & 255;
	}

	public String readString()
	{
		int n = data[position++] & 255;
		if (n == 0)
		{
			return null;
		}

		if (n == 253)
		{
			n = readIntAt(position);
			position += 4;
		}
		if (n > 1500)
		{
			position += n;
			return "?";
		}
		if (n < 0 || n > data.length - position)
		{
			position = data.length;
			return "?";
		}
		textBuilder.setLength(n);
		for (int i = 0; i < n; i++)
		{
			textBuilder.setCharAt(i, (char) (data[position + i] & 255));
		}
		position += n;
		return textBuilder.toString();
	}

	public int readInt()
	{
		int x = readIntAt(position);
		position += 4;
		return x;
	}

	public int readShort()
	{
		int r = (((int) (short) ((data[position + 0] & 255) << 0)) | ((data[position + 1] & 255) << 8));
		position += 2;
		return r;
		
		
	}

	public int readIntAt(int pos)
	{

		int r = (((int) ((data[pos + 0] & 0x000000FF) << 0)) |
				((int) ((data[pos + 1] & 0x000000FF) << 8)) |
				((int) ((data[pos + 2] & 0x000000FF) << 16)) |
				((int) ((data[pos + 3] & 0x000000FF) << 24)));
		
		return r;
	}

	public static StringBuffer textBuilder = new StringBuffer();

	public String readText()
	{
		int n = data[position++] & 255;
		if (n == 253)
		{
			n = readInt();
		}
		String t;
		if (n > data.length - position)
		{
			position = data.length;
			t = "";
		} else if (n > 0)
		{
			t = new String(data, position, n);
			position += n;
		} else
		{
			t = "";
		}
		return t;
	}
	
	public boolean send(PacketSender sender, InetSocketAddress address, int replyId, long now, int delay)
	{
		writeIntAt(0, replyId);
		int p = position;
		byte[] d = data;
		d[p + 0] = (byte) (now >> 0);
		d[p + 1] = (byte) (now >> 8);
		d[p + 2] = (byte) (now >> 16);
		d[p + 3] = (byte) (now >> 24);
		d[p + 4] = (byte) (now >> 32);
		d[p + 5] = (byte) (now >> 40);
		d[p + 6] = (byte) (now >> 48);
		d[p + 7] = (byte) (now >> 56);
		p += 8;
		limit = p;
		timestamp = now;
		expiry = now + delay;
		return sender.send(address, data, 0, p);
	}

	public boolean sendTo(PacketSender sender, int replyId, long now, int delay)
	{
		return send(sender, sender.address, replyId, now, delay);
	}

	public static int writeUtf8(String value, byte[] encoded, int offset)
	{
		int oldOffset = offset;

		int length = value.length();
		// Encode the string as UTF-8 after a one byte length field.
		offset++; // Leave room for the length byte.
		for (int i = 0; i < length; i++)
		{
			char c = value.charAt(i);

			if (c < 0x80)
			{ // One byte.
				encoded[offset++] = (byte) c;
			} else if (c <= 0x7ff)
			{ // Two bytes.
				encoded[offset++] = (byte) (0xc0 | (c >> 6));
				encoded[offset++] = (byte) (0x80 | (c & 0x3f));
			} else if (c <= 0xffff)
			{ // Three bytes.
				encoded[offset++] = (byte) (0xe0 | (c >> 12));
				encoded[offset++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				encoded[offset++] = (byte) (0x80 | (c & 0x3f));
			} else if (c <= 0x10ffff)
			{ // Four bytes.
				encoded[offset++] = (byte) (0xf0 | (c >> 18));
				encoded[offset++] = (byte) (0x80 | ((c >> 12) & 0x3f));
				encoded[offset++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				encoded[offset++] = (byte) (0x80 | (c & 0x3f));
			} else
			{ // Replacement character.
				encoded[offset++] = (byte) c;
			}
		}

		offset--; // Step back over the length byte so the difference is the byte count.
		// Write the number of bytes to the offset before the string.
		int fieldSize = offset - oldOffset;
		if (fieldSize <= 255)
			encoded[oldOffset] = (byte) fieldSize;
		else
			encoded[oldOffset] = (byte) 255;

		return encoded[oldOffset] & 0xff; // number of bytes stored in the length field
	}

	static public String decodeString(byte[] utf8, int offset, int byteCount)
	{

		int end = offset + byteCount;

		textBuilder.setLength(0);

		// Positions in the array to decode from.
		int i = offset;
		while (i < end)
		{
			int b0 = utf8[i++] & 0xff; // Decode the first byte, which determines the number of bytes used to encode this code point.
			if (b0 < 0x80)
			{ // 0xxxxxxx (ASCII)
				textBuilder.append((char) b0);
			} else if (b0 < 0xc2)
			{ // 10xxxxxx (trailing byte) || 11000001 (invalid)
				textBuilder.append((char) '?');
			} else if (b0 < 0xe0)
			{ // 110xxxxx
				int b1 = utf8[i++] & 0xff; // Decode the second byte.
				if ((b1 & 0xc0) != 0x80)
					continue; // Invalid byte.
				// Write the result to the char.
				textBuilder.append((char) ((b0 << 6) + b1 - 0x3080));
			} else if (b0 < 0xf0)
			{ // 1110xxxx
				int b1 = utf8[i++] & 0xff; // Decode the second byte.
				if ((b1 & 0xc0) != 0x80 || b0 == 0xe0 && b1 < 0xa0)
					continue; // Invalid byte or overlong form.
				int b2 = utf8[i++] & 0xff; // Decode the third byte.
				if ((b2 & 0xc0) != 0x80)
					continue; // Invalid byte.
				// Write the result to the char.
				textBuilder.append((char) ((b0 << 12) + (b1 << 6) + b2 - 0xe2080));
			} else if (b0 < 0xf5)
			{ // 11110xxx
				int b1 = utf8[i++] & 0xff; // Decode the second byte.
				if ((b1 & 0xc0) != 0x80 || b0 == 0xf0 && b1 < 0x90 || b0 == 0xf4 && b1 >= 0x90)
					continue; // Invalid byte, overlong form or value out of range.
				int b2 = utf8[i++] & 0xff; // Decode the third byte.
				if ((b2 & 0xc0) != 0x80)
					continue; // Invalid byte.
				int b3 = utf8[i++] & 0xff; // Decode the fourth byte.
				if ((b3 & 0xc0) == 0x80)
				{
					// Write the result to the char.
					textBuilder.append((char) ((b0 << 18) + (b1 << 12) + (b2 << 6) + b3 - 0x3c82080));
				}
			} else
			{ // 11110101 (invalid) || 1111011x (invalid) || 11111xxx (invalid)
				textBuilder.append((char) '?');
			}
		}
		return textBuilder.toString();

	}

	public void appendUtf8(String name)
	{
		position = writeUtf8(name, data, position) + position + 1;
	}
	
	// Searches the key/value records from pos on; returns the value offset and sets lastLength, or -1.
	public int findKey(String key, int pos)
	{
		int ln = key.length();
		while (pos < limit)
		{
			int l = data[pos++];
			boolean found = false;
			if (l == ln)
			{
				boolean ok = true;
				for (int i = 0; i < ln; i++)
				{
					if (key.charAt(i) != data[pos + i])
					{
						ok = false;
						break;
					}
				}
				found = ok;
			} else if (l < 0)
			{
				return -1; // give up
			}

			pos += l;

			lastLength = data[pos++] & 255;
			if (lastLength == 253)
			{
				lastLength = readIntAt(pos);
				pos += 4;
			} else if (lastLength > 253)
			{
				return -1;
			}
			if (found)
			{
				return pos;
			}

			pos += lastLength;
		}
		return -1;
	}

	public int getInt(String key, int def, int pos)
	{
		int v = findKey(key, pos);
		if (v < 0)
		{
			return def;
		} else
		{
			int r = 0;
			int scale = 1;
			int s = 0;
			int st = data[v];
			// a leading '-' makes the value negative
			if (st == 45)
			{
				s = 1;
				scale = -1;
			}
			pos = lastLength;
			for (int i = pos - 1; i >= s; i--)
			{
				r += scale * (data[v + i] - 48);
				scale *= 10;
			}
			return r;
		}
	}

	public String getString(String key, String def)
	{
		int v = findKey(key, 6);
		if (v < 0)
		{
			return def;
		} else
		{
			return new String(data, v, lastLength);
		}
	}

	public String getValue(String key, String def, int pos)
	{
		int v = findKey(key, pos);
		if (v < 0)
		{
			return def;
		} else
		{
			return new String(data, v, lastLength);
		}
	}
	
	public void clear()
	{
		position = 0;
		limit = 0;
		address = null;
		for (int i = 0; i < capacity; i++)
		{
			data[i] = 0;
		}
	}
	
}
