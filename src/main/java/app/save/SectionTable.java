/*
 * Holds a fixed-size array of sections, each entry null until assigned.
 */
package app.save;

public class SectionTable {
	public Section sections[];
	
	public SectionTable(int size) {
		sections = new Section[size];
	}	
}
