package app.save;

// An entry referring to named options, with a count range.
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

	/**
	 * Untagged links are never added to the static list.
	 */
	public Link(InternedName ref, InternedName[] options, int minCount, int maxCount) {
		this.ref = ref;
		this.options = options;
		this.minCount = minCount;
		this.maxCount = maxCount;
		// The current count starts at the lower bound.
		this.currentCount = this.minCount;
	}

	// Tagged links are pushed onto the front of the static list.
	public Link(InternedName ref, InternedName[] options, int minCount, int maxCount, String tag) {
		this.ref = ref;
		this.options = options;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.currentCount = this.minCount;
		this.tag = tag;
		// The newest tagged link becomes head, so the list runs newest first.
		next = head;
		head = this;
	}
}
