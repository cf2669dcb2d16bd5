/*
 * Encodes and decodes Base64 using the A–Z, a–z, 0–9, '+', '/' alphabet with '=' padding. The
 * static block fills ALPHABET and builds DECODE_TABLE as its inverse over ASCII, with -1 for each
 * character outside the alphabet. decode uses those -1 entries to reject bad input.
 */
package app.save;

public class Crypto
{
	public static final char[] ALPHABET;
	public static final byte[] DECODE_TABLE;

	static
	{
		System.getProperty("line.separator");

		int idx;
		ALPHABET = new char['@'];

		idx = 0;
		for (char ch = 'A'; ch <= 'Z'; ch = (char) (ch + 1))
		{
			ALPHABET[idx++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ch = (char) (ch + 1))
		{
			ALPHABET[idx++] = ch;
		}

		for (char ch = '0'; ch <= '9'; ch = (char) (ch + 1))
		{
			ALPHABET[idx++] = ch;
		}

		ALPHABET[idx++] = '+';
		ALPHABET[idx++] = '/';

		DECODE_TABLE = new byte[128];
		for (int i = 0; i < DECODE_TABLE.length; i++)
		{
			DECODE_TABLE[i] = -1;
		}
		for (int i = 0; i < '@'; i++)
		{
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	public static char[] encode(byte[] input)
	{
		final int MASK_6BITS = (1 << 6) - 1;
		int sIx = 0;
		int eIx = input.length;
		int input_length = eIx - sIx;

		// Gives the number of characters needed without padding. For 4 input bytes it is (16+2)/3
		// = 6, while blocks is 2 and the output has 8 characters, the last two being '='.
		int output_raw_length = (4 * input_length + 2) / 3;

		int blocks = (input_length + 2) / 3;
		int output_block_length = 4 * blocks;
		char[] output = new char[output_block_length];
		for (int i = 0, index = 0; i < eIx; i += 3)
		{
			byte b1 = input[i];
			// Bytes past the end count as zero; the characters they produce are replaced by '='
			// below.
			byte b2 = ((i + 1) < input.length) ? input[i + 1] : 0;
			byte b3 = ((i + 2) < input.length) ? input[i + 2] : 0;
			int bits = b1 & 0xff;
			bits = (bits << 8) | (b2 & 0xff);
			bits = (bits << 8) | (b3 & 0xff);
			int c1 = (bits >>> 18) & MASK_6BITS;
			int c2 = (bits >>> 12) & MASK_6BITS;
			int c3 = (bits >>> 6) & MASK_6BITS;
			int c4 = (bits) & MASK_6BITS;
			output[index++] = ALPHABET[c1];
			output[index++] = ALPHABET[c2];
			// positions past the unpadded length are filled with '='
			output[index] = (index < output_raw_length) ? ALPHABET[c3] : '=';
			index++;
			output[index] = (index < output_raw_length) ? ALPHABET[c4] : '=';
			index++;
		}
		return output;
	}

	public static byte[] decode(String s)
	{
		try
		{
			return decode(s.toCharArray());
		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			// Any failure, such as a bad length or an illegal character, is printed and turned
			// into null.
			return null;
		}
	}

	public static byte[] decode(char[] input)
	{
		char c1, c2, c3, c4;

		int off = 0;
		final int len = input.length;
		if (len % 4 != 0)
		{
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}
		int eff_len = len;
		while (eff_len > 0 && input[off + eff_len - 1] == '=')
		{
			--eff_len;
		}

		// Trailing '=' characters are stripped first, so 8 characters ending in "==" leave 6 and
		// give (6*3)/4 = 4 bytes.
		final int output_len = (eff_len * 3) / 4;
		final byte[] output = new byte[output_len];
		int i = off;
		final int end = off + eff_len;
		int j = 0;
		while (i < end)
		{
			c1 = input[i++];
			c2 = input[i++];
			// A missing third or fourth character in the last group is read as 'A', which maps to
			// 0.
			c3 = i < end ? input[i++] : 'A';
			c4 = i < end ? input[i++] : 'A';

			// Checked before the table lookup because DECODE_TABLE only covers codes 0 to 127.
			if (c1 > 127 || c2 > 127 || c3 > 127 || c4 > 127)
			{
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			final int cn1 = DECODE_TABLE[c1];
			final int cn2 = DECODE_TABLE[c2];
			final int cn3 = DECODE_TABLE[c3];
			final int cn4 = DECODE_TABLE[c4];

			if (cn1 < 0 || cn2 < 0 || cn3 < 0 || cn4 < 0)
			{
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			final int b1 = (cn1 << 2) | (cn2 >>> 4);
			final int b2 = ((cn2 & 15) << 4) | (cn3 >>> 2);
			final int b3 = ((cn3 & 3) << 6) | cn4;

			output[j++] = (byte) b1;
			// Cuts the last group short so that only output_len bytes are written.
			if (j < output_len)
			{
				output[j++] = (byte) b2;
				if (j < output_len)
				{
					output[j++] = (byte) b3;
				}
			}
		}

		return output;
	}
}
