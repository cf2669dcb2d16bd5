package game;

import app.debug.ServerConnection;
import app.save.ButtonGroup;
import app.save.Chunk;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.UnitRecord;
import java.io.OutputStream;
import java.util.Vector;

public class GameMenu extends Engine {
  public static int menuTimer;
  public static int cardCount;
  public static String lastMessage;
  public static int lineCount;
  public static int lineX;
  public static int lineY;
  public static MenuScreen optionsMenu = new MenuScreen(null, 25, 50, 270, 150, 25, 0.5f, 3);
  public static MenuScreen netplayMenu = new MenuScreen(Game
      .label("NETPLAY OPTIONS"), 25, 25, 190, 200, 25, 0.32f, 2);
  public static MenuScreen controllerSetupMenu = new MenuScreen(Game
      .label("CONTROLLER SETUP"), 25, 25, 180, 200, 20, 0.27f, 2);
  public static MenuScreen controllerMenu = new MenuScreen(Game
      .label("CONTROLLER"), 25, 180, 270, 60, 20, 0.27f, 2);
  public static MenuScreen gamepadSetupMenu = new MenuScreen(Game
      .label("GAMEPAD SETUP"), 25, 25, 180, 125, 18, 0.22f, 2);
  public static MenuScreen tutorialsMenu = new MenuScreen(Game
      .label("TUTORIALS"), 25, 25, 200, 200, 25, 0.32f, 2);
  public static MenuScreen creditsMenu = new MenuScreen(Game.label("CREDITS"), 0, 0, 320, 240, 25, 0.32f, 2);
  public static MenuScreen upgradeMenu = new MenuScreen(null, 25, 60, 200, 150, 24, 0.32f, 2);
  public static MenuScreen comboMenu = new MenuScreen(null, 25, 50, 270, 200, 28, 0.35f, 2);
  public static MenuScreen createRoomMenu = new MenuScreen(Game
      .label("CREATE A ROOM"), 25, 25, 190, 200, 23, 0.32f, 2);
  public static int currentScreen = 0;
  public static Vector<Chunk> replays;
  public static SpanInfo[] cardSlots;
  public static StringBuffer hudText;
  public static String resultMessage;
  public static int playerSlot;
  public static Link currentPlayer;
  public static Link[] tutorialItems;
  public static Link[] netplayItems;
  public static Link[] comboMenuItems;
  public static Link[] backMenuItems;
  public static Link[] createRoomItems;
  public static Link[] controllerItems;
  public static Link[] gamepadSetupItems;
  public static Link[] controllerSetupItems;
  public static Link[] iconSpritesAlt;
  public static Link[] comboItems;
  public static int[][] comboPlan;
  public static String[] labelStrings;
  public static String messageText;
  public static int unlockStyle;
  public static int messageCount;
  public static int unlockParam;

  public static void buildUpgradeChoices() {
    // Tier grows every 200 levels, capped at the last bonusTable row. For example, level 450 gives
    // tier 2.
    int m = Math.min(Game.bonusTable.length - 1, Game.current.playerUnit.level / 200);
    upgradeMenu.setItems(21, iconSpritesAlt, iconSpritesAlt.length);
    upgradeMenu.selectedIndex = 0;
    // The first n slots get upgradeTable picks and the rest get bonusTable picks. A result of 2
    // leaves one bonus slot; otherwise there are two.
    int n = Engine.randomInt(0, 2) == 2 ? iconSpritesAlt.length - 1
        : iconSpritesAlt.length - 2;
    int colorSlotIdx = -1;
    for (int k = 0; k < 5; k++) {
      UnitRecord b = Game.current.team[k];
      if (b != null && b.slot == Game.current.slots[playerSlot] && b.attrs[5] != 108 && b.attrs[5] != 107) {
        colorSlotIdx = k;
        break;
      }
    }
    int forcedStat = 0;
    // A forced id takes the last slot. Every branch sets n to length - 2, so one other bonus slot
    // remains even when the rare id is cleared to 0.
    if (Game.current.playerUnit.level > 1200 && colorSlotIdx >= 0) {
      forcedStat = 115;
      n = iconSpritesAlt.length - 2;
    } else if (Game.current.playerUnit.stage == 2) {
      forcedStat = 113;
      n = iconSpritesAlt.length - 2;
    } else if (Game.current.playerUnit.level > 800 && Game.current.playerUnit.level % 100 == 1) {
      forcedStat = Game.rareIds[Engine.randomBetween(0, Game.rareIds.length - 1)];
      for (int k = 0; k < Game.rareIds.length; k++) {
        if (Game.rareIds[k] == Game.current.playerUnit.attrs[5]) {
          forcedStat = 0;
        }
      }
      n = iconSpritesAlt.length - 2;
    }
    int upgradeCount;
    // A row whose amount column is 0 ends the tier's list.
    for (upgradeCount = 0; Game.upgradeTable[m][upgradeCount][1] != 0; upgradeCount++) {
    }
    int selectedStatsMask = 0;
    int selectionMask = 0;
    int slot = 0;
    // Rejection sampling, so upgradeTable[m] needs at least n entries with distinct stat ids or
    // this never ends. The 1 << r and 1 << stat masks also need r and stat ids below 32.
    while (slot < n) {
      int r = Engine.randomInt(0, upgradeCount - 1);
      int selectionBit = 1 << r;
      // -- skip entries already picked or whose stat is already offered
      if ((selectionBit & selectionMask) != 0) {
        continue;
      }
      int statBit = 1 << Game.upgradeTable[m][r][0];
      if ((statBit & selectedStatsMask) != 0) {
        continue;
      }
      selectionMask |= selectionBit;
      selectedStatsMask |= statBit;
      comboPlan[slot][0] = Game.upgradeTable[m][r][0];
      comboPlan[slot][1] = Game.upgradeTable[m][r][1];
      slot++;
    }
    selectedStatsMask = 0;
    while (slot < iconSpritesAlt.length) {
      if (forcedStat == 0 || slot != iconSpritesAlt.length - 1) {
        int bonusCount;
        for (bonusCount = 0; Game.bonusTable[m][bonusCount][0] != 0; bonusCount++) {
        }
        int r;
        int bonusBit;
        int statId;
        // Like the upgrade loop, this only ends if enough eligible, distinct bonus entries exist.
        while (true) {
          r = Engine.randomInt(0, bonusCount - 1);
          statId = Game.bonusTable[m][r][0];
          // Ids 101 to 103 share bit 0x02, so at most one of them is offered. Other ids use 1 <<
          // (id - 100), and the unit's current attrs[5] is never offered.
          bonusBit = statId >= 101 && statId <= 103 ? 0x02 : (1 << (statId - 100));
          if (statId != Game.current.playerUnit.attrs[5]) {
            if ((selectedStatsMask & bonusBit) == 0) {
              break;
            }
          }
        }
        selectedStatsMask |= bonusBit;
        comboPlan[slot][0] = Game.bonusTable[m][r][0];
        comboPlan[slot][1] = Game.bonusTable[m][r][1];
      } else {
        comboPlan[slot][0] = forcedStat;
        comboPlan[slot][1] = 0;
      }
      slot++;
    }
    for (slot = 0; slot < iconSpritesAlt.length; slot++) {
      // ids of 100 and above are upgrades, lower ones are stat bonuses
      Link icon = iconSpritesAlt[slot];
      if (comboPlan[slot][0] >= 100) {
        int upgradeId = comboPlan[slot][0] - 100;
        icon.ref.canonical = Game.upgradeNames[upgradeId].canonical;
        if (upgradeId == 15) {
          // Only reached through forcedStat 115, which requires colorSlotIdx >= 0.
          icon.ref.canonical = icon.ref.canonical + " &7[" + Game.current.team[colorSlotIdx].label + "]";
        }
        icon.delay = comboPlan[slot][0] == forcedStat ? 6 : 3;
        icon.description = Game.upgradeDescs[upgradeId].canonical;
      } else {
        icon.ref.canonical = Game.statNames[comboPlan[slot][0]].canonical + " +" + comboPlan[slot][1];
        icon.delay = 0;
        icon.description = Game.statDescs[comboPlan[slot][0]].canonical;
      }
      icon.name = "";
    }
  }

  public static String buildScoreSummary() {
    hudText.setLength(0);
    if (resultMessage.length() > 0) {
      hudText.append("&7").append(resultMessage).append('\r');
    } else {
      // Score is shown multiplied by 100, while the grade uses the truncated raw score.
      hudText.append("&7")
          .append(String.format(Game.localize("SCORE: %d"), Integer.valueOf((int) (Game.current.score * 100))))
          .append('\r');
    }
    if (Game.current.score > 0) {
      hudText.append("&7").append(Game.localize("GRADE:"))
          .append(" ")
          .append(getRankString((int) Game.current.score))
          .append('\r');
    }
    // & 1 keeps the index at 0 or 1.
    String tag = getComboMessage(Game.fighters[Game.current.activeSide & 1].comboCode);
    if (tag.length() == 0) {
      tag = Game.localize("Dull Fight");
    }
    hudText.append("&7").append(Game.localize("VERDICT:")).append(" &4")
        .append(tag)
        .append('\r');
    return hudText.toString();
  }

  public static void layoutMenus() {
    comboMenu.setItems(22, comboMenuItems, comboMenuItems.length);
    controllerMenu.setItems(26, controllerItems, controllerItems.length);
    controllerSetupMenu.setItems(12, controllerSetupItems, controllerSetupItems.length);
    gamepadSetupMenu.setItems(12, gamepadSetupItems, gamepadSetupItems.length);
    // Options and credits menus get the back items with a count of 0.
    optionsMenu.setItems(2, backMenuItems, 0);
    netplayMenu.setItems(15, netplayItems, netplayItems.length);
    tutorialsMenu.setItems(19, tutorialItems, tutorialItems.length);
    upgradeMenu.setItems(21, iconSpritesAlt, iconSpritesAlt.length);
    creditsMenu.setItems(25, backMenuItems, 0);
    createRoomMenu.setItems(37, createRoomItems, createRoomItems.length);
    if (!Platform.usesTouch) {
      controllerSetupItems[1].minCount = Platform.touchLabels[0];
    } else {
      saveSettings();
    }
    Game.bindKey(Game.keyBindings[0], Platform.buttonCodeA);
    Game.bindKey(Game.keyBindings[1], Platform.buttonCodeB);
    Game.bindKey(Game.keyBindings[2], Platform.buttonCodeC);
    Game.bindKey(Game.keyBindings[3], Platform.buttonCodeD);
  }

  public static void showLevelProgress() {
    Game.current.levelLabel = String.format(Game.localize("LEVEL %d"),
        Integer.valueOf(Game.current.playerUnit.level));
    // Levels 20 to 39 map to row 0, 40 to 59 to row 1, and so on. Past the table, a generic
    // message is shown.
    int levelIdx = (Game.current.playerUnit.level / 20) - 1;
    if (levelIdx < Game.levelRanges.length) {
      int colorIdx = Game.levelRanges[levelIdx][0];
      int colorId = Game.levelRanges[levelIdx][1];
      messageText = "";
      for (int k = 0; k < Game.unlockLevels.length; k++) {
        // Entries of 0 or less never unlock by level. When several unlock at once, the last one's
        // message is kept.
        if (Game.unlockLevels[k] > 0 && Game.current.playerUnit.level >= Game.unlockLevels[k]
            && !Game.isUnlocked(k)) {
          Game.unlockedFlags[k] = 1;
          messageText = Game.localizeFormat("%s Unlocked!", Game.unlockTitles[k]).replace("%s",
              Game.unlockValues[k]).toUpperCase();
          unlockStyle = 0x001c;
          messageCount = k + 0x00D2;
          unlockParam = 0;
          initFighterList();
          if (k == 8) {
            Game.applyUnlockEffect((Fighter) null, 1, colorId);
          }
        }
      }
      if (colorId > 0 && Game.colorBest[colorIdx] < colorId) {
        Game.colorBest[colorIdx] = colorId;
        // colorBest is still raised when an unlock message already took the slot; only the colour
        // message is skipped.
        if (messageText.length() == 0) {
          messageText = Game.localize("&1%s&5 Color Unlocked!")
              .replace("%s", Game.colorNames[colorId].canonical);
          messageCount = 0x00D2 + colorIdx;
          unlockStyle = 0x001c;
          unlockParam = Game.colorSlot(Game.current.activeSide ^ 1, colorId);
        }
      }
    } else {
      messageText = Game.localize("New Color Obtained!");
      messageCount = 0x00D2 + Game.current.slots[playerSlot];
      unlockStyle = 0x000E;
      unlockParam = 0x1400;
    }
    // Runs on every call, so energy is spent and state saved whether or not anything unlocked.
    Game.current.playerUnit.energy = 0;
    Engine.saveState();
  }

  public static void likeGame() {
    Engine.playSound(25);
    if (!Game.current.likedIds.contains(ServerConnection.clock.userName)) {
      // likedIds is a '|'-separated list. State is saved before the leaderboard call.
      Game.current.likedIds += ServerConnection.clock.userName + "|";
      Engine.saveState();
      ServerConnection.clock.flag = 1;
      setLeaderboard("LIKE|" + ServerConnection.clock.userName);
    }
  }

  public static void loadReplays() {
    // Loads only into an empty list, so repeated calls don't duplicate replays.
    if (replays.size() != 0) {
      return;
    }
    int c;
    // A null buffer asks only for the stored size; the second call fills the buffer.
    c = Engine.platform.readStore("replays", null);
    if (c > 0) {
      PacketBuffer buf = new PacketBuffer(c);
      Engine.platform.readStore("replays", buf.data);
      // Only whole 16384-byte records are read. A trailing partial record is dropped.
      int n = c / 16384;
      for (int i = 0; i < n; i++) {
        int offset = i * 16384;
        Chunk replay = new Chunk(buf.data, offset, c);
        buf.position = offset;
        replay.readFrom(buf);
        replays.add(0, replay);
      }
    }
  }

  public static void pickRandomSlot() {
    int slotMask = Engine.bitCount(Game.current.unlockFlags);
    int slot = Engine.randomInt(0, 9);
    // A count, not a mask. With 9 or more unlocks the player is put on slot 8.
    if (slotMask < 9) {
      // -- find a random slot that is not unlocked yet, never slot 8
      while ((Game.current.unlockFlags & (1 << slot)) != 0
          || //
          Game.slotLocked[slot] < 0
          || //
          slot == 8) {
        slot = Engine.randomInt(0, 9);
      }
    } else {
      slot = 8;
    }
    Game.current.slots[playerSlot] = slot;
  }

  public static boolean checkRatePrompt() {
    if (Game.current.ratePromptState < 0) {
      return false;
    }
    // the low 15 bits count the prompts shown so far; the wait grows with each one
    int requiredElapsed = Platform.hasFlag("B")
        ? (600)
        : (((Game.current.ratePromptState & 0x7fff) * 2 + 7) * 60
            * 60);
    if (Game.elapsedTime <= requiredElapsed) {
      return false;
    }
    if (menuTimer > 0) {
      return false;
    }
    if (lastMessage != null) {
      // With a pending message and two or more active button groups, prompting stops for good,
      // because a negative state returns false at the top.
      if (ButtonGroup.activeCount() >= 2) {
        Game.current.ratePromptState = -1;
        return false;
      }
      Game.showPopup(lastMessage, labelStrings, lineCount, lineX, lineY, 30);
    } else {
      if (ServerConnection.latestUrl.length() <= 5) {
        return false;
      }
      // Bit 0x8000 suppresses only the rating notice, not a pending lastMessage popup.
      if ((Game.current.ratePromptState & 0x8000) != 0) {
        return false;
      }
      Game.showNotice(Game.localize("Are you enjoying Slashers?\rPlease rate us to support our development."), 400, 0, 50);
    }
    // Counting the prompt and restarting the clock makes the next wait longer.
    Game.current.ratePromptState++;
    Game.elapsedTime = 0;
    return true;
  }

  public static void writeEntries() {
    for (int i = 0; i < cardCount; i++) {
      SpanInfo latest = cardSlots[i];
      // Only cards whose endIndex matches the current screen are drawn. Style 1 cards get a second
      // pass.
      if (currentScreen != latest.endIndex) {
        continue;
      }
      Engine.platform.drawSpans(latest.startIndex, latest.colors, null, null, 0);
      if (latest.styleId == 1) {
        Engine.platform.drawSpans(
            latest.startIndex,
            latest.colors,
            null,
            null,
            0x1700);
      }
    }
  }

  public static void clearFighterStats() {
    for (int side = 0; side < 2; side++) {
      Fighter f = Game.fighters[side];
      f.unitTotal = 0;
      f.stepCount = 0;
      f.tierTwo = 0;
      f.versionNo = 0;
    }
  }

  public static void saveReplays() {
    try {
      OutputStream replayFile = Engine.platform.openOutput("replays.bin", false);
      PacketBuffer buf = new PacketBuffer(16384);
      // Writes from the last replay to the first. loadReplays inserts each at index 0, so [A, B]
      // is saved as B, A and read back as [A, B].
      for (int i = replays.size() - 1; i >= 0; i--) {
        Chunk replay = replays.get(i);
        buf.position = 0;
        // The buffer is reused and always written in full, so every record is exactly 16384 bytes.
        replay.writeTo(buf);
        replayFile.write(buf.data, 0, 16384);
      }
      replayFile.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
