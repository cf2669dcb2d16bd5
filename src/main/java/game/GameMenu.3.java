package game;

import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.UnitRecord;
import app.debug.PlayerInfo;
import app.debug.ServerConfig;
import app.debug.ServerConnection;
import java.util.StringTokenizer;

public class GameMenu extends GameLoader
{

	public static boolean comboMode;
	public static long lastVisitTime;
	public static int passwordReset;
	public static MenuScreen activeMenu;
	public static int hintId;
	public static MenuScreen gameOptionsMenu = new MenuScreen(GameState.localize("GAME OPTIONS"), 25, 25, 190, 200, 25, 0.32F, 2);
	public static MenuScreen gamepadSetupMenu = new MenuScreen(GameState.localize("GAMEPAD SETUP"), 25, 25, 180, 125, 18, 0.22F, 2);
	public static String playerName = "";
	public static String authToken = "";
	public static String authToken2 = "";
	public static String email = "";
	public static boolean registered = false;
	public static int activePlayer;
	public static final InternedName[] scaleOptions;
	public static InternedName[] buttonNames;
	public static int[] buttonValues;
	public static Link currentPlayer;
	public static Link frameRateItem;
	public static Link helpButton;
	public static Link extraButton;
	public static Link levelButton;
	public static Link resolutionMenuItem;
	public static Link fullScreenItem;
	public static Link creditsButton;
	public static Link comboButton;
	public static Link colorMenuItem;
	public static Link controlModeButton;
	public static Link[] controllerSetupItems;
	public static Link[] comboNodes;
	public static String commandLog;
	public static String[][] comboSequences;

	public static void loadSettings()
	{

		for (int slot = 0; slot < 10; slot++)
			for (int ch = 0; ch < 3; ch++)
				GameState.current.colorMatrix[slot][ch][ch] = 100;

		// derive a default UI scale from the screen proportions
		int	w = (int) (GameEngine.screenWidth * 108.0F * 100.0F / (GameEngine.screenHeight * 240.0F)),
			f = w > 125 ? 12500 / w : 100;
		
		// Stays 1.0 unless the derived value matches one of the scale options below.
		GameEngine.uiScale = 1.0F;
		// Rounds down to a multiple of 5 so it can equal a scale option's text; for example,
		// 3200x1080 gives w=133, f=12500/133=93, then 90.
		f = f / 5 * 5;
	
		for (int n = 0, lim = scaleOptions.length;  n < lim; n++)
		{
			if (scaleOptions[n].text.equals(String.valueOf(f)))
				GameEngine.uiScale = f * 0.01F;
		}
	
		PlayerInfo p = ServerConnection.localPlayer;
		
		GameLoader.platform.loadPreferences(p);
		ServerConnection.localPlayer.lastSeen = p.getIntOr("REGION", -1);
		ServerConnection.localPlayer.slotIndex = p.getIntOr("SYS", ServerConnection.localPlayer.slotIndex);
		ServerConnection.longitude = p.getFloat("LONGI", 0.0F);
		ServerConnection.latitude = p.getFloat("LATI", 0.0F);


		GameLoader.useBundle = false;

		// Local hosts keep their address and use kind 2; any other host is replaced by the stored
		// server address.
		if (!ServerConfig.host.equals("localhost") && !ServerConfig.host.startsWith("192.168."))
		{
			ServerConfig.host = p.getString("SRVADR", "203.0.113.10");
			ServerConnection.serverKind = p.getIntOr("SRVLOC", 0);

			// A stored kind of 1 is never kept; it falls back to 0.
			if (ServerConnection.serverKind == 1)
				ServerConnection.serverKind = 0;
		}
		else
			ServerConnection.serverKind = 2;

		if (!GameEngine.controllersDisabled)
		{
			for (int n = 0; n < GameEngine.controllerCount; n++)
			{
				String buf = p.getRaw(GameEngine.controllerKeys[n]);

				// The first controller with no stored mapping stops loading, so later controllers
				// keep their current mappings.
				if (buf == null)
					break;
				
				GameLoader.parseInts(buf, GameEngine.controllerMappings[n], GameEngine.controllerMappings[0].length);
			}

			// The modulo keeps stored sides within the controller count; with more than two or
			// three controllers the stored values are overridden.
			GameEngine.sideControllers[0] = ServerConnection.localPlayer.getIntOr("SIDE0", 0) % GameEngine.controllerCount;
			GameEngine.sideControllers[1] = ServerConnection.localPlayer.getIntOr("SIDE1", 1) % GameEngine.controllerCount;

			if (GameEngine.controllerCount > 2)
				GameEngine.sideControllers[0] = 2;

			if (GameEngine.controllerCount > 3)
				GameEngine.sideControllers[1] = 3;
		}

		// The pad and button sizes default to the uiScale derived above, so that step must come
		// first.
		GameEngine.buttonSize = p.getFloat("BUTTSZ", GameEngine.uiScale);
		GameEngine.padSize = p.getFloat("PADSZ", GameEngine.uiScale);
		GameEngine.padType = p.getIntOr("PADTYP", 0);
		GameEngine.padAlpha = p.getFloat("PADA", 0.7F);
		setPlayerName(playerName.length() == 0 ? p.getString("NAME", "") : playerName);
		authToken = p.getString("PWD", "");
		authToken2 = p.getString("PWD6", "");
		email = p.getString("EMAIL", "");
		registered = p.getIntOr("REG", 0) != 0;
		passwordReset = p.getIntOr("PRESET", 0);
		// With no stored password but a stored UUID, a 6-character id is generated and its hash
		// becomes authToken.
		if ((authToken.length() == 0) && (p.getString("UUID", "").length() > 0))
		{
			authToken2 = GameLoader.randomId(6);
			authToken = GameLoader.hashString(authToken2);
		}
		p.name = playerName;
		p.avatarUrl = ServerConnection.countryCode;
		for (Link item = Link.head; item != null; item = item.next)
		{
			item.minCount = p.getIntOr(item.tag, item.minCount);
		}
		GameState.current.resolution = p.getString("RESOL", GameEngine.defaultResolution);
		GameState.current.tutorial = p.getInt("TUT");
		GameState.current.query = p.getInt("QRY");
		GameState.current.performance = p.getInt("PRFRM");
		GameState.current.toggleQuery = p.getIntOr("TGQRY", 3);
		GameState.current.vsMatches = p.getInt("VSMATCHES");
		GameState.current.readme = p.getString("README", "");
		GameState.current.frameSkip = p.getInt("FSKIP");
		lastVisitTime = p.getLong("LVT", 0L);
		GameState.current.defeated = p.getInt("DEFEATED");
		GameState.current.continues = p.getInt("CONTINUES");
		GameState.current.playerSide = p.getInt("PLSIDEI");
		GameState.current.playerControl = p.getInt("PLCNTRL");
		GameState.current.playerArcade = p.getInt("PLARCA");
		GameState.current.playerPalette = p.getInt("PLPAL");
		GameState.current.customIndex = p.getInt("CUSTOMI");
		GameState.current.secretIndex = p.getInt("SECRETI");
		GameState.current.bossArcade = p.getInt("BOSSARC");
		GameState.current.endings = p.getInt("ENDINGS");
		GameState.current.hardEndings = p.getInt("HARDENDS");
		GameState.current.language = GameEngine.validateLanguage(p.getIntOr("LG", GameState.current.language));
		GameState.current.highExperience = p.getInt("HIGHEXP");
		GameState.current.academyData = p.getInt("ACADATA");
		// A GTIME value that is not a number throws NumberFormatException here.
		GameState.gameTime = Long.parseLong(p.getString("GTIME", "0"));
		GameLoader.parseInts((String)p.values.get("PL"), GameState.current.playerConfig, 2);
		if (GameState.current.playerConfig[0] < 0)
			GameState.current.playerConfig[0] = 0;
		if (GameState.current.playerConfig[1] < 0)
			GameState.current.playerConfig[1] = 0;
		GameLoader.parseInts((String)p.values.get("PLT"), GameState.current.playerTypes, 2);
		GameLoader.parseInts((String)p.values.get("UNLF"), GameState.unlocked, 10);
		GameLoader.parseInts((String)p.values.get("UNCOLORS"), GameState.unlockedColors, 10);
		GameLoader.parseInts((String)p.values.get("PLAYC"), GameState.current.playCounts, 10);
		int firstEmpty = -1;
		for (int n = 0; n < 5; n++)
		{
			String buf = p.getString("JRNY" + n, "");
			if (buf.length() == 0)
			{
				if (firstEmpty < 0)
					firstEmpty = n;
				// An empty slot clears its record, except slot 0, which keeps its object.
				if (n > 0)
					GameState.current.journeys[n] = null;
			}
			else
			{
				if (GameState.current.journeys[n] == null)
					GameState.current.journeys[n] = new UnitRecord();
				GameState.current.journeys[n].deserialize(buf, false);

				if (GameState.current.journeys[n].experience > 1200)
					GameState.extraUnlocked = true;

				// Loading any journey resets the current journey's step and stage.
				GameState.current.journey.step = GameState.current.journey.stage = 0;
			}
		}
		// A character whose unlock source is itself unlocked becomes unlocked and gets bit n set
		// in endings; this needs UNLF and ENDINGS already read above.
		for (int n = 0; n < 10; n++)
			if ((GameState.unlockSources[n] > 0) && (GameState.unlocked[GameState.unlockSources[n]] > 0))
			{
				GameState.current.endings |= 1 << n;
				GameState.unlocked[n] = 1;
			}

		GameState.current.journeySlot = p.getInt("JSLOT");
		for (int pi = 0; pi < 10; pi++)
			GameState.colorLevels[pi] = 0;
		// One color reward per 400 high experience, capped at the number of rewards; 1000 gives
		// two. A negative slot skips that reward.
		int clr = Math.min(GameState.current.highExperience / 400, GameState.colorRewards.length);
		for (int pi = 0; pi < clr; pi++)
			if (GameState.colorRewards[pi][0] >= 0)
				GameState.colorLevels[GameState.colorRewards[pi][0]] = GameState.colorRewards[pi][1];
		String buf = (String)p.values.get("CUSTCL");
		if (buf != null)
			GameLoader.loadColors(buf);
		// 1023 has all ten low bits set, one per character slot, so every hard ending done unlocks
		// everything.
		if (GameState.current.hardEndings == 1023)
		{
			for (int pi = 0; pi < 10; pi++)
				GameState.unlocked[pi] = 1;
			GameState.extraUnlocked = true;
		}
		GameState.current.netStatus = p.getIntOr("NSTATUS", 0);
		String buf2 = (String)p.values.get("ACHIEVE");
		GameLoader.parseInts(buf2, GameState.achievements, GameState.achievements.length);
		commandLog = p.getString("LINKS", "");
		GameState.current.linkReport = p.getString("LKREP", "");
		GameState.current.combosDone = p.getString("COMBODONE", "");
		p.tag = p.getString("FAVLIST", "");
		p.statusLine = p.getString("IGNORELIST", "");
		p.title = p.getString("MUTELIST", "");
		buf2 = (String)p.values.get("CWINQ");
		int len = GameState.winQuotes.length;
		if (buf2 != null)
		{
			StringTokenizer tok = new StringTokenizer(buf2, "|");
			// Quotes are split on '|'; StringTokenizer skips empty tokens, and tokens beyond the
			// array length are ignored.
			for (int ti = 0; (tok.hasMoreTokens()) && (ti < len); ti++)
				GameState.winQuotes[ti] = tok.nextToken();
		}
		GameLoader.platform.setFrameSkip(GameState.current.frameSkip);
		GameState.current.coins = p.getFloat("COINS", 0.0F);
		int credits = p.getInt("CREDITS");
		// Credits become coins at 5000 each (3 credits give 15000), and the key is removed and
		// saved at once so the conversion happens only once.
		if (credits > 0)
		{
			p.values.remove("CREDITS");
			GameState.current.coins += credits * 5000;
			GameLoader.platform.savePreferences(p);
		}
		if (GameState.storeLocked)
			GameState.storeItem.minCount = 0;
		// len is reused to count resolution names, which stop at the first empty string.
		len = 0;
		for (int n = 0; n < GameEngine.resolutions.length; n++)
		{
			buf2 = GameEngine.resolutions[n];
			if (buf2.length() == 0)
				break;
			GameState.resolutionNames[len++] = InternedName.intern(buf2);
		}
		fullScreenItem.minCount = GameState.current.resolution.endsWith("f") ? 1 : 0;
		resolutionMenuItem.options = GameState.resolutionNames;
		resolutionMenuItem.maxCount = resolutionMenuItem.currentCount = len;
		// A trailing "f" marks full screen; it is stripped before matching a name, and with no
		// match minCount stays as loaded.
		buf = GameState.current.resolution.endsWith("f") ? GameState.current.resolution.substring(0, GameState.current.resolution.length() - 1) : GameState.current.resolution;
		for (int n = 0; n < resolutionMenuItem.currentCount; n++)
		{
			if (resolutionMenuItem.options[n].text.equals(buf))
			{
				resolutionMenuItem.minCount = n;
				break;
			}
		}
		creditsButton.minCount = GameState.indexOf(GameState.current.language, GameEngine.languages, 4);
		helpButton.minCount	= ServerConnection.localPlayer.lastSeen;
		levelButton.minCount = ServerConnection.localPlayer.slotIndex;
		ServerConnection.localPlayer.values.put("ONLINE", "0");

	}

	public static void onOptionChanged(Link item, int idx)
	{
		if (item == GameState.onlineItem)
		{
			if (GameState.current.gameType == 17)
			{
				if (idx == 0)
					ServerConnection.disconnect();
				else
				{

					ServerConnection.localPlayer.netStatus = GameState.current.netStatus;

					hintId = 17;
				}
			}
		}
		else if (item == currentPlayer)
		{
			GameState.current.netStatus = idx;

			if (ServerConnection.canPlay())
			{

				ServerConnection.localPlayer.netStatus = idx;

			}
		}
		else if (item == extraButton)
		{
			// The country code is the last two characters of the chosen option, upper-cased.
			ServerConnection.countryCode = extraButton.options[extraButton.minCount].canonical.substring(extraButton.options[extraButton.minCount].canonical.length() - 2).toUpperCase();
		}
		else if (item == GameState.storeItem)
			GameLoader.platform.performAction(0, 0);
		else if ((item == resolutionMenuItem) || (item == fullScreenItem))
			GameState.current.resolution = new StringBuilder().append(activeMenu.currentValue("Resolution")).append(fullScreenItem.minCount == 0 ? "" : "f").toString();
		else if (item == creditsButton)
		{
			GameState.current.language = GameEngine.languages[idx];
		}
		else if (item == frameRateItem)
		{
			GameState.current.frameSkip = idx;
			GameLoader.platform.setFrameSkip(GameState.current.frameSkip);
		}
		else if (item == comboButton)
		{
			GameState.current.playerConfig[0] = buttonValues[idx];
			GameLoader.resetGame();
		}
		else if (item == colorMenuItem)
		{
			GameState.current.playerConfig[1] = buttonValues[idx];
			GameLoader.resetGame();
		}
		else if (item == controlModeButton)
		{
			// An unchanged mode returns early so the game is not reset.
			if (GameState.current.controlMode == controlModeButton.minCount)
				return;

			GameState.current.controlMode = controlModeButton.minCount;
			GameLoader.resetGame();
		}
		else if (item.ref.text.equals("Side"))
		{
			// Switching side shows that side's controller in the setup item.
			GameEngine.currentSide = idx;

			controllerSetupItems[1].minCount = GameEngine.sideControllers[idx];

			refreshStageItems();
		}
		else if ((item.ref.text.startsWith("Type")) || (item.ref.text.startsWith("Pad")) || (item.ref.text.startsWith("Button")) || (item.ref.text.startsWith("Opacity")) || (item.ref.text.startsWith("Controller")))
		{
			if (item.ref.text.startsWith("Type"))
			{
				var iNode = gamepadSetupMenu.findItemByName("Type");
				GameEngine.padType = iNode != null ? iNode.minCount : -1;
			}
			else if (item.ref.text.startsWith("Pad"))
				GameEngine.padSize = Float.parseFloat(gamepadSetupMenu.currentValue("Pad")) / 100.0F;
			else if (item.ref.text.startsWith("Opacity"))
				GameEngine.padAlpha = Float.parseFloat(gamepadSetupMenu.currentValue("Opacity")) / 100.0F;
			else if (item.ref.text.startsWith("Button"))
				GameEngine.buttonSize = Float.parseFloat(gamepadSetupMenu.currentValue("Button")) / 100.0F;
			else if (item.ref.text.startsWith("Controller"))
			{
				GameEngine.sideControllers[GameEngine.currentSide] = idx;
				// keep the other side on a different controller
				if (GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] == idx)
				{
					// The other side moves on by one, wrapping round, so both sides never share a
					// controller.
					GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] += 1;
					GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] %= GameEngine.controllerCount;
				}

				// Key states are cleared so keys held on the old controller do not carry over.
				for (int n = 0; n < GameEngine.keyStates.length; n++)
				{
					GameEngine.keyStates[n] = 0;
					GameEngine.keyPrevious[n] = 0;
					GameEngine.keyPressed[n] = 0;
					GameEngine.keyReleased[n] = 0;
				}

				item.minCount = idx;
				refreshStageItems();
				// Returning here skips the button layout, which only size, type and opacity
				// changes need.
				return;
			}
			GameEngine.layoutButtons();
		}
	}

	public static void loadComboProgress()
	{
		// Sequences are read from files only once, while the first entry is still empty.
		if (comboSequences[0][0] == null)
			for (int slot = 0; slot < 10; slot++)
				if (GameState.isUnlocked(slot))
				{
					int n = 0;
					boolean opened = GameLoader.openFile("combo_" + GameState.characterNames[slot] + ".bin");
					PacketBuffer	buf = new PacketBuffer(4096);

					if (opened)
					{
						byte[]			byteBuf = buf.data;

						while (true)
						{
							int read = -1;

							try
							{
								// Each read of up to 4096 bytes yields one sequence string; a
								// short or failed read ends the file.
								read = GameLoader.input.read(byteBuf, 0, 4096);
							}
							catch (Exception exception)
							{
								// a failed read ends the file
							}

							if (read <= 0)
								break;

							buf.position = 0;

							try
							{
								comboSequences[slot][n++] = buf.readString();
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
								break;
							}
						}
					}

					// Missing sequences are padded with ";" up to ten per character.
					for (; n < 10; ++n)
					{
						comboSequences[slot][n] = ";";
					}
				}

		int nodeIdx = 0;

		for (int combo = 0; combo < 10; combo++)
		{
			if (GameState.isUnlocked(combo))
			{
				int lo1  = 0;
				int lo2 =  0;

				for (int level = 0; level < 10; level++)
				{
					lo1++;
				
					// A sequence counts as done when combosDone contains it anywhere as a
					// substring.
					if (GameState.current.combosDone.contains(comboSequences[combo][level]))
						lo2++;
				}

				// Nodes advance only for unlocked characters, so labels are packed; a typical
				// label is "3/10".
				comboNodes[nodeIdx++].name = lo1 > 0 ? new StringBuilder().append(lo2).append("/").append(lo1).toString() : "";
			}
		}
	}

	public static void appendOutput(String str, int chr)
	{
		// Above 100 every input is logged with a '\r' separator and the clock index advances.
		if (GameState.current.playMode > 100)
		{
			ServerConnection.clock.index += 1;
			GameState.current.replayLog.append(str).append('\r');
		}
		else if ((GameState.current.playMode >= 1) && (GameState.current.playMode <= 3))
		{
			if (comboMode)
			{
				// in combo mode the input has to follow the recorded sequence
				if (ServerConnection.clock.index >= ServerConnection.clock.data.length)
					return;
				// A matching input advances the sequence; a mismatch falls through to state 8.
				if (ServerConnection.clock.data[ServerConnection.clock.index] == (byte)chr)
				{
					ServerConnection.clock.index += 1;
					return;
				}
			}
			else
			{
				if (GameState.current.playMode > 1)
					GameState.current.replayLog.append(str).append('\r');
				ServerConnection.clock.data[ServerConnection.clock.index] = ((byte)chr);
				ServerConnection.clock.index += 1;
				// The 11th input leaves the menu only when the active player's input mode is 0.
				if ((ServerConnection.clock.index <= 10) || (GameState.playerStates[activePlayer].inputMode != 0))
					return;
			}
			enterState(8);
		}
	}
}
