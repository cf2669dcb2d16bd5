package game;

import game.data.FighterView;
import app.save.InternedName;
import app.save.Link;
import app.save.UnitRecord;
import app.debug.ServerConnection;
import app.text.StringUtils;

public class GameMenu extends GameLoader {

    public static int colorFont;
    public static int menuTimerB;
    public static int gameFont;
    public static int menuTexture;
    public static int menuTimerE;
    public static int comboFont;
    public static int menuCursorH;
    public static int bonusMultiplier;
    public static int highlightBits;
    public static float viewRotation;
    public static int arialFont;
    public static int menuAnimY;
    public static int menuAnimZ;
    public static MenuPanel trainingMenu = new MenuPanel(GameState.translateTitle("TRAINING MENU"), 25, 25, 190, 200, 25, 0.32F, 2);
    public static MenuPanel extraMenuZ = new MenuPanel(null, 25, 60, 200, 150, 24, 0.32F, 2);
    public static MenuPanel actionMenu = new MenuPanel(GameState.translateTitle("MENU"), 25, 25, 160, 200, 24, 0.3F, 2);
    public static float[][] boxPositions;
    public static int lastRoom;
    public static int[] highlightFlags;
    public static int[] buttonValues;
    public static Link bonusOptionItem;
    public static Link sceneNodeA;
    public static Link continueOption1;
    public static Link continueOption2;
    public static Link continueOption3;
    public static Link continueOption4;
    public static Link continueOption5;
    public static Link backItem;
    public static Link continueJourneyItem;
    public static Link changeFighterItem;
    public static Link deleteOption;
    public static Link saveItem;
    public static Link reservedExitItem;
    public static Link exitItem;
    public static Link comboButton;
    public static Link colorMenuItem;
    public static Link[] buttonRowsP;
    public static Link[] slotItems;
    public static String backgroundSprite;
    public static String helpText;
    public static FighterView fighterView;
    public static Link[] continueOptions;
    public static String pendingText;
    public static int pendingCount;

    public static void applyFightSetup() {
        Fighter dummy = GameState.fighters[1];
        for (int i = 0; i < 32; i++) {
            dummy.inputs[i] = false;
        }
        GameState.fighters[0].actionEnabled = false;
        GameEngine.inputCounts[1] = 0;
        Fighter opponent = GameState.fighters[1];
        Link comboLink = trainingMenu.findItemByName("Powers 1");
        int secondAction = -1;
        // Fighter and style selection is applied only when the "Powers 1" item exists and holds a
        // non-negative value.
        if ((comboLink != null ? comboLink.minCount : -1) >= 0) {
            Fighter[] gs = GameState.fighters;
            // Styles can be applied directly only once a model is loaded. Before that, only the
            // indices are stored.
            if (gs[0].model != null) {
                FighterStyles.apply(gs[0], GameState.player1StyleOption.minCount);
                FighterStyles.apply(GameState.fighters[1], GameState.player2StyleOption.minCount);
            } else {
                gs[0].styleIndex = GameState.player1StyleOption.minCount;
                GameState.fighters[1].styleIndex = GameState.player2StyleOption.minCount;
            }
            int[] ov = buttonValues;
            int val3 = ov[comboButton.minCount];
            int val4 = ov[colorMenuItem.minCount];
            // The selection is flagged as changed whenever either side's fighter differs from the
            // stored id.
            if (GameState.current.fighterIds[0] != val3) {
                GameLoader.markSelectionChanged();
            }
            if (GameState.current.fighterIds[1] != val4) {
                GameLoader.markSelectionChanged();
            }
            GameState state = GameState.current;
            int[] ids = state.fighterIds;
            ids[0] = val3;
            ids[1] = val4;
            // Both variants reset to 0 before loading, so a same-character match starts from
            // variant 0 on side one.
            int[] variants = state.variantIndices;
            variants[0] = 0;
            variants[1] = 0;
            MatchLoader.load(GameState.characterAssets[GameState.current.fighterIds[0]],
                    GameState.characterAssets[GameState.current.fighterIds[1]]);
            // same character on both sides: give the second one another variant
            if (val3 == val4) {
                Fighter[] gs2 = GameState.fighters;
                if (gs2[0].appearance == 0 && gs2[1].appearance == 0) {
                    int[] sideVariants = GameState.current.variantIndices;
                    // With variant 0 and three variants for this character, side two gets (0 + 1)
                    // % 3 = 1. This only happens when both fighters use appearance 0. It requires
                    // variantCounts[val3] to be at least 1.
                    sideVariants[1] = (sideVariants[0] + 1) % GameState.variantCounts[val3];
                }
            }
        }
        // zero-out all match stats
        for (int i = 0; i < 32; i++) {
            opponent.inputs[i] = false;
        }
        GameEngine.inputCounts[1] = 0;
        GameState.current.trainingMode = GameState.trainingModeOption.minCount;
        // In this mode the dummy's actions, training settings and difficulty are left as they
        // were.
        if (GameState.current.gameMode == 24576) {
            return;
        }
        Link action1 = trainingMenu.findItemByName("Action 1");
        int firstAction;
        // A missing item reads as -1, which matches neither action case below.
        if (action1 != null) {
            firstAction = action1.minCount;
        } else {
            firstAction = -1;
        }
        Link action2 = trainingMenu.findItemByName("Action 2");
        if (action2 != null) {
            secondAction = action2.minCount;
        }
        if (firstAction == 2) {
            GameEngine.actionCounters[0] = 0;
            GameEngine.actionFlag = 1;
        } else if (firstAction == 3) {
            GameEngine.actionTick = 0;
        }
        GameState.fighters[0].actionEnabled = false;
        dummy.actionEnabled = true;
        dummy.firstAction = firstAction;
        dummy.secondAction = secondAction;
        GameState.current.firstTrainingSetting = GameState.firstTrainingOption.minCount;
        GameState.current.secondTrainingSetting = GameState.secondTrainingOption.minCount;
        GameState.current.thirdTrainingSetting = GameState.thirdTrainingOption.minCount;
        updatePlayerMode(GameState.fighters[0], false);
        GameState.current.setupDone = true;
        GameEngine.actionTick = 0;
        // Index 1 ^ localPlayerIndex picks the side not played locally: 0 gives 1 and 1 gives 0.
        // Only that side gets the menu difficulty.
        GameState.fighters[1 ^ GameState.localPlayerIndex].brain.difficulty = GameState.difficultyOption.minCount;
    }

    public static void deleteCurrentFighter() {
        GameState.current.activeRecord.reset();
        int slot;
        // activeRecord must be one of the five records. If it is not, slot ends at 5 when it
        // indexes slotItems.
        for (slot = 0; slot < 5; slot++) {
            GameState state = GameState.current;
            if (state.records[slot] == state.activeRecord) {
                break;
            }
        }
        // Labels are one-based, so index 2 shows "3. <EMPTY SLOT>".
        slotItems[slot].ref = InternedName.intern(String.format(GameState.translate("%d. <EMPTY SLOT>"), Integer.valueOf(slot + 1)));
    }

    public static boolean showFighterMenu() {
        UnitRecord player = GameState.current.activeRecord;
        if (player == null || player.slot < 0 || player.energy < 0) {
            // no usable active fighter: pick the first usable slot
            GameState.current.activeSlot = -1;
            for (int slot = 0; slot < 5; slot++) {
                GameState state = GameState.current;
                UnitRecord p = state.records[slot];
                if (p != null && p.slot >= 0 && p.energy >= 0) {
                    state.activeSlot = slot;
                    break;
                }
            }
        }
        GameState state = GameState.current;
        int activeSlot = state.activeSlot;
        int itemCount;
        if (activeSlot < 0) {
            int slot = 0;
            // A usable slot was not found, so this reuses the first slot that is empty or holds an
            // uncreated record (slot < 0). It requires at least one such slot among the five;
            // otherwise activeSlot stays -1 when it is indexed below.
            while (slot < 5) {
                UnitRecord p = GameState.current.records[slot];
                if (p != null && p.slot >= 0) {
                    slot++;
                    continue;
                }
                if (p == null) {
                    GameState.current.records[slot] = new UnitRecord();
                }
                GameState.current.activeSlot = slot;
                break;
            }
            GameState gameState = GameState.current;
            gameState.activeRecord = gameState.records[gameState.activeSlot];
            (buttonRowsP[0] = changeFighterItem).ref = InternedName.intern("Create a Fighter");
            // A slot of -1 marks the record as not yet created, so showFighterMenu treats it as
            // unusable on the next call.
            GameState.current.activeRecord.slot = -1;
            itemCount = 1;
        } else {
            state.activeRecord = state.records[activeSlot];
            Link[] rows = buttonRowsP;
            rows[0] = continueJourneyItem;
            rows[1] = deleteOption;
            rows[2] = changeFighterItem;
            UnitRecord record = state.activeRecord;
            // SAVE is offered only when points exceed 100 and the record has moved more than 5
            // from its base stats.
            if (record.points > 100 && record.distanceTo(record.baseStats) > 5) {
                itemCount = 4;
                Link item = buttonRowsP[3] = saveItem;
                int savesLeft = GameState.current.activeRecord.savesLeft;
                // More than one save left shows the count, exactly one uses the singular text, and
                // none shows a price of 1000 medals.
                item.name = savesLeft > 1 ? String.format(GameState.translate("%d Saves Left"), Integer.valueOf(GameState.current.activeRecord.savesLeft))
                        : savesLeft == 1 ? GameState.translate("1 Save Left") : String.format(GameState.translate("%d Medals"), Integer.valueOf(1000));
                saveItem.flags = 0;
                saveItem.ref.text = GameState.translate("SAVE");
                GameState gameState = GameState.current;
                UnitRecord current = gameState.activeRecord;
                // The threshold rises by 50 with each warning. With two warnings shown, the gain
                // over baseStats must reach 100 before SAVE is highlighted and warned again. With
                // no warnings yet, any gain of zero or more triggers it.
                if (current.points - current.baseStats.points >= gameState.saveWarnings * 50) {
                    saveItem.ref.text = StringUtils.newBuilder("&1").append(GameState.translate("SAVE")).toString();
                    GameState.current.saveWarnings++;
                    GameState.showMessage(GameState.translate("&4WARNING!&7\rIf you lose a fight in Journey Mode,\ryour stats will be reverted back to last save point!\rSo please SAVE wisely!"),
                            40, 0);
                }
            } else {
                itemCount = 3;
            }
            changeFighterItem.ref = InternedName.intern("Create/Change Fighter");
            fighterView.show(GameState.current.activeRecord);
            viewRotation = -1.0F;
        }
        // Back always takes the slot after the last item, so buttonRowsP needs at least five
        // entries.
        buttonRowsP[itemCount] = backItem;
        GameLoader.playCue();
        // The count includes the back item: 1 + 1 when creating a fighter, or 3 or 4 + 1
        // otherwise.
        actionMenu.setItems(23, buttonRowsP, itemCount + 1);
        actionMenu.selectedIndex = 0;
        return true;
    }

    public static boolean showContinueMenu() {
        UnitRecord record = GameState.current.activeRecord;
        int hasProgress;
        if (record.reserved == 0 && record.distanceTo(record.baseStats) <= 5) {
            hasProgress = 0;
        } else {
            hasProgress = 1;
        }

        extraMenuZ.itemCount = 0;
        sceneNodeA.ref = InternedName.intern("Try again");

        GameState state = GameState.current;
        state.resultChoice = 0;
        if (state.gameMode == 17) {
            // game over
            if (state.continueAllowed != 0) {
                showBackground(true, 0);
                int continues = GameState.current.continues;
                int itemCount;
                // Having continues halves both prices: 500 and 250 medals instead of 1000 and 500.
                if (continues > 0) {
                    (continueOptions[0] = sceneNodeA).name = continues == 1 ? GameState.translate("1 Continue")
                            : String.format(GameState.translate("%d Continues"), Integer.valueOf(GameState.current.continues));
                    GameState.continueCostHigh = 500;
                    GameState.continueCostLow = 250;
                    itemCount = 1;
                } else {
                    GameState.continueCostHigh = 1000;
                    GameState.continueCostLow = 500;
                    itemCount = 0;
                }
                GameState gameState = GameState.current;
                // The high-cost option is left out when the active fighter's id is 8.
                if (gameState.fighterIds[gameState.activeFighterIndex] != 8) {
                    (continueOptions[itemCount] = continueOption1).name = String.format(GameState.translate("%d Medals"), Integer.valueOf(GameState.continueCostHigh));
                    itemCount++;
                }
                (continueOptions[itemCount++] = continueOption2).name = String.format(GameState.translate("%d Medals"), Integer.valueOf(GameState.continueCostLow));
                (continueOptions[itemCount++] = continueOption3).name = continueOption2.name;
                (continueOptions[itemCount++] = continueOption4).name = continueOption2.name;
                // The last option keeps its own label and is counted by the + 1. At most six
                // entries are used.
                continueOptions[itemCount] = continueOption5;
                extraMenuZ.setItems(21, continueOptions, itemCount + 1);
                extraMenuZ.selectedIndex = 0;
                return true;
            }
            // Without an allowed continue, the screen changes and state is saved. The false return
            // tells the caller no menu was shown.
            changeScreen(18);
            GameLoader.saveState();
            return false;
        }
        GameLoader.playCue();
        float medals = GameState.current.medals;
        float baseCost = 1000.0F;
        // Fewer than 1000 medals removes the progress option whatever the record's state.
        if (medals < 1000.0F) {
            hasProgress = 0;
        }
        if (hasProgress != 0) {
            buttonRowsP[extraMenuZ.itemCount++] = sceneNodeA;
            if (GameState.current.activeRecord.stage == 0) {
                sceneNodeA.ref = InternedName.intern("Continue Journey");
            }
        }
        // The price label is set even when sceneNodeA is not listed. Records above 1200 points pay
        // 1500 instead of 1000.
        float cost = GameState.current.activeRecord.points > 1200 ? 1500.0F : baseCost;
        sceneNodeA.name = String.format(GameState.translate("%d Medals"), Integer.valueOf((int) cost));
        pendingText = "";
        pendingCount = 0;
        if (hasProgress != 0) {
            bonusOptionItem.name = String.format(GameState.translate("%d Medals"), Integer.valueOf(2500));
            buttonRowsP[extraMenuZ.itemCount++] = bonusOptionItem;
        }
        // Unlike the game-over branch, no extra trailing item is added, so the count passes
        // through unchanged.
        buttonRowsP[extraMenuZ.itemCount++] = GameState.current.activeRecord.reserved == 1 ? reservedExitItem : exitItem;
        MenuPanel menu = extraMenuZ;
        menu.setItems(21, buttonRowsP, menu.itemCount);
        extraMenuZ.selectedIndex = 0;
        Effects.trigger(0);
        return true;
    }

    public static void loadFonts() {
        GameLoader.platform.reset();
        // Only Chinese replaces helpText and backgroundSprite; other languages keep their existing
        // values. lastRoom holds the CJK font handle, or -1 when none is loaded.
        if (GameEngine.languageCode.equals("cn")) {
            helpText = "splash_cn";
            backgroundSprite = "tile_cn";
            lastRoom = GameLoader.platform.loadFont("chinese", "font_cn", null, -1, -1, -1.0F, 0.0F, 0, 1.0F, 2048, 2048, null);
        } else if (GameEngine.languageCode.equals("ja")) {
            lastRoom = GameLoader.platform.loadFont("japanese", "font_jap", null, -1, -1, -1.0F, 0.0F, 0, 1.2F, 2048, 2048, null);
        } else {
            lastRoom = -1;
        }
        GameLoader.platform.loadTexture(helpText, true, 0);
        arialFont = GameLoader.platform.loadFont("arial", "impact", null, -1, -1, 1.0F, 0.0F, 0, 1.0F, 512, 512, null);
        colorFont = GameLoader.platform.loadFont("clrfnt", "colorfnt", null, -1, -1, -2.5F, -1.0F, 0, 0.55F, 512, 512, null);
        menuTimerB = GameLoader.platform.loadFont("red", "fontred", null, -1, -1, 0.0F, 0.0F, 0, 0.35F, 512, 512, null);
        menuTimerE = GameLoader.platform.loadFont("ore", "fontore", null, -1, -1, 0.0F, 0.0F, 0, 0.225F, 512, 512, null);
        gameFont = GameLoader.platform.deriveFont("game", menuTimerE, 0, 0.225F);
        // Screens 320 pixels wide or less get a dedicated 256x256 bitmap font instead of a scaled
        // arial.
        if (GameEngine.screenWidth <= 320) {
            menuAnimY = GameLoader.platform.loadFont("mini", "mini", null, -1, -1, 0.0F, 0.0F, 0, 0.5F, 256, 256, null);
        } else {
            menuAnimY = GameLoader.platform.deriveFont("mini", arialFont, 0, 0.225F);
        }
        // The CJK font is attached as a fallback to each Latin font, each with its own scale, so
        // CJK text renders in them.
        if (lastRoom >= 0) {
            GameLoader.platform.attachFallback(arialFont, lastRoom, 0, 1.2F);
            GameLoader.platform.attachFallback(colorFont, lastRoom, 0, 0.7F);
            GameLoader.platform.attachFallback(menuAnimY, lastRoom, 0, 0.3F);
            GameLoader.platform.attachFallback(menuTimerB, lastRoom, 0, 0.6F);
            GameLoader.platform.attachFallback(menuTimerE, lastRoom, 0, 0.25F);
            menuTexture = GameLoader.platform.deriveFont("menu", lastRoom, 0, 0.25F);
            menuCursorH = GameLoader.platform.deriveFont("tutorial", lastRoom, 0, 0.7F);
        } else if (!GameEngine.languageCode.equals("en")) {
            menuTexture = GameLoader.platform.deriveFont("menu", arialFont, 0, 0.2F);
            menuCursorH = GameLoader.platform.deriveFont("tutorial", colorFont, 0, 0.55F);
            GameLoader.platform.attachFallback(menuTimerB, colorFont, 0, 1.0F);
        } else {
            menuTexture = GameLoader.platform.deriveFont("menu", menuTimerE, 0, 0.225F);
            menuCursorH = GameLoader.platform.deriveFont("tutorial", colorFont, 0, 0.55F);
        }
        menuAnimZ = GameLoader.platform.loadFont("symbols", "icons", "^]>)|(<[ABCDEFGH89632147 =QWKLMN????????TYUI#$", 8, 16, 1.0F, 1.0F, 0, 0.5F, 512, 1024, null);
        GameLoader.platform.loadTexture(backgroundSprite, false, 0);
        GameLoader.platform.loadTexture("menus", false, 0);
        GameLoader.platform.loadTexture("bgsel", false, 0);
        // All 16 pool entries must exist before entry 15 is used for effects and the combo font.
        for (int i = 0; i < 16; i++) {
            if (Batch.POOL[i] == null) {
                Batch.POOL[i] = new Batch();
            }
        }
        // Guarded by a null check, so the sprite sheet and fx textures load only once across
        // calls. A load exception is printed and not rethrown.
        if (Batch.POOL[15].indices == null) {
            try {
                GameLoader.loadSpriteSheet(15, "fxsp", 1.0F);
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
            Batch.POOL[15].indices[0] = GameLoader.platform.loadTexture("fx1", false, 0);
            Batch.POOL[15].indices[1] = GameLoader.platform.loadTexture("fx2", false, 0);
            Batch.POOL[15].indices[2] = GameLoader.platform.loadTexture("fx3", false, 0);
        }
        highlightFlags[0] = GameLoader.platform.loadTexture("star0", false, 0);
        highlightFlags[1] = GameLoader.platform.loadTexture("star1", false, 0);
        bonusMultiplier = GameLoader.platform.loadTexture("mute", false, 0);
        highlightBits = GameLoader.platform.loadTexture("ignore", false, 0);
        for (int i = 0; i < 16; i++) {
            ScriptRunner.imageTable[i] = GameLoader.platform.loadTexture("vsbg" + i, false, 0);
        }
        // This must follow the fx block because it draws from Batch.POOL[15].
        comboFont = GameLoader.platform.loadFont("combo", null, "0123456789H ", 220, -1, 1.0F, 0.0F, 0, 0.5F, 0, 0, Batch.POOL[15]);
        ServerConnection.localPlayer.z = 0;
        GameState.applyBoxStyle(boxPositions[6], GameEngine.titleBoxStyle);
        GameState.applyBoxStyle(boxPositions[3], GameEngine.commonBoxStyle);
        GameState.applyBoxStyle(boxPositions[1], GameEngine.sideBoxStyle);
        GameState.applyBoxStyle(boxPositions[2], GameEngine.innerBoxStyle);
        GameState.applyBoxStyle(boxPositions[5], GameEngine.accentBoxStyle);
        GameState.applyBoxStyle(boxPositions[0], GameEngine.mainBoxStyle);
        // Positions 3 and 4 share the common box style.
        GameState.applyBoxStyle(boxPositions[4], GameEngine.commonBoxStyle);
        GameState.applyBoxStyle(boxPositions[7], GameEngine.extraBoxStyle);
    }
}
