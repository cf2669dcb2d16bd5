package game;

import app.text.StringUtils;
import app.save.Chunk;
import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.StatBlock;
import app.debug.ServerConnection;
import java.io.OutputStream;
import java.util.Vector;

public class GameMenu extends Engine {

    public static boolean bossMode                       = false;

    public static float editOffset                       = 0.0F;

    public static int cursor                    = 0;
    public static int[]       currentPalette          = null;

    public static int keyBindingIndex;

    public static MenuScreen optionsMenu = new MenuScreen(null, 25, 50, 270, 150, 25, 0.5F, 3);
    public static MenuScreen roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3F, 2);

    public static MenuScreen commandListMenu = new MenuScreen(Game.localizedTitle("COMMAND LISTS"), 25, 25, 200, 200, 25, 0.32F, 2);

    public static int currentScreen = 0;
    // sprite id of the portrait shown for the current fighter
    public static int fighterWidgetId = -1;

    // cursor cell per player (column, row)
    public static int[]       cursorX  = new int[2];
    public static int[]       cursorY  = new int[2];

    // controls entry waiting for a key press (-1 = none)
    public static int pendingKey                          = -1;
    // player name shown in the options menu
    public static String          playerName             = "";

    public static Vector<Chunk> replays;
    public static String resultMessage;
    public static int activePlayer;
    public static int playerSlot;

    /**
     * Indexed by stage index and gives the stage's thumbnail cell.
     */
    public static final int[] charWidths;

    public static int[] charOffsets;

    public static InternedName[]      bannerTable            = null;
    public static int[]       buttonValues         = null;
    /**
     * Maps a fighter id to its roster slot.
     */
    public static int[]       fighterToSlot;
    public static Link[] menuItems                                   = null;
    public static Link[] buttonSpritesAlt            = null;

    public static final InternedName[] buttonGroup;

    public static Link backButton;

    public static Link backItem;

    public static Link comboButton;

    public static Link colorMenuItem                                    = null;

    public static Link controlModeButton;

    public static final int[] buttonOffsets;

    public static final int[] altKeyMapOrder;

    public static Link[] controllerSetupItems;

    public static String              leaderboardData                   = null;

    public static String[] choiceLabels;

    public static final int[] fighterColumns;
    public static final int[] fighterRows;

    public static void initFighterList() {
        int count = 0;
        for (int i = 0; i < 10; i++) {
            if (Game.isFighterUnlocked(i)) {
                count++;
            }
        }

        // menuItems needs count + 2 entries: the back item, one per unlocked fighter, and the back
        // button.
        menuItems[0] = backItem;

        // one menu entry per unlocked fighter
        int slot = 0;
        for (int i = 0; i < 10; i++) {
            if (Game.isFighterUnlocked(i)) {
                bannerTable[slot] = InternedName.intern("FIGHTER_FULLNAMES" + i);
                bannerTable[slot].canonical = Game.fighterNames[i];
                // The value stored is fighter id + 1210, so fighter 3 maps to 1213.
                charOffsets[slot] = i + 1210;
                buttonValues[slot] = i;
                // Locked fighters keep whatever slot they had before.
                fighterToSlot[i] = slot;
                menuItems[++slot] = new Link(bannerTable[slot - 1], Game.fighterItemStyle, 0, -7);
            }
        }

        // back button at end
        menuItems[count + 1] = backButton;
        commandListMenu.setItems(9, menuItems, count + 2);

        // assign the roster to each fighter picker
        InternedName[] options = bannerTable;
        int[]       bannerIds  = charOffsets;
        comboButton.options = options;
        comboButton.values = bannerIds;
        comboButton.maxCount = count;
        comboButton.visibleCount = count;
        colorMenuItem.options = options;
        colorMenuItem.values = bannerIds;
        colorMenuItem.maxCount = count;
        colorMenuItem.visibleCount = count;
        Game.fighterPicker.options = bannerTable;
        Game.fighterPicker.values = charOffsets;
        Game.fighterPicker.maxCount = count;
        Game.fighterPicker.visibleCount = count;
        // keep the picker's selection inside the roster
        if (Game.fighterPicker.minCount < 0 || Game.fighterPicker.minCount >= count) {
            Game.fighterPicker.minCount = 0;
        }
        buttonGroup[0].canonical = playerName.length() == 0 ? Game.localize("<Not Set>") : playerName;
        // fill the picker with the stage names
        if (Game.stageList != null) {
            controlModeButton.options = InternedName.fromArray(Game.stageList.names, Game.stageList.count);
            controlModeButton.maxCount = Game.stageList.count;
        }
    }

    public static int applyPowerUp(int statSlot, int cost) {
        int hpCap;
        // Below a width of 0x4b1 the caps are 25 for direct stat bonuses and 40 for slot 4. From
        // that width on, both caps are 99.
        if (Game.instance.stats.width < 0x4b1) {
            hpCap = 25;
        } else {
            hpCap = 99;
        }
        int baseCap;
        if (Game.instance.stats.width < 0x4b1) {
            baseCap = 40;
        } else {
            baseCap = 99;
        }
        int bonus = cost;
        int[] slots;
        // A positive cost is a bonus added to statSlot. Otherwise statSlot is an item code.
        // Returns -1 when a cap or the width limit is already reached, and 0 otherwise, including
        // for unknown codes.
        if (bonus > 0) {
            slots = Game.instance.stats.slots;
            if (slots[statSlot] >= hpCap) {
                Game.instance.stats.slots[statSlot] = hpCap;
                return -1;
            }
            slots[statSlot] = Math.min(hpCap, slots[statSlot] + bonus);
        } else {
            switch (statSlot) {
                case 100: {
                    StatBlock stats;
                    // Rejected when the increase would bring width to 1200 or more.
                    if ((stats = Game.instance.stats).width + 30 >= 1200) {
                        return -1;
                    }
                    stats.weight += 600.0F;
                    stats.ratio += 300.0F;
                    stats.width += 30;
                    showLevelProgress();
                }
                break;
                case 104:
                case 105:
                    // Slot 5 records the last applied item code.
                    Game.instance.stats.slots[5] = statSlot;
                    break;
                case 109:
                case 110:
                case 111:
                case 112:
                    Game.instance.stats.slots[5] = statSlot;
                    break;
                case 113:
                    StatBlock stats;
                    ++(stats = Game.instance.stats).bonusCount;
                    break;
                case 114:
                    Game.instance.stats.slots[5] = statSlot;
                    break;
                case 101:
                case 102:
                case 103:
                    // Codes 101, 102 and 103 add 5, 10 and 15 to slot 4, capped at baseCap.
                    bonus = (statSlot - 101 + 1) * 5;
                    slots = Game.instance.stats.slots;
                    if (slots[4] >= baseCap) {
                        Game.instance.stats.slots[4] = baseCap;
                        return -1;
                    }
                    slots[4] = Math.min(baseCap, slots[4] + bonus);
                    break;
                case 107:
                    slots = Game.instance.stats.slots;
                    // The compound assignment truncates back to int. For example, 25 becomes 18.
                    slots[0] *= 0.75F;
                    slots = Game.instance.stats.slots;
                    slots[1] *= 0.75F;
                    slots = Game.instance.stats.slots;
                    slots[2] *= 0.75F;
                    slots = Game.instance.stats.slots;
                    slots[3] *= 0.75F;
                    Game.instance.stats.slots[5] = 107;
                    break;
                case 108:
                    Game.instance.stats.slots[5] = 108;
                    break;
            }
        }
        return 0;
    }

    /**
     * Moves the player's cursor to the cell of the selected fighter, shows its portrait
     * and updates the name label.
     *
     * @param start also reset the color choice and apply the fighter's palette.
     */
    public static void refreshSlot2(int player, boolean start) {
        Game game;
        int fighterId = (game = Game.instance).selectedFighters[player];

        int slotX = fighterColumns[fighterId];
        int slotY = fighterRows[fighterId];
        SpriteState slot = Sprite.pool[32 + player];
        // Each cell is 35 by 34. Column 2, row 1 lands at (212, 114.5).
        slot.posX = (float) (slotX * 35 + 142);
        slot.posY = (float) (slotY * 34 + 80.5);
        // Widget ids are player * 10 + 10 + fighter id, for example 10 for player 0 and 22 for
        // player 1 with fighter 2.
        int baseId = player * 10 + 10;
        int widgetId = baseId + fighterId;
        fighterWidgetId = widgetId;
        SpriteState widget = Sprite.obtainNamed(widgetId, null);

        if (player == 1) {
            widget.zIndex = -1;
        }

        Sprite infoText = Sprite.obtainNamed(35 + player, null);
        infoText.text = game.gameMode == 0x411 && player == activePlayer
                ? Game.instance.stats.name
                : (fighterId == 10
                ? Game.localize("RANDOM")
                : (!Game.isFighterUnlocked(fighterId)
                ? "???????"
                : Game.fighterNames[fighterId]));
        // shrink long names
        infoText.scaleX = 1.0F - Math.max(0.0F, (infoText.text.length() - 6) * 0.05F);
        infoText.scaleY = infoText.scaleX;
        cursorX[player] = slotX;
        cursorY[player] = slotY;
        if (start) {
            int packedAlpha = 0;
            if (Game.instance.gameMode == 0x11 && bossMode) {
                packedAlpha = 1;
            }

            int paletteOut = Game.paletteFor(player, packedAlpha);
            if (!Game.isFighterUnlocked(Game.instance.selectedFighters[player])) {
                // zIndex is a 1-based custom palette index. A custom palette uses texture 0x1400 +
                // player * 0x100, the same id that loadPalette sets.
                paletteOut = 1024;
            } else if (Game.players[player].zIndex > 0) {
                currentPalette = Game.instance.customPalettes[Game.instance.selectedFighters[player]][Game.players[player].zIndex - 1];
                keyBindingIndex = 0;
                loadPalette(player);
                paletteOut = player * 0x100 + 0x1400;
            }

            // Starting a selection resets the color number and sets yIndex to 1 only for boss mode
            // in game mode 0x11.
            Game.instance.colorIndices[player] = 0;
            Game.players[player].yIndex = packedAlpha;
            Sprite.pool[baseId + Game.instance.selectedFighters[player]].paletteTexId = paletteOut;
        }
    }

    public static void updateReplayList(PacketBuffer buf) {
        // keep at most 50 replays; otherwise append the new one to replays.bin
        if (replays.size() > 50) {
            while (replays.size() > 50) {
                replays.remove(replays.size() - 1);
            }
            saveReplays();
        } else if (buf != null) {
            try {
                OutputStream stream = Engine.platform.openOutput("replays.bin", true);
                stream.write(buf.data, 0, 0x4000);
                stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        int slotNumber = 1;
        // slotNumber counts every entry, 'M' entries included, so the displayed numbers match
        // positions in replays.
        for (int replayIdx = 1; replayIdx <= replays.size(); ++replayIdx) {
            Chunk entry = (Chunk) replays.get(replayIdx - 1);
            if (entry.typeCode == 'M') {
                updateMoveInfo(slotNumber, entry);
            } else {
                String p1Color = "";
                int v;
                // firstByte 1 puts &1 on the first name and 2 puts it on the second. 3 and 4 give
                // both names the same color, and any other value gives &2.
                if ((v = entry.firstByte) == 1) {
                    p1Color = " &1";
                } else if (v == 3) {
                    p1Color = " &3";
                } else if (v == 4) {
                    p1Color = " &9";
                } else {
                    p1Color = " &2";
                }

                String p2Color = "";
                if ((v = entry.firstByte) == 2) {
                    p2Color = "&1";
                } else if (v == 3) {
                    p2Color = "&3";
                } else if (v == 4) {
                    p2Color = "&9";
                } else {
                    p2Color = "&2";
                }

                entry.comment = "&3" + slotNumber + " &0" + entry.timestamp.replace("_", "") +
                        p1Color + entry.name + "&4 vs " + p2Color + entry.title + " " + getRankString(entry.sequence);
                entry.origin = null;
                entry.secondByte = Game.instance.savedReplayIds.contains(entry.timestamp) ? 1 : 0;
            }
            ++slotNumber;
        }
    }

    public static void loadOpList() {
        int count = ServerConnection.localPlayer.getInt("COUNT", 0);
        String currentSelectedName;
        Link[] lbl;
        // The selected name is read before the list is rebuilt, so selectedSlot must still index
        // buttonSpritesAlt at this point.
        if ((lbl = buttonSpritesAlt)[roomMenu.selectedSlot] == null) {
            currentSelectedName = "";
        } else {
            currentSelectedName = lbl[roomMenu.selectedSlot].ref.canonical;
        }

        roomMenu.itemCount = 0;
        for (int i = 0; i < count; ++i) {
            String slasherName = ServerConnection.localPlayer.getString("OP" + i, "Slasher" + i);
            int newIndex = addSlasher(slasherName, ServerConnection.localPlayer
                    .getString("FLG" + i, "ZZ0"), ServerConnection.slotIds[i]);
            if (slasherName.equals(currentSelectedName)
                    || slasherName.contains(" ") && slasherName.equals(currentSelectedName + " ")) {
                roomMenu.selectedSlot = newIndex;
            }
        }

        parseSettings(ServerConnection.localPlayer.tag, currentSelectedName);
        parseSettings(ServerConnection.localPlayer.statusLine, currentSelectedName);
        parseSettings(ServerConnection.localPlayer.title, currentSelectedName);
        // The selection is clamped to the last item, but it is left unchanged when the list is
        // empty.
        if (roomMenu.selectedSlot >= roomMenu.itemCount && roomMenu.itemCount > 0) {
            roomMenu.selectedSlot = roomMenu.itemCount - 1;
        }
    }

    /**
     * Shows the outcome of the finished fight. The result message counts as a win when it
     * holds a '+' from its third character on, and as a loss when it holds a '-' there.
     */
    public static void showResult() {
        if (resultMessage.length() == 0) {
            return;
        }

        int plus = resultMessage.indexOf('+', 0);
        // Both indexOf results must be above 1, so a '+' or '-' in the first two characters is
        // ignored. When both signs appear, the win takes precedence.
        boolean aWins = plus > 1;
        boolean bWins = resultMessage.indexOf('-', 0) > 1;

        // score summary
        final int PT_SPRITE = 5;
        Sprite sb = Sprite.pool[PT_SPRITE];
        if (sb != null) {
            sb.texts[0] = buildScoreSummary();
            float[] tint = aWins ? Platform.winScoreColor : Platform.loseScoreColor;
            // Without a win, including when neither sign is present, the lose colors are used.
            Game.setTint(sb.baseColor, tint);
            sb.state = 2;
        }

        // verdict text
        final int PT_RESULT_TXT = 3;
        Sprite rt = Sprite.pool[PT_RESULT_TXT];
        if (rt != null) {
            // When neither side wins, the last server error is shown only in tournaments.
            // Otherwise the text is empty.
            rt.texts[0] = aWins ? Game.localize("YOU WIN")
                    : (bWins ? Game.localize("YOU LOSE")
                    : (ServerConnection.tournamentFlag != 0
                    ? ServerConnection.lastError.toUpperCase()
                    : ""));
            float[] tint = aWins ? Platform.winTextColor : Platform.loseTextColor;
            Game.setTint(rt.baseColor, tint);
            rt.state = 2;
        }

        Sprite br = Sprite.pool[2];
        if (br != null) {
            br.state = 2;
        }

        // Clearing the message makes a repeated call return early without touching the sprites.
        resultMessage = "";
    }

    public static void showUploadPrompt() {
        // colored answer labels
        choiceLabels[0] = StringUtils.newBuilder("&1").append(Game.localize("YES")).toString();
        choiceLabels[1] = StringUtils.newBuilder("&2").append(Game.localize("SAVE")).toString();
        choiceLabels[2] = StringUtils.newBuilder("&4").append(Game.localize("NO")).toString();
        // The label count 3 must match the number of entries filled in above.
        Game.showChoiceDialog(Game.localize("Upload this combo?"), choiceLabels, 3, 0x76c, 2, 15);
    }

    public static void handleKey(int event) {
        // key map of the active input mode
        int mode = Platform.inputMode;
        int[] modeRow = Platform.keyMaps[Platform.keyMapIndex[mode]];
        int hitboxIndex;
        // Event 0 binds nothing and only refreshes the label from the current binding. pendingKey
        // must be a valid entry (not -1) on every path.
        if (event != 27 && event != 0) {
            hitboxIndex = buttonOffsets[pendingKey];
            boolean accepted = true;
            // Index 0 of the key map is never scanned. When the pressed key is bound to another
            // entry, that entry takes over the old key of the entry being set, so the two bindings
            // swap.
            for (int scan = 1; scan < modeRow.length; ++scan) {
                if (modeRow[scan] == event) {
                    // key already bound elsewhere: swap the bindings unless that entry can't change
                    if (controllerSetupItems[altKeyMapOrder[scan]].maxCount < 0) {
                        accepted = false;
                    } else {
                        modeRow[scan] = modeRow[hitboxIndex];
                        controllerSetupItems[altKeyMapOrder[scan]].options[0].canonical = Engine.platform.keyName(modeRow[scan]);
                    }
                    break;
                }
            }

            // A rejected key returns before pendingKey is reset, so the entry keeps waiting for
            // another key press.
            if (!accepted) {
                playSound(55);
                return;
            }

            modeRow[hitboxIndex] = event;
        } else if (event == 27) {
            // escape clears the binding
            hitboxIndex = buttonOffsets[pendingKey];
            modeRow[hitboxIndex] = event = 0;
        } else {
            event = modeRow[buttonOffsets[pendingKey]];
        }

        controllerSetupItems[pendingKey].options[0].canonical = Engine.platform.keyName(event);
        pendingKey = -1;
    }

    public static boolean isAvailable(int id) {
        return true;
    }

    public static void onEvent(int event) {
    }

    public static void setLeaderboard(String text) {
        // isAvailable always returns true, so this check never returns early.
        if (!isAvailable(11)) {
            return;
        }
        // Text without the "LB|" prefix is ignored, and the previous data is kept.
        if (text.startsWith("LB|")) {
            leaderboardData = text;
        }
    }

    public static String getComboMessage(int packedFlag) {
        String message;
        // The first matching bit wins, in this fixed order. No match returns an empty string that
        // is not passed to localize.
        if ((packedFlag & 0x4000) != 0) {
            message = "Blockmaster here!";
        } else if ((packedFlag & 0x2000) != 0) {
            message = "What a Comeback!";
        } else if ((packedFlag & 0x8000) != 0) {
            message = "Nice Combo!";
        } else if ((packedFlag & 0x80000) != 0) {
            message = "Classy Finish!";
        } else if ((packedFlag & 0x40000) != 0) {
            message = "Pro Fight!";
        } else if ((packedFlag & 0x20000) != 0) {
            message = "A Hard Fight!";
        } else if ((packedFlag & 0x10000) != 0) {
            message = "A Quicky!";
        } else {
            return "";
        }

        return Game.localize(message);
    }

    public static void joinRoomLobby(String name) {
        playerName = name;
        buttonGroup[0].canonical = name.length() == 0 ? Game.localize("<Not Set>") : name;
    }

    /**
     * Maps a score to a letter rank with its color prefix.
     */
    public static String getRankString(int combo) {
        String classN;
        // Bands: under 35 is D, 45 to 49 is C, 70 to 84 is B+, 100 to 129 is A, and 160 or more is
        // S. For example, 72 gives "&8B+".
        if (combo < 35) {
            classN = StringUtils.newBuilder("").append("&9D").toString();
        } else if (combo < 45) {
            classN = StringUtils.newBuilder("").append("&4C-").toString();
        } else if (combo < 50) {
            classN = StringUtils.newBuilder("").append("&4C").toString();
        } else if (combo < 60) {
            classN = StringUtils.newBuilder("").append("&4C+").toString();
        } else if (combo < 65) {
            classN = StringUtils.newBuilder("").append("&3B-").toString();
        } else if (combo < 70) {
            classN = StringUtils.newBuilder("").append("&3B").toString();
        } else if (combo < 85) {
            classN = StringUtils.newBuilder("").append("&8B+").toString();
        } else if (combo < 100) {
            classN = StringUtils.newBuilder("").append("&8A-").toString();
        } else if (combo < 130) {
            classN = StringUtils.newBuilder("").append("&1A").toString();
        } else if (combo < 160) {
            classN = StringUtils.newBuilder("").append("&1A+").toString();
        } else {
            classN = StringUtils.newBuilder("").append("&2S").toString();
        }
        return classN;
    }

    public static boolean isSelected(int index) {
        return currentScreen == index;
    }

    public static void updateColorLabel(int playerIndex) {
        // if selected fighter slot is empty, hide the label and return early
        if (!Game.isFighterUnlocked(Game.instance.selectedFighters[playerIndex])) {
            Sprite.toggleVisible(40 + playerIndex * 2);
        } else {
            String format = Game.localize("Color %d");
            String label;
            if (Game.players[playerIndex].yIndex > 0) {
                // Preset colors take precedence over custom ones, and only the preset's first word
                // is shown.
                label = Game.colorPresets[Game.players[playerIndex].yIndex].canonical;
                // keep only the first word
                if (label.contains(" ")) {
                    label = label.substring(0, label.indexOf(' ', 0));
                }
            } else if (Game.players[playerIndex].zIndex > 0) {
                label = String.format(Game.localize("Custom %d"), Game.players[playerIndex].zIndex);
                keyBindingIndex = 0;
                loadPalette(playerIndex);
            } else {
                // colorIndices is 0-based, so index 0 is shown as "Color 1".
                label = String.format(format, Game.instance.colorIndices[playerIndex] + 1);
            }

            // Label sprite ids are 40 for player 0 and 42 for player 1.
            Sprite button = createLabeledButton(40 + playerIndex * 2, label, Platform.labelColor,
                    130, 110, false, 3);
            button.glowRadius = 0.0F;
        }
    }

    public static void showNotEnoughMedals(int index) {
        optionsMenu.loaded = index;
        playCue();

        // With cheats on, medals are granted but the toast is still shown. editOffset only grows
        // when it is already positive.
        if (Game.cheatsEnabled) {
            Game.instance.medals += 1000.0F;
            if (editOffset > 0.0F) {
                editOffset += 1000.0F;
            }
        }

        Game.showToast(Game.localize("Not Enough Medals!"), 20, 0);
    }

    public static void showSlotHighlight(int slotIndex) {
        // The seat of playerSlot is drawn in column 2. The x positions are 7, 87 and 167.
        int damageSlot = playerSlot == slotIndex ? 2 : slotIndex;
        Sprite seatSprite = Sprite.obtain(32 + slotIndex, damageSlot * 80 + 7, 280, 75, 80, 35, 37, 3, 0);
        seatSprite.glowRadius = 0.45F;
        Sprite.obtainNamed(32 + slotIndex, "SetAlpha(0) ( SetAlpha(+0.05) Q)20 :L1 Q If state(1) >>L1 SetAlpha(1) ( SetAlpha(-0.05) Q)20 ...");
        // Passing false keeps the current color choice and palette.
        refreshSlot2(slotIndex, false);
    }

    public static void changeStage(int direction) {
        if (direction < 0) {
            // Wrapping jumps to the opposite end rather than taking a modulo. Direction 0 only
            // redraws the thumbnail, without a sound.
            Game.instance.stageIndex += direction;
            if (Game.instance.stageIndex < 0) {
                Game.instance.stageIndex = Game.stageList.count - 1;
            }
            playSound(27);
        } else if (direction > 0) {
            Game.instance.stageIndex += direction;
            if (Game.instance.stageIndex >= Game.stageList.count) {
                Game.instance.stageIndex = 0;
            }
            playSound(27);
        }

        // Needs stageList to be set and to have at least one stage.
        int thumbnailIndex = charWidths[Game.instance.stageIndex];
        // pool[31]: stage thumbnail sprite on the stage-select screen
        final int PT_STAGE_THUMB = 31;
        // Thumbnails sit four per row in 256 by 96 cells. Index 6 gives srcX 512 and srcY 96.
        Sprite.pool[PT_STAGE_THUMB].frames[0].srcX = 256 * (thumbnailIndex & 3);
        Sprite.pool[PT_STAGE_THUMB].frames[0].srcY = 96 * (thumbnailIndex / 4);
        Sprite.pool[PT_STAGE_THUMB].text = Game.stageList.names[Game.instance.stageIndex];
        Sprite.pool[PT_STAGE_THUMB].offsetX = -50.0F;
        Sprite.pool[PT_STAGE_THUMB].offsetY = 10.0F;
    }

    public static void loadPalette(int player) {
        // Requires zIndex of at least 1, because zIndex - 1 indexes the fighter's custom palettes.
        currentPalette = Game.instance.customPalettes[Game.instance.selectedFighters[player]][Game.players[player].zIndex - 1];
        float[] packedColor = Game.instance.paletteColors[player];
        convertStats(packedColor, currentPalette, 0);
        int spriteOff = player * 10 + 10;
        if (Sprite.isVisible(Game.instance.selectedFighters[player] + spriteOff)) {
            Sprite.pool[Game.instance.selectedFighters[player] + spriteOff].paletteTexId = player * 256 + 5120;
            Sprite.pool[spriteOff + Game.instance.selectedFighters[player]].tintColor = packedColor;
        }

        final int PV_SPR = 2;
        if (Sprite.isVisible(PV_SPR)) {
            Sprite.pool[PV_SPR].paletteTexId = 256 * player + 5120;
            Sprite.pool[PV_SPR].tintColor = packedColor;
            // The second preview sprite uses the texture range starting at 6400 instead of 5120.
            Sprite.pool[PV_SPR + 1].paletteTexId = 256 * player + 6400;
            Sprite.pool[PV_SPR + 1].tintColor = packedColor;
        }
    }

}
