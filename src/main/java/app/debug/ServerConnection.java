package app.debug;

import app.text.StringUtils;
import game.ActionEffects;
import game.GameEngine;
import game.GameLoader;
import game.GameMenu;
import game.GameState;
import app.save.Chunk;
import app.save.Crypto;
import app.save.PacketBuffer;
import app.save.PacketSender;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;

public class ServerConnection extends ServerConfig implements Runnable {

	public static Chunk chunk = new Chunk();
	public static int serverKind;
	public static PlayerInfo localPlayer = new PlayerInfo();
	public static String sessionName;
	public static PlayerInfo opponent = new PlayerInfo();
	public static PlayerInfo lobbyPlayer = new PlayerInfo();
	public static PlayerInfo tempPlayer = new PlayerInfo();
	public static PlayerInfo[] players = new PlayerInfo[16];
	public static int playerCount;
	public static boolean shuttingDown;
	public static int phase = 0;
	public static String roomName;
	public static String roomPassword;
	public static int roomType;
	public static int matchId;
	public static int maxPing = 400;
	public static int ranking;
	public static String statusText;
	public static String lastRoom;
	public static String noticeText = "";
	public static int mode;
	public static int queueIndex;
	public static int sequence;
	public static String version = "1.298";
	public static int latestVersion = 0;
	public static String latestUrl = "";
	public static String roomLabel = "";
	public static PacketSender transport;
	public static int readyFrames;
	public static int turnIndex;
	public static int sendCount;
	public static long timeoutMs;
	public static int menuTicks;
	public static int retryCount;
	public static int recvCount;
	public static int slotMask = 15;
	public static long nowMillis;
	public static String[] chatLines = new String[32];
	public static int lineCount = 0;
	public static boolean linesChanged;
	public static int flags;
	public static boolean queued;
	public static int wantedSlot;
	public static PacketBuffer mainBuffer = new PacketBuffer(1300);
	public static PacketBuffer auxBuffer = new PacketBuffer(1300);
	public static PacketBuffer largeBuffer = new PacketBuffer(16384);
	public static PacketBuffer menuBuffer = new PacketBuffer(1300);
	public static int idleTicks;
	public static int pendingPoints;
	public static int tournamentFlag = 0;
	public static int fsTime;
	public static String pendingUser = "";
	public static String roomTag = "";
	public static String matchTag = "";
	public static String hostText = "";
	public static String forumUrl = "http://www.studio.example/forums";
	public static boolean resetPending;
	public static String roomCommand = "";
	public static String clientVersion = version;
	public static String pendingData;
	public static long lastEventMillis;
	public static String serverAddress;
	public static float longitude;
	public static float latitude;
	public static int[] slotTable = new int[64];
	public static int frameDelay = 5;
	public static String countryCode = "ZZ";
	public static PacketBuffer spareBuffer = new PacketBuffer(1300);
	public static PacketBuffer pendingBuffer;
	public static int sessionTimeout = 120;
	public static byte[][] turnBits = new byte[2][5];
	public static byte[][] frameBits = new byte[2][327680];
	public static byte[] scratch = new byte[16384];
	public static int lastPing;
	public static String lastError = "";
	public static PacketBuffer outBuffer = new PacketBuffer(256);
	public static PacketBuffer inBuffer = new PacketBuffer(256);

	@Override
	public void run() {
	}

	public static void connectTo(String name, String password, String address, String port) {
		roomName = name;
		roomPassword = password;
		roomType = 0;
		roomCommand = "";
		serverAddress = address + ":" + port;
		mode = 1;
	}

	public static void joinRoomWithFlag(String name, String password, boolean flagged) {
		roomName = name;
		roomPassword = password;
		roomType = flagged ? 1 : 0;
		roomCommand = "";
	}

	public static void createRoom(String name, String password, String command) {
		roomName = name;
		roomPassword = password;
		roomCommand = StringUtils.concat("ROOMC|", command);
		serverAddress = "";
		statusText = GameState.translate("Creating Room...");
	}

	// Long commands are packed and encoded before being stored.
	public static void setCompressedData(String name, String password, String data) {
		roomName = name;
		roomPassword = password;
		serverAddress = "";
		if (data.length() > 100) {
			byte[] raw = data.getBytes();
			byte[] packed = Chunk.deflate(raw, 0, raw.length, 0);
			roomCommand = new String(Crypto.encode(packed));
		} else {
			roomCommand = data;
		}
	}

	public static void startDownload(String name, String password, String file, char kind) {
		roomName = name;
		roomPassword = password;
		roomCommand = "DOWN|" + kind + ";" + file;
		statusText = GameState.translate("Downloading...");
	}

	public static boolean leaveRoom(int unused) {
		GameEngine.controller.leave();
		return false;
	}

	public static void resolveRequest() {
		if (resetPending) {
			resetPending = false;
			GameEngine.controller.reset();
			GameMenu.changeScreen(20);
		} else {
			if (localPlayer.slot < 0) {
				mainBuffer.beginMessage("k", 0L);
				PacketBuffer buffer = mainBuffer;
				buffer.writeString("OP");
				buffer.writeString(lobbyPlayer.name);
				buffer = mainBuffer;
				buffer.writeString("ADD");
				buffer.writeString("0");
				buffer = mainBuffer;
				buffer.writeString("FLAGS");
				buffer.writeString("0");
				lobbyPlayer.clientSeq = 0;
				tempPlayer.clientSeq = 0;
				statusText = GameState.translate("Requesting...");
				phase = 0;
				pendingPoints = -1;
				return;
			}

			mainBuffer.beginMessage("s", 0L);
			StringUtils.writeNumbered(mainBuffer, "RES", 6);
			PacketBuffer buffer = mainBuffer;
			buffer.writeString("PNTS");
			buffer.writeString("0");
			StringUtils.writeNumbered(mainBuffer, "MTCID", matchId);
		}

		phase = 0;
		pendingPoints = -1;
		statusText = null;
	}

	public static void loadVersionInfo() {
		String[] parts = new String[16];
		latestUrl = "";
		latestVersion = 0;
		host = "203.0.113.10";
		defaultPort = 27878;

		try {
			InputStream input = (new URL("http://www.studio.example/slashver.txt")).openStream();
			lineCount = 0;

			for (String line = ""; line != null; line = GameLoader.readLine(input)) {
				if (line.length() > 4) {
					// Three-field lines carry a version entry or a server address; other lines are stored as text.
					if (GameLoader.splitOn(parts, parts.length, line, '|') == 3) {
						int number = parseDigits(parts[1]);
						if (number > 1000 && GameEngine.matchesFlags(parts[0])) {
							latestVersion = number;
							latestUrl = parts[2];
						} else if (number < 0) {
							String address = parts[2];
							if (address.length() > 10 && (parts[1].equals("ZZ") || parts[1].contains(countryCode))) {
								GameLoader.splitOn(parts, 2, address, ':');
								host = parts[0];
								defaultPort = portOverride > 0 ? portOverride : Integer.parseInt(parts[1]);
								GameLoader.logError("Server:" + host + ":" + defaultPort);
								serverKind = 2;
							}
						}
					} else if (lineCount < chatLines.length) {
						if (linesChanged || chatLines[lineCount] != null) {
							if (!linesChanged && chatLines[lineCount] != null) {
								linesChanged = !chatLines[lineCount].equals(line);
							}
						} else {
							linesChanged = true;
						}

						chatLines[lineCount++] = line;
					}
				}
			}

			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			host = "203.0.113.10";
			defaultPort = 27878;
			serverKind = 3;
		}

		try {
			InputStream input = (new URL("http://api.ipstack.com/check?access_key=YOUR_IPSTACK_ACCESS_KEY&format=1")).openStream();
			String response = GameLoader.readLine(input);
			input.close();
			if (response != null) {
				StringTokenizer tokenizer = new StringTokenizer(response, ",:");

				while (tokenizer.hasMoreTokens()) {
					String key = tokenizer.nextToken();
					String value = "";
					if (tokenizer.hasMoreTokens()) {
						value = tokenizer.nextToken();
					}

					if (key.equals("\"country_code\"") && value.length() == 4 && value.startsWith("\"")) {
						if (countryCode.equals("ZZ")) {
							countryCode = value.substring(1, 3);
						}
					} else if (key.equals("\"latitude\"")) {
						latitude = Float.parseFloat(value);
					} else if (key.equals("\"longitude\"")) {
						longitude = Float.parseFloat(value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		GameLoader.logError(countryCode + "|LATEST VERSION:" + latestVersion + " URL:" + latestUrl);
	}

	public static final void startTurn(int kind, int points, boolean reset) {
		phase = 1;
		pendingPoints = localPlayer.slot < 0 ? -1 : points;
		turnIndex = 0;
		PacketBuffer out = outBuffer;
		out.buffer[0] = (byte)kind;
		if (reset) {
			out.length = 1;
		}
	}

	public static final void appendIntField(int kind, String key, int value) {
		appendToOutput(kind, key, String.valueOf(value));
	}

	public static final void appendToOutput(int kind, String key, String value) {
		PacketBuffer out = outBuffer;
		out.buffer[0] = (byte)kind;
		out.writeString(key);
		out = outBuffer;
		int start = out.length;
		out.length = PacketBuffer.encodeInto(value, out.buffer, start) + 1 + start;
	}

	// Replaces the value of an existing key, or appends the key when it is missing.
	public static void appendKeyValue(String key, int value) {
		PacketBuffer out = outBuffer;
		out.mark = out.length;
		int position = out.indexOfString(key, 1);
		if (position < 0) {
			outBuffer.writeString(key);
		} else {
			outBuffer.length = position - 1;
		}

		outBuffer.writeString(String.valueOf(value));
	}

	public static final boolean resetSession(int stage, boolean force) {
		if ((phase != 0 || opponent.remoteAddress == null) && !force) {
			return false;
		} else {
			phase = 1;
			clearFrames();
			resetPending = force;
			sequence = 0;

			for (int index = 0; index < 5; ++index) {
				turnBits[0][index] = 0;
				turnBits[1][index] = 0;
			}

			outBuffer.clear();
			inBuffer.clear();
			pendingPoints = -1;
			mainBuffer.length = 0;
			auxBuffer.length = 0;
			pendingData = null;
			pendingBuffer = null;
			lastEventMillis = 0L;
			statusText = null;
			ActionEffects.startStage(stage);
			return true;
		}
	}

	public static void sendAction(String target, boolean active) {
		if (opponent.remoteAddress != null && localPlayer.rankGroup == 3 || localPlayer.rankGroup == 2) {
			auxBuffer.beginMessage("g", 0L);
			if (target.length() > 0) {
				PacketBuffer buffer = auxBuffer;
				buffer.writeString("OP");
				buffer.writeString(target);
				buffer = auxBuffer;
				buffer.writeString("ACT");
				buffer.writeString(active ? "1" : "0");
			}
		}

	}

	public static void sendMenuState() {
		menuBuffer.beginMessage(".", 0L);
		PacketBuffer buffer;
		byte queueFlag;
		if (phase == 2) {
			if (lastPing >= 0 && menuTicks < 60 && pendingData != null) {
				buffer = menuBuffer;
				buffer.writeString("MDATA");
				buffer.writeString(pendingData);
				buffer = menuBuffer;
				int pageCount = chunk.getWrittenPageCount();
				buffer.writeString("FTIME");
				buffer.writeString(String.valueOf(pageCount));
				StringUtils.writeNumbered(menuBuffer, "FSTS", fsTime);
			}

			if (flags == 2) {
				buffer = menuBuffer;
				buffer.writeString("DFLAG");
				buffer.writeString("1");
			}
		} else {
			if (mode == 0 && queued) {
				buffer = menuBuffer;
				buffer.writeString("QM");
				queueFlag = 1;
			} else {
				buffer = menuBuffer;
				buffer.writeString("QM");
				queueFlag = 0;
			}

			buffer.writeString(String.valueOf(queueFlag));
			StringUtils.writeNumbered(menuBuffer, "MENU", GameMenu.currentScreen);
			StringUtils.writeNumbered(menuBuffer, "ACC", localPlayer.accountLevel);
			int rankGroup = localPlayer.rankGroup;
			if (rankGroup < 3 || rankGroup > 5) {
				StringUtils.writeNumbered(menuBuffer, "RPNG", -1);
				menuBuffer.sendTo(transport, localPlayer.clientSeq, timeoutMs - 1L, 1500);
				++retryCount;
				return;
			}

			StringUtils.writeNumbered(menuBuffer, "RPNG", opponent.latestPing);
		}

		menuBuffer.sendTo(transport, localPlayer.clientSeq, 0L, 0);
	}

	public static void sendHintRequest(String reason) {
		if (transport == null) {
			GameMenu.changeScreen(15);
		} else {
			auxBuffer.beginMessage("n", 0L);
			String answer = opponent.remoteAddress != null ? "CANCEL" : "NO";
			PacketBuffer buffer = auxBuffer;
			buffer.writeString("HINT");
			buffer.writeString(answer);
			if (reason.length() > 0) {
				buffer = auxBuffer;
				buffer.writeString("RSN");
				buffer.writeString(reason);
			} else if (opponent.gamesPlayed > 5) {
				int ping = Math.min(opponent.bestPing, opponent.latestPing);
				if (ping < 9000) {
					StringUtils.writeNumbered(auxBuffer, "BTPING", ping);
					if (tournamentFlag != 0 && ping > 400) {
						GameState.showMessage(String.format(GameState.translate("Max allowable ping for\ra tournament match is %d ms."), Integer.valueOf(400)), 20, 0);
					}
				}
			}

		}
	}

	public static boolean sendResult(int result, int points) {
		mainBuffer.beginMessage("s", 0L);
		if (result == 4 && nowMillis - lastEventMillis < 1200L) {
			result = 2;
		}

		int code = result;
		if (flags != 0) {
			code = result | 16;
		}

		StringUtils.writeNumbered(mainBuffer, "MTCID", matchId);
		StringUtils.writeNumbered(mainBuffer, "RES", code);
		StringUtils.writeNumbered(mainBuffer, "PNTS", points);
		opponent.remoteAddress = null;
		playerCount = 0;
		slotMask = 15;
		phase = 0;
		statusText = null;
		return true;
	}

	public static boolean requestJoin(String target, boolean add, int flagBits) {
		if (!isConnected()) {
			return false;
		} else {
			mainBuffer.beginMessage("k", 0L);
			PacketBuffer buffer = mainBuffer;
			buffer.writeString("OP");
			buffer.writeString(target);
			buffer = mainBuffer;
			buffer.writeString("ADD");
			buffer.writeString(add ? "1" : "0");
			buffer = mainBuffer;
			buffer.writeString("FLAGS");
			buffer.writeString(String.valueOf(flagBits));
			statusText = GameState.translate("Requesting...");
			return true;
		}
	}

	public static boolean challengePlayer(String target) {
		if (!isConnected()) {
			return false;
		} else {
			mainBuffer.beginMessage("h", 0L);
			PacketBuffer buffer = mainBuffer;
			buffer.writeString("OP");
			buffer.writeString(target);
			statusText = GameState.translate("Challenging %s").replace("%s", target);
			return true;
		}
	}

	public static void sendRefresh() {
		if (transport != null) {
			auxBuffer.beginMessage("r", 0L);
		}
	}

	public static boolean queueMatchmaking() {
		if (!isConnected()) {
			return false;
		} else {
			auxBuffer.beginMessage(".", 0L);
			PacketBuffer buffer = auxBuffer;
			buffer.writeString("QM");
			buffer.writeString("1");
			StringUtils.writeNumbered(auxBuffer, "ACC", localPlayer.accountLevel);
			queued = true;
			return true;
		}
	}

	// Frames are stored in 5-byte records; byte 4 of each record marks the frame as ready.
	public static int markFrames(int count) {
		if (count < 2) {
			count = 2;
		}

		if (count > 20) {
			count = 20;
		}

		int offset = (turnIndex + readyFrames) * 5;
		byte[] bits = frameBits[localPlayer.slot];

		for (int index = offset + 5 + 4; readyFrames < count; index += 5) {
			bits[index] = 1;
			++readyFrames;
		}

		return readyFrames;
	}

	public static final void initFrames() {
		phase = 2;
		turnIndex = 0;

		for (int index = 0; index < 327680; ++index) {
			frameBits[0][index] = 0;
			frameBits[1][index] = 0;
		}

		for (int frame = 0; frame < readyFrames; ++frame) {
			frameBits[0][frame * 5 + 4] = 1;
			frameBits[1][frame * 5 + 4] = 1;
		}

	}

	public static void clearFrames() {
		menuTicks = 0;
		readyFrames = 2;
		turnIndex = 0;
		flags = 0;
		if (chunk.sequence != -2 || !GameState.replayMode) {
			for (int index = 0; index < 327680; ++index) {
				frameBits[0][index] = 0;
				frameBits[1][index] = 0;
			}
		}

		sendCount = 0;
		recvCount = 0;
		lastEventMillis = 0L;
	}

	public static final int findInIndex(String key) {
		return inBuffer.findString(key, 0, 1);
	}

	public static byte getFrameBit(int player, int offset) {
		return frameBits[player][turnIndex * 5 + 3 + offset];
	}

	public static final String getStringFromBuffer(int which, String key) {
		PacketBuffer buffer = which != 0 ? inBuffer : outBuffer;
		int position = buffer.indexOfString(key, 1);
		return position < 0 ? "" : PacketBuffer.decodeString(buffer.buffer, position, PacketBuffer.charset);
	}

	public static final int findStringIndex(int which, String key) {
		PacketBuffer buffer = which != 0 ? inBuffer : outBuffer;
		return buffer.findString(key, 0, 1);
	}

	public static final String getHostString(String key) {
		int position = inBuffer.indexOfString(key, 1);
		return position < 0 ? "" : PacketBuffer.decodeString(inBuffer.buffer, position, PacketBuffer.charset);
	}

	public static int getOpponents(PlayerInfo[] out) {
		if (localPlayer.slot < 0) {
			return 0;
		} else {
			int found = 0;

			for (int index = 0; index < playerCount; ++index) {
				PlayerInfo player = players[index];
				if (player != localPlayer && player != opponent) {
					if (out != null) {
						out[found] = player;
					}

					++found;
				}
			}

			return found;
		}
	}

	public static final int peekFirstByte() {
		return localPlayer.slot < 0 ? Math.min(outBuffer.buffer[0], inBuffer.buffer[0]) : inBuffer.buffer[0];
	}

	public static boolean isConnected() {
		return transport != null;
	}

	public static boolean canPlay() {
		return transport != null && localPlayer.rankGroup >= 2;
	}

	public static boolean isQueued() {
		return queued;
	}

	public static void disconnect() {
		shuttingDown = true;
		statusText = null;
		queued = false;
		phase = 0;
		idleTicks = 0;
		pendingBuffer = null;
		if (serverKind == 1) {
			serverKind = 0;
			roomName = null;
		}

		resetPending = false;
		GameLoader.platform.openAsset(GameState.settings.resourceName);
		GameEngine.controller.reset();
		System.gc();
	}

	public static int defaultValue(int unused) {
		return 0;
	}

	public static int getBestPing() {
		return opponent.latestPing < 9999 || opponent.bestPing < 9999 ? Math.min(opponent.latestPing, opponent.bestPing) : -1;
	}

	// Returns the local file name, downloading the file first when no usable copy exists.
	public static String cacheFile(String url) {
		String fileName = GameLoader.baseName(url);

		try {
			InputStream cached = GameLoader.platform.openLocal(fileName);
			if (cached != null) {
				if (cached.read() > 0) {
					cached.close();
					return fileName;
				}

				cached.close();
			}

			InputStream asset = GameLoader.platform.openAsset(fileName);
			if (asset != null) {
				asset.close();
				return fileName;
			}
		} catch (Exception e) {
			;
		}

		OutputStream output = GameLoader.platform.openOutput(fileName, false);
		if (output == null) {
			return "";
		} else {
			byte[] block = new byte[1024];

			try {
				InputStream input = (new URL(url)).openStream();

				while (true) {
					int read = input.read(block);
					if (read <= 0) {
						input.close();
						break;
					}

					output.write(block, 0, read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				output.close();
			} catch (Exception e) {
				;
			}

			return fileName;
		}
	}

}
