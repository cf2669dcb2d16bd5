package game;

import app.text.StringUtils;
import app.debug.ServerConnection;
import app.save.ButtonGroup;
import app.save.Chunk;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.UnitRecord;
import java.util.StringTokenizer;
import java.util.Vector;

public class GameMenu extends GameLoader {
    public static boolean bonusActive;
    public static boolean confirmPressed;
    public static int cardCount;
    public static MenuScreen activeMenu;
    public static Sprite leftButton;
    public static Sprite hoveredItem;
    public static int bgOffsetX;
    public static int controllerIndex;
    public static int pendingScreen;
    public static int activeIndex;
    public static int bonusTimer;
    public static boolean menuFlagZ;
    public static MenuScreen mainMenu;
    public static MenuScreen optionsMenu;
    public static MenuScreen roomMenu;
    public static MenuScreen gameOptionsMenu;
    public static int currentScreen;
    public static int lastCommand;
    public static int[] menuSlotsJ;
    public static String playerName;
    public static Vector<Chunk> activeFighters;
    public static SpanInfo[] cardSlots;
    public static StringBuffer hudText;
    public static int activePlayer;
    public static Link exitButton2;
    public static Link colorEditItem;
    public static Link[] buttonRowsO;
    public static ButtonGroup currentScene;
    public static String hoverText;
    public static String backgroundSprite;
    public static String[][] comboSequences;
    public static int[] fighterColumns;
    public static int[] fighterRows;
    public static boolean coinsAwarded;

    public static Sprite createLabeledButton(int index, String label, float[] color, int x, int y, boolean enabled, int fontId) {
        Sprite button = Sprite.pool[index];
        // Used as the step size of the slide animation. For example, x = 160 gives a step of 16,
        // and the button width is 160 * 132 / 160 = 132.
        int half = x / 10;
        Sprite.setTextId("menus", 0);
        // Slots below 42 belong to the left side: frame row 0 and sort order 1. Slots from 42 up
        // use row 4 and sort order -1.
        Sprite.obtain(index, 0, 520, 640, 92, x * 132 / 160, 22, index < 42 ? 0 : 4, 0);
        GameState.setColor(button.colorFilter, color);
        if (fontId > 0) Sprite.setText(index, label, fontId);
        else {
            button.textStyle = 0;
            button.texts[0] = label;
        }
        button.fontName = "mini";
        button.shortcut = 3;
        Sprite.obtainNamed(index, new StringBuilder().append("X0 A-").append(x).append(" Y").append(y).append(" SetFont(menu) (A+10 IX+17Y+7PT0Q)").append(half).append(" :L1 IX+17Y+7PT0Q If state(1) >>L1 (A-10 IX+17Y+7PT0Q)").append(half).append(" ...").toString()).sortOrder = index < 42 ? 1 : -1;
        if (enabled) Sprite.pool[index < 42 ? 44 : 45].state = -1;
        return button;
    }

    public static Sprite createOptionButton(int index, boolean flag) {
        int order = 1;
        int side = index < 42 ? 0 : 1;
        Fighter fighter = GameState.fighters[side];
        int sel = GameState.state.selections[side];
        String[] options = GameState.labelSets[sel];
        Sprite previous = Sprite.pool[index];
        Sprite option = Sprite.obtain(index, 0, 520, 640, 92, 150, 22, index < 42 ? 0 : 4, 0);
        // Odd and even slot indices control different bits of the same value. Even slots pick
        // options[0..1] from bit 0, and odd slots pick options[2..3] from bit 1.
        int moveIndex = index & 1;
        int value = fighter.kills;
        if (moveIndex == 0) {
            // toggle the low bit, keep bit 1
            if (flag) value = (value & 1 ^ 1) | value & 2;
            GameState.setColor(option.colorFilter, GameEngine.colorLocked);
            option.texts[0] = options[value & 1].replace('\r', ' ');
        } else {
            // toggle bit 1, keep the low bit
            if (flag) value = ((value >> 1 ^ 1) << 1) | value & 1;
            GameState.setColor(option.colorFilter, GameEngine.colorNext);
            option.texts[0] = options[(value >> 1) + 2].replace('\r', ' ');
        }
        fighter.placement.setLabel(GameState.placementLabels[sel]);
        ActionEffects.setAnimationFrame(fighter, value);
        fighter.currentAction = moveIndex == 0 ? fighter.firstAction : fighter.secondAction;
        fighter.baseAction = fighter.currentAction;
        fighter.actionDone = false;
        fighter.queue = 0;
        // This records the fighter's side (0 or 1), which updatePlayerMode later uses as an index
        // into menuSlotsJ.
        fighter.count = side;
        option.fontName = "mini";
        option.textStyle = 0;
        Sprite button = Sprite.obtainNamed(index, "X0 A-" + 150 + " Y" + (moveIndex == 0 ? 100 : 125) + " SetFont(game) (A+10 IX+17Y+8PT0Q)" + 15 + " :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-10 IX+17Y+8PT0Q)" + 15 + " ...");
        if (index >= 42) order = -1;
        button.sortOrder = order;
        return option;
    }

    /**
     * Packs both selections, both kill counts, zone, both levels, stage and the mode/ready bits
     * into the shared clock chunk's header. The type code is set last.
     */
    public static void saveGameState(char type) {
        Chunk clock = ServerConnection.clock;
        int sel1 = GameState.state.selections[0];
        int sel2 = GameState.state.selections[1];
        int chars1 = GameState.fighters[0].kills;
        int chars2 = GameState.fighters[1].kills;
        int zone = GameState.state.zone;
        // A level is sent as -1 when that fighter's zIndex is positive. Both lines test the same
        // thing, with the condition written the other way round.
        int level1 = GameState.fighters[0].zIndex > 0 ? -1 : GameState.state.levels[0];
        int level2 = GameState.fighters[1].zIndex <= 0 ? GameState.state.levels[1] : -1;
        int stage = GameState.state.stage;
        // both fighters' modes in the low bits, ready flags in bits 6 and 7
        int locale = GameState.fighters[0].locale | (GameState.fighters[1].locale << 3);
        locale |= GameState.fighters[0].ready ? 64 : 0;
        locale |= GameState.fighters[1].ready ? 128 : 0;
        clock.writeHeader(sel1, sel2, chars1, chars2, zone, level1, level2, stage, locale, 0);
        // Only type 'C' records the creator, as "label0|label1". Other types keep whatever creator
        // the chunk already has.
        if (type == 'C') ServerConnection.clock.creator = new StringBuilder().append(GameState.fighters[0].label).append("|").append(GameState.fighters[1].label).toString();
        ServerConnection.clock.typeCode = type;
    }

    public static void advanceTimer(float delta, boolean active, boolean flag) {
        GameState.state.elapsed += delta;
        menuFlagZ = flag;
        bonusActive = active;
        // The bonus timer restarts on every call, shorter (110) once coins have been awarded.
        bonusTimer = coinsAwarded ? 110 : 200;
        confirmPressed = flag;
    }

    public static void buildPlayerMenu(int baseX, int selected, int baseY) {
        Sprite.setTextId("menus", 0);
        // Step size for the slide animation, for example baseX 150 gives "15". The selected == 0
        // row always uses a fixed 150 and step 10 instead.
        String tens = String.valueOf(baseX / 10);
        // The first three shortcuts depend on whether the last command was 14. Slots 43 to 45
        // always get fixed shortcuts.
        Sprite.obtain(40, 0, 520, 640, 92, selected == 0 ? 150 : baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 0 : 1);
        Sprite.obtain(41, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 1 : 3);
        Sprite.obtain(42, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 2 : 6);
        Sprite.obtain(43, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 4;
        Sprite.obtain(44, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 0;
        Sprite.obtain(45, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 0;
        StringBuilder text = new StringBuilder();
        if (selected == 0) {
            text.append("X0 A-")
                .append(150)
                .append(" Y")
                .append(baseY + 14)
                .append(" SetFont(menu) (A+15 IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-15 IX+17Y+8PT0Q)10 ...");
        } else {
            text.append("X0 A-")
                .append(baseX)
                .append(" Y")
                .append(baseY + 14)
                .append(" SetFont(menu) (A+")
                .append(tens)
                .append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-")
                .append(tens)
                .append(" IX+17Y+8PT0Q)10 ...");
        }
        Sprite.obtainNamed(40, text.toString()).state = -1;
        Sprite.obtainNamed(41, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + 45).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(42, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + 76).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(43, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 7).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(44, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 38).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(45, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 64).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
    }

    public static void setPlayerFromLoadout(int index, UnitRecord record, int value) {
        Fighter[] fighters = GameState.fighters;
        Fighter fighter = fighters[index];
        float amount = value;
        fighter.speed = amount;
        fighters[index].posX = amount;
        fighters[index].scaleX = amount;
        fighters[index].kills = record.rank;
        fighters[index].locale = record.tier;
        Fighter zTarget = fighters[index];
        int[] codes = record.codes;
        // Codes 107 and 108 force zIndex to 0 and select yIndex 2 or 3. Any other code takes
        // zIndex from values[6] and uses yIndex 0.
        zTarget.zIndex = codes[5] == 107 || codes[5] == 108 ? 0 : record.values[6];
        Fighter yTarget = GameState.fighters[index];
        int[] typeCodes = record.codes;
        yTarget.yIndex = typeCodes[5] == 107 ? 2 : (typeCodes[5] == 108 ? 3 : 0);
        GameState state = GameState.state;
        int[] levels = state.levels;
        int[] raw = record.values;
        levels[index] = raw[7];
        state.selections[index] = record.slot;
        // Stats come from values[0..5], zIndex from values[6] and the level from values[7].
        convertStats(state.statArrays[index], raw, 0);
    }

    public static void updateMoveInfo(int damage, Chunk move) {
        StringBuffer hud = hudText;
        // The same buffer builds both the comment and the origin string, so it is cleared before
        // each use.
        hud.setLength(0);
        if (damage > 0) {
            hudText.append("&3").append(damage).append(" &0");
        }
        else hudText.append("&0");
        hudText.append(move.name).append(" &1").append(move.offsetX).append(" ").append(GameState.translate("HITS")).append(" &2").append(move.spacing).append(" ").append(GameState.translate("DMG")).append(" &5").append(move.offsetY).append(" ").append("PTS");
        if (GameState.state.okNames.contains(move.timestamp)) {
            hudText.append(" &1").append(GameState.translate("OK!"));
        }
        move.comment = hudText.toString();
        hudText.setLength(0);
        for (int i = 0; i < move.extraLength; ++i) {
            // Masking with 255 maps negative bytes to 128-255, so only the listed codes add a
            // marker. If none appear, origin becomes null.
            int code = move.extraData[i] & 255;
            switch (code) {
                default: break;
                case 9: hudText.append("G"); break;
                case 10: hudText.append("K"); break;
                case 28: case 29: hudText.append("#"); break;
                case 30: case 31: hudText.append("$"); break;
                case 32: hudText.append("N"); break;
            }
        }
        move.origin = hudText.length() > 0 ? hudText.toString() : null;
    }

    public static void addActionButton(int index, String label, float[] color, int textId) {
        Sprite[] sprites = Sprite.pool;
        // Action button 0 uses sprite slot 40 and button 1 uses slot 41.
        int slot = index + 40;
        GameState.setColor(sprites[slot].colorFilter, color);
        Sprite.setText(slot, label, textId);
        Sprite.obtainNamed(slot, (String) null).sortOrder = -1;
    }

    public static void setPendingScene(ButtonGroup scene, String name) {
        // An empty name releases the given scene, or the current one when scene is null, and
        // always clears currentScene. A null name would throw.
        if (name.length() == 0) {
            GameLoader.platform.releaseGroup(scene == null ? currentScene : scene);
            currentScene = null;
        }
        else {
            currentScene = scene;
            GameLoader.playSound(28);
            GameState.showPopup(name, 500, 1500);
        }
    }

    public static void saveCombo(Chunk combo) {
        int nextIndex = activeIndex + 1;
        PacketBuffer buffer = new PacketBuffer(4096);
        combo.timestamp = GameLoader.formatDate(System.currentTimeMillis(), "yyMMddkkmmss");
        combo.typeCode = 'M';
        combo.creator = GameState.state.recordText.toString();
        // Names are one-based ("Combo #1" for index 0), while the file slot uses the zero-based
        // index before it is incremented.
        combo.name = new StringBuilder().append("Combo #").append(nextIndex).toString();
        combo.writeTo(buffer);
        // Each combo gets its own 4096-byte slot, because activeIndex * 16384 / 4 is activeIndex *
        // 4096. For example, index 2 writes at byte 8192.
        GameLoader.platform.writeFile(StringUtils.newBuilder("data/combo_").append(GameState.fileNames[GameState.state.selections[activePlayer]]).toString(), buffer.bytes, 0, 4096, activeIndex * 16384 / 4);
        ++(activeIndex);
        comboSequences[0][0] = null;
    }

    public static void updatePlayerMode(Fighter fighter, boolean flag) {
        Link link;
        if (flag) {
            if (GameEngine.touchControls) link = GameState.linkAlt;
            else link = GameState.linkNormal;
        }
        else link = GameState.linkDefault;
        // "Choose" leaves the mode at 5 and marks the side's slot -1. "On" gives mode 0 and
        // "Arcade" gives mode 6. Any other value gives mode 5 with slot 0.
        String value = link.options[link.minCount].ref;
        boolean choose = value.equals("Choose");
        int mode = 5;
        // menuSlotsJ has two entries, so fighter.count must be 0 or 1.
        if (choose) menuSlotsJ[fighter.count] = -1;
        else {
            menuSlotsJ[fighter.count] = 0;
            if (value.equals("On")) mode = 0;
            else if (value.equals("Arcade")) mode = 6;
        }
        fighter.locale = mode;
    }

    public static void parseSettings(String text, String key) {
        StringTokenizer tokenizer = new StringTokenizer(text, ":");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Tokens of four characters or fewer are ignored. If several tokens equal the key, the
            // last one decides the selected index.
            if (token.length() <= 4) continue;
            int value = addSlasher(token, "ZZ1", 0);
            if (token.equals(key)) {
                roomMenu.selectedIndex = value;
            }
        }
    }

    public static void showBackground(boolean visible, int renderMode) {
        Sprite.setTextId(backgroundSprite, 0);
        Sprite.obtain(0, 0, 0, 512, 256, 160, 80, 0, 0).renderMode = renderMode;
        if (visible) {
            Sprite.obtainNamed(0, "SetAlpha(1) :L1 Q If state(1) >>L1 ( SetAlpha(-0.05) Q)20 ...");
            FloatRect b = Sprite.pool[0].frames[0];
            // The frame rectangle is only changed when the background is visible. A hidden call
            // keeps the previous frame.
            b.left = bgOffsetX;
            b.top = pendingScreen;
            b.right = 1024.0f;
            b.bottom = 1024.0f;
        }
    }

    /**
     * Reads raw[offset] through raw[offset + 5]. The first four values are percentages, so 50
     * becomes 0.5. Stat 4 is a multiplier starting at 1, so 20 becomes 1.3. Stat 5 uses
     * half-percent steps, so 100 becomes 0.5.
     */
    public static void convertStats(float[] stats, int[] raw, int offset) {
        stats[0] = raw[offset + 0] * 0.01f;
        stats[1] = raw[offset + 1] * 0.01f;
        stats[2] = raw[offset + 2] * 0.01f;
        stats[3] = raw[offset + 3] * 0.01f;
        stats[4] = raw[offset + 4] * 0.015f + 1f;
        stats[5] = raw[offset + 5] * 0.005f;
    }

    public static boolean hitTestHotspot(float touchX, float touchY, boolean pressed) {
        // Only cards whose endIndex matches the current screen can be hit. Cards after the hit one
        // are not reset, because the loop returns early.
        for (int i = 0; i < cardCount; ++i) {
            SpanInfo card = cardSlots[i];
            card.styleId = 0;
            if (currentScreen == card.endIndex) {
                float[] rect = card.colors;
                // The rectangle is x, y, width, height and is half-open, so a touch exactly on the
                // right or bottom edge misses.
                if (touchX >= rect[0] && touchY >= rect[1] && touchX < rect[0] + rect[2] && touchY < rect[1] + rect[3]) {
                    if (pressed) {
                        // short texts are command numbers, longer ones are messages
                        if (card.text.length() < 6) GameState.runCommand(Integer.parseInt(card.text));
                        else GameLoader.platform.showMessage(card.text.replace("$TAG$", playerName));
                        card.styleId = 0;
                    }
                    else {
                        card.styleId = 1;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void setSelectorVisible(int id, boolean visible) {
        int hidden = -1;
        switch (id) {
            default: break;
            case 29:
                // A maxCount of 0 shows the selector and -1 hides it.
                exitButton2.maxCount = visible ? 0 : hidden;
                break;
            case 50:
                Link link = colorEditItem;
                link.maxCount = visible ? 0 : hidden;
                // A hidden item explains why. With a nonzero endingMask it shows 10 minus the
                // number of set bits, for example three bits set gives "7 Insane Endings Left".
                // Otherwise it shows the unlock state. A visible item gets an empty name.
                link.name = !visible ? GameState.state.endingMask != 0 ? String.format(GameState.translate("%d Insane Endings Left"), 10 - GameLoader.bitCount(GameState.state.endingMask)) : GameState.translate(ButtonGroup.unlocked.enabled ? "Unlock" : "Locked") : "";
                break;
        }
    }

    public static void setupSelectorButtons(Link link, int choice) {
        leftButton = Sprite.pool[40];
        String label = GameState.translate(link.maxCount <= 0 ? "Select" : "Change");
        if (!GameEngine.touchControls) {
            addActionButton(0, label, GameEngine.colorIdle, 1);
            addActionButton(1, GameState.translate("Back"), GameEngine.colorNext, 2);
            hoveredItem = Sprite.pool[41];
        }
        else {
            int count = link.maxCount;
            Sprite hovered;
            // On touch, links with fewer than 3 options get a single select button and no hover
            // sprite.
            if (count < 3) {
                addActionButton(0, label, count != 0 ? GameEngine.colorSecondary : GameEngine.colorIdle, 1);
                Sprite.pool[41].state = -1;
                hovered = null;
            }
            else {
                // A negative choice adds both the Next and Previous buttons. 0 or 1 adds only one
                // of them.
                if (choice < 0 || choice == 0) addActionButton(0, GameState.translate("Next"), GameEngine.colorNext, 1);
                if (choice < 0 || choice == 1) addActionButton(1, GameState.translate("Previous"), GameEngine.colorPrevious, 2);
                hovered = Sprite.pool[41];
            }
            hoveredItem = hovered;
        }
    }

    public static void updateBoardButtons() {
        for (int i = 0; i < 10; ++i) {
            GameState state = GameState.state;
            // Board markers appear only on stage 17, one for each set bit of bonusMask. Slots 50
            // to 59 map to bits 0 to 9.
            if ((state.bonusMask & 1 << i) != 0 && state.stageId == 17) {
                int slot = i + 50;
                Sprite.obtain(slot, 940, 425, 80, 80, 40, 40, 3, 0);
                int column = fighterColumns[i];
                int row = fighterRows[i];
                SpriteState sprite = Sprite.pool[slot];
                // The grid cells are 32 units. For example, column 2, row 1 is placed at (208,
                // 114.5).
                sprite.posX = column * 32 + 144;
                sprite.posY = row * 32 + 82.5f;
            }
            else {
                Sprite.hide(i + 50);
            }
        }
    }

    public static void loadCombos(PacketBuffer buffer) {
        int section = buffer.findSection("DATA", 6);
        // With no DATA section the current list is left untouched.
        if (section < 0) {
            return;
        } else {
            buffer.offset = section;
            Chunk[] previous = new Chunk[activeFighters.size()];
            activeFighters.toArray(previous);
            int previousCount = activeFighters.size();
            activeFighters.setSize(0);
            int count = buffer.readCount();

            for (int i = 0; i < count; ++i) {
                String timestamp = buffer.readString();
                String name = buffer.readString();
                String kind = buffer.readString();
                int headerA = buffer.readByte();
                int headerB = buffer.readByte();
                Chunk combo = null;

                // reuse the entry already loaded with the same timestamp
                for (int k = 0; k < previousCount; ++k) {
                    Chunk candidate = previous[k];
                    if (candidate.timestamp.equals(timestamp)) {
                        combo = candidate;
                        break;
                    }
                }

                if (combo == null) {
                    combo = new Chunk();
                    combo.writeHeader(headerA, headerB, 0, 0, 0, 0, 0, 0, 0, 0);
                }

                combo.timestamp = timestamp;
                combo.name = name;
                // Only "M" or "m" entries are move records (typeCode 77, 'M', as written by
                // saveCombo). Every other kind is a match record (67, 'C'), and the kind string
                // becomes the opponent title.
                if (!kind.equals("M") && !kind.equals("m")) {
                    combo.typeCode = 67;
                    combo.title = kind;
                    combo.versionMajor = buffer.readCount();
                    combo.sequence = buffer.readByte() & 255;
                    // Only the low four bits are kept. A value of 1 highlights the player's name
                    // with &1, and 2 highlights the opponent's title.
                    combo.firstByte = buffer.readByte() & 15;
                    buffer.readByte();
                    combo.comment = getRankString(combo.sequence) + (combo.firstByte == 1 ? " &1" : " &2") + combo.name + "&7 vs " + (combo.firstByte == 2 ? " &1" : " &2") + combo.title;
                    combo.origin = null;
                    combo.secondByte = GameState.state.strikeNames.contains(combo.timestamp) ? 1 : 0;
                    String message = GameState.translate(getComboMessage(combo.versionMajor));
                    if (message.length() > 0) {
                        combo.comment = combo.comment + " &0\"" + message + "\"";
                    }
                } else {
                    combo.typeCode = 77;
                    combo.title = "";
                    combo.firstByte = buffer.readByte();
                    combo.spacing = buffer.readFloat();
                    combo.offsetX = buffer.readFloat();
                    combo.offsetY = buffer.readFloat();
                    combo.extraLength = buffer.readByte() & 255;

                    for (int k = 0; k < combo.extraLength; ++k) {
                        combo.extraData[k] = (byte) buffer.readByte();
                    }

                    updateMoveInfo(-1, combo);
                }

                // Every entry ends with one extra byte that is read and discarded. Without this
                // read the next entry would start one byte too early.
                buffer.readByte();
                activeFighters.add(combo);
            }

            optionsMenu.resetScroll();
            // Each row is 20 units tall. For example, 12 entries with a height of 150 give a
            // maxScroll of 90. Short lists clamp to 0.
            optionsMenu.maxScroll = Math.max(0, count * 20 - activeMenu.height);
        }
    }

    public static void beginGame(boolean resume) {
        // Does nothing until the main menu and the first button row exist. Pause and loading are
        // cleared even when not resuming.
        if (mainMenu != null && buttonRowsO[0] != null) {
            GameEngine.paused = false;
            GameEngine.loading = false;
            if (resume) {
                confirmPressed = true;
                GameLoader.saveState();
            }
            setSelectorVisible(50, GameState.sessionFlag);
            if (resume) initFighterList();
            if (isSelected(2) && resume) {
                showSlotHighlight(controllerIndex);
                refreshSlot2(controllerIndex, true);
                refreshSlot(controllerIndex, true);
            }
            if (resume) {
                GameLoader.playSound(26);
                hoverText = "";
            }
        }
    }

    static {
        mainMenu = new MenuScreen(null, 120, 90, 80, 145, 20, 0.32f, 3);
        optionsMenu = new MenuScreen(null, 25, 50, 270, 150, 25, 0.5f, 3);
        roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3f, 2);
        gameOptionsMenu = new MenuScreen(GameState.translateLabel("GAME OPTIONS"), 25, 25, 190, 200, 25, 0.32f, 2);

        currentScreen = 0;
        lastCommand = -1;
        menuSlotsJ = new int[2];
        playerName = "";
    }
}
