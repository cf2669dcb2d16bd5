package app.save;

// A menu row: a label, its options, the option count (maxCount; negative when disabled), the
// selected option or the action id (minCount) and the shown count (currentCount).
public class Link {
	public static Link head;
	public Link next;
	public InternedName ref;
	public InternedName[] options;
	public int minCount;
	public int maxCount;
	public int currentCount;
	public int cost;
	public int duration;
	public int delay;
	public String tag;
	public String name;
	public String description;
	public String icon;
	public int[] tileIndices;
	// Per-option values: the id each option stands for (fighter pickers) and per-option flags.
	public int[] values;
	public int[] itemFlags;

	/**
	 * Untagged links are never added to the static list. The third argument is the option count
	 * (kept in maxCount; 0 for a plain action row, negative for a disabled one) and the fourth the
	 * selected option, or the action id of a row without options (kept in minCount).
	 */
	public Link(InternedName ref, InternedName[] options, int maxCount, int minCount) {
		this.ref = ref;
		this.options = options;
		this.minCount = minCount;
		this.maxCount = maxCount;
		// The shown count starts at the option count.
		this.currentCount = this.maxCount;
	}

	// Tagged links are pushed onto the front of the static list.
	public Link(InternedName ref, InternedName[] options, int maxCount, int minCount, String tag) {
		this.ref = ref;
		this.options = options;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.currentCount = this.maxCount;
		this.tag = tag;
		// The newest tagged link becomes head, so the list runs newest first.
		next = head;
		head = this;
	}
}
