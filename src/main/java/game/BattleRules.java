package game;

import app.debug.ServerConnection;
import app.save.NameList;

/**
 * Input rules of the fight and of the menus: button presses and releases sent by
 * Platform.handleButton, the per-fighter input history that moves are matched against, the
 * pause and save/load state keys of training, and the characters typed into a text field.
 */
public class BattleRules {
    // Button bit per recorded input code 1 to 8 (index 0 is unused). Masks 5 and 6 are set from
    // the fighter's left and right bits before each use.
    public static int[] inputMasks = {0, 1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * A button went down. Codes 1 to 10 are the fight buttons of the fighter in
     * GameState.activeSlot; 27 is the pause/back key and 32 the demo/chat key.
     */
    public static final void handleButtonPress(int code, int bits) {
        int mode = GameState.instance.gameMode;
        if (code == 27) {
            if (GameMenu.currentScreen != 0) {
                // Back: the open menu's back screen, as its -6 item does.
                if (GameMenu.activeMenu != null) {
                    GameMenu.changeScreen(GameMenu.activeMenu.backScreen);
                }
                return;
            }
            // A fight pauses into its menu: screen 8 in training (mode bit 0x20), screen 13
            // otherwise, the screens that the pad setup returns to.
            Platform.pauseRequest = -1;
            GameMenu.changeScreen((mode & 0x20) != 0 ? 8 : 13);
            return;
        }
        if (code == 32) {
            if (GameMenu.currentScreen == 0 && mode == 32) {
                // Training: toggle the pause that shows "SL Load State / BS Save State / K One
                // Frame".
                Platform.pauseRequest = 2;
            } else if (GameMenu.currentScreen == 0 && mode == 512 && BattleAi.pendingText != null && !BattleAi.comboPending) {
                // Tutorial: watch the demonstration of the current step. The course starts again
                // with the player's fighter under the computer's control (controlMode 1, which
                // BattleAi.updateHitCounter gives back at the demonstration's end); at its 10th
                // frame (updateBattle) the fighter plays the course's demonstration input.
                BattleAi.comboPending = true;
                GameState.fighters[GameMenu.activePlayer].controlMode = 1;
                GameLoader.resetGame();
            } else if (ServerConnection.canPlay()) {
                Platform.joinRoomLobby("");
            }
            return;
        }
        if (code < 1 || code > 10) {
            return;
        }
        if (Platform.paused && mode == 32) {
            if (code == 1) {
                GameState.loadState(null, 0, 0);
            } else if (code == 2) {
                GameState.saveState();
            } else if (code == 3) {
                Platform.stepFrame = true;
            }
            return;
        }
        GameState2 fighter = GameState.fighters[GameState.activeSlot];
        boolean[] held = fighter.flags;
        held[code] = true;
        if (code <= 4) {
            // Buttons 1 to 4 are recorded as the letters A to D.
            recordInput(fighter, 'A' + code - 1);
        } else if (code <= 8) {
            recordDirection(fighter);
        }
    }


    /**
     * A button went up; a direction change is recorded as the new direction digit.
     */
    public static final void releaseInput(int code, int bits) {
        if (code < 1 || code > 10) {
            return;
        }
        GameState2 fighter = GameState.fighters[GameState.activeSlot];
        fighter.flags[code] = false;
        if (code >= 5 && code <= 8) {
            recordDirection(fighter);
        }
    }

    /**
     * Records the held direction as a keypad digit seen from the fighter's facing: 6 is forward,
     * 4 back, 8 up, 2 down, 3 down-forward and so on. Neutral (5) is not recorded.
     */
    static final void recordDirection(GameState2 fighter) {
        boolean[] held = fighter.flags;
        int digit = held[fighter.rank] ? 7 : held[fighter.downButton] ? 1 : 4;
        if (held[fighter.tick]) {
            digit += 2;
        } else if (!held[fighter.backButton]) {
            digit += 1;
        }
        if (digit != 5) {
            recordInput(fighter, '0' + digit);
        }
    }

    /**
     * Appends one input to the fighter's 32-entry history: ids holds the input characters,
     * counters the frame each was entered on, groupIndex the next write position and jumpCount the
     * number of inputs recorded this round.
     */
    static final void recordInput(GameState2 fighter, int input) {
        int at = fighter.groupIndex;
        fighter.ids[at] = input;
        fighter.counters[at] = GameState.stageFrame;
        fighter.groupIndex = (at + 1) & 31;
        fighter.jumpCount++;
    }

    /**
     * The last two inputs as (older << 8) | newer when both came within window frames of each
     * other and the newer one is from this frame, else 0. A and C pressed together give 16707 or
     * 17217.
     */
    public static final int recentPairCode(GameState2 fighter, float window) {
        if (fighter.jumpCount < 2) {
            return 0;
        }
        int last = (fighter.groupIndex - 1) & 31;
        int prev = (last - 1) & 31;
        if (fighter.counters[last] != GameState.stageFrame || fighter.counters[last] - fighter.counters[prev] > window) {
            return 0;
        }
        return fighter.ids[prev] << 8 | fighter.ids[last];
    }

    /**
     * Turns this frame's input of GameState.currentFighter into a move: a button entered this frame
     * starts the move whose command ends the input history (the longest match wins); otherwise
     * held directions jump (up), duck (down) or walk (forward, back) from the neutral states.
     */
    public static final void updateFighters() {
        GameState2 fighter = GameState.currentFighter;
        // The per-frame counts the CPU (BattleAi) reads: frames run, frames in the current state
        // (applyMove starts it at 0), and whether the fighter is free to start a move: the neutral
        // states that the held directions work from below.
        fighter.frameCounter++;
        fighter.stateFrames++;
        fighter.canAct = fighter.state == 0 || fighter.state == 1 || fighter.state == 2 || fighter.state == 69;
        if (fighter.tiles == null) {
            return;
        }
        int last = (fighter.groupIndex - 1) & 31;
        boolean fresh = fighter.jumpCount > 0 && fighter.counters[last] == GameState.stageFrame;
        if (fresh && fighter.ids[last] >= 'A' && fighter.ids[last] <= 'D') {
            String history = historyText(fighter);
            KeyLabels best = null;
            int bestLength = 0;
            for (int i = 0; i < fighter.offset; i++) {
                KeyLabels key = fighter.tiles[i];
                if (key.isFn) {
                    continue;
                }
                NameList commands = key.labelSetFor(5);
                for (int j = 0; j < commands.count; j++) {
                    String command = commands.names[j];
                    if (command.length() > bestLength && !command.equals("-") && history.endsWith(command)) {
                        best = key;
                        bestLength = command.length();
                    }
                }
            }
            if (best != null) {
                ActionEffects.applyMove(fighter, best.keyCode, false);
                return;
            }
        }
        int state = fighter.state;
        // Only standing, walking and ducking fighters move by held directions.
        if (state != 0 && state != 1 && state != 2 && state != 69) {
            return;
        }
        boolean[] held = fighter.flags;
        int target = held[fighter.rank] ? 3 : held[fighter.downButton] ? 2 : held[fighter.tick] ? 1 : held[fighter.backButton] ? 69 : 0;
        if (target != state) {
            ActionEffects.applyMove(fighter, target, false);
        } else if (fresh && (state == 0 || state == 2)) {
            // A button without a move of its own still goes through the neutral handling, which
            // turns two buttons pressed together into a block.
            ActionEffects.applyMove(fighter, state, true);
        }
    }

    // The fighter's recent input history as text, oldest first. It goes back from the newest input
    // until two inputs lie more than 15 frames apart, so old inputs do not finish a command.
    static final String historyText(GameState2 fighter) {
        int n = Math.min(fighter.jumpCount, 32);
        int at = (fighter.groupIndex - 1) & 31;
        int kept = 1;
        while (kept < n && fighter.counters[at] - fighter.counters[(at - 1) & 31] <= 15) {
            at = (at - 1) & 31;
            kept++;
        }
        StringBuilder text = new StringBuilder(kept);
        for (int i = kept; i > 0; i--) {
            text.append((char) fighter.ids[(fighter.groupIndex - i) & 31]);
        }
        return text.toString();
    }

    /**
     * Button code of a command character for this fighter: A to D are buttons 1 to 4, and the
     * keypad digits 6, 4, 8 and 2 are its forward, back, up and down buttons. Other characters
     * give 0, which presses nothing.
     */
    public static final int buttonCodeOf(GameState2 fighter, char command) {
        switch (command) {
            case 'A':
            case 'B':
            case 'C':
            case 'D':
                return command - 'A' + 1;
            case '6':
                return fighter.tick;
            case '4':
                return fighter.backButton;
            case '8':
                return fighter.rank;
            case '2':
                return fighter.downButton;
            default:
                return 0;
        }
    }

    /**
     * Button code of a button named in an AI script: a one-character command as for buttonCodeOf,
     * or one of the button labels SL, BS, K, PW, L, R, U, D.
     */
    public static final int resolveButtonName(GameState2 fighter, String name) {
        if (name.length() == 1) {
            return buttonCodeOf(fighter, name.charAt(0));
        }
        for (int i = 1; i < Platform.stateLabels.length; i++) {
            if (Platform.stateLabels[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The opponent's attacking slot that threatens fighter, or null. An attacking slot has a
     * script, a positive attack level, no resolved defence and a nonzero hit scale. With touching
     * set only a slot whose hit boxes already reach fighter's body counts; otherwise the nearest
     * attacking slot is returned.
     */
    public static final SpriteState findOpponentTarget(GameState2 fighter, GameState2 opponent, boolean touching) {
        SpriteState body = fighter.slots[0];
        SpriteState nearest = null;
        float nearestDistance = 0.0F;
        for (int i = 0; i < 10; i++) {
            SpriteState slot = opponent.slots[i];
            if (slot.script == null || slot.extra.atkS <= 0 || slot.extra.defS > 0 || slot.extra.hpScale == 0.0F) {
                continue;
            }
            if (touching) {
                if (ActionEffects.collidesWithHitboxes(slot, body)) {
                    return slot;
                }
                continue;
            }
            float distance = Math.abs(slot.posX - body.posX);
            if (nearest == null || distance < nearestDistance) {
                nearest = slot;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Hands an entered text to the prompt that asked for it; the input flags of
     * GameState.showTextInput tell the prompts apart: 1 chat line, 2 FighterTag, 4 journey
     * fighter name (on screen 28 a replay description), 8 password, 16 new password, 32 e-mail,
     * 256 the current menu's text field.
     */
    static final void submitText(int flags, String text) {
        switch (flags) {
            case 1:
                if (text.length() > 0) {
                    ServerConnection.sendMessage(text);
                }
                break;
            case 2:
                GameMenu.joinRoomLobby(text);
                // the login needs the password too: asked for when none is kept
                if (GameMenu.password.length() == 0) {
                    GameState.runDialogAction(3001);
                } else {
                    ServerConnection.connect();
                }
                break;
            case 4:
                if (GameMenu.currentScreen == 28) {
                    // The description of the replay chosen with button 42 of screen 28.
                    GameMenu.replays.get(GameMenu.comboCount).name = text;
                    GameMenu.saveReplays();
                    GameMenu.updateReplayList(null);
                    break;
                }
                if (GameMenu.currentScreen == 31) {
                    // SEARCH BY FIGHTERTAG (button 43 of screen 31): the newest uploads of that player
                    GameMenu.setLeaderboard((GameState.instance.gameMode == 24576 ? "REP|m;20;" : "REP|c;20;") + text);
                    break;
                }
                GameState.instance.playerUnit.label = text;
                GameMenu.confirmSelection(GameMenu.activePlayer);
                break;
            case 8:
                // the password the login sends; the server requests carry its hash
                GameMenu.password = text;
                GameMenu.menuTextP = GameLoader.hashString(text);
                ServerConnection.connect();
                break;
            case 16:
                GameMenu.newPassword = text;
                break;
            case 32:
                GameMenu.email = GameMenu.pendingEmail = text;
                // a logged-in player registers the e-mail (answer EMAIL); after a refused login
                // (Forgot Password) it asks for a password reset (answer PASSRESET)
                ServerConnection.setCompressedData(GameMenu.playerName, GameMenu.menuTextP, (ServerConnection.canPlay() ? "EMAIL|" : "PASSRESET|") + text);
                break;
            default:
                // the menu's own prompts: GameMenu.pendingInput -1/-2 the new room's name/password
                // (the CREATE A ROOM rows show it), -3 room password, -4 room ID
                if (GameMenu.pendingInput == -1 || GameMenu.pendingInput == -2) {
                    (GameMenu.pendingInput == -1 ? GameMenu.roomNameInput : GameMenu.roomPasswordInput)[0].canonical = text;
                } else if (GameMenu.pendingInput == -3) {
                    ServerConnection.connectTo(GameMenu.playerName, GameMenu.menuTextP, String.valueOf(GameMenu.selectedRoom.id), GameLoader.hashString(text));
                } else if (GameMenu.pendingInput == -4) {
                    ServerConnection.connectTo(GameMenu.playerName, GameMenu.menuTextP, text, "");
                } else if (GameMenu.pendingInput >= 0 && GameMenu.pendingInput < GameState.winQuotes.length) {
                    GameState.winQuotes[GameMenu.pendingInput] = text;
                }
                break;
        }
    }

    /**
     * A character typed into the open text field: 8 deletes the last character, 10 ends the input
     * and keeps the text for the prompt that opened it, 27 cancels it, and any other character is
     * added while the text is shorter than the field's maximum.
     */
    public static final void typeChar(int c) {
        GameState state = GameState.current;
        if (GameState.inputMode == 0 || state.chatText == null) {
            return;
        }
        String text = state.chatText;
        if (c == 27) {
            state.chatText = null;
            GameState.menuState = 0;
            GameState.inputMode = 0;
        } else if (c == 8) {
            if (text.length() > 0) {
                state.chatText = text.substring(0, text.length() - 1);
            }
        } else if (c == 10) {
            // the field closes first, as the answer may open the next prompt
            int flags = GameState.inputMode;
            state.chatText = null;
            GameState.inputMode = 0;
            GameState.menuState = 0;
            submitText(flags, text);
        } else if (c >= 32 && text.length() < state.inputMaxLength) {
            state.chatText = text + (char) c;
            // A masked field shows the newest character for a few frames.
            state.maskChars = 30;
        }
    }
}
