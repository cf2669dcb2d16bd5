package game;

import app.text.StringUtils;
import app.debug.ServerConnection;
import app.save.InternedName;
import app.save.NameList;

/**
 * Round setup and combo and hit resolution on static game state. frontList and backList are
 * scratch rectangles that every hit test overwrites.
 */
public class ActionEffects extends GameLoader {
    public static int effectCount;
    public static EffectSprite[] effectSprites;
    public static IntRect frontList;
    public static IntRect backList;

    /**
     * Puts both fighters, the camera and the round state back to round start. With reset true it
     * also clears scores, picks music and reassigns key sets; with false, some slot state, such as
     * the "CCrow" slots of fighter depth 3, carries over.
     */
    public static final void resetGame(boolean reset) {
        GameState.current.cameraX = 0;
        GameState.current.cameraDepth = 136.0F;
        GameState.current.cameraH = 32.0F;
        GameState.current.offsetX = GameState.current.cameraDepth;
        GameState.current.offsetY = GameState.current.cameraH;
        GameState.current.scrollX = GameState.current.scrollY = (float)0;
        GameState.current.roundState = 0;
        GameState.current.roundIndex = 1;
        GameState.current.pending = 0;
        GameState.current.noCutsceneThisTime = false;
        GameState.current.timeLimit = (float)99;
        // Saving is allowed only in mode 0, and never in stages 512 or 24576.
        GameState.current.canSave = (GameState.current.mode == 0) && (((GameState.current.stageId == 512) || (GameState.current.stageId == 24576)) == false);
        GameState.current.triggerMode = (GameState.current.playMode = -1);
        GameState.current.earning = false;
        // The script is detached before the reference is dropped.
        if (GameState.current.buttonFrame != null) {
            GameState.current.buttonFrame.script = null;
        }
        GameState.current.buttonFrame = null;
        if (GameState.current.buttonFrameB != null) {
            GameState.current.buttonFrameB.script = null;
        }
        GameState.current.buttonFrameB = null;
        TrainingHud.setMessages("", "");
        Sprite.obtainSimple(60, 3, 0);
        for(int actor = 0; actor < 100; ++actor) {
            if (GameState.actors[actor] != null) {
                GameState.actors[actor].script = null;
            }
        }
        if (reset) {
            GameState.current.scoreBase = 0;
            GameState.current.comboBonus = 0.0F;
            GameState.current.hitCountA = 0;
            GameState.current.hitCountB = 0;
            GameState.current.hitCountC = 0;
            GameState.fighters[0].rank1 = (GameState.fighters[1].rank1 = 0);
            GameState.fighters[0].nextId = (GameState.fighters[1].nextId = 0);
            GameState.fighters[0].solid = (GameState.fighters[1].solid = false);
            GameState.fighters[0].tilt = (GameState.fighters[1].tilt = 0);
            // For stage 24576 the layer set is refreshed only while the battle has not failed.
            if ((GameState.current.stageId == 32) || ((GameState.current.stageId == 512) || (((GameState.current.stageId == 24576) && GameMenu.battleFailed == false) || (GameState.current.stageId == 4096)))) {
                chooseLayerSet();
                refreshSlots(GameState.current.fighterIds[0], GameState.current.fighterIds[1], false);
            }

            if ((GameState.current.stageId == 24576) || (GameState.current.stageId == 32)) {
                GameState.current.timerStart = GameState.roundConfig.ratio;
            } else {
                GameState.current.timerStart = 0;
            }
        }
        // effectCount must not exceed effectSprites.length.
        for(int effect = 0; effect < effectCount; ++effect) {
            effectSprites[effect].layer = 0;
        }
        GameState.playbackRate = 1.0F;
        GameState.current.frameTick = 0;
        // Synced and scripted stages draw the seed from the shared generator, everything else from the clock
        int seed;
        if ((ServerConnection.phase <= 0) && ((GameState.current.stageId & 4096) == 0) && (GameState.current.stageId != 24576) && (GameState.current.stageId != 10)) {
            seed = (int)System.currentTimeMillis();
        } else {
            seed = ServerConnection.clock.nextInt(5) & 255;
            // The diagnostic values are logged only on a full reset.
            if (reset) {
                logError(StringUtils.newBuilder("-RANDSEED").append(ServerConnection.localPlayer.flags).append(":").append(seed).toString());
                logError("DEVFLAGS ME:" + ServerConnection.localPlayer.damage);
                logError("DEVFLAGS OP:" + ServerConnection.opponent.damage);
                logError("INPUTHELP0:" + GameState.fighters[0].ready);
                logError("INPUTHELP1:" + GameState.fighters[1].ready);
                logError("INPUTMODE0:" + GameState.fighters[0].locale);
                logError("INPUTMODE1:" + GameState.fighters[1].locale);
            }
        }
        seedRandom(seed);
        for(int side = 0; side < 2; ++side) {
            GameState.playerFighter = GameState.fighters[side];
            GameState.opponentFighter = GameState.fighters[side ^ 1];
            GameState.playerFighter.depth = GameState.current.fighterIds[side];
            GameState.playerFighter.count = side;
            GameState.playerFighter.aux2 = 0;
            GameState.playerFighter.order = 0;
            String name = GameState.fighterNames[GameState.playerFighter.depth];
            // Multiplication binds first, so side 0 starts at 196 and side 1 at 316. Side 1 faces
            // -1.
            int startX = 196 + side * 240 / 2;
            initFighter(GameState.playerFighter, 0, startX, 10.0F, side == 1 ? -1 : 1);
            // On a non-reset call, depth 3 keeps its "CCrow" slots and moves them to slot 0's x.
            // All other slots lose their scripts.
            if ((GameState.playerFighter.depth == 3) && (reset == false)) {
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
            GameState.playerFighter.codeC1 = side == 0 ? 5 : 6;
            GameState.playerFighter.tick = side == 0 ? 6 : 5;
            GameState.playerFighter.rank = 7;
            GameState.playerFighter.index = 8;
            GameState.playerFighter.jumpCount = (GameState.playerFighter.groupIndex = 0);
            GameState.playerFighter.tiles = GameState.keyTables[GameState.playerFighter.depth];
            GameState.playerFighter.offset = 0;
            // This counts entries up to the first null. The key table must contain a null, or the
            // loop runs past the end of the array.
            while(GameState.playerFighter.tiles[GameState.playerFighter.offset] != null) {
                ++GameState.playerFighter.offset;
            }
            // The placement is copied fresh from the template so that the scaling below starts
            // from the template each time, not from values already scaled by an earlier reset.
            GameState.playerFighter.placement.copyFrom(GameState.placements[GameState.playerFighter.depth]);
            if (reset) {
                // This reads yIndex before the block below may zero it. In stage 1041, the
                // player-slot side with width above 1200 keeps its previous keyTimer.
                if ((GameState.current.stageId != 1041) || ((side != GameMenu.playerSlot) || (GameState.current.stats.width <= 1200))) {
                    GameState.playerFighter.keyTimer = GameState.slotCode(side, GameState.playerFighter.yIndex);
                }
                GameState.playerFighter.lane = GameState.playerFighter.keyTimer;
                // Offline, or in nonzero mode with no next event, and unless stage 17 is played
                // without boss mode, yIndex is zeroed only in stage 24576 or for the 1041 active
                // player whose stats.slots[5] is not 107. In every other case it is zeroed.
                if (((ServerConnection.phase <= 0) || ((ServerConnection.mode != 0) && (GameState.current.nextEvent == 0))) && (GameState.current.stageId != 17 || GameMenu.bossMode)) {
                    if ((GameState.current.stageId == 24576) || ((GameState.current.stageId == 1041) && (side == GameMenu.activePlayer && GameState.current.stats.slots[5] != 107))) {
                        GameState.playerFighter.yIndex = 0;
                    }
                } else {
                    GameState.playerFighter.yIndex = 0;
                }
            }
            if (GameState.playerFighter.active) {
                GameState.playerFighter.locale = 1;
            }
            if ((GameState.playerFighter.depth == 8) && (GameState.playerFighter.active && ((GameState.current.stageId == 17) || (GameState.playerFighter.yIndex > 1)))) {
                GameState.playerFighter.placement.copyFrom(GameState.placementOverride);
                GameState.playerFighter.slots[0].matrix[7] = 1.0F;
            } else {
                GameState.playerFighter.slots[0].matrix[7] = 0.0F;
            }
            if (GameState.playerFighter.yIndex > 0) {
                // yIndex 1 reads row 0 of speedTable. depthO is zeroed first, so it stays 0 unless
                // width exceeds 1200.
                float speedScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][0];
                float heightScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][1];
                float depthScale = GameState.speedTable[GameState.playerFighter.yIndex - 1][2];
                GameState.playerFighter.placement.depthO = 0.0F;
                if (GameState.current.stats.width > 1200) {
                    // Each 100 of width above 1200 adds 0.1 to speedScale and takes 0.025 from
                    // heightScale, which never goes below 0.1. Width 1500 gives extra 3: +0.3
                    // speed, -0.075 height and depthO 3. depthO is capped at 50.
                    float extra = (float)(GameState.current.stats.width - 1200) / 100.0F;
                    speedScale += extra * 0.1F;
                    heightScale = Math.max(0.1F, heightScale - extra * 0.025F);
                    GameState.playerFighter.placement.depthO = Math.min(50.0F, extra);
                }

                GameState.playerFighter.placement.originX *= speedScale;
                GameState.playerFighter.placement.originY *= heightScale;
                GameState.playerFighter.placement.scaleY *= depthScale;
            }

            if (reset) {
                GameState.playerFighter.height = GameState.current.stageId == 256 ? GameState.playerFighter.opacity : 0.0F;
                GameState.playerFighter.gravity = GameState.current.stageId == 256 ? GameState.playerFighter.opacity : 0.0F;
            }

            // -4096 clears the low 12 bits and -4097 clears bit 12, so together the low 13 bits of
            // nextId end up zero.
            GameState.playerFighter.nextId &= -4096;
            GameState.playerFighter.nextId &= -4097;
            GameState.playerFighter.phase = 0;
            if ((GameState.current.stageId == 1041) && (side == GameMenu.activePlayer)) {
                GameState.playerFighter.sprite = GameState.current.stats;
            } else {
                GameState.playerFighter.sprite = null;
            }

            if (GameState.playerFighter.sprite != null) {
                int[] stats = GameState.playerFighter.sprite.slots;
                // With all stats 0, originX and originY are multiplied by 1.0, scaleY becomes 0.99
                // and scaleX2 1.0. stats[1] is capped at 35, so originY never drops below 0.3 of
                // its value. scaleY, scaleX2 and depthO are assigned, not multiplied, so they
                // replace the yIndex scaling above.
                GameState.playerFighter.placement.originX *= (float)(stats[0] + 50) * 0.02F;
                GameState.playerFighter.placement.originY *= ((float)50 - Math.min(35.0F, stats[1])) * 0.02F;
                GameState.playerFighter.placement.scaleY = (float)(stats[3] + 30) * 0.033F;
                GameState.playerFighter.placement.scaleX2 = (float)(stats[2] + 20) * 0.05F;
                GameState.playerFighter.placement.depthO = stats[4];
                GameState.playerFighter.height = Math.min(stats[2] * 5.0F, GameState.playerFighter.opacity);
                GameState.playerFighter.gravity = 0.0F;
                if (stats[5] == 110) {
                    GameState.playerFighter.phase = 2;
                }
            }

            GameState.playerFighter.tier = 0;
            // speed, scaleX and posX keep their values only for the active player in stage 1041
            // with a nonzero stats.weight. Everyone else starts at 100.
            if ((GameState.current.stageId != 1041) || ((GameState.playerFighter.count != GameMenu.activePlayer) || GameState.current.stats.weight == 0.0F)) {
                GameState.playerFighter.speed = 100.0F;
                GameState.playerFighter.scaleX = 100.0F;
                GameState.playerFighter.posX = 100.0F;
            }
            GameState.playerFighter.dead = false;
            GameState.playerFighter.hasFocus = false;
            GameState.playerFighter.zone = 0;
            GameState.playerFighter.strength = 0;
            GameState.playerFighter.closed = false;
            GameState.playerFighter.level = 0;
            GameState.playerFighter.hitPoints = 0;
            GameState.playerFighter.cost = 0;
            GameState.playerFighter.damage = 0;
            GameState.playerFighter.friction = 0.0F;
            GameState.playerFighter.gold = 0;
            GameState.playerFighter.jumping = false;
            GameState.playerFighter.coinCount = 0;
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
            GameState.playerFighter.iconId = -1;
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
            GameState.playerFighter.pool.size = 0;
            GameState.playerFighter.nodeCount = 0;
            GameState.playerFighter.state = 0;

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
            GameState.playerFighter.bold = false;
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
            // Move 14 is used only on a full reset in mode 0 outside stage 24576. It is applied
            // last, so it sees the fields already cleared.
            int move = ((reset == false) || ((GameState.current.mode != 0) || (GameState.current.stageId == 24576))) ? 0 : 14;
            applyMove(GameState.playerFighter, move, true);
        }

        // This runs after the side loop so that the loop's resets do not overwrite these changes.
        // Case 2 lowers values the loop just set to 100.
        if ((GameState.current.stageId == 17) || (GameState.current.stageId == 1041)) {
            GameState.activeFighter = GameState.fighters[GameMenu.activePlayer];
            GameState.slotFighter = GameState.fighters[GameMenu.playerSlot];
            Fighter fighter;
            switch(GameState.current.specialMode) {
                case 1:
                    fighter = GameState.slotFighter;
                    fighter.textUtil.barValue /= 2;
                    break;
                case 2:
                    GameState.slotFighter.speed = 50.0F;
                    GameState.slotFighter.posX = 50.0F;
                    break;
                case 3:
                    fighter = GameState.activeFighter;
                    fighter.height = fighter.opacity;
            }
        }

        // The "fxmv" name list is loaded only once and kept in POOL[15] across resets.
        if (ResourceSlot.POOL[15].buffer == null) {
            ResourceSlot.POOL[15].buffer = new NameList(27);
            loadNames("fxmv", ResourceSlot.POOL[15].buffer);
        }

        GameState.current.running = true;
        if (reset) {
            TrainingHud.hudShift = -160;
        } else {
            TrainingHud.hudShift = 0;
        }

        GameState.current.gravity = -0.05F;
        GameState.current.timeScale = 1.0F;
        GameState.pauseCount = 0;
        if (GameState.current.stageId == 24576) {
            // pendingCue 99 enters state 100, anything else state 0. Other stages reset pendingCue
            // to -1.
            int cue = GameState.current.pendingCue == 99 ? 100 : 0;
            GameMenu.enterState(cue);
        } else {
            GameState.current.pendingCue = -1;
        }

        if (reset) {
            int track;
            // 17 and 1041 both contain bit 16, so with a player slot they play that fighter's
            // track. lastStage is 1-based into musicTracks.
            if (((GameState.current.stageId & 16) == 0) || (GameMenu.playerSlot < 0)) {
                if (GameState.current.lastStage > 0) {
                    track = GameState.musicTracks[GameState.current.lastStage - 1];
                } else {
                    track = GameState.musicTracks[randomRange(0, GameState.musicTracks.length - 1)];
                }
            } else {
                track = GameState.musicTracks[GameState.current.fighterIds[GameMenu.playerSlot]];
            }
            setTrack(track);
            // The side loop leaves playerFighter on fighters[1] and opponentFighter on
            // fighters[0]. They are put back only when reset is true, so a call with false returns
            // with the two swapped.
            GameState.playerFighter = GameState.fighters[0];
            GameState.opponentFighter = GameState.fighters[1];
            GameEngine.holdCounts[0] = (GameEngine.holdCounts[1] = 0);
            GameEngine.pressCounts[0] = (GameEngine.pressCounts[1] = 0);
            // A mirror match with the same key set moves the first fighter to another one
            if ((GameState.playerFighter.depth == GameState.opponentFighter.depth) && (GameState.playerFighter.keyTimer == GameState.opponentFighter.keyTimer)
                    && (GameState.playerFighter.yIndex == 0) && (GameState.playerFighter.keyTimer != 5120) && (GameState.playerFighter.keyTimer != 5376)) {
                // x & 1 followed by ++ gives 1 from an even value and 2 from an odd one, so
                // repeated mirror matches alternate the flag between 1 and 2.
                GameState.current.slotFlags[GameState.playerFighter.count] &= 1;
                GameState.current.slotFlags[GameState.playerFighter.count]++;
                GameState.playerFighter.keyTimer = GameState.slotCode(GameState.playerFighter.count, 0);
                GameState.playerFighter.lane = GameState.playerFighter.keyTimer;
            }
        }

    }

    /**
     * Ends fighter2's combo and frees the attacker. It clears locks and combo counters on both and
     * awards a bonus from fighter2.level before zeroing it.
     */
    public static final void finishCombo(Fighter attacker, Fighter fighter2) {
        fighter2.locked = false;
        fighter2.flagF0 = 0;
        fighter2.rotation = 1.0F;
        fighter2.pivot = 1.0F;
        updatePercentText();
        fighter2.iconId = -1;
        fighter2.rows = 0;
        fighter2.heading = 0;
        attacker.slots[0].matrix[5] = 0.0F;
        attacker.aux0 = 0;
        attacker.hasFocus = true;
        attacker.bold = false;
        // -1048577 is ~(1 << 20), so only bit 20 of nextId is cleared.
        fighter2.nextId &= -1048577;
        fighter2.damage = 0;
        attacker.handle = 0;
        attacker.keyY = 0.0F;
        attacker.lift0 = 0.0F;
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

        // Depth 5 keeps its matrix[10].
        if (fighter2.depth != 5) {
            fighter2.slots[0].matrix[10] = 0.0F;
        }

        fighter2.recA = 0;
        fighter2.stateA = 0;
        fighter2.tagA = 0;
        fighter2.unitA = 0;
        fighter2.variantA = 0;
        fighter2.wordA = 0;
        fighter2.xA = 0;
        setStateFlags(attacker, 56, false);
        // A level above 90 sets bit 15 and adds a flat 4. Levels 20 to 90 add level/20, so level
        // 50 adds 2.5. The bonus grows only when it is already above zero.
        if (fighter2.level > 90) {
            fighter2.nextId |= 32768;
            if (GameState.current.comboBonus > 0.0F) {
                GameState.current.comboBonus += 4.0F;
            }

            TrainingHud.spawnPopup(InternedName.intern("Nice Combo!"), fighter2.count == 1, 3);
        } else if (fighter2.level > 19 && GameState.current.comboBonus > 0.0F) {
            GameState.current.comboBonus += (float)fighter2.level / 20.0F;
        }

        // This must stay before strength is cleared below. A cue of 3 in stage 24576 advances to
        // state 4 when the active player's combo had strength.
        if ((GameState.current.stageId == 24576) && ((fighter2.count == GameMenu.activePlayer) && ((fighter2.strength > 0) && (GameState.current.pendingCue == 3)))) {
            GameMenu.enterState(4);
        }

        fighter2.friction = 0.0F;
        fighter2.strength = 0;
        fighter2.closed = false;
        fighter2.yB = 1.0F;
        fighter2.level = 0;
        fighter2.hitPoints = 0;
        BattleAi.handleAttackStart(fighter2);
    }

    /**
     * Returns the attacker's first qualifying slot whose hit box overlaps the defender, or null if
     * none does. Slot 0 of the defender is tested first, then its parts.
     */
    public static final SpriteState findHitTarget(Fighter attacker, Fighter fighter2) {
        SpriteState target = null;

        for(int slotIndex = 0; slotIndex < 10; ++slotIndex) {
            SpriteState slot = attacker.slots[slotIndex];
            // Only slots with positive atkS, non-positive defS and nonzero hpScale can hit.
            if ((slot.script != null) && (slot.extra.atkS > 0 && slot.extra.defS <= 0 && slot.extra.hpScale != 0.0F)) {
                // A found hit overwrites attacker.velocity with the hit centre.
                Vec2 hitPoint = attacker.velocity;
                boolean found = false;

                for(int clipIndex = 0; clipIndex < slot.clipCount; ++clipIndex) {
                    IntRect clip = slot.clips[clipIndex];
                    int x = (int)slot.posX;
                    // y is measured down from 192, and the clip offsets are subtracted from it.
                    int y = (int)(192.0F - slot.posY);
                    // Mirror the hit box when the sprite faces left
                    if (slot.zIndex < 0) {
                        frontList.left = x - clip.right;
                        frontList.right = x - clip.left;
                    } else {
                        frontList.left = x + clip.left;
                        frontList.right = x + clip.right;
                    }

                    frontList.top = y - clip.top;
                    frontList.bottom = y - clip.bottom;
                    target = fighter2.slots[0];
                    int regionCount = target.regionCount;

                    for(int region = 0; region < regionCount; ++region) {
                        if (GameState.intersectRects(frontList, target.regions[region], backList)) {
                            found = true;
                            // Integer division happens before the cast, so the centre is
                            // truncated: left 10 and right 15 give 12.0.
                            hitPoint.x = (float)((backList.left + backList.right) / 2);
                            hitPoint.y = (float)((backList.top + backList.bottom) / 2);
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }

                    // A part counts only with a script, a nonzero minFilter, and either its
                    // matrix[11] set or an attacking slot with a nonzero textureIndex.
                    for(int partIndex = 1; partIndex < 10; ++partIndex) {
                        SpriteState part = fighter2.slots[partIndex];
                        if ((part.script != null) && (part.minFilter != 0 && (part.matrix[11] != 0.0F || slot.textureIndex != 0))) {
                            int partRegions = part.regionCount;
                            float partX = part.posX;
                            float partY = part.posY;

                            for(int region = 0; region < partRegions; ++region) {
                                // A part with flagsC 0 never registers a hit.
                                if ((part.flagsC != 0) && GameState.intersectRects(frontList, part.regions[region], backList)) {
                                    found = true;
                                    hitPoint.x = (float)((backList.left + backList.right) / 2);
                                    hitPoint.y = (float)((backList.top + backList.bottom) / 2);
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
                    slot.extra.template = target;
                    // The attacking slot is returned; the body or part that was hit is stored in
                    // slot.extra.template.
                    target = slot;
                    break;
                }
            }

            // This is reached only when this slot found nothing, so a null return means no
            // qualifying slot touched the defender.
            target = null;
        }

        return target;
    }

}
