/*
 * Maps strings to strings with two parallel arrays searched linearly, so entries keep insertion
 * order and each lookup scans up to size slots.
 */
package app.save;

public class StringMap {
	public String keys[];
	public String values[];
	public int size;
	
	public StringMap(int size) {
		keys = new String[size];
		values = new String[size];
		this.size = 0;
	}
	
	/**
	 * Returns the key's slot, replacing the value in place if the key exists, otherwise appending
	 * and doubling both arrays when full; a map made with size 0 cannot grow. A null key throws
	 * NullPointerException.
	 */
	public int put(String key, String value) {
		for (int i = 0; i < size; i++) {
			if (key.equals(keys[i])) {
				values[i] = value;
				return i;
			}
		}
		if (size >= keys.length) {
			int newSize = keys.length * 2;
			String newKeys[] = new String[newSize];
			String newValues[] = new String[newSize];
			System.arraycopy(keys, 0, newKeys, 0, size);
			System.arraycopy(values, 0, newValues, 0, size);
			keys = newKeys;
			values = newValues;
		}
		keys[size] = key;
		values[size] = value;
		size++;
		return size - 1;
	}
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public String get(String key) {
		for (int i = 0; i < size; i++) {
			if (key.equals(keys[i])) {
				return values[i];
			}
		}
		return null;
	}
	
}
