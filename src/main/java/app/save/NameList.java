/*
 * Holds a count and an array of names; setNames replaces the contents with the first count entries
 * of a given array and updates count.
 */
package app.save;

public class NameList {

	public int count;
	public String names[];

	public NameList() {
	}

	public NameList(int count) {
		this.count = count;
		names = new String[count];
	}

	public void setNames(String names[], int count) {
		if (this.names != null || this.count < count) {
			this.names = new String[count];
		}
		for (int i = 0; i < count; i++) {
			this.names[i] = names[i];
		}
		this.count = count;
	}
}
