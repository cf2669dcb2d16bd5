package app.save;

/**
 * count holds the length given at construction, and every entry starts null.
 */
public class Section {
	
	public int count;
	public NameList records[];
	public Section(int size) {
		this.count = size;
		records = new NameList[size];
	}
}
