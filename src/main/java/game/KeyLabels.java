/*
 * Holds one key's labels for its base, upper and lower states. It also expands a key string into a
 * list of alternatives by looking up its body in the expansions table. The constructor builds
 * upperSet and lowerSet through expand. labelSetFor and labelFor then choose a label or a set from
 * the low two bits of a key state code. Single-label answers from labelSetFor come back in the
 * shared static single list, whose first name is overwritten on every such call.
 */
package game;

import app.save.NameList;

public class KeyLabels {
	/**
	 * Shared by all instances, so a caller keeping a result of labelSetFor must read it before the
	 * next call on any key.
	 */
	public static NameList single = new NameList(1);
	/**
	 * Column 0 is the body that expand matches. The later columns are the entries it returns,
	 * counted only up to the first empty string, so columns after that are never read.
	 */
	public static final String[][] expansions = {
		{"2624","23214","3614","361","","","",""}, 
		{"624624","6321463214","314631","3131","","","",""}, 
		{"426426","4123641236","136413","1313","","","",""}, 
		{"6246","632146","3146","316","","","",""}, 
		{"4264","412364","1364","134","","","",""}, 
		{"2626","236236","36236","23626","2623","3626","2626","-",""}, 
		{"2424","214214","14214","21424","2421","1424","2424","-",""},
		{"6248","6321478","6247","6248","6249","3179","",""}, 
		{"426","41236","136","413","13","","",""}, 
		{"624","63214","314","631","31","","",""}, 
		{"626","633","336","623","-","","",""}, 
		{"424","411","114","421","-","","",""}, 
		{"26","236","23","36","3","","",""}, 
		{"24","214","21","14","1","","",""}, 
		{"62","632","63","32","-","","",""}, 
		{"46","46","-","","","","",""}, 
		{"64","64","-","","","","",""}, 
		{"222","222","-","","","","",""}, 
		{"22","22","-","","","","",""}, 
		{"28","28","-","","","","",""}, 
		{"=","=","-","","","","",""}
	};
	public NameList lowerSet;
	public NameList upperSet;
	public String lowerLabel, baseLabel;
	public String upperLabel;
	public String label;
	public float holdTime;
	public int keyCode;
	public boolean  isShifted, isAlt, isCtrl, isCaps, isFn, isHeld;
	public KeyLabels(String name,String key,String shiftedKey, String altKey,String ctrlKey,int code) {
		this.label = name;
		baseLabel = key;
		this.upperLabel = shiftedKey;
		lowerLabel = altKey;
		// Upper keys fall back to their own text, while the lower set matches on altKey but falls
		// back to ctrlKey.
		upperSet = expand(shiftedKey, shiftedKey);
		this.lowerSet = expand(altKey,ctrlKey);
		this.keyCode = code;
		holdTime = -1.0F;
	}
	
	/* A key whose body (all but its last char) is listed in the table expands to
	 * that row's entries, each followed by the last char; any other key gives
	 * the fallback label and "-". */
	public final NameList expand(String key, String label2) {
		// key must be non-empty, or charAt(-1) throws StringIndexOutOfBoundsException.
		char deadChar = key.charAt(key.length() - 1);
		key= key.substring(0, key.length() - 1);

		int c = 0;
		NameList nl = null;
		StringBuffer sb = new StringBuffer();
		for (c = 0; c < expansions.length; c++) {
			final String[] row = expansions[c];
			if (key.equals(row[0])) {
				nl = new NameList();
				nl.count = 0;

				// Starting at column 1, counts entries until the first empty string; for the row
				// whose body is "26" this gives 4.
				for (; row[(nl.count + 1)].length() > 0; nl.count += 1) {
					;
				}

				nl.names = new String[nl.count];

				// Reuses c from the outer search, whose loop is not resumed because the method
				// returns below. Example: "263" splits into body "26" and '3', giving "2363",
				// "233", "363" and "33".
				for (c = 0; c < nl.count; c++) {
					sb.setLength(0);
					sb.append(row[(c + 1)]);
					sb.append(deadChar);
					nl.names[c] = sb.toString();
				}

				return nl;
			}
		}

		// No row matched, so the list is just the fallback label and "-".
		nl = new NameList();
		nl.names = new String[2];
		nl.names[0] = label2;
		nl.names[1] = "-";
		nl.count = 2;
		return nl;
	}
	/* The low two bits pick the base, upper or lower label; codes from 4 up
	 * return the expanded set instead of a single label. */
	public NameList labelSetFor(int keyStateCode)
	{

		// Example: code 5 has low bits 1 and is at least 4, so upperSet is returned. Code 1
		// returns just upperLabel, and codes whose low bits are 3 give an empty label.
		switch (keyStateCode & 0x3) {
		case 0:
			KeyLabels.single.names[0] = baseLabel;
			return KeyLabels.single;
		case 1:
			if (keyStateCode < 4) {
				KeyLabels.single.names[0] = upperLabel;
				return KeyLabels.single;
			}

			return this.upperSet;
		case 2:
			if (keyStateCode < 4) {
				KeyLabels.single.names[0] = lowerLabel;
				return KeyLabels.single;
			}

			return lowerSet;
		}

		KeyLabels.single.names[0] = "";
		return KeyLabels.single;
	}
	
	/**
	 * Makes the same choice as labelSetFor, but a code from 4 up yields the first entry of the
	 * set, and single is not touched.
	 */
	public String labelFor(int keyStateCode ) 
	{
		switch (keyStateCode & 0x3) {
		case 0:
			return baseLabel;
		case 1:
			if (keyStateCode < 4) {
				return upperLabel;
			}

			return upperSet.names[0];
		case 2:
			if (keyStateCode < 4) {
				return lowerLabel;
			}

			return lowerSet.names[0];
		}

		return "";
	}
}
