package game;

import game.data.DialogPanel;
import game.data.OptionList;
import app.save.UnitRecord;
import game.net.NetPeer;
import game.net.NetSession;

public class ActionEffects extends GameLoader {
    /**
     * Sync steps completed with the other side during the online handshake.
     */
    public static int syncCount;
    /**
     * Sum of clock time between peer 0's sync steps.
     */
    public static int syncDelayTotal;
    public static long timestamp;
    /**
     * Indexed by the victim's profile tier, so every tier needs an entry.
     */
    public static float[] damageScales;

    /**
     * Runs one battle frame. It does nothing until frameReady is set. While online and in the
     * first frames it only runs the sync handshake.
     */
    public static final void updateBattle() {
        // Both fighter globals are reset before the early return, so callers always see the
        // default pairing.
        GameState.currentFighter = GameState.fighters[0];
        Fighter[] fighters = GameState.fighters;
        int resultCode = 1;
        GameState.otherFighter = fighters[1];
        if (!GameState.frameReady) {
            return;
        }
        int netMode = NetSession.mode;
        int messageIcon = 10;
        // Online handshake: exchange sync frames and measure the link delay
        if (netMode == 1 && GameState.current.pauseLevel == 0 && GameState.stageFrame < 10) {
            int netState = NetSession.peekType();
            // Without a peer index there is nothing to sync, so the session drops straight to mode
            // 2 and the status line is cleared.
            if (NetSession.localPeer.index < 0) {
                NetSession.statusText = null;
                NetSession.mode = 2;
            } else {
                int frame = GameState.stageFrame;
                // Any peer other than index 0 starts at once. Peer 0 waits until a type 3 message
                // is queued. stageFrame then stays at 1, because this block returns before the
                // normal increment.
                if (frame == 0) {
                    if (netState == 3 || NetSession.localPeer.index != 0) {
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
                    // The two sides keep one counter in lockstep. Peer index 0 steps only when the
                    // remote count has passed its own, and every other peer steps only when the
                    // counts are equal. So each step on peer 0 spans one full exchange, and the
                    // clock time between steps is added to syncDelayTotal.
                    if (NetSession.localPeer.index == 0 && syncCount < remoteCount) {
                        long now = NetSession.clock;
                        int elapsed = (int) (now - timestamp);
                        syncDelayTotal += elapsed;
                        timestamp = now;
                        advance = 1;
                    } else if (NetSession.localPeer.index == 0 || syncCount != remoteCount) {
                        advance = 0;
                    } else {
                        advance = 1;
                    }
                    // The status switches from the sync notice to the delay figure once past step
                    // 10, after peer 0 has fixed the delay.
                    NetSession.statusText = syncCount > 10 ? String.format(GameState.translate("%d FRAMES DELAY"), Integer.valueOf(NetSession.frameDelay))
                            : GameState.translate("SYNCHRONIZING...");
                    if (advance != 0) {
                        syncCount++;
                        NetSession.send(3, -1, false);
                        NetSession.sendValue("SYTM", syncCount);
                        if (syncCount == 10 && NetSession.localPeer.index == 0) {
                            OptionList delayOption = GameMenu.delayOption;
                            int selected = delayOption.selected;
                            // Peer 0 fixes the frame delay at the tenth step. It uses the larger
                            // of the menu choice and the measured delay. The menu item's text is
                            // parsed as an integer, and selection 0 counts as 0. The measured
                            // delay is syncDelayTotal divided by (10 - 1) * 2 = 18, rounded half
                            // up. For example, a total of 190 gives 190 / 18 + 0.5 = 11.06, which
                            // becomes 11.
                            NetSession.setFrameDelay(Math.max(selected > 0 ? Integer.parseInt(delayOption.items[selected].text) : 0,
                                    (int) (syncDelayTotal / ((syncCount - 1) * 2.0F) + 0.5F)));
                        } else if (syncCount == 20) {
                            if (NetSession.localPeer.index == 0) {
                                NetSession.agreedDelay = NetSession.frameDelay;
                            }
                            NetSession.startMatch();
                            Hud.phase = 1;
                            NetSession.statusText = null;
                        }
                    }
                }
            }
            // Clearing frameReady means no battle logic runs during the handshake until the flag
            // is set again.
            GameState.frameReady = false;
            return;
        }
        // Pack both fighters' control ids and health into the network input word
        if (NetSession.mode == 2) {
            Fighter[] pair = GameState.fighters;
            int firstControl = pair[0].controlId << 8;
            int firstState = (int) (pair[0].health < 0.0F ? 0.0F : pair[0].health) << 0 | firstControl;
            Fighter[] pair2 = GameState.fighters;
            // Packs both fighters into one int, one byte per field. Bits 0-7 hold fighter 0's
            // health, 8-15 its controlId, 16-23 fighter 1's health and 24-31 its controlId. Health
            // is clamped below at 0 and truncated. Example: control ids 2 and 3 with health 57.8
            // and 100 give 0x03640239. Any field over 255 spills into the next byte.
            NetSession.inputState = firstState | pair2[1].controlId << 24 | (int) (pair2[1].health < 0.0F ? 0.0F : pair2[1].health) << 16;
        }
        GameState state = GameState.current;
        float speed = state.transitionSpeed;
        int arcadeScreen = 5;
        int resultScreen = 4;
        if (speed != 0.0F) {
            // Read as (a charge or top power level, and the active player won) or the player slot
            // won.
            if (state.transition > 0.5F && state.modeFlags == 1041
                    && ((state.unit.charges > 0 || GameState.fighters[GameMenu.playerSlot].powerLevel >= GameState.layerTable.length - 1) && GameState.current.winner == GameMenu.activePlayer || GameState.current.winner == GameMenu.playerSlot)) {
                if (GameState.current.winner == GameMenu.activePlayer) {
                    GameMenu.showLevelProgress();
                }
                GameMenu.changeScreen(!GameMenu.bestReached ? 21 : arcadeScreen);
                return;
            }
            // In this online result case the method always returns, so the transition does not
            // advance. Result codes are 1 for a local win, 2 for a remote win, 3 for a draw
            // (winner 2) and 4 otherwise.
            if (GameState.current.transition > 0.5F && NetSession.mode > 0 && NetSession.matchType == 1 && GameState.current.winner >= 0) {
                if (NetSession.mode == 1 && NetSession.localPeer.index >= 0) {
                    int netState = NetSession.peekType();
                    if (netState != 4 && netState != 5) {
                        return;
                    }
                    NetSession.remotePeer.status = 0;
                    DialogPanel dialog = NetSession.dialog;
                    dialog.step = 0;
                    GameMenu.processDialog(dialog, false);
                    GameState.current.roundCount++;
                    if (NetSession.countPeers((NetPeer[]) null) > 0) {
                        int winner = GameState.current.winner;
                        if (winner == 2) {
                            resultCode = 3;
                        } else if (winner != NetSession.localPeer.index) {
                            resultCode = GameState.current.winner == NetSession.remotePeer.index ? 2 : 4;
                        }
                        NetSession.sendResult(resultCode, 0);
                    } else {
                        GameMenu.changeScreen(22);
                    }
                }
                return;
            }
            GameState state1 = GameState.current;
            if (state1.transition > 0.5F && state1.modeFlags == 10 && state1.winner >= 0) {
                NetSession.localPeer.status = 0;
                NetSession.remotePeer.status = 0;
                DialogPanel dialog = NetSession.dialog;
                dialog.step = 0;
                GameMenu.processDialog(dialog, false);
                GameMenu.changeScreen(22);
                return;
            }
            GameState state2 = GameState.current;
            // Negative speed fades back to 0 and stops. Past 1 the round is ending.
            state2.transition += state2.transitionSpeed;
            float progress = state2.transition;
            if (progress < 0.0F) {
                state2.transition = 0.0F;
                state2.transitionSpeed = 0.0F;
            } else if (progress > 1.0F) {
                if (NetSession.mode == 1) {
                    // Waits for a type 4 message. transition has already advanced this frame, so
                    // it keeps growing while waiting.
                    if (NetSession.peekType() != 4) {
                        return;
                    }
                    int winner = GameState.current.winner;
                    int result = winner == 2 ? 3 : winner == NetSession.localPeer.index ? 1 : GameState.current.winner == NetSession.remotePeer.index ? 2 : 4;
                    GameMenu.processDialog(NetSession.dialog, false);
                    if (NetSession.localPeer.index < 0) {
                        NetSession.disconnect();
                    } else {
                        NetSession.sendResult(result, (int) GameState.current.bonusScore * 2);
                    }
                }
                GameState state3 = GameState.current;
                // The screen change needs transition above 1.5 and either the pending flag or a
                // transition past 100. Clearing the flag stops it from repeating.
                if (state3.transitionPending || state3.transition > 100.0F) {
                    GameState state4 = GameState.current;
                    if (state4.transition > 1.5F) {
                        state4.transitionPending = false;
                        int flags = state4.modeFlags;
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
                                if ((flags & 0x10) != 0 && state4.winner >= 0) {
                                    state4.introStep++;
                                    if (GameMenu.bestReached) {
                                        GameMenu.changeScreen(GameState.fighters[GameState.current.winner].characterId == 8 ? 6 : arcadeScreen);
                                    } else {
                                        GameState state5 = GameState.current;
                                        if (state5.modeFlags == 1041) {
                                            state5.unit.rewardPoints = (int) GameState.fighters[GameMenu.activePlayer].health;
                                            GameMenu.changeScreen(23);
                                        } else {
                                            GameMenu.changeScreen(state5.winner >= 2 ? 18 : resultScreen);
                                        }
                                    }
                                    return;
                                }
                                GameState state5 = GameState.current;
                                int mode = state5.modeFlags;
                                // Mode 6 routes a winner of 2 or more to screen 11. Other modes
                                // send that winner, or any winner with bit 0x1000, to screen 28,
                                // and everyone else goes to screen 4.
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
                                int mode2 = state6.modeFlags;
                                if (mode2 == 512) {
                                    // Java masks shift distances to 5 bits, so courseIndex 32
                                    // would set bit 0 again.
                                    state6.unlockedCourses |= 1 << GameMenu.courseIndex;
                                    GameState state7 = GameState.current;
                                    state7.introStep = Math.max(state7.introStep, 3);
                                    GameMenu.changeScreen(19);
                                    GameState.notifyEvent((Fighter) null, 13, GameMenu.courseIndex);
                                    GameMenu.saveGame();
                                    GameLoader.reloadProgress();
                                } else if (mode2 != 24576) {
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
        // Simulation is skipped only while the fade runs forward.
        if (GameState.current.transitionSpeed > 0.0F) {
            return;
        }
        GameState.impactFrames = 0;
        GameState.currentFighter.slots[0].busy = 0;
        GameState.otherFighter.slots[0].busy = 0;
        float step = GameState.frameStep;
        GameState.shiftAmount = GameState.current.offset > 0 && GameState.shakeEnabled ? -GameState.current.offset : 0.0F;
        Fighter first = GameState.currentFighter;
        // attackLevel is weighted by 256, so it outranks any attackPhase below 256. For example,
        // level 1 phase 3 (259) beats level 0 phase 200. The fighter with higher priority is drawn
        // at 400, in front. Equal priority keeps the previous sides and draw orders.
        first.drawPriority = first.attackPhase + (first.attackLevel << 8);
        Fighter second = GameState.otherFighter;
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
        // Captured before updatePositions. leftSide holds the index of the fighter with higher
        // priority, so that fighter runs the first pass below.
        int firstSide = sides.leftSide;
        int secondSide = sides.rightSide;
        updatePositions();
        SpriteState focus = GameState.current.focusSprite;
        // Once the focus sprite's action ends, both guards reset and the focus is released.
        if (focus != null && focus.action == null) {
            GameState.currentFighter.guardState = 1;
            GameState.otherFighter.guardState = 1;
            GameState focusState = GameState.current;
            focusState.focusSprite = null;
            if (focusState.modeFlags == 24576) {
                GameMenu.enterState(1);
            } else {
                Tween.setArgs(5, (float[]) null);
                Tween.play(5, "T1=1 ( T1-0.05 SetAlpha(#1) Q)20 ..,");
            }
            if (GameState.debugMode) {
                GameEngine.speedLevel = 0;
            }
        }
        Hud.update();
        GameState.updateEffects();
        // The called methods read currentFighter and otherFighter, so these must be set before
        // each call.
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            GameAI.decide(GameState.currentFighter, GameState.otherFighter);
            BattleRules.updateFighters();
        }
        for (int pass = 0; pass < 2; pass++) {
            GameState.currentFighter = GameState.fighters[firstSide];
            GameState.otherFighter = GameState.fighters[secondSide];
            firstSide ^= 1;
            secondSide ^= 1;
            SpriteState[] slots = GameState.currentFighter.slots;
            // Clamps the body slot's delay to exactly 0. The per-fighter timers, stepFighter and
            // the energy drain all test delay == 0.0F, so a small negative leftover would freeze
            // them.
            if (slots[0].delay <= 0.0F) {
                slots[0].delay = 0.0F;
            }
            // Indices 1..10 taken mod 10 visit slots 1 to 9 first and the body slot 0 last. This
            // needs at least ten slots.
            for (int slotIndex = 1; slotIndex <= 10; slotIndex++) {
                SpriteState sprite = GameState.currentFighter.slots[slotIndex % 10];
                GameState.hitBoost = sprite.boostTimer > 0.0F && GameState.shakeEnabled ? 2.0F : 0.0F;
                if (sprite.action != null) {
                    sprite.busy = 0;
                    int waiting;
                    // Opponent flag 0x2000 freezes this fighter's sprites without stepping them.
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
                    // Read as waiting or (not busy and unlinked). A sprite that is delayed or
                    // frozen still runs its queued commands.
                    if (waiting != 0 || sprite.busy == 0 && sprite.linkId == 0) {
                        runCommands(sprite.commands);
                        Fighter owner = GameState.currentFighter;
                        if (owner.linkCount > 0 && sprite.linkId == owner.linkId) {
                            replaceOldSpriteSlot(owner);
                        }
                    }
                    float boost = sprite.boostTimer;
                    if (boost > 0.0F) {
                        sprite.boostTimer = boost - step;
                    }
                } else {
                    // A sprite with no action drops any queued commands.
                    sprite.commands.count = 0;
                }
            }
            if (GameState.currentFighter.guarding) {
                int option;
                Fighter guard;
                // In training mode 32, option 2 keeps the meter full and option 3 keeps it empty.
                // Other positive options leave it untouched.
                if (GameState.current.modeFlags == 32 && (option = GameState.training.option) > 0) {
                    if (option != 2) {
                        if (option == 3) {
                            guard = GameState.currentFighter;
                            guard.guardMeter = 0.0F;
                        }
                    } else {
                        Fighter refilled = GameState.currentFighter;
                        refilled.guardMeter = refilled.stats.guardMax;
                    }
                } else {
                    guard = GameState.currentFighter;
                    float meter = guard.guardMeter;
                    if (meter > 0.0F) {
                        // Outside training, the guard meter drains 0.08 per frame while guarding.
                        // For example, a meter of 1.0 empties in 13 frames.
                        guard.guardMeter = meter - 0.08F;
                        if (guard.guardMeter <= 0.0F) {
                            guard.guardMeter = 0.0F;
                        }
                    }
                }
            }
            Fighter self = GameState.currentFighter;
            if (self.guarding || self.attackPhase > 0) {
                Fighter regen = GameState.currentFighter;
                int delay = regen.regenDelay;
                if (delay > 0) {
                    delay--;
                    regen.regenDelay = delay;
                } else {
                    float target = regen.healthTarget;
                    float health = regen.health;
                    if (target > health) {
                        // After regenDelay runs out, health climbs toward healthTarget each frame.
                        // The step is 0.4 * factor while attacking and 0.05 * factor while only
                        // guarding.
                        regen.health = (regen.attackPhase > 0 ? 0.4F : 0.05F) * GameState.currentFighter.stats.factor + health;
                    }
                }
                int level = GameState.currentFighter.powerLevel;
                // Power levels 0 and 2 get no gauge from this.
                if (level == 1 || level > 2) {
                    addGauge(GameState.currentFighter, 0.5F);
                }
            }
            Fighter drainer = GameState.currentFighter;
            if ((drainer.stateFlags & 0x800) != 0 || drainer.specialMode == 1) {
                Fighter source = GameState.currentFighter;
                if (source.guarding || source.attackPhase >= 0) {
                    // Maps missing health to a stamina curve index 0..9. Health 100 gives 0, and
                    // 40 gives floor(4.8) = 4. Index 9 is reached only when health is -12.5 or
                    // lower. staminaCurve needs at least ten entries.
                    int curveIndex = (int) Math.floor((100.0F - GameState.currentFighter.health) * 8.0F / 100.0F);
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
                    Fighter special = GameState.currentFighter;
                    if (special.specialMode == 1) {
                        // In specialMode 1, the drain is halved below 20 health and removed
                        // otherwise.
                        drain *= special.health < 20.0F ? 0.5F : 0.0F;
                    }
                    if (GameState.currentFighter.attackPhase == 0) {
                        drain *= 0.65F;
                    }
                    Fighter charger = GameState.currentFighter;
                    if (charger.powerLevel > 0 && charger.charging) {
                        if (GameState.otherFighter.slots[0].delay > 0.0F) {
                            drain = 0.0F;
                        }
                        Fighter character = GameState.currentFighter;
                        // Character 5 scales the drain by 0.35 + 0.05 per power level. Every other
                        // character uses 0.2.
                        drain *= (character.characterId == 5 ? character.powerLevel * 0.05F : -0.15F) + 0.35F;
                    }
                    if (GameState.otherFighter.specialMode == 2) {
                        drain *= 0.2F;
                    }
                    if (drain > 0.0F) {
                        Fighter victim = GameState.otherFighter;
                        if (victim.invulnerable == 0) {
                            applyDamage(victim, GameState.currentFighter, GameState.otherFighter.slots[0], -drain, 0);
                        }
                    }
                    Fighter marker = GameState.currentFighter;
                    // Pins healthTarget to current health, so the regen step above does not
                    // restore what this frame took.
                    marker.healthTarget = marker.health;
                }
            }
            Fighter energyOwner = GameState.currentFighter;
            // Only fighters below power level 2 with a flag in 0x1dc05 drain. Flags 0x804 spend
            // real energy, while the others only drain the displayed bar. Everyone else eases the
            // bar toward energy.
            if ((energyOwner.stateFlags & 0x1dc05) != 0 && energyOwner.powerLevel < 2) {
                if (GameState.otherFighter.slots[0].delay == 0.0F) {
                    Fighter user = GameState.currentFighter;
                    if ((user.stateFlags & 0x804) != 0) {
                        user.energy -= user.energyDrain;
                        // displayEnergy takes the raw, possibly negative energy before energy
                        // itself is clamped. That is what lets the check below see a value under 0
                        // and call changeState.
                        if ((user.displayEnergy = user.energy) < 0.0F) {
                            user.energy = 0.0F;
                        }
                    } else {
                        user.displayEnergy -= user.energyDrain;
                    }
                    Fighter drained = GameState.currentFighter;
                    if (drained.displayEnergy < 0.0F) {
                        drained.displayEnergy = 0.0F;
                        changeState(drained, 121861, false);
                    }
                }
            } else {
                Fighter user = GameState.currentFighter;
                float shown = user.displayEnergy;
                user.displayEnergy = GameState.smoothDelta(user.energy - shown) + shown;
            }
            Fighter attacker = GameState.currentFighter;
            int attackTimer = attacker.attackTimer;
            if (attackTimer > 0) {
                attackTimer--;
                attacker.attackTimer = attackTimer;
                if (attacker.attackTimer == 0) {
                    attacker.attackId = 0;
                }
            }
            Fighter ticker = GameState.currentFighter;
            ticker.frameCount++;
            float cooldown = ticker.cooldown;
            if (cooldown > 0.0F) {
                ticker.cooldown = cooldown - step;
            }
            Fighter timers = GameState.currentFighter;
            // Per-fighter timers advance only while this fighter's own body is not delayed.
            if (timers.slots[0].delay == 0.0F) {
                timers.activeFrames++;
                float tintTime = timers.tintTimer;
                // A tintTimer of 255 or more never counts down and so stays on.
                if (tintTime > 0.0F && tintTime < 255.0F) {
                    timers.tintTimer = tintTime - step;
                    if (timers.tintTimer <= 0.0F) {
                        timers.tintTimer = 0.0F;
                        timers.tintColor = 0;
                    }
                }
                Fighter stunned = GameState.currentFighter;
                float stun = stunned.stunTimer;
                if (stun > 0.0F) {
                    stunned.stunTimer = stun - step;
                }
                Fighter recoiling = GameState.currentFighter;
                float recoil = recoiling.recoilTimer;
                if (recoil > 0.0F) {
                    recoiling.recoilTimer = recoil - step;
                }
                Fighter blocking = GameState.currentFighter;
                float block = blocking.blockTimer;
                if (block > 0.0F) {
                    blocking.blockTimer = block - step;
                }
                Fighter cursed = GameState.currentFighter;
                float curse = cursed.curseTimer;
                if (curse > 0.0F) {
                    cursed.curseTimer = curse - step;
                    if (cursed.curseTimer <= 0.0F) {
                        // When a curse expires, the other fighter gains 3 gauge.
                        addGauge(GameState.otherFighter, 3.0F);
                    }
                }
                Fighter slowed = GameState.currentFighter;
                float slow = slowed.slowTimer;
                if (slow > 0.0F) {
                    slowed.slowTimer = slow - step;
                }
                Fighter hasted = GameState.currentFighter;
                float haste = hasted.hasteTimer;
                if (haste > 0.0F) {
                    hasted.hasteTimer = haste - step;
                } else {
                    float hasteFade = hasted.hasteFade;
                    if (hasteFade > 0.0F) {
                        hasted.hasteFade = hasteFade - step;
                    }
                }
                Fighter finisher = GameState.currentFighter;
                float finish = finisher.finisherTimer;
                if (finish > 0.0F) {
                    finisher.finisherTimer = finish - step;
                    if (finisher.finisherTimer <= 0.0F) {
                        Fighter opponent = GameState.otherFighter;
                        if (opponent.reaction >= -1) {
                            opponent.velocity *= 0.33F;
                            triggerFinisher();
                            if (GameState.current.tierCount == 3) {
                                GameMenu.enterState(4);
                            }
                        }
                        Fighter beaten = GameState.otherFighter;
                        beaten.hitStun = 0;
                        // Reaction -2 keeps the finisher from firing again on a later expiry.
                        beaten.reaction = -2;
                        GameState.currentFighter.slots[0].params[5] = 2.0F;
                    } else {
                        // finisherReady is cleared on every frame the timer is still running.
                        finisher.finisherReady = false;
                    }
                }
                Fighter comboOwner = GameState.currentFighter;
                float combo = comboOwner.comboTimer;
                if (combo > 0.0F) {
                    comboOwner.comboTimer = combo - step;
                    if (comboOwner.comboTimer <= 0.0F) {
                        finishCombo(comboOwner, GameState.otherFighter);
                    }
                }
                Fighter armored = GameState.currentFighter;
                int armor = armored.armor;
                if (armor > 0) {
                    armor--;
                    armored.armor = armor;
                }
                Fighter charged = GameState.currentFighter;
                float charge = charged.chargeTime;
                // chargeTime stops counting down once it is at or below 1.
                if (charge > 1.0F) {
                    charged.chargeTime = charge - step;
                }
                Fighter sounder = GameState.currentFighter;
                float soundDelay = sounder.soundDelay;
                if (soundDelay > 0.0F) {
                    sounder.soundDelay = soundDelay - step;
                    if (sounder.soundDelay <= 0.0F) {
                        GameLoader.playSound(sounder.pendingSound);
                        GameState.currentFighter.soundDelay = 0.0F;
                    }
                }
                Fighter locked = GameState.currentFighter;
                int lock = locked.lockFrames;
                if (lock > 0) {
                    lock--;
                    locked.lockFrames = lock;
                }
                Fighter healer = GameState.currentFighter;
                int heal = healer.healFrames;
                if (heal > 0) {
                    heal--;
                    healer.healFrames = heal;
                    // Heals 1 per frame up to 100. The display and target are set to match, so no
                    // bar animates toward the old value.
                    healer.health = Math.min(100.0F, healer.health + 1.0F);
                    Fighter healed = GameState.currentFighter;
                    healed.displayHealth = healed.healthTarget = healed.health;
                }
                Fighter glow = GameState.currentFighter;
                int glowMode = glow.glowMode;
                if (glowMode != 0) {
                    if (glowMode != 1) {
                        if (glowMode == 2) {
                            // A glowTimer of 255 or more keeps mode 2 pulsing indefinitely.
                            glow.tint[3] = GameState.sampleCurve(glow.glowSpeed) * 0.75F;
                            Fighter pulsing = GameState.currentFighter;
                            float glowTimer = pulsing.glowTimer;
                            if (glowTimer < 255.0F) {
                                pulsing.glowTimer = glowTimer - GameState.frameStep;
                                Fighter fading = GameState.currentFighter;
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
                        // Mode 1 moves alpha by glowSpeed each frame. Falling alpha stops at
                        // glowTarget and ends the mode. Rising alpha stops there but stays in mode
                        // 1.
                        tint[3] = alpha + glowSpeed;
                        if (glowSpeed < 0.0F) {
                            float current = tint[3];
                            float target = glow.glowTarget;
                            if (current < target) {
                                tint[3] = target;
                                glow.glowSpeed = 0.0F;
                                glow.glowMode = 0;
                                continue;
                            }
                        }
                        Fighter rising = GameState.currentFighter;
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
        // Effects run for the fighter drawn in front first.
        GameState.currentFighter = GameState.fighters[GameState.current.leftSide];
        runCommands(GameState.currentFighter.effects);
        GameState.currentFighter = GameState.fighters[GameState.current.rightSide];
        runCommands(GameState.currentFighter.effects);
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            checkHit(GameState.currentFighter.slots[0], GameState.otherFighter.slots[0], 0.0F);
        }
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            Fighter seeker = GameState.currentFighter;
            seeker.target = findTarget(seeker, GameState.otherFighter);
        }
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            // A delayed fighter does not step this frame.
            if (GameState.currentFighter.slots[0].delay == 0.0F) {
                stepFighter();
            }
        }
        int hitResult = 0;
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            GameState.otherFighter = GameState.fighters[index ^ 1];
            hitResult |= attack(GameState.currentFighter, GameState.otherFighter);
        }
        int introStage;
        if (hitResult != 0) {
            Fighter victim;
            Fighter scorer;
            // Bit 1 means fighter 0 was hit and bit 2 means fighter 1 was hit. When both are set,
            // the second branch wins, so fighter 1 is the victim and fighter 0 the scorer.
            if ((hitResult & 1) != 0) {
                Fighter[] pair = GameState.fighters;
                victim = pair[0];
                scorer = pair[1];
            } else {
                scorer = null;
                victim = null;
            }
            if ((hitResult & 2) != 0) {
                Fighter[] pair = GameState.fighters;
                victim = pair[1];
                scorer = pair[0];
            }
            int hitLevel = victim.lastMove.definition.hitLevel;
            boolean decisive;
            // Read as (both hit and the victim is local) or (the scorer is local). The round is
            // decided only then. On a mutual hit, the scorer is fighter 0.
            if (hitResult == 3 && victim.controlId == GameState.current.localControlId || scorer.controlId == GameState.current.localControlId) {
                decisive = true;
            } else {
                decisive = false;
            }
            if (decisive) {
                // A null scorer would record winner 2, which the result mapping elsewhere reports
                // as a draw.
                GameState.current.winner = scorer != null ? scorer.side : 2;
                if (GameState.debugMode) {
                    GameEngine.speedLevel = 4;
                }
            }
            if (hitLevel > 0) {
                // Hit levels 1 and 2 give combo level 0, levels 3 and 4 give 1, and level 5 gives
                // 2. The scorer earns comboLevel + 2.
                int comboLevel = (hitLevel - 1) / 2;
                announceCombo(comboLevel, scorer.name, hitResult == 3 ? null : scorer, victim, decisive);
                GameState bonusState = GameState.current;
                if (bonusState.bonusStreak > 0) {
                    bonusState.bonusScore += 2.0F;
                }
                addBonusScore(scorer, (float) (comboLevel + 2));
                if (victim.guardState < 3) {
                    GameLoader.playSound(13);
                }
                GameState.notifyEvent(scorer, 9, 1);
                if (GameState.current.tierCount < 10) {
                    GameMenu.enterState(4);
                }
            } else {
                announceHit(hitResult == 3 ? null : scorer, victim, decisive);
                if (victim.guardState < 3) {
                    GameLoader.playSound(12);
                }
            }
            GameState roundState = GameState.current;
            roundState.roundOver = false;
            roundState.comboLocked = false;
            roundState.flashTimer = 0;
            if (scorer.guardState < 3 && hitResult == 3) {
                scorer.guardState = 2;
            } else if (scorer.guardState > 3) {
                scorer.guardState = 3;
            }
            if (victim.guardState < 3) {
                victim.guardState = 2;
            } else {
                victim.guardState = 3;
            }
            // The bonus is bonusScore * 2, raised to at least one random 40-60 draw and capped at
            // one random 90-105 draw. For example, bonusScore 30 gives 60. bonusScore 10 gives the
            // 40-60 draw, and 70 gives the 90-105 draw.
            int bonus = (int) Math.min(GameLoader.randomRange(90, 105), Math.max(GameLoader.randomRange(40, 60), GameState.current.bonusScore * 2.0F));
            float points;
            if (GameState.current.winner == GameMenu.activePlayer && GameState.current.modeFlags == 17) {
                float scale = damageScales[victim.profile.tier];
                int guard = victim.guardState;
                introStage = 3;
                if (guard >= 3) {
                    Hud.showBonus(GameState.localize("Slash Bonus"), scorer.side == 1, 3);
                    scale *= 1.2F;
                }
                float finalScale = GameMenu.bossMode ? scale * 0.1F : scale;
                GameState scoreState = GameState.current;
                // This replaces the running bonusScore rather than adding to it. Example: bonus
                // 60, tier scale 1.0 and a guarded victim give 72. In boss mode the same hit gives
                // 7.2.
                scoreState.bonusScore = bonus * finalScale;
                scoreState.lastBonus = 0;
                points = scoreState.bonusScore;
                addBonusPoints(scorer, (int) points);
            } else {
                introStage = 3;
                if (NetSession.mode > 0 && NetSession.localPeer.index >= 0 && GameState.current.winner == NetSession.localPeer.index && GameState.current.bonusScore >= 35.0F
                        && NetSession.warnings == 0) {
                    // Uses the bonusScore from before this hit. A matchType 0 win pays half the
                    // bonus, and any other type pays a quarter.
                    points = bonus * (NetSession.matchType == 0 ? 0.5F : 0.25F);
                    addBonusPoints(scorer, (int) points);
                }
            }
        } else {
            introStage = 3;
        }
        for (int index = 0; index < 2; index++) {
            GameState.currentFighter = GameState.fighters[index];
            Fighter mover = GameState.currentFighter;
            int queued = mover.queuedMove;
            if (queued > 0) {
                applyMove(mover, queued, true);
            }
            // Queued moves last one frame and are cleared whether or not one was applied.
            GameState.currentFighter.queuedMove = 0;
        }
        GameState.currentFighter = GameState.fighters[0];
        GameState.otherFighter = GameState.fighters[1];
        updateCamera();
        // Mode checks below compare against the advanced count. These are frame 10 for mode 512,
        // frame 80 for mode 17 and frame 5 for mode 1041.
        GameState.stageFrame++;
        int currentMode = GameState.current.modeFlags;
        if (currentMode == 512) {
            if (GameState.stageFrame == 10) {
                if (GameAI.hasVariation && GameAI.lastVariation != null) {
                    GameAI.color(GameState.fighters[GameMenu.activePlayer], GameAI.lastVariation);
                    GameAI.color(GameState.fighters[GameMenu.playerSlot], GameAI.lastWinText);
                } else {
                    GameAI.loadCourse(GameMenu.courseIndex, 0);
                }
            }
        } else if (currentMode == 17) {
            if (GameState.stageFrame == 80) {
                String message;
                // Hints are shown only while the message queue is empty. Step 3 (5 in slasher
                // mode) shows the commands hint, and step 1 shows the customize hint.
                if (GameState.current.introStep == (GameEngine.slasherMode ? 5 : introStage) && GameState.messageQueue.sp == 0) {
                    GameState.current.introStep++;
                    GameEngine.messageState = 1;
                    GameMenu.idleTicks = 0;
                    message = new StringBuilder().append(GameState.translate(GameEngine.slasherMode ? "DEAR SLASHER!\r" : "KNOW YOUR MOVES!")).append("\r")
                            .append(GameState.translate("Let's check 'BASIC COMMANDS'\rto get really started!")).toString();
                    GameState.queueMessage(message, 1000, messageIcon);
                } else if (GameState.current.introStep != 1 || GameState.messageQueue.sp != 0) {
                    if (GameState.messageQueue.sp != 0 && NetSession.pendingInvite == null) {
                        NetSession.localPeer.request = 0;
                        NetSession.refresh();
                    }
                } else {
                    GameState.current.introStep++;
                    GameEngine.messageState = 1;
                    // The name goes in after translation, so the translated text must keep its %s.
                    message = GameState.translate("DEAR SLASHER!\rIt is best to customize your %s").replace("%s", GameEngine.slasherName)
                            + GameState.translate("\rbefore delving into the heat of battle!");
                    messageIcon = GameEngine.altLayout ? 26 : 12;
                    GameState.queueMessage(message, 1000, messageIcon);
                }
            }
        } else if (currentMode == 1041 && GameState.stageFrame == 5) {
            String advice;
            String text;
            switch (GameState.current.unit.scriptId) {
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
            // Only when the script has no advice does the unit's kind choose a warning. Kind 1
            // gets the soul eater warning and kind 2 the life giver notice.
            if (advice == null && (unit = GameState.current.unit).kind == 1 && unit.charges > 0) {
                warning = "Young Slasher, please listen to me!\r This creature is a &1SOUL EATER&5\r If you lose this match, your soul will be lost &4FOREVER!!!&7|In other words: &1GAME OVER&7";
                advice = GameState.translate(warning);
            } else if (advice == null) {
                UnitRecord record = GameState.current.unit;
                if (record.kind == 2 && record.charges > 0) {
                    warning = "Young Slasher, this is good news!\r This creature is a &7LIFE GIVER&5!\r If you win this match, you may capture its life essence!!&7|In other words: &12000 Medals!&7";
                    advice = GameState.translate(warning);
                }
            }
            if (advice != null) {
                Hud.showAdvice(advice);
            }
        }
        GameState ending = GameState.current;
        int flash = ending.flashTimer;
        if (flash > 0) {
            ending.flashTimer = flash + 1;
            // A running flash counts from 1 and wraps at 55, so sound 22 plays every 54 frames. 0
            // means off.
            if (ending.flashTimer >= 55) {
                ending.flashTimer = 1;
                GameLoader.playSound(22);
            }
        }
        GameMenu.frameCounter++;
        GameState.totalFrames += 1L;
        int statMode = GameState.current.modeFlags;
        if (statMode == 17) {
            // Time counts faster at higher comboRank, by comboRank + 1 per frame.
            GameState.practiceTime += (long) (GameState.current.comboRank + 1);
        } else if (statMode == 1041) {
            GameState.survivalTime += (long) (GameState.current.comboRank + 1);
        }
    }
}
