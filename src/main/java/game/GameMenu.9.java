package game;

import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import app.save.Chunk;
import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.text.StringUtils;
import java.io.OutputStream;
import java.util.Vector;

// Menu state and the handling of server messages.
public class GameMenu extends Engine {
	public static int titleFont;
	public static Chunk currentReplay;
	public static boolean awaitingResults;
	public static int readyCounter;
	public static int emailState;
	public static Animation selectedRoom;
	public static int menuIndex;
	public static int menuStep;
	public static String titleText;
	public static int hintId;
	public static float titleWidth;
	public static MenuScreen roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3F, 2);
	public static MenuScreen gameOptionsMenu = new MenuScreen(Game.translate("GAME OPTIONS"), 25, 25, 190, 200, 25, 0.32F, 2);
	public static int currentScreen = 0;
	public static String playerName = "";
	public static String passwordHash = "";
	public static String password = "";
	public static String email = "";
	public static String newPassword = "";
	public static boolean pushPending = false;
	public static Vector<Animation> roomList;
	public static Vector<Chunk> replays;
	public static String chatPartner;
	public static String resultMessage;
	public static int pendingCount;
	public static int pendingChoice;
	public static Link[] roomButtons;
	public static final InternedName[] headerLabels;
	public static Link menuButton;
	public static Link emailButton;
	public static Link[] lobbyButtons;
	public static PacketBuffer leaderboardPacket;
	public static String leaderboardData;
	public static String[] choiceLabels;
	public static boolean coinsAwarded;

	/**
	 * Dispatches one server message by its one-letter command. "T", "C", "G" and "N" never reach
	 * the closing Engine.setMode call. Every other command ends in setMode(nextMode) unless its
	 * branch returns first.
	 */
	public static void handleMessage(String cmd, PacketBuffer packet) {
		boolean isLogin = cmd.equals("T");
		// Default mode for commands that set no other mode, such as "A" chat that opens the chat
		// view.
		int nextMode = 5;
		int index = 0;
		Chunk noReplay = null;
		if (isLogin) {
			if (ServerConnection.roomMode == 1) {
				populateRooms(packet);
				if (packet.getString("NAME", null) != null) {
					changeScreen(36);
				}
				return;
			}
			loadOpList();
			playerName = ServerConnection.self.name;
			headerLabels[0].text = playerName;
			roomMenu.setItems(11, roomButtons, roomMenu.itemCount);
			// keep the selected room visible
			int selectedY = (int) (roomMenu.selectedIndex * roomMenu.itemHeight + roomMenu.scrollOffset);
			if (selectedY > roomMenu.height || selectedY < 0) {
				roomMenu.scrollOffset = -Math.max(0.0F, Math.min(roomMenu.selectedIndex * roomMenu.itemHeight, roomMenu.maxScroll));
			}
			int level = ServerConnection.self.level;
			if (level > 5) {
				Game.showNotice((Fighter) null, 3, level);
			}
			if (!pushPending) {
				if (currentScreen == 11) {
					changeScreen(15);
				} else {
					ServerConnection.resume();
				}
			}
			boolean profileChanged = loadProfile(packet);
			int coins = packet.getInt("COINS+", -1, 6);
			if (coins > 0) {
				addCoins(coins, true, true);
				coinsAwarded = true;
			}
			if (profileChanged) {
				Engine.saveSettings();
			}
		} else if (cmd.equals("C")) {
			hintId = Game.stats.screenCode == 6 ? hintId : ServerConnection.roomMode == 2 ? 1041 : 17;
			Engine.setMode(ServerConnection.notice.length() > 0 ? 43 : 14);
			Game.stats.screenCode = 6;
			clearRoomState();
			pendingCount = 0;
			pendingChoice = -1;
			Game.idleFrames = 0;
			PlayerInfo opponent = ServerConnection.opponent;
			opponent.status = 0;
			chatPartner = opponent.name;
			readyCounter = 0;
			if (currentScreen == 0) {
				Hud.startQuickMatch();
			} else {
				Stats.setStatFlag(40);
				Stats.setStatFlag(41);
				Stats.setStatFlag(42);
				Stats.setStatFlag(43);
				changeScreen(14);
			}
		} else if (cmd.equals("G")) {
			int side = ServerConnection.self.side;
			// Assumes side is 0 or 1, so the XOR gives the other team's index.
			int other = side ^ 1;
			int opponentSlot = ServerConnection.opponent.slot;
			// A negative slot falls back to the team's own side index.
			Game.stats.teamSlots[other] = opponentSlot < 0 ? other : opponentSlot;
			int ownSlot = ServerConnection.self.slot;
			Game.stats.teamSlots[side] = ownSlot < 0 ? side : ownSlot;
			Game.stats.teamColors[side] = ServerConnection.self.color;
			Game.stats.teamColors[other] = 0;
			Game.fighters[side].costume = ServerConnection.self.costume;
			Fighter[] fighters = Game.fighters;
			fighters[other].costume = 0;
			fighters[other].score = 0;
			fighters[side].score = 0;
			fighters[side].premium = ServerConnection.self.flags.contains("T");
			Game.fighters[other].premium = ServerConnection.opponent.flags.contains("T");
			// startGame receives the side as 1-based.
			side++;
			ServerConnection.startGame(side, false);
		} else if (!cmd.equals("N")) {
			if (cmd.equals("R")) {
				nextMode = 26;
			} else {
				if (cmd.equals("S")) {
					Engine.log(playerName + " ==RESULTS==");
					if (ServerConnection.self.side < 0) {
						int screen = currentScreen;
						if (screen != 36 && screen != 4) {
							if (Game.stats.winner >= 0) {
								saveMatch(ServerConnection.matchGroup, false);
							}
							changeScreen(4);
						} else {
							ServerConnection.statusText = Game.localize("Get ready for the next battle!");
						}
					} else {
						// A WINNER value that is not numeric throws NumberFormatException here.
						int winner = Integer.parseInt(packet.getString("WINNER", "-1"));
						String victor = packet.getString("VICTOR", "");
						int won;
						if (winner == ServerConnection.self.side) {
							won = 1;
						} else {
							won = 0;
						}
						// A matching VICTOR name overrides the side comparison. If it matches both
						// names, the opponent check wins.
						if (victor.length() > 0 && victor.equals(ServerConnection.self.name)) {
							won = 1;
						}
						if (victor.length() > 0 && victor.equals(ServerConnection.opponent.name)) {
							won = 0;
						}
						// WSCORE is taken as a magnitude, and the sign comes from won. For
						// example, WSCORE -12 with a loss and self.score 100 gives score 88 and
						// the suffix "(-12)".
						int points = Integer.parseInt(packet.getString("WSCORE", "0"));
						if (points < 0) {
							points = -points;
						}
						String winMessage = packet.getString("WMSG", "");
						int score = (won != 0 ? points : -points) + ServerConnection.self.score;
						resultMessage = winMessage.length() > 0 ? Game.localize(winMessage)
								: String.format(Game.localize("SCORE: %d"), Integer.valueOf(score));
						// The +/- suffix is shown only when a winner is known and the total is
						// nonzero.
						if (score != 0 && winner >= 0) {
							resultMessage = new StringBuilder().append(resultMessage).append("(").append(won != 0 ? "+" : "-")
									.append(points).append(")").toString();
						}
						if (currentScreen == 4) {
							showResult();
						}
						int screen = currentScreen;
						if (screen == 22) {
							changeScreen(11);
						} else if (screen == 0 || screen == 2) {
							Game stats = Game.stats;
							// Acts only once the fade is almost gone or is running backwards.
							// Otherwise the results are dropped for this message.
							if (stats.fadeAlpha < 0.1F || stats.fadeStep < 0.0F) {
								if (currentScreen == 0) {
									Game.stats.winner = (victor.equals(ServerConnection.self.name) ? ServerConnection.self
											: ServerConnection.opponent).side;
									if (ServerConnection.syncState == 2) {
										Game.stats.matchRating = -2.0F;
									}
									saveMatch(ServerConnection.matchGroup, false);
									if (ServerConnection.syncState == 2) {
										// dump both input logs for a desynced match; failures are ignored
										try {
											// Each log is written as inputCount records of 5
											// bytes, so 200 inputs give 1000 bytes per side. A
											// failed write still closes the stream. A failed open
											// skips both the writes and the close.
											OutputStream stream = Engine.platform.openFile("DESYNC" + replays.get(0).id + ".bin", false);
											try {
												stream.write(ServerConnection.inputLog[0], 0, ServerConnection.inputCount * 5);
												stream.write(ServerConnection.inputLog[1], 0, ServerConnection.inputCount * 5);
											} catch (Exception e) {}
											stream.close();
										} catch (Exception e) {}
									}
								}
								if (winMessage.length() > 0) {
									String param = packet.getString("PARAM", "");
									Game.showMessage(Game.localize(winMessage).replace("%d", param).replace("%s", param), 50, 0);
								}
								changeScreen(11);
								Game.menuTimer = 0;
								ServerConnection.matchState = 0;
							}
						}
					}
					// Cleared on every "S" path, including the spectator branch.
					awaitingResults = false;
					return;
				}
				if (cmd.equals("M")) {
					String message = packet.getString("MSG", "");
					int errorCode = packet.getInt("ERR", 0, 6);
					String hint = packet.getString("HINT", "");
					String link = packet.getString("LINK", "");
					String favorites = packet.getString("FAVLIST", "");
					String ignoreList = packet.getString("IGNORELST", "");
					int listsChanged;
					// listsChanged marks that a list arrived. The list view is then refreshed
					// instead of showing the message.
					if (ignoreList.length() > 0) {
						ServerConnection.self.ignoreList = ignoreList;
						listsChanged = 1;
					} else {
						listsChanged = 0;
					}
					if (link.length() > 0) {
						Game.linkOpened = false;
						Game.linkUrl = link;
					}
					// A message or hint longer than one character replaces the connection status
					// text.
					if (message.length() > 1 || hint.length() > 1) {
						ServerConnection.statusText = null;
					}
					if (hint.length() == 0) {
						// HASH is read only from messages that carry no hint.
						int hash = packet.getInt("HASH", 0, 6);
						if (hash != 0) {
							ServerConnection.self.hash = hash;
						}
					} else {
						if (hint.equals("TAGEXISTS") || hint.equals("EEXIST")) {
							// Stored credentials are dropped so the next login cannot reuse them.
							// The error code is forwarded only on screen 11.
							passwordHash = "";
							password = "";
							ServerConnection.self.settings.remove("PWD");
							Game.showMessage(Game.localize(message), 50, currentScreen != 11 ? 0 : errorCode);
							return;
						}
						if (hint.equals("INVALIDPASS")) {
							if (Config.regionLocked) {
								Game.showMessage(Game.localize("Please use a different FighterTag for this region."), 50, 15);
								startRegistration("");
							} else {
								// The "&" prefixes select the colour of each choice. 3005
								// identifies this choice dialog to its handler.
								choiceLabels[0] = StringUtils.builder("&1").append(Game.localize("Try again")).toString();
								choiceLabels[1] = StringUtils.builder("&4").append(Game.localize("Forgot Password")).toString();
								choiceLabels[2] = StringUtils.builder("&7").append(Game.localize("Cancel")).toString();
								Game.showChoice(Game.localize(message), choiceLabels, 3, 3005, 0, 30);
							}
							return;
						}
						if (hint.equals("EUPDATE")) {
							ServerConnection.self.settings.put("EMAIL", email);
							Engine.saveSettings();
							emailButton.status = -2;
						} else if (hint.equals("UPDATE")) {
							Game.linkOpened = false;
							Game.linkUrl = ServerConnection.updateUrl;
							if (Game.linkUrl.length() > 0) {
								// 100 is used when an update link exists and 16 when it does not.
								// The message is then shown by the common code at the end.
								errorCode = 100;
							} else {
								errorCode = 16;
							}
						} else {
							if (hint.equals("RESET")) {
								changeScreen(errorCode);
								Game.showMessage(Game.localize(message), 500, 0);
								return;
							}
							if (hint.equals("KICK")) {
								changeScreen(errorCode);
								Game.showMessage(Game.localize(message), 500, 0);
								return;
							}
							if (hint.equals("PUSHOK")) {
								if (pushPending) {
									// lastRequest is consumed. pushPending stays set only if that
									// request was "PUSH|0".
									String request = ServerConnection.lastRequest;
									ServerConnection.lastRequest = "";
									pushPending = request.equals("PUSH|0");
								}
								loadProfile(packet);
								if (Config.pushMode == 0) {
									Engine.setMode(25);
								}
								return;
							}
							if (hint.equals("ROOMC")) {
								ServerConnection.statusText = Game.localize("Joining Room...");
								ServerConnection.joinRoom(playerName, passwordHash, packet.getString("ROOMID", "0"), selectedRoom.password);
								roomMenu.setItems(36, lobbyButtons, 0);
								return;
							}
							if (hint.equals("ROOML")) {
								// The room count is clamped to 0..roomButtons.length, so a larger
								// COUNT cannot overrun the button array.
								int count = Math.max(0, Math.min(packet.getInt("COUNT", 0, 6), roomButtons.length));
								roomMenu.itemCount = 0;
								roomMenu.selectedIndex = 0;
								Animation previous = selectedRoom;
								// The previous selection is restored by room id. If that room is
								// gone, selectedRoom stays null and index 0 is selected.
								int previousId = previous != null ? previous.id : 0;
								selectedRoom = null;
								for (int i = 0; i < count; i++) {
									Animation room;
									// Existing Animation objects are reused, and new ones are
									// added only past the current list size.
									if (roomList.size() > i) {
										room = roomList.get(i);
									} else {
										room = new Animation();
										roomList.add(room);
									}
									room.parse(packet.getString("RM" + i, ""));
									Link button = roomButtons[i];
									// Buttons are created on first use and kept for later lists.
									if (button == null) {
										button = new Link(InternedName.intern("ROOM_NAME_" + i), Game.menuFont, 0, i + 120);
										roomButtons[i] = button;
									}
									button.label.text = room.name;
									button.badge = 0;
									button.alpha = 255;
									button.iconPath = StringUtils.builder("flags/").append(room.country.toLowerCase()).toString();
									button.icon = null;
									button.value = 0;
									// rooms with a password get a lock badge
									if (room.password.length() > 1) {
										button.badge = 6;
									}
									roomMenu.itemCount++;
									if (room.id == previousId) {
										roomMenu.selectedIndex = i;
										selectedRoom = room;
									}
								}
								// Drops rooms left over from a longer earlier list.
								roomList.setSize(count);
								roomMenu.setItems(11, roomButtons, count);
								changeScreen(35);
								return;
							}
							if (hint.equals("PASSCH")) {
								password = newPassword;
								passwordHash = Engine.hashPassword(password);
								// Both the plain password and its hash are saved to settings.
								ServerConnection.self.settings.put("PWD6", password);
								ServerConnection.self.settings.put("PWD", passwordHash);
								Engine.saveSettings();
								Engine.setMode(25);
							} else if (hint.equals("EMAIL")) {
								emailState = 1;
								ServerConnection.self.settings.put("EMAIL", email);
								ServerConnection.self.settings.put("PRESET", "1");
								Engine.setMode(25);
								Engine.saveSettings();
								emailButton.status = -2;
							} else if (!hint.equals("PASSRESET")) {
								if (hint.equals("LB")) {
									String request = ServerConnection.lastRequest;
									ServerConnection.lastRequest = "";
									// Requests for a first page (TOP;0, MY, J, FAV) copy the
									// packet and open screen 27. Any other leaderboard request
									// goes to loadLeaderboard without a screen change.
									leaderboardData = request;
									if (!leaderboardData.startsWith("LB|TOP;0") && !leaderboardData.startsWith("LB|MY")
											&& !leaderboardData.startsWith("LB|J") && !leaderboardData.startsWith("LB|FAV")) {
										loadLeaderboard(packet);
									} else {
										leaderboardPacket.copyFrom(packet);
										changeScreen(27);
									}
									return;
								}
								if (hint.equals("REP")) {
									loadReplayList(packet);
									return;
								}
								if (hint.equals("LIKE")) {
									Engine.log(StringUtils.builder("LIKES:").append(packet.getInt("LIKED", -1, 6)).toString());
									return;
								}
								if (hint.equals("DOWN")) {
									int rawOffset = packet.findField("RAW", 6);
									int mode;
									// A RAW field is accepted only when more than 100 bytes were
									// received.
									if (rawOffset > 0 && PacketBuffer.receivedLength > 100) {
										packet.position = rawOffset;
										Chunk pending = currentReplay;
										// A pending requested replay is filled in place. noReplay
										// is null, so loadReplay receives null when addSave does
										// not return 0.
										if (pending != null) {
											pending.read(packet);
											loadReplay(31, addSave(currentReplay, true) == 0 ? currentReplay : noReplay);
											return;
										}
										int end = packet.length - 4;
										int downloaded = 0;
										// Reads replays until 4 bytes before the end or until a
										// non-positive id. Incompatible replays, and those addSave
										// rejects, are not counted.
										while (packet.position < end) {
											Chunk replay = new Chunk();
											replay.read(packet);
											if (replay.id <= 0) {
												break;
											}
											if (!replay.isCompatible(ServerConnection.version) || addSave(replay, true) != 0) {
												continue;
											}
											downloaded++;
										}
										if (downloaded > 0) {
											Game.showAlert(downloaded > 1
													? String.format(Game.localize("%d Replays downloaded.\rWatch now?"),
													Integer.valueOf(downloaded))
													: Game.localize("Download Complete.\rWatch this replay now?"), 1200, 0, 0);
										} else {
											Game.showMessage(Game.localize("No New Replay Found!"), 500, 0);
										}
										mode = 28;
									} else {
										Game.showMessage(Game.localize(currentScreen != 27 ? "DIFFERENT VERSION.\rCAN NOT PLAY THIS REPLAY!"
												: "This gamer didn't upload\ra replay yet!"), 500, 0);
										mode = 55;
									}
									Engine.setMode(mode);
									return;
								}
								if (hint.equals("UP")) {
									String text = Game.localize("Upload Complete!");
									// 1902 and 1701 are follow-up codes passed to showMessage.
									// Otherwise index is still 0.
									if (Game.stats.screenCode == 24576) {
										index = 1902;
									} else if (isSelected(11)) {
										index = 1701;
									}
									Game.showMessage(text, 500, index);
									Engine.setMode(28);
									return;
								}
							} else {
								emailState = 2;
								ServerConnection.self.settings.put("EMAIL", email);
								ServerConnection.self.settings.put("PRESET", "2");
								ServerConnection.self.settings.remove("PWD");
								ServerConnection.self.settings.remove("PWD6");
								passwordHash = "";
								password = "";
								Engine.saveSettings();
								emailButton.status = -2;
							}
						}
					}
					if (favorites.length() > 0) {
						ServerConnection.self.favorites = favorites.length() < 2 ? "" : favorites;
						listsChanged = 1;
					}
					if (listsChanged != 0) {
						int screen = currentScreen;
						if (screen != 11 && screen != 36) {
							return;
						}
						if (ServerConnection.roomMode == 0) {
							loadOpList();
							return;
						}
						populateRooms((PacketBuffer) null);
						return;
					}
					// Error 11 during screen code 17 only leaves screen 14, and its message is
					// suppressed.
					if (errorCode == 11 && Game.stats.screenCode == 17) {
						int roomMode = ServerConnection.roomMode;
						if (currentScreen == 14) {
							changeScreen(2);
						}
						return;
					}
					if (message.length() > 0) {
						Game.showMessage(Game.localize(message).replace("%s", packet.getString("PARAM", "")), 500, errorCode);
					}
					return;
				}
				if (cmd.equals("A")) {
					int chatOffset = packet.findField("CHAT", 6);
					String text;
					if (chatOffset > 0) {
						text = PacketBuffer.decodeString(packet.data, chatOffset, PacketBuffer.receivedLength);
					} else {
						text = "";
					}
					String sender = packet.getString("MSGID", "");
					String room = packet.getString("ROOM", sender);
					// The colons delimit names in the muted list, so one name cannot match inside
					// another.
					if (ServerConnection.self.muted.contains(":" + sender + ":")) {
						Engine.log("MUTED:" + sender + ":" + text);
						return;
					}
					if (sender.equals("Server")) {
						String param = packet.getString("PARAM", "");
						if (text.equals("You win! You won %d points.") && param.length() > 0 && Game.stats.matchRating >= 35.0F) {
							// The reward is PARAM clamped to 35..90 and halved, giving 17..45
							// coins. For example, PARAM 60 gives 30 coins. It is paid only when
							// matchRating is at least 35.
							addCoins(Math.min(90, Math.max(35, Integer.parseInt(param))) / 2, true, true);
						}
						text = Game.localize(text);
						if (param.length() > 0) {
							text = text.replace("%s", param).replace("%d", param);
						}
					} else {
						chatPartner = sender;
					}
					// During a match, chat from anyone but the opponent goes to the HUD instead of
					// opening the chat view.
					if (ServerConnection.matchState > 0 && ServerConnection.self.side >= 0 && !sender.equals(ServerConnection.opponent.name)) {
						if (sender.equals("Server")) {
							Hud.addLine(text, 0);
							Game.addChat(sender, sender, "Server", text);
							return;
						}
						Game.addChat(sender, ServerConnection.self.name, room, text);
						String line;
						if (room.equals("Room")) {
							int senderIndex;
							found: {
								if (ServerConnection.self.side >= 0) {
									senderIndex = -1;
									// index starts at 0 from its declaration above. The sender's
									// position in players becomes the "&" colour digit after the
									// increment below.
									for (; index < ServerConnection.playerCount; index++) {
										if (ServerConnection.players[index].name.equals(sender)) {
											break found;
										}
										senderIndex++;
									}
								}
								senderIndex = -1;
							}
							if (senderIndex < 0) {
								return;
							}
							StringBuilder builder = StringUtils.builder("&");
							senderIndex++;
							line = builder.append(senderIndex).append(sender).append(": &7").append(text).toString();
						} else {
							// Lobby-wide chat is not shown during a match.
							if (room.equals("Common")) {
								return;
							}
							line = Game.localize("%s sent you a message.").replace("%s", sender);
						}
						Hud.addLine(line, -50);
						return;
					}
					if (Game.chatState != 0) {
						Game.addChat(sender, ServerConnection.self.name, room, text);
						Game.chatRoom = room;
						return;
					}
					int chatIndex = Game.addChat(sender, ServerConnection.self.name, room, text);
					// A multi-line entry in the common room switches to mode 4 instead of opening
					// chat.
					if (room.equals("Common") && Game.chatLog.get(chatIndex).lineCount > 1) {
						nextMode = 4;
					} else {
						Game.chatRoom = room;
						Game.chatState = 2;
						Game.chatScroll = 0;
						Game.stats.focus = null;
					}
				} else {
					if (!cmd.equals("W")) {
						if (cmd.equals("m")) {
							int ping = ServerConnection.ping();
							// readyCounter below 0 means the READY decision has already been made.
							if (ping <= 0) {
								return;
							}
							int ticks = readyCounter;
							if (ticks < 0) {
								return;
							}
							readyCounter = ticks + 1;
							// On a slow link, READY and a warning appear on the 10th tick.
							// Otherwise READY appears on the 5th tick. Both paths then fall
							// through and set the counter to -1, so the button is added once.
							if (ping > ServerConnection.maxPing) {
								if (readyCounter != 10) {
									return;
								}
								addActionButton(1, Game.localize("READY"), Config.readyButton, 1);
								Game.showAlert(Game.localize("Connection is too slow with this player.\rAre you sure you want to play?"),
										2300, 1, 10);
							} else {
								if (readyCounter <= 4) {
									return;
								}
								addActionButton(1, Game.localize("READY"), Config.readyButton, 1);
							}
						} else if (!cmd.equals("K")) {
							return;
						}
						readyCounter = -1;
						return;
					}
					String captcha = packet.getString("CAPT", "");
					// A captcha image means registration needs user input. Without one,
					// registration has failed.
					if (captcha.length() > 0) {
						Game.showInput(Game.localize("ENTER THE TEXT YOU SEE:"), "", 4, 10);
						Game.stats.captchaImage = Engine.platform.loadImage(captcha, true, 0);
						return;
					}
					Game.showMessage(Game.localize("Can't register to server!"), 500, 15);
					nextMode = 55;
				}
			}
			Engine.setMode(nextMode);
		}
	}

	/**
	 * Only titles of 10 or more characters are kept and measured. Shorter or null titles clear
	 * titleText.
	 */
	public static void setTitleFrom(InternedName titleName) {
		if (titleName != null && titleName.text.length() >= 10) {
			// The font is set first so the width matches titleFont.
			Engine.platform.setFont(titleFont);
			titleText = titleName.text;
			titleWidth = Engine.platform.textWidth(titleText);
			return;
		}
		titleText = null;
	}
}
