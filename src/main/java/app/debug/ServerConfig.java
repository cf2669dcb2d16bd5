package app.debug;

public class ServerConfig {

	// The game server, the version file and the country lookup come from settings that point at this
	// machine unless the system properties game.server, game.versionUrl, game.geoUrl say otherwise.
	public static String defaultHost = System.getProperty("game.server", "127.0.0.1");
	public static String versionUrl = System.getProperty("game.versionUrl", "http://127.0.0.1/slashver.txt");
	public static String geoUrl = System.getProperty("game.geoUrl", "http://127.0.0.1/check?format=1");
	public static int portOverride;
	public static int defaultPort = 27878;
	public static String host = defaultHost;

	// Builds a number from all digit characters of the text, ignoring any others.
	public static final int parseDigits(String text) {
		if (text != null && text.length() >= 3) {
			int value = 0;
			int factor = 1;

			for (int index = text.length() - 1; index >= 0; --index) {
				int ch = text.charAt(index);
				if (ch >= 48 && ch <= 57) {
					value += (ch - 48) * factor;
					factor *= 10;
				}
			}

			return value;
		} else {
			return -1;
		}
	}

	public static String validateUsername(String name) {
		if (name.length() >= 4 && name.length() <= 15) {
			int index = 0;

			while (true) {
				if (index >= name.length()) {
					return null;
				}

				char ch = name.charAt(index);
				if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '_') {
					break;
				}

				++index;
			}

			return "INVALID USERNAME\rUSE A-Z LETTERS,DIGITS AND \'_\' ONLY";
		} else {
			return String.format("USERNAME MUST BE\rBETWEEN %d-%d CHARS", Integer.valueOf(4), Integer.valueOf(15));
		}
	}

	static {
		String[] states = {"OFFLINE", "CONNECTING", "ONLINE", "CHALLENGED", "READY", "MATCH", "BUSY", "SPECTATING"};
	}
}
