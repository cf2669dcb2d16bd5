/*
 * Holds one player's session data: identity and profile strings, record and rank counters, ping
 * figures, the peer address and a string-keyed property table. loadFrom fills that table from a
 * packet's key/value strings, and the typed getters read it back by parsing the stored text, with
 * a fallback when a key is missing or unparseable. The constructor starts every string at a fixed
 * text so none of them is null, and makes values and settings the same Hashtable as properties.
 */
package app.debug;

import app.save.PacketBuffer;
import app.save.UnitRecord;

import java.net.InetSocketAddress;
import java.util.Hashtable;

public class PlayerInfo {

	public int playerId;
	public int sessionId;
	public int seatIndex;
	public int index;
	public InetSocketAddress remoteAddress;
	public UnitRecord connection;
	public int clientSeq;
	public int latestPing;
	/**
	 * Starts at 9999 so the first Math.min against a measured ping takes that ping;
	 * ServerConnection.ping treats 9999 as nothing measured yet.
	 */
	public int bestPing;
	public int lastSeen;
	public int wins;
	public int losses;
	public int draws;
	public int streak;
	public int rankPoints;
	public int rating;
	public int rankGroup;
	public int regionCode;
	public int gamesPlayed;
	public int teamId;
	public int hostLevel;
	public int accountLevel;
	public int tierIndex;
	public String name;
	public String displayName;
	public String clan;
	public String country;
	public String location;
	public String avatarUrl;
	public String statusLine;
	public String tag;
	public String title;
	public String separator;
	public String platform;
	public String network;
	public int sendWindow;
	public int recvWindow;
	public boolean isHost;
	public int lobbyIndex;
	public int slot;
	public int slotIndex;
	public Hashtable<String, Object> properties;
	// Further names of properties, for the same table (set with it in the constructor).
	public Hashtable<String, Object> values, settings;
	// Set from the fight and menu code; the session keeps them per player.
	public int fighterId;
	public int colorId;
	public int profileSlot;
	public int readyFlag;
	public int netStatus;
	public int vote;
	public int seat = -1;
	public int character;
	public int z;
	public int timer;
	public int mark;
	public int request;
	// From the server's replies (T: LEVEL, ROLE; M: HASH; rating above: T SCORE).
	public int level;
	public int hash;
	public int role;

	static {
		new PacketBuffer(16384);
	}

	public PlayerInfo() {
		this.name = "";
		this.displayName = "";
		this.clan = "";
		this.country = "";
		this.properties = new Hashtable<>();
		this.values = this.settings = this.properties;
		this.avatarUrl = "";
		this.statusLine = "";
		this.tag = "";
		this.title = "";
		this.separator = " ";
		this.bestPing = 9999;
		this.platform = "PC";
		this.network = "MTS";
		this.location = "Unknown";
	}

	@Override
	public boolean equals(Object other) {
		// A null argument fails instanceof and then gives name.equals(null), which is false; any
		// non-PlayerInfo argument, such as a String, is compared directly with the name.
		return other instanceof PlayerInfo ? this.name.equals(((PlayerInfo)other).name) : this.name.equals(other);
	}

	// Reads key/value string pairs until the buffer runs out.
	public void loadFrom(PacketBuffer buffer) {
		// Stops at the first null key; a duplicate key overwrites the earlier value, as
		// Hashtable.put does.
		while (true) {
			String key = buffer.readString();
			if (key == null) {
				return;
			}

			String value = buffer.readString();
			// Hashtable rejects null values, so a key without a value is skipped and the loop
			// reads on.
			if (value != null) {
				this.properties.put(key, value);
			}
		}
	}

	public String getString(String key, String fallback) {
		Object value = this.properties.get(key);
		// The cast assumes every stored value is a String, as loadFrom puts them.
		return value != null ? (String)value : fallback;
	}

	public String getRaw(String key) {
		return (String)this.properties.get(key);
	}

	/**
	 * Missing and unparseable both give 0, so "12a" and an absent key read the same; "-5" gives
	 * -5.
	 */
	public int getInt(String key) {
		String value = (String)this.properties.get(key);
		if (value == null) {
			return 0;
		} else {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Like getInt, but the caller picks the fallback: "abc" with fallback 7 gives 7.
	 */
	public int getIntOr(String key, int fallback) {
		String value = (String)this.properties.get(key);
		if (value == null) {
			return fallback;
		} else {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	/**
	 * Float.parseFloat accepts forms like "1e3" and "NaN"; text it rejects gives the fallback.
	 */
	public float getFloat(String key, float fallback) {
		String value = (String)this.properties.get(key);
		if (value == null) {
			return fallback;
		} else {
			try {
				return Float.parseFloat(value);
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	/**
	 * Text beyond the long range, such as "9223372036854775808", fails to parse and gives the
	 * fallback.
	 */
	public long getLong(String key, long fallback) {
		String value = (String)this.properties.get(key);
		if (value == null) {
			return fallback;
		} else {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				return fallback;
			}
		}
	}
}
