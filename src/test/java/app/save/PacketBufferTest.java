/*
 * Checks PacketBuffer and Crypto. A message's key/value records are written, copied and found by
 * name, with defaults for keys that are absent. Long and UTF-8 strings survive a round trip, and
 * base64 encoding and decoding give back the text.
 */
package app.save;

import static org.junit.Assert.*;

import org.junit.Test;

public class PacketBufferTest {
	// An online message: header with its command, then key/value records found by name.
	@Test
	public void messageIsWrittenAndFoundByKey() {
		PacketBuffer out = new PacketBuffer();
		out.beginMessage("T", 0);
		out.writeString("NAME");
		out.writeString("fighter_1");
		out.writeString("LV");
		out.writeString("-42");
		// copyFrom and the key lookups only see data up to limit.
		out.limit = out.position;

		PacketBuffer in = new PacketBuffer();
		in.copyFrom(out);
		assertEquals("fighter_1", in.getString("NAME", null));
		assertEquals(-42, in.getInt("LV", 0, 6));
		assertEquals("none", in.getString("MISSING", "none"));
		assertEquals(7, in.getInt("MISSING", 7, 6));
		// The command string begins after the four-byte message number.
		in.position = 4;
		assertEquals("T", in.readString());
	}

	@Test
	public void longStringsAndUtf8RoundTrip() {
		PacketBuffer buffer = new PacketBuffer();
		StringBuilder text = new StringBuilder();
		// This gives 300 letters, cycling a to z, which is more than 255.
		for (int i = 0; i < 300; i++)
			text.append((char) ('a' + i % 26));
		buffer.writeString(text.toString());
		buffer.appendUtf8("Çay ğ");
		buffer.position = 0;
		assertEquals(text.toString(), buffer.readString());
		// The UTF-8 text is preceded by a one-byte length.
		int length = buffer.data[buffer.position] & 255;
		assertEquals("Çay ğ", PacketBuffer.decodeString(buffer.data, buffer.position + 1, length));
	}

	// Room commands travel base64-encoded.
	@Test
	public void cryptoEncodingRoundTrips() {
		for (String text : new String[] {"", "a", "ab", "abc", "ROOM|name;3;1"}) {
			char[] encoded = Crypto.encode(text.getBytes());
			// Base64 output is padded to a multiple of four characters, so a three-character input
			// is refused with null.
			assertEquals(0, encoded.length % 4);
			assertEquals(text, new String(Crypto.decode(new String(encoded))));
		}
		assertEquals("YWI=", new String(Crypto.encode("ab".getBytes())));
		assertNull(Crypto.decode("abc"));
	}
}
