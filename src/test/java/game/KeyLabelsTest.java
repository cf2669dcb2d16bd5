/*
 * Checks one KeyLabels: the motion "26P" expands into four alternative inputs in upperSet, the
 * lower set holds "K" and "-", and labelFor and labelSetFor pick a label or a set by the key state
 * given.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyLabelsTest {
	// Move-list notation: a motion key expands to its alternative inputs.
	@Test
	public void motionExpandsAndLabelsFollowKeyState() {
		KeyLabels key = new KeyLabels("Fireball", "P", "26P", "99K", "K", 5);
		assertEquals(4, key.upperSet.count);
		assertArrayEquals(new String[] {"236P", "23P", "36P", "3P"}, key.upperSet.names);
		assertArrayEquals(new String[] {"K", "-"}, key.lowerSet.names);
		assertEquals("P", key.labelFor(0));
		assertEquals("26P", key.labelFor(1));
		assertEquals("236P", key.labelFor(5));
		assertEquals("99K", key.labelFor(2));
		// State 3 has no label.
		assertEquals("", key.labelFor(3));
		assertSame(key.upperSet, key.labelSetFor(5));
		assertEquals("K", key.labelSetFor(6).names[0]);
		assertEquals("P", key.labelSetFor(0).names[0]);
	}
}
