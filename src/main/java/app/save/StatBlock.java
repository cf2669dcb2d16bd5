/*
 * Holds five scalar fields and eight integer slots as comma-separated text. appendTo writes
 * sequence, width, weight, ratio, count and then the slots, each followed by a comma, and readFrom
 * reads the same thirteen tokens in that order.
 */
package app.save;

import java.util.StringTokenizer;

// Shared serialized stat block.
public class StatBlock {
	public int count;
	public int width;
	public int sequence;
	public float weight;
	public float ratio;
	public int[] slots = new int[8];

	/**
	 * A missing or non-integer token gives 0 instead of an exception, so a short line leaves the
	 * remaining fields at zero.
	 */
	public static int parseIntToken(StringTokenizer tokenizer) {
		try {
			return Integer.parseInt(tokenizer.nextToken());
		} catch (Exception e) {
			return 0;
		}
	}

	public void clear() {
		count = 0;
		width = 0;
		weight = 0.0f;
		ratio = 0.0f;
		sequence = 0;
		for (int i = 0; i < 8; i++)
			slots[i] = 0;
	}

	public void copyFrom(StatBlock other) {
		count = other.count;
		width = other.width;
		weight = other.weight;
		ratio = other.ratio;
		sequence = other.sequence;
		for (int i = 0; i < 8; i++)
			slots[i] = other.slots[i];
	}

	public void appendTo(StringBuffer out) {
		out.append(sequence);
		out.append(",");
		out.append(width);
		out.append(",");
		// The cast truncates toward zero, so 2.7f is written as 2 and the fraction is lost on
		// reload.
		out.append((int) weight);
		out.append(",");
		out.append((int) ratio);
		out.append(",");
		out.append(count);
		out.append(",");
		for (int i = 0; i < 8; i++) {
			out.append(slots[i]);
			out.append(",");
		}
	}

	public void readFrom(StringTokenizer tokenizer) {
		sequence = parseIntToken(tokenizer);
		width = parseIntToken(tokenizer);
		weight = parseIntToken(tokenizer);
		ratio = parseIntToken(tokenizer);
		count = parseIntToken(tokenizer);
		for (int i = 0; i < 8; i++)
			slots[i] = parseIntToken(tokenizer);
	}
}
