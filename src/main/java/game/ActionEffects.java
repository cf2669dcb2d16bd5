package game;

import app.debug.ServerConnection;
import app.save.InternedName;
import java.lang.reflect.Array;

public class ActionEffects extends GameLoader {
    public static final void renderFrame() {
        ServerConnection.sendCount = GameState.fighters[0].currentMove;
        ServerConnection.recvCount = GameState.fighters[1].currentMove;
        // Returning here skips all drawing, but the two counters above are already updated.
        if (pollEvent(false) > 0) {
            return;
        }
        Sprite2[] arr = GameState.drawList;
        int n = GameState.drawCount;
        int start;
        // Outside 2..99 entries, nothing is sorted or dirty-checked and drawing begins at entry 0,
        // so only that entry is drawn.
        if (n >= 2 && n < 100) {
            // Bubble-sort by depth (the last entry is left in place), then clear the first dirty
            // flag; drawing starts at that entry, or at the last sorted one if none is dirty.
            sortLoop:
            while (true) {
                boolean changed = false;
                int last = n - 1;
                // Every entry but the last is compared, so entries 0..n-2 must be non-null. Only
                // the draw loop below tolerates null slots.
                for (int j = 1; j < last; j++) {
                    Sprite2 tmp = arr[j];
                    if (arr[j - 1].depth < tmp.depth) {
                        arr[j] = arr[j - 1];
                        arr[j - 1] = tmp;
                        changed = true;
                    }
                }
                if (!changed) {
                    for (start = 0; start < n; start++) {
                        if (arr[start].dirty) {
                            arr[start].dirty = false;
                            break sortLoop;
                        }
                    }
                    start = last;
                    break;
                }
            }
        } else {
            start = 0;
        }
        // Higher indices are drawn first, so entry 0, which holds the largest depth after sorting,
        // lands on top. Entries above start are not drawn this frame.
        for (int i = start; i >= 0; i--) {
            Sprite2 sp = GameState.drawList[i];
            if (sp != null) {
                int bVal = sp.imageId;
                if (bVal < 0) {
                    if (bVal == -1) {
                        fillRect((int)sp.x, (int)sp.y, (int)sp.width, (int)sp.height, sp.color);
                    } else {
                        drawImage(-bVal, GameState.region(sp.x, sp.y, sp.width, sp.height, 0), GameState.region(sp.srcX, sp.srcY, sp.srcWidth, sp.srcHeight, 1), sp.color, sp.flags);
                    }
                } else {
                    GameEngine.drawDepth = sp.layerDepth;
                    // drawOffsetY shifts only non-negative image ids; rectangles and negative-id
                    // images are placed unshifted.
                    drawSprite(bVal, GameState.region(sp.x, sp.y + drawOffsetY, sp.width, sp.height, 0), sp.rotation, GameState.region(sp.srcX, sp.srcY, sp.srcWidth, sp.srcHeight, 1), sp.color, sp.flags, sp.scale);
                }
            }
        }
        if ((GameState.instance.debugFlags & 1) != 0) {
            drawSprites(GameState.fighters[0]);
            drawSprites(GameState.fighters[1]);
        }
        TrainingHud.renderFrame();
        Stats.drawRange(5, 9, GameState.hudStats);
        Stats.drawRange(59, 63, GameState.hudStats);
        if (GameState.instance.fadeAmount != 0.0f) {
            // White fade by default, black once the match has been decided
            float[] fadeColor = GameState.color(1.0f, 1.0f, 1.0f, GameState.instance.fadeAlpha);
            // Outside mode 1041 with no winner, the fade is black. Otherwise it stays white unless
            // one of the three cases below applies.
            if (GameState.instance.gameMode == 1041 || GameState.instance.winner >= 0) {
                if (ServerConnection.peerCount > 0 && ServerConnection.mode != 0 && GameState.instance.winner >= 0) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                } else if (GameState.instance.gameMode == 10 && GameState.instance.winner >= 0) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                } else if (GameState.instance.gameMode == 1041 && (GameState.instance.survival.finished != 0 || GameState.instance.winner == GameMenu.playerSlot || GameState.instance.survival.distance >= (GameState.waveTable.length - 1) * 200)) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                }
            } else {
                fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
            }
            setRect(0.0f, 0.0f, 320.0f, 240.0f, fadeColor);
        }
        if (GameState.instance.gameMode == 32 && GameEngine.menuOpen && !GameState.overlayHidden) {
            setRect(0.0f, 0.0f, 320.0f, 240.0f, GameState.color(0.0f, 0.0f, 0.0f, 0.6f));
        }
        if ((TrainingHud.overlayFlags & 2) == 0) {
            return;
        }
        // The font is selected before the slot check, so it stays changed even when no text is
        // drawn.
        platform.selectFont("mini");
        if (GameState.controlledSlot < 0) {
            return;
        }
        String dbgStr;
        // controlledSlot ^ 1 is the other fighter's slot (0 gives 1, 1 gives 0).
        if (GameState.fighters[GameState.controlledSlot ^ 1].controlMode == 2) {
            // Time left of a 600-frame recording at 60 frames per second: 150 frames recorded
            // leaves 7.5s.
            float sec = (600 - GameEngine.recordedFrames) / 60.0f;
            dbgStr = String.format(GameState.translate("Recording:\r%.1fs"), sec);
        } else if (GameState.fighters[GameState.controlledSlot ^ 1].controlMode != 3 || GameState.instance.trainingMode != 1) {
            return;
        } else {
            float t1 = GameEngine.replayFrame / 60.0f;
            float t2 = GameEngine.recordedFrames / 60.0f;
            dbgStr = String.format(GameState.translate("Replaying:\r%.1f/%.1fs"), t1, t2);
        }
        drawText(dbgStr, GameState.textBox(0.0f, 45.0f, 320.0f, 20.0f), null, 3, 1.0f);
    }

    public static final void initStageData() {
        TrainingHud.initHud();
        boolean hiResTextures = GameEngine.screenWidth >= 960 && !GameEngine.forceLowRes;
        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = new Sprite2();
        }
        // Copy each stage's layer list into its row of the layer table; dojo and streets
        // take the hi-res textures on large screens.
        System.arraycopy(cityLayers, 0, layerSets[0], 0, groupSizes[0]);
        System.arraycopy(hiResTextures ? dojoHiResLayers : dojoLoResLayers, 0, layerSets[1], 0, groupSizes[1]);
        System.arraycopy(hiResTextures ? streetsHiResLayers : streetsLoResLayers, 0, layerSets[2], 0, groupSizes[2]);
        System.arraycopy(caveLayers, 0, layerSets[3], 0, groupSizes[3]);
        System.arraycopy(castleLayers, 0, layerSets[4], 0, groupSizes[4]);
        System.arraycopy(mysteryLayers, 0, layerSets[5], 0, groupSizes[5]);
        System.arraycopy(lairLayers, 0, layerSets[6], 0, groupSizes[6]);
        System.arraycopy(bridgeLayers, 0, layerSets[7], 0, groupSizes[7]);
        // An unset fighters[0] means first start: both fighters are created and symbols are
        // loaded. Later calls only refresh the slots for the current characters.
        boolean lazyInit = GameState.fighters[0] == null;
        if (!lazyInit) {
            refreshSlots(GameState.fighters[0].characterId, GameState.fighters[1].characterId, false);
        } else {
            GameState.fighters[0] = new GameState2();
            GameState.fighters[0].playerIndex = 0;
            GameState.fighters[1] = new GameState2();
            GameState.fighters[1].playerIndex = 0;

            if (labelMap.size <= 0) {
                try {
                    openFile("symbols.txt");
                    // The file is a count line followed by that many key and value line pairs. A
                    // read or parse error is printed, and the entries read so far are kept.
                    int count = Integer.parseInt(readTextLine());
                    for (int i = 0; i < count; i++) {
                        String key = readTextLine();
                        String value = readTextLine();
                        labelMap.put(key, value);
                    }
                    closeStream();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Symbol names map to their index as text and are added even if the file could not
                // be read.
                for (int i = 0; i < GameState.symbolNames.length; i++) {
                    labelMap.put(GameState.symbolNames[i], String.valueOf(i));
                }
            }
        }
        // The millisecond clock is truncated to int for the seed.
        seedRandom((int) System.currentTimeMillis());
        GameState.tickCount = 0L;
    }

    public static final int resolveAttack(GameState2 attacker, GameState2 defender) {
        int soundId;
        SpriteState attack = attacker.currentAttack;
        if (attack != null && attack.move.kind == 1 && attacker.parts[0].hitPause == 0.0f) {
            int q = attack.move.critType;
            if (q != 0) {
                if (q == 1) {
                    // "%%%d" prints a literal percent sign before the number; bonus 30 gives
                    // "Counter +%30".
                    TrainingHud.spawnPopup(InternedName.intern(String.format(GameState.translate("Counter +%%%d"), (int)attack.move.bonus)), attacker.playerIndex == 1, 1);
                    if (attack.finishType < 5) {
                        TrainingHud.setFadeAlpha(-0.125f);
                    }
                    // Recovery is shortened in place: 20 becomes 16 here, or 5 on a fatal blow.
                    attack.move.recovery = attack.move.recovery / 1.25f;
                    soundId = 1200;
                } else {
                    TrainingHud.spawnPopup(InternedName.intern(String.format(GameState.translate("Fatal Blow +%%%d"), (int)attack.move.bonus)), attacker.playerIndex == 1, 3);
                    attack.move.recovery = attack.move.recovery / 4.0f;
                    attacker.specialFlags |= 0x01;
                    attacker.bonusFlags |= 0x00100000;
                    attacker.fatalBlows++;
                    soundId = 1209;
                }
                playSound(soundId);
                attacker.hitConfirmed = 1;
                // The bonus multiplies the existing scale, so it compounds: bonus 25 gives ×1.25,
                // and two such hits give ×1.5625.
                attacker.damageScale = attacker.damageScale * ((attack.move.bonus + 100.0f) / 100.0f);
                attacker.hitState = -2;
                attacker.hitFlash = 3;
                GameState.instance.styleBonus += 0.25f;
                GameState.instance.styleHits++;
                updatePercentText();
            }
            calculateDamage(attacker, defender, attack, attack.move.damage, 0);
            // Marks the defender as having been far behind; if that fighter later wins a KO, the
            // flag becomes the comeback bonus below. When the attacker has won more rounds, it
            // needs over 50 health against a defender under 25. Otherwise it needs over 70 against
            // under 20.
            if ((attacker.roundsWon > defender.roundsWon && defender.health < 25.0f && attacker.health > 50.0f) || (attacker.roundsWon <= defender.roundsWon && defender.health < 20.0f && attacker.health > 70.0f)) {
                defender.bonusFlags |= 0x00001000;
            }
            BattleAi.checkMoveFinished(defender, 61);
        }
        // koState 2 or 3 means the defender was already resolved. Past this point, only negative
        // health leads on to a KO.
        if (defender.koState == 2 || defender.koState == 3) {
            return 0;
        }
        if (defender.health >= 0.0f) {
            return 0;
        }
        SpriteState lastAttack = defender.hitInfo.attack;
        // finishType 5 still knocks out in training.
        if (GameState.instance.trainingMode > 0 && lastAttack.finishType != 5) {
            // In training the fighter cannot be knocked out; health is restored
            defender.health = 100;
            defender.shownHealth = 100;
            defender.damageTaken = 0;
            return 0;
        }
        int override = attacker.finishOverride;
        if (override > 0) {
            lastAttack.finishType = override;
        } else if ((defender.statusFlags & 0x00000200) != 0) {
            lastAttack.finishType = 1;
        }
        // Last chance is granted once per defender. It needs an unforced finish, no special flag
        // on the attacker, and at most 4 points of overkill: health -3 is caught and set to 0,
        // while health -5 is not.
        if ((lastAttack.finishType == 0) && attacker.specialFlags == 0 && defender.lastChance == 0 && defender.health >= -4.0f) {
            defender.health = 0.0f;
            defender.shownHealth = 0.0f;
            TrainingHud.spawnPopup(InternedName.intern("LAST CHANCE"), defender.playerIndex == 1, 2);
            playSound(1204);
            highlightPart(GameState.firstFighter, GameState.firstFighter.parts[0], 25.0f, true);
            highlightPart(GameState.secondFighter, GameState.secondFighter.parts[0], 25.0f, true);
            GameState.runScript("SetColor(80000000) ( Z250 Rect() Q)25 .  ", -1);
            defender.lastChance = 1;
            return 0;
        }
        // While lastChance is 1, the defender's health is held at 0 instead of going into a KO.
        if (defender.immortal || defender.lastChance == 1) {
            defender.health = 0.0f;
            return 0;
        }
        defender.health = -1.0f;
        defender.shownHealth = 0.0f;
        int moveFlags = lastAttack.move.flags;
        int level = moveFlags & 0x0000000F;
        // A finisher needs both 0x30 bits clear and a move level of 3 or more in the low four
        // bits. The attacker must also be on match point, with either a forced finish or a full
        // meter during a chain. finishType 5 waives both the enable switch and the rounds
        // condition.
        if ((moveFlags & 0x00000030) == 0 && level > 2 && (GameState.instance.finishersEnabled || lastAttack.finishType == 5)
                && (lastAttack.finishType > 0 || defender.hitInfo.chainCount != 0 && attacker.meter >= attacker.meterMax)
                && (attacker.roundsWon >= GameState.instance.roundsToWin || lastAttack.finishType == 5)) {
            // This branch never lowers koState.
            if (defender.koState < 4) {
                defender.nextAnim = 8;
                defender.koState = 4;
            }
            playSound(18);
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 5.0f;
            }
        } else {
            int moveId = defender.currentMove;
            if (moveId != 64) {
                if (defender.direction >= 0) {
                    if (level < 3 && defender.parts[0].altitude == 10.0f) {
                        defender.nextAnim = 67;
                    } else if (defender.parts[0].altitude > 10.0f) {
                        defender.nextAnim = 55;
                    } else if (defender.currentMove == 59) {
                        defender.nextAnim = 54;
                    }
                }
            } else {
                defender.nextAnim = defender.direction > 0 ? 55 : 0;
            }
        }
    
        // The boss in its last round ends the whole match here and returns 0, so none of the
        // comeback or finish bonuses below are applied.
        if (defender.characterId == 8 && defender.bossForm
                && ((GameState.instance.gameMode == 17 && attacker.roundsWon == GameState.instance.roundsToWin)
                || (GameState.instance.gameMode == 1041 && GameState.instance.survival.distance == (GameState.waveTable.length - 1) * 200))) {
            playSound(18);
            defender.nextAnim = 40;
            defender.koState = 3;
            GameState.instance.matchOver = true;
            GameState.instance.timerRunning = false;
            GameState.instance.timer = 0;
            GameMenu.victoryShown = true;
            stopTrack();
            GameState.instance.winner = attacker.playerIndex;
            GameState.runScript(" ( ( Z250 SetColor(FF0000FF) Rect() Q)2 ( Z250 SetColor(FFFFFFFF) Rect() Q)2 )24 SetBgShader(neg) (Q)600 .  ", -1);
            if (GameState.netSettings.online != 0) {
                ServerConnection.localPlayer.status = 1;
                ServerConnection.queued = false;
            }
            if (GameState.instance.gameMode == 17) {
                // Example: styleBonus 70 gives 700, beating the 500..600 roll. At difficulty 3
                // that pays 700; in boss mode it pays 35.
                int win = (int)Math.max(randomRange(500, 600), GameState.instance.styleBonus * 10.0f);
                // difficulty indexes damageScales, so it must stay within 0..6.
                float mult = damageScales[defender.profile.difficulty];
                if (GameMenu.bossMode) {
                    mult = 0.05f;
                }
                awardBonusScore(attacker, (int) (mult * win));
                GameState.instance.pendingReward = 0;
                saveState();
            } else {
                GameMenu.advanceTimer(0.0f, true, true);
            }
            if (GameState.autoExit) {
                GameEngine.autoExitFrames = 5;
            }
            return 0;
        }
        if ((attacker.bonusFlags & 0x00001000) != 0) {
            // -4097 is ~0x1000 and -1048577 is ~0x100000, so each pending flag is cleared and its
            // follow-up flag is set in the same step.
            attacker.bonusFlags = (attacker.bonusFlags & -4097);
            attacker.bonusFlags |= 0x00002000;
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 4.0f;
            }
            TrainingHud.spawnPopup(InternedName.intern("What a Comeback!"), attacker.playerIndex == 1, 3);
        }
        if ((attacker.bonusFlags & 0x00100000) != 0) {
            attacker.bonusFlags = (attacker.bonusFlags & -1048577);
            attacker.bonusFlags |= 0x00080000;
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 4.0f;
                TrainingHud.spawnPopup(InternedName.intern("Classy Finish!"), attacker.playerIndex == 1, 3);
            }
        }
    
        // A normal KO returns a bit for the defender's slot: 1 for slot 0, 2 for slot 1. Every
        // path that leaves the defender standing returns 0, and so does the boss ending above.
        return 1 << defender.playerIndex;
    }

    static {
        // Built and discarded; no stage table holds this layer
        (new Sprite2[1])[0] = new Sprite2("future01", 0.0f, -29.0f, -1.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        // Static initializers run in textual order, so this block runs before the field
        // initializers below. The stage layer arrays and drawOffsetY are still unset here and must
        // not be read in it.
        int[] dims = {8, 8};
        // An 8×8 table; initStageData fills its rows using the first eight group sizes.
        layerSets = (Sprite2[][]) Array.newInstance(Sprite2.class, dims);
        effectSprites = new Sprite2[8];
        groupSizes = new int[]{3, 5, 4, 3, 3, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1};
        groupOrder = new int[]{0, 1, 2, 3, 4, 1, 5, 6, 7, 1, 0, 0, 0, 0};
        currentGroup = 0;
        pendingCount = 0;
        elapsedTicks = 0L;
        damageScales = new float[]{0.3f, 0.7f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};
        frontList = new IntRect();
        backList = new IntRect();
        selectedIndex = -1;
        inputFlags = new boolean[16];
    }
    
    public static boolean[] inputFlags;
    public static int selectedIndex;
    public static IntRect backList;
    public static IntRect frontList;
    public static float[] damageScales;
    public static long elapsedTicks;
    public static int pendingCount;
    public static int currentGroup;
    public static int[] groupOrder;
    public static int[] groupSizes;
    public static Sprite2[] effectSprites;
    public static Sprite2[][] layerSets;
    public static Sprite2[] bridgeLayers = {new Sprite2("bridge02", -58.0f, -30.0f, 260.0f, 768.0f, 360.0f)};
    public static Sprite2[] lairLayers = {new Sprite2("lair03", -89.0f, -20.0f, 50.0f, 256.0f, 128.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("lair02", 1.0f, -20.0f, -3.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("lair01", 0.0f, -30.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f)};
    public static Sprite2[] mysteryLayers = {new Sprite2("mystery04", 0.0f, -51.0f, 850.0f, 1024.0f, 640.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("mystery02", 0.0f, 35.0f, 135.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("mystery03", 0.0f, -30.0f, -10.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("mystery01", 0.0f, 64.0f, 0.0f, 840.0f, 512.0f, 0.0f, 0.0f, 0.0f, 0.0f)};
    public static Sprite2[] castleLayers = {new Sprite2("castle03", 3.0f, -16.0f, 11.0f, 512.0f, 256.0f),
            new Sprite2("castle02", -4.0f, -27.0f, 10.0f, 512.0f, 256.0f),
            new Sprite2("castle01", 0.0f, -30.0f, 0.0f, 512.0f, 256.0f)};
    public static Sprite2[] caveLayers = {new Sprite2("cave03", -40.0f, 65.0f, 150.0f, 512.0f, 128.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("cave02", -102.0f, -8.0f, 104.0f, 512.0f, 128.0f, 0.0f, 0.0f, 0.0f, 0.0f),
            new Sprite2("cave01", 0.0f, -28.0f, -9.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f)};
    public static Sprite2[] cityLayers = {new Sprite2("city03", -58.0f, 34.0f, 260.0f, 768.0f, 384.0f),
            new Sprite2("city02", 0.0f, 16.0f, 50.0f, 555.0f, 256.0f), new Sprite2("city01", 0.0f, -80.0f, 0.0f, 512.0f, 150.0f)};
    public static Sprite2[] dojoLoResLayers = {new Sprite2("dojo01", 7.0f, 60.0f, 258.0f, 774.0f, 186.0f, 0.0f, 792.0f, 1024.0f, 234.0f),
            new Sprite2("dojo01", -77.0f, 37.0f, 287.0f, 724.0f, 94.0f, 145.0f, 400.0f, 879.0f, 235.0f),
            new Sprite2("dojo01", 5.0f, -40.0f, 98.0f, 490.0f, 108.0f, 0.0f, 635.0f, 1024.0f, 155.0f),
            new Sprite2("dojo01", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 1024.0f, 394.0f),
            new Sprite2("dojo01", 229.0f, -45.0f, 0.0f, 33.5f, 86.04f, 0.0f, 400.0f, 66.0f, 132.0f)};
    /**
     * Hi-res source rectangles are about twice the lo-res ones (792 to 1583, 1024 to 2048), while
     * screen placement is identical.
     */
    public static Sprite2[] dojoHiResLayers = {new Sprite2("dojo02", 7.0f, 60.0f, 258.0f, 774.0f, 186.0f, 0.0f, 1583.0f, 2048.0f, 465.0f),
            new Sprite2("dojo02", -77.0f, 37.0f, 287.0f, 724.0f, 94.0f, 290.0f, 800.0f, 1758.0f, 470.0f),
            new Sprite2("dojo02", 5.0f, -40.0f, 98.0f, 490.0f, 108.0f, 0.0f, 1270.0f, 2048.0f, 310.0f),
            new Sprite2("dojo02", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 2048.0f, 788.0f),
            new Sprite2("dojo02", 229.0f, -45.0f, 0.0f, 33.5f, 86.04f, 0.0f, 800.0f, 132.0f, 264.0f)};
    public static Sprite2[] streetsLoResLayers = {new Sprite2("streets01", 32.0f, 48.0f, 289.0f, 746.0f, 220.0f, 0.0f, 400.0f, 1024.0f, 394.0f),
            new Sprite2("streets01", -11.0f, 13.0f, 98.0f, 490.0f, 108.0f, 0.0f, 800.0f, 1024.0f, 193.0f),
            new Sprite2("streets01", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 1024.0f, 394.0f),
            new Sprite2("streets01", 59.25f, 82.75f, 0.0f, 116.25f, 32.0f, 0.0f, 974.0f, 233.0f, 49.0f)};
    public static Sprite2[] streetsHiResLayers = {new Sprite2("streets02", 32.0f, 48.0f, 289.0f, 746.0f, 220.0f, 0.0f, 800.0f, 2048.0f, 788.0f),
            new Sprite2("streets02", -11.0f, 13.0f, 98.0f, 490.0f, 108.0f, 0.0f, 1600.0f, 2048.0f, 396.0f),
            new Sprite2("streets02", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 2048.0f, 788.0f),
            new Sprite2("streets02", 61.0f, 83.0f, 0.0f, 119.25f, 32.0f, 0.0f, 1948.0f, 477.0f, 99.0f)};
    public static int selectedLayer;
    public static int effectCount;
    
    public static final int[] cycleOrder = new int[]{0, 2, 3, 1, 3, 2};
    public static float drawOffsetY = 15.0f;
}
