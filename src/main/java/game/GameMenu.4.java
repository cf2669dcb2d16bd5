package game;

import app.text.StringUtils;
import game.InputManager;
import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.UnitRecord;
import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConnection;

public class GameMenu extends GameLoader {

	public static boolean comboMode;
	public static int elapsedTicks;
	public static int fighterSlot;
	public static int menuTimer;
	public static int bonusMultiplier;
	public static int currentMenu;
	public static int highlightBits;
	public static int optionCount;
	public static boolean bonusRound;
	public static boolean bossMode;
	public static long lastFrameTime;
	public static float editOffset;
	public static Animation selectedRoom;
	public static int cursor;
	public static int countdown;
	public static MenuScreen roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3f, 2);
	public static MenuScreen gamepadSetupMenu = new MenuScreen(GameState.translateTitle("GAMEPAD SETUP"), 25, 25, 180, 125, 18, 0.22f, 2);
	public static int currentScreen = 0;
	public static int lastCommand = -1;
	public static int fighterWidgetId = -1;
	public static int[] menuSlotsJ = new int[2];
	public static int[] cursorY = new int[2];
	public static String playerName = "";
	public static int activePlayer;
	public static int playerSlot;
	public static int[] highlightFlags;
	public static InternedName[] bannerTable;
	public static Link[] buttonSpritesAlt;
	public static Link arenaButton;
	public static Link currentPlayer;
	public static Link customQuotesItem;
	public static final int[] buttonOffsets;
	public static Link[] controllerSetupItems;
	public static Link[] comboItems;
	public static String hoverText;
	public static int resetTimer;
	public static int sceneTextIndex;
	public static String[] choiceLabels;

	/**
	 * Returns true only when the game mode has bit 0x0010 set and bit 0x0001 clear, and the pick
	 * does not complete both players. It is also false in the 0x8000, 1041 and 2048 modes.
	 */
	public static boolean selectFighter(int fighterIdx, int playerIdx, int targetIndex) {
		boolean canSkipIntro = false;

		if (ServerConnection.phase > 0 && ServerConnection.localPlayer.index == playerIdx) {
			ServerConnection.sendAction(1, -1, true);

			// A nonzero yIndex and a profile slot (zIndex) are exclusive. Choosing a y level
			// clears the profile slot and its color.
			if (GameState.fighters[playerIdx].yIndex > 0) {
				GameState.fighters[playerIdx].zIndex = 0;
				GameState.state.colorIds[playerIdx] = 0;
			} else {
				if (GameState.fighters[playerIdx].zIndex > 0) {
					// Encode the profile stats as letters and send them to the server
					int[] profileStats = GameState.state.statTable[fighterIdx][GameState.fighters[playerIdx].zIndex - 1];
					String compressedString = "";
					for (int i = 0; i < 6; i++) {
						// Each stat becomes one letter by dividing it by 5. For example, a stat of
						// 37 gives 37 / 5 = 7, which is 'H'. Stats from 0 to 129 stay within A to
						// Z, and exactly six stats are always encoded.
						compressedString += (char) (profileStats[i] / 5 + 'A');
					}
					GameState.fighters[playerIdx].code = compressedString;
					GameState.state.colorIds[playerIdx] = 0;

					ServerConnection.appendToOutput(1, "T", compressedString);
				}
			}
			
			if (ServerConnection.resetPending) {
				// An empty playerName falls back to the fighter's default name.
				ServerConnection.localPlayer.name = playerName.length() > 0 ? playerName : GameState.names[fighterIdx];
				ServerConnection.appendToOutput(1, "UN", ServerConnection.localPlayer.name);
				ServerConnection.appendToOutput(1, "RN", GameState.roomNameOption.value);
				ServerConnection.appendToOutput(1, "BSS", GameState.bssOption.value);
				ServerConnection.appendToOutput(1, "ABG", GameState.abgOption.value);
			}

			// Send the fighter and the selection fields to the server, whether they changed or not
			ServerConnection.appendIntField(1, "F", fighterIdx);
			ServerConnection.appendIntField(1, "I", GameState.fighters[playerIdx].paletteId);
			ServerConnection.appendIntField(1, "IH", GameEngine.flags.contains("T") ? 1 : 0);
			ServerConnection.appendIntField(1, "S", GameState.fighters[playerIdx].yIndex);
			ServerConnection.appendIntField(1, "C", GameState.fighters[playerIdx].zIndex);
			ServerConnection.appendIntField(1, "L", GameState.state.colorIds[playerIdx]);
			int chooseLetterSlot = customQuotesItem.value;
		}

		if (ServerConnection.phase > 0) {
			// Keep the server info for local/opponent player in sync
			if (GameState.state.fighterIds[playerIdx] == ServerConnection.localPlayer.fighterId) {
				PlayerInfo pi = ServerConnection.localPlayer;
				// targetIndex chooses which server record is updated. It is the local player only
				// when targetIndex equals the local index, and the opponent otherwise.
				if (targetIndex != pi.index) {
					pi = ServerConnection.opponent;
				}
				pi.colorId = GameState.state.colorIds[playerIdx];
				pi.profileSlot = GameState.fighters[playerIdx].zIndex;
			}
		}

		// The fighter's voice plays in submode 0, for the player's own slot, and always while
		// online.
		if (GameState.state.subMode == 0 || playerIdx == playerSlot || ServerConnection.phase > 0) {
			playSound(44 + fighterIdx);
		}

		// In mode 17, the active player's full pick is stored so that it can be restored later.
		if (GameState.state.subMode == 0 && GameState.state.gameMode == 17 && playerIdx == activePlayer) {
			GameState.state.savedPlayer = playerIdx;
			GameState.state.savedZ = GameState.fighters[playerIdx].zIndex;
			GameState.state.savedY = GameState.fighters[playerIdx].yIndex;
			GameState.state.savedFighter = GameState.state.fighterIds[playerIdx];
			GameState.state.savedColor = GameState.state.colorIds[playerIdx];
			GameState.state.savedBoss = bossMode ? 1 : 0;
		} else if (GameState.state.gameMode == 17 && bossMode && playerIdx == playerSlot) {
			// Pick a value between the active player's and up to two above it
			int val1 = GameState.fighters[activePlayer].yIndex;
			// The rival's level is drawn from val1 to val1 + 2, capped at the fighter's maximum.
			// If the cap is below val1, the range collapses to val1 so the bounds stay ordered.
			// For example, val1 4 with a maximum of 5 draws from 4 to 5, and val1 6 with a maximum
			// of 5 gives 6.
			int val2 = Math.min(val1 + 2, GameState.maxLevels[GameState.state.fighterIds[playerSlot]]);
			if (val2 < val1) {
				val2 = val1;
			}
			GameState.fighters[playerSlot].yIndex = GameLoader.randomInt(val1, val2);
		}

		Sprite.remove(40 + playerIdx * 2);
		// Destroy existing miniature
		Sprite.remove(44 + playerIdx);

		// menuSlotsJ tracks each player's step: 0 is none, 1 is picked, 2 is confirmed, 3 is going
		// to the stage and 4 is stage select.
		menuSlotsJ[playerIdx] = 1;
		// Player 0 gets ids from 10 and player 1 gets ids from 20. For example, fighter 3 for
		// player 1 is 3 + 10 + 10 = 23. The ids stay distinct only while fighterIdx is below 10.
		fighterWidgetId = fighterIdx + 10 + 10 * playerIdx;

		// Create the new miniature
		StringBuilder spriteBuilder = new StringBuilder("X0 A");
		spriteBuilder.append(GameState.colorTable[fighterIdx][0]).append(" Y").append(GameState.colorTable[fighterIdx][1]);
		spriteBuilder.append("SetAlpha(1) SetColor2(FFFFFFFF) SetBlend(2) (SetBlendFac(-0.025) Q)40 SetBlend(0) :L1 Q If state(1) >>L1 (A-6 Q)50 ...");
		Sprite controlMiniature = Sprite.create(fighterWidgetId, spriteBuilder.toString());
		controlMiniature.frame = GameState.portraitFrame(playerIdx, GameState.fighters[playerIdx].yIndex);
		controlMiniature.tintColor = GameState.state.tints[playerIdx];
		playSound(25);

		countdown = -1; // Disable the countdown when a selection is made

		cursorY[playerIdx] = 0;
		// Player p owns the button sprites 40 + 2p and 41 + 2p. Only the first button is dimmed,
		// and only when targetIndex is positive.
		Sprite.pool[40 + playerIdx * 2].dim = targetIndex > 0 ? 0.45f : 0;
		Sprite.pool[41 + playerIdx * 2].dim = 0;

		if (playerIdx == 0) {
			currentMenu = targetIndex;
		}

		if ((GameState.state.gameMode & 0x8000) != 0) {
			// Pick a random stage
			GameState.state.stageIndex = randomInt(0, GameState.stageTable.count - 1);
			// Both slots are cleared because this mode goes straight to screen 6 without a confirm
			// step.
			GameLoader.prepareStage();
			sceneTextIndex = GameState.state.fighterIds[activePlayer];
			changeScreen(6);
			menuSlotsJ[0] = 0;
			menuSlotsJ[1] = 0;
		} else if (GameState.state.gameMode == 1041) {
			// ------------------------------------
			// Name entry
			// ------------------------------------
			GameState.showTextInput(GameState.formatPrompt("Enter Your Fighter's Name:", GameState.labelNames[fighterIdx]), playerName, 4, 15);
		} else if (GameState.state.gameMode == 2048) {
			// ------------------------------------
			// Color edit
			// ------------------------------------

			final int indexOffset = 30;
			// Sprites 30 to 33 are cleared before the color editor rebuilds its sprites.
			Sprite.remove(indexOffset);
			Sprite.remove(indexOffset + 1);
			Sprite.remove(indexOffset + 2);
			Sprite.remove(indexOffset + 3);

			final int[] paletteInfo = GameState.paletteTable[GameState.state.fighterIds[activePlayer]];
			final int yLoc = GameState.state.fighterIds[activePlayer] == 4 ? 240 : 230;
			Sprite.loadSheet("coloredit0", 1000);
			// The hotspot is the sprite's center. The last argument gives 0x1400 for player 0 and
			// 0x1500 for player 1.
			Sprite.define(2, paletteInfo[0], paletteInfo[1], paletteInfo[2], paletteInfo[3], paletteInfo[2] / 2, paletteInfo[3] / 2, 9, 0x1400 + activePlayer * 256);
			Sprite.create(2, "X0 A-80 Y" + yLoc + " (Q)5 (A+26 IP0Q)10 :L1 IP0Q If state(1) >>L1 (A-30 IP0Q)10 ... ");
			Sprite.loadSheet("coloredit1", 1000);
			Sprite.define(3, paletteInfo[0] / 2, paletteInfo[1] / 2, paletteInfo[2] / 2, paletteInfo[3] / 2, paletteInfo[2] / 2, paletteInfo[3] / 2, 9, 0x1700 + 0);
			Sprite.create(3, "X0 A-80 Y" + yLoc + " (Q)5 (A+26 IP0Q)10 :L1 IP0Q If state(1) >>L1 (A-30 IP0Q)10 ... ");

			Sprite.pool[indexOffset + 4].lines[0] = GameState.translate("EDIT COLOR");
			showCpuSelect(playerIdx, false);
			selectColor(activePlayer);

		} else if (menuSlotsJ[0] == 1 && menuSlotsJ[1] == 1) {
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			// Both players have picked
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			Sprite.pool[40 + 4].lines[0] = GameState.translate("POWER SELECT");
			Sprite.pool[40 + 4].color[1] = 0;

			if (GameState.state.fighterIds[0] == GameState.state.fighterIds[1] && GameState.state.colorIds[0] == GameState.state.colorIds[1]) {
				// Give player 2 the next color (wrapping) so that it differs from player 1's
				final int[] itemList = GameState.itemTable[GameState.state.fighterIds[0]];
				// Player 2 takes the next color and wraps around. For example, with 4 slots, color
				// 3 becomes 0. A fighter with only one slot ends up with the same color again.
				GameState.state.colorIds[1] = (GameState.state.colorIds[0] + 1) % GameState.slotCounts[GameState.state.fighterIds[0]];
				Sprite.pool[20 + GameState.state.fighterIds[1]].frame = itemList[GameState.state.colorIds[1]];
			}

			for (int i = 0; i < 2; i++) {
				GameState.fighters[i].paletteButton = 0;
				GameState.fighters[i].colorButton = 0;
				setButtonEnabled(40 + i * 2, false);
				setButtonEnabled(41 + i * 2, false);

				// Online, the remote player's buttons lose their target, and that player's CPU
				// select is left to the remote side.
				if (ServerConnection.phase > 0 && i != ServerConnection.localPlayer.index) {
					Sprite.pool[40 + i * 2].target = -1;
					Sprite.pool[41 + i * 2].target = -1;
					continue;
				}

				if ((GameEngine.clientMode || GameEngine.replayMode || targetIndex == 0 || currentMenu == 0 || ServerConnection.phase != 0)
						&& ((GameState.state.gameMode & 0x0010) == 0 || i != playerSlot)) {
					showCpuSelect(i, false);
				}

			}

			if (ServerConnection.phase > 0) {
				countdown = 15000;
			}
		} else if ((GameState.state.gameMode & 0x0010) != 0) {
			if ((GameState.state.gameMode & 0x0001) != 0) {
				if (GameState.state.hostFlag == 0) {
					openOpponentSelect();
				}
				cursor = 1;
				// playerIdx ^ 1 picks the other player: 0 becomes 1 and 1 becomes 0.
				selectOpponent(playerIdx ^ 1);
			} else {
				canSkipIntro = true;
			}
			// Sprite 45 is a dimming overlay on layer -1.
			Sprite dimSuggestionWindow = Sprite.create(45, null);
			dimSuggestionWindow.layer = -1;
			dimSuggestionWindow.dim = 0.45f;
		}

		return canSkipIntro;
	}

	/**
	 * Refills the room menu, reusing the existing links where present.
	 *
	 * The room info is optional. If not supplied, the existing data is reused.
	 * If sent, the room list is reloaded from it first.
	 */
	public static void populateRooms(PacketBuffer info) {
		if (selectedRoom == null) {
			selectedRoom = new Animation();
		}

		if (info != null) {
			selectedRoom.parse(info.getString("RM", ""));
		}

		roomMenu.scrollOffset = 0;

		for (int i = 0; i < selectedRoom.count; i++) {
			String hoverMessage;
			PlayerInfo playerInfo = selectedRoom.entries[i];
			// buttonSpritesAlt must hold at least count entries. Links are created once per index
			// and reused on later refreshes.
			Link roomLink = buttonSpritesAlt[i];

			if (roomLink == null) {
				roomLink = new Link(InternedName.of("__ROOMER__" + i), GameState.defaultStyle, 0, 0);
				buttonSpritesAlt[i] = roomLink;
			}

			if (playerInfo == null) {
				// Labels are 1-based, so slot 0 shows as "1.".
				roomLink.label.text = String.valueOf(i + 1) + ". " + GameState.translate("<EMPTY>");
				roomLink.iconFrame = 1;
				roomLink.highlight = 0x0000;
				hoverMessage = null;
			} else {
				roomLink.label.text = String.valueOf(i + 1) + ". " + playerInfo.name;

				// Status 2 is shown like status 0
				int buddyStatus = playerInfo.status;
				if (buddyStatus == 2) {
					buddyStatus = 0;
				}

				// Convert status over to the sprite frame
				roomLink.iconFrame = buddyStatus;
				// The highlight is cleared before the OR steps below. Otherwise a reused link
				// would keep bits from an earlier refresh.
				roomLink.highlight = 0x0000;

				// Names in the lists are wrapped in colons
				String comparator = StringUtils.concat(StringUtils.newBuilder(":"), playerInfo.name, ":");

				// Combine the highlight bits of every list the name appears in
				roomLink.highlight |= ServerConnection.localPlayer.nestedBuddies.contains(comparator) ? highlightFlags[1] : 0x0000;
				// Each list uses its own byte. Buddies shift into bits 8 to 15 and ignored names
				// into bits 16 to 23. For example, a highlightBits of 0x3 becomes 0x300.
				roomLink.highlight |= ServerConnection.localPlayer.buddies.contains(comparator) ? (highlightBits << 8) : 0x0000;
				roomLink.highlight |= ServerConnection.localPlayer.ignored.contains(comparator) ? (bonusMultiplier << 16) : 0x0000;

				hoverMessage = playerInfo.message;
			}

			roomLink.tooltip = hoverMessage;
			roomLink.statusIcon = ServerConnection.roomIcons[i];
			roomLink.value = 20 + i;
		}

		// Fill the room menu and keep the selection in range
		roomMenu.setItems(11, buttonSpritesAlt, selectedRoom.count);
		// With no rooms, the selection falls back to 0.
		if (roomMenu.selectedIndex < 0 || roomMenu.selectedIndex >= selectedRoom.count) {
			roomMenu.selectedIndex = 0;
		}
	}

	public static void refreshStageItems() {
		int[] keyMap = GameEngine.keyMaps[GameEngine.padTypes[GameEngine.currentPad]];
		// Show the name of the key bound to each item
		for (int i = 1; i < GameEngine.keyMaps[0].length; ++i) {
			// Item 1 is the pad chooser, so key items start at index 2. Loop index i labels item 1
			// + i from keyMap[buttonOffsets[1 + i]].
			Link keyMapButton = controllerSetupItems[1 + i];
			keyMapButton.options[0].text = GameLoader.engine.keyName(keyMap[buttonOffsets[1 + i]]);
			keyMapButton.value = 0;
		}
		controllerSetupItems[1].options = InternedName.ofList(GameEngine.padNames, GameEngine.padIndex);
		controllerSetupItems[1].selection = GameEngine.padIndex;
		// Items 13 and 14 get selection 1 only when the network is enabled and the pad type is 2
		// or higher. Otherwise they get -1.
		int enabled = GameEngine.networkEnabled && GameEngine.padTypes[GameEngine.currentPad] >= 2 ? 1 : -1;
		controllerSetupItems[13].selection = enabled;
		controllerSetupItems[14].selection = enabled;
	}

	public static void saveSettings() {
		// The 0.01 is added before truncating. A float product such as 28.99999 would otherwise
		// store 28 instead of 29.
		gamepadSetupMenu.setValue("Pad", String.valueOf((int) (0.01f + 100 * GameEngine.padScale)));
		gamepadSetupMenu.setValue("Button", String.valueOf((int) (0.01f + 100 * GameEngine.buttonScale)));
		gamepadSetupMenu.setValue("Opacity", String.valueOf((int) (0.01f + 100 * GameEngine.opacity)));
		MenuScreen menu = gamepadSetupMenu;
		int inputType = GameEngine.inputType;
		Link typeItem = menu.find("Type");
		if (typeItem != null) {
			typeItem.value = inputType;
		}
	}

	/**
	 * Updates the arena button with the minutes left, or the reward once the time is up
	 */
	public static void updateTimerLabel() {
		// Integer division gives whole minutes. For example, 125,000 ms is 2 minutes and shows "8
		// Minute(s) Left". From 10 minutes on, the reward is shown and the selection becomes 0.
		long minutesElapsed = (System.currentTimeMillis() - lastFrameTime) / 60000L;
		GameLoader.engine.refresh(true, -5);
		arenaButton.tooltip = minutesElapsed >= 10 ? GameState.translate("Win 150 Medals Free!") : String.format(GameState.translate("%d Minute(s) Left"), 10 - minutesElapsed);
		arenaButton.selection = minutesElapsed >= 10 ? 0 : -1;
	}

	public static void confirmRevert(int returnTarget) {
		UnitRecord record = GameState.state.record;
		// The prompt appears only when something changed since the save point. Otherwise the
		// record is restored and the screen changes at once.
		if (record.changesSince(record.savePoint) > 0) {
			choiceLabels[0] = StringUtils.newBuilder("&1").append(GameState.translate("REVERT")).append(" &4").append(String.format(GameState.translate("LEVEL %d"), GameState.state.record.savePoint.level)).toString();
			choiceLabels[1] = GameState.translate("Cancel");
			GameState.showChoice(GameState.translate("Your stats will be reverted back\rto the last save point. Will you exit?"), choiceLabels, 2, 1990, 1, 50);
		} else {
			GameState.state.record.restore(GameState.state.record.savePoint);
			GameState.state.record.dirtyCount = 0;
			GameState.state.gainProgress = 0;
			GameState.state.bonusProgress = 0;
			GameLoader.clearProgress();
			changeScreen(returnTarget);
		}
	}

	public static void confirmSelection(int playerIdx) {
		menuSlotsJ[playerIdx] = 2;
		countdown = -1; // Disable the countdown when a selection is made

		GameState.fighters[playerIdx].shownColor = GameState.fighters[playerIdx].baseColor;
		GameState.fighters[playerIdx].previewColor = GameState.fighters[playerIdx].baseColor;

		Sprite.remove(40 + playerIdx * 2);
		Sprite.remove(41 + playerIdx * 2);
		Sprite.remove(44 + playerIdx);
		playSound(24);

		if (GameState.state.gameMode == 1041) {
			// Copy the selection into the record and skip stage select
			UnitRecord record = GameState.state.record;
			// The selection is copied into the record. stats[6] and stats[7] are written before
			// the copy, which fills only indices 0 to 5, so they survive it.
			record.fighterId = GameState.state.fighterIds[activePlayer];
			record.health = 100;
			record.paletteId = GameState.fighters[activePlayer].paletteId;
			record.remapIndex = GameState.fighters[activePlayer].remapIndex;
			GameState.state.record.stats[7] = GameState.state.colorIds[activePlayer];
			GameState.state.record.stats[6] = GameState.fighters[activePlayer].zIndex;
			if (GameState.state.record.stats[6] > 0) {
				UnitRecord current = GameState.state.record;
				System.arraycopy(GameState.state.statTable[current.fighterId][current.stats[6] - 1], 0, record.stats, 0, 6);
			}
			// The return skips both-players handling, because this mode has a single player.
			changeScreen(23);
			return;
		} else if (menuSlotsJ[0] == 2 && menuSlotsJ[1] == 2) {
			// Both players confirmed branch
			if ((GameState.state.gameMode != 16400) && (GameState.state.gameMode != 10
				) && (ServerConnection.phase <= 0 || ServerConnection.localPlayer.index == 0)) {
				// This path is reached offline or by the host (index 0) outside modes 16400 and
				// 10. Offline picks a random stage, and online the host keeps its current
				// stageIndex.
				if (ServerConnection.phase == 0) {
					// Pick a random stage
					GameState.state.stageIndex = randomInt(0, GameState.stageTable.count - 1);
				}

				menuSlotsJ[0] = 3;
				menuSlotsJ[1] = 3;
				GameLoader.prepareStage();
				// Mode 24576 goes to screen 8. Every other mode goes to screen 3.
				changeScreen(GameState.state.gameMode == 24576 ? 8 : 3);
			} else {
				menuSlotsJ[0] = 4;
				menuSlotsJ[1] = 4;
				// Online, stage select gets a countdown. Offline, -1 disables the countdown.
				countdown = ServerConnection.phase > 0 ? 10000 : -1;
				Sprite.pool[40 + 4].lines[0] = GameState.translate("STAGE SELECT");
				GameState.setColor(Sprite.pool[40 + 4].color, GameEngine.titleColor);

				Sprite.remove(30);
				Sprite.remove(30 + 1);
				Sprite.remove(30 + 2);
				Sprite.remove(30 + 3);

				// Online, clear the selection sprites and start from the first stage
				if (ServerConnection.phase > 0) {
					// Online, every per-player selection sprite from 40 to 45 is cleared.
					for (int i = 40; i < 46; i++) {
						Sprite.remove(i);
					}
					GameState.state.stageIndex = 0;
				}

				Sprite.loadSheet("bgsel", 0);
				Sprite.define(30 + 1, 0, 0, 256, 96, 200 /* width */, 100 /* height */, 3, 0);
				Sprite.create(30 + 1, "X160 Y0 O-120 Ss8 SetFont(clrfnt) (O+10 Q)20 :L1 Q If state(1) >>L1 (O-10 Q)30 ...");

				selectStage(0);
			}

			if (GameState.state.gameMode == 17 && GameState.onlineOption.value != 0 && playerName.length() > 0) {
				PlayerInfo localPlayer = ServerConnection.localPlayer;
				if (localPlayer.status >= 2) {
					localPlayer.readyFlag = 1;
					ServerConnection.pendingSync = false;
				}
			}
		} else if (GameState.state.gameMode == 16400) {
			Sprite challengerPrompt = Sprite.create(41 + 4, null);
			challengerPrompt.layer = -1;
			challengerPrompt.dim = 0.45f;
		} else if (ServerConnection.phase > 0 && ServerConnection.localPlayer.index != 0) {
			// Send the palette to the server when not the host
			ServerConnection.appendIntField(2, "P", GameState.fighters[playerIdx].remapIndex);
		}
	}

	/**
	 * Switches to the given screen, asking for confirmation first where needed.
	 * Screen 100 only starts the current music.
	 */
	public static void changeScreen(int targetScreen) {
		// Screens 33→other and 36→35 ask for confirmation instead of switching. The prompt id
		// identifies the answer, and these paths skip all normalization below.
		String timeMessage;
		int promptId;

		// Screen 100 is handled before the menuTimer check, so music can start while the menu is
		// resting.
		if (targetScreen == 100) {
			GameEngine f1 = GameLoader.engine;
			String s = GameState.musicName;
			f1.playMusic(s);

			if (s.length() > 0 && !GameState.musicDisabled) {
				GameLoader.engine.startMusic();
			}
			return;
		}

		// Wait until the menu has rested
		if (menuTimer > 0) {
			// Any other change is dropped while menuTimer is positive. Lines that set it to 60 or
			// 80 therefore block the next change until it returns to 0.
			return;
		}

		if (currentScreen == 33 && editOffset > 0 && targetScreen != 34) {
			timeMessage = GameState.translate("Do you confirm all of your upgrades?");
			promptId = 4010;
		} else if (currentScreen == 36 && targetScreen == 35) {
			timeMessage = GameState.translate("Leave the room?");
			promptId = 0xEB0;
		} else {
			// Normalize the next screen if necessary.
			if (targetScreen == 11 && (GameState.state.gameMode & 0x0400) != 0) {
				// Order matters in this block. A request for 36 in challengeMode 0 becomes 11 only
				// after the 0x0400 redirect, so it is not sent on to 23.
				targetScreen = 23;
			}
			if (targetScreen == 11 && ServerConnection.challengeMode == 1) {
				targetScreen = 36;
			}
			if (targetScreen == 36 && ServerConnection.challengeMode == 0) {
				targetScreen = 11;
			}

			if (targetScreen == 15 && (GameState.state.gameMode & 0x0400) != 0) {
				targetScreen = 23;
			}

			if (targetScreen == 36) {
				if (ServerConnection.countPending(null) > 0 || ServerConnection.localPlayer.status == 7) {
					ServerConnection.statusText = GameState.translate("Get ready for the next battle!");
				}
			} else if (targetScreen == 11 || targetScreen == 15 || targetScreen == 23 || targetScreen == 1 || (targetScreen == 28 && GameState.state.gameMode == 24576 && comboMode)) {
				// Once elapsedTicks passes resetTimer, the target is redirected. comboMode goes to
				// 28, 11 and 15 go to 15, 1 stays, and anything else goes to 23.
				GameLoader.resetInput();
				if (elapsedTicks > resetTimer) {
					GameLoader.resetInput();
					menuTimer = 60;
					bonusRound = false;
					elapsedTicks = 0;
					if (comboMode) {
						targetScreen = 28;
					} else if (targetScreen != 11 && targetScreen != 15) {
						if (targetScreen == 1) {
							targetScreen = 1;
						} else {
							targetScreen = 23;
						}
					} else {
						targetScreen = 15;
					}
				}
			}

			if (targetScreen == 4) {
				GameLoader.resetInput();
				menuTimer = 80;
				elapsedTicks = 0;
				bonusRound = GameState.state.gameMode == 6 && ServerConnection.isConnected() && ServerConnection.phase > 0;
			} else if (targetScreen == 23 || targetScreen == 11) {
				GameLoader.loadResources();
			} else if (targetScreen == 1 || targetScreen == 16 || targetScreen == 23 || targetScreen == 15) {
				GameLoader.loadResources();
				ServerConnection.refresh();
			} else if (targetScreen == 0 && currentScreen == 8) {
				leavePractice();
			} else if (targetScreen == 28 || targetScreen == 31) {
				// optionCount keeps the screen to return to. For example, going from 5 to 28
				// stores 5, and re-entering 28 from 28 stores 1.
				optionCount = currentScreen == targetScreen ? 1 : currentScreen;
			}

			// Leaving screen 0, or entering 17, resets the screen at once. Otherwise the fade runs
			// once per distinct target.
			if (currentScreen != 0 && targetScreen != 17) {
				// A repeated request for the same target does not fade again or reset the scroll.
				if (lastCommand != targetScreen) {
					lastCommand = targetScreen;
					fighterSlot = 10;
					GameEngine.scroll[1] = GameEngine.scroll[0] = 0;
					hoverText = "";
					if (targetScreen == 2) {
						Sprite.remove(1);
						Sprite.remove(2);
						Sprite.remove(3);
						Sprite.remove(4);
						Sprite.remove(40);
						Sprite.remove(49);
						Sprite.remove(50);
					} else {
						// Sprites are faded with flag 1, except when going to screen 0 or leaving
						// screen 17.
						Sprite.fadeAll(targetScreen != 0 && currentScreen != 17 ? 1 : 0, 60);
					}
				}
			} else {
				lastCommand = targetScreen;
				fighterSlot = 10;
				GameEngine.scroll[1] = GameEngine.scroll[0] = 0;
				resetScreen();
			}

			// Screens 16 and 17 skip the unlock check. With two or more inputs connected, pending
			// unlock notices are dropped.
			if (targetScreen != 17 && targetScreen != 16) {
				if (InputManager.connectedCount() >= 2) {
					GameEngine.unlockNotice = false;
					GameEngine.unlockPending = false;
				} else if (GameEngine.hasFlag("M")) {
					GameLoader.engine.checkUnlocks();
					if (GameEngine.unlockNotice) {
						GameEngine.unlockNotice = false;
						GameState.showMessage(GameState.translate("All game content is unlockable."), 500, 0);
						GameLoader.engine.refresh(true, -1);
						rebuildUnlockMenu();
					}
				}
			}
			return;
		}

		GameState.showConfirm(timeMessage, promptId, 1, 20);
	}
}
