package game;

import app.save.ButtonGroup;
import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.UnitRecord;
import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class GameMenu extends GameLoader {
   public static boolean coinAnimating;
   public static int highlightBitsHigh;
   public static int highlightBits;
   public static int passwordPending;
   public static float editOffset;
   public static boolean profileSynced;
   public static int bannerCount;
   public static int menuSelection;
   public static String noticeText;
   public static MenuScreen activeMenu;
   public static int noticeOptionCount;
   public static int noticeIcon;
   public static int noticeDelay;
   public static int scrollOffset;
   public static int coinFont;
   public static int coinAnimTimer;
   public static boolean saveAfterCoinAnim;
   public static MenuScreen roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3F, 2);
   public static MenuScreen gameOptionsMenu = new MenuScreen(GameState.styledText("GAME OPTIONS"), 25, 25, 190, 200, 25, 0.32F, 2);
   public static MenuScreen extraContentMenu = new MenuScreen(GameState.styledText("EXTRA CONTENT"), 25, 25, 190, 200, 25, 0.32F, 2);
   public static MenuScreen actionMenu = new MenuScreen(GameState.styledText("MENU"), 25, 25, 160, 200, 24, 0.3F, 2);
   public static int currentScreen = 0;
   public static String playerName = "";
   public static String menuTextP = "";
   public static String email = "";
   public static boolean menuLoaded = false;
   public static boolean registered = false;
   public static Vector<PlayerInfo> leaderboard;
   public static SpanInfo[] banners;
   public static StringBuffer codeBuffer;
   public static int[] highlightFlags;
   public static InternedName[] bannerTable;
   public static Link[] buttonSpritesAlt;
   public static Link backButton2;
   public static Link backButton;
   public static Link bossBattleItem;
   public static Link backItem;
   public static Link[] fighterSlots;
   public static Link[] comboNodes;
   public static String[] commandNames;
   public static String commandLog;
   public static String pendingSkin;
   public static String leaderboardData;
   public static String[] choiceLabels;
   public static Link[] continueOptions;
   public static String[] labelStrings;
   public static boolean coinDisplayReady;

   public static int addPlayerEntry(String name, String flagInfo, int duration) {
      // Names are unique in the room menu, and a known name returns its existing slot unchanged.
      for (int i = 0; i < roomMenu.itemCount; ++i) {
         if (buttonSpritesAlt[i].ref.canonical.equals(name)) {
            return i;
         }
      }

      int slot = roomMenu.itemCount++;
      Link entry = buttonSpritesAlt[slot];
      if (entry == null) {
         entry = buttonSpritesAlt[slot] = new Link(InternedName.intern("_SLASHERS" + slot), GameState.defaultStyle, 0, slot + 20);
      }

      entry.ref.canonical = name;
      String tag = ":" + name + ":";
      if (ServerConnection.localPlayer.chatLines.contains(tag)) {
         // In this branch the icon is not set, so a reused slot keeps its earlier icon.
         entry.cost = highlightFlags[1];
      } else {
         entry.cost = 255;
         // Only a flagInfo longer than 2 characters gives a flag. "US42" gives "flags/us" with
         // delay 42, while "US" gives "flags/zz" with delay 0.
         entry.icon = flagInfo.length() > 2 ? "flags/" + GameLoader.toLower(flagInfo.substring(0, 2)) : "flags/zz";
      }

      // the three tag lists fill the low, middle and high byte of the colour
      entry.cost |= ServerConnection.localPlayer.frameDelay.contains(tag) ? highlightBits << 8 : 0;
      entry.cost |= ServerConnection.localPlayer.lineCount.contains(tag) ? highlightBitsHigh << 16 : 0;
      entry.delay = flagInfo.length() > 2 ? Integer.parseInt(flagInfo.substring(2)) : 0;
      entry.duration = duration;
      entry.name = null;
      return slot;
   }

   public static void processServerLines(boolean initial) {
      if (ServerConnection.pushPending) {
         // The push is sent only for a registered player with a name of at least 4 characters and
         // a menuTextP of exactly 16 characters. The flag is cleared either way, so the push is
         // never retried.
         if (registered && playerName.length() >= 4 && menuTextP.length() == 16) {
            ServerConnection.setCompressedData(playerName, menuTextP, "PUSH|0");
         }

         ServerConnection.pushPending = false;
      }

      if (initial) {
         pendingSkin = "";
         bannerCount = 0;
         noticeText = null;
      }

      int optionCount = 0;

      for (int line = 0; line < ServerConnection.lineCount; ++line) {
         try {
            // An exception is caught per line, so a bad number or a missing field drops only that
            // line. Any fields that line had already assigned keep their new values.
            int fieldCount = GameLoader.splitOn(choiceLabels, choiceLabels.length, ServerConnection.chatLines[line], ';');
            if (fieldCount > 3 && GameEngine.matchesFlags(choiceLabels[0])) {
               char type = choiceLabels[1].charAt(0);
               if (initial && (type == 'V' || type == 'S' || type == 'L')) {
                  commandNames[optionCount] = choiceLabels[3];
                  String label = commandLog.contains(choiceLabels[3]) ? GameState.translate("New") : null;
                  continueOptions[optionCount] = new Link(InternedName.intern(choiceLabels[2]), GameState.defaultStyle, 0, -700 - optionCount);
                  continueOptions[optionCount].name = label;
                  // With four or fewer fields the slot becomes null, but optionCount still
                  // advances. The menu can therefore receive null items.
                  if (fieldCount > 4) {
                     continueOptions[optionCount].description = choiceLabels[4];
                  } else {
                     continueOptions[optionCount] = null;
                  }

                  ++optionCount;
                  // When several 'S' lines have ids not yet in commandLog, the last one wins.
                  if (choiceLabels[1].equals("S") && !commandLog.contains(choiceLabels[3])) {
                     pendingSkin = choiceLabels[3];
                  }
               } else if (!initial && type == 'P' && fieldCount > 7) {
                  noticeOptionCount = Integer.parseInt(choiceLabels[4]);
                  noticeIcon = Integer.parseInt(choiceLabels[5]);
                  noticeDelay = Integer.parseInt(choiceLabels[6]);

                  for (int i = 0; i < noticeOptionCount; ++i) {
                     // Option labels are numbered from 1, so three options give "&1…", "&2…" and
                     // "&3…".
                     labelStrings[i] = "&" + (i + 1) + GameState.translate(choiceLabels[i + 7]);
                  }

                  // The server sends line breaks as the two characters backslash and r. They
                  // become a real carriage return before the body is split into title (parts[0])
                  // and body (parts[1]).
                  String body = choiceLabels[3].replace("\\r", "\r");
                  String[] parts = new String[8];
                  GameLoader.splitOn(parts, 8, body, '\r');

                  // "$id" and "#id" stand for an item's title and details
                  for (int i = 0; i < ButtonGroup.count; ++i) {
                     ButtonGroup item = ButtonGroup.all[i];
                     parts[1] = parts[1].replace("$" + item.id, GameState.translate(item.title));
                     parts[1] = parts[1].replace("#" + item.id, GameState.translate(item.details));
                  }

                  parts[0] = GameState.translate(parts[0]);
                  noticeText = parts[0] + "\r\r" + parts[1];
                  // A notice with a given id (field 2) opens a dialog only once, because the id is
                  // then added to commandLog with a "|" separator.
                  if (!commandLog.contains(choiceLabels[2])) {
                     GameState.showDialog(noticeText, labelStrings, noticeOptionCount, noticeIcon, noticeDelay, 30);
                     commandLog = commandLog + "|" + choiceLabels[2];
                  }
               } else if (initial && type == 'N' && fieldCount > 3) {
                  GameState.instance.news = InternedName.intern(choiceLabels[3]);

                  // Fields 2 and 3 form the first (language, text) pair. For
                  // "x;N;en;Hello;de;Hallo", the news is "Hello", and it becomes "Hallo" when the
                  // language code is "de".
                  for (int i = 2; i < fieldCount; i += 2) {
                     if (choiceLabels[i].equals(GameEngine.languageCode)) {
                        GameState.instance.news.canonical = choiceLabels[i + 1];
                     }
                  }
               } else if (initial && (type == 'B' || type == 'C') && fieldCount > 8 && bannerCount < banners.length) {
                  SpanInfo banner = new SpanInfo();
                  banner.startIndex = GameLoader.platform.loadTexture(ServerConnection.cacheFile(choiceLabels[2]).replace(".png", ""), true, 0);
                  banner.text = choiceLabels[3];
                  banner.endIndex = Integer.parseInt(choiceLabels[4]);
                  banner.colors[0] = Float.parseFloat(choiceLabels[5]);
                  banner.colors[1] = Float.parseFloat(choiceLabels[6]);
                  banner.colors[2] = Float.parseFloat(choiceLabels[7]);
                  banner.colors[3] = Float.parseFloat(choiceLabels[8]);
                  banners[bannerCount++] = banner;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (optionCount > 0) {
         // The back button is placed after the last option, so continueOptions needs room for
         // optionCount + 1 entries. When no options were read, the menu keeps its earlier items.
         continueOptions[optionCount] = backButton;
         extraContentMenu.setItems(30, continueOptions, optionCount + 1);
      }

   }

   public static void buildFighterMenu(int maxCount, int spacing, InternedName footer) {
      // The first maxCount slots hold back buttons as placeholders. Fighters are appended after
      // them, with maxCount as the write index. For example, maxCount 2 with fighters 0 and 3
      // available gives [back, back, f0, f3, back] and 5 items.
      for (int i = 0; i < maxCount; ++i) {
         comboNodes[i] = backButton;
      }

      for (int fighter = 0; fighter < 10; ++fighter) {
         if (GameState.isFighterAvailable(fighter)) {
            if (fighterSlots[fighter] == null) {
               // One Link per fighter is cached and reused. Its ref is replaced on each build.
               fighterSlots[fighter] = new Link(InternedName.intern(""), GameState.defaultStyle, 0, 0);
            }

            comboNodes[maxCount] = fighterSlots[fighter];
            comboNodes[maxCount].ref = InternedName.intern("FIGHTER_FULLNAMES" + fighter);
            comboNodes[maxCount].ref.canonical = GameState.fighterFullNames[fighter];
            comboNodes[maxCount].maxCount = 0;
            comboNodes[maxCount].currentCount = 0;
            comboNodes[maxCount].minCount = spacing + fighter;
            comboNodes[maxCount].name = "";
            ++maxCount;
         }
      }

      comboNodes[maxCount] = backButton;
      actionMenu.setItems(20, comboNodes, maxCount + 1);
      actionMenu.footerLabel = footer;
      changeScreen(20);
   }

   public static void loadLeaderboard(PacketBuffer packet) {
      int offset = packet.indexOf("DATA", 6);
      if (offset > 0) {
         packet.position = offset;
         ServerConnection.localPlayer.rankTotal = packet.readInt();
         int first = packet.readInt();
         int last = packet.readInt();
         PlayerInfo[] entries;
         PlayerInfo entry;
         int count;
         if (leaderboardData.startsWith("LB|J")) {
            // In "LB|J" mode the range is half-open, [first, last). The other mode below includes
            // last, so first 0 and last 9 give 9 rows here and 10 rows there.
            count = last - first;
            entries = new PlayerInfo[count];
            leaderboard.clear();

            for (int rank = first; rank < last; ++rank) {
               entry = new PlayerInfo();
               entries[rank - first] = entry;
               entry.seatIndex = rank + 1;
               entry.name = packet.readString();
               // The level arrives as an integer and is shown divided by 20 with two decimals, so
               // 250 is shown as "12.50".
               float level = packet.readInt();
               entry.wins = packet.readByte();
               // The wins byte is still read so later fields stay aligned, but this mode shows no
               // wins value.
               entry.wins = -1;
               entry.hostLevel = packet.readByte();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + GameState.translate("LEVEL") + " &4" + String.format("%.2f", level / 20.0F);
               entry.avatarUrl = null;
               entry.lobbyIndex = 0;
               leaderboard.add(entry);
            }
         } else {
            count = last - first + 1;
            entries = new PlayerInfo[count];
            // "LB|TOP" merges into the current list instead of replacing it. Ranks are 0-based on
            // the wire and stored as seatIndex rank + 1.
            if (!leaderboardData.startsWith("LB|TOP")) {
               leaderboard.clear();
            }

            for (int rank = first; rank <= last; ++rank) {
               // reuse an entry already holding this rank
               entry = null;
               for (int i = 0; i < leaderboard.size(); ++i) {
                  PlayerInfo existing = leaderboard.get(i);
                  if (existing.seatIndex == rank + 1) {
                     entry = existing;
                     break;
                  }
               }

               if (entry == null) {
                  entry = new PlayerInfo();
                  leaderboard.add(entry);
               }

               entries[rank - first] = entry;
               entry.seatIndex = rank + 1;
               entry.name = packet.readString();
               entry.regionCode = packet.readInt();
               entry.wins = packet.readByte();
               entry.hostLevel = packet.readByte();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + entry.regionCode + " &4%%" + entry.hostLevel;
               entry.avatarUrl = null;
               entry.lobbyIndex = 0;
            }
         }

         // Each marker byte is read even when it does not match. If the 'K' block is absent, its
         // test has already used the byte that the 'I' test reads next. So the 'K' block must come
         // before the 'I' block in the packet.
         if ((char) packet.readByte() == 'K') {
            for (int i = 0; i < count; ++i) {
               entry = entries[i];
               codeBuffer.setLength(2);
               codeBuffer.setCharAt(0, (char) Character.toLowerCase(packet.readByte()));
               codeBuffer.setCharAt(1, (char) Character.toLowerCase(packet.readByte()));
               entry.avatarUrl = codeBuffer.toString();
            }
         }

         if ((char) packet.readByte() == 'I') {
            for (int i = 0; i < count; ++i) {
               entry = entries[i];
               entry.seatIndex = packet.readInt();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + entry.regionCode + " &4%" + entry.hostLevel;
            }
         }

         // This is a stable bubble sort by seatIndex. Merged rows and rows renumbered by the 'I'
         // block can arrive out of order.
         int size = leaderboard.size();
         if (size >= 2) {
            boolean swapped = true;
            while (swapped) {
               swapped = false;

               for (int i = 1; i < size; ++i) {
                  PlayerInfo current = leaderboard.get(i);
                  PlayerInfo previous = leaderboard.get(i - 1);
                  if (previous.seatIndex > current.seatIndex) {
                     leaderboard.set(i, previous);
                     leaderboard.set(i - 1, current);
                     swapped = true;
                  }
               }
            }
         }

         // Each row is 20 units tall. For example, 30 rows with a height of 200 give a maxScroll
         // of 400, and the value never goes below 0.
         activeMenu.maxScroll = Math.max(0, leaderboard.size() * 20 - activeMenu.height);
      }
   }

   public static boolean loadProfile(PacketBuffer packet) {
      boolean changed;
      if (!registered) {
         registered = true;
         ServerConnection.localPlayer.prefs.put("REG", "1");
         email = packet.getString("EMAIL", email);
         changeScreen(11);
         changed = true;
      } else {
         changed = false;
      }

      // Any pending value clears PRESET. Only the value 1 also grants 500 and plays a sound.
      if (passwordPending != 0) {
         ServerConnection.localPlayer.prefs.put("PRESET", "0");
         if (passwordPending == 1) {
            advanceTimer(500.0F, true, true);
            playSound(14);
         }

         passwordPending = 0;
         changed = true;
      }

      String news = packet.getString("NEWS", null);
      GameState state = GameState.instance;
      state.news = news != null ? InternedName.intern(news) : state.news;
      String purchases = packet.getString("BUY", "");
      if (purchases.length() > 1) {
         StringTokenizer tokenizer = new StringTokenizer(purchases, ",");

         while (tokenizer.hasMoreTokens()) {
            ButtonGroup item = ButtonGroup.find(tokenizer.nextToken());
            if (item != null) {
               item.bought = true;
               // Only consumable items increase quantity here. Other items are only unlocked.
               applyPurchase(item, item.consumable);
               changed = true;
            }
         }
      }

      // COINS acts as the gate. Without it, none of the unit, time, colour or fighter data below
      // is applied.
      int coins = packet.getInt("COINS", -1, 6);
      if (coins != -1) {
         UnitRecord previous = null;

         for (int slot = 0; slot < 5; ++slot) {
            String data = packet.getString("J" + slot, null);
            if (data != null) {
               // A "*" slot receives the record that an earlier slot set aside in this same loop.
               // Each set-aside record is used only once.
               if (data.equals("*")) {
                  GameState.instance.unitSlots[slot] = previous;
                  previous = null;
               } else {
                  UnitRecord record = GameState.instance.unitSlots[slot];
                  if (record == null) {
                     GameState.instance.unitSlots[slot] = new UnitRecord();
                     record = GameState.instance.unitSlots[slot];
                  } else if (menuLoaded) {
                     if (record.progress > 0) {
                        previous = record;
                        GameState.instance.unitSlots[slot] = new UnitRecord();
                     }

                     record = GameState.instance.unitSlots[slot];
                  }

                  record.deserialize(data, false);
               }
            }

            if (GameState.instance.activeUnit == null && GameState.instance.unitSlots[slot].energy >= 0) {
               GameState.instance.activeUnit = GameState.instance.unitSlots[slot];
            }
         }

         String arcadeTime = packet.getString("ATIME", null);
         String journeyTime = packet.getString("JTIME", null);
         if (arcadeTime != null) {
            GameState.arcadeTime = Long.parseLong(arcadeTime);
         }

         if (journeyTime != null) {
            GameState.journeyTime = Long.parseLong(journeyTime);
         }

         String playCounts = packet.getString("PLAYC", null);
         if (playCounts != null) {
            GameLoader.parseInts(playCounts, GameState.instance.playCounts, 10);
         }

         // Once the menu has loaded, the COINS value is added to the current coins. Before that,
         // it replaces them.
         if (menuLoaded) {
            GameState.instance.coins += (float) coins;
         } else {
            GameState.instance.coins = coins;
         }

         GameState.instance.arcadeLevel = packet.getInt("ACADE", GameState.instance.arcadeLevel, 6);
         GameState.instance.endings = packet.getInt("ENDI", GameState.instance.endings, 6);
         GameState.instance.extraEndings = packet.getInt("IENDI", GameState.instance.extraEndings, 6);
         String gameTime = packet.getString("GTIME", null);
         if (gameTime != null) {
            // The value is multiplied by 60 cubed, that is 216000, so "1.5" becomes 324000.
            GameState.gameTime = (long) (Double.parseDouble(gameTime) * 60.0 * 60.0 * 60.0);
         }

         String colors = packet.getString("CUSTCL", "");
         if (colors.length() > 0) {
            GameLoader.loadColors(colors);
         }

         String fighterFlags = packet.getString("UNF", null);
         if (fighterFlags != null) {
            GameLoader.parseInts(fighterFlags, GameState.fighterFlags, 10);
            initFighterList();
         }

         if (currentScreen == 23) {
            showFighterMenu();
         }

         email = packet.getString("EMAIL", email);
         coinDisplayReady = true;
         profileSynced = true;
      }

      return changed;
   }

   public static void applyPurchase(ButtonGroup item, boolean apply) {
      if (item != null) {
         item.unlocked = true;
         if (apply) {
            if (item.consumable) {
               ++item.quantity;
            } else {
               item.quantity = 1;
            }
         }

         if (item == ButtonGroup.tierUnlockDeluxe || item == ButtonGroup.tierUnlock || item == ButtonGroup.basicTierUnlock || item == ButtonGroup.tierUnlockPlus || item == ButtonGroup.fullUnlock || item == ButtonGroup.fullUnlockWithCoins || item == ButtonGroup.syncFighterUnlocks) {
            // Only fullUnlock sets every fighter to tier 6. syncFighterUnlocks raises only
            // fighters whose own unlock item is already unlocked.
            boolean allTiers = item == ButtonGroup.fullUnlock;
            boolean allFighters = item != ButtonGroup.syncFighterUnlocks;
            GameState.unlocksChanged = true;
            if (!allTiers && item != ButtonGroup.basicTierUnlock) {
               ButtonGroup.bonusFighterUnlock.unlocked = true;
            }

            for (int fighter = 0; fighter < 10; ++fighter) {
               if (allTiers) {
                  GameState.fighterTiers[fighter] = 6;
                  GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  // 1023 sets the low ten bits.
                  GameState.instance.endings = 1023;
               } else {
                  ButtonGroup fighterUnlock = ButtonGroup.find("unlock_" + GameState.fighterIds[fighter]);
                  if (allFighters || fighterUnlock != null && fighterUnlock.unlocked) {
                     // Math.max means a purchase never lowers a tier that is already higher.
                     GameState.fighterTiers[fighter] = Math.max(allTiers ? 6 : 4, GameState.fighterTiers[fighter]);
                     GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  }
               }
            }

            if (apply) {
               if (item == ButtonGroup.tierUnlock || item == ButtonGroup.tierUnlockPlus || item == ButtonGroup.tierUnlockDeluxe || item == ButtonGroup.fullUnlock) {
                  // fullUnlock sets the boss battle count to zero. The other tier unlocks refill
                  // currentCount up to the existing maxCount.
                  bossBattleItem.maxCount = allTiers ? 0 : bossBattleItem.maxCount;
                  bossBattleItem.currentCount = bossBattleItem.maxCount;
               } else if (item == ButtonGroup.fullUnlockWithCoins) {
                  GameState.instance.coins += 100000.0F;
                  // editOffset follows the coin grant only while it is positive.
                  if (editOffset > 0.0F) {
                     editOffset += 100000.0F;
                  }
               }
            }

            beginGame(apply);
         } else if (item == ButtonGroup.firstFighterUnlock || item == ButtonGroup.fourthFighterUnlock || item == ButtonGroup.thirdFighterUnlock || item == ButtonGroup.secondFighterUnlock || item == ButtonGroup.fifthFighterUnlock || item == ButtonGroup.bonusFighterUnlock) {
            for (int fighter = 0; fighter < 10; ++fighter) {
               if (item.id.equals("unlock_" + GameState.fighterIds[fighter])) {
                  GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  GameState.fighterTiers[fighter] = Math.max(4, GameState.fighterTiers[fighter]);
               }
            }

            beginGame(apply);
         } else if (item == ButtonGroup.premiumUnlock) {
            GameState.unlocksChanged = true;
            beginGame(apply);
         } else if ((item == ButtonGroup.smallCoinPack || item == ButtonGroup.smallCoinPackAlt) && apply) {
            advanceTimer(5000.0F, true, true);
            if (editOffset > 0.0F) {
               editOffset += 5000.0F;
            }

            playSound(26);
         } else if (item == ButtonGroup.largeCoinPack && apply) {
            advanceTimer(20000.0F, true, true);
            if (editOffset > 0.0F) {
               editOffset += 20000.0F;
            }

            playSound(26);
         }

         playCue();
      }

   }

   public static void drawCoinCounter(int x, int y, int align) {
      // The counter draws nothing until coinDisplayReady is set, unless an animation is still
      // counting down.
      if (coinAnimating && coinAnimTimer > 0) {
         --coinAnimTimer;
      } else if (!coinDisplayReady) {
         return;
      }

      // move a tenth of the pending coins into the total each frame
      if (coinAnimTimer < 100) {
         GameState state = GameState.instance;
         float pending = state.pendingCoins;
         if (pending > 0.0F) {
            // With 1000 pending, 100 moves first, then 90, then 81. After 44 frames, 9.69 remain,
            // and the next frame adds them at once, ends the animation and runs any pending save.
            if (pending <= 10.0F) {
               state.coins += pending;
               state.pendingCoins = 0.0F;
               coinAnimTimer = 0;
               coinAnimating = false;
               coinDisplayReady = true;
               if (saveAfterCoinAnim) {
                  saveAfterCoinAnim = false;
                  saveState();
               }
            } else {
               float step = pending / 10.0F;
               state.coins += step;
               state.pendingCoins = pending - step;
            }
         }
      }

      GameState state = GameState.instance;
      String text;
      if (state.pendingCoins == 0.0F) {
         text = String.valueOf((int) state.coins);
      } else {
         text = String.format("%d &1(+%d)", (int) state.coins, (int) GameState.instance.pendingCoins);
      }

      platform.setFont(coinFont);
      // The 0.2 width scale matches the 0.2 text scale used below. This keeps the right-aligned
      // text flush to 320 - x.
      float width = platform.measureText(text) * 0.2F;
      GameEngine engine = platform;
      int texture = Sprites.sheets[15].textureIds[0];
      float top = y;
      // The 20-unit icon sits 18 units before the text, on whichever side align selects.
      engine.drawImage(texture, GameState.iconRect(align == 0 ? x : 320 - x - width - 18.0F, top, 20.0F, 20.0F), Sprites.sheets[15].regions[280].bounds(), null, 0);
      GameLoader.drawText(text, GameState.textRect(align == 0 ? x + 18 : 320 - x - width, top, 320.0F, 20.0F), GameEngine.textColor, 2, 0.2F);
   }
}
