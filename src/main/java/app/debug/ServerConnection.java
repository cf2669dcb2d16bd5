package app.debug;

import app.text.StringUtils;
import game.ActionEffects;
import game.GameEngine;
import game.GameLoader;
import game.GameMenu;
import game.GameState;
import game.Platform;
import app.save.Chunk;
import app.save.Crypto;
import app.save.PacketBuffer;
import app.save.PacketSender;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServerConnection extends ServerConfig implements Runnable {

	public static Chunk current = new Chunk();
	public static int serverKind;
	public static PlayerInfo localPlayer = new PlayerInfo();
	// A further name of localPlayer, for the same object (never reassigned).
	public static PlayerInfo self = localPlayer;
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
	// The session's UDP socket, read by the network thread.
	public static DatagramSocket channel;
	// Datagrams the network thread received, handed on by sendInput on the game thread.
	public static ConcurrentLinkedQueue<PacketBuffer> received = new ConcurrentLinkedQueue<PacketBuffer>();
	// Frames run since the start (sendInput counts them); the online sync times its steps with it.
	public static long clock;
	// 1 while the frame can't run because the opponent's input for it has not arrived.
	public static int inputWait;
	// The packed fighter state of the running frame (set by the fight, sent with each frame record).
	public static int inputState;
	public static int agreedDelay;
	public static String lastRequest = "";
	public static String lastHint;
	public static String pendingRequest;
	public static String pendingInvite;
	public static boolean pendingSync;
	public static String notice = "";
	public static String[] roomIcons = new String[16];

	// The network thread: queues every datagram that reaches the session's socket until the socket
	// is closed or disconnect() asks it to stop, then ends the session.
	@Override
	public void run() {
		DatagramSocket socket = channel;
		byte[] block = new byte[16384];
		while (!shuttingDown && socket == channel) {
			try {
				DatagramPacket datagram = new DatagramPacket(block, block.length);
				socket.receive(datagram);
				PacketBuffer packet = new PacketBuffer(datagram.getLength() + 300);
				System.arraycopy(block, 0, packet.data, 0, datagram.getLength());
				packet.limit = datagram.getLength();
				packet.address = (InetSocketAddress) datagram.getSocketAddress();
				received.add(packet);
			} catch (SocketTimeoutException e) {
				;
			} catch (Exception e) {
				break;
			}
		}

		socket.close();
		if (socket == channel) {
			transport = null;
			localPlayer.rankGroup = 0;
			shuttingDown = false;
		}
	}

	// Logs in with the FighterTag and password kept in the settings.
	public static void connect() {
		login(GameMenu.playerName, GameMenu.password, false);
	}

	/**
	 * Opens the session towards the server of the settings (host, defaultPort) when none is open,
	 * starts the network thread and queues the login: NAME, PWD (the password's hash), VER, CC and
	 * NEW (1 asks to register the FighterTag). The server answers T (logged in), M or W.
	 */
	public static void login(String user, String password, boolean register) {
		if (transport == null) {
			try {
				channel = new DatagramSocket();
				channel.setSoTimeout(100);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			transport = new PacketSender();
			transport.address = new InetSocketAddress(host, defaultPort);
			shuttingDown = false;
			received.clear();
			new Thread(new ServerConnection()).start();
		}

		localPlayer.name = user;
		localPlayer.rankGroup = 1;
		mainBuffer.beginMessage("l", 0L);
		PacketBuffer buffer = mainBuffer;
		buffer.writeString("NAME");
		buffer.writeString(user);
		buffer.writeString("PWD");
		buffer.writeString(GameLoader.hashString(password));
		buffer.writeString("VER");
		buffer.writeString(clientVersion);
		buffer.writeString("CC");
		buffer.writeString(countryCode);
		StringUtils.writeNumbered(buffer, "NEW", register ? 1 : 0);
	}

	// READY in the match lobby: the server starts the fight (G) once both players are ready.
	public static void sendReady() {
		localPlayer.isHost = true;
		localPlayer.rankGroup = 4;
		mainBuffer.beginMessage("n", 0L);
		PacketBuffer buffer = mainBuffer;
		buffer.writeString("HINT");
		buffer.writeString("READY");
	}

	// Sends a chat line to the open channel (A: ROOM, CHAT in UTF-8) and shows it there.
	public static void sendMessage(String text) {
		String room = GameState.currentChannel >= 0 && GameState.currentChannel < GameState.chatChannels.size()
				? GameState.chatChannels.get(GameState.currentChannel).name : GameState.lastChannelName;
		mainBuffer.beginMessage("A", 0L);
		PacketBuffer buffer = mainBuffer;
		buffer.writeString("ROOM");
		buffer.writeString(room);
		buffer.writeString("CHAT");
		buffer.appendUtf8(text);
		GameState.addChatMessage(localPlayer.name, room, room, text);
	}

	/**
	 * Runs once a frame on the game thread with the local input bits. It hands on what the network
	 * thread received (server commands to GameMenu.handleMessage; the opponent's pings, turns and
	 * frame records to the session), sends what the game queued (main and aux messages, the room
	 * request, the status again when its resend time is up) and talks to the opponent: pings before
	 * the fight, the turn buffer while phase is 1, and in the fight (phase 2) the frame records. The
	 * local input goes into frame turnIndex + readyFrames; frame turnIndex runs with both records,
	 * and inputWait is 1 while the opponent's is missing.
	 */
	public static void sendInput(int bits) {
		nowMillis = System.currentTimeMillis();
		timeoutMs = nowMillis;
		++clock;
		PacketSender sender = transport;
		if (sender == null) {
			inputWait = 0;
			return;
		}

		PacketBuffer packet;
		while ((packet = received.poll()) != null) {
			String cmd = String.valueOf((char) packet.data[5]);
			if (packet.address.equals(opponent.remoteAddress)) {
				if (cmd.equals("i")) {
					spareBuffer.beginMessage("o", 0L);
					spareBuffer.writeString("T");
					spareBuffer.writeString(packet.getString("T", "0"));
					StringUtils.writeNumbered(spareBuffer, "RDY", localPlayer.isHost ? 1 : 0);
					spareBuffer.send(sender, opponent.remoteAddress, 0, 0L, 0);
				} else if (cmd.equals("o")) {
					lastPing = (int) (nowMillis - Long.parseLong(packet.getString("T", "0")));
					opponent.latestPing = lastPing;
					opponent.bestPing = Math.min(opponent.bestPing, lastPing);
				} else if (cmd.equals("t")) {
					// a spectator gets both players' turns (SIDE): the opponent's into inBuffer, the
					// other player's into outBuffer (peekType reads both), counted by sendCount
					boolean other = localPlayer.slot < 0 && packet.getInt("SIDE", opponent.slot, 6) != opponent.slot;
					int turn = packet.getInt("TSEQ", 0, 6);
					int at = packet.findKey("TURN", 6);
					PacketBuffer into = other ? outBuffer : inBuffer;
					if (turn > (other ? sendCount : recvCount) && at > 0 && PacketBuffer.lastLength <= into.capacity) {
						if (other) {
							sendCount = turn;
						} else {
							recvCount = turn;
						}
						System.arraycopy(packet.data, at, into.data, 0, PacketBuffer.lastLength);
						into.position = into.limit = PacketBuffer.lastLength;
						// peer 0 sends the frame delay it fixed with its sync turns
						if (inBuffer.data[0] == 3 && receiveValue("FDLY") > 0 && localPlayer.slot > 0) {
							setFrameDelay(receiveValue("FDLY"));
						}
						GameMenu.applyOpponentTurn();
					}
				} else if (cmd.equals("f")) {
					// a spectator keeps both players' records, each by its SIDE
					byte[] remote = frameBits[localPlayer.slot >= 0 ? localPlayer.slot ^ 1 : packet.getInt("SIDE", 0, 6) & 1];
					int frame = packet.getInt("FRM", 0, 6);
					int at = packet.findKey("DATA", 6);
					for (int index = 0; at > 0 && index + 5 <= PacketBuffer.lastLength; index += 5) {
						if (packet.data[at + index + 4] != 0) {
							System.arraycopy(packet.data, at + index, remote, frame * 5 + index, 5);
						}
					}
				}

				if (cmd.equals("i") || cmd.equals("o")) {
					opponent.isHost = packet.getInt("RDY", 0, 6) != 0;
				}
				continue;
			}

			// a late datagram of a finished match is not the server's
			if (!packet.address.equals(sender.address)) {
				continue;
			}

			// The server echoes the number of the message it answers.
			if (packet.readIntAt(0) == mainBuffer.readIntAt(0)) {
				sender.queued = 0;
			}

			if (cmd.equals("T")) {
				if (mode != 1) {
					packet.position = 6;
					localPlayer.loadFrom(packet);
				}
				localPlayer.level = packet.getInt("LEVEL", localPlayer.level, 6);
				localPlayer.role = packet.getInt("ROLE", localPlayer.role, 6);
				// the player's own points, which the match result (S) shows moved by WSCORE
				localPlayer.rating = packet.getInt("SCORE", localPlayer.rating, 6);
				localPlayer.rankGroup = Math.max(localPlayer.rankGroup, 2);
			} else if (cmd.equals("C")) {
				peer(packet);
				opponent.latestPing = 9999;
				opponent.bestPing = 9999;
				opponent.isHost = false;
				localPlayer.isHost = false;
				localPlayer.rankGroup = 3;
				matchId = packet.getInt("MTCID", matchId, 6);
				notice = packet.getString("NOTICE", "");
			} else if (cmd.equals("G")) {
				localPlayer.slot = packet.getInt("SIDE", 0, 6);
				opponent.slot = localPlayer.slot ^ 1;
				localPlayer.seatIndex = packet.getInt("SLOT", -1, 6);
				opponent.seatIndex = packet.getInt("OSLOT", -1, 6);
				localPlayer.colorId = packet.getInt("COLOR", localPlayer.colorId, 6);
				localPlayer.profileSlot = packet.getInt("COSTUME", localPlayer.profileSlot, 6);
				localPlayer.network = packet.getString("FLAGS", localPlayer.network);
				opponent.network = packet.getString("OFLAGS", opponent.network);
				matchId = packet.getInt("MTCID", matchId, 6);
				localPlayer.rankGroup = 5;
				// a spectator (SPEC) is told the player it watches (OP, ADDR), on the side opposite SIDE;
				// the match is an online one (mode 6), as C makes it for its players
				if (packet.getInt("SPEC", 0, 6) != 0) {
					peer(packet);
					localPlayer.rankGroup = 7;
					GameState.instance.gameMode = 6;
				}
			} else if (cmd.equals("S")) {
				localPlayer.rankGroup = 2;
			}

			GameMenu.handleMessage(cmd, packet);
			// the spectator's fighter select opened with the side SIDE; it has no side of its own
			if (localPlayer.rankGroup == 7 && cmd.equals("G")) {
				localPlayer.slot = -1;
			}
		}

		if (mainBuffer.position > 0) {
			mainBuffer.sendTo(sender, ++localPlayer.clientSeq, timeoutMs, 1000);
			mainBuffer.position = 0;
			sender.queued = 1;
		} else if (sender.queued > 0 && nowMillis >= mainBuffer.expiry) {
			sender.send(sender.address, mainBuffer.data, 0, mainBuffer.limit);
			mainBuffer.expiry = nowMillis + 1000L;
		}

		if (auxBuffer.position > 0) {
			auxBuffer.sendTo(sender, ++localPlayer.clientSeq, timeoutMs, 0);
			auxBuffer.position = 0;
		}

		if (menuBuffer.expiry > 0L && nowMillis >= menuBuffer.expiry) {
			sendMenuState();
		}

		// A room request goes out with the player's name and password; an upload carries its data.
		if (roomName != null && (roomCommand.length() > 0 || serverAddress != null && serverAddress.length() > 0)
				&& (pendingBuffer == null || nowMillis >= pendingBuffer.expiry)) {
			PacketBuffer buffer = largeBuffer;
			buffer.beginMessage("q", 0L);
			buffer.writeString("NAME");
			buffer.writeString(roomName);
			buffer.writeString("PWD");
			buffer.writeString(roomPassword);
			buffer.writeString("CMD");
			buffer.writeString(roomCommand);
			buffer.writeString("ROOM");
			buffer.writeString(serverAddress != null ? serverAddress : "");
			StringUtils.writeNumbered(buffer, "RT", roomType);
			if (pendingBuffer != null) {
				buffer.writeString("DATA");
				buffer.writeString(new String(pendingBuffer.data, 0, pendingBuffer.limit, StandardCharsets.ISO_8859_1));
			}
			buffer.sendTo(sender, ++localPlayer.clientSeq, timeoutMs, 0);
			lastRequest = roomCommand;
			roomCommand = "";
			serverAddress = "";
			pendingBuffer = null;
		}

		// a spectator plays both players' records as they come, and sends nothing
		if (localPlayer.slot < 0 && phase == 2 && opponent.remoteAddress != null) {
			int at = turnIndex * 5;
			inputWait = frameBits[0][at + 4] == 0 || frameBits[1][at + 4] == 0 ? 1 : 0;
			if (inputWait == 0) {
				Platform.inputSnapshot[0] = frameBits[0][at] & 255 | (frameBits[0][at + 1] & 255) << 8;
				Platform.inputSnapshot[1] = frameBits[1][at] & 255 | (frameBits[1][at + 1] & 255) << 8;
				++turnIndex;
			}
			return;
		}

		if (opponent.remoteAddress == null || localPlayer.slot < 0) {
			inputWait = 0;
			return;
		}

		if (phase == 0 && clock % 30L == 0L) {
			spareBuffer.beginMessage("i", 0L);
			spareBuffer.writeString("T");
			spareBuffer.writeString(String.valueOf(nowMillis));
			StringUtils.writeNumbered(spareBuffer, "RDY", localPlayer.isHost ? 1 : 0);
			spareBuffer.send(sender, opponent.remoteAddress, 0, 0L, 0);
		}

		// the turn goes on in the fight too, so the last sync step reaches the other side
		if (phase > 0 && outBuffer.position > 0) {
			spareBuffer.beginMessage("t", 0L);
			StringUtils.writeNumbered(spareBuffer, "TSEQ", ++sendCount);
			spareBuffer.writeString("TURN");
			spareBuffer.writeString(new String(outBuffer.data, 0, outBuffer.position, StandardCharsets.ISO_8859_1));
			spareBuffer.send(sender, opponent.remoteAddress, 0, 0L, 0);
		}

		if (phase == 2) {
			int local = localPlayer.slot;
			byte[] own = frameBits[local];
			byte[] other = frameBits[local ^ 1];
			int frame = turnIndex + readyFrames;
			if (inputWait == 0) {
				int at = frame * 5;
				own[at] = (byte) bits;
				own[at + 1] = (byte) (bits >> 8);
				own[at + 2] = (byte) (inputState >> 8);
				own[at + 3] = (byte) (inputState >> 24);
				own[at + 4] = 1;
			}

			// the last 8 records go out each frame, so a lost datagram costs nothing
			int first = Math.max(0, frame - 7);
			spareBuffer.beginMessage("f", 0L);
			StringUtils.writeNumbered(spareBuffer, "FRM", first);
			spareBuffer.writeString("DATA");
			spareBuffer.writeString(new String(own, first * 5, (frame - first + 1) * 5, StandardCharsets.ISO_8859_1));
			spareBuffer.send(sender, opponent.remoteAddress, 0, 0L, 0);

			int at = turnIndex * 5;
			if (other[at + 4] == 0) {
				inputWait = 1;
				return;
			}

			inputWait = 0;
			Platform.inputSnapshot[local] = own[at] & 255 | (own[at + 1] & 255) << 8;
			Platform.inputSnapshot[local ^ 1] = other[at] & 255 | (other[at + 1] & 255) << 8;
			// both sides record their fighters' states with each frame; a difference is a desync
			if (own[at + 2] != other[at + 2] || own[at + 3] != other[at + 3]) {
				flags = 2;
			}
			++turnIndex;
		}
	}

	// The opponent of C (and the player a spectator watches, G): its name (OP) and the address of its peer traffic (ADDR).
	static void peer(PacketBuffer packet) {
		String address = packet.getString("ADDR", "");
		int colon = address.lastIndexOf(':');
		opponent.remoteAddress = colon > 0 ? new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))) : null;
		opponent.name = packet.getString("OP", opponent.name);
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

	public static void sendRequest(String name, String password, String command) {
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
		host = defaultHost;
		defaultPort = 27878;

		try {
			InputStream input = (new URL(versionUrl)).openStream();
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
			host = defaultHost;
			defaultPort = 27878;
			serverKind = 3;
		}

		try {
			InputStream input = (new URL(geoUrl)).openStream();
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

	public static final void send(int kind, int points, boolean reset) {
		phase = 1;
		pendingPoints = localPlayer.slot < 0 ? -1 : points;
		turnIndex = 0;
		PacketBuffer out = outBuffer;
		out.data[0] = (byte)kind;
		if (reset) {
			out.position = 1;
		}
	}

	public static final void appendIntField(int kind, String key, int value) {
		appendToOutput(kind, key, String.valueOf(value));
	}

	public static final void appendToOutput(int kind, String key, String value) {
		PacketBuffer out = outBuffer;
		out.data[0] = (byte)kind;
		out.writeString(key);
		out = outBuffer;
		int start = out.position;
		out.position = PacketBuffer.writeUtf8(value, out.data, start) + 1 + start;
	}

	// Replaces the value of an existing key, or appends the key when it is missing.
	public static void sendValue(String key, int value) {
		PacketBuffer out = outBuffer;
		out.limit = out.position;
		int position = out.findKey(key, 1);
		if (position < 0) {
			outBuffer.writeString(key);
		} else {
			// the entries after the old one move up over it, and the key goes again at the end
			int start = position - (PacketBuffer.lastLength >= 253 ? 5 : 1) - key.length() - 1;
			int end = position + PacketBuffer.lastLength;
			System.arraycopy(out.data, end, out.data, start, out.limit - end);
			outBuffer.position = start + out.limit - end;
			outBuffer.writeString(key);
		}

		outBuffer.writeString(String.valueOf(value));
	}

	public static final boolean startGame(int stage, boolean force) {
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
			mainBuffer.position = 0;
			auxBuffer.position = 0;
			pendingData = null;
			pendingBuffer = null;
			lastEventMillis = 0L;
			statusText = null;
			// the sync runs in the fight's first ten stage frames, counted from the start of each match
			GameState.stageFrame = 0;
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
				int pageCount = current.getWrittenPageCount();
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

	public static void leaveRoom(String reason) {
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

	public static void refresh() {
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
	public static int setFrameDelay(int count) {
		if (count < 2) {
			count = 2;
		}

		if (count > 20) {
			count = 20;
		}

		int offset = (turnIndex + readyFrames) * 5;
		byte[] bits = frameBits[localPlayer.slot];

		for (int index = offset + 4; readyFrames < count; index += 5) {
			bits[index] = 1;
			++readyFrames;
		}

		// peer 0 fixes the delay; its sync turn carries it to the other side
		if (localPlayer.slot == 0) {
			appendIntField(3, "FDLY", readyFrames);
		}
		return readyFrames;
	}

	public static final void startMatch() {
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
		if (current.sequence != -2 || !GameState.replayMode) {
			for (int index = 0; index < 327680; ++index) {
				frameBits[0][index] = 0;
				frameBits[1][index] = 0;
			}
		}

		sendCount = 0;
		recvCount = 0;
		lastEventMillis = 0L;
	}

	public static final int receiveValue(String key) {
		return inBuffer.getInt(key, 0, 1);
	}

	public static byte getFrameBit(int player, int offset) {
		return frameBits[player][turnIndex * 5 + 3 + offset];
	}

	public static final String getStringFromBuffer(int which, String key) {
		PacketBuffer buffer = which != 0 ? inBuffer : outBuffer;
		int position = buffer.findKey(key, 1);
		return position < 0 ? "" : PacketBuffer.decodeString(buffer.data, position, PacketBuffer.lastLength);
	}

	public static final int getIntFromBuffer(int which, String key) {
		PacketBuffer buffer = which != 0 ? inBuffer : outBuffer;
		return buffer.getInt(key, 0, 1);
	}

	public static final String getHostString(String key) {
		int position = inBuffer.findKey(key, 1);
		return position < 0 ? "" : PacketBuffer.decodeString(inBuffer.data, position, PacketBuffer.lastLength);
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

	public static final int peekType() {
		return localPlayer.slot < 0 ? Math.min(outBuffer.data[0], inBuffer.data[0]) : inBuffer.data[0];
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
		GameLoader.platform.openAsset(GameEngine.settings.resourceName);
		GameEngine.controller.reset();
		System.gc();
	}

	public static int defaultValue(int unused) {
		return 0;
	}

	public static int ping() {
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

			try (InputStream input = (new URL(url)).openStream()) {
				while (true) {
					int read = input.read(block);
					if (read <= 0) {
						break;
					}

					output.write(block, 0, read);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a download cut short is not kept, so that the next call fetches it again
				GameLoader.platform.deleteFile(fileName);
				fileName = "";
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
