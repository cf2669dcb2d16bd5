/*
 * Round-trips a UnitRecord through its preferences line. A line too short to read resets the
 * record. A Chunk's body is deflated after its 16-byte header, and the test inflates it back.
 * InternedName gives one shared instance per string, and StringMap keeps one value per key.
 */
package app.save;

import static org.junit.Assert.*;

import java.util.zip.Inflater;

import org.junit.Test;

public class SaveRecordTest {
	// A journey slot is one UnitRecord line in the preferences.
	@Test
	public void unitRecordIsWrittenAndReadBack() {
		UnitRecord record = new UnitRecord();
		record.label = "Hero";
		record.slot = 2;
		record.rank = 5;
		record.width = 9;
		record.weight = 2.7f;
		record.slots[3] = 11;
		record.values[7] = 4;
		record.gold = 300;
		record.health = 80;
		// commit stores the current values as the backup. The width changed afterwards shows that
		// copies get the live value 10.
		record.commit();
		record.width = 10;
		for (boolean useSavedBase : new boolean[] {false, true}) {
			UnitRecord copy = new UnitRecord();
			copy.deserialize(record.serialize(useSavedBase, "J"), useSavedBase);
			assertEquals("Hero", copy.label);
			assertEquals(2, copy.slot);
			assertEquals(5, copy.rank);
			assertEquals(10, copy.width);
			// The weight 2.7 comes back as 2.0, so only its whole part is kept.
			assertEquals(2.0f, copy.weight, 0);
			assertEquals(11, copy.slots[3]);
			assertEquals(4, copy.values[7]);
			assertEquals(300, copy.gold);
			assertEquals(80, copy.health);
			// Without the saved base, the backup carries the committed width 9. With it, the
			// backup's width is left at 0.
			assertEquals(useSavedBase ? 0 : 9, copy.backup.width);
		}
	}

	@Test
	public void shortLineResetsRecord() {
		UnitRecord record = new UnitRecord();
		record.label = "Hero";
		record.gold = 5;
		// A four-field line resets the record: the label becomes "?", gold 0 and slot −1.
		record.deserialize("A,x,1,2", false);
		assertEquals("?", record.label);
		assertEquals(0, record.gold);
		assertEquals(-1, record.slot);
	}

	// A raw chunk is written with its body deflated behind the 16 header bytes, and inflates back
	// as a replay is loaded, however short the body.
	@Test
	public void shortChunkBodyInflatesBack() throws Exception {
		Chunk chunk = new Chunk();
		chunk.writeHeader('C', 1, 2, 3, 4, 0, 0, 0, 0, 0);
		chunk.data[16] = 7;
		chunk.data[17] = 8;
		chunk.data[18] = 9;
		chunk.position = 19;
		PacketBuffer buffer = new PacketBuffer();
		chunk.writeTo(buffer);
		buffer.position = 0;
		Chunk copy = new Chunk(-1);
		copy.readFrom(buffer);
		assertEquals('C', copy.data[0]);
		Inflater inflater = new Inflater();
		// compressedLength includes the 16 header bytes, so the deflate stream is the rest.
		inflater.setInput(copy.data, 16, copy.compressedLength - 16);
		byte[] body = new byte[64];
		// Exactly the three body bytes inflate, and the stream reaches its end.
		assertEquals(3, inflater.inflate(body));
		assertTrue(inflater.finished());
		assertArrayEquals(new byte[] {7, 8, 9}, java.util.Arrays.copyOf(body, 3));
	}

	// Game strings are interned once and looked up by key.
	@Test
	public void namesAndStringMapsLookUp() {
		assertSame(InternedName.intern("TRAINING"), InternedName.intern("TRAINING"));
		// create returns a new instance, while intern returns the shared one.
		assertNotSame(InternedName.create("TRAINING"), InternedName.intern("TRAINING"));
		StringMap map = new StringMap(1);
		// put returns the key's index. Putting "A" again returns 0 and replaces its value, so size
		// stays 2 even though the map started with a capacity of 1.
		assertEquals(0, map.put("A", "1"));
		assertEquals(1, map.put("B", "2"));
		assertEquals(0, map.put("A", "3"));
		assertEquals("3", map.get("A"));
		assertEquals("2", map.get("B"));
		assertNull(map.get("C"));
		assertEquals(2, map.size);
	}
}
