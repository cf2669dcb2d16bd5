package game;

import app.text.StringUtils;
import game.combo.ComboData;
import game.data.Choice;
import game.data.ComboRecord;
import java.util.Vector;

/**
 * Combo practice flow and player stats.
 */
public class GameMenu extends Engine {
    public static boolean comboMode;
    public static boolean recordMode;
    public static boolean brokenCombo;
    public static boolean challengeMode;
    public static int comboCursor;
    public static int comboIndex;
    public static int activeIndex;
    public static boolean allCombosCleared;
    public static Menu playerStatsMenu = new Menu(Game.localized("PLAYER STATS"), 25, 25, 190, 200, 25, 0.32F, 2);
    public static int[] slotValues = new int[2];
    public static Vector<ComboRecord> combos;
    public static int playerSlot;
    public static int targetSlot;
    public static Choice facingMode;
    public static Choice layoutMode;
    public static Choice gaugeChoice;
    public static Choice comboTarget;

    /**
     * Moves the combo practice flow to {@code state}.
     *
     * <p>Resets hit counters and places the fighters for a new attempt, stores the
     * starting setup of the current combo, and evaluates the attempt when
     * {@code state} is {@code 4}. Unless the screen flags equal {@code 0x6000},
     * only the pending state is cleared.</p>
     *
     * @param state transition id selecting the branch to run
     */
    public static void enterState(int state) {
        // Every transition needs screen flags 0x6000; on any other screen the pending state is
        // dropped and nothing else changes.
        if (Game.instance.screenFlags != 0x6000) {
            Game.instance.pendingState = -1;
            return;
        }
        // While the pending state is 99, states below 1 are ignored, so a reset cannot interrupt
        // it.
        if (Game.instance.pendingState == 99 && state < 1) {
            return;
        }
        // Entering state 1 during replay state 100 only advances to 101 and sets the combo flags
        // to 16; positions, counters and the snapshot are left untouched.
        if (Game.instance.pendingState == 100 && state == 1) {
            Game.instance.pendingState = 101;
            ComboData.current.flags = 16;
            return;
        }
        // Set early so later steps see the new state; the evaluation of state 4 may overwrite it
        // further down.
        Game.instance.pendingState = state;
        // A negative state restores the default bests; bestDamage is in hundredths, so 1500 stands
        // for damage 15.0.
        if (state < 0) {
            ComboData.current.bestStyle = 0;
            ComboData.current.bestDamage = 1500;
            ComboData.current.bestHits = 4;
        }
        // States 0 and below, and replay state 100, start a fresh attempt with cleared counters
        // and hit tables.
        if (state <= 0 || state == 100) {
            for (int player = 0; player < 2; player++) {
                Platform.frameCounts[player] = 0;
                Platform.hitCounts[player] = 0;
                Platform.resetCounts[player] = 0;
                // Each fighter keeps 32 hit entries, and all of them are cleared.
                for (int ii = 0; ii < 32; ii++) {
                    Game.fighters[player].hitIds[ii] = 0;
                    Game.fighters[player].hitFlags[ii] = false;
                }
            }
            Playback.hudText = null;
            Playback.hudTimer = 0;
            ComboData.current.recordedLength = 0;
            Game.instance.outputBuffer.setLength(0);
            Actor playerActor = Game.fighters[playerSlot].actors[0];
            Actor enemyActor = Game.fighters[playerSlot ^ 1].actors[0];
            // Free practice places fighters by the layout choice; combo mode and replay restore
            // the start saved when state 1 was entered.
            if (state != 100 && !comboMode) {
                switch (layoutMode.selected) {
                    case 2:
                        playerActor.posX = playerActor.facing < 0 ? 502.0F : 10.0F;
                        enemyActor.posX = playerActor.facing < 0 ? 462.0F : 50.0F;
                        break;
                    case 1:
                        playerActor.posX = playerActor.facing < 0 ? 82.0F : 430.0F;
                        enemyActor.posX = playerActor.facing < 0 ? 42.0F : 470.0F;
                        break;
                    case 0:
                        // Integer math: slot 0 gives 196 and slot 1 gives 120 + 196 = 316.
                        playerActor.posX = playerSlot * 240 / 2 + 196;
                        enemyActor.posX = (playerSlot ^ 1) * 240 / 2 + 196;
                        break;
                }
                if (targetSlot >= 0) {
                    // The label text without its first character must parse as an integer,
                    // otherwise parseInt throws; a remainder of 50 gives a gauge of 50.0F.
                    Game.fighters[targetSlot].gauge
                            = Integer.parseInt(Game.labels[gaugeChoice.selected].text.substring(1)) * 100.0F / 100.0F;
                    Game.fighters[targetSlot].displayGauge
                            = Game.fighters[targetSlot].gauge;
                    Game.fighters[targetSlot].targetGauge
                            = Game.fighters[targetSlot].gauge;
                }
                Game.fighters[0].solid
                        = false;
                Game.fighters[1].solid
                        = false;
                Game.fighters[0].tilt
                        = 0;
                Game.fighters[1].tilt
                        = 0;
                Game.fighters[0].ready
                        = Platform.defaultFlag;
                Game.fighters[1].ready
                        = Platform.defaultFlag;
                Game.fighters[0].slotIndex
                        = 5;
                Game.fighters[1].slotIndex
                        = 5;
            } else {
                Game.fighters[0].actors[0].posX = ComboData.current.startX0;
                Game.fighters[1].actors[0].posX = ComboData.current.startX1;
                Game.fighters[targetSlot].gauge = ComboData.current.startGauge;
                Game.fighters[targetSlot].displayGauge = ComboData.current.startGauge;
                Game.fighters[targetSlot].targetGauge = ComboData.current.startGauge;
                // Replay always uses facing choice 0 rather than the saved one.
                facingMode.selected
                        = state == 100 ? 0 : ComboData.current.facingChoice;
                if (state == 0) {
                    Game.fighters[0].ready = Platform.defaultFlag;
                    Game.fighters[1].ready = Platform.defaultFlag;
                    Game.fighters[0].slotIndex = 5;
                    Game.fighters[1].slotIndex = 5;
                } else if (state == 100) {
                    // Low bits: slot of each fighter; bit 6: ready flag of fighter 0
                    int flags = ComboData.current.readBits(10);
                    // Bits 0-2 hold fighter 0's slot and bits 3-5 hold fighter 1's; for example
                    // 0x4D gives slots 5 and 1 with fighter 0 ready.
                    Game.fighters[0].slotIndex = flags & 7;
                    Game.fighters[1].slotIndex = flags >> 3 & 7;
                    Game.fighters[0].ready
                            = (flags & 0x40) != 0;
                    Game.fighters[1].ready
                            = false;
                }
            }
            // A state-0 entry after a failed recording turns record mode back on, leaving the
            // other modes; any other state-0 entry leaves record mode.
            if (Game.pendingReset && state == 0) {
                recordMode = true;
                Game.pendingReset = false;
                comboMode = false;
                challengeMode = false;
            } else if (state == 0) {
                recordMode = false;
            }
        }
        if (state < 2 || state == 100) {
            Game.fighters[playerSlot].lift = Game.fighters[0].baseY;
            Game.fighters[targetSlot].lift = 0.0F;
            // Snapshot taken after positions and lifts are final, so it holds the starting setup.
            saveGameState('M');
        }
        if (state == 1) {
            // Only free practice stores the start; in combo mode the loaded start must stay
            // intact. The gauge is truncated to an int.
            if (!comboMode) {
                ComboData.current.startX0
                        = Game.fighters[0].actors[0].posX;
                ComboData.current.startX1
                        = Game.fighters[1].actors[0].posX;
                ComboData.current.startGauge
                        = (int) Game.fighters[targetSlot].gauge;
                ComboData.current.facingChoice
                        = facingMode.selected;
            }
        } else if (state == 4) {
            Fighter activeFighter = Game.fighters[playerSlot];
            if (comboMode) {
                // A combo counts as cleared only at or above the stored hit count; otherwise it
                // ends as broken (state 7).
                if (activeFighter.hits >= ComboData.current.bestHits) {
                    // Ids of the combos not yet cleared, concatenated
                    String remaining = "";
                    for (int iii = 0; iii < combos.size(); ++iii) {
                        ComboRecord combo = combos.get(iii);
                        if (!Game.instance.clearedCombos.contains(combo.id)) {
                            remaining
                                    = StringUtils.newBuilder(remaining).append(combo.id).toString();
                        }
                    }

                    int scoreBonus;
                    if (!Game.instance.clearedCombos.contains(ComboData.current.id)) {
                        StringBuilder builder = new StringBuilder();
                        Game game = Game.instance;
                        game.clearedCombos
                                = StringUtils.appendBoth(builder.append(game.clearedCombos), ComboData.current.id, ";");
                        // The bonus is paid only on the first clear: the larger of randomRange(30,
                        // 40) and half the best style, e.g. style 100 gives at least 50.
                        scoreBonus = Math.max(
                                randomRange(30, 40), ComboData.current.bestStyle / 2
                        );
                    } else {
                        scoreBonus = 0;
                    }
                    Overlay.showBanner(Game.translate("SUCCESS!"));
                    if (Game.saveEnabled) {
                        activeIndex = comboIndex;
                        Game.instance.outputBuffer.setLength(0);
                        Game.instance.outputBuffer.append(ComboData.current.inputData);
                        // The bests are replaced by this attempt even when it is lower; damage is
                        // truncated in hundredths, 12.345 becomes 1234.
                        ComboData.current.bestDamage
                                = (int) (activeFighter.damage * 100.0F);
                        ComboData.current.bestHits = activeFighter.hits;
                        ComboData.current.bestStyle = activeFighter.style;
                        saveCombo(ComboData.current);
                        logError("COMBO RE-SAVED:" + (comboIndex + 1));
                    }
                    updateComboStatus();
                    // Wraps to the first combo after the last; combos must not be empty here.
                    comboCursor = (comboIndex + 1) % combos.size();
                    if (remaining.equals(ComboData.current.id)) {
                        allCombosCleared = true;
                    }

                    if (scoreBonus > 0) {
                        Overlay.awardBonus(activeFighter, scoreBonus);
                    }
                    saveState();
                } else {
                    state = 7;
                }
            } else {
                // comboTarget.selected indexes this array: 0 damage, 1 hits, 2 style; index 3 is
                // always false.
                boolean[] newHighScore = new boolean[4];
                newHighScore[0]
                        = activeFighter.damage * 100.0F > ComboData.current.bestDamage;
                newHighScore[1]
                        = activeFighter.hits > ComboData.current.bestHits;
                newHighScore[2]
                        = activeFighter.style > ComboData.current.bestStyle;
                // Each best is raised on its own, whatever the chosen target.
                if (newHighScore[0]) {
                    ComboData.current.bestDamage
                            = (int) (activeFighter.damage * 100.0F);
                }
                if (newHighScore[1]) {
                    ComboData.current.bestHits
                            = activeFighter.hits;
                }
                if (newHighScore[2]) {
                    ComboData.current.bestStyle
                            = activeFighter.style;
                }
                boolean isRecord = newHighScore[comboTarget.selected];
                if (recordMode) {
                    int hits = activeFighter.hits;
                    // A recording needs more than 2 hits and more than one recorded input to be
                    // offered for saving; otherwise the game resets and recording restarts.
                    if (hits > 2) {
                        if (ComboData.current.recordedLength > 1) {
                            ComboData.current.bestDamage
                                    = (int) (activeFighter.damage * 100.0F);
                            ComboData.current.bestHits = hits;
                            ComboData.current.bestStyle = activeFighter.style;
                            Game.showTimedMessage(
                                    Game.translate(StringUtils.newBuilder("Save Combo#").append(activeIndex + 1).append("?").toString()), 2100, 1, 15
                            );
                        } else {
                            Game.pendingReset = true;
                            Engine.resetGame();
                        }
                    } else {
                        Game.pendingReset = true;
                        Engine.resetGame();
                    }
                } else if (activeFighter.hits > 3 && ComboData.current.recordedLength > 2) {
                    Stats.setStyle(60, 3, 0);
                    StringBuilder sbb = new StringBuilder();
                    sbb.append("T0='");
                    String script;
                    if (isRecord) {
                        sbb.append(Game.translate("NEW COMBO RECORD"));
                        sbb.append("' SetFontColor(FF0000FF) Y0 Y-70 X0 A-320 SetFont(red) Sx12 ");
                        script = "(A+40 PT0Q)8 (Sx+0.025 PT0Q)150 (Sx-4 PT0Q)4 Sx0 ..,    ";
                    } else {
                        sbb.append(Game.translate("TRY HARDER"));
                        sbb.append("' SetFontColor(FF00FFFF) Y0 Y-70 X0 SetFont(red) Sx10 ");
                        script = "(Sx+0.025 PT0Q)150 (Sx-4 PT0Q)4 Sx0 ..,    ";
                    }

                    Stats.showText(60, sbb.append(script).toString());
                    Playback.hudText
                            = "&5" + Game.translate("Total Hits")
                            + ": &4"
                            + activeFighter.hits;
                    // The old best is shown only beside the chosen target, and only when it was
                    // not beaten.
                    if (!isRecord && comboTarget.selected == 1) {
                        Playback.hudText
                                = Playback.hudText + "&1 / " + ComboData.current.bestHits;
                    }
                    Playback.hudText
                            = Playback.hudText
                            + "\r&5"
                            + Game.translate("Total Damage")
                            + ": &6"
                            + (int) (activeFighter.damage * 100.0F);
                    if (!isRecord && comboTarget.selected == 0) {
                        Playback.hudText
                                = Playback.hudText + "&1 / " + ComboData.current.bestDamage;
                    }
                    Playback.hudText
                            = Playback.hudText
                            + "\r&5"
                            + Game.translate("Style Points")
                            + ": &2"
                            + activeFighter.style;
                    if (!isRecord && comboTarget.selected == 2) {
                        Playback.hudText
                                = Playback.hudText + "&1 / " + ComboData.current.bestStyle;
                    }
                    Playback.hudTimer = isRecord ? 3000 : 2000;
                    Engine.playSound(isRecord ? 28 : 25);
                    state = isRecord ? 4 : 5;
                } else {
                    state = 6;
                }
            }
            // Written again because the evaluation may have changed state to 5, 6 or 7.
            Game.instance.pendingState = state;
        }
        // Also catches the broken states set by the evaluation above, which then reset the game.
        if (state == 6 || state == 7 || state == 8) {
            brokenCombo = true;
            Engine.resetGame();
        }
    }

}
