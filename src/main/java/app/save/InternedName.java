/*
 * Wraps a string in an object whose text and canonical fields both hold that string. intern()
 * hands out the one instance kept per text in the shared Hashtable, while create() and fromArray()
 * always build fresh instances that are not cached. createdCount counts only the instances
 * intern() adds.
 */
package app.save;

import java.util.Hashtable;

// String wrapper; intern() shares one instance per text.
public class InternedName {
	public static Hashtable<String, InternedName> cache = new Hashtable<>();
	public static int createdCount;
	public String text;
	public String canonical;

	/**
	 * Only the first count entries are wrapped, so a count above values.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static InternedName[] fromArray(String[] values, int count) {
		InternedName[] result = new InternedName[count];
		for (int i = 0; i < count; i++) {
			String value = values[i];
			InternedName name = new InternedName();
			name.text = value;
			name.canonical = value;
			result[i] = name;
		}
		return result;
	}

	public static InternedName intern(String value) {
		// Hashtable rejects null keys, so intern(null) throws NullPointerException here.
		InternedName result = cache.get(value);
		if (result == null) {
			result = new InternedName();
			result.text = value;
			result.canonical = value;
			cache.put(value, result);
			createdCount++;
		}
		return result;
	}

	public static InternedName create(String value) {
		InternedName result = new InternedName();
		result.text = value;
		result.canonical = value;
		return result;
	}
}
