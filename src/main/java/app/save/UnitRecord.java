package app.save;

import java.util.StringTokenizer;

// A stat block with a label, a saved base copy and extra values, stored as one comma-separated line.
public class UnitRecord extends StatBlock {
	public int rank;
	public int tier;
	public int energy;
	public int reserved;
	public int gold;
	public int experience;
	public StatBlock backup = new StatBlock();
	public String label = "";
	public int slot = -1;
	public int[] values = new int[8];
	public int health;
	public int saves;
	public int pendingChanges;
	public int progress;
	public int stage;
	public int step;
	public int finished;
	public int rewardPoints;
	public int minLevel;
	public int size;

	/**
	 * Field order here must match deserialize. Both sides must pass the same useSavedBase, since
	 * the base block adds 13 tokens only when it is false.
	 */
	public String serialize(boolean useSavedBase, String prefix) {
		StringBuffer result = new StringBuffer();
		result.append(prefix);
		result.append("A,");
		result.append(label);
		result.append(",");
		result.append(slot);
		result.append(",");
		result.append(rank);
		result.append(",");
		result.append(tier);
		result.append(",");
		appendTo(result);
		if (!useSavedBase)
			backup.appendTo(result);
		for (int i = 0; i < 8; i++) {
			result.append(values[i]);
			result.append(",");
		}
		// The last value is the fighter's health, which its next journey fight starts with.
		return result.append(energy).append(",").append(gold).append(",").append(health)
				.toString();
	}

	public void deserialize(String line, boolean useSavedBase) {
		// StringTokenizer skips empty fields, so label must be non-empty and comma-free or every
		// later field shifts.
		StringTokenizer tokenizer = new StringTokenizer(line, ",");
		// Fewer than ten tokens resets the record. Past that, missing tokens read as 0.
		if (tokenizer.countTokens() < 0xa) {
			reset();
			return;
		}
		// Skips the record marker, with any comma-free prefix joined to it.
		tokenizer.nextToken();
		label = tokenizer.nextToken();
		slot = StatBlock.parseIntToken(tokenizer);
		rank = StatBlock.parseIntToken(tokenizer);
		tier = StatBlock.parseIntToken(tokenizer);
		readFrom(tokenizer);
		if (!useSavedBase)
			backup.readFrom(tokenizer);
		for (int i = 0; i < 8; i++)
			values[i] = StatBlock.parseIntToken(tokenizer);
		energy = StatBlock.parseIntToken(tokenizer);
		gold = StatBlock.parseIntToken(tokenizer);
		health = StatBlock.parseIntToken(tokenizer);
	}

	// Sum of the differences in width and in every slot.
	public int distanceTo(StatBlock other) {
		// This is a signed sum, so differences can cancel: width 5 vs 3 plus one slot 1 vs 4 gives
		// -1.
		int distance = width - other.width;
		for (int i = 0; i < slots.length; i++)
			distance += slots[i] - other.slots[i];
		return distance;
	}

	public void reset() {
		label = "?";
		slot = -1;
		rank = 0;
		tier = 0;
		energy = 0;
		reserved = 0;
		gold = 0;
		experience = 0;
		for (int i = 0; i < 8; i++)
			values[i] = 0;
		clear();
		backup.clear();
	}

	/**
	 * Copies only stat fields, so label, slot and the extra values stay unchanged.
	 */
	public void restoreSaved() {
		copyFrom(backup);
	}

	public void commit() {
		backup.copyFrom(this);
	}

	/**
	 * Starts a journey at level 1 with the experience that level needs (level = experience / 20
	 * in the level-up code) and makes it the first save point.
	 */
	public void begin() {
		width = 1;
		weight = 20;
		commit();
	}
}
