package app.save;

/**
 * size holds the length given at construction, and every entry starts null.
 */
public class Section {
	
	public int size;
	public NameList entries[];
	public Section(int size) {
		this.size = size;
		entries = new NameList[size];
	}
}
