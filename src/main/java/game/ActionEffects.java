/*
 * Runs the fight frame by frame and draws it. updateBattle is the per-frame driver. It handles the
 * network handshake and result turns, the fade between rounds, script stepping, timers and
 * regeneration, then collision, hit resolution, KO handling, queued moves, the camera and the
 * round clock. renderFrame orders and draws the frame's sprite list. A hit passes from
 * findHitTarget (which stores the touching slot in the fighter's unitRef) through stepFighter and
 * resolveHit, which calls calculateDamage, and then through resolveAttack, which decides whether
 * negative health becomes a KO. State is shared through static fields of GameState and of this
 * class, such as the attacker/defender and current/other fighter pairs and the draw list with its
 * 100-entry cap, so these must be set before the methods that read them are called.
 */
package game;

import app.debug.ServerConnection;
import app.save.InternedName;
import java.lang.reflect.Array;
import app.text.StringUtils;
import app.save.Link;
import app.save.NameList;
import app.save.Chunk;
import app.save.UnitRecord;
import game.net.NetPeer;
import game.net.NetSession;
import app.save.StatBlock;

/**
 * Every member shown is static, so the class keeps no per-instance state. Calls such as playSound,
 * stopTrack and randomRange are reached either unqualified or through GameLoader, the class it
 * extends.
 */
public class ActionEffects extends GameLoader {
    /**
     * Draws one frame from the draw list that updateBattle, updatePositions, buildSprite and
     * emitTrail filled earlier in the tick. The list is sorted so that larger depth values come
     * first, and it is then drawn from index start down to 0, so index 0, the deepest entry, is
     * drawn last. Overlays follow in order: debug boxes, HUD, sprite pool ranges, the full-screen
     * fade, the training pause dim, and finally the recording/replay timer text.
     */
    public static final void renderFrame() {
        // The two fighters' move states are copied into ServerConnection's counters before the
        // pollEvent check, so they are updated even on frames whose drawing is skipped.
        ServerConnection.sendCount = GameState.fighters[0].state;
        ServerConnection.recvCount = GameState.fighters[1].state;
        // A positive pollEvent result skips everything below, including the HUD and the fade, for
        // this frame.
        if (pollEvent(false) > 0) {
            return;
        }
        // effectListSize is the entry count used for drawList; the methods that append sprites
        // raise it and updateBattle zeroes it at the start of each fight frame.
        Sprite2[] arr = GameState.drawList;
        int n = GameState.effectListSize;
        int start;
        // Sorting runs only for 2 to 99 entries. Otherwise start stays 0, so only entry 0 is
        // drawn, even when there are 100 or more entries.
        if (n >= 2 && n < 100) {
            // Bubble-sort by depth (the last entry is left in place), then clear the first dirty
            // flag; drawing starts at that entry, or at the last sorted one if none is dirty.
            sortLoop:
            while (true) {
                boolean changed = false;
                int last = n - 1;
                // One bubble pass. A pair is swapped when the earlier entry has the smaller depth,
                // so depths 10 then 30 become 30 then 10. The passes repeat until one makes no
                // swap.
                for (int j = 1; j < last; j++) {
                    Sprite2 tmp = arr[j];
                    if (arr[j - 1].depth < tmp.depth) {
                        arr[j] = arr[j - 1];
                        arr[j - 1] = tmp;
                        changed = true;
                    }
                }
                // Only the first dirty entry has its flag cleared per frame. With two dirty
                // entries, the second stays dirty and is found on the next frame.
                if (!changed) {
                    for (start = 0; start < n; start++) {
                        if (arr[start].dirty) {
                            arr[start].dirty = false;
                            break sortLoop;
                        }
                    }
                    // With no dirty entry, start = n - 1 and every entry is drawn. With a dirty
                    // entry at index k, only entries k down to 0 are drawn on this frame, so
                    // entries after k are left out once.
                    start = last;
                    break;
                }
            }
        } else {
            start = 0;
        }
        // Drawing runs backwards, so higher indices, which hold smaller depths after the sort, go
        // down first and are covered by the entries drawn after them.
        for (int i = start; i >= 0; i--) {
            Sprite2 sp = GameState.drawList[i];
            if (sp != null) {
                // The sign of id chooses the drawing path. -1 is a plain rectangle filled with the
                // sprite's tint. Any other negative id draws image -id through drawImage, so id -7
                // draws image 7. Ids of 0 or more are texture quads.
                int bVal = sp.id;
                if (bVal < 0) {
                    if (bVal == -1) {
                        setRect((int)sp.posX, (int)sp.posY, (int)sp.width, (int)sp.height, sp.tint);
                    } else {
                        // The first textRect is built from position and size with flag 0, and the
                        // second from pivot and padding with flag 1. renderFrame uses the same
                        // pair for both image and quad draws.
                        drawImage(-bVal, GameState.textRect(sp.posX, sp.posY, sp.width, sp.height, 0), GameState.textRect(sp.pivotX, sp.pivotY, sp.padX, sp.padY, 1), sp.tint, sp.count);
                    }
                } else {
                    // drawDepth is a global that is set just before each textured quad. It is not
                    // restored afterwards, so after the loop it holds the layer of the last
                    // textured sprite drawn.
                    GameEngine.drawDepth = sp.layer;
                    // Only textured quads are shifted down by drawOffsetY (15 unless changed).
                    // Rectangles and images use posY as it is.
                    drawQuadTinted(bVal, GameState.textRect(sp.posX, sp.posY + drawOffsetY, sp.width, sp.height, 0), sp.alpha, GameState.textRect(sp.pivotX, sp.pivotY, sp.padX, sp.padY, 1), sp.tint, sp.count, sp.scale);
                }
            }
        }
        // Bit 0 of debugFlags overlays both fighters' hit regions and attack clips on top of the
        // scene by calling drawSprites.
        if ((GameState.instance.debugFlags & 1) != 0) {
            drawSprites(GameState.fighters[0]);
            drawSprites(GameState.fighters[1]);
        }
        TrainingHud.drawHud();
        // Pool ranges 5 to 9 and 59 to 63, where the banners and messages of this file are built,
        // are drawn after the scene and the HUD but before the fade rectangle, so an active fade
        // covers them.
        Sprite.drawRange(5, 9, GameState.inputActive);
        Sprite.drawRange(59, 63, GameState.inputActive);
        // fadeAmount only decides whether a fade is drawn; the opacity always comes from
        // fadeAlpha.
        if (GameState.instance.fadeAmount != 0.0f) {
            // White fade by default, black once the match has been decided
            float[] fadeColor = GameState.color(1.0f, 1.0f, 1.0f, GameState.instance.fadeAlpha);
            // The white colour set above can last only inside this branch, that is in mode 1041 or
            // once winner is 0 or more. With no winner in any other mode, the else branch makes
            // the fade black.
            if (GameState.instance.gameMode == 1041 || GameState.instance.winner >= 0) {
                // Inside the branch, the fade turns black online after a decision (players present
                // and a non-zero connection mode), or in mode 10 after a decision.
                if (ServerConnection.playerCount > 0 && ServerConnection.mode != 0 && GameState.instance.winner >= 0) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                } else if (GameState.instance.gameMode == 10 && GameState.instance.winner >= 0) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                } else if (GameState.instance.gameMode == 1041 && (GameState.instance.playerUnit.finished != 0 || GameState.instance.winner == GameMenu.playerSlot || GameState.instance.playerUnit.width >= (GameState.journeyStages.length - 1) * 200)) {
                    fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
                }
            } else {
                fadeColor = GameState.color(0.0f, 0.0f, 0.0f, GameState.instance.fadeAlpha);
            }
            // The fade and the pause dim below both cover the fixed 320 by 240 canvas that the
            // rest of this file draws on.
            setRect(0.0f, 0.0f, 320.0f, 240.0f, fadeColor);
        }
        // Training mode (32) dims the paused game with 60 percent black, unless overlayHidden is
        // set.
        if (GameState.instance.gameMode == 32 && GameEngine.paused && !GameState.overlayHidden) {
            setRect(0.0f, 0.0f, 320.0f, 240.0f, GameState.color(0.0f, 0.0f, 0.0f, 0.6f));
        }
        // Bit 1 of TrainingHud.hudFlags enables the recording and replay timer text. Without it
        // the frame ends here.
        if ((TrainingHud.hudFlags & 2) == 0) {
            return;
        }
        // The mini font is selected before the controlledSlot check, so it is selected even on
        // frames that draw no text.
        platform.selectFont("mini");
        // A negative controlledSlot means no fighter is controlled. The fighters[controlledSlot ^
        // 1] lookups below need 0 or 1 here.
        if (GameState.controlledSlot < 0) {
            return;
        }
        String dbgStr;
        // The opponent's idleMode chooses the text. 2 shows the recording time left. 3, when
        // trainingMode is 1, shows replay progress. Any other combination draws nothing.
        if (GameState.fighters[GameState.controlledSlot ^ 1].idleMode == 2) {
            // The recording buffer is 600 frames at 60 per second. With replayWritePos 240 the
            // text reads (600 - 240) / 60 = 6.0s left.
            float sec = (600 - GameEngine.replayWritePos) / 60.0f;
            dbgStr = String.format(GameState.translate("Recording:\r%.1fs"), sec);
        } else if (GameState.fighters[GameState.controlledSlot ^ 1].idleMode != 3 || GameState.instance.trainingMode != 1) {
            return;
        } else {
            // Both positions are frame counts divided by 60. A read position of 90 against a
            // written 300 shows 1.5/5.0s.
            float t1 = GameEngine.replayReadPos / 60.0f;
            float t2 = GameEngine.replayWritePos / 60.0f;
            dbgStr = String.format(GameState.translate("Replaying:\r%.1f/%.1fs"), t1, t2);
        }
        // The text is centred in a 320-wide, 20-high box at y 45 with alignment 3 and scale 1.
        drawText(dbgStr, GameState.textBox(0.0f, 45.0f, 320.0f, 20.0f), null, 3, 1.0f);
    }

    /**
     * Prepares the stage layer tables and the two fighters. On the first call (no fighter objects
     * yet) it creates both fighters and loads the symbol map. On later calls it picks a layer set
     * and refreshes the fighter slots instead. Each call ends by reseeding the random generator
     * and zeroing tickCount.
     */
    public static final void initStageData() {
        TrainingHud.initHud();
        // The hi-res dojo and streets layers are used only on screens at least 960 wide and only
        // when forceLowRes is off.
        boolean hiResTextures = GameEngine.screenWidth >= 960 && !GameEngine.forceLowRes;
        // The effect sprites are replaced with fresh objects, so their pivots and positions are
        // lost until chooseLayerSet and updatePositions fill them again.
        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = new Sprite2();
        }
        // Copy each stage's layer list into its row of the layer table; dojo and streets
        // take the hi-res textures on large screens.
        System.arraycopy(cityLayers, 0, layerSets[0], 0, groupSizes[0]);
        // The copy length for each row comes from groupSizes. With the static values 3, 5, 4, 3,
        // 3, 4, 3, 1, each length equals its source array's length and fits the row's 8 slots; a
        // larger size would make arraycopy throw.
        System.arraycopy(hiResTextures ? dojoHiResLayers : dojoLoResLayers, 0, layerSets[1], 0, groupSizes[1]);
        System.arraycopy(hiResTextures ? streetsHiResLayers : streetsLoResLayers, 0, layerSets[2], 0, groupSizes[2]);
        System.arraycopy(caveLayers, 0, layerSets[3], 0, groupSizes[3]);
        System.arraycopy(castleLayers, 0, layerSets[4], 0, groupSizes[4]);
        System.arraycopy(mysteryLayers, 0, layerSets[5], 0, groupSizes[5]);
        System.arraycopy(lairLayers, 0, layerSets[6], 0, groupSizes[6]);
        // Rows 0 to 7 are filled. groupSizes has 15 entries, but only its first eight are used
        // here.
        System.arraycopy(bridgeLayers, 0, layerSets[7], 0, groupSizes[7]);
        // A null fighters[0] marks the first call. Later calls keep the existing fighter objects
        // and their state.
        boolean lazyInit = GameState.fighters[0] == null;
        if (!lazyInit) {
            // The chosen stage and fighters (fighterIds; resetGame copies them into character later).
            chooseLayerSet();
            refreshSlots(GameState.current.fighterIds[0], GameState.current.fighterIds[1], false);
        } else {
            // Each fighter stores its own slot number. Code throughout this file finds the
            // opponent as fighters[slot ^ 1], which needs the slots to be exactly 0 and 1.
            GameState.fighters[0] = new GameState2();
            GameState.fighters[0].slot = 0;
            GameState.fighters[1] = new GameState2();
            GameState.fighters[1].slot = 1;
            GameState.player1 = GameState.fighters[0];
            GameState.player2 = GameState.fighters[1];

            // The map is loaded only while it is empty, so repeated calls do not read the file
            // again or add duplicates.
            if (labelMap.size <= 0) {
                try {
                    // symbols.txt starts with a count line, followed by that many key line and
                    // value line pairs.
                    openFile("symbols.txt");
                    // A missing file or a non-numeric count line ends in the catch block below.
                    // Pairs already read stay in labelMap, and the built-in names are still added.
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
                // Each built-in symbol name maps to its array index as a string. A key that also
                // came from the file is overwritten with the index.
                for (int i = 0; i < GameState.symbolNames.length; i++) {
                    labelMap.put(GameState.symbolNames[i], String.valueOf(i));
                }
            }
        }
        // The clock-based seed here is replaced in resetGame, which seeds from the clock or from
        // the network byte depending on the mode.
        seedRandom((int) System.currentTimeMillis());
        GameState.tickCount = 0L;
    }

    /**
     * Scores the attacker's hit and then decides whether the defender's negative health becomes a
     * KO. It returns 1 << defender.slot for an ordinary KO (1 when fighter 0 falls, 2 for fighter
     * 1) and 0 otherwise, so updateBattle can OR both calls into one mask, where 3 means a double
     * KO. Boss defeats and last-chance saves return 0 after doing their own work.
     */
    public static final int resolveAttack(GameState2 attacker, GameState2 defender) {
        int soundId;
        SpriteState attack = attacker.unitRef;
        // The scoring block runs only for a hit that resolveHit has marked clean (defS 1) and only
        // while the attacker's body slot is not held by a delay. Blocked hits carry defS 2 and
        // skip it.
        if (attack != null && attack.extra.defS == 1 && attacker.slots[0].delay == 0.0f) {
            // A kind of 0 skips the bonus effects below. 1 takes the counter branch and any other
            // value takes the fatal-blow branch.
            int q = attack.move.kindS;
            if (q != 0) {
                if (q == 1) {
                    // In the format string, %% gives a literal percent sign and %d the integer
                    // weight, so a weight of 12 gives the text "Counter +%12" after translation.
                    TrainingHud.spawnPopup(InternedName.intern(String.format(GameState.translate("Counter +%%%d"), (int)attack.extra.weightS)), attacker.slot == 1, 1);
                    // The counter's short fade is skipped when the move's finishType is 5 or more.
                    if (attack.finishType < 5) {
                        TrainingHud.setFadeAlpha(-0.125f);
                    }
                    // The counter shortens the move's recovery by dividing it by 1.25, so 20
                    // becomes 16. The fatal blow below divides by 4, so 20 becomes 5.
                    attack.move.recovery = attack.move.recovery / 1.25f;
                    soundId = 1200;
                } else {
                    TrainingHud.spawnPopup(InternedName.intern(String.format(GameState.translate("Fatal Blow +%%%d"), (int)attack.extra.weightS)), attacker.slot == 1, 3);
                    attack.move.recovery = attack.move.recovery / 4.0f;
                    // Bit 0x00100000 is converted into the Classy Finish bonus at the end of this
                    // method, but only if this same blow goes on to knock out.
                    attacker.specialFlags |= 0x01;
                    attacker.bonusFlags |= 0x00100000;
                    attacker.fatalBlows++;
                    soundId = 1209;
                }
                playSound(soundId);
                attacker.hitConfirmed = 1;
                // damageScale grows by the move's weight as a percentage: a weight of 20
                // multiplies it by 1.2.
                attacker.damageScale = attacker.damageScale * ((attack.move.weightS + 100.0f) / 100.0f);
                attacker.hitState = -2;
                attacker.hitFlash = 3;
                // styleBonus rises by 0.25 for each counter or fatal blow. The larger rewards
                // later in this method are added only once styleBonus is already positive.
                GameState.instance.styleBonus += 0.25f;
                GameState.instance.styleHits++;
                updatePercentText();
            }
            // Damage is applied for every clean hit, counter or not, using the attack's mpScale
            // and hitType 0, the clean-hit path in calculateDamage.
            calculateDamage(attacker, defender, attack, attack.extra.mpScale, 0);
            // Marks a possible comeback on the defender. If the attacker has won more rounds, the
            // defender must be under 25 health and the attacker over 50; otherwise the limits are
            // 20 and 70. The mark pays out only if the marked fighter later knocks out its
            // opponent.
            if ((attacker.rank1 > defender.rank1 && defender.speed < 25.0f && attacker.speed > 50.0f) || (attacker.rank1 <= defender.rank1 && defender.speed < 20.0f && attacker.speed > 70.0f)) {
                defender.bonusFlags |= 0x00001000;
            }
            BattleAi.checkMoveFinished(defender, 61);
        }
        // koState 2 or 3 (updateBattle sets it at a KO) means the defender was already resolved.
        // Past this point, only negative health leads on to a KO.
        if (defender.koState == 2 || defender.koState == 3) {
            return 0;
        }
        // Health (speed) of 0 or more means there is nothing to knock out.
        if (defender.speed >= 0.0f) {
            return 0;
        }
        // defender.stats is refreshed from the hitting attack at the end of resolveHit's hit path.
        // Its template's finishType is read and may be rewritten below.
        SpriteState lastAttack = defender.stats.template;
        // In training a fighter is never knocked out unless the last attack has finishType 5.
        if (GameState.instance.trainingMode > 0 && lastAttack.finishType != 5) {
            // In training the fighter cannot be knocked out; health is restored
            defender.speed = 100;
            defender.posX = 100;
            defender.damageTaken = 0;
            return 0;
        }
        // A positive finishOverride on the attacker replaces the finish type. Otherwise, status
        // bit 0x200 on the defender forces type 1.
        int override = attacker.finishOverride;
        if (override > 0) {
            lastAttack.finishType = override;
        } else if ((defender.statusFlags & 0x00000200) != 0) {
            lastAttack.finishType = 1;
        }
        // The last chance needs finish type 0, no special flags on the attacker, a defender that
        // has not used it this round, and health of at least -4. A blow that leaves health at -3
        // grants it; one that leaves -5 goes straight on towards the KO.
        if ((lastAttack.finishType == 0) && attacker.specialFlags == 0 && defender.lastChance == 0 && defender.speed >= -4.0f) {
            defender.speed = 0.0f;
            defender.posX = 0.0f;
            TrainingHud.spawnPopup(InternedName.intern("LAST CHANCE"), defender.slot == 1, 2);
            playSound(1204);
            // Both body slots are held for 25 frames with force set, so a shorter hold already
            // running is replaced.
            applyHitThreshold(GameState.player1, GameState.player1.slots[0], 25.0f, true);
            applyHitThreshold(GameState.player2, GameState.player2.slots[0], 25.0f, true);
            GameState.runScript("SetColor(80000000) ( Z250 Rect() Q)25 .  ", -1);
            defender.lastChance = 1;
            return 0;
        }
        // The last chance lasts as long as the hold it starts on the defender's body slot (25
        // frames; ActorRunner moves pivotY into delay); after it lastChance is 2 and a blow knocks
        // out.
        if (defender.lastChance == 1 && defender.slots[0].pivotY == 0.0f && defender.slots[0].delay == 0.0f) {
            defender.lastChance = 2;
        }
        // An immortal defender, or one still inside its last-chance hold, is set back to 0 health
        // and stays in the fight.
        if (defender.immortal || defender.lastChance == 1) {
            defender.speed = 0.0f;
            return 0;
        }
        // From here the KO is certain. Health becomes -1, and posX, which calculateDamage keeps in
        // step with health, becomes 0.
        defender.speed = -1.0f;
        defender.posX = 0.0f;
        int moveFlags = lastAttack.move.flags;
        // The low four bits of the last move's flags give its level, e.g. flags 0x23 give level 3.
        int level = moveFlags & 0x0000000F;
        // A finisher KO needs all of the following: flag bits 0x30 clear, level 3 or more,
        // finishers enabled or finish type 5, then either a positive finish type or a chain on the
        // defender with the attacker's fury full, and finally the attacker on the round that wins
        // the match (rank1 at least roundsToWin) or finish type 5.
        if ((moveFlags & 0x00000030) == 0 && level > 2 && (GameState.instance.finishersEnabled || lastAttack.finishType == 5)
                && (lastAttack.finishType > 0 || defender.stats.chainCount != 0 && attacker.fury >= attacker.furyMax)
                && (attacker.rank1 >= GameState.instance.roundsToWin || lastAttack.finishType == 5)) {
            // koState 4 marks the finisher KO, and a higher value set earlier is kept. The tag is
            // a queued move that updateBattle applies through applyMove once both fighters have
            // been resolved.
            if (defender.koState < 4) {
                defender.tag = 8;
                defender.koState = 4;
            }
            playSound(18);
            // Five more style points are added for the finisher, but only if some style has
            // already been earned.
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 5.0f;
            }
        } else {
            // For an ordinary KO, the queued reaction depends on the defender's state and height.
            // Outside state 64 and with a direction of 0 or more, it is 67 for a hit of level
            // under 3 at ground height (posY exactly 10), 55 above the ground, and 54 from state
            // 59. In state 64 it is 55 with a positive direction, else 0.
            int moveId = defender.state;
            if (moveId != 64) {
                if (defender.direction >= 0) {
                    // posY 10 is the ground height that resetGame gives both fighters through
                    // initFighter, so exactly 10 means standing.
                    if (level < 3 && defender.slots[0].posY == 10.0f) {
                        defender.tag = 67;
                    } else if (defender.slots[0].posY > 10.0f) {
                        defender.tag = 55;
                    } else if (defender.state == 59) {
                        defender.tag = 54;
                    }
                }
            } else {
                defender.tag = defender.direction > 0 ? 55 : 0;
            }
        }
    
        // Beating character 8 ends the whole match at once. This happens on the final round of
        // mode 17 (attacker.rank1 equal to roundsToWin) or at the journey's final level in mode
        // 1041 (width (stages - 1) * 200).
        if (defender.character == 8 && defender.active
                && ((GameState.instance.gameMode == 17 && attacker.rank1 == GameState.instance.roundsToWin)
                || (GameState.instance.gameMode == 1041 && GameState.instance.playerUnit.width == (GameState.journeyStages.length - 1) * 200))) {
            playSound(18);
            defender.tag = 40;
            defender.koState = 3;
            // matchOver is set and the round timer is stopped and zeroed before the end-of-match
            // rewards are handed out.
            GameState.instance.matchOver = true;
            GameState.instance.timerRunning = false;
            GameState.instance.timer = 0;
            GameMenu.bestReached = true;
            stopTrack();
            GameState.instance.winner = attacker.slot;
            GameState.runScript(" ( ( Z250 SetColor(FF0000FF) Rect() Q)2 ( Z250 SetColor(FFFFFFFF) Rect() Q)2 )24 SetBgShader(neg) (Q)600 .  ", -1);
            // Online, the local player's rankGroup becomes 1 and any queued request is cancelled.
            if (GameState.netSettings.online != 0) {
                ServerConnection.localPlayer.rankGroup = 1;
                ServerConnection.queued = false;
            }
            if (GameState.instance.gameMode == 17) {
                // The prize is the larger of a random 500 to 600 and ten times the style bonus, so
                // a style bonus of 70 gives 700.
                int win = (int)Math.max(randomRange(500, 600), GameState.instance.styleBonus * 10.0f);
                // The prize is scaled by the beaten AI's difficulty through damageScales (0.3 at 0
                // up to 1.3 at 6), or by 0.05 in boss mode. For example 700 at difficulty 3 stays
                // 700, and at difficulty 0 it becomes 210.
                float mult = damageScales[defender.ai.difficulty];
                if (GameMenu.bossMode) {
                    mult = 0.05f;
                }
                // awardBonusScore spends these points as bonus sprites spawned around the
                // attacker.
                awardBonusScore(attacker, (int) (mult * win));
                // The arcade is cleared: the winner's ending is unlocked (ENDING THEATRE) and plays
                // after the match (screen 5 or 6).
                GameState.instance.endings |= 1 << attacker.character;
                // on Insane (the Difficulty option's last) also its Insane ending (hardEndings: all
                // ten open COLOR EDIT)
                if (GameState.difficultyOption.minCount == GameState.difficultyLabels.length - 1) {
                    GameState.instance.hardEndings |= 1 << attacker.character;
                }
                GameMenu.endingFighter = attacker.character;
                GameState.instance.pendingReward = 0;
                // the ladder is done: no arcade to resume
                GameState.instance.progressFlags = 0;
                saveState();
            } else {
                // The journey branch (mode 1041) adds coins through addCoins instead of the arcade
                // rewards.
                GameMenu.addCoins(0.0f, true, true);
            }
            if (GameState.autoExit) {
                GameEngine.autoExitFrames = 5;
            }
            // Returning 0 keeps updateBattle from also running its ordinary KO handling for this
            // defeat.
            return 0;
        }
        // The comeback mark is consumed. -4097 is ~0x1000, and 0x2000 records that the bonus was
        // granted, so it can only be paid once per mark.
        if ((attacker.bonusFlags & 0x00001000) != 0) {
            attacker.bonusFlags = (attacker.bonusFlags & -4097);
            attacker.bonusFlags |= 0x00002000;
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 4.0f;
            }
            TrainingHud.spawnPopup(InternedName.intern("What a Comeback!"), attacker.slot == 1, 3);
        }
        if ((attacker.bonusFlags & 0x00100000) != 0) {
            // -1048577 is ~0x00100000; 0x00080000 records the classy finish. Unlike the comeback,
            // this popup appears only when styleBonus is already positive.
            attacker.bonusFlags = (attacker.bonusFlags & -1048577);
            attacker.bonusFlags |= 0x00080000;
            if (GameState.instance.styleBonus > 0.0f) {
                GameState.instance.styleBonus += 4.0f;
                TrainingHud.spawnPopup(InternedName.intern("Classy Finish!"), attacker.slot == 1, 3);
            }
        }
    
        // The shift turns the slot into a mask bit: fighter 0 gives 1 and fighter 1 gives 2.
        return 1 << defender.slot;
    }

    static {
        // Built and discarded; no stage table holds this layer
        (new Sprite2[1])[0] = new Sprite2("future01", 0.0f, -29.0f, -1.0f, 512.0f, 256.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        // layerSets is created as an 8 by 8 array of Sprite2 through reflection. initStageData
        // fills one row per stage.
        int[] dims = {8, 8};
        layerSets = (Sprite2[][]) Array.newInstance(Sprite2.class, dims);
        effectSprites = new Sprite2[8];
        // groupSizes holds each layer set's layer count, and chooseLayerSet copies the chosen one
        // into effectCount. The first eight values match the eight stage arrays below.
        groupSizes = new int[]{3, 5, 4, 3, 3, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1};
        // groupOrder maps an entry of instance.slots for the player slot to a layer set, which
        // chooseLayerSet uses for modes with bit 16 and a player slot. Values 0 to 7 index the
        // eight rows.
        groupOrder = new int[]{0, 1, 2, 3, 4, 1, 5, 6, 7, 1, 0, 0, 0, 0};
        currentGroup = 0;
        pendingCount = 0;
        elapsedTicks = 0L;
        // damageScales is indexed by AI difficulty 0 to 6. It scales arcade prize money in
        // resolveAttack and in updateBattle's win bonus.
        damageScales = new float[]{0.3f, 0.7f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};
        frontList = new IntRect();
        backList = new IntRect();
        selectedIndex = -1;
        // inputFlags holds per-layer visibility for updatePositions. Its 16 entries cover every
        // group size, the largest of which is 5.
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
    /**
     * Each stage array lists that stage's layers in the index order that chooseLayerSet and
     * updatePositions use. updatePositions queues them from the last index to the first.
     */
    public static Sprite2[] bridgeLayers = {new Sprite2("bridge02", -58.0f, -30.0f, 260.0f, 768.0f, 360.0f)};
    /**
     * The lair layers use the longer constructor with trailing zeros, while bridge, castle and
     * city use the shorter form; chooseLayerSet still copies pivots and padding from both kinds.
     */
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
    /**
     * Both dojo arrays give the same position and size values for every layer. The four trailing
     * values of the hi-res set are about twice the low-res ones (145, 400 become 290, 800), and
     * updatePositions halves the animated layer's computed pivot for dojo01 to match.
     */
    public static Sprite2[] dojoLoResLayers = {new Sprite2("dojo01", 7.0f, 60.0f, 258.0f, 774.0f, 186.0f, 0.0f, 792.0f, 1024.0f, 234.0f),
            new Sprite2("dojo01", -77.0f, 37.0f, 287.0f, 724.0f, 94.0f, 145.0f, 400.0f, 879.0f, 235.0f),
            new Sprite2("dojo01", 5.0f, -40.0f, 98.0f, 490.0f, 108.0f, 0.0f, 635.0f, 1024.0f, 155.0f),
            new Sprite2("dojo01", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 1024.0f, 394.0f),
            new Sprite2("dojo01", 229.0f, -45.0f, 0.0f, 33.5f, 86.04f, 0.0f, 400.0f, 66.0f, 132.0f)};
    /**
     * Layer 4 of each dojo set is the animated piece whose pivot updatePositions rewrites every
     * frame from dojoFrameOrder.
     */
    public static Sprite2[] dojoHiResLayers = {new Sprite2("dojo02", 7.0f, 60.0f, 258.0f, 774.0f, 186.0f, 0.0f, 1583.0f, 2048.0f, 465.0f),
            new Sprite2("dojo02", -77.0f, 37.0f, 287.0f, 724.0f, 94.0f, 290.0f, 800.0f, 1758.0f, 470.0f),
            new Sprite2("dojo02", 5.0f, -40.0f, 98.0f, 490.0f, 108.0f, 0.0f, 1270.0f, 2048.0f, 310.0f),
            new Sprite2("dojo02", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 2048.0f, 788.0f),
            new Sprite2("dojo02", 229.0f, -45.0f, 0.0f, 33.5f, 86.04f, 0.0f, 800.0f, 132.0f, 264.0f)};
    /**
     * Both streets sets have four layers. updatePositions makes layer 3 blink for whichever set is
     * loaded.
     */
    public static Sprite2[] streetsLoResLayers = {new Sprite2("streets01", 32.0f, 48.0f, 289.0f, 746.0f, 220.0f, 0.0f, 400.0f, 1024.0f, 394.0f),
            new Sprite2("streets01", -11.0f, 13.0f, 98.0f, 490.0f, 108.0f, 0.0f, 800.0f, 1024.0f, 193.0f),
            new Sprite2("streets01", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 1024.0f, 394.0f),
            new Sprite2("streets01", 59.25f, 82.75f, 0.0f, 116.25f, 32.0f, 0.0f, 974.0f, 233.0f, 49.0f)};
    public static Sprite2[] streetsHiResLayers = {new Sprite2("streets02", 32.0f, 48.0f, 289.0f, 746.0f, 220.0f, 0.0f, 800.0f, 2048.0f, 788.0f),
            new Sprite2("streets02", -11.0f, 13.0f, 98.0f, 490.0f, 108.0f, 0.0f, 1600.0f, 2048.0f, 396.0f),
            new Sprite2("streets02", 0.0f, -29.0f, 0.0f, 512.0f, 256.0f, 0.0f, 0.0f, 2048.0f, 788.0f),
            new Sprite2("streets02", 61.0f, 83.0f, 0.0f, 119.25f, 32.0f, 0.0f, 1948.0f, 477.0f, 99.0f)};
    /**
     * selectedLayer is the row of layerSets that chooseLayerSet chose; effectCount is that row's
     * layer count and bounds every loop over effectSprites.
     */
    public static int selectedLayer;
    public static int effectCount;
    
    /**
     * cycleOrder 0, 2, 3, 1, 3, 2 gives the dojo animation's frame order. updatePositions uses bit
     * 0 of each value as the column and bit 1 as the row of the frame.
     */
    public static final int[] cycleOrder = new int[]{0, 2, 3, 1, 3, 2};
    /**
     * drawOffsetY is added to the y of textured sprites in renderFrame and of region and clip
     * boxes in drawSprites.
     */
    public static float drawOffsetY = 15.0f;

    /**
     * Puts both fighters, the camera and the round state back to round start. With reset true it
     * also clears scores, picks music and reassigns key sets; with false, some slot state, such as
     * the "CCrow" slots of fighter 3, carries over.
     */
    public static final void resetGame(boolean reset) {
        // The camera returns to x 0 with depth 136 and height 32, and the scroll offsets start
        // equal to those two values.
        GameState.current.cameraX = 0;
        GameState.current.cameraDepth = 136.0F;
        GameState.current.cameraH = 32.0F;
        GameState.current.offsetX = GameState.current.cameraDepth;
        GameState.current.offsetY = GameState.current.cameraH;
        GameState.current.scrollX = GameState.current.scrollY = (float)0;
        // roundIndex restarts at 1 on every call, reset or not. calculateDamage compares both
        // fighters' rank1 with it for the sudden-death cinematic.
        GameState.current.roundState = 0;
        GameState.current.roundIndex = 1;
        GameState.current.pending = 0;
        GameState.current.noCutsceneThisTime = false;
        // The round clock that updateRound counts down restarts at 99 seconds.
        GameState.current.hintValue = (float)99;
        // A new round fades back in from the fade that ended the last one (updateBattle winds
        // transition back to 0 while transitionSpeed is negative).
        GameState.current.transitionSpeed = -Math.abs(GameState.current.transitionSpeed);
        // canSave is true only in mode 0. The two other mode comparisons cannot change the result
        // once mode is 0.
        GameState.instance.canSave = (GameState.instance.gameMode == 0) && (((GameState.instance.gameMode == 512) || (GameState.instance.gameMode == 24576)) == false);
        // winner and playMode both go back to -1, the value updateRound reads as a round still
        // open.
        GameState.instance.winner = (GameState.instance.playMode = -1);
        GameState.current.earning = false;
        // Each button frame has its script cleared before the reference is dropped, so the sprite
        // it points to stops running.
        if (GameState.current.buttonFrame != null) {
            GameState.current.buttonFrame.script = null;
        }
        GameState.current.buttonFrame = null;
        if (GameState.current.buttonFrameB != null) {
            GameState.current.buttonFrameB.script = null;
        }
        GameState.current.buttonFrameB = null;
        TrainingHud.setMessages("", "");
        // Pool entry 60, which the banners and the KO text reuse, is reset with the same call
        // showMessageEffect and addScore make.
        Sprite.obtainSimple(60, 3, 0);
        // The scripts of all 100 actors stop; the actor objects themselves are kept.
        for(int actor = 0; actor < 100; ++actor) {
            if (GameState.actors[actor] != null) {
                GameState.actors[actor].script = null;
            }
        }
        // The KO effect ends with its round (the fighters' koState starts again at 0).
        GameState.current.focusSprite = null;
        if (reset) {
            // A new match counts its frames from 0 (updateBattle's stageFrame: the tutorial's lesson
            // at frame 10, the arcade's tips at 80, the journey's advice at 5).
            GameState.stageFrame = 0;
            // The scores, hit counts and each fighter's rounds won (rank1) restart only for a new
            // match.
            GameState.current.scoreBase = 0;
            GameState.current.comboBonus = 0.0F;
            GameState.current.hitCountA = 0;
            GameState.current.hitCountB = 0;
            GameState.current.hitCountC = 0;
            GameState.fighters[0].rank1 = (GameState.fighters[1].rank1 = 0);
            GameState.fighters[0].nextId = (GameState.fighters[1].nextId = 0);
            GameState.fighters[0].solid = (GameState.fighters[1].solid = false);
            GameState.fighters[0].tilt = (GameState.fighters[1].tilt = 0);
            // A new match picks a fresh stage in training, the tutorial, modes 4096 and combo
            // practice, except after a failed combo-practice battle.
            if ((GameState.current.gameMode == 32) || ((GameState.current.gameMode == 512) || (((GameState.current.gameMode == 24576) && GameMenu.battleFailed == false) || (GameState.current.gameMode == 4096)))) {
                chooseLayerSet();
                refreshSlots(GameState.current.fighterIds[0], GameState.current.fighterIds[1], false);
            }

            // Only combo practice and training start their timer from roundConfig.ratio; every
            // other mode starts it at 0.
            if ((GameState.current.gameMode == 24576) || (GameState.current.gameMode == 32)) {
                GameState.current.timerStart = GameState.roundConfig.ratio;
            } else {
                GameState.current.timerStart = 0;
            }
        }
        // Effect layers go back to layer 0, undoing the 256 or 512 that setStateFlags gives them
        // while a special state is on.
        for(int effect = 0; effect < effectCount; ++effect) {
            effectSprites[effect].layer = 0;
        }
        GameState.playbackRate = 1.0F;
        GameState.current.frameTick = 0;
        // Synced and scripted stages draw the seed from the shared generator, everything else from the clock
        int seed;
        // The clock seed is used only offline and outside modes 4096, 24576 and 10. Otherwise both
        // sides must use the same value, so it comes from byte 5 of the current connection data,
        // masked to 0 to 255.
        if ((ServerConnection.phase <= 0) && ((GameState.current.gameMode & 4096) == 0) && (GameState.current.gameMode != 24576) && (GameState.current.gameMode != 10)) {
            seed = (int)System.currentTimeMillis();
        } else {
            seed = ServerConnection.current.byteAt(5) & 255;
            if (reset) {
                // At the start of a synced match, the seed and both sides' device and input
                // settings are written through logError.
                logError(StringUtils.builder("-RANDSEED").append(ServerConnection.localPlayer.network).append(":").append(seed).toString());
                logError("DEVFLAGS ME:" + ServerConnection.localPlayer.platform);
                logError("DEVFLAGS OP:" + ServerConnection.opponent.platform);
                logError("INPUTHELP0:" + GameState.fighters[0].ready);
                logError("INPUTHELP1:" + GameState.fighters[1].ready);
                logError("INPUTMODE0:" + GameState.fighters[0].controlMode);
                logError("INPUTMODE1:" + GameState.fighters[1].controlMode);
            }
        }
        seedRandom(seed);
        // Each side is prepared in turn with playerFighter and opponentFighter pointing at the
        // current pair. The loop leaves them on side 1 and side 0, and the reset block at the end
        // puts them back.
        for(int side = 0; side < 2; ++side) {
            GameState.playerFighter = GameState.fighters[side];
            GameState.opponentFighter = GameState.fighters[side ^ 1];
            GameState.playerFighter.character = GameState.current.fighterIds[side];
            GameState.playerFighter.slot = side;
            GameState.playerFighter.aux2 = 0;
            GameState.playerFighter.order = 0;
            String name = GameState.fighterNames[GameState.playerFighter.character];
            // The start x is 196 for side 0 and 196 + 240 / 2 = 316 for side 1. Side 1 starts
            // facing -1 and side 0 faces 1.
            int startX = 196 + side * 240 / 2;
            initFighter(GameState.playerFighter, 0, startX, 10.0F, side == 1 ? -1 : 1);
            // On a non-reset call, fighter 3 keeps its "CCrow" slots and moves them to slot 0's x.
            // All other slots lose their scripts.
            if ((GameState.playerFighter.character == 3) && (reset == false)) {
                // Character 3's CCrow slots keep running and move to the body's x; every other
                // slot of that fighter loses its script.
                for(int slot = 0; slot < 10; ++slot) {
                    if ((GameState.playerFighter.slots[slot].key != null) && GameState.playerFighter.slots[slot].key.equals("CCrow")) {
                        GameState.playerFighter.slots[slot].posX = GameState.playerFighter.slots[0].posX;
                    } else {
                        GameState.playerFighter.slots[slot].script = null;
                    }
                }
            } else {
                for(int slot = 0; slot < 10; ++slot) {
                    GameState.playerFighter.slots[slot].script = null;
                }
            }
            GameState.playerFighter.bundle = name;
            GameState.playerFighter.backButton = side == 0 ? 5 : 6;
            GameState.playerFighter.tick = side == 0 ? 6 : 5;
            GameState.playerFighter.rank = 7;
            GameState.playerFighter.downButton = 8;
            GameState.playerFighter.jumpCount = (GameState.playerFighter.groupIndex = 0);
            // tiles is the character's key table from slotTable, and offset becomes the count of
            // its leading non-null entries. The table must end with a null entry, or the scan runs
            // past its end.
            GameState.playerFighter.tiles = GameLoader.slotTable[GameState.playerFighter.character];
            GameState.playerFighter.offset = 0;
            while(GameState.playerFighter.tiles[GameState.playerFighter.offset] != null) {
                ++GameState.playerFighter.offset;
            }
            // placement starts again from the character's default and is then scaled by yIndex and
            // by the player unit's stats further down.
            GameState.playerFighter.placement.copyFrom(GameState.placements[GameState.playerFighter.character]);
            if (reset) {
                // This reads yIndex before the block below may zero it. In stage 1041, the
                // player-slot side with width above 1200 keeps its previous basePalette.
                if ((GameState.instance.gameMode != 1041) || ((side != GameMenu.playerSlot) || (GameState.instance.playerUnit.width <= 1200))) {
                    GameState.playerFighter.basePalette = GameState.slotCode(side, GameState.playerFighter.yIndex);
                }
                // On a new match palette follows basePalette. The mirror-match check at the end
                // may change both again.
                GameState.playerFighter.palette = GameState.playerFighter.basePalette;
                // yIndex is cleared outright when this test fails, for example in mode 17 without
                // boss mode, or online after the first event when this side is not in the non-zero
                // connection mode. When the test passes, only combo practice, or the journey's
                // active side whose unit has no 107 in slot 5, clears it.
                if (((ServerConnection.phase <= 0) || ((ServerConnection.mode != 0) && (GameState.current.nextEvent == 0))) && (GameState.current.gameMode != 17 || GameMenu.bossMode)) {
                    if ((GameState.instance.gameMode == 24576) || ((GameState.instance.gameMode == 1041) && (side == GameMenu.activePlayer && GameState.instance.playerUnit.slots[5] != 107))) {
                        GameState.playerFighter.yIndex = 0;
                    }
                } else {
                    GameState.playerFighter.yIndex = 0;
                }
            }
            // An active fighter is given controlMode 1, which applyMove checks before setting
            // freezeTime.
            if (GameState.playerFighter.active) {
                GameState.playerFighter.controlMode = 1;
            }
            // Active character 8 in mode 17, or with a yIndex above 1, uses placementOverride and
            // sets body matrix[7] to 1. Every other fighter has matrix[7] set to 0.
            if ((GameState.playerFighter.character == 8) && (GameState.playerFighter.active && ((GameState.current.gameMode == 17) || (GameState.playerFighter.yIndex > 1)))) {
                GameState.playerFighter.placement.copyFrom(GameState.placementOverride);
                GameState.playerFighter.slots[0].matrix[7] = 1.0F;
            } else {
                GameState.playerFighter.slots[0].matrix[7] = 0.0F;
            }
            // A positive yIndex picks row yIndex - 1 of speedTable for three multipliers, applied
            // to originX, originY and scaleY below.
            if (GameState.playerFighter.yIndex > 0) {
                float speedScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][0];
                float heightScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][1];
                float depthScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][2];
                GameState.playerFighter.placement.depthO = 0.0F;
                // Past journey width 1200, every 100 levels adds 0.1 to the first multiplier,
                // takes 0.025 from the second (never below 0.1) and raises depthO by 1, up to 50.
                // Width 1600 gives +0.4, -0.1 and depthO 4.
                if (GameState.instance.playerUnit.width > 1200) {
                    float extra = (float)(GameState.instance.playerUnit.width - 1200) / 100.0F;
                    speedScale += extra * 0.1F;
                    heightScale = Math.max(0.1F, heightScale - extra * 0.025F);
                    GameState.playerFighter.placement.depthO = Math.min(50.0F, extra);
                }

                GameState.playerFighter.placement.originX *= speedScale;
                GameState.playerFighter.placement.originY *= heightScale;
                GameState.playerFighter.placement.scaleY *= depthScale;
            }

            if (reset) {
                // Mode 256 starts both fighters with full fury and gravity; other modes start them
                // at 0.
                GameState.playerFighter.fury = GameState.current.gameMode == 256 ? GameState.playerFighter.furyMax : 0.0F;
                GameState.playerFighter.gravity = GameState.current.gameMode == 256 ? GameState.playerFighter.furyMax : 0.0F;
            }

            // -4096 is ~0xFFF, which clears nextId's low 12 bits, and -4097 is ~0x1000, which also
            // clears bit 12.
            GameState.playerFighter.nextId &= -4096;
            GameState.playerFighter.nextId &= -4097;
            GameState.playerFighter.phase = 0;
            // Only the journey's active side carries the player unit in sprite. Later code such as
            // calculateDamage, addScore and addComboTime checks this link.
            if ((GameState.current.gameMode == 1041) && (side == GameMenu.activePlayer)) {
                GameState.playerFighter.sprite = GameState.instance.playerUnit;
            } else {
                GameState.playerFighter.sprite = null;
            }

            if (GameState.playerFighter.sprite != null) {
                // The unit's stats change placement. Slot 0 scales originX by (s0 + 50) * 0.02, so
                // 0 gives 1.0 and 50 gives 2.0. Slot 1 scales originY by (50 - min(35, s1)) *
                // 0.02, so 10 gives 0.8. Slots 3, 2 and 4 set scaleY, scaleX2 and depthO. Fury
                // starts at five per point of slot 2, capped at furyMax.
                int[] stats = GameState.playerFighter.sprite.slots;
                GameState.playerFighter.placement.originX *= (float)(stats[0] + 50) * 0.02F;
                GameState.playerFighter.placement.originY *= ((float)50 - Math.min(35.0F, stats[1])) * 0.02F;
                GameState.playerFighter.placement.scaleY = (float)(stats[3] + 30) * 0.033F;
                GameState.playerFighter.placement.scaleX2 = (float)(stats[2] + 20) * 0.05F;
                GameState.playerFighter.placement.depthO = stats[4];
                GameState.playerFighter.fury = Math.min(stats[2] * 5.0F, GameState.playerFighter.furyMax);
                GameState.playerFighter.gravity = 0.0F;
                // A unit with 110 in slot 5 starts in phase 2, which calculateDamage makes take 15
                // percent more damage.
                if (stats[5] == 110) {
                    GameState.playerFighter.phase = 2;
                }
            }

            GameState.playerFighter.tier = 0;
            // Health, scaleX and posX restart at 100, except on the journey's active side when the
            // unit's weight is non-zero, where health carries over from the last battle.
            if ((GameState.instance.gameMode != 1041) || ((GameState.playerFighter.slot != GameMenu.activePlayer) || GameState.instance.playerUnit.weight == 0.0F)) {
                GameState.playerFighter.speed = 100.0F;
                GameState.playerFighter.scaleX = 100.0F;
                GameState.playerFighter.posX = 100.0F;
            }
            GameState.playerFighter.dead = false;
            // The last chance is granted once a round, as the dead flag above.
            GameState.playerFighter.lastChance = 0;
            GameState.playerFighter.hasFocus = false;
            GameState.playerFighter.zone = 0;
            GameState.playerFighter.strength = 0;
            GameState.playerFighter.closed = false;
            GameState.playerFighter.level = 0;
            GameState.playerFighter.hitPoints = 0;
            GameState.playerFighter.cost = 0;
            GameState.playerFighter.damage = 0;
            GameState.playerFighter.friction = 0.0F;
            GameState.playerFighter.koState = 0;
            GameState.playerFighter.jumping = false;
            GameState.playerFighter.coinCount = 0;
            // setAnimationFrame recomputes mass, furyRed and furyMax from kills and from
            // placement, so it must run after placement has been set above.
            setAnimationFrame(GameState.playerFighter, GameState.playerFighter.kills);
            GameState.playerFighter.pivot = (GameState.playerFighter.rotation = 1.0F);
            GameState.playerFighter.zone2 = 0;
            GameState.playerFighter.unitX = 0.0F;
            GameState.playerFighter.width = 0.0F;
            GameState.playerFighter.velocityY = 0.0F;
            GameState.playerFighter.posX2 = 0.0F;
            GameState.playerFighter.posY = 0;
            GameState.playerFighter.locked = false;
            GameState.playerFighter.paused = false;
            GameState.playerFighter.aux0 = 0;
            GameState.playerFighter.flagF0 = 0;
            GameState.playerFighter.lives2 = 0;
            GameState.playerFighter.coefficient = 0.0F;
            // hitThreshold -1 is the resting value. resolveHit lets an attack through only when
            // the guard's hpScale is above the attacker's hitThreshold.
            GameState.playerFighter.hitThreshold = -1;
            GameState.playerFighter.jitter = 0.0F;
            GameState.playerFighter.keyY = 0.0F;
            GameState.playerFighter.lift0 = 0.0F;
            GameState.playerFighter.mode = 0.0F;
            GameState.playerFighter.queue = 0;
            GameState.playerFighter.wordB = 0.0F;
            GameState.playerFighter.xB = 0;
            GameState.playerFighter.norm = 0.0F;
            GameState.playerFighter.recB = 0;
            GameState.playerFighter.elasticity = 0.0F;
            GameState.playerFighter.nextRow = 0;
            GameState.playerFighter.layer = 0;
            GameState.playerFighter.maxHp = 0;
            GameState.playerFighter.offsetY2 = 0;
            GameState.playerFighter.hook = 0;
            GameState.playerFighter.gap = 0.0F;
            GameState.playerFighter.fade = 0.0F;
            GameState.playerFighter.pool.cursor = 0;
            GameState.playerFighter.nodeCount = 0;
            GameState.playerFighter.state = 0;

            // The 32-entry ids, counters and input flags are cleared together.
            for(int k = 0; k < 32; ++k) {
                GameState.playerFighter.ids[k] = 0;
                GameState.playerFighter.counters[k] = 0;
                GameState.playerFighter.flags[k] = false;
            }

            GameState.playerFighter.keyX = 0;
            GameState.playerFighter.lives = 0;
            GameState.playerFighter.marker = 0;
            GameState.playerFighter.inverted = false;
            GameState.playerFighter.velocity.x = 0.0F;
            GameState.playerFighter.velocity.y = 0.0F;
            BattleAi.resetAi(GameState.playerFighter);
            GameState.playerFighter.rushTried = false;
            GameState.playerFighter.elasticity = 0.0F;
            GameState.playerFighter.focus = 0;
            GameState.playerFighter.xIndex = 0;
            GameState.playerFighter.spin = 0.0F;
            GameState.playerFighter.bias = 0.0F;
            GameState.playerFighter.handle = 0;
            GameState.playerFighter.recA = 0;
            GameState.playerFighter.stateA = 0;
            GameState.playerFighter.tagA = 0;
            GameState.playerFighter.unitA = 0;
            GameState.playerFighter.variantA = 0;
            GameState.playerFighter.wordA = 0;
            GameState.playerFighter.xA = 0;
            GameState.playerFighter.armor = 0;
            GameState.playerFighter.shield = 0;
            // Move 14 starts a new match only in mode 0; every other call starts move 0. The mode
            // test reduces to mode != 0, because 24576 is already non-zero.
            int move = ((reset == false) || ((GameState.instance.gameMode != 0) || (GameState.instance.gameMode == 24576))) ? 0 : 14;
            applyMove(GameState.playerFighter, move, true);
        }

        // In the arcade and the journey, the continue boost applies. Level 1 halves the
        // player-slot fighter's bar value and its AI difficulty, level 2 sets that fighter's
        // health to 50, and level 3 fills the active fighter's fury.
        if ((GameState.current.gameMode == 17) || (GameState.current.gameMode == 1041)) {
            GameState.activeFighter = GameState.fighters[GameMenu.activePlayer];
            GameState.slotFighter = GameState.fighters[GameMenu.playerSlot];
            GameState2 fighter;
            switch(GameState.current.boostLevel) {
                case 1:
                    fighter = GameState.slotFighter;
                    fighter.auxData.barValue /= 2;
                    fighter.ai.difficulty /= 2;
                    break;
                case 2:
                    GameState.slotFighter.speed = 50.0F;
                    GameState.slotFighter.posX = 50.0F;
                    break;
                case 3:
                    fighter = GameState.activeFighter;
                    fighter.fury = fighter.furyMax;
            }
        }

        // The fxmv name table for pool entry 15 is loaded on first use and kept for later resets.
        if (Batch.POOL[15].buffer == null) {
            Batch.POOL[15].buffer = new NameList(27);
            loadTable("fxmv", Batch.POOL[15].buffer);
        }

        GameState.current.running = true;
        // hudShift is -160 on a new match and 0 between rounds.
        if (reset) {
            TrainingHud.hudShift = -160;
        } else {
            TrainingHud.hudShift = 0;
        }

        GameState.current.gravity = -0.05F;
        GameState.current.frameStep = 1.0F;
        GameState.pauseCount = 0;
        // Combo practice re-enters its state machine at 100 if recordState was 99, else at 0.
        // Every other mode sets recordState to -1, which keeps the combo-practice checks elsewhere
        // from firing.
        if (GameState.current.gameMode == 24576) {
            int cue = GameState.current.recordState == 99 ? 100 : 0;
            GameMenu.enterState(cue);
        } else {
            GameState.current.recordState = -1;
        }

        if (reset) {
            int track;
            // 17 and 1041 both contain bit 16, so with a player slot they play that fighter's
            // track. The stage picked, stageIndex (0 for RANDOM), is 1-based into musicTracks.
            if (((GameState.current.gameMode & 16) == 0) || (GameMenu.playerSlot < 0)) {
                if (GameState.stageIndex > 0) {
                    // stageIndex counts from 1, so stage 3 plays musicTracks[2].
                    track = GameState.musicTracks[GameState.stageIndex - 1];
                } else {
                    track = GameState.musicTracks[randomRange(0, GameState.musicTracks.length - 1)];
                }
            } else {
                // This fighter's own track is indexed by its character id, so musicTracks needs an
                // entry for each character.
                track = GameState.musicTracks[GameState.current.fighterIds[GameMenu.playerSlot]];
            }
            setTrack(track);
            // The pair globals go back to fighter 0 and fighter 1 before the mirror-match check
            // reads them.
            GameState.playerFighter = GameState.fighters[0];
            GameState.opponentFighter = GameState.fighters[1];
            GameEngine.holdCounts[0] = (GameEngine.holdCounts[1] = 0);
            GameEngine.pressCounts[0] = (GameEngine.pressCounts[1] = 0);
            // A mirror match with the same key set moves the first fighter to another one
            if ((GameState.playerFighter.character == GameState.opponentFighter.character) && (GameState.playerFighter.basePalette == GameState.opponentFighter.basePalette)
                    && (GameState.playerFighter.yIndex == 0) && (GameState.playerFighter.basePalette != 5120) && (GameState.playerFighter.basePalette != 5376)) {
                // The slot's flag keeps only bit 0 and is then incremented, so it ends as 1 or 2.
                // The new slotCode with yIndex 0 then gives the first fighter a different palette
                // from its twin.
                GameState.current.slotFlags[GameState.playerFighter.slot] &= 1;
                GameState.current.slotFlags[GameState.playerFighter.slot]++;
                GameState.playerFighter.basePalette = GameState.slotCode(GameState.playerFighter.slot, 0);
                GameState.playerFighter.palette = GameState.playerFighter.basePalette;
            }
        }

    }

    /**
     * Ends a combo. The first fighter is the one that was being hit; the second is the one whose
     * hit count (strength), damage total (friction) and combo points (level) had been building up
     * in calculateDamage. Both lose their per-combo state, the combo bonus is settled from
     * fighter2.level, and combo practice may move to its next step.
     */
    public static final void finishCombo(GameState2 attacker, GameState2 fighter2) {
        fighter2.locked = false;
        fighter2.flagF0 = 0;
        fighter2.rotation = 1.0F;
        fighter2.pivot = 1.0F;
        // With rotation and pivot back at 1, updatePercentText shows the reset scaling at once.
        updatePercentText();
        fighter2.hitThreshold = -1;
        fighter2.rows = 0;
        fighter2.heading = 0;
        attacker.slots[0].matrix[5] = 0.0F;
        attacker.aux0 = 0;
        attacker.hasFocus = true;
        attacker.rushTried = false;
        // -1048577 clears nextId bit 0x100000, which calculateDamage sets on a lethal mode-5 hit
        // when the meter is 50 or more.
        fighter2.nextId &= -1048577;
        fighter2.damage = 0;
        attacker.handle = 0;
        attacker.keyY = 0.0F;
        attacker.lift0 = 0.0F;
        // zone2 moves from 1 to 2 and stays there; 0 and 2 are left as they are.
        if (attacker.zone2 == 1) {
            attacker.zone2 = 2;
        }

        if (attacker.mode < 0.0F) {
            attacker.mode = 0.0F;
        }

        // pending is cleared only when fighter2 is visible.
        if (fighter2.visible) {
            GameState.current.pending = 0;
        }

        // Character 5 keeps body matrix[10] across combos; all others reset it.
        if (fighter2.character != 5) {
            fighter2.slots[0].matrix[10] = 0.0F;
        }

        fighter2.recA = 0;
        fighter2.stateA = 0;
        fighter2.tagA = 0;
        fighter2.unitA = 0;
        fighter2.variantA = 0;
        fighter2.wordA = 0;
        fighter2.xA = 0;
        // setStateFlags with flag false clears bits 56 (0x38) from the attacker's order.
        setStateFlags(attacker, 56, false);
        // Combo points above 90 earn Nice Combo, nextId bit 32768 and 4 combo bonus (only if some
        // bonus exists). Points of 20 to 90 add level / 20 instead, so 60 points add 3.
        if (fighter2.level > 90) {
            fighter2.nextId |= 32768;
            if (GameState.current.comboBonus > 0.0F) {
                GameState.current.comboBonus += 4.0F;
            }

            TrainingHud.spawnPopup(InternedName.intern("Nice Combo!"), fighter2.slot == 1, 3);
        } else if (fighter2.level > 19 && GameState.current.comboBonus > 0.0F) {
            GameState.current.comboBonus += (float)fighter2.level / 20.0F;
        }

        // In combo practice, the active player's finished combo moves recordState 3 to state 4.
        if ((GameState.current.gameMode == 24576) && ((fighter2.slot == GameMenu.activePlayer) && ((fighter2.strength > 0) && (GameState.current.recordState == 3)))) {
            GameMenu.enterState(4);
        } else if (GameState.current.gameMode == 24576 && fighter2.slot == GameMenu.activePlayer && fighter2.strength > 0
                && GameState.current.recordState == 101) {
            // The replayed combo is over: the player's own attempt follows (the reset enters state 0).
            GameLoader.resetGame();
        }

        // The per-combo totals are reset only after the checks above have read strength and level.
        fighter2.friction = 0.0F;
        fighter2.strength = 0;
        fighter2.closed = false;
        fighter2.titleTimer = 1.0F;
        fighter2.level = 0;
        fighter2.hitPoints = 0;
        BattleAi.handleAttackStart(fighter2);
    }

    /**
     * Finds the attacker's first slot whose attack clips overlap the other fighter, testing the
     * body slot's regions first and then slots 1 to 9. It returns that attacking slot, with
     * extra.template pointing at the slot it touched and attacker.velocity set to the centre of
     * the overlap. It returns null when nothing touches.
     */
    public static final SpriteState findHitTarget(GameState2 attacker, GameState2 fighter2) {
        SpriteState target = null;

        for(int slotIndex = 0; slotIndex < 10; ++slotIndex) {
            SpriteState slot = attacker.slots[slotIndex];
            // A slot can hit only with a script running, a positive atkS, a defS of 0 or less and
            // a non-zero hpScale. resolveHit sets defS to 1 or 2 and applyMove resets it to 0, so
            // each attack is found at most once until then.
            if ((slot.script != null) && (slot.extra.atkS > 0 && slot.extra.defS <= 0 && slot.extra.hpScale != 0.0F)) {
                // velocity doubles as the output hit point; it is overwritten with the overlap
                // centre that resolveHit and the score effects use.
                Vec2 hitPoint = attacker.velocity;
                boolean found = false;

                for(int clipIndex = 0; clipIndex < slot.clipDepth; ++clipIndex) {
                    IntRect clip = slot.clips[clipIndex];
                    int x = (int)slot.posX;
                    // Screen y is 192 minus posY, the same flip emitHitBoxes uses when it writes
                    // the regions.
                    int y = (int)(192.0F - slot.posY);
                    // Mirror the hit box when the sprite faces left
                    if (slot.zIndex < 0) {
                        // Facing left mirrors the clip about x: with x 100 and a clip from -10 to
                        // 20, the box runs from 80 to 110.
                        frontList.minX = x - clip.maxX;
                        frontList.maxX = x - clip.minX;
                    } else {
                        frontList.minX = x + clip.minX;
                        frontList.maxX = x + clip.maxX;
                    }

                    // The y values are y minus the clip's y values. With y 100 and a clip from 10
                    // to 40, minY is 90 and maxY is 60.
                    frontList.minY = y - clip.minY;
                    frontList.maxY = y - clip.maxY;
                    target = fighter2.slots[0];
                    int regionCount = target.regionCount;

                    for(int region = 0; region < regionCount; ++region) {
                        // The first region that overlaps ends the search. intersectRects leaves
                        // the overlap in backList.
                        if (GameState.intersectRects(frontList, target.regions[region], backList)) {
                            found = true;
                            // The hit point is the integer centre of the overlap, so x from 100 to
                            // 121 gives 110.
                            hitPoint.x = (float)((backList.minX + backList.maxX) / 2);
                            hitPoint.y = (float)((backList.minY + backList.maxY) / 2);
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }

                    // Parts are checked only when the body region missed.
                    for(int partIndex = 1; partIndex < 10; ++partIndex) {
                        SpriteState part = fighter2.slots[partIndex];
                        // A part can be hit only while its script runs, its minFilter is non-zero,
                        // and either its matrix[11] is set or the attacking slot has a texture
                        // index. Each region also needs flagsC.
                        if ((part.script != null) && (part.minFilter != 0 && (part.matrix[11] != 0.0F || slot.textureIndex != 0))) {
                            int partRegions = part.regionCount;
                            float partX = part.posX;
                            float partY = part.posY;

                            for(int region = 0; region < partRegions; ++region) {
                                if ((part.flagsC != 0) && GameState.intersectRects(frontList, part.regions[region], backList)) {
                                    found = true;
                                    hitPoint.x = (float)((backList.minX + backList.maxX) / 2);
                                    hitPoint.y = (float)((backList.minY + backList.maxY) / 2);
                                    break;
                                }
                            }

                            if (found) {
                                target = part;
                                break;
                            }
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                if (found) {
                    // The touched slot goes into the attack's template, where resolveHit reads it
                    // to decide between a clash and a hit on the body.
                    slot.extra.template = target;
                    target = slot;
                    break;
                }
            }

            // Reached for every slot that did not hit, so a miss on the last slot leaves null as
            // the result.
            target = null;
        }

        return target;
    }
// Works out how much damage an attack deals to its target, applies it, and triggers the
// related effects and status updates.
    public static final float calculateDamage(
      GameState2 actorChar, GameState2 victimChar, SpriteState hitDef, float damage, int hitType) {
        // An attacker already knocked out (koState 2 or 3) deals nothing, and the victim is left
        // untouched.
        if (actorChar.koState == 2 || actorChar.koState == 3) {
            return 0.0f;
        }
        // Practice mode fixes fighter 0's damage at 32 in the journey and 50 elsewhere, before any
        // scaling.
        if (GameState.practiceMode && actorChar.slot == 0) {
            if (GameState.state.gameMode == 1041) {
                damage = 32.0f;
            } else {
                damage = 50.0f;
            }
        }
        // On negative damage, a victim with koState 1 is healed, capped at 100, and 0 is returned;
        // any other victim gets the negative value back without any health change.
        if (damage < 0.0f) {
            // Negative damage is used for healing. updateBattle's health-drain step sends one here
            // with the fighters swapped, so the negative amount heals the fighter passed as
            // victim.
            if (victimChar.koState == 1) {
                victimChar.speed -= damage;
                if (victimChar.speed > 100.0f) {
                    victimChar.speed = 100.0f;
                }
                damage = 0.0f;
            }
            return damage;
        }
        float sum = 0.0f;
        // Character 6 with order bit 8192 turns a positive hit into mode 5, forces hitType 0 and
        // clears the flag. A victim in state 59 or 9 is moved to 54 first.
        if ((actorChar.order & 8192) != 0 && damage > 0.0f && actorChar.character == 6) {
            hitDef.mode = 5;
            if (victimChar.state == 59 || victimChar.state == 9) {
                applyMove(victimChar, 54, true);
            }
            setStateFlags(actorChar, 8192, false);
            hitType = 0;
        }
        // Only one attacker or victim modifier in this chain applies. Bit 4 multiplies by 1.05
        // against a phase-2 victim, by 1.25 for an active attacker with a yIndex, and by 1.5
        // otherwise, so 10 damage becomes 15.
        if ((actorChar.order & 4) != 0 && damage > 0.0f) {
            if (victimChar.phase == 2) {
                damage = damage * 1.05f;
            } else if (actorChar.yIndex > 0 && actorChar.active) {
                damage = damage * 1.25f;
            } else {
                damage = damage * 1.5f;
            }
            // The red flash on the victim lasts 0.1 for level-1 attacks and 0.2 for others, and
            // only on clean hits.
            if (hitType == 0) {
                TrainingHud.setFlash(
                  victimChar,
                  GameState.color(0.8f, 0.0f, 0.0f, 1.0f),
                  hitDef.extra.levelS == 1 ? 0.1f : 0.2f, 1.0f, 0.0f);
            }
        } else if ((actorChar.order & 0x1000) != 0) {
            // Attacker bit 0x1000 cuts damage to 55 percent.
            damage = damage * 0.55f;
        } else if ((victimChar.order & 1) != 0
          && (victimChar.yIndex < 2 || actorChar.phase == 2)) {
            // A victim with order bit 1 takes 60 percent if its yIndex is below 2 or the attacker
            // is in phase 2.
            damage = damage * 0.6f;
        } else if ((actorChar.order & 0x400) != 0) {
            damage = damage * 0.7f;
        }
        // A victim in phase 2 takes 15 percent more on top of any modifier above.
        if (victimChar.phase == 2) {
            damage = damage * 1.15f;
        }
        // The attacker's placement.originX scales damage dealt; for the journey's unit, resetGame
        // derived it from stat slot 0.
        float scaledDamage = damage * actorChar.placement.originX;
        damage = scaledDamage;
        // hitType 1 comes from resolveHit's guarded branch. It may play a guard event, starts a
        // 40-frame gap when none is running, and ends the attacker's combo through finishCombo.
        // The combo scaling and health weighting below are skipped for it.
        if (hitType == 1) {
            // Bit 0 of the random rank picks event 1060 or 1061, played only for attacks of level
            // 3 or more.
            int guardRank = GameLoader.randomRangeSeeded(0, 3);
            if ((hitDef.extra.atkS & 15) > 2) {
                victimChar.applyEvent(1060 + (guardRank & 1), 1);
            }
            if (victimChar.gap < 1.0f) {
                victimChar.gap = 40.0f;
            }
            ActionEffects.finishCombo(victimChar, actorChar);
        } else {
            // On the first clean hit of a combo, the victim's health before it is stored in posX2.
            if (actorChar.strength == 0 && hitType == 0) {
                victimChar.posX2 = victimChar.speed;
                victimChar.hasFocus = false;
            }
            // The attacker's combo scaling is rotation times pivot. Both start at 1, each hit's
            // recoil lowers pivot in applyMove, and finishCombo restores them.
            sum = actorChar.rotation * actorChar.pivot;
            // the combo scaling never drops below this floor
            float comboScale = (hitDef.mode != 0) ? 0.25f : 0.1f;
            // At or below the floor the scaling is clamped, and each clean hit counts in
            // hitPoints. The third floored hit shows Fury Warning, and hits 8, 11, 14 and so on
            // (hitPoints - 5 divisible by 3) show Fury Bonus for the victim.
            if (sum <= comboScale) {
                if (hitType == 0) {
                    actorChar.hitPoints += 1;
                    if (actorChar.hitPoints == 3) {
                        TrainingHud.spawnPopup(InternedName.intern("Fury Warning"), actorChar.slot == 1, 2);
                    } else if (actorChar.hitPoints > 5
                      && ((actorChar.hitPoints - 3 - 3) + 1) % 3 == 0) {
                        TrainingHud.spawnPopup(InternedName.intern("Fury Bonus"), victimChar.slot == 1, 2);
                    }
                }
            } else {
                comboScale = sum;
            }
            // scaleFactor is the damage times 100 before combo scaling and health weighting;
            // statusText shows it in brackets.
            int scaleFactor = (int) (damage * 100.0f);
            // The player's unit gains experience on a clean hit against a fighting victim. It is
            // 35 percent of the damage clamped to 2..15, doubled for a journey special move and
            // for attacks with vertices, cut to 75 percent for controlMode 0, and capped at 20. So
            // 20 damage gives 7. The preview value shown scales by 1.5 and 0.65 instead.
            if (actorChar.sprite == GameState.instance.playerUnit && hitType == 0 && victimChar.koState == 1) {
                float b = Math.max(
                  2.0f,
                  Math.min(
                    15.0f,
                    0.35f * damage));
                float basePercent = b;
                if (GameState.instance.gameMode == 1041 && hitDef.mode > 0) {
                    b *= 2.0f;
                }
                if (hitDef.attack.vertices != 0) {
                    b *= 2.0f;
                    basePercent *= 1.5f;
                }
                if (actorChar.controlMode == 0) {
                    b *= 0.75f;
                    basePercent *= 0.65f;
                }
                float scoreGain = Math.min(20.0f, b);
                float scorePreview = Math.min(20.0f, basePercent);
                // A unit of size 0 takes the gain through addScore; otherwise it goes into the
                // attacker sprite's ratio.
                if (GameState.instance.playerUnit.size == 0) {
                    addScore(scoreGain);
                } else if (actorChar.sprite != null) {
                    actorChar.sprite.ratio += scoreGain;
                }
                if (actorChar.strength < 15) {
                    spawnScoreEffect(actorChar, scorePreview);
                }
            }
            // damageLeft is the damage after combo scaling, times the victim's originY.
            float damageLeft = comboScale * victimChar.placement.originY * damage;
            float remainingHealth = victimChar.speed;
            float maxDamage = GameState.damageTable[Math.max(0, Math.min(9, (int) Math.floor(
              ((100.0f - remainingHealth) * 10.0f) / 100.0f)))];
            float totalDamage = 0.0f;
            // each whole unit of damage is weighted by the table entry for the current health bracket
            while (damageLeft >= 1.0f) {
                // The bracket is floor((100 - health) / 10), clamped to 0..9, and is recomputed as
                // health falls. At 95 health the bracket is 0, and once health drops under 90 the
                // next unit uses bracket 1.
                float step = GameState.damageTable[Math.max(0, Math.min(9, (int) Math.floor(
                          ((100.0f - remainingHealth) * 10.0f) / 100.0f)))];
                totalDamage += step;
                remainingHealth -= step;
                damageLeft -= 1.0f;
            }
            // Any fraction under 1 is added unweighted. 2.5 units at full health with a table
            // value t give 2t + 0.5.
            damage = totalDamage + damageLeft;
            // For fighter 0, statusText shows the weighted damage times 100, followed by the
            // unweighted value in brackets.
            if (actorChar.slot == 0) {
                GameState.instance.statusText = String.valueOf(
                  (int) (100.0f * damage))
                  + "("
                  + scaleFactor
                  + ")";
            }
            if (hitType == 0) {
                // strength counts the combo's clean hits and friction sums their damage. From the
                // second hit the title shows e.g. 3H and 42 DAMAGE for friction 0.42.
                actorChar.strength += 1;
                actorChar.friction += damage;
                victimChar.keyY = 0.0f;
                victimChar.lift0 = 0.0f;
                if (actorChar.strength > 1) {
                    actorChar.titleText = String.valueOf(actorChar.strength) + "H";
                    actorChar.titleTimer = 1.0f;
                    actorChar.title = String.format(
                      GameState.translate("%d DAMAGE"), Integer.valueOf(Math.round(
                        actorChar.friction * 100.0f)));
                    // Online play, mode 10 and combo practice add the combo's points (level) to
                    // the title.
                    if (ServerConnection.phase > 0
                      || GameState.instance.gameMode == 10
                      || GameState.instance.gameMode == 24576) {
                        actorChar.title = String.valueOf(actorChar.title)
                          + " &4" + actorChar.level + "&1Pts";
                    }
                    // A positive handle on the victim becomes 2 and the attacker's heading resets,
                    // for the second and later hits only.
                    if (victimChar.handle > 0) {
                        victimChar.handle = 2;
                        actorChar.heading = 0;
                    }
                }
                if (actorChar.slot == 0) {
                    GameState.instance.statusValue = String.valueOf((int) (actorChar.friction * 100.0f));
                    updatePercentText();
                }
                BattleAi.onReceiveHit(victimChar, actorChar);
                GameState game = GameState.current;
                // Combo-practice recording moves from state 2 to 3 on the first clean hit.
                if (game.recordState == 2) {
                    game.recordState = 3;
                }
            }
            // A clean mode-5 hit stops the round. If the damage is less than the victim's health,
            // the victim is left at 1 health and no damage is applied. Otherwise the hit is copied
            // into the victim's stats for resolveAttack, with bit 0x100000 set on the attacker
            // when the meter is 50 or more.
            if (hitDef.mode == 5) {
                if (hitType == 0) {
                    victimChar.zone2 = 2;
                    Platform.paused = false;
                    GameState.instance.roundOver = true;
                    GameState.instance.cameraMode = 1;
                    GameLoader.stopTrack();
                    if (damage < victimChar.speed) {
                        victimChar.speed = 1.0f;
                        victimChar.posX = 1.0f;
                        damage = 0.0f;
                    } else {
                        if (GameState.instance.meter >= 50.0f) {
                            actorChar.nextId |= 1048576;
                        }
                        victimChar.stats.copyFrom(hitDef);
                    }
                }
            } else if (hitType == 2) {
                // A blocked hit (hitType 2) sets zone to 50 and leaves posX for the block code
                // below.
                victimChar.zone = 50;
            } else {
                // The combo's first special hit moves zone2 from 1 to 2.
                if (hitDef.mode > 0
                  && victimChar.zone2 == 1) {
                    victimChar.zone2 = 2;
                }
                // posX takes the health left after this hit before speed itself is reduced below.
                victimChar.posX = victimChar.speed - damage;
                // The attacker's unit heals itself on a hit: slot 5 of 104 heals a quarter of the
                // damage dealt, 108 heals the full amount, capped at 100.
                if (actorChar.sprite != null) {
                    if (actorChar.sprite.slots[5] == 104) {
                        actorChar.speed = Math.min(
                          100.0f,
                          damage / 4.0f + actorChar.speed);
                        actorChar.posX = actorChar.speed;
                        actorChar.posX2 = actorChar.posX;
                    } else if (actorChar.sprite.slots[5] == 108) {
                        actorChar.speed = Math.min(
                          100.0f, actorChar.speed + damage);
                        actorChar.posX = actorChar.speed;
                        actorChar.posX2 = actorChar.posX;
                    }
                }
            }
        }
        // A victim already at koState 3 takes no further health loss, and 0 is returned.
        if (victimChar.koState == 3) {
            return 0.0f;
        }
        victimChar.speed -= damage;
        // A journey unit with 109 in slot 5 goes berserk once, on dropping under 20 health while
        // in phase 0: phase becomes 1 and fury fills.
        if (victimChar.sprite != null
          && victimChar.phase == 0
          && victimChar.speed < 20.0f) {
            if (victimChar.sprite.slots[5] == 109) {
                TrainingHud.spawnPopup(
                  InternedName.intern("Berserk Mode"), victimChar.slot == 1, 2);
                victimChar.phase = 1;
                victimChar.fury = victimChar.furyMax;
            }
        }
        // Only clean hits can take health below 0. A blocked hit stops at 0 and halves posX.
        // Guarded and armoured hits stop at 0 only when zone2 is set, the mode is 2 or less and
        // the victim lacks order bit 1; otherwise health stays negative for resolveAttack. Either
        // way the returned damage is 0.
        if (victimChar.speed < 0.0f && hitType != 0) {
            if (hitType == 2) {
                victimChar.posX *= 0.5f;
                victimChar.speed = 0.0f;
            } else {
                if (victimChar.zone2 != 0
                  && hitDef.mode <= 2
                  && (victimChar.order & 1) == 0) {
                    victimChar.speed = 0.0f;
                }
                victimChar.posX = 0.0f;
            }
            damage = 0.0f;
        } else if (victimChar.koState == 1) {
            // The sudden-death cinematic runs once per round (cinematic flag). Both fighters must
            // have rank1 equal to roundIndex. Outside training it then needs both under 40 health,
            // or in the journey the active fighter under 20.
            if (!GameState.instance.cinematic) {
                if (GameState.player1.rank1 == GameState.instance.roundIndex
                  && GameState.player2.rank1 == GameState.instance.roundIndex) {
                    if (GameState.instance.gameMode != 32
                      && ((GameState.instance.gameMode != 1041
                      && GameState.player1.speed < 40.0f && GameState.player2.speed < 40.0f)
                      || (GameState.instance.gameMode == 1041
                      && GameState.players[GameMenu.activePlayer].speed < 20.0f))) {
                        GameState.showMessage(" T5=0 SetBgShader(trans)  (T5+0.0125 SetBgColor(FFFFFFFF) Q)80 SetBgShader(gray) .  ", -1);
                        GameLoader.stopTrack();
                        GameState.instance.cameraMode = 1;
                        GameState.instance.cinematic = true;
                    }
                }
            }
        }
        // Except after a blocked hit, posX ends equal to the new health.
        if (hitType != 2) {
            victimChar.posX = victimChar.speed;
        }

        return damage;
    }
// Switches a fighter to a new move state and resets the per-move data of the fighter and its sprite.
    public static int stateCounter;

    /**
     * Switches a fighter to move state jumpSpeed and resets the per-move data of the fighter and
     * its body slot. The switch may redirect the target (neutral to auto moves, block or state 3;
     * hit states to 55, 58 or 62). It returns true when a state was applied and false when the
     * change was refused or when -100 started a fade instead.
     */
    public static final boolean applyMove(GameState2 player, int jumpSpeed, boolean forceChange)
    {

        // Without forceChange, re-entering the current state is refused. State 65 can only go to
        // 0, even when forced, and state 10 only to 13 unless forced.
        if (!forceChange && player.state == jumpSpeed)
            return false;

        if (player.state == 65 && jumpSpeed != 0)
            return false;

        if (player.state == 10 && jumpSpeed != 13 && !forceChange)
            return false;

        SpriteState sprite = player.slots[0];
        GameState2 opponent = GameState.fighters[1 - player.slot];

        // visible is cleared on every change; some targets set it again, and resolveHit's guard
        // checks read it.
        player.visible = false;

        // Leaving states 28 to 32 after more than 3 xOffset with yOffset at least half of it adds
        // yOffset / 2 to the bonus. A perfect 6 of 6 adds 3 and also shows Blockmaster for the
        // opponent.
        if (player.xOffset > 3
                && player.state >= 28
                && player.state <= 32
                && player.yOffset >= player.xOffset / 2)
        {
            GameState.instance.bonus += (float) (player.yOffset / 2);

            if (player.yOffset == player.xOffset && player.xOffset > 4)
                TrainingHud.showAnnouncement(InternedName.intern("Blockmaster here!"), opponent.slot == 1, 3);

            opponent.nextId |= 0x4000;
        }

        player.xOffset = 0;
        player.yOffset = 0;
        // hpScale starts at 0 for every new state; 55 sets -1 and 56 sets -3 below.
        sprite.extra.hpScale = 0.0f;
        BattleAi.checkMoveFinished(player, 58);
        int targetState = jumpSpeed;

        // Three exits lead out of the switch. break guard goes to the state-3 setup, break
        // resolved goes to the common tail, and falling out of the switch (states 0 and 2) runs
        // the neutral handling first.
        if (jumpSpeed != -100)
        {
            resolved:
            {
                guard:
                {
                    switch (targetState)
                    {
                        case 0:
                        case 2:
                            break;
                        case 3:
                            break guard;
                        case 6:
                        case 11:
                            // 6 and 11 set unitX to 255 and then share 59's unpause and facing
                            // update through updateContact.
                            player.unitX = 255.0f;
                            // fall through
                        case 59:
                            player.paused = false;
                            updateContact(player.slots[0], player, opponent);
                            break resolved;
                        case 61:
                        case 68:
                        case 71:
                            player.unitX = 255.0f;
                            break resolved;
                        case 66:
                            player.unitX = 19.0f;
                            player.paused = false;
                            // State 66 sets unitX to 19 and auxData.delay to two frame steps.
                            player.auxData.delay = GameState.timing.frameStep * 2;
                            break resolved;
                        case 7:
                            sprite.matrix[1] = 15.0f;
                            sprite.matrix[2] = player.slots[0].height * player.slots[0].scale;
                            break resolved;
                        case 9:
                            // State 9 with a non-zero matrix[5] clears the delay, plays event 1070
                            // or 1071, and starts a 40-frame flash timer unless one is already
                            // running.
                            if (sprite.matrix[5] != 0.0f)
                            {
                                player.auxData.delay = 0;
                                player.applyEvent(GameLoader.randomRangeSeeded(0, 1) + 1070, 2);

                                if (player.flashTimer < 1.0f)
                                    player.flashTimer = 40.0f;
                            }
                            break resolved;
                        case 10:
                        case 13:
                            // 10 and 13 at negative health become 55; either way drift and the
                            // pause are cleared.
                            if (player.speed < 0.0f)
                                targetState = 55;

                            player.driftX = 0.0f;
                            player.driftY = 0.0f;
                            player.paused = false;
                            break resolved;
                        case 12:
                            player.paused = false;

                            if (sprite.matrix[5] < 0.0f)
                                player.unitX = 11.0f;
                            break resolved;
                        case 4:
                        case 57:
                            player.paused = true;

                            // 4 and 57 pause the fighter, and at negative health they continue
                            // into the 55 setup.
                            if (!(player.speed < 0.0f))
                                break resolved;

                            targetState = 55;
                            // fall through
                        case 55:
                        {
                            sprite.extra.hpScale = -1.0f;
                            player.hitThreshold = -1;
                            player.paused = true;

                            if (targetState == 55)
                            {
                                Unit stats = player.stats;

                                // 55 becomes 62 when the last hit's spdS bit 0 is set, its
                                // cooldown is 0 and the fighter still has positive health.
                                if ((stats.spdS & 1) != 0 && stats.cooldown == 0 && player.speed > 0.0f)
                                    targetState = 62;
                            }

                            BattleAi.beginAiTurn(player, opponent);

                            // A hint shown to this fighter is dismissed by entering 55; 51, 52, 54
                            // and 8 do the same.
                            if (GameState.instance.hintTimer > 0 && player.slot == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;
                            break resolved;
                        }
                        case 51:
                        case 52:
                            BattleAi.beginAiTurn(player, opponent);

                            if (GameState.instance.hintTimer > 0 && player.slot == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;

                            // A fighter under controlMode 1 gets freezeTime 40 here and in 54;
                            // state 56 gives 60.
                            if (player.controlMode == 1)
                                player.freezeTime = 40.0f;

                            // Row state is cleared unless offsetY2 holds a trail, which
                            // setStateFlags sets through bit 0x1000.
                            if (player.offsetY2 == 0)
                            {
                                player.nextRow = 0;
                                player.prevRow = 0;
                                player.rowStep = 0;
                                player.rowCount = 0;
                            }
                            break resolved;
                        case 54:
                        {
                            if (player.controlMode == 1)
                                player.freezeTime = 40.0f;

                            int opponentState = opponent.state;

                            // 54 first knocks an opponent out of 51 or 52 into 55 with a forced,
                            // recursive applyMove.
                            if (opponentState == 51 || opponentState == 52)
                                applyMove(opponent, 55, true);

                            BattleAi.beginAiTurn(player, opponent);
                            player.comboStep = 0;
                            player.comboTimer = 0;

                            if (player.offsetY2 == 0)
                            {
                                player.nextRow = 0;
                                player.prevRow = 0;
                                player.rowStep = 0;
                            }

                            player.applyEvent(3, GameLoader.randomRangeSeeded(1, 3));
                        }
                            // fall through
                        case 8:
                            if (GameState.instance.hintTimer > 0 && player.slot == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;

                            // Only a direct move into 8, not the fall-through from 54, plays event
                            // 2, sets stance 3 and resets the opponent's combo count and recovery
                            // rate.
                            if (targetState == 8)
                            {
                                player.applyEvent(2, 10);
                                player.stance = 3;
                                opponent.strength = 0;
                                opponent.recoverRate = 1.0f;
                            }
                            break resolved;
                        case 56:
                            // 56 sets hpScale -3, a 10-frame knockTimer and unitX 10, clears the
                            // opponent's order bits 56, and becomes 58 at negative health.
                            sprite.extra.hpScale = -3.0f;
                            player.paused = false;
                            player.hitThreshold = -1;
                            player.knockTimer = 10.0f;
                            player.unitX = 10.0f;

                            if (player.speed < 0.0f)
                                targetState = 58;

                            if (player.controlMode == 1)
                                player.freezeTime = 60.0f;

                            setStateFlags(opponent, 56, false);
                            break resolved;
                        default:
                            // Any other state goes straight to the common tail unchanged.
                            break resolved;
                    }

                    // States 0 and 2: neutral handling
                    // Out of a hit state (its page is still negative), the combo against this
                    // fighter ends, as the automatic recovery below ends it.
                    if (player.page < 0)
                        finishCombo(player, opponent);

                    // A neutral request from a fighter with negative health becomes 55.
                    if (player.speed < 0.0f)
                    {
                        targetState = 55;
                        break resolved;
                    }

                    // The dead flag makes this fire at most once until something clears it. Stun
                    // on the opponent is 80 for fighter 5, 45 for fighter 4 and 100 otherwise. The shown
                    // text is two less, e.g. 98.
                    if (!player.dead && player.yIndex > 4 && player.speed < 50.0f)
                    {
                        player.dead = true;
                        addGauge(opponent, 12.0f);
                        // The announcement, the two holds and the overlay all use this stun value,
                        // so the overlay script's count is 98, 78 or 43.
                        int stunAmount = player.character == 5 ? 80 : (player.character == 4 ? 45 : 100);
                        GameState.spawnEffect(sprite.posX, 192.0f - sprite.posY - 50.0f, 13, 0);
                        TrainingHud.showAnnouncement(InternedName.intern("GOD MODE!"), player.slot == 1, 2);
                        // The fighter is held 1 frame and the opponent for the stun time; the
                        // fighter then enters 19.
                        applyHitThreshold(player, player.slots[0], 1.0f, true);
                        applyHitThreshold(opponent, opponent.slots[0], stunAmount, true);
                        GameState.showText("SetColor(AA000000) ( Z250 Rect() Q)" + (stunAmount - 2) + " .  ", -1);
                        GameLoader.playSound(30);
                        targetState = 19;
                        break resolved;
                    }

                    // autoState stays 0 unless the scripted play below picks a move.
                    int autoState = 0;

                    // Scripted play applies only to active fighters with chance 1, 6 or 7. Chances
                    // 6 and 7 pick moves from combatCodes or the action table; chance 1 drives the
                    // pending and burst logic.
                    if (player.active
                            && (player.chance == 1 || player.chance == 6 || player.chance == 7))
                    {

                        if (player.chance >= 6)
                        {

                            // A move is picked only right after a negative-page state, or from 9,
                            // 56 or 59.
                            if (player.page < 0
                                    || player.state == 9
                                    || player.state == 56
                                    || player.state == 59)
                            {
                                String autoMove;

                                if (player.chance == 7)
                                {
                                    autoMove = BattleAi.pickActionFromTable(player, player.auxData.tableIndex, 2);
                                    // phase cycles 0 to 4 with step. The table pick is kept only
                                    // at phase 0 and only if it contains "D". Otherwise phases 0
                                    // and 1 use "D", and phases 2 to 4 use
                                    // combatCodes[character][0..2].
                                    int phase = player.auxData.step % 5;

                                    // The phase test uses step before the increment below, so
                                    // consecutive calls walk phases 0, 1, 2, 3, 4 and then repeat.
                                    if (autoMove == null || autoMove.length() == 0 || !autoMove.contains("D") || phase != 0)
                                    {
                                        if (phase < 2)
                                        {
                                            autoMove = "D";
                                        }
                                        else
                                        {
                                            autoMove = BattleAi.combatCodes[player.character][phase - 2];
                                        }
                                    }

                                    // The code C maps straight to state 18 with no key search. Any
                                    // other code starts as 15, and a multi-letter code can replace
                                    // that below.
                                    if (!autoMove.equals("C"))
                                    {
                                        autoState = 15;
                                    }
                                    else
                                    {
                                        autoMove = "";
                                        autoState = 18;
                                    }
                                }
                                else
                                {
                                    // With chance 6, combatCodes[character] is cycled by step modulo
                                    // 3.
                                    autoMove = BattleAi.combatCodes[player.character][player.auxData.step % 3];
                                    autoState = 15;
                                }

                                player.auxData.step++;
                                ActionEffects.finishCombo(player, GameState.fighters[player.slot ^ 1]);

                                // Multi-letter codes are looked up in the fighter's key table. A
                                // code with A after its first character sets dir 1, else dir 2.
                                // Keys also match with A and B replaced by E, so a code DA matches
                                // a key labelled DE.
                                if (autoMove.length() > 1)
                                {
                                    int dir = autoMove.indexOf('A', 0) > 0 ? 1 : 2;
                                    String exA = autoMove.replace('A', 'E').replace('B', 'E');

                                    for (int i = 0; i < player.offset; i++)
                                    {
                                        KeyLabels key = player.tiles[i];

                                        // Held and function keys are never chosen.
                                        if (key.isHeld || key.isFn)
                                            continue;

                                        if (!key.labelFor(1).equals(exA) && !key.labelFor(1).equals(autoMove))
                                            continue;

                                        // Written before the special-slot check, so a key rejected below
                                        // still leaves dir in matrix[5].
                                        player.slots[0].matrix[5] = dir;

                                        // Key codes 28 to 31 are accepted only if they equal one
                                        // of the fighter's two special slots plus 28.
                                        if (key.keyCode >= 28
                                                && key.keyCode <= 31
                                                && key.keyCode != player.specialSlots[0] + 28
                                                && key.keyCode != player.specialSlots[1] + 28)
                                            continue;

                                        // The first key that passes gives its keyCode as the
                                        // target state.
                                        autoState = key.keyCode;
                                        break;
                                    }
                                }
                            }
                        }
                        else if (player.auxData.pending && player.page > 0)
                        {
                            // Chance 1: a pending flag while page is positive is consumed once and
                            // makes the fighter visible.
                            player.auxData.pending = false;
                            player.visible = true;
                        }
                        else if (player.auxData.burst > 1
                                && (player.page < 0
                                        || (player.state == 9 || player.state == 56)
                                                && player.auxData.burst > 2))
                        {
                            // The burst logic runs with burst above 1 after a negative-page state,
                            // or with burst above 2 from 9 or 56. A table move containing D is
                            // queued when hits are positive.
                            String autoMove = null;

                            if (player.auxData.hits > 0)
                            {
                                autoMove = BattleAi.pickActionFromTable(player, player.auxData.tableIndex, 2);

                                if (autoMove == null
                                        || autoMove.length() <= 0
                                        || !autoMove.contains("D"))
                                    autoMove = null;
                                else
                                    BattleAi.queueScript(autoMove);
                            }

                            // In the journey with settings mode 0 the burst threshold is a random
                            // 2 or 3; otherwise it is 1.
                            int burstHits = GameState.instance.gameMode == 1041 && Platform.settings.mode == 0
                                    ? GameLoader.randomRangeSeeded(0, 1) + 2 : 1;

                            // Without a queued D move, a random combatCodes entry is queued 65
                            // percent of the time, or always once burst exceeds 3. It also needs
                            // charge under 100, and either positive hits or a burst past the
                            // threshold.
                            if ((autoMove == null
                                    && (GameLoader.randomRangeSeeded(0, 99) < 65
                                            || player.auxData.burst > 3))
                                    && player.auxData.charge < 100.0f
                                    && (player.auxData.hits > 0
                                            || player.auxData.burst > burstHits))
                                BattleAi.queueScript(BattleAi.combatCodes[player.character][GameLoader.randomRangeSeeded(0, 2)]);
                        }
                    }

                    // A picked auto state resets state to 0, except from 56, so the state checks
                    // below treat the fighter as neutral.
                    if (autoState != 0)
                    {

                        if (player.state != 56)
                            player.state = 0;

                        targetState = autoState;
                    }

                    // From 56 unitX is raised to at least 5. From 9 the last hit's defS is cleared
                    // and the fighter becomes visible, skipping the rest of the neutral checks.
                    if (player.state == 56)
                        player.unitX = Math.max(player.unitX, 5.0f);
                    else if (player.state == 9)
                    {
                        player.stats.defS = 0;
                        player.visible = true;
                        break resolved;
                    }
                    else
                    {
                        switch (player.state)
                        {
                            // Leaving 65, 57, 62 or 71 sets unitX 3. Leaving 13 is a stun recovery
                            // that holds both fighters 30 frames with a dark overlay.
                            case 65:
                            case 57:
                            case 62:
                            case 71:
                                player.unitX = 3.0f;
                                break;
                            case 13:
                            {
                                GameState.spawnEffect(sprite.posX, 192.0f - sprite.posY - 50.0f, 13, 0);
                                GameState.currentFighter.applyEvent(GameLoader.randomRangeSeeded(0, 1) + 1080, 0);
                                TrainingHud.showAnnouncement(InternedName.intern("Stun Recovery"), player.slot == 1, 3);
                                applyHitThreshold(player, player.slots[0], 30.0f, true);
                                applyHitThreshold(opponent, opponent.slots[0], 30.0f, true);
                                GameState.showText("SetColor(80000000) ( Z250 Rect() Q)30 .  ", -1);
                                player.unitX = 3.0f;
                                break;
                            }
                            case 59:
                                player.visible = true;
                                break;
                        }
                    }

                    // Either of the two pair codes from recentPairCode, over the last 3.0 window,
                    // starts block state 9, the state resolveHit's block path also enters.
                    int terminalPair = BattleRules.recentPairCode(player, 3.0f);

                    if (terminalPair == 17217 || terminalPair == 16707)
                    {
                        targetState = 9;

                        // matrix[1] is the block height: 2 in the air (posY above 10), 1 when the
                        // down flag of currentFighter's downButton is held, else 0. resolveHit
                        // writes the same values.
                        sprite.matrix[1] = sprite.posY > 10.0f
                                ? 2.0f
                                : (player.flags[GameState.currentFighter.downButton] ? 1.0f : 0.0f);

                        sprite.matrix[15] = player.facing;
                        sprite.matrix[0] = 0.0f;
                        sprite.matrix[5] = 0.0f;
                        sprite.matrix[2] = 7.0f;
                        sprite.matrix[3] = 7.0f;
                        sprite.matrix[4] = 10.0f;
                        TrainingHud.setFlash(player, GameEngine.flashColor,0.08F, 1.0F, 0.0F);
                    }

                    // When fighter 0 starts a move with a pending combo, the combo's length is
                    // stored as jumpCount minus comboHits.
                    if (player.slot == 0
                            && GameState.instance.comboHits > 0
                            && GameState.instance.hitPending > 0)
                    {
                        GameState.instance.comboText = String.valueOf(player.jumpCount - GameState.instance.comboHits);
                        GameState.instance.hitPending = 0;
                    }

                    if (GameState.instance.textTimer > 0 && player.slot == 0)
                        GameState.instance.textTimer = 0;

                    player.paused = false;

                    // Only a neutral target (0 or 2) goes on to the stance checks; auto, block and
                    // stun targets skip them.
                    if (targetState != 0 && targetState != 2)
                        break resolved;

                    // Down held while standing (stance 1) gives 2 and clears matrix[5].
                    if (player.flags[player.downButton]
                            && player.stance == 1)
                    {
                        sprite.matrix[5] = 0.0f;
                        targetState = 2;
                        break resolved;
                    }

                    // State 3 needs the rank button held, both fighters at stance 1 and order bit
                    // 0x40 clear; failing any of these leaves 0.
                    if (!player.flags[player.rank]
                            || player.stance != 1
                            || opponent.stance != 1
                            || (player.order & 0x40) != 0)
                    {
                        targetState = 0;
                        break resolved;
                    }

                    targetState = 3;
                }

                // State 3
                player.paused = false;
                // State 3 puts posY at 11, just above the ground height of 10, and matrix[5] at 1
                // with the tick button, 2 with the back button, else 0.
                sprite.posY = 11.0f;

                float visibilityFrame = player.flags[player.tick] ? 1.0f : (player.flags[player.backButton] ? 2.0f : 0.0f);
                sprite.matrix[5] = visibilityFrame;
                GameLoader.playSound(16);

                // Combo-practice recording moves from state 1 to 2 when the active player enters
                // state 3.
                if (GameState.instance.recordState == 1 && player.slot == GameMenu.activePlayer)
                    GameMenu.enterState(2);
            }

            // page classifies the new state. 16 to 18 give 1, 20 to 22 give 5, 23 to 26 give 3,
            // and 27 to 41 give 8 (with Reversal when unitX is positive). 15 gives 1032, 70 gives
            // 1025 and 9 gives 1024. Everything else, 19 included, stays 0.
            player.page = 0;

            if (targetState >= 16 && targetState <= 41 && targetState != 19)
            {
                if (targetState <= 18)
                    player.page = 1;
                else if (targetState <= 22)
                    player.page = 5;
                else if (targetState > 26)
                {
                    player.page = 8;
                    if (player.unitX > 0.0f)
                        TrainingHud.showAnnouncement(InternedName.intern("Reversal"), player.slot == 1, 1);
                }
                else
                    player.page = 3;
            }
            else if (targetState == 15)
                player.page = 1032;
            else if (targetState == 70)
                player.page = 1025;
            else if (targetState == 9)
                player.page = 1024;
            else if (targetState == 64
                    || targetState == 51
                    || targetState == 10
                    || targetState == 13
                    || targetState == 52
                    || targetState == 54
                    || targetState == 62
                    || targetState == 55
                    || targetState == 8)
            {
                // MIN_VALUE keeps page negative with bit 0 clear. The neutral branch and
                // resolveHit use a negative page to detect recovery from these states.
                player.page = Integer.MIN_VALUE;
                player.bias = 0;
                player.aux0 = 0;
                opponent.aux0 = 0;
            }

            // An even page resets group to 0. An odd page (1, 3, 5, 1025) keeps it unless it is
            // positive, in which case it becomes -1, which resolveHit reads for the Link text.
            if ((player.page & 1) == 0)
                player.group = 0;
            else if (player.group > 0)
                player.group = -1;

            // Positive pages clear quality, re-face the opponent on the ground, count rows down,
            // pay out pending recoil and record the input; every other page sets quality to 1.
            if (player.page > 0)
            {
                if (player.heading > 0)
                    player.heading++;

                player.quality = 0;

                if (sprite.posY == 10.0f)
                    updateContact(player.slots[0], player, opponent);

                if (player.rows > 0 && player.hitThreshold < -1)
                {
                    int opponentState = opponent.state;

                    // rows counts down only while the opponent is in 55 or 64. Reaching 0 clears
                    // hitThreshold to -1.
                    if ((opponentState == 55 || opponentState == 64) && --player.rows <= 0)
                        player.hitThreshold = -1;
                }

                float recoil = player.recoil;

                // Recoil set by resolveHit on a clean hit is paid out here: pivot, and with it the
                // combo scaling, drops by it, e.g. 0.05 per normal hit.
                if (recoil > 0.0f)
                {
                    player.pivot -= recoil;
                    player.recoil = 0.0f;
                    updatePercentText();
                }

                if (player.slot == GameMenu.activePlayer)
                {
                    if (GameState.instance.recordState == 1)
                        GameMenu.enterState(2);

                    if (GameState.instance.recordState >= 2)
                    {
                        // Recorded notation: 24 to 27 as 9A to 9D, 20 to 23 as 2A to 2D, 16 to 18
                        // as A to C, 70 as 2D and 15 as D. The check for 19 is present but is
                        // never reached here, since 19 keeps page 0.
                        if (targetState >= 24 && targetState <= 27)
                            GameMenu.appendOutput("9" + (char) ('A' + targetState - 24), targetState);
                        else if (targetState >= 20 && targetState <= 23)
                            GameMenu.appendOutput("2" + (char) ('A' + targetState - 20), targetState);
                        else if (targetState >= 16 && targetState <= 19)
                            GameMenu.appendOutput("" + (char) ('A' + targetState - 16), targetState);
                        else if (targetState == 70)
                            GameMenu.appendOutput("2D", targetState);
                        else if (targetState == 15)
                            GameMenu.appendOutput("D", targetState);
                    }

                    GameState.instance.lastJumpCount = player.jumpCount;
                    GameState.instance.hitPending = 0;
                    GameState.instance.comboCounter = 0;
                    GameState.instance.comboHits = 0;
                    GameState.instance.messageA = "";
                    GameState.instance.messageB = "";
                    GameState.instance.comboText = "";
                    GameState.instance.textTimer = 0;
                }
            }
            else
                player.quality = 1;

            // Odd pages play sound 9 or 10 at random and apply event 1 for 17, 21, 25 or 70, else
            // event 0, to currentFighter.
            if ((player.page & 1) != 0 && targetState != 15)
            {
                GameLoader.playSound(GameLoader.randomRangeSeeded(0, 1) + 9);
                int eventIndex = targetState == 17
                        || targetState == 21
                        || targetState == 25
                        || targetState == 70 ? 1 : 0;

                GameState.currentFighter.applyEvent(eventIndex, 1);
            }

            player.state = targetState;
            player.stateFrames = 0;

            // unitName is left alone for 64 and out-of-range states. The lines below index
            // moveLabels and moveNames without a check, so targetState must be a valid index.
            if (targetState != 64 && targetState >= 0 && targetState < 72)
                player.unitName = GameState.moveNames[targetState];

            player.variant = 0;

            for (int i = 0; i < 16; i++)
                player.scratch[i] = 0;

            player.focus = 0;
            player.tier = 0;
            player.extra = 0;
            player.jitter = 0.0f;
            player.lives2 = 0;
            opponent.xIndex = 0;
            player.inverted = false;

            if (player.offsetY2 == 0)
                player.nextRow = 0;

            sprite.caption = GameState.moveLabels[targetState];
            sprite.key = GameState.moveNames[targetState];
            // The body slot's script comes from the character's pool entry name table at index
            // targetState and starts from cursor 0.
            sprite.script = Batch.POOL[player.character].buffer.names[targetState];
            sprite.cursor = 0;
            sprite.stateMask = 0;
            sprite.hAlign = 0;
            sprite.vAlign = 0;
            sprite.filterMode = 0;
            sprite.wrapMode = 0;
            sprite.anchor = 0;
            sprite.clipDepth = 0;

            // The new move's hit data starts cleared, with costS at -1, so nothing from the
            // previous move can hit.
            Unit stats = sprite.extra;
            stats.atkS = 0;
            stats.levelS = 0;
            stats.costS = -1;
            stats.spdS = 0;
            stats.defS = 0;
            stats.flagR = false;
            stats.flagS = false;
            stats.tierS = 0;

            sprite.dormant = false;
            sprite.locked = false;
            sprite.tintR = 0.0f;
            sprite.scaleY = 1.0f;
            sprite.alphaScale = 1.0f;
            sprite.tintG = 0.0f;
            sprite.tintB = 0.0f;
            sprite.dirty = false;
            sprite.indices[0] = -1;
            sprite.indices[1] = -1;
            sprite.indices[2] = -1;
            sprite.weights[0] = -1.0f;
            sprite.weights[1] = -1.0f;
            sprite.weights[2] = -1.0f;
            sprite.blendMode = 0;
            return true;
        }

        // A state of -100 is not applied; it starts a fade instead
        GameState game = GameState.current;
        // The fade rises 0.05 per step from 0, and sound 17 plays only while a music track is
        // loaded.
        game.fadeSpeed = 0.05f;
        game.fadeAmount = 0.0f;
        game.fading = true;

        if (GameLoader.currentTrack >= 0)
            GameLoader.playSound(17);

        return false;
    }
/**
 * Plays the KO effect for a hit with no combo level; updateBattle calls it when hitLevel is 0,
 * with target null for a double KO. allow is updateBattle's decisive flag. It chooses the long
 * version (music stopped, 160-frame timer, focus sprite 23 or 22) over the short one (80 frames,
 * effect 22).
 */
public static final void showSpecialEffect(GameState2 target, GameState2 actor, boolean allow){
        // Every fighter except the target gets its palette reset to its base palette
        GameState2 Fighter_p1 = GameState.player1;
        int Fighter_temp;
        // target gets palette 512; every other fighter returns to its basePalette.
        if(Fighter_p1 != target)
            Fighter_temp = Fighter_p1.basePalette;
        else
            Fighter_temp = 512;
        Fighter_p1.palette = Fighter_temp;
        GameState2 Fighter_p2 = GameState.player2;
        if(Fighter_p2 != target)
            Fighter_temp = Fighter_p2.basePalette;
        else
            Fighter_temp = 512;
        Fighter_p2.palette = Fighter_temp;
        // Any startFlash overlay is released before the KO visuals start.
        releaseTarget();
        Sprite.setTextId("fx2", 0);
        if(allow){
            GameLoader.stopTrack();
            GameState.instance.timer = 160;
            GameState.instance.focusSprite = GameState.spawnSprite(256.0F, 100.0F, GameState.instance.gameMode != 1041 ? 23 : 22, 1);
            // The KO'd fighter (actor) at koState 3 or more gets the looping negative overlay;
            // others get a slow fade.
            if(actor.koState >= 3)
                GameState.runScript("SetColor(FFFFFFFF) SetShader(_neg) T1=0 ( T1+1 If T1> 16 T1=1 ( Z250 SetImage(#1) Rect(0,0,320,240) Q)3 )33 SetImage(0) SetShader(_tex) .  ", -1);
            else
                TrainingHud.setFadeAlpha(-0.02F);
            // The KO'd fighter plays event 2 at 5 while in state 8 or not fully knocked out.
            if(actor.state == 8 || actor.koState < 3)
                actor.applyEvent(2, 5);
            // A double KO has no target, so the other fighter also plays the event if it is in
            // state 8.
            if(target == null){
                // slot must be 0 or 1; XOR picks the other fighter, so 0 gives 1 and 1 gives 0.
                GameState2 Fighter_other = GameState.fighters[actor.slot ^ 1];
                if(Fighter_other.state == 8)
                    Fighter_other.applyEvent(2, 5);
            }
            // In the arcade with a meter, the local player's timer is set to 1 and queued is
            // cleared.
            if(GameState.instance.gameMode == 17 && GameState.instance.meter != 0){
                ServerConnection.localPlayer.timer = 1;
                ServerConnection.queued = false;
            }
        } else{
            // An indecisive KO still sets the timer and the focus sprite, so updateBattle's
            // focus-end check still returns both fighters to koState 1.
            GameState.instance.timer = 80;
            GameState.instance.focusSprite = GameState.spawnEffect(256.0F, 100.0F, 22, 1);
            TrainingHud.setFadeAlpha(-0.02F);
        }
    }

/**
 * Plays the KO effect for a hit with a combo level. index (0 to 2, from hitLevel in updateBattle)
 * picks the shader and the colour palette entry; text, the scorer's label, is shown by a sprite in
 * pool entry 60; allow (decisive) lengthens the timer to 150 from 110.
 */
public static final void showMessageEffect(int index, String text, GameState2 target, GameState2 actor, boolean allow){
        GameState.fighters[0].palette = GameState.fighters[0].basePalette;
        GameState.fighters[1].palette = GameState.fighters[1].basePalette;
        // Every effect layer's count is zeroed before the overlay script starts.
        for(int effectIndex = 0; effectIndex < effectCount; effectIndex++)
            effectSprites[effectIndex].count = 0;

        // The decisive path stops the music and plays event 2 on the KO'd fighter, and on the
        // other fighter too for a double KO, when their state allows it.
        if(allow){
            GameLoader.stopTrack();
            if(actor.state == 8 || actor.koState < 3)
                actor.applyEvent(2, 5);
            if(target == null){
                GameState2 other = GameState.fighters[actor.slot ^ 1];
                if(other.state == 8)
                    other.applyEvent(2, 5);
            }
        }
        releaseTarget();
        // The timer holds 150 frames for a decisive KO and 110 otherwise.
        GameState.instance.timer = allow ? 150 : 110;
        Sprite.obtainSimple(60, 3, 0);
        Sprite text2 = Sprite.obtainNamed(60, "Y-20 SetFont(red) Sx0 (Sx+3 PT0Q)2 W%tkoo w%tkoo (Sx+3 PT0Q)6 (Sx+0.05 PT0Q)80 (Sx+0.03 PT0Q)-1 SetSpeed(#2) (Sx-4 PT0Q)5 Sx0 #" + (index + 1210) + " ..,");
        String script;
        // The shader is _tex for index 0, _b2r for 1 and _b2g for 2, looping 80 times when allow
        // and 65 otherwise. A decisive KO at koState 3 or more uses the negative overlay instead.
        if(!allow || actor.koState < 3)
            script = StringUtils.concat(StringUtils.builder("SetColor(FFFFFFFF) SetShader(").append(index == 0 ? "_tex" : index == 1 ? "_b2r" : "_b2g").append(") T1=0 ( T1+1 If T1> ").append(16).append(" T1=1 ( Z250 SetImage(#1) Rect() Q)3 )"), allow ? "80" : "65", " ( Z250 SetImage(#1) SetAlpha(-0.1) Rect() Q)10 SetImage(0) SetShader(_tex) .  ");
        else
            script = "SetColor(FFFFFFFF) SetShader(_neg) T1=0 ( T1+1 If T1> 16 T1=1 ( Z250 SetImage(#1) Rect(0,0,320,240) Q)3 )33 SetImage(0) SetShader(_tex) .  ";

        GameState.runScript(script, -1);
        Sprite textSprite = Sprite.pool[60];
        // Pool entry 60's matrix gets 70 and 0.5 when allow, 30 and 1.0 otherwise.
        textSprite.matrix[1] = allow ? 70F : 30F;
        textSprite.matrix[2] = allow ? 0.5F : 1.0F;
        GameState.copyColor(text2.colorTint, Stage.platformGauge);
        // TrainingHud.colorPalette must have at least index + 1 entries.
        GameState.copyColor(text2.colorFilter, TrainingHud.colorPalette[index]);
        text2.texts[0] = text;
        if(allow && GameState.instance.gameMode == 17 && GameState.instance.meter != 0){
            ServerConnection.localPlayer.timer = 1;
            ServerConnection.queued = false;
        }
    }
	public static Element[][] elementGrid;

	// Resolves the attacker's current hit against the defender: a clash with the defender's own
	// attack, a block, a clean hit or a guard break, followed by the gauge and score updates.
	public static final void resolveHit() {
		// Any tag already queued on the defender is cleared on every call, before the null check.
		GameState.defender.tag = 0;
		SpriteState attack = GameState.attacker.unitRef;
		if (attack == null) {
			return;
		}
		Unit unit = attack.extra;
		// kindS is reset on every resolve and set again only on counter hits.
		unit.kindS = 0;

		GameState2 defender = GameState.defender;
		SpriteState guard = defender.slots[0];
		SpriteState template = unit.template;
		// The attack touched one of the defender's part slots rather than its body (initFighter
		// stores the slot index as textureIndex, so 0 is the body). Only the clash logic runs, and
		// the method returns.
		if (template.textureIndex > 0) {
			if (template.minFilter > 0) {
				float[] templateMatrix = template.matrix;
				// A clash needs the touched part's matrix[11] to be 1, or 0 while the attacking
				// slot is itself a part.
				if (templateMatrix[11] == 1.0F || templateMatrix[11] == 0.0F && attack.textureIndex > 0) {
					float pending;
					// A touched part with hpScale 1 or more also cancels the attacking part: the
					// attack switches to its queued minFilter script and loses its queue.
					if (template.extra.hpScale >= 1.0F) {
						attack.extra.defS = 2;
						int queued = attack.minFilter;
						if (queued > 0) {
							attack.cursor = queued;
							attack.script = attack.tag;
							attack.indices[0] = -1;
							attack.weights[0] = -1.0F;
							attack.blendMode = 0;
							attack.minFilter = -1;
							pending = attack.matrix[11];
						} else {
							pending = 0.0F;
						}
					} else {
						pending = 0.0F;
					}

					// The touched part always jumps to its queued script, with minFilter as the
					// cursor and tag as the script, and loses its queue.
					template.cursor = template.minFilter;
					template.script = template.tag;
					template.indices[0] = -1;
					template.weights[0] = -1.0F;
					template.blendMode = 0;
					template.minFilter = -1;
					if (template.matrix[11] == 1.0F || pending > 0.0F) {
						// Both sides are held clashLevel * 2 frames: an attack hpScale of 2 gives
						// level 3, a 6-frame hold, and body depth 3.
						int clashLevel = (int) (attack.extra.hpScale + 1.0F);
						float hold = clashLevel * 2;
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 0, attack.zIndex);
						applyHitThreshold(GameState.attacker, attack, hold, false);
						applyHitThreshold(GameState.defender, template, hold, false);
						float depth = GameState.attacker.slots[0].depth = clashLevel;
						GameState.defender.slots[0].depth = depth;
						template.extra.hpScale = 0.0F;
						GameLoader.playSound(6);
					}
				}
			}
			return;
		}

		// A defender with positive unitX is out of reach unless the attacker also has unitX and
		// stands higher (greater posY).
		if (defender.unitX > 0.0F) {
			GameState2 attacker = GameState.attacker;
			if (attacker.unitX == 0.0F || attacker.posY <= GameState.defender.posY) {
				return;
			}
		}
		// levelS 1 misses a defender with positive velocityY, levelS 2 misses one with positive
		// width, and spdS bit 2 misses one with positive posX2.
		if (attack.extra.levelS == 1 && GameState.defender.velocityY > 0.0F) {
			return;
		}
		if (attack.extra.levelS == 2 && GameState.defender.width > 0.0F) {
			return;
		}
		if ((attack.extra.spdS & 2) != 0 && GameState.defender.posX2 > 0.0F) {
			return;
		}
		// attackLevel is the low four bits of atkS and is compared with the guard slot's own
		// level.
		int attackLevel = attack.extra.atkS & 0xf;
		GameState2 attacker = GameState.attacker;
		// focus counts the resolves that passed the reach checks, even those that end with nothing
		// applied below.
		attacker.focus++;
		if ((attacker.order & 0x400) != 0) {
			attacker.variant = 3;
		}

		// If neither the texture test nor the level test passes, or the guard's hpScale is not
		// above attacker.hitThreshold, nothing further happens. No gauge is added and stats are not
		// copied.
		if ((attack.textureIndex > 0 && attack.matrix[11] == 0.0F || attackLevel >= (guard.extra.atkS & 0xf))
				&& guard.extra.hpScale > GameState.attacker.hitThreshold) {
			Unit hit = attack.extra;
			float power = hit.mpScale;
			GameState2 target = GameState.defender;
			int guardMode;
			// Guard mode comes from the defender's tier, unless order bits 0x201, atkS bit 0x40 or
			// flagS forbid guarding. A defender able to guard on the ground with a target in range
			// is put in 59 and gets tier 2 with flag 8 (the downButton resetGame assigns) held,
			// else tier 1.
			if ((target.order & 0x201) == 0 && (hit.atkS & 0x40) == 0 && !hit.flagS) {
				if ((target.visible || target.state == 59 || target.state == 9 && guard.matrix[5] != 0.0F)
						&& (guard.posY == 10.0F && BattleRules.findOpponentTarget(GameState.defender, GameState.attacker, true) != null)) {
					applyMove(GameState.defender, 59, GameState.defender.tier == 0);
					guard.zIndex = -GameState.attacker.slots[0].zIndex;
					if (GameState.defender.flags[8]) {
						GameState.defender.tier = 2;
					} else {
						GameState.defender.tier = 1;
					}
				}
				guardMode = GameState.defender.tier;
			} else {
				guardMode = 0;
			}

			// Chip damage applies only when the attacker's page has bit 8, i.e. states 27 to 41,
			// using the attack's zS.
			float chipDamage = (GameState.attacker.page & 8) > 0 && guardMode < 64 ? attack.extra.zS : 0.0F;
			int blockLevel;
			float powerCost;
			// Key 32 on a visible defender at frame 3 blocks without cost: level 1, or a random 1
			// to 3 with 24 or more fury.
			if (GameState.match.pressedKey == 32 && GameState.defender.visible && GameState.defender.frames == 3) {
				if (GameState.defender.fury >= 24.0F) {
					blockLevel = GameLoader.randomRangeSeeded(1, 3);
				} else {
					blockLevel = 1;
				}

				// The down flag follows the attack: only a levelS 1 attack leaves it held.
				// Otherwise the fighter's mask bit 1 << (downButton - 1), bit 7 for button 8, is
				// cleared.
				GameState.defender.flags[GameState.defender.downButton] = attack.extra.levelS == 1;
				if (!GameState.defender.flags[GameState.defender.downButton]) {
					MatchFlags.fighterMasks[GameState.defender.slot] &= ~(1 << GameState.defender.downButton - 1);
				}

				powerCost = 0.0F;
			} else if (!GameState.demoMode && GameState.defender.auxData.kind != 5
					|| GameState.defender.slot != GameState.controlledPlayer || !GameState.defender.visible) {
				// In block state 9, distance decides the level: 5 or less gives 1, under 10.5
				// gives 2, under 17.5 gives 3, and anything further gives no block. A positive
				// aux0 forces level 2.
				int distance = (int) (GameState.defender.groupIndex - guard.matrix[15]);
				if (GameState.defender.state == 9) {
					if (distance <= 5) {
						blockLevel = 1;
					} else {
						float timing = distance;
						if (timing < 10.5F) {
							blockLevel = 2;
						} else if (timing < 17.5F) {
							blockLevel = 3;
						} else {
							blockLevel = 0;
						}
					}

					if (GameState.defender.aux0 > 0) {
						blockLevel = 2;
					}
				} else {
					blockLevel = 0;
				}

				if (blockLevel > 0) {
					StatBlock sprite = GameState.defender.sprite;
					// A defender unit with 'p' in slot 5 only ever blocks at level 1.
					if (sprite != null && sprite.slots[5] == 'p') {
						blockLevel = 1;
					}
				}

				// stance is the block height written in matrix[1]; a block at stance 0 fails
				// against levelS 1, and at stance 1 against levelS 2.
				int stance = (int) GameState.defender.slots[0].matrix[1];
				if (blockLevel == 2) {
					powerCost = 16.0F;
				} else if (blockLevel == 3) {
					powerCost = 24.0F;
				} else {
					powerCost = 0.0F;
				}

				if ((stance != 0 || attack.extra.levelS != 1) && (stance != 1 || attack.extra.levelS != 2)) {
					// A power block fails when defender.fury is below its cost, which is 16 for
					// level 2 and 24 for level 3. It then drops to an unblocked hit.
					if (blockLevel > 1 && GameState.defender.fury < powerCost && GameState.defender.aux0 == 0) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
						TrainingHud.showText(GameState.localize("Block Failed"), GameState.defender.slot == 1, 1);
						blockLevel = 0;
					}
				} else {
					blockLevel = 0;
				}
			} else {
				blockLevel = 1;
				powerCost = 0.0F;
			}

			// flagR attacks are never blocked. They fall through to the hit branches and show
			// UNBLOCKABLE there.
			if (!attack.extra.flagR && blockLevel > 0) {
				if (GameState.defender.auxData.kind == 6) {
					guard.matrix[0] = 1.0F;
				}

				float stanceValue;
				if (guard.posY > 10.0F) {
					stanceValue = 2.0F;
				} else {
					stanceValue = GameState.defender.flags[GameState.defender.downButton] ? 1.0F : 0.0F;
				}
				guard.matrix[1] = stanceValue;
				guard.matrix[5] = 1.0F;
				applyMove(GameState.defender, 9, true);
				// defS 2 marks the attack as resolved but not clean, so findHitTarget and
				// resolveAttack's scoring skip it.
				attack.extra.defS = 2;
				attack.extra.atkS = 0;
				if (attack == GameState.attacker.slots[0]) {
					GameState.attacker.tier = 0;
				}
				GameState.attacker.slots[0].extra.tierS = 4;
				// Score effects for the block appear only when the defender's sprite is the
				// match's neutralSprite.
				boolean neutral = GameState.defender.sprite == GameState.match.neutralSprite;

				TrainingHud.setFlash(GameState.defender, GameState.defender.aux0 > 0 ? GameState.blockFlashes[3] : GameState.blockFlashes[blockLevel - 1], 0.04F, 1.0F, 0.0F);
				if (GameState.defender.aux0 > 0) {
					GameLoader.playSound(1200);
					TrainingHud.showText(GameState.localize("Counter Block!"), GameState.defender.slot == 1, 3);
					GameState.match.meter += 1.0F;
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 9.0F);
					}
					powerCost = 0.0F;
				} else if (blockLevel > 1) {
					TrainingHud.showText(GameState.localize("Power Block"), GameState.defender.slot == 1, 2);
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 3.0F);
					}
				} else {
					TrainingHud.showText(GameState.localize("Block"), GameState.defender.slot == 1, 1);
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 6.0F);
					}
				}

				int attackerState = GameState.attacker.state;
				// An attacker in state 16 to 26, 33 to 41 or 70 stores that state in aux0; a
				// positive aux0 makes that fighter's next block a counter block.
				if (attackerState >= 16 && attackerState < 27 || attackerState >= 33 && attackerState <= 41 || attackerState == 70) {
					GameState.attacker.aux0 = GameState.attacker.state;
				}

				GameState.defender.aux0 = 0;
				// Power blocks cost 16 or 24 fury, counter blocks cost nothing, and a level-1
				// block gains 1.
				if (powerCost > 0.0F) {
					addGauge(GameState.defender, -powerCost);
				}
				if (blockLevel == 1) {
					addGauge(GameState.defender, 1.0F);
				}
				addComboTime(GameState.defender, 2.0F);
				GameState.defender.blockStreak++;
				GameState.attacker.blockedCount++;
				GameState match = GameState.current;
				match.blockCount++;
				match.meter += blockLevel > 1 ? 0.5F : 1.0F;
				int streak = GameState.defender.blockStreak;
				// The low 12 bits of blockStreak count blocks. Past 20, bit 0x4000 records the
				// award so that Blockmaster fires only once.
				if ((streak & 0xfff) > 20 && (streak & 0x4000) == 0) {
					GameState.defender.blockStreak = streak | 0x4000;
					if (GameState.match.meter > 0.0F) {
						GameState.match.meter += 5.0F;
					}
					TrainingHud.showText(GameState.localize("Blockmaster here!"), GameState.defender.slot == 1, 3);
				}

				GameState.playAnimation(GameState.defender, 12, -1);
				// Block stun is 24 frames, or 30 for a power block. hitPoints is 4, mass = stun -
				// 11 (13 or 19) and unitX = stun + 2.
				int blockStun = blockLevel > 1 ? 30 : 24;
				GameState2 blocker = GameState.defender;
				blocker.hitPoints = 4;
				blocker.mass = blockStun - 7 - blocker.hitPoints;
				blocker.unitX = blockStun + 2;
				applyHitThreshold(GameState.attacker, attack, blockStun, true);
				GameLoader.playSound(21);
				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 13, attack.zIndex);
				// Blocked damage is blockDamageScale[level] / scaleY * power, applied as hitType
				// 2.
				float blockDamage = GameState.blockDamageScale[blockLevel] / GameState.defender.placement.scaleY * power;
				calculateDamage(GameState.attacker, GameState.defender, attack, blockDamage, 2);
				BattleAi.checkMoveFinished(GameState.defender, 37);
				BattleAi.checkMoveFinished(GameState.defender, guard.posY > 10.0F ? 98 : 66);
			} else if (((guardMode & 1) == 0 || attack.extra.levelS == 1) && ((guardMode & 2) == 0 || attack.extra.levelS == 2)
					&& (guardMode & 3) != 3) {
				// A clean hit unless the guard mode covers the attack: guard bit 1 blocks all but
				// levelS 1, bit 2 all but levelS 2, and both bits block everything.
				attack.extra.defS = 1;
				GameState.attacker.aux2 = GameState.attacker.state;
				// forced marks a counter. It is set by key 32 with the attacker's input bit, a
				// defender in state 32, guard tierS bits 1 or 4, or an 'o' unit's random 20
				// percent (50 against an active defender).
				boolean forced = GameState.match.pressedKey == 32 && (GameState.inputMask.bits & 1 << GameState.attacker.slot) != 0;

				// tierS bit 4 is dropped for attack levels under 3 and for chained attacks
				// (non-zero wrapMode).
				if ((guard.extra.tierS & 4) != 0 && ((attack.extra.atkS & 0xf) < 3 || attack.wrapMode != 0)) {
					guard.extra.tierS &= ~4;
				}

				if (GameState.defender.state == 32 || (guard.extra.tierS & 5) != 0) {
					forced = true;
				}

				if (!forced) {
					StatBlock sprite = GameState.attacker.sprite;
					if (sprite != null && sprite.slots[5] == 'o') {
						forced = GameLoader.randomRange(0, 100) < (!GameState.defender.active ? 20 : 50);
					}
				}

				if (GameState.attacker.closed && attack.vAlign == 0) {
					GameState.match.meter += 0.75F;
				}

				// A counter applies only on the combo's first hit (strength 0), against an
				// invisible defender or when forced. kindS becomes 1, or 5 when the guard had
				// tierS bit 4, which adds the shake overlay.
				if ((!GameState.defender.visible || forced) && GameState.attacker.strength == 0) {
					if (forced || GameState.defender.page > 0 && guard.extra.hpScale > 0.0F) {
						if (attack.extra.hpScale > 4.0F) {
							GameState.match.cameraMode = 3;
						}

						attack.extra.kindS = guard.extra.tierS & 4 | 1;
						GameState.attacker.closed = true;
						addComboTime(GameState.attacker, 1.0F);
						GameState.playAnimation(GameState.attacker, 11, -1);
						GameState.attacker.level += 5;
						forced = true;
					}

					if ((attack.extra.kindS & 4) != 0) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 13, attack.zIndex);
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
						GameState.showText("ScShake(10) SetColor(802020F0) ( Z250 Rect() Q)20 ScShake(0) .  ", -1);
					}
				}

				int defenderState = GameState.defender.state;
				// On most clean hits matrix[5] ends as 0, or stays 2 for a defender in 54, 55 or
				// 64. Otherwise it is 1 and the attack's wS and xS grow by 15 and 25 percent.
				if ((GameState.defender.page & 4) == 0 && defenderState != 2 && guardMode != 2 && (guard.extra.tierS & 2) == 0
						&& (defenderState != 54 || guard.matrix[5] != 1.0F)) {
					if ((defenderState == 54 || defenderState == 55 || defenderState == 64) && guard.matrix[5] == 2.0F) {
						guard.matrix[5] = 2.0F;
					} else {
						guard.matrix[5] = 0.0F;
					}
				} else {
					guard.matrix[5] = 1.0F;
					attack.extra.wS *= 1.15F;
					attack.extra.xS *= 1.25F;
				}

				// Counter hits lengthen the hit
				int kind = attack.extra.kindS;
				// A kind 1 counter lengthens wS, tS and xS by half, half and a quarter; any other
				// kind doubles wS and quadruples tS.
				if (kind != 0) {
					if (kind == 1) {
						attack.extra.wS *= 1.5F;
						attack.extra.tS *= 1.25F;
						attack.extra.xS *= 1.5F;
					} else {
						attack.extra.wS *= 2.0F;
						attack.extra.tS *= 4.0F;
					}
				}

				float duration = attack.extra.wS;
				// Pushback for both fighters is -xS * 1.33 / wS, so xS 30 and wS 20 give -2.0.
				GameState.attacker.speedScale = -attack.extra.xS * 1.33F / duration;
				GameState.defender.speedScale = GameState.attacker.speedScale;
				guard.matrix[2] = attack.extra.tS;
				// matrix[3] and matrix[4] both get ceil(wS / 2).
				guard.matrix[3] = (int) Math.ceil(duration * 0.5F);
				guard.matrix[4] = (int) Math.ceil(attack.extra.wS * 0.5F);

				// A defender with order bit 1 takes this hit as hitType 3 and may absorb it
				// entirely. While its health stays non-negative and its page is not negative,
				// either a yIndex under 2, or few enough absorbed hits (hAlign) on an unforced,
				// short chain, turns the hit into a mutual hold and ends the method.
				if ((GameState.defender.order & 1) != 0) {
					calculateDamage(GameState.attacker, GameState.defender, attack, power, 3);
					GameState2 locked = GameState.defender;
					if (locked.speed >= 0.0F
							&& (locked.yIndex < 2 || attack.hAlign < Math.min(GameState.attacker.phase == 2 ? 1 : GameState.defender.yIndex - 1, 3) && !forced && attack.wrapMode < 5)
							&& GameState.defender.page >= 0) {
						attack.extra.defS = 2;
						attack.extra.kindS = 0;
						attack.hAlign++;
						guard.depth = guard.matrix[2];
						GameLoader.playSound(6);
						applyHitThreshold(GameState.attacker, attack, attack.extra.wS, true);
						applyHitThreshold(GameState.defender, attack, attack.extra.wS, true);
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, GameState.defender.state == 9 ? 3 : 2, attack.zIndex);
						return;
					}

					guardMode = 0;
				} else {
					if ((GameState.attacker.order & 0x400) != 0) {
						GameState.attacker.variant = 3;
					}
				}

				// The attacker is held for the attack's tS frames.
				applyHitThreshold(GameState.attacker, attack, attack.extra.tS, true);

				// A reaction is queued as the defender's tag: 64 with the attack's costS data,
				// else 54. updateBattle applies it after both fighters resolve.
				if (GameState.defender.state != 8) {
					if (attack.extra.costS > 0) {
						GameState.defender.hue = attack.extra.costS;
						GameState.defender.groupName = attack.extra.nameS;
						GameState.defender.tag = 64;
						GameState.defender.unitName = attack.extra.iconS;
						guard.matrix[5] = 0.0F;
						GameState.defender.applyEvent(3, GameLoader.randomRangeSeeded(1, 3));
						if (attack.extra.kindS != 0) {
							applyHitThreshold(GameState.defender, GameState.defender.slots[0], attack.extra.tS, false);
						}
					} else {
						GameState.defender.tag = 54;
					}

					// A heading above 1 shows Counter-Link. Otherwise, with group 0 or more, a
					// held cross-up flag (xIndex) shows Cross-Up and adds 2 meter. Else a later
					// clean hit while not paused shows Link and adds a point.
					if (GameState.attacker.heading > 1) {
						if (Platform.settings.popupLevel == 1) {
							TrainingHud.showText(GameState.localize("Counter-Link"), GameState.attacker.slot == 1, 1);
						}

						GameState.attacker.group = 0;
					} else if (GameState.attacker.group >= 0) {
						int side = GameState.defender.xIndex;
						if (side != 0 && GameState.defender.flags[side]) {
							if (Platform.settings.popupLevel == 1) {
								TrainingHud.showText(GameState.localize("Cross-Up"), GameState.attacker.slot == 1, 3);
							}

							GameState.defender.xIndex = 0;
							if (GameState.match.meter > 0.0F) {
								GameState.match.meter += 2.0F;
							}
						}
					} else {
						if (GameState.attacker.strength > 0 && !GameState.attacker.paused) {
							if (Platform.settings.popupLevel == 1) {
								TrainingHud.showText(GameState.localize("Link"), GameState.attacker.slot == 1, 1);
							}

							GameState.attacker.level++;
						}

						GameState.attacker.group = 0;
					}

					GameState.attacker.heading = 0;
					if (GameState.defender.tag == 54 || GameState.defender.tag == 64) {
						GameState.defender.bias = 0.0F;
					}
				}

				int counterKind = attack.extra.kindS;
				if (counterKind != 0) {
					if (counterKind == 1) {
						// A kind 1 counter's weight is (100 - health) * 0.1 + 7 + depthO, so 11 at
						// 60 health with depthO 0. The fatal kind uses min(20, cost * 5) + 5 +
						// depthO.
						attack.extra.weightS = (100.0F - GameState.attacker.speed) * 0.1F + 7.0F + GameState.attacker.placement.depthO;
					} else {
						attack.extra.weightS = Math.min(20, GameState.attacker.cost * 5) + 5 + GameState.attacker.placement.depthO;
					}
				}

				float guardY = guard.posY;
				// A guard slot under 20 is raised to at least 12.5 when already airborne, launched
				// (atkS 0x80) or paused.
				if (guardY < 20.0F && (guardY > 10.0F || (attack.extra.atkS & 0x80) != 0 || GameState.defender.paused)) {
					guard.posY = Math.max(12.5F, guard.posY + 2.5F);
				}

				// A normal hit from an attacking page or a locked attacker resets a hitThreshold
				// under -1 back to -1.
				if (GameState.attacker.hitThreshold < -1 && attack.extra.kindS == 0 && attack.textureIndex == 0
						&& ((GameState.attacker.page & 1) != 0 || GameState.attacker.locked)) {
					GameState.attacker.hitThreshold = -1;
				}

				// Stun gain is 110 or 150 percent of speedS for counters, 75 percent for normal
				// hits unless matrix[5] is 2 or more, and half that for a locked attacker.
				// Exceeding skewY while alive stuns: tag 10, mode -1, 5 points.
				if ((GameState.attacker.order & 0x400) != 0) {
					GameState.attacker.hitThreshold = -2;
				} else if (GameState.defender.mode >= 0.0F && attack.wrapMode == 0) {
					int stunKind = attack.extra.kindS;
					float stunGain;
					if (stunKind != 0) {
						stunGain = attack.extra.speedS * (stunKind == 1 ? 1.1F : 1.5F);
					} else if (!(guard.matrix[5] < 2.0F)) {
						stunGain = 0.0F;
					} else {
						stunGain = attack.extra.speedS * 0.75F;
					}

					float scaledGain = GameState.attacker.locked ? stunGain * 0.5F : stunGain;
					GameState2 stunned = GameState.defender;
					stunned.mode += scaledGain;
					if (stunned.mode > stunned.placement.skewY && stunned.speed > 0.0F) {
						GameState.attacker.level += 5;
						GameState.defender.mode = -1.0F;
						TrainingHud.showText(GameState.localize("STUN"), GameState.defender.slot == 1, 2);
						GameState.defender.tag = 10;
						GameState.attacker.pivot = Math.max(0.5F, GameState.attacker.pivot);
						updatePercentText();
						GameMenu.appendOutput("K", 10);
						GameLoader.playSound(11);
						if (attack.extra.defS == 1) {
							attack.extra.defS = 2;
						}
					}
				}

				// The spark is effect 0 above level 3, else 1, and 6 against a guard or for
				// unguardable attacks.
				int sparkId = attackLevel > 3 ? 0 : 1;
				if (guardMode > 0 || attack.extra.flagS) {
					if (attack.extra.flagS) {
						TrainingHud.showText(GameState.localize("UNGUARDABLE"), GameState.attacker.slot == 1, 3);
					}
					sparkId = 6;
				}

				if (blockLevel > 0 && attack.extra.flagR) {
					TrainingHud.showText(GameState.localize("UNBLOCKABLE"), GameState.attacker.slot == 1, 3);
					GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
				}

				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, sparkId, attack.zIndex);
				// With atkS bit 0x10 clear, the sound is 1 or 2 above level 3, else 0; with both
				// 0x10 and 0x20 it is 3; with 0x10 alone it is 4.
				int attackFlags = attack.extra.atkS;
				if ((attackFlags & 0x10) == 0) {
					if (attackLevel > 1) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 10, attack.zIndex);
					}

					if (attackLevel > 3) {
						GameLoader.playSound(GameLoader.randomRangeSeeded(0, 1) + 1);
					} else {
						GameLoader.playSound(0);
					}
				} else if ((attackFlags & 0x30) == 48) {
					GameLoader.playSound(3);
				} else {
					GameLoader.playSound(4);
				}
			} else {
				// A guarded hit marks the attack resolved, sets hitPoints and mass from uS and vS
				// rounded up, pushes both sides by -yS / vS, and deals chip damage as hitType 1.
				attack.extra.defS = 2;
				GameState.defender.hitPoints = (int) Math.ceil(attack.extra.uS);
				GameState.defender.mass = (int) Math.ceil(attack.extra.vS);
				GameState.defender.visible = false;
				GameState.attacker.speedScale = -attack.extra.yS / attack.extra.vS;
				GameState.defender.speedScale = GameState.attacker.speedScale;
				applyHitThreshold(GameState.attacker, attack, attack.extra.uS, true);
				calculateDamage(GameState.attacker, GameState.defender, attack, chipDamage, 1);
				GameLoader.playSound((attack.extra.atkS & 0x10) != 0 ? 6 : 5);
				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, GameState.defender.state == 9 ? 3 : 2, attack.zIndex);
				BattleAi.checkMoveFinished(GameState.defender, 33);
			}

			// The first resolve of a non-chained attack gives gauge. The attacker gains meterS *
			// 0.6 times its pivot scaling, clamped to 0.1..1, or half that when not clean. The
			// defender gains half that scale, or 2.5 times when the attacker's boost is above 3.
			if (attack.hAlign == 0 && attack.wrapMode == 0) {
				float gaugeScale = Math.max(0.1F, Math.min(GameState.attacker.pivot * 1.5F, 1.0F));
				float gaugeGain = attack.extra.meterS * 0.6F;
				if (GameState.defender.page >= 0 || GameState.defender.slots[0].matrix[5] != 2.0F) {
					addGauge(GameState.attacker, attack.extra.defS == 1 ? gaugeGain * gaugeScale * 1.0F : gaugeGain * gaugeScale * 0.5F);
				}

				float defenderScale = GameState.attacker.boost > 3 ? 2.5F : gaugeScale * 0.5F;
				float defenderGain = gaugeGain * defenderScale;
				addGauge(GameState.defender, attack.extra.defS != 1 ? defenderGain * 0.5F : defenderGain);
			} else if (GameState.attacker.boost > 3) {
				addGauge(GameState.defender, attack.extra.meterS * 2.5F / (attack.hAlign + 1.0F));
			}

			// hAlign counts how many times this attack has been resolved; only the first one pays
			// gauge.
			attack.hAlign++;
			Unit result = attack.extra;
			if (result.defS == 1) {
				// vAlign counts clean hits. On the first, chain steps 1 to 4 from slots under 2 or
				// from 7 on bank bonusLevel and add ceil(wrap / 2) + 2 to a positive meter. Plain
				// attacks add 5 points for spdS bit 1, else 10 for bit 8.
				attack.vAlign++;
				if (attack.vAlign == 1) {
					int chain = attack.wrapMode;
					if (chain != 0) {
						if (chain < 5) {
							int texture = attack.textureIndex;
							if (texture < 2 || texture >= 7) {
								GameState2 scorer = GameState.attacker;
								scorer.level += scorer.bonusLevel;
								scorer.bonusLevel = 0;
								GameState match = GameState.current;
								match.comboCount++;
								if (match.meter > 0.0F) {
									match.meter = (float) (Math.ceil(attack.wrapMode * 0.5F) + 2.0 + match.meter);
								}
							}
						}
					} else {
						int speedFlags = result.spdS;
						if ((speedFlags & 1) != 0) {
							GameState.attacker.level += 5;
						} else if ((speedFlags & 8) != 0) {
							GameState.attacker.level += 10;
						}
					}
				}

				// Recoil depends on the attack state: 0.04 to 0.1 for 16 to 26 and 70, else 0.05,
				// multiplied by 1.75 with order bit 0x400.
				float recoil = 0.05F;
				int state = GameState.attacker.state;
				if (state >= 16 && state <= 26) {
					if (state == 18) {
						recoil = 0.08F;
					} else if (state == 17) {
						recoil = 0.05F;
					} else if (state == 16) {
						recoil = 0.04F;
					}

					if (state == 22) {
						recoil = 0.1F;
					} else if (state == 21) {
						recoil = 0.05F;
					} else if (state == 20) {
						recoil = 0.04F;
					}

					if (state != 26) {
						if (state == 25) {
							recoil = 0.05F;
						} else if (state == 24) {
							recoil = 0.04F;
						}
					} else {
						recoil = 0.04F;
					}
				} else if (state == 70) {
					recoil = 0.04F;
				}

				GameState.attacker.recoil = (GameState.attacker.order & 0x400) != 0 ? recoil * 1.75F : recoil;
			}

			// The defender's stats take the attack's data; resolveAttack reads them to decide the
			// finish.
			GameState.defender.stats.copyFrom(GameState.attacker.unitRef);
		}
	}
    /**
     * syncCount counts handshake exchanges, syncDelayTotal sums the measured intervals in
     * NetSession.clock units, and timestamp is the clock at the last counted exchange.
     */
    public static int syncCount;
    public static int syncDelayTotal;
    public static long timestamp;

    /**
     * One fight frame. It handles the network handshake and result turns, routes the end of a
     * match once its fade finishes, then sets the draw order and steps scripts, guard,
     * regeneration, drain, energy and per-fighter timers. After that it pushes fighters apart,
     * finds and resolves hits, handles KOs and queued moves, and runs the camera, the round clock
     * and the per-mode messages.
     */
    public static final void updateBattle() {
        GameState.currentFighter = GameState.fighters[0];
        GameState2[] fighters = GameState.fighters;
        int resultCode = 1;
        GameState.otherFighter = fighters[1];
        // Nothing runs until the frame's input is marked ready. Every handshake frame clears it
        // again.
        if (!GameState.inputActive) {
            return;
        }
        int netMode = NetSession.phase;
        int messageIcon = 10;
        // Online handshake: exchange sync frames and measure the link delay
        if (netMode == 1 && GameState.current.pauseLevel == 0 && GameState.stageFrame < 10) {
            // The handshake runs in network phase 1 during the first 10 stage frames while not
            // paused, and each call ends the frame early. The peeked type 3 is the sync message
            // both sides send.
            int netState = NetSession.peekType();
            // With no local slot, this side skips the handshake and goes to phase 2.
            if (NetSession.localPlayer.slot < 0) {
                NetSession.statusText = null;
                NetSession.phase = 2;
            } else {
                int frame = GameState.stageFrame;
                if (frame == 0) {
                    // Frame 0 starts at once for slot 1, while slot 0 waits for the opponent's
                    // first type 3 message.
                    if (netState == 3 || NetSession.localPlayer.slot != 0) {
                        syncCount = 0;
                        syncDelayTotal = 0;
                        timestamp = NetSession.clock;
                        NetSession.send(3, -1, false);
                        NetSession.sendValue("SYTM", syncCount);
                        GameState.stageFrame++;
                    }
                } else if (frame == 1 && netState == 3) {
                    int remoteCount = NetSession.receiveValue("SYTM");
                    int advance;
                    // Slot 0 advances when the remote count is ahead and adds the elapsed time
                    // since its last exchange. Slot 1 advances when both counts match.
                    if (NetSession.localPlayer.slot == 0 && syncCount < remoteCount) {
                        long now = NetSession.clock;
                        int elapsed = (int) (now - timestamp);
                        syncDelayTotal += elapsed;
                        timestamp = now;
                        advance = 1;
                    } else if (NetSession.localPlayer.slot == 0 || syncCount != remoteCount) {
                        advance = 0;
                    } else {
                        advance = 1;
                    }
                    // After 10 exchanges the status shows the agreed frame delay instead of
                    // SYNCHRONIZING.
                    NetSession.statusText = syncCount > 10 ? String.format(GameState.translate("%d FRAMES DELAY"), Integer.valueOf(NetSession.readyFrames))
                            : GameState.translate("SYNCHRONIZING...");
                    if (advance != 0) {
                        syncCount++;
                        NetSession.send(3, -1, false);
                        NetSession.sendValue("SYTM", syncCount);
                        // At 10 exchanges slot 0 sets the delay to the larger of the menu choice
                        // and the measured average syncDelayTotal / (9 * 2), rounded. A total of
                        // 180 gives 10.
                        if (syncCount == 10 && NetSession.localPlayer.slot == 0) {
                            Link delayOption = GameMenu.frameDelayItem;
                            int selected = delayOption.minCount;
                            NetSession.setFrameDelay(Math.max(selected > 0 ? Integer.parseInt(delayOption.options[selected].text) : 0,
                                    (int) (syncDelayTotal / ((syncCount - 1) * 2.0F) + 0.5F)));
                        } else if (syncCount == 20) {
                            // At 20 exchanges slot 0 agrees the delay and the match starts.
                            if (NetSession.localPlayer.slot == 0) {
                                NetSession.agreedDelay = NetSession.readyFrames;
                            }
                            NetSession.startMatch();
                            TrainingHud.phase = 1;
                            NetSession.statusText = null;
                        }
                    }
                }
            }
            GameState.inputActive = false;
            return;
        }
        // Pack both fighters' control ids and health into the network input word
        if (NetSession.phase == 2) {
            // The input word packs fighter 0's health in bits 0 to 7 and control id in 8 to 15,
            // and fighter 1's health in 16 to 23 and control id from 24 up. Negative health packs
            // as 0 and 100 as 0x64.
            GameState2[] pair = GameState.fighters;
            int firstControl = pair[0].controlId << 8;
            int firstState = (int) (pair[0].speed < 0.0F ? 0.0F : pair[0].speed) << 0 | firstControl;
            GameState2[] pair2 = GameState.fighters;
            NetSession.inputState = firstState | pair2[1].controlId << 24 | (int) (pair2[1].speed < 0.0F ? 0.0F : pair2[1].speed) << 16;
        }
        GameState state = GameState.current;
        float speed = state.transitionSpeed;
        int arcadeScreen = 5;
        int resultScreen = 4;
        // A non-zero transitionSpeed means a fade is running. The end-of-match routes are tried
        // first, each ending the frame.
        if (speed != 0.0F) {
            // A won journey battle, with a shadow boss or at the top power level, routes to screen
            // 21, or to the ending screen once bestReached is set.
            if (state.transition > 0.5F && state.gameMode == 1041
                    && ((state.playerUnit.sequence > 0 || GameState.fighters[GameMenu.playerSlot].powerLevel >= GameState.ultimateLabels.length - 1) && GameState.instance.winner == GameMenu.activePlayer || GameState.instance.winner == GameMenu.playerSlot)) {
                if (GameState.current.winner == GameMenu.activePlayer) {
                    // A SHADOW BOSS beaten is marked (BOSS BATTLE opens with all ten).
                    if (state.playerUnit.sequence == 1) {
                        GameState.shadowBossesBeaten[GameState.fighters[GameMenu.playerSlot].character] = 1;
                    }
                    GameMenu.showLevelProgress();
                }
                GameMenu.changeScreen(!GameMenu.bestReached ? 21 : arcadeScreen);
                return;
            }
            // Online with account level 1, the match end waits for the opponent's type 4 or 5
            // message. Then it saves and reports a result code: 1 win, 2 loss to the opponent, 3
            // draw, 4 otherwise.
            if (GameState.current.transition > 0.5F && NetSession.phase > 0 && NetSession.localPlayer.accountLevel == 1 && GameState.current.winner >= 0) {
                if (NetSession.phase == 1 && NetSession.localPlayer.slot >= 0) {
                    int netState = NetSession.peekType();
                    if (netState != 4 && netState != 5) {
                        return;
                    }
                    NetSession.opponent.rankGroup = 0;
                    Chunk dialog = NetSession.current;
                    dialog.step = 0;
                    GameMenu.addSave(dialog, false);
                    GameState.current.roundCount++;
                    if (NetSession.getOpponents((NetPeer[]) null) > 0) {
                        int winner = GameState.current.winner;
                        if (winner == 2) {
                            resultCode = 3;
                        } else if (winner != NetSession.localPlayer.slot) {
                            resultCode = GameState.current.winner == NetSession.opponent.slot ? 2 : 4;
                        }
                        NetSession.sendResult(resultCode, 0);
                    } else {
                        GameMenu.changeScreen(22);
                    }
                }
                return;
            }
            GameState state1 = GameState.current;
            // Mode 10 with a decided winner saves and shows screen 22 without waiting for the
            // fade.
            if (state1.transition > 0.5F && state1.gameMode == 10 && state1.winner >= 0) {
                NetSession.localPlayer.rankGroup = 0;
                NetSession.opponent.rankGroup = 0;
                Chunk dialog = NetSession.current;
                dialog.step = 0;
                GameMenu.addSave(dialog, false);
                GameMenu.changeScreen(22);
                return;
            }
            GameState state2 = GameState.current;
            // The fade moves by transitionSpeed. Below 0 it settles at 0 (the fade-in has
            // finished); above 1 the match end is processed.
            state2.transition += state2.transitionSpeed;
            float progress = state2.transition;
            if (progress < 0.0F) {
                state2.transition = 0.0F;
                state2.transitionSpeed = 0.0F;
            } else if (progress > 1.0F) {
                // In network phase 1 the result is sent once a type 4 message arrives, together
                // with twice the bonus score. A side with no slot disconnects instead.
                if (NetSession.phase == 1) {
                    if (NetSession.peekType() != 4) {
                        return;
                    }
                    int winner = GameState.current.winner;
                    int result = winner == 2 ? 3 : winner == NetSession.localPlayer.slot ? 1 : GameState.current.winner == NetSession.opponent.slot ? 2 : 4;
                    GameMenu.addSave(NetSession.current, false);
                    if (NetSession.localPlayer.slot < 0) {
                        NetSession.disconnect();
                    } else {
                        NetSession.sendResult(result, (int) GameState.current.bonusScore * 2);
                    }
                }
                GameState state3 = GameState.current;
                // Routing waits for transitionPending, or a transition past 100, and for the
                // transition to pass 1.5, about 30 more frames at 1/60 per frame.
                if (state3.transitionPending || state3.transition > 100.0F) {
                    GameState state4 = GameState.current;
                    if (state4.transition > 1.5F) {
                        state4.transitionPending = false;
                        int flags = state4.gameMode;
                        // With mode bit 0x100 clear, routing follows bits 0x1000, 0x10 and 2 and
                        // then the mode value. With it set, screen 1 follows, except that a 0x1000
                        // mode with no winner starts another round.
                        if ((flags & 0x100) == 0) {
                            int screen;
                            if ((flags & 0x1000) != 0) {
                                if (state4.winner < 0) {
                                    resetGame(false);
                                } else {
                                    screen = GameMenu.optionCount;
                                    GameMenu.changeScreen(screen);
                                }
                            } else {
                                // Bit 0x10 modes with a winner advance introStep and go to the
                                // ending (screen 6 when the winner is character 8, else 5), the
                                // journey result screen 23, or 18 for a draw, else 4.
                                if ((flags & 0x10) != 0 && state4.winner >= 0) {
                                    state4.introStep++;
                                    // the continue's boost (boostLevel) was for this match only
                                    state4.boostLevel = 0;
                                    if (GameMenu.bestReached) {
                                        GameMenu.changeScreen(GameState.instance.winner < 2 && GameState.fighters[GameState.instance.winner].character == 8 ? 6 : arcadeScreen);
                                    } else {
                                        GameState state5 = GameState.current;
                                        if (state5.gameMode == 1041) {
                                            state5.playerUnit.rewardPoints = (int) GameState.fighters[GameMenu.activePlayer].speed;
                                            GameMenu.changeScreen(23);
                                        } else {
                                            GameMenu.changeScreen(state5.winner >= 2 ? 18 : resultScreen);
                                        }
                                    }
                                    return;
                                }
                                GameState state5 = GameState.current;
                                int mode = state5.gameMode;
                                // Bit 2 modes with a winner: mode 6 uses screen 11 for a draw and
                                // 4 otherwise; others use 28 for a draw or for 0x1000 modes.
                                if ((mode & 2) != 0) {
                                    int winner = state5.winner;
                                    if (winner >= 0) {
                                        if (mode == 6) {
                                            if (winner >= 2) {
                                                resultScreen = 11;
                                            }
                                        } else if (winner >= 2 || (mode & 0x1000) != 0) {
                                            resultScreen = 28;
                                        }
                                        GameMenu.changeScreen(resultScreen);
                                        return;
                                    }
                                }
                                GameState state6 = GameState.current;
                                int mode2 = state6.gameMode;
                                // The tutorial's end unlocks its course, raises introStep to at
                                // least 3, shows screen 19 and saves the profile.
                                if (mode2 == 512) {
                                    state6.unlockedCourses |= 1 << GameMenu.courseIndex;
                                    GameState state7 = GameState.current;
                                    state7.introStep = Math.max(state7.introStep, 3);
                                    GameMenu.changeScreen(19);
                                    GameState.notifyEvent((GameState2) null, 13, GameMenu.courseIndex);
                                    GameLoader.saveProfile();
                                    GameMenu.loadSettings();
                                } else if (mode2 != 24576) {
                                    // Other modes start again: resetGame(true) once the match has
                                    // a winner, else the next round.
                                    resetGame(state6.winner >= 0);
                                } else {
                                    screen = GameMenu.bestReached ? 18 : 28;
                                    GameMenu.changeScreen(screen);
                                }
                            }
                        } else if ((flags & 0x1000) == 0 || state4.winner >= 0) {
                            GameMenu.changeScreen(1);
                        } else {
                            resetGame(false);
                        }
                    }
                }
            }
        }
        // While fading out (positive speed) the fight itself is frozen.
        if (GameState.current.transitionSpeed > 0.0F) {
            return;
        }
        GameState.impactFrames = 0;
        GameState.currentFighter.slots[0].busy = 0;
        GameState.otherFighter.slots[0].busy = 0;
        float step = GameState.frameStep;
        GameState.shiftAmount = GameState.current.offset > 0 && GameState.shakeEnabled ? -GameState.current.offset : 0.0F;
        GameState2 first = GameState.currentFighter;
        // drawPriority is attackPhase + attackLevel * 256. The higher fighter's body gets
        // drawOrder 400 and is stepped first below; equal priorities keep last frame's sides.
        first.drawPriority = first.attackPhase + (first.attackLevel << 8);
        GameState2 second = GameState.otherFighter;
        second.drawPriority = second.attackPhase + (second.attackLevel << 8);
        SpriteState body;
        int order;
        if (GameState.currentFighter.drawPriority > GameState.otherFighter.drawPriority) {
            GameState sideState = GameState.current;
            sideState.leftSide = 0;
            sideState.rightSide = 1;
            GameState.currentFighter.slots[0].drawOrder = 400;
            body = GameState.otherFighter.slots[0];
            order = 300;
            body.drawOrder = order;
        } else if (GameState.currentFighter.drawPriority < GameState.otherFighter.drawPriority) {
            GameState sideState = GameState.current;
            sideState.leftSide = 1;
            sideState.rightSide = 0;
            GameState.currentFighter.slots[0].drawOrder = 300;
            body = GameState.otherFighter.slots[0];
            order = 400;
            body.drawOrder = order;
        }
        GameState sides = GameState.current;
        int firstSide = sides.leftSide;
        int secondSide = sides.rightSide;
        // The frame's draw list is built afresh from here on: stage layers, fighter slots, effects.
        GameState.effectListSize = 0;
        updatePositions();
        SpriteState focus = GameState.current.focusSprite;
        // The KO effect ends when its focus sprite's script finishes, and both fighters go back to
        // koState 1.
        if (focus != null && focus.script == null) {
            GameState.currentFighter.koState = 1;
            GameState.otherFighter.koState = 1;
            GameState focusState = GameState.current;
            focusState.focusSprite = null;
            if (focusState.gameMode == 24576) {
                GameMenu.enterState(1);
            } else {
                Sprite.obtainTinted(5, (float[]) null);
                Sprite.obtainNamed(5, "T1=1 ( T1-0.05 SetAlpha(#1) Q)20 ..,");
            }
            if (GameState.debugMode) {
                GameEngine.speedLevel = 0;
            }
        }
        TrainingHud.updateHud();
        GameState.updateSprites();
        // AI and rules run for both fighters before any script is stepped.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            BattleAi.runAiFrame(GameState.currentFighter, GameState.otherFighter);
            BattleRules.updateFighters();
        }
        for (int pass = 0; pass < 2; pass++) {
            GameState.currentFighter = GameState.fighters[firstSide];
            GameState.otherFighter = GameState.fighters[secondSide];
            // The sides swap after each pass, so the two passes cover the two fighters in draw
            // order.
            firstSide ^= 1;
            secondSide ^= 1;
            SpriteState[] slots = GameState.currentFighter.slots;
            // A negative delay is clamped to 0, which the delay == 0 tests below rely on.
            if (slots[0].delay <= 0.0F) {
                slots[0].delay = 0.0F;
            }
            // slotIndex % 10 visits slots 1 to 9 and then the body slot 0 last.
            for (int slotIndex = 1; slotIndex <= 10; slotIndex++) {
                SpriteState sprite = GameState.currentFighter.slots[slotIndex % 10];
                GameState.hitBoost = sprite.boostTimer > 0.0F && GameState.shakeEnabled ? 2.0F : 0.0F;
                if (sprite.script != null) {
                    sprite.busy = 0;
                    int waiting;
                    // While the opponent has stateFlags bit 0x2000, every script of this fighter
                    // waits.
                    if ((GameState.otherFighter.stateFlags & 0x2000) == 0) {
                        float delay = sprite.delay;
                        if (!(delay > 0.0F)) {
                            ActorRunner.step(sprite);
                            waiting = 0;
                        } else {
                            sprite.delay = delay - step;
                            waiting = 1;
                        }
                    } else {
                        waiting = 1;
                    }
                    // A waiting slot, or one that finished with no link id, queues its sprites.
                    // The slot carrying the owner's linkId also emits the owner's trail.
                    if (waiting != 0 || sprite.busy == 0 && sprite.linkId == 0) {
                        buildSprites(sprite.buffer);
                        GameState2 owner = GameState.currentFighter;
                        if (owner.linkCount > 0 && sprite.linkId == owner.linkId) {
                            emitTrail(owner);
                        }
                    }
                    float boost = sprite.boostTimer;
                    if (boost > 0.0F) {
                        sprite.boostTimer = boost - step;
                    }
                } else {
                    sprite.buffer.cursor = 0;
                }
            }
            // Guard meter: training options 2 and 3 refill or empty it; otherwise it drains 0.08 a
            // frame down to 0.
            if (GameState.currentFighter.guarding) {
                int option;
                GameState2 guard;
                if (GameState.instance.gameMode == 32 && (option = GameState.instance.option) > 0) {
                    if (option != 2) {
                        if (option == 3) {
                            guard = GameState.currentFighter;
                            guard.guardMeter = 0.0F;
                        }
                    } else {
                        GameState2 refilled = GameState.currentFighter;
                        refilled.guardMeter = refilled.stats.guardMax;
                    }
                } else {
                    guard = GameState.currentFighter;
                    float meter = guard.guardMeter;
                    if (meter > 0.0F) {
                        guard.guardMeter = meter - 0.08F;
                        if (guard.guardMeter <= 0.0F) {
                            guard.guardMeter = 0.0F;
                        }
                    }
                }
            }
            GameState2 self = GameState.currentFighter;
            // Health regenerates toward healthTarget after regenDelay: 0.4 * factor a frame in an
            // attack phase, 0.05 * factor while only guarding. Power levels 1 and 3 or more also
            // gain 0.5 gauge.
            if (self.guarding || self.attackPhase > 0) {
                GameState2 regen = GameState.currentFighter;
                int delay = regen.regenDelay;
                if (delay > 0) {
                    delay--;
                    regen.regenDelay = delay;
                } else {
                    float target = regen.healthTarget;
                    float health = regen.speed;
                    if (target > health) {
                        regen.speed = (regen.attackPhase > 0 ? 0.4F : 0.05F) * GameState.currentFighter.stats.factor + health;
                    }
                }
                int level = GameState.currentFighter.powerLevel;
                if (level == 1 || level > 2) {
                    addGauge(GameState.currentFighter, 0.5F);
                }
            }
            GameState2 drainer = GameState.currentFighter;
            // The negative amount heals the current fighter through calculateDamage (its victim
            // parameter), capped at 100 and only at koState 1. The other fighter is passed as the
            // actor, so its own koState of 2 or 3 blocks the heal.
            if ((drainer.stateFlags & 0x800) != 0 || drainer.specialMode == 1) {
                GameState2 source = GameState.currentFighter;
                if (source.guarding || source.attackPhase >= 0) {
                    // The bracket is floor((100 - health) * 8 / 100), clamped to 0..9, so 40
                    // health gives 4.
                    int curveIndex = (int) Math.floor((100.0F - GameState.currentFighter.speed) * 8.0F / 100.0F);
                    float base = GameState.currentFighter.stats.factor * 0.15F;
                    float[] curve = GameState.staminaCurve;
                    if (curveIndex < 10) {
                        if (curveIndex < 0) {
                            curveIndex = 0;
                        }
                    } else {
                        curveIndex = 9;
                    }
                    float drain = base * curve[curveIndex];
                    GameState2 special = GameState.currentFighter;
                    if (special.specialMode == 1) {
                        // Special mode 1 heals at half rate under 20 health and not at all above
                        // it.
                        drain *= special.speed < 20.0F ? 0.5F : 0.0F;
                    }
                    // Outside an attack phase the amount drops to 65 percent. Charging multiplies
                    // by 0.2, or for character 5 by 0.35 + powerLevel * 0.05, and gives nothing
                    // while the opponent's body is held.
                    if (GameState.currentFighter.attackPhase == 0) {
                        drain *= 0.65F;
                    }
                    GameState2 charger = GameState.currentFighter;
                    if (charger.powerLevel > 0 && charger.charging) {
                        if (GameState.otherFighter.slots[0].delay > 0.0F) {
                            drain = 0.0F;
                        }
                        GameState2 character = GameState.currentFighter;
                        drain *= (character.character == 5 ? character.powerLevel * 0.05F : -0.15F) + 0.35F;
                    }
                    if (GameState.otherFighter.specialMode == 2) {
                        drain *= 0.2F;
                    }
                    if (drain > 0.0F) {
                        GameState2 victim = GameState.otherFighter;
                        if (victim.invulnerable == 0) {
                            calculateDamage(victim, GameState.currentFighter, GameState.otherFighter.slots[0], -drain, 0);
                        }
                    }
                    GameState2 marker = GameState.currentFighter;
                    // healthTarget is reset to the current health after each drain step.
                    marker.healthTarget = marker.speed;
                }
            }
            GameState2 energyOwner = GameState.currentFighter;
            // While a flag in 0x1dc05 is on and powerLevel is under 2, energy is spent energyDrain
            // a frame while the opponent is not held. Flags 0x804 spend the pool scaleX, others
            // only the display. Once empty, all those flags (121861 is 0x1dc05) are cleared.
            if ((energyOwner.stateFlags & 0x1dc05) != 0 && energyOwner.powerLevel < 2) {
                if (GameState.otherFighter.slots[0].delay == 0.0F) {
                    GameState2 user = GameState.currentFighter;
                    if ((user.stateFlags & 0x804) != 0) {
                        user.scaleX -= user.energyDrain;
                        if ((user.displayEnergy = user.scaleX) < 0.0F) {
                            user.scaleX = 0.0F;
                        }
                    } else {
                        user.displayEnergy -= user.energyDrain;
                    }
                    GameState2 drained = GameState.currentFighter;
                    if (drained.displayEnergy < 0.0F) {
                        drained.displayEnergy = 0.0F;
                        setStateFlags(drained, 121861, false);
                    }
                }
            } else {
                GameState2 user = GameState.currentFighter;
                float shown = user.displayEnergy;
                // Otherwise displayEnergy moves toward scaleX by clampToUnit of the gap each
                // frame.
                user.displayEnergy = GameState.clampToUnit(user.scaleX - shown) + shown;
            }
            GameState2 attacker = GameState.currentFighter;
            int attackTimer = attacker.attackTimer;
            // attackId is cleared on the frame attackTimer reaches 0.
            if (attackTimer > 0) {
                attackTimer--;
                attacker.attackTimer = attackTimer;
                if (attacker.attackTimer == 0) {
                    attacker.attackId = 0;
                }
            }
            GameState2 ticker = GameState.currentFighter;
            ticker.frameCount++;
            float cooldown = ticker.cooldown;
            if (cooldown > 0.0F) {
                ticker.cooldown = cooldown - step;
            }
            GameState2 timers = GameState.currentFighter;
            // The timers below count down only while the body slot is not held.
            if (timers.slots[0].delay == 0.0F) {
                timers.activeFrames++;
                float tintTime = timers.tintTimer;
                if (tintTime > 0.0F && tintTime < 255.0F) {
                    timers.tintTimer = tintTime - step;
                    if (timers.tintTimer <= 0.0F) {
                        timers.tintTimer = 0.0F;
                        timers.tintColor = 0;
                    }
                }
                GameState2 stunned = GameState.currentFighter;
                float stun = stunned.stunTimer;
                if (stun > 0.0F) {
                    stunned.stunTimer = stun - step;
                }
                GameState2 recoiling = GameState.currentFighter;
                float recoil = recoiling.recoilTimer;
                if (recoil > 0.0F) {
                    recoiling.recoilTimer = recoil - step;
                }
                GameState2 blocking = GameState.currentFighter;
                float block = blocking.blockTimer;
                if (block > 0.0F) {
                    blocking.blockTimer = block - step;
                }
                GameState2 cursed = GameState.currentFighter;
                float curse = cursed.curseTimer;
                // When the curse runs out, the opponent gains 3 gauge.
                if (curse > 0.0F) {
                    cursed.curseTimer = curse - step;
                    if (cursed.curseTimer <= 0.0F) {
                        addGauge(GameState.otherFighter, 3.0F);
                    }
                }
                GameState2 slowed = GameState.currentFighter;
                float slow = slowed.slowTimer;
                if (slow > 0.0F) {
                    slowed.slowTimer = slow - step;
                }
                GameState2 hasted = GameState.currentFighter;
                float haste = hasted.hasteTimer;
                if (haste > 0.0F) {
                    hasted.hasteTimer = haste - step;
                } else {
                    float hasteFade = hasted.hasteFade;
                    if (hasteFade > 0.0F) {
                        hasted.hasteFade = hasteFade - step;
                    }
                }
                GameState2 finisher = GameState.currentFighter;
                float finish = finisher.finisherTimer;
                // When finisherTimer runs out against an opponent with reaction -1 or more, the
                // opponent is slowed to a third and the finisher is readied. The opponent is then
                // set to reaction -2, so this fires once.
                if (finish > 0.0F) {
                    finisher.finisherTimer = finish - step;
                    if (finisher.finisherTimer <= 0.0F) {
                        GameState2 opponent = GameState.otherFighter;
                        if (opponent.reaction >= -1) {
                            opponent.speedScale *= 0.33F;
                            triggerFinisher();
                            if (GameState.current.recordState == 3) {
                                GameMenu.enterState(4);
                            }
                        }
                        GameState2 beaten = GameState.otherFighter;
                        beaten.stunFrames = 0;
                        beaten.reaction = -2;
                        GameState.currentFighter.slots[0].matrix[5] = 2.0F;
                    } else {
                        finisher.finisherReady = false;
                    }
                }
                GameState2 comboOwner = GameState.currentFighter;
                float combo = comboOwner.comboTimer;
                if (combo > 0.0F) {
                    comboOwner.comboTimer = combo - step;
                    // An expired comboTimer calls finishCombo with this fighter first, settling
                    // the other fighter's combo counters.
                    if (comboOwner.comboTimer <= 0.0F) {
                        finishCombo(comboOwner, GameState.otherFighter);
                    }
                }
                GameState2 armored = GameState.currentFighter;
                int armor = armored.armor;
                if (armor > 0) {
                    armor--;
                    armored.armor = armor;
                }
                GameState2 charged = GameState.currentFighter;
                float charge = charged.chargeTime;
                if (charge > 1.0F) {
                    charged.chargeTime = charge - step;
                }
                GameState2 sounder = GameState.currentFighter;
                float soundDelay = sounder.soundDelay;
                if (soundDelay > 0.0F) {
                    sounder.soundDelay = soundDelay - step;
                    if (sounder.soundDelay <= 0.0F) {
                        GameLoader.playSound(sounder.pendingSound);
                        GameState.currentFighter.soundDelay = 0.0F;
                    }
                }
                GameState2 locked = GameState.currentFighter;
                int lock = locked.lockFrames;
                if (lock > 0) {
                    lock--;
                    locked.lockFrames = lock;
                }
                GameState2 healer = GameState.currentFighter;
                int heal = healer.healFrames;
                // Each healing frame adds 1 health, up to 100, and posX and healthTarget follow
                // it.
                if (heal > 0) {
                    heal--;
                    healer.healFrames = heal;
                    healer.speed = Math.min(100.0F, healer.speed + 1.0F);
                    GameState2 healed = GameState.currentFighter;
                    healed.posX = healed.healthTarget = healed.speed;
                }
                GameState2 glow = GameState.currentFighter;
                int glowMode = glow.glowMode;
                // glowMode 2 pulses alpha at 75 percent until glowTimer (when under 255) runs out;
                // a timer of 255 or more pulses forever. glowMode 1 ramps alpha by glowSpeed
                // toward glowTarget.
                if (glowMode != 0) {
                    if (glowMode != 1) {
                        if (glowMode == 2) {
                            glow.tint[3] = GameState.pulse(glow.glowSpeed) * 0.75F;
                            GameState2 pulsing = GameState.currentFighter;
                            float glowTimer = pulsing.glowTimer;
                            if (glowTimer < 255.0F) {
                                pulsing.glowTimer = glowTimer - GameState.frameStep;
                                GameState2 fading = GameState.currentFighter;
                                if (fading.glowTimer < 0.0F) {
                                    fading.glowMode = 0;
                                    fading.glowTimer = 0.0F;
                                    fading.tint[3] = 0.0F;
                                }
                            }
                        }
                    } else {
                        float[] tint = glow.tint;
                        float alpha = tint[3];
                        float glowSpeed = glow.glowSpeed;
                        tint[3] = alpha + glowSpeed;
                        if (glowSpeed < 0.0F) {
                            float current = tint[3];
                            float target = glow.glowTarget;
                            if (current < target) {
                                tint[3] = target;
                                glow.glowSpeed = 0.0F;
                                glow.glowMode = 0;
                                // continue ends this fighter's pass early; nothing else follows it
                                // in the loop body.
                                continue;
                            }
                        }
                        GameState2 rising = GameState.currentFighter;
                        if (rising.glowSpeed > 0.0F) {
                            float[] risingTint = rising.tint;
                            float level = risingTint[3];
                            float target = rising.glowTarget;
                            if (level > target) {
                                risingTint[3] = target;
                                rising.glowSpeed = 0.0F;
                            }
                        }
                    }
                }
            }
        }
        // The fighters' own pools are queued after the slot sprites, left side first.
        GameState.currentFighter = GameState.fighters[GameState.current.leftSide];
        buildSprites(GameState.currentFighter.pool);
        GameState.currentFighter = GameState.fighters[GameState.current.rightSide];
        buildSprites(GameState.currentFighter.pool);
        // Push-apart runs for both orderings before hit detection.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            separateFighters(GameState.currentFighter.slots[0], GameState.otherFighter.slots[0], 0.0F);
        }
        // Targets are found for both fighters before either is resolved, so both can land hits in
        // the same frame.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            GameState2 seeker = GameState.currentFighter;
            seeker.unitRef = findHitTarget(seeker, GameState.otherFighter);
        }
        // A fighter whose body is held does not resolve its hit this frame.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            if (GameState.currentFighter.slots[0].delay == 0.0F) {
                stepFighter();
            }
        }
        int hitResult = 0;
        // hitResult bit 0 means fighter 0 was knocked out and bit 1 fighter 1; 3 is a double KO.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            hitResult |= resolveAttack(GameState.currentFighter, GameState.otherFighter);
        }
        int introStage;
        if (hitResult != 0) {
            GameState2 victim;
            GameState2 scorer;
            // With both bits set the second test overwrites the first, so fighter 1 is the victim
            // and fighter 0 the scorer.
            if ((hitResult & 1) != 0) {
                GameState2[] pair = GameState.fighters;
                victim = pair[0];
                scorer = pair[1];
            } else {
                scorer = null;
                victim = null;
            }
            if ((hitResult & 2) != 0) {
                GameState2[] pair = GameState.fighters;
                victim = pair[1];
                scorer = pair[0];
            }
            int hitLevel = victim.stats.template.hitLevel;
            boolean decisive;
            // && binds tighter than ||, so this is (a double KO with a local victim) or a local
            // scorer. decisive chooses the long effect and sets winner, which is 2 when there is
            // no scorer.
            if (hitResult == 3 && victim.controlId == GameState.current.localControlId || scorer.controlId == GameState.current.localControlId) {
                decisive = true;
            } else {
                decisive = false;
            }
            if (decisive) {
                GameState.instance.winner = scorer != null ? scorer.slot : 2;
                if (GameState.debugMode) {
                    GameEngine.speedLevel = 4;
                }
            }
            if (hitLevel > 0) {
                // hitLevel 1 or 2 gives combo level 0, 3 or 4 gives 1, and 5 or 6 gives 2.
                int comboLevel = (hitLevel - 1) / 2;
                showMessageEffect(comboLevel, scorer.label, hitResult == 3 ? null : scorer, victim, decisive);
                GameState bonusState = GameState.current;
                if (bonusState.bonusStreak > 0) {
                    bonusState.bonusScore += 2.0F;
                }
                addComboTime(scorer, (float) (comboLevel + 2));
                if (victim.koState < 3) {
                    GameLoader.playSound(13);
                }
                GameState.notifyEvent(scorer, 9, 1);
                if (GameState.current.recordState < 10) {
                    GameMenu.enterState(4);
                }
            } else {
                showSpecialEffect(hitResult == 3 ? null : scorer, victim, decisive);
                if (victim.koState < 3) {
                    GameLoader.playSound(12);
                }
            }
            GameState roundState = GameState.current;
            roundState.roundOver = false;
            roundState.comboLocked = false;
            roundState.flashTimer = 0;
            // KO states: a double KO's scorer becomes 2 and a scorer above 3 becomes 3; the victim
            // becomes 2, or 3 if it was already 3 or more.
            if (scorer.koState < 3 && hitResult == 3) {
                scorer.koState = 2;
            } else if (scorer.koState > 3) {
                scorer.koState = 3;
            }
            if (victim.koState < 3) {
                victim.koState = 2;
            } else {
                victim.koState = 3;
            }
            // bonus = min(random 90 to 105, max(random 40 to 60, bonusScore * 2)). With a
            // bonusScore of 30 it is 60.
            int bonus = (int) Math.min(GameLoader.randomRange(90, 105), Math.max(GameLoader.randomRange(40, 60), GameState.current.bonusScore * 2.0F));
            float points;
            // An arcade win is scaled by the victim's AI difficulty, by 1.2 more (Slash Bonus) for
            // koState 3 or more, and by a tenth in boss mode.
            if (GameState.instance.winner == GameMenu.activePlayer && GameState.instance.gameMode == 17) {
                float scale = damageScales[victim.ai.difficulty];
                int guard = victim.koState;
                introStage = 3;
                if (guard >= 3) {
                    TrainingHud.spawnPopup(InternedName.intern(GameState.translate("Slash Bonus")), scorer.slot == 1, 3);
                    scale *= 1.2F;
                }
                float finalScale = GameMenu.bossMode ? scale * 0.1F : scale;
                GameState scoreState = GameState.current;
                scoreState.bonusScore = bonus * finalScale;
                scoreState.lastBonus = 0;
                points = scoreState.bonusScore;
                awardBonusScore(scorer, (int) points);
            } else {
                introStage = 3;
                // An online winner with 35 or more bonusScore and no session flags gets half of
                // bonus at account level 0 and a quarter otherwise.
                if (NetSession.phase > 0 && NetSession.localPlayer.slot >= 0 && GameState.instance.winner == NetSession.localPlayer.slot && GameState.instance.bonusScore >= 35.0F
                        && NetSession.flags == 0) {
                    points = bonus * (NetSession.localPlayer.accountLevel == 0 ? 0.5F : 0.25F);
                    awardBonusScore(scorer, (int) points);
                }
            }
        } else {
            introStage = 3;
        }
        // Queued tags become moves only now, after every hit this frame has resolved, and are then
        // cleared.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState2 mover = GameState.currentFighter;
            int queued = mover.tag;
            if (queued > 0) {
                applyMove(mover, queued, true);
            }
            GameState.currentFighter.tag = 0;
        }
        GameState.currentFighter = GameState.fighters[0];
        GameState.otherFighter = GameState.fighters[1];
        // The camera and round clock run after moves have been applied.
        updateCamera();
        updateRound();
        GameState.stageFrame++;
        int currentMode = GameState.instance.gameMode;
        // Tutorial frame 10 replays a pending combo on both fighters, or sets up the course's
        // first turn.
        if (currentMode == 512) {
            if (GameState.stageFrame == 10) {
                if (BattleAi.comboPending && BattleAi.pendingText != null) {
                    BattleAi.setCurrentMove(GameState.fighters[GameMenu.activePlayer], BattleAi.pendingText);
                    BattleAi.setCurrentMove(GameState.fighters[GameMenu.playerSlot], BattleAi.pendingEffect);
                } else {
                    BattleAi.setupAttackTurn(GameMenu.courseIndex, 0);
                }
            }
        } else if (currentMode == 17) {
            if (GameState.stageFrame == 80) {
                String message;
                // The arcade tip shows once introStep equals the intro stage (5 in slasher mode,
                // else 3) with no message queued.
                if (GameState.current.introStep == (GameEngine.slasherMode ? 5 : introStage) && GameState.messageQueue.sp == 0) {
                    GameState.current.introStep++;
                    GameEngine.messageState = 1;
                    ServerConnection.idleTicks = 0;
                    message = new StringBuilder().append(GameState.translate(GameEngine.slasherMode ? "DEAR SLASHER!\r" : "KNOW YOUR MOVES!")).append("\r")
                            .append(GameState.translate("Let's check 'BASIC COMMANDS'\rto get really started!")).toString();
                    GameState.queueMessage(message, 1000, messageIcon);
                } else if (GameState.current.introStep != 1 || GameState.messageQueue.sp != 0) {
                    // With a message queued and no invite pending, the local request resets and
                    // the session refreshes.
                    if (GameState.messageQueue.sp != 0 && NetSession.pendingInvite == null) {
                        NetSession.localPlayer.request = 0;
                        NetSession.refresh();
                    }
                } else {
                    GameState.current.introStep++;
                    GameEngine.messageState = 1;
                    message = GameState.translate("DEAR SLASHER!\rIt is best to customize your %s").replace("%s", Platform.controllerLabel)
                            + GameState.translate("\rbefore delving into the heat of battle!");
                    // The controller tip uses icon 26 or 12 depending on the layout; other
                    // messages use 10.
                    messageIcon = GameEngine.altLayout ? 26 : 12;
                    GameState.queueMessage(message, 1000, messageIcon);
                }
            }
        } else if (currentMode == 1041 && GameState.stageFrame == 5) {
            String advice;
            String text;
            // The advice for the level the journey has reached (scriptId: the level, width): a new
            // journey, the special opponents at their levels (the roster's rows of 20 levels).
            switch (GameState.instance.playerUnit.width) {
                case 0:
                    advice = GameState.translate("Welcome, young Slasher!\r Are you ready for the fate's trials for you?|")
                            + GameState.translate("Here, you will fight to survive, because you won't be able to fully regenerate between battles!|")
                            + GameState.translate("Earn experience with every blow!\r\rYour aspects are your guide...|")
                            + GameState.translate("&1Strength&5: Affects the damage you deal.\r")
                            + GameState.translate("&4Armour&5: Affects the damage you receive.\r")
                            + GameState.translate("&2Energy&5: Power energy you have initially and Block regen amount.\r")
                            + GameState.translate("&6Soul Factor&5: Power energy you gain, life regen between battles.");
                    break;
                case 20:
                    text = "Beware young Slasher!\r This opponent is not real!\r It is a creation of some unknown power!|He has unlimited power energy!\r Fight with extreme caution!";
                    advice = GameState.translate(text);
                    break;
                case 201:
                    text = "From now on your opponents are these black power creations!\r \r Be careful!";
                    advice = GameState.translate(text);
                    break;
                case 220:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|He is more powerful than his original form!";
                    advice = GameState.translate(text);
                    break;
                case 240:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|His soul energy balls are very powerful!";
                    advice = GameState.translate(text);
                    break;
                case 260:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|Although she looks like me, her curses are permenant!\r And she can curse your defense if you get hit!";
                    advice = GameState.translate(text);
                    break;
                case 280:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|He is a lot faster than his original form!";
                    advice = GameState.translate(text);
                    break;
                case 300:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|He is always with his companion!";
                    advice = GameState.translate(text);
                    break;
                case 320:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|She will try to finish you off at once whenever she Blocks your attacks!\r Don't let her Block you!";
                    advice = GameState.translate(text);
                    break;
                case 340:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|His crows comes to him frequently!";
                    advice = GameState.translate(text);
                    break;
                case 360:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|His holy protection armour is always active!";
                    advice = GameState.translate(text);
                    break;
                case 380:
                    text = "Be very careful young Slasher!\r This opponent has extra powers!|She may fake being hit by using wooden clones of herself!";
                    advice = GameState.translate(text);
                    break;
                case 400:
                    text = "Be very careful young Slasher!\r Mighty Alperen has no mercy when summoned by this dark power!";
                    advice = GameState.translate(text);
                    break;
                case 401:
                case 601:
                case 801:
                    text = "From now on your opponents are these special powered creations!\r \r Be very careful!";
                    advice = GameState.translate(text);
                    break;
                case 420:
                case 620:
                case 820:
                    text = "Young Slasher please be aware!\r I can't predict this creation's powers!|Very bright and endless energy he possess...";
                    advice = GameState.translate(text);
                    break;
                default:
                    advice = null;
                    break;
            }
            UnitRecord unit;
            String warning;
            // With no level advice, a reserved-1 unit with a sequence gets the soul-eater warning
            // and reserved 2 the reward notice.
            if (advice == null && (unit = GameState.instance.playerUnit).reserved == 1 && unit.sequence > 0) {
                warning = "Young Slasher, please listen to me!\r This creature is a &1SOUL EATER&5\r If you lose this match, your soul will be lost &4FOREVER!!!&7|In other words: &1GAME OVER&7";
                advice = GameState.translate(warning);
            } else if (advice == null) {
                UnitRecord record = GameState.instance.playerUnit;
                if (record.reserved == 2 && record.sequence > 0) {
                    warning = "Young Slasher, this is good news!\r This creature is a &7LIFE GIVER&5!\r If you win this match, you may capture its life essence!!&7|In other words: &12000 Medals!&7";
                    advice = GameState.translate(warning);
                }
            }
            if (advice != null) {
                TrainingHud.showScript(advice);
            }
        }
        GameState ending = GameState.current;
        int flash = ending.flashTimer;
        // Once started, flashTimer loops from 1 to 54, playing sound 22 at each wrap.
        if (flash > 0) {
            ending.flashTimer = flash + 1;
            if (ending.flashTimer >= 55) {
                ending.flashTimer = 1;
                GameLoader.playSound(22);
            }
        }
        GameMenu.frameCounter++;
        GameState.totalFrames += 1L;
        int statMode = GameState.instance.gameMode;
        // The arcade and journey time counters grow by comboRank + 1 each frame.
        if (statMode == 17) {
            GameState.practiceTime += (long) (GameState.current.comboRank + 1);
        } else if (statMode == 1041) {
            GameState.survivalTime += (long) (GameState.current.comboRank + 1);
        }
    }

    /**
     * The round clock and the end of a round, once per fight frame. Training (32), the tutorial
     * (512) and combo practice (24576) have no rounds. The clock (hintValue, drawn by TrainingHud)
     * counts the seconds down while the round is open (winner -1); at 0 the round is over by time
     * and the fighter with more health (speed) takes it, equal health is a draw (winner 2). A KO
     * sets winner in updateBattle and the banner time in instance.timer; time over does the same.
     * When the banner time has run out the round is scored: the round winner's rank1 goes up (a
     * draw scores for both), and the fade out starts (transitionSpeed, transitionPending), after
     * which updateBattle ends the match or starts the next round. The match is won with
     * roundCount rounds (2, set when the match is chosen); if neither fighter has them yet,
     * winner goes back to -1 so that the fade starts the next round (resetGame(false)).
     */
    public static final void updateRound() {
        // Reads the frame's round state from GameState.instance; resetGame wrote its starting
        // values.
        GameState state = GameState.instance;
        int mode = state.gameMode;
        // The round is open: fighters that resetGame left at koState 0 come into the fight (1).
        // What opened it in the game (an opening that ends as the KO effect's end does, which
        // puts both back to 1) is not in the tree. As at that end, combo practice is then ready
        // for its attempt (enterState(1)).
        boolean opened = false;
        for (int side = 0; side < 2; side++) {
            if (GameState.fighters[side].koState == 0) {
                GameState.fighters[side].koState = 1;
                opened = true;
            }
        }
        if (opened && mode == 24576) {
            GameMenu.enterState(1);
        }
        if (mode == 32 || mode == 512 || mode == 24576 || state.transitionSpeed != 0.0F) {
            return;
        }
        state.hasHint = true;
        if (state.winner < 0) {
            // The clock drops frameStep / 60 each frame, so 99 seconds last 5940 frames at a step
            // of 1.
            state.hintValue -= GameState.frameStep / 60.0F;
            if (state.hintValue > 0.0F) {
                return;
            }
            state.hintValue = 0.0F;
            float health0 = GameState.fighters[0].speed;
            float health1 = GameState.fighters[1].speed;
            state.winner = health0 > health1 ? 0 : health1 > health0 ? 1 : 2;
            showTimeOverText();
            // The time-over banner holds 150 frames before the round is scored.
            state.timer = 150;
            return;
        }
        // The countdown below runs whether the banner came from a KO or from time over.
        if (state.timer > 0) {
            state.timer--;
            return;
        }
        for (int side = 0; side < 2; side++) {
            if (state.winner == side || state.winner == 2) {
                GameState.fighters[side].rank1++;
            }
        }
        boolean won0 = GameState.fighters[0].rank1 >= state.roundCount;
        boolean won1 = GameState.fighters[1].rank1 >= state.roundCount;
        // Both fighters reaching roundCount at once is a draw. With roundCount 2 after a drawn
        // round from 1 and 1, both reach 2 and winner is 2; from 0 and 1, winner is -1 and the
        // next round starts.
        state.winner = won0 && won1 ? 2 : won0 ? 0 : won1 ? 1 : -1;
        // The fade-out takes 60 frames to reach 1, where updateBattle's routing begins.
        state.transitionSpeed = 1.0F / 60.0F;
        state.transitionPending = true;
        // Online, the end of the match is a turn (kind 4): the fight leaves the frame exchange and
        // the result goes out once the opponent has ended it too (updateBattle waits for its turn).
        if (state.winner >= 0 && NetSession.phase == 2) {
            NetSession.send(4, -1, false);
        }
    }

    // Resolves the hit that findHitTarget left in currentFighter against otherFighter. resolveHit
    // takes the pair from GameState.attacker and GameState.defender, so they are set here first.
    public static final void stepFighter() {
        GameState.attacker = GameState.currentFighter;
        GameState.defender = GameState.otherFighter;
        resolveHit();
    }

    // The current fighter's finisher delay has run out against an opponent that can still react:
    // the finisher becomes ready. The timer loop in updateBattle clears the flag on every frame
    // the delay is still running.
    public static final void triggerFinisher() {
        GameState.currentFighter.finisherReady = true;
    }
   // The dojo frame cycle is the six-entry cycleOrder (frames 0 to 3).
   public static int[] dojoFrameOrder = cycleOrder;

    // moves the camera towards the fighters and derives the zoom from their distance
    public static final void updateCamera() {
        GameState2[] fighters = GameState.fighters;
        SpriteState p1 = fighters[0].slots[0];
        SpriteState p2 = fighters[1].slots[0];
        GameState gs = GameState.current;
        int mode = gs.cameraMode;
        float focusY;
        // cameraMode 1 follows fighter 0, 2 follows fighter 1, and 0 follows their midpoint; 3 or
        // more keeps the previous target.
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    gs.cameraTargetX = p2.posX - 120.0F;
                    focusY = p2.posY;
                    gs.cameraTargetY = 202.0F - focusY - 160.0F;
                }
            } else {
                gs.cameraTargetX = p1.posX - 120.0F;
                focusY = p1.posY;
                gs.cameraTargetY = 202.0F - focusY - 160.0F;
            }
        } else {
            // The midpoint minus 120 centres a 240-wide view: fighters at 200 and 400 give a
            // target x of 180.
            gs.cameraTargetX = (p1.posX + p2.posX - 240.0F) / 2.0F;
            focusY = (p1.posY + p2.posY) / 2.0F;
            gs.cameraTargetY = 202.0F - focusY - 160.0F;
        }

        // The target is kept within x 0 to 272 and y 0 to 32.
        if (gs.cameraTargetX < 0.0F) {
            gs.cameraTargetX = 0.0F;
        } else if (gs.cameraTargetX > 272.0F) {
            gs.cameraTargetX = 272.0F;
        }

        if (gs.cameraTargetY < 0.0F) {
            gs.cameraTargetY = 0.0F;
        } else if (gs.cameraTargetY > 32.0F) {
            gs.cameraTargetY = 32.0F;
        }

        if (gs.cameraMode == 0) {
            // Zoom grows once the fighters are more than 170 apart: 340 apart gives 1.
            gs.zoomTarget = Math.max(0.0F, Math.abs(p1.posX - p2.posX) / 170.0F - 1.0F);
        } else {
            gs.zoomTarget = 0.0F;
        }

        // The camera moves toward its target through GameState.approach with 0.4 for position and
        // 0.25 for zoom.
        gs.cameraX = GameState.approach(gs.cameraX, gs.cameraTargetX, 0.4F);
        gs.cameraY = GameState.approach(gs.cameraY, gs.cameraTargetY, 0.4F);
        // In mode 3 or above the zoom stays as it is.
        gs.zoom = gs.cameraMode < 3 ? GameState.approach(gs.zoom, gs.zoomTarget, 0.25F) : gs.zoom;

        // Offsets: x is shifted by -136; y tends to -16 as zoom reaches 2/3; z pulls back by
        // focalLength * (1 + 0.6 zoom).
        GameEngine.cameraOffset[0] = gs.cameraX - 256.0F + 120.0F;
        GameEngine.cameraOffset[1] = 16.0F - (Math.max(0.0F, 1.0F - gs.zoom * 1.5F) * (gs.cameraY - 32.0F) + 32.0F);
        GameEngine.cameraOffset[2] = (gs.zoom * 0.6F + 1.0F) * -GameState.focalLength;
    }

    /**
     * Ends the overlay that startFlash opened. Effect counts are zeroed and tints reset, then the
     * overlay sprite's target is dropped and overlayId becomes -1. Nothing happens when overlayId
     * is already negative.
     */
    public static final void releaseTarget() {
        int i;
        if (GameState.state.overlayId >= 0) {
            for (i = 0; i < effectCount; i++) {
                effectSprites[i].count = 0;
                GameState.setTint(effectSprites[i].tint, GameEngine.frameTimer);
            }
        }

        if (GameState.state.overlayId >= 0) {
            GameState.spriteStates[GameState.state.overlayId].target = null;
            GameState.state.overlayId = -1;
        }

    }

    public static final void chooseLayerSet() {
        // pick random number
        int i = layerSets.length;
        int layerSetNumber = 1;
        // randomRange is called on every path, even when its result is not used, so the random
        // sequence advances the same way whichever set is chosen.
        int randomSet = GameLoader.randomRange(0, i - 1);
        int flags = GameState.state.gameMode;

        int j;
        // Offline, outside modes 16400 and 10, the choice depends on the mode; online and in those
        // two modes stageIndex decides.
        if ( (flags != 16400)
                && (flags != 10)
                && (ServerConnection.phase <= 0) )
        {
            if ( (GameState.state.gameMode & 16) != 0
                    && GameMenu.playerSlot >= 0 )
            {
                // Modes with bit 16 and a player slot use the home stage that groupOrder gives for
                // that slot's entry in instance.slots.
                layerSetNumber = groupOrder[GameState.instance.slots[GameMenu.playerSlot]];
            } else {
                flags = GameState.state.gameMode;
                // a value of exactly 512 keeps layer set 1
                if (flags != 512) {
                    // Training, combo practice and 4096 modes take the stage menu's choice
                    // (minCount - 1, capped at the last set), or a random set when the menu is on
                    // its first item; other modes take the random pick.
                    if ( (flags != 24576)
                            && (flags & 4096) == 0
                            && flags != 32) {
                        layerSetNumber = randomSet;
                    } else {
                        j = Math.min(layerSets.length - 1, GameMenu.stageItem.minCount - 1);
                        if (j >= 0) {
                            layerSetNumber = j;
                        } else {
                            layerSetNumber = GameLoader.randomRange(0, layerSets.length - 1);
                        }
                    }
                }
            }
        } else {
            // stageIndex counts from 1 here. 1 selects set 0, values past the end select the last
            // set, and 0 or less falls back to a random set.
            j = Math.min(layerSets.length - 1, GameState.stageIndex - 1);
            // A stageIndex of 1 gives set 0, and 0 or less gives a random set.
            if (j >= 0) {
                layerSetNumber = j;
            } else {
                layerSetNumber = GameLoader.randomRange(0, layerSets.length - 1);
            }
        }

        // effectSprites must hold at least this many entries. Only pivots and padding are copied
        // here, because updatePositions copies the positions every frame.
        effectCount = groupSizes[layerSetNumber];

        // record selected layer set
        selectedLayer = layerSetNumber;

        for (j = 0; j < effectCount; j++) {
            //adjust sprite anchors
            effectSprites[j].pivotX = layerSets[layerSetNumber][j].pivotX;
            effectSprites[j].pivotY = layerSets[layerSetNumber][j].pivotY;
            effectSprites[j].padX = layerSets[layerSetNumber][j].padX;
            effectSprites[j].padY = layerSets[layerSetNumber][j].padY;
        }

    }

    // show a banner to signal a challenger's arrival
    public static final void showChallengerText() {
        // Pool entry 60 is reset to full screen before the banner script is loaded into it; the
        // localised text sits between the quotes after T0=.
        GameLoader.runEvent(14);
        TrainingHud.setFadeAlpha(-0.033333335F);
        Sprite.obtainFullScreen(60, 3, 0);
        Sprite.obtainNamed(
                60,
                "T0='"
                        + GameState.localize("NEW\rCHALLENGER")
                        + "' SetShader(neg) setShader(neg) SetBgShader(neg) Y0 Y-20 X0 A-320 SetFont(red) Sx20 (A+40 PT0Q)8 w100 W100 "
                        + "(Sx+0.05 PT0Q)100 (Sx-4 PT0Q)4 Sx0 SetShader(0) setShader(0) SetBgShader(0) SetMenu(14) ..,");
    }

    /**
     * Time-over banner, called by updateRound when the clock ends. It keeps its sprite in
     * bannerHandle and plays sound 1111.
     */
    public static final void showTimeOverText() {
        TrainingHud.setFadeAlpha(-0.025F);
        Sprite.obtainFullScreen(60, 3, 0);
        GameState.instance.bannerHandle = Sprite.obtainNamed(60,
                StringUtils.builder("T0='").append(GameState.localize("TIME\rOVER"))
                .append("' SetShader(512) setShader(512) SetBgShader(512) Y0 Y-20 SetFont(red) Sx0")
                .append("(Sx+3 PT0Q)2 w110 W110 T5=0 (SetBgColor(FFFFFFFF) T5+0.2 Sx+4 PT0Q)5 (Sx+0.1 PT0Q)80 " +
                "(Sx+0.05 PT0Q)30 (Sx-8 T5-0.25 SetBgColor(FFFFFFFF) PT0Q)4 Sx0 T5=1 SetBgColor(FFFFFFFF) " +
                "SetShader(0) setShader(0) SetBgShader(0) (Q)100 ..,")
                .toString());
        GameLoader.playSound(1111);
    }

    // update layer sprites
    public static final void updatePositions() {
        int i;
        Sprite2 s1, s2;

        // there could just be no layer sets to load
        if (effectSprites == null) {
            return;
        }

        float f1;
        // Screen shake offsets the layers only when mirrored, each by f1 scaled by (focalLength +
        // height) / focalLength.
        if (GameState.state.shakeAmount > 0 && GameState.mirrored) {
            f1 = -GameState.state.shakeAmount;
        } else {
            f1 = 0.0F;
        }

        // every layer is shown by default
        for (i = 0; i < effectCount; i++) {
            inputFlags[i] = true;
        }

        // animated dojo backgrounds
        int j;
        if (layerSets[selectedLayer][0].label.contains("dojo0")) {
            // Layer 1 scrolls left 0.05 a frame and wraps from -600 back to 550.
            layerSets[selectedLayer][1].posX -= 0.05F;
            if (layerSets[selectedLayer][1].posX < -600.0F) {
                layerSets[selectedLayer][1].posX = 550.0F;
            }

            // The frame changes every 6 animTime units. j's bit 0 picks x 2 or 136 and bit 1 picks
            // y 801 or 1066, so j 3 gives 136, 1066, halved to 68, 533 for dojo01.
            i = (int) GameState.animTime / 6;
            j = dojoFrameOrder[i % 6];

            effectSprites[4].pivotX = (j & 1) * 134 + 2;
            effectSprites[4].pivotY = (j >> 1) * 265 + 801;

            // dojo01 is the low-res set, whose source rectangles are about half the hi-res ones.
            if (layerSets[selectedLayer][0].label.contains("dojo01")) {
                effectSprites[4].pivotX *= 0.5F;
                effectSprites[4].pivotY *= 0.5F;
            }

        } else if (layerSets[selectedLayer][0].label.contains("streets0")) {
            // layer 3 blinks
            inputFlags[3] = GameState.animTime % 32.0F < 16.0F;
        }

        // background layers are queued back to front
        for(i = effectCount-1; i >= 0; i--) {
            s1 = effectSprites[i];
            s2 = layerSets[selectedLayer][i];
            s1.posX = s2.posX;
            // Each layer's fields are copied from its stage entry every frame, so changes to
            // effectSprites are overwritten.
            s1.posY = (f1 * (GameState.focalLength + s2.height) / GameState.focalLength) + s2.posY;
            s1.height = s2.height;
            s1.width = s2.width;
            s1.scale = s2.scale;
            // Every layer gets depth 100 for renderFrame's sort.
            s1.depth = 100;

            // Hidden layers and any beyond the 100-entry cap are not queued.
            if( (GameState.effectListSize < 100) && inputFlags[i]) {
                GameState.effectList[GameState.effectListSize++] = s1;
            }
        }
    }


    /**
     * Shows the active player's combo scaling as %N: rotation * pivot, raised to the 0.25 or 0.1
     * floor, times comboScales for the opponent's health bracket. A scaling of 0.8 with a bracket
     * scale of 1.0 shows %80.
     */
    public static void updatePercentText() {
       // A negative activePlayer falls back to fighter 0.
       int i = GameMenu.activePlayer;
       if (i < 0) {
          i = 0;
       }

       GameState2 gs1 = GameState.fighters[i];
       GameState2 gs2 = GameState.fighters[i ^ 1];
       float f1 = gs1.rotation * gs1.pivot;
       // The bracket is floor((100 - health) / 10), clamped to 0..9, so 45 health gives 5.
       float f2 = (100.0F - gs2.speed) * 10.0F / 100.0F;
       i = (int)Math.floor((double)f2);
       int j; SpriteState ss1;
       if (i >= 10) {
          j = 9;
       } else if (i < 0) {
          j = 0;
       } else {
          j = i;
       }

       float f3 = GameState.comboScales[j];
       // The floor is 0.25 when the opponent's last hit is chained (non-zero wrapMode), the same
       // rule calculateDamage applies with its own mode test.
       if ((ss1 = gs2.stats.template) != null && ss1.wrapMode != 0) {
          f2 = 0.25F;
       } else {
          f2 = 0.1F;
       }

      // the value is raised to at least the threshold
      if (f1 <= f2) {
         f1 = f2;
      }

      int combo_calculated = (int)(f1 * 100.0F * f3);
      GameState.instance.damageText = StringUtils.builder("%").append(combo_calculated).toString();
    }

    /**
     * Turns one animation part of a draw call into a Sprite2 in screen units centred on x 256, and
     * appends it to effectList when there is room. frontFacing uses the call's coordinates
     * directly; otherwise the camera offset is added.
     */
    public static final Sprite2 buildSprite(AnimPart defs, DrawCall draw, int spriteDef, boolean frontFacing) {
       Sprite2 spr = draw.sprite;
       // x = baseX + (localX + offsetX) * scaleX * flip - 256, so a flip of -1 mirrors the part
       // about baseX.
       float absPosX = draw.baseX + (draw.localX + defs.offsetX) * draw.scaleX * draw.flip - 256.0F;
       float absPosY;
       if (frontFacing) {
          spr.posX = absPosX;
          absPosY = (draw.localY + defs.offsetY) * draw.scaleY + (96.0F - draw.baseY);
          // With flag 64 clear, y shifts by half the scaled height so the part is centred
          // vertically.
          absPosY += (defs.flags & 64) == 0
                ? draw.scaleY * defs.height / 2.0F
                : 0.0F;
       } else {
          // The back path adds the camera x and y, so its parts move with the camera.
          spr.posX = absPosX + GameState.instance.cameraX;
          absPosY =
             (draw.localY + defs.offsetY) * draw.scaleY
                + draw.baseY
                - 96.0F
                + ((defs.flags & 64) == 0
                   ? draw.scaleY * defs.height / 2.0F
                   : 0.0F);
          absPosY += GameState.instance.cameraY; // also move absolute posY with camera
       }

       spr.posY = absPosY;
       spr.height = -1.0F;
       spr.width = defs.width * draw.scaleX;
       spr.scale = defs.height * draw.scaleY;
       spr.alpha = draw.rotationDeg;

       // rotate the sprite around the draw call's pivot
       if (spr.alpha != 0.0F) {
          // Degrees become radians; the position is rotated about the pivot: x' = c * rx - s * ry
          // + px, y' = s * rx + c * ry + py.
          float arc = spr.alpha * 3.141592F / 180.0F;
          float pivotAbsX = draw.pivotX - 256.0F;

          float pivotAbsY;
          if (frontFacing) {
             pivotAbsY = 96.0F - draw.pivotY;
          } else {
             pivotAbsY = (draw.pivotY - 96.0F);
          }

          float rx = (spr.posX - pivotAbsX);
          float ry = (spr.posY - pivotAbsY);
          float s_arc = (float)Math.sin((double)arc);
          float c_arc = (float)Math.cos((double)arc);

          spr.posX = c_arc * rx + pivotAbsX - s_arc * ry;
          spr.posY = c_arc * ry + (s_arc * rx + pivotAbsY);
       }

       // mirrored drawing
       if (draw.flip < 0.0F) {
          // Mirrored parts start the source at rawRight + 1 with a negative width, so the texture
          // is read right to left.
          spr.pivotX = defs.rawRight + 1;
          spr.padX = -defs.rawWidth;
       } else {
          spr.pivotX = defs.rawLeft;
          spr.padX = defs.rawWidth;
       }

       spr.pivotY = defs.rawTop;
       spr.padY = defs.rawHeight;
       spr.id = spriteDef;
       // The sprite is returned even when the 100-entry list is full and it is not queued.
       if (GameState.effectListSize < 100) {
          GameState.effectList[GameState.effectListSize++] = spr;
       }

       return spr;
    }

    public static final Sprite2 buildSpriteFromSlot(DrawCall draw) {
       Batch part = draw.batch;
       int resolvedIndex = draw.frameIndex;
       // Frame indices outside 0 to capacity2 - 1 give no sprite, so buildSprites skips them.
       if (resolvedIndex < 0 || resolvedIndex >= part.capacity2) {
          return null;
       }

       AnimPart frameDef = part.parts[resolvedIndex];
       // The part's texture indexes the batch's indices table to get the sprite id.
       int spriteDefIndex = part.indices[frameDef.texture];
       return buildSprite(frameDef, draw, spriteDefIndex, false);
    }

   /**
    * Sets up the sprite that findSpriteAt returns for (x, y) with 16 and the third parameter.
    * matrix gets 1, kind + 280, kind + 300, layer and colorTable[kind]. Nothing happens when no
    * sprite is found.
    */
   public static void setSpriteParams(float inputParam1, float inputParam2, int inputParam3, int inputParam4, int inputParam5) {
      SpriteState obj = GameState.findSpriteAt(inputParam1, inputParam2, 16, inputParam3);
      if (obj == null) {
         return;
      }

      obj.matrix[1] = 1.0F;
      obj.matrix[2] = inputParam4 + 280;
      obj.matrix[3] = inputParam4 + 300;
      obj.matrix[4] = inputParam5;
      obj.matrix[5] = GameState.colorTable[inputParam4];
   }

   //add object to a [tempsprite] list
   public static final void buildSprites(ElementPool input) {
      // Only the first cursor items are built; updateBattle resets cursor to 0 for slots without a
      // script.
      for (int i = 0; i < input.cursor; i++) {
          buildSpriteFromSlot(input.items[i]);
      }
    }

    /**
     * Changes fury. Positive energy is ignored while extra or queue is set, while the opponent is
     * not at koState 1, and while the fighter is locked or jumping. Negative energy is always
     * spent.
     */
    public static final void addGauge(GameState2 fighter, float energy) {
        GameState2 oppent_gs2;

        if (energy > 0.0F) {
            oppent_gs2 = GameState.fighters[fighter.slot ^ 1];
            if (fighter.extra != 0 || fighter.queue != 0 || oppent_gs2.koState != 1 || fighter.locked || fighter.jumping) {
                return;
            }

            // Gains grow with missing health: at 40 health, (60 * 0.0033 + 1) = 1.198, times
            // scaleX2 times energy, capped at furyMax.
            fighter.fury += ((100.0F - fighter.speed) * 0.0033F + 1.0F) * fighter.placement.scaleX2 * energy;
            if (fighter.fury > fighter.furyMax) {
                fighter.fury = fighter.furyMax;
                return;
            }
        } else {
            // A spend that would take fury below 0 stops at 0.
            fighter.fury += energy;
            if (fighter.fury < 0.0F) {
                fighter.fury = 0.0F;
                // In match state 4, an emptied gauge refills to furyMax instead of staying at 0.
                if (GameState.state.matchState == 4) {
                    fighter.fury = fighter.furyMax;
                }
            }
        }

    }


     /**
      * Applies effect param2 + 6 to the opponent and starts a full-screen overlay, red for 0, blue
      * for 1 and green otherwise. Its id replaces overlayId, which releaseTarget later clears.
      * cachedKey gets the fighter's basePalette, and 256 for the other fighter.
      */
     public static final void startFlash(GameState2 opponent, int param2) {
        GameState.applyEffect(opponent, param2 + 6, 1);

        String colorHex;
        if (param2 == 0) {
            colorHex = "FFc00000";
        } else if (param2 == 1) {
            colorHex = "FF0000c0";
        } else {
            colorHex = "FF00c000";
        }
        GameState.state.overlayId = GameState.createOverlay("Z250 SetColor(" + colorHex + ") " +
                "SetAlpha(1) SetBgShader(neg) " +
                "( Rect(0,0,320,240) SetAlpha(-0.04) Q)25 " +
                "SetShader(0) :L1 Q If power(0) >>L1 SetColor(FFFFFFFF) SetBgShader(0) SetAlpha(1) " +
                "( Rect(0,0,320,240) SetAlpha(-0.02) Q)50  .  ", GameState.state.overlayId);

        GameState.fighters[opponent.slot].cachedKey = GameState.fighters[opponent.slot].basePalette;
        GameState.fighters[opponent.slot ^ 1].cachedKey = 256;
    }


     // resets one slot of a fighter
     public static final void initFighter(GameState2 opponent, int param2, float posX, float posY, int retreat) {
        // Only slot param2 is reset. resetGame calls it with 0 for the body at posY 10 and a
        // facing of 1 or -1.
        SpriteState spr = opponent.slots[param2];
        spr.posX = posX;
        spr.posY = posY;
        spr.width = 0.0F;
        spr.height = 0.0F;
        spr.scale = 0.0F;
        spr.rotation = 0.0F;
        // zIndex holds the facing; findHitTarget, emitHitBoxes and updateContact read its sign.
        spr.zIndex = retreat;
        // textureIndex stores the slot number, so 0 marks the body, which resolveHit's clash test
        // relies on.
        spr.textureIndex = param2;
        // Addition binds before the shift, so this is ((slot + 1) << 8) | param2. Fighter 1, param2 3
        // gives 0x203 (515), and fighter 0 starts at 256.
        spr.spriteCount = opponent.slot + 1 << 8 | param2;
        spr.scaleY = 1.0F;
        spr.alphaScale = 1.0F;
        spr.tintR = 0.0F;
        spr.tintG = 0.0F;
        spr.tintB = 0.0F;
        // pixelMode, flagged, flagsC and flagsD start at 10000, true, 1 and 300 respectively.
        spr.pixelMode = 10000;
        spr.flagged = true;

        // erase the floats
        int idx;
        for (idx = 0; idx < 16; idx++) {
            spr.matrix[idx] = 0.0F;
        }

        Unit req = spr.extra;
        req.offsetX = 0.0F;
        req.offsetY = 0.0F;
        req.levelS = 0;
        req.stepCount = 0;
        req.stepTimer = 0;
        req.state = 0;
        req.progress = 0.0F;
        req.active = false;
        req.finished = false;
        req.flags = 0;

        spr.filterMode = 0;
        spr.wrapMode = 0;
        spr.hAlign = 0;
        spr.vAlign = 0;
        spr.clipped = false;
        spr.locked = false;
        spr.dirty = false;

        spr.clipDepth = 0;
        spr.regionCount = 0;

        spr.pivotX = 0.0F;
        spr.pivotY = 0.0F;
        spr.depth = 0.0F;
        spr.anchor = 0;

        for (idx = 0; idx < 3; idx++) {
            spr.indices[idx] = -1;
            spr.weights[idx] = -1.0F;
        }

        for (idx = 0; idx < 4; idx++) {
            spr.colorTint[idx] = 1.0F;
        }

        spr.blendMode = 0;
        spr.flagsC = 1;
        spr.flipMode = 0;
        spr.tag = null;
        spr.minFilter = 0;
        spr.frame = 0;

        // The slot's sprite buffer is emptied, so buildSprites draws nothing for it until its
        // script fills it.
        spr.buffer.cursor = 0;

        spr.flagsD = 300;

        // character must be a valid index into Batch.POOL.
        spr.parent = Batch.POOL[opponent.character];
    }

   /**
    * Holds a slot for threshold frames. A slot with positive pivotX gets the value in pivotX,
    * otherwise in pivotY. Without force, a shorter hold does not replace a longer one.
    */
   public static final void applyHitThreshold(GameState2 fighter, SpriteState slot, float threshold, boolean force) {
      boolean checkStatus;
      int p;
      // Without force, a value not above the current pivotX is ignored: a current 30 and a new 25
      // leaves 30.
      if (slot.pivotX < threshold || force) {
         if (slot.pivotX > 0.0F) {
            slot.pivotX = threshold;
         } else {
            slot.pivotY = threshold;
         }
      }

      // the main slot also passes the threshold on to the active slots of both fighters
      if (slot == fighter.slots[0]) {
         for (p = 1; p < 10; p++) {
            SpriteState s = fighter.slots[p];
            checkStatus = s.target != null;
            // Only slots with a target are held; slots without one keep their values.
            if (checkStatus && (s.pivotX < threshold || force)) {
               if (s.pivotX > 0.0F) {
                  s.pivotX = threshold;
               } else {
                  s.pivotY = threshold;
               }
            }
         }

         // The opponent's slots 1 to 9 get the same hold, so its projectiles freeze together with
         // the hit.
         GameState2 opponent2 = GameState.fighters[fighter.slot ^ 1];

         for (p = 1; p < 10; p++) {
            SpriteState opponentSlot = opponent2.slots[p];
            checkStatus = opponentSlot.target != null;
            if (checkStatus && (opponentSlot.pivotX < threshold || force)) {
               if (opponentSlot.pivotX > 0.0F) {
                  opponentSlot.pivotX = threshold;
               } else {
                  opponentSlot.pivotY = threshold;
               }
            }
         }
      }
   }

   /**
    * Appends the frame's boxes to the slot's region ring in screen units, skipping boxes under 8
    * wide or high; findHitTarget and collidesWithHitboxes test against these regions.
    */
   public static final void emitHitBoxes(SpriteState slot, int frameIndex) {

      int boundedFrame = slot.parent.capacity2;
      // A frame index at or past capacity2 falls back to frame 0.
      int resolvedIndex = frameIndex >= boundedFrame ? 0 : frameIndex;

      AnimPart frameDef = slot.parent.parts[resolvedIndex];

      int boundingVertCount = frameDef.boxCount;
      int subRecords = slot.regionCount;

      int startAt;
      // Without a box list the extra list is used; a negative start means the frame has no boxes.
      if (boundingVertCount == 0) {
         boundingVertCount = frameDef.extraCount;
         startAt = frameDef.extraStart;
      } else {
         startAt = frameDef.boxStart;
      }

      if(startAt < 0) {
         return;
      }

      int b;
      for(int h = 0; h < boundingVertCount; h++) {
         // Each box takes four consecutive entries in rects.
         int artboard_cords = h * 4;
         Rect2 coolie = Rect2.unpack(slot.parent.rects, artboard_cords + startAt);

         // boxes smaller than 8 in either direction are skipped
         if(coolie.right >= 8 && coolie.bottom >= 8) {
            IntRect target = slot.regions[subRecords];
            // Facing right adds the offsets, facing left subtracts them; both then shift left by
            // half the box width.
            if(slot.zIndex > 0) {
               b = (int)((slot.posX + slot.offsetX + coolie.left + frameDef.offsetX) - (coolie.right / 2));
            } else {
               b = (int)((slot.posX - slot.offsetX - coolie.left - frameDef.offsetX) - (coolie.right / 2));
            }

            target.minX = b;
            // y flips with 192 - posY, as in findHitTarget; maxY = minY + height.
            target.minY = (int)((192.0F - slot.posY - slot.offsetY - frameDef.offsetY) + (float)coolie.top - coolie.bottom);
            target.maxX = target.minX + coolie.right;
            target.maxY = target.minY + coolie.bottom;
            // ring buffer of 32 regions
            subRecords++;
            subRecords &= 31;
         }
      }

      slot.regionCount = subRecords;
   }

    // separate skins
    public static final void separateFighters(SpriteState p1Slot, SpriteState p2Slot, float overlap) {
        // Anchor 2 pins p1 completely; an anchor above 0 still keeps it inside the screen bounds.
        if (p1Slot.anchor == 2) {
            return;
        }

        float side;
        if (p1Slot.posX < p2Slot.posX) {
            side = -1.0F;
        } else {
            side = 1.0F;
        }

        // horizontal limits follow the midpoint of both fighters, clamped
        float mobileLeft = (p1Slot.posX + p2Slot.posX - 360.0F - overlap) / 2.0F;
        // Fighters at 300 and 400 give 170, clamped to 152, so p1 must stay between 187 and 477.
        if(mobileLeft < 0.0F) {
            mobileLeft = 0.0F;
        } else if(mobileLeft > 152.0F) {
            mobileLeft = 152.0F;
        }

        if(p1Slot.posX < 35.0F + mobileLeft) {
            p1Slot.posX = 35.0F + mobileLeft;
        } else if(p1Slot.posX > 325.0F + mobileLeft) {
            p1Slot.posX = 325.0F + mobileLeft;
        }

        if (p1Slot.anchor > 0) {
            return;
        }

        // Closer than 32 horizontally and 40 vertically counts as overlapping.
        if(
                (Math.abs(p1Slot.posY - p2Slot.posY) < 40.0F) &&
                        (Math.abs(p1Slot.posX - p2Slot.posX) < 32.0F) )
        {
            // With no overlap given, both move one unit apart; an anchored p2 stays put.
            if (overlap == 0.0F) {
                // push both apart by one unit
                p1Slot.posX += side;
                if (p2Slot.anchor == 0) {
                    p2Slot.posX -= side;
                }
            }
            else if (GameState.sign(overlap) == -side) {
                // A non-zero overlap pushes only when its sign is opposite to side, splitting it
                // between the two fighters.
                p1Slot.posX = p1Slot.posX - overlap / 2.0F - side;
                if (p2Slot.anchor == 0) {
                    p2Slot.posX = p2Slot.posX + overlap / 2.0F + side;
                }
            }

            // keep the other fighter inside the bounds and place p1 beside it
            if(p2Slot.posX < 32.0F) {
                // A pushed fighter outside 32 to 480 is pinned there (when its anchor is under 2),
                // and p1 is placed 32 away on the inner side.
                if(p2Slot.anchor < 2) {
                    p2Slot.posX = 32.0F;
                }

                p1Slot.posX = 32.0F + p2Slot.posX;
            } else if(p2Slot.posX > 480.0F) {
               if(p2Slot.anchor < 2) {
                  p2Slot.posX = 480.0F;
               }

               p1Slot.posX = p2Slot.posX - 32.0F;
            }
        }
    }
// This file holds one section of the ActionEffects class: sprite facing and hitbox
// collision, bonus scoring, state flag handling, trail and score effects, and the
// stage and banner messages. Members used here but declared in other parts:
//   public static final boolean applyMove(GameState2 state, int move, boolean flag)
//   public static final void releaseTarget()
//   public static void setSpriteParams(float x, float y, int facing, int kind, int layer)
	static public final boolean updateContact(SpriteState p, GameState2 n, GameState2 s) {
		// Turns p to face s's body and, when the facing changes, swaps the back and tick buttons
		// of the fighter passed second. It returns true only when it started move 5.
		boolean fxl = p.posX > s.slots[0].posX;
		if (n == null) {
			// With no fighter only zIndex changes, and false is returned.
			p.zIndex = fxl?-1:1;
		} else {
			int mirror1 = fxl ? -1 : 1;
			if (mirror1 != p.zIndex) {
				boolean[] fl2 = n.flags;
				p.zIndex = mirror1;
				boolean mirror2 = mirror1 > 0;
				n.backButton = mirror2 ? 5 : 6;
				// tick is the other button: 11 - 5 = 6 and 11 - 6 = 5.
				n.tick = 11 - n.backButton;
				// Holding the new tick button while s's page has bit 2 records it in xIndex, which
				// resolveHit reads for Cross-Up.
				if (fl2[n.tick] && (s.page & 2) != 0) {
					n.xIndex = n.tick;
				}
				if (!n.visible) {
					return false;
				}
				// Move 5 starts only on the ground (posY 10) at tier 0 and outside state 0x3b
				// (59), and only for a visible fighter.
				if (p.posY != 10f || n.tier != 0 || n.state == 0x3b) {
					return false;
				}
				applyMove(n, 5, false);
				return true;
			}
		}
		return false;
	}
	/**
	 * Uses the same box maths as findHitTarget, but only against p2's regions, and stops at the
	 * first overlap.
	 */
	static public final boolean collidesWithHitboxes(SpriteState p1, SpriteState p2) {
		int px = (int)p1.posX;
		int py = (int)(192f - p1.posY);
		for (int i1 = 0; i1 < p1.clipDepth; i1++) {
			IntRect rc1 = p1.clips[i1];
			int t;
			// mirror the hitbox horizontally when facing left
			if (p1.zIndex < 0) {
				// Mirroring swaps the x edges so minX stays below maxX. For example, px 100,
				// minX -10 and maxX 20 give 80 to 110.
				t = px - rc1.minX;
				frontList.minX = px - rc1.maxX;
			} else {
				t = px + rc1.maxX;
				frontList.minX = px + rc1.minX;
			}
			frontList.maxX = t;
			frontList.minY = py - rc1.minY;
			frontList.maxY = py - rc1.maxY;
			// backList receives each overlap but is not read afterwards here.
			int sz = p2.regionCount;
			for (int i2 = 0; i2 < sz; i2++) {
				if (GameState.intersect(frontList, p2.regions[i2], backList)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Debug overlay: hit regions in translucent yellow, and attack clips in red, solid when atkS
	 * is positive and faint otherwise.
	 */
	static public final void drawSprites(GameState2 goFrame) {
		for (int i1 = 0; i1 < 10; i1++) {
			SpriteState p1 = goFrame.slots[i1];
			if (p1.script == null) {
				continue;
			}
			int sz = p1.regionCount;
			for (int i2 = 0; i2 < sz; i2++) {
				// Regions are drawn only when unitX is not positive and the label exceeds the
				// opponent's hitThreshold. Clips are always drawn.
				if (goFrame.unitX > 0 || p1.extra.hpScale <= GameState.fighters[goFrame.slot^1].hitThreshold) {
					// Regions are skipped while the fighter's unitX is positive, or when its
					// hpScale does not exceed the opponent's hitThreshold.
					continue;
				}
				IntRect rc1 = p1.regions[i2];
				FloatRect q2 = GameState.scratchRect;
				q2.right = rc1.maxX - rc1.minX;
				q2.bottom = rc1.maxY - rc1.minY;
				// A region becomes a centred quad: x = minX + width / 2 - 256, y = 96 - minY -
				// height / 2 + drawOffsetY.
				q2.left = (q2.right * 0.5f) + (rc1.minX - 256f);
				q2.top = 96f - rc1.minY - (q2.bottom * 0.5f) + drawOffsetY;
				drawQuadTinted(0, q2, -1f, null, GameState.colorOf(1, 1, 0, 0.5f), 0, 0f);
			}
			sz = p1.clipDepth;
			for (int i2 = 0; i2 < sz; i2++) {
				IntRect rc2 = p1.clips[i2];
				FloatRect q2 = GameState.scratchRect;
				q2.right = rc2.maxX - rc2.minX;
				// Clip heights come out negative because clip y values grow upward, unlike
				// regions.
				q2.bottom = rc2.minY - rc2.maxY;
				if (p1.zIndex < 0) {
					q2.left = p1.posX - rc2.maxX - 256 + (q2.right * 0.5f);
				} else {
					q2.left = p1.posX + rc2.minX - 256f + (q2.right * 0.5f);
				}
				q2.top = 96f - (192f - p1.posY) + rc2.minY + drawOffsetY;
				drawQuadTinted(0, q2, -1f, null, GameState.colorOf(1f, 0f, 0f, p1.extra.atkS > 0 ? 1 : 0.25f), 0, 0f);
			}
		}
	}
	/**
	 * Adds amt to the fighter's unit ratio; a fighter without a unit sprite ignores it.
	 */
	static public void addComboTime(GameState2 goFrame, float amt) {
		StatBlock s1 = goFrame.sprite;
		if (s1 != null) {
			s1.ratio += amt;
		}
	}
	/**
	 * Pays points as bonus sprites. Above 200 it starts at the top of bonusValues, otherwise at a
	 * random index 3 to 5, and works downward. Index 0 allows up to 20 sprites and the others 0 to
	 * 3 per pass, and the outer loop repeats until the points reach 0.
	 */
	static public void awardBonusScore(GameState2 goFrame, int points) {
		logError("BONUS SCORE:" + points);
		while (points > 0) {
			int i1;
			if (points > 200) {
				i1 = GameState.bonusValues.length - 1;
			} else {
				i1 = randomRange(3, 5);
			}
			while (points > 0 && i1 >= 0) {
				int cm;
				if (i1 == 0) {
					cm = 20;
				} else {
					cm = randomRange(0, 3);
				}
				for (int i2 = 0; i2 < cm && points > 0; i2++) {
					// A value larger than what is left is skipped, not split, so smaller values
					// finish the payment.
					if (points >= GameState.bonusValues[i1]) {
						setSpriteParams(goFrame.velocity.x + randomRange(-5, 5), goFrame.velocity.y + randomRange(-5, 5), goFrame.slots[1].zIndex, i1, GameState.current.bonusLayer);
						points -= GameState.bonusValues[i1];
					}
				}
				i1--;
			}
		}
	}
	/**
	 * Sets or clears bits of the fighter's order. Bits in 0xdc05 also switch the power state:
	 * queue, gravity, wordB and body matrix[7]. Single bits 0x20000, 0x2000 and 0x10000 have their
	 * own side effects, and 0x3C0 is exclusive. Bits 1025 and 0x1000 reset extra state in any
	 * case.
	 */
	static public final void setStateFlags(GameState2 goFrame, int layer, boolean flag) {
		SpriteState p1 = goFrame.slots[0];
		GameState2 goFrame2 = GameState.players[goFrame.slot ^ 1];
		if ((layer & 0xdc05) != 0) {
			int code = goFrame.order;
			if (flag) {
				code |= layer;
				goFrame.order = code;
				p1.matrix[7] = 1;
				// Fighters with yIndex 2 or more get the flag without the gauge setup.
				if (goFrame.yIndex < 2) {
					goFrame.queue = 1;
					goFrame.gravity = goFrame.furyMax;
					goFrame.wordB = 0.15f;
				}
				goFrame.activeExtra = goFrame.extra;
			} else {
				code &= ~layer;
				goFrame.order = code;
				goFrame.queue = 0;
				goFrame.gravity = 0;
				p1.matrix[7] = 0;
				goFrame.activeExtra = 0;
			}
		} else {
			int code = goFrame.order;
			code = flag ? (code | layer) : (code & ~layer);
			goFrame.order = code;
			if (layer == 0x20000) {
				releaseTarget();
				for (int i1 = 0; i1 < effectCount; i1++) {
					effectSprites[i1].layer = !flag ? 0 : 512;
				}
				goFrame.palette = flag ? 512 : goFrame.basePalette;
				goFrame2.palette = !flag ? goFrame2.basePalette : 512;
			} else if (layer == 0x2000) {
				// 0x2000 releases any overlay, sets effect layers to 256 and the opponent's
				// palette to 256, and restores the fighter's own palette.
				releaseTarget();
				for (int i1 = 0; i1 < effectCount; i1++) {
					effectSprites[i1].layer = !flag ? 0 : 256;
				}
				goFrame.palette = goFrame.basePalette;
				goFrame2.palette = !flag ? goFrame2.basePalette : 256;
				// For character 6, setting 0x2000 stops the music and enters effect mode 1;
				// clearing it while the opponent's health is 0 or more returns to normal play.
				if (goFrame.character == 6) {
					if (!flag && goFrame2.speed >= 0) {
						GameState.current.normalPlay = true;
						GameState.current.effectActive = false;
						GameState.current.effectMode = 0;
					} else if (flag) {
						GameState.current.normalPlay = false;
						GameState.current.effectActive = true;
						stopTrack();
						GameState.current.effectMode = 1;
					}
				}
			} else if (layer == 0x10000) {
				// 0x10000 is stored inverted in jumping, which blocks gauge gains in addGauge
				// while true.
				goFrame.jumping = !flag;
			} else if ((layer & 960) != 0 && flag) {
				// 960 is 0x3C0: setting one of those bits clears the others first.
				goFrame.order &= ~960;
				goFrame.order |= layer;
			}
		}
		// Clearing bit 1 or 0x400 (1025 covers both) resets recB and norm1.
		if ((layer & 1025) != 0 && !flag) {
			goFrame.recB = 0;
			goFrame.norm1 = 0;
		}
		// 0x1000 sets up the trail ring: 8 entries when set, none when cleared. offsetY2 keeps the
		// flag value so applyMove leaves the ring alone.
		if ((layer & 0x1000) != 0) {
			goFrame.nextRow = !flag ? 0 : 8;
			goFrame.layer = 0;
			goFrame.maxHp = 0;
			goFrame.trailTimer = 0;
			goFrame.offsetY2 = !flag ? 0 : layer;
		}
	}
	static public void showMessage(String msg1, int code) {
		Sprite.obtainSimple(59, 3, 0);
		// The message goes into pool entry 59, with code spliced into the script after O.
		Sprite s = Sprite.obtainNamed(59, "Y0 O" + code + "SetFont(mini) SetColor(ffffffff) Sx0 (Sx+2 PT0Q)8 (PT0Q)150 SetAlpha(1) (SetAlpha(-0.05) PT0Q)20 ..,");
		s.texts[0] = msg1;
	}
	/**
	 * Queues the fighter's maxHp trail copies, newest first, from index layer - 1 backwards around
	 * a ring of nextRow entries. Each copy takes the fighter's scales colour with alpha falling by
	 * 1 / (maxHp + 1); with maxHp 3 the alphas are 0.75, 0.5 and 0.25.
	 */
	static public void emitTrail(GameState2 n) {
		int i1;
		float alp = 1f;
		float df = 1f / (n.maxHp + 1);
		alp -= df;
		i1 = n.layer - 1;
		if (i1 < 0) {
			i1 = n.nextRow - 1;
		}
		// walk the ring buffer backwards, fading each older trail copy
		for (int i2 = 0; i2 < n.maxHp; i2++, alp -= df) {
			// Trail sprites go into drawQueue and share effectListSize and its 100-entry cap with
			// the other queues.
			Sprite2 spr1 = n.sprites[i1];
			float[] f1 = spr1.tint;
			float[] f2 = n.scales;
			f1[0] = f2[0]; f1[1] = f2[1]; f1[2] = f2[2]; f1[3] = f2[3] * alp;
			spr1.count = 200;
			if (GameState.effectListSize < 100) {
				GameState.drawQueue[GameState.effectListSize++] = spr1;
			}
			if (--i1 < 0) {
				i1 = n.nextRow - 1;
			}
		}
	}
	/**
	 * Shows an experience bonus sprite near a hit. It is skipped below the unit's minLevel or with
	 * effects off. Its value is points * (1 + count * 0.4) / 3 up to width 1200, then points * 1.4
	 * / 3, further divided above difficulty 250. Under 0.25 nothing shows; 6 points at count 1
	 * give 2.8, index 2.
	 */
	static public void spawnScoreEffect(GameState2 goFrame, float points) {
		if (GameState.instance.playerUnit.minLevel > GameState.instance.playerUnit.width || GameEngine.noEffects) {
			return;
		}
		int i1;
		float fi = points * (GameState.instance.playerUnit.width <= 1200?(1f + GameState.instance.playerUnit.count * 0.4f):1.4f) / 3f;
		if (GameState.current.difficulty > 250) {
			fi /= 1.5f + (GameState.current.difficulty - 250) / 100f;
		}
		if (fi < 0.25f) {
			return;
		}
		// The value is truncated to a bonusValues index and capped at the last one.
		i1 = Math.min(GameState.bonusValues.length - 1, (int)fi);
		SpriteState p2 = GameState.players[goFrame.slot ^ 1].slots[0];
			float px = goFrame.velocity.x;
			// The sprite is placed at the hit x unless that is more than 50 from the opponent's
			// body, in which case it goes at the body.
			if (Math.abs(px - p2.posX) > 50) {
				px = p2.posX;
			}
			setSpriteParams(px, goFrame.velocity.y,
				goFrame.slots[0].zIndex, i1, 1);
	}
	/**
	 * kills picks a row of statIndexTable; mass and furyRed come from the placement coordinates
	 * that row selects, times 8.
	 */
	static public final void setAnimationFrame(GameState2 goFrame, int index) {
		goFrame.kills = index;
		// statIndexTable must have a row for every kills value used.
		goFrame.statIndices = GameState.statIndexTable[goFrame.kills];
		// furyMax depends on furyRed, so it must be set after it.
		goFrame.mass = goFrame.placement.coords[goFrame.statIndices[0]]*8;
		goFrame.furyRed = goFrame.placement.coords[goFrame.statIndices[1]]*8;
		goFrame.furyMax = goFrame.placement.coords[4]*8 + goFrame.furyRed;
	}
	/**
	 * Adds experience to the player unit's weight and ratio and updates its level, width = weight
	 * / 20. Negative points are ignored for a weightless unit, and 105 in slot 5 multiplies gains
	 * by 1.5, up to 20.
	 */
	static public void addScore(float points) {
		int i1;
		if (GameState.instance.playerUnit.weight == 0 && points < 0) {
			return;
		}
		if (GameState.instance.playerUnit.slots[5] == 105) {
			points = Math.min(20.0f, points * 1.5f);
		}
		GameState.instance.playerUnit.weight += points;
		GameState.instance.playerUnit.ratio += points;
		// the journeys' highest experience (HIGHEXP: the colour rewards)
		GameState.instance.highExperience = Math.max(GameState.instance.highExperience, (int) GameState.instance.playerUnit.weight);
		// A loss recomputes the level downward, with weight floored at 0.
		if (points < 0) {
			if (GameState.instance.playerUnit.weight < 0) {
				GameState.instance.playerUnit.weight = 0;
			}
			GameState.instance.playerUnit.width = (int)(GameState.instance.playerUnit.weight / 20f);
			GameState.instance.levelText = String.format(GameState.translate("LEVEL %d"), GameState.instance.playerUnit.width);
			return;
		} else if (points > 20) {
			// A gain over 20 jumps straight to weight / 20 and plays sound 26.
			GameState.instance.playerUnit.width = (int)(GameState.instance.playerUnit.weight / 20f);
			GameState.instance.levelText = String.format(GameState.translate("LEVEL %d"), GameState.instance.playerUnit.width);
			playSfx(26);
			return;
		} else if (GameState.instance.playerUnit.weight >= GameState.instance.playerUnit.width * 20 + 20){
			// Otherwise a call raises the level by at most one: weight 60 at width 2 reaches 2 *
			// 20 + 20 = 60, so width becomes 3.
			GameState.instance.playerUnit.width++;
			// i1 is the 20-level row index: width 40 gives 1.
			i1 = GameState.instance.playerUnit.width / 20 - 1;
			int byteId = -1;
			if (i1 >= 0 && i1 < (GameState.worlds.length - 1) * 10) {
				byteId = GameState.levelTable[i1][0];
			}
			boolean validE2 = false;
			// Every 20th level that has a roster row and a fighter partner becomes a boss level;
			// count, sequence and reserved come from journeyRoster.
			if (GameState.instance.playerUnit.width % 20 == 0 && i1 >= 0 && i1 < (GameState.journeyStages.length - 1) * 10 && byteId >= 0 && GameState.fighterPartners[byteId] >= 0) {
				validE2 = true;
			}
			GameState.instance.levelText = String.format(GameState.translate("LEVEL %d"), GameState.instance.playerUnit.width);
			Sprite.obtainSimple(60, 3, 0);
			if (validE2) {
				GameState.instance.playerUnit.count = GameState.journeyRoster[i1][1];
				// the boss of this level, as Continue Journey (-82) sets it when this level is reached there
				GameState.instance.playerUnit.sequence = GameState.journeyRoster[i1][1];
				GameState.instance.playerUnit.reserved = GameState.journeyRoster[i1][3];
				playSfx(14);
				if (GameState.instance.gameMode == 1041) {
					TrainingHud.setFadeAlpha(-1f/30f);
					GameState.runScript("SetShader(neg) setShader(neg) SetBgShader(neg) SCX120 SCY80Z460 Ss0 (Ss+0.5 IP121Q)8 w100 W100 (Ss+0.01 IP121Q)95 (Ss-1.2 IP121Q)5 Ss0 SetShader(0) setShader(0) SetBgShader(0) SetMenu(3) .   ", -1);
					// In the journey, a soul-eater level (reserved 1) zeroes the unit's energy.
					if (GameState.instance.playerUnit.reserved == 1) {
						GameState.current.playerUnit.energy = 0;
					}
				}
			} else {
				playSfx(26);
				Sprite s = Sprite.obtainNamed(60, "Y0 Y-40 X0 A-320 SetFontColor(FFFFFFFF) SetFont(clrfnt) Sx16 (A+40 PT0Q)8 (Sx+0.05 PT0Q)40 (Sx-4 PT0Q)4 Sx0 .., ");
				s.texts[0] = GameState.current.levelText;
			}
		}
	}
	static public void startStage(int index) {
		// index is the server's side for this game, 1-based; the fighter select picks for activePlayer, 0-based.
		GameMenu.activePlayer = index - 1;
		// countdown is set to 30000 before the fighter select screen (2) opens.
		GameMenu.countdown = 30000;
		GameMenu.changeScreen(2);
	}
	static public final void showBanner(String msg1) {
		// Sound 28 and a fade open the banner; msg1 is spliced in between the quotes after T0=.
		playSfx(28);
		TrainingHud.setFadeAlpha(-1f/30f);
		Sprite.obtainSimple(60, 3, 0);
		Sprite.obtainNamed(60, "T0='" + msg1 + "' SetFontColor(FF0000FF) SetShader(neg) setShader(neg) SetBgShader(neg) Y0 Y-20 X0 A-320 SetFont(red) Sx20 (A+40 PT0Q)8 w100 W100 (Sx+0.05 PT0Q)100 (Sx-4 PT0Q)4 Sx0 SetShader(0) setShader(0) SetBgShader(0) (Q)50 SetFState(2) setFState(2) ..,    ");
	}
}
