package game;

import app.save.InternedName;

// Switches a fighter to a new move state and resets the per-move data of the fighter and its sprite.
public class ActionEffects extends GameLoader
{
    public static int stateCounter;

    /**
     * Moves the fighter to state jumpSpeed and resets its per-move data. Returns true only when
     * the state is applied. It returns false when the change is refused, or when jumpSpeed is
     * -100, which starts a fade instead. forceChange lifts the same-state rule and the state 10
     * rule, but never the state 65 rule.
     */
    public static final boolean applyMove(GameState2 player, int jumpSpeed, boolean forceChange)
    {

        // Asking for the current state again does nothing unless the change is forced.
        if (!forceChange && player.state == jumpSpeed)
            return false;

        // State 65 can only be left for state 0, even with forceChange.
        if (player.state == 65 && jumpSpeed != 0)
            return false;

        // From state 10, only state 13 is accepted unless the change is forced.
        if (player.state == 10 && jumpSpeed != 13 && !forceChange)
            return false;

        SpriteState sprite = player.slots[0];
        GameState2 opponent = GameState.fighters[1 - player.count];

        // Cleared for every applied change. Only a few later paths set it back to true.
        player.visible = false;

        // Block bonus: applies only when leaving states 28 to 32 with xOffset above 3 and yOffset
        // at least half of xOffset. For example, xOffset 6 with yOffset 3 qualifies. This must run
        // before xOffset and yOffset are zeroed below.
        if (player.xOffset > 3
                && player.state >= 28
                && player.state <= 32
                && player.yOffset >= player.xOffset / 2)
        {
            GameState.instance.bonus += (float) (player.yOffset / 2);

            // The full-block announcement needs yOffset equal to xOffset and xOffset above 4.
            if (player.yOffset == player.xOffset && player.xOffset > 4)
                TrainingHud.showAnnouncement(InternedName.intern("Blockmaster here!"), opponent.count == 1, 3);

            opponent.nextId |= 0x4000;
        }

        player.xOffset = 0;
        player.yOffset = 0;
        sprite.extra.hpScale = 0.0f;
        BattleAi.checkMoveFinished(player, 58);
        // The cases below may rewrite targetState, and only its final value is stored in
        // player.state.
        int targetState = jumpSpeed;

        if (jumpSpeed != -100)
        {
            // Inside this block, "break guard" goes to the state 3 setup and "break resolved"
            // skips it. Leaving the switch normally (states 0 and 2) runs the neutral handling,
            // which can also end in state 3.
            resolved:
            {
                guard:
                {
                    switch (targetState)
                    {
                        case 0:
                        case 2:
                            break;
                        // State 3 skips the neutral handling and goes straight to the state 3
                        // setup.
                        case 3:
                            break guard;
                        // States 6 and 11 set unitX, then share state 59's unpause and contact
                        // update.
                        case 6:
                        case 11:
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
                            player.textUtil.delay = GameState.timing.frameStep * 2;
                            break resolved;
                        case 7:
                            sprite.matrix[1] = 15.0f;
                            sprite.matrix[2] = player.frame.height * player.frame.scale;
                            break resolved;
                        case 9:
                            if (sprite.matrix[5] != 0.0f)
                            {
                                player.textUtil.delay = 0;
                                player.queueEffect(GameLoader.randomRangeSeeded(0, 1) + 1070, 2);

                                if (player.flashTimer < 1.0f)
                                    player.flashTimer = 40.0f;
                            }
                            break resolved;
                        case 10:
                        case 13:
                            // Negative speed turns a request for 10 or 13 into 55.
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

                            // States 4 and 57 only pause the fighter unless speed is negative. In
                            // that case they become 55 and continue into the 55 handling.
                            if (!(player.speed < 0.0f))
                                break resolved;

                            targetState = 55;
                            // fall through
                        case 55:
                        {
                            sprite.extra.hpScale = -1.0f;
                            player.iconId = -1;
                            player.paused = true;

                            if (targetState == 55)
                            {
                                Unit stats = player.stats;

                                // State 55 becomes 62 only when spdS bit 0 is set, cooldown is 0
                                // and speed is positive. Coming from 4 or 57, speed is negative,
                                // so 62 is reached only when 55 is requested directly.
                                if ((stats.spdS & 1) != 0 && stats.cooldown == 0 && player.speed > 0.0f)
                                    targetState = 62;
                            }

                            BattleAi.resetExchange(player, opponent);

                            if (GameState.instance.hintTimer > 0 && player.count == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;
                            break resolved;
                        }
                        case 51:
                        case 52:
                            BattleAi.resetExchange(player, opponent);

                            if (GameState.instance.hintTimer > 0 && player.count == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;

                            if (player.controlType == 1)
                                player.freezeTime = 40.0f;

                            // Row data is reset only when offsetY2 is 0.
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
                            if (player.controlType == 1)
                                player.freezeTime = 40.0f;

                            int opponentState = opponent.state;

                            // The opponent is forced into 55 by a recursive call. Its state is 51
                            // or 52, so none of the refusal rules apply.
                            if (opponentState == 51 || opponentState == 52)
                                applyMove(opponent, 55, true);

                            BattleAi.resetExchange(player, opponent);
                            player.comboStep = 0;
                            player.comboTimer = 0;

                            // Unlike states 51 and 52, rowCount is kept here.
                            if (player.offsetY2 == 0)
                            {
                                player.nextRow = 0;
                                player.prevRow = 0;
                                player.rowStep = 0;
                            }

                            player.queueEffect(3, GameLoader.randomRangeSeeded(1, 3));
                        }
                            // fall through
                        case 8:
                            if (GameState.instance.hintTimer > 0 && player.count == GameState.instance.hintPlayer)
                                GameState.instance.hintTimer = 0;

                            // This check is needed because state 54 falls through into this case;
                            // the state 8 effects must not run for 54.
                            if (targetState == 8)
                            {
                                player.queueEffect(2, 10);
                                player.stance = 3;
                                opponent.hitCount = 0;
                                opponent.recoverRate = 1.0f;
                            }
                            break resolved;
                        case 56:
                            sprite.extra.hpScale = -3.0f;
                            player.paused = false;
                            player.iconId = -1;
                            player.knockTimer = 10.0f;
                            player.unitX = 10.0f;

                            // State 56 becomes 58 on negative speed, but the opponent is still
                            // linked with 56.
                            if (player.speed < 0.0f)
                                targetState = 58;

                            if (player.controlType == 1)
                                player.freezeTime = 60.0f;

                            applyLinkedMove(opponent, 56, false);
                            break resolved;
                        default:
                            break resolved;
                    }

                    // States 0 and 2: neutral handling
                    if (player.speed < 0.0f)
                    {
                        // This goes straight to the page and reset steps, skipping the pausing and
                        // exchange reset done by the 55 case.
                        targetState = 55;
                        break resolved;
                    }

                    // The dead flag makes this fire at most once until something clears it. Stun
                    // on the opponent is 80 at depth 5, 45 at depth 4 and 100 otherwise. The shown
                    // text is two less, e.g. 98.
                    if (!player.dead && player.yIndex > 4 && player.speed < 50.0f)
                    {
                        player.dead = true;
                        addGauge(opponent, 12.0f);
                        int stunAmount = player.depth == 5 ? 80 : (player.depth == 4 ? 45 : 100);
                        // The y value is flipped against 192 and raised by 50.
                        GameState.spawnEffect(sprite.posX, 192.0f - sprite.posY - 50.0f, 13, 0);
                        TrainingHud.showAnnouncement(InternedName.intern("GOD MODE!"), player.count == 1, 2);
                        applyHitThreshold(player, player.slots[0], 1.0f, true);
                        applyHitThreshold(opponent, opponent.slots[0], stunAmount, true);
                        GameState.showText("SetColor(AA000000) ( Z250 Rect() Q)" + (stunAmount - 2) + " .  ", -1);
                        GameLoader.playSound(30);
                        targetState = 19;
                        break resolved;
                    }

                    // 0 means no automatic move was picked. Any other value replaces targetState
                    // below.
                    int autoState = 0;

                    if (player.active
                            && (player.chance == 1 || player.chance == 6 || player.chance == 7))
                    {

                        if (player.chance >= 6)
                        {

                            if (player.page < 0
                                    || player.state == 9
                                    || player.state == 56
                                    || player.state == 59)
                            {
                                String autoMove;

                                if (player.chance == 7)
                                {
                                    autoMove = BattleAi.pickActionFromTable(player, player.textUtil.tableIndex, 2);
                                    // phase cycles 0 to 4 with step. The table pick is kept only
                                    // at phase 0 and only if it contains "D". Otherwise phases 0
                                    // and 1 use "D", and phases 2 to 4 use
                                    // combatCodes[depth][0..2].
                                    int phase = player.textUtil.step % 5;

                                    if (autoMove == null || autoMove.length() == 0 || !autoMove.contains("D") || phase != 0)
                                    {
                                        if (phase < 2)
                                        {
                                            autoMove = "D";
                                        }
                                        else
                                        {
                                            autoMove = BattleAi.combatCodes[player.depth][phase - 2];
                                        }
                                    }

                                    // "C" maps to state 18 with an empty move, so the key search
                                    // below is skipped.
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
                                    // With chance 6, combatCodes[depth] is cycled by step modulo
                                    // 3.
                                    autoMove = BattleAi.combatCodes[player.depth][player.textUtil.step % 3];
                                    autoState = 15;
                                }

                                player.textUtil.step++;
                                ActionEffects.finishCombo(player, GameState.fighters[player.count ^ 1]);

                                // One-letter moves skip the key search and keep autoState at 15.
                                if (autoMove.length() > 1)
                                {
                                    // dir is 1 only when 'A' appears after the first character. It
                                    // is 2 when 'A' is absent or only at the start.
                                    int dir = autoMove.indexOf('A', 0) > 0 ? 1 : 2;
                                    // Both 'A' and 'B' become 'E', so a key may match either the
                                    // original move or this merged form.
                                    String exA = autoMove.replace('A', 'E').replace('B', 'E');

                                    for (int i = 0; i < player.offset; i++)
                                    {
                                        KeyLabels key = player.tiles[i];

                                        if (key.isHeld || key.isFn)
                                            continue;

                                        if (!key.labelFor(1).equals(exA) && !key.labelFor(1).equals(autoMove))
                                            continue;

                                        // Written before the lane check, so a key rejected below
                                        // still leaves dir in matrix[5].
                                        player.slots[0].matrix[5] = dir;

                                        // Key codes 28 to 31 are accepted only if they equal one
                                        // of the fighter's two lane ids plus 28.
                                        if (key.keyCode >= 28
                                                && key.keyCode <= 31
                                                && key.keyCode != player.laneIds[0] + 28
                                                && key.keyCode != player.laneIds[1] + 28)
                                            continue;

                                        autoState = key.keyCode;
                                        break;
                                    }
                                }
                            }
                        }
                        else if (player.textUtil.pending && player.page > 0)
                        {
                            player.textUtil.pending = false;
                            player.visible = true;
                        }
                        else if (player.textUtil.burst > 1
                                && (player.page < 0
                                        || (player.state == 9 || player.state == 56)
                                                && player.textUtil.burst > 2))
                        {
                            String autoMove = null;

                            if (player.textUtil.hits > 0)
                            {
                                autoMove = BattleAi.pickActionFromTable(player, player.textUtil.tableIndex, 2);

                                if (autoMove == null
                                        || autoMove.length() <= 0
                                        || !autoMove.contains("D"))
                                    autoMove = null;
                                else
                                    BattleAi.queueScript(autoMove);
                            }

                            // In scene 1041 with mode 0, a burst needs 2 or 3 hits. Otherwise it
                            // needs 1.
                            int burstHits = GameState.instance.sceneId == 1041 && GameState.instance.settings.mode == 0
                                    ? GameLoader.randomRangeSeeded(0, 1) + 2 : 1;

                            // The random fallback runs with a 65 in 100 chance, or always once
                            // burst is above 3, and only while charge is below 100.
                            if ((autoMove == null
                                    && (GameLoader.randomRangeSeeded(0, 99) < 65
                                            || player.textUtil.burst > 3))
                                    && player.textUtil.charge < 100.0f
                                    && (player.textUtil.hits > 0
                                            || player.textUtil.burst > burstHits))
                                BattleAi.queueScript(BattleAi.combatCodes[player.depth][GameLoader.randomRangeSeeded(0, 2)]);
                        }
                    }

                    if (autoState != 0)
                    {

                        // State 56 is kept so the checks below still see it. Any other old state
                        // is cleared to 0, which skips the per-state effects in the switch.
                        if (player.state != 56)
                            player.state = 0;

                        targetState = autoState;
                    }

                    // player.state still holds the previous state here, or 0 if an automatic move
                    // was chosen.
                    if (player.state == 56)
                        player.unitX = Math.max(player.unitX, 5.0f);
                    else if (player.state == 9)
                    {
                        player.stats.defS = 0;
                        player.visible = true;
                        // Leaving state 9 through neutral stops here, skipping the pair check, the
                        // combo text and the state 3 choice.
                        break resolved;
                    }
                    else
                    {
                        switch (player.state)
                        {
                            case 65:
                            case 57:
                            case 62:
                            case 71:
                                player.unitX = 3.0f;
                                break;
                            case 13:
                            {
                                // Recovering from stun state 13 into neutral pushes both fighters
                                // by 30.
                                GameState.spawnEffect(sprite.posX, 192.0f - sprite.posY - 50.0f, 13, 0);
                                GameState.events.applyEvent(GameLoader.randomRangeSeeded(0, 1) + 1080, 0);
                                TrainingHud.showAnnouncement(InternedName.intern("Stun Recovery"), player.count == 1, 3);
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

                    int terminalPair = BattleRules.recentPairCode(player, 3.0f);

                    // A matching pair code overrides any target chosen so far, including an
                    // automatic move, with state 9.
                    if (terminalPair == 17217 || terminalPair == 16707)
                    {
                        targetState = 9;

                        sprite.matrix[1] = sprite.posY > 10.0f
                                ? 2.0f
                                : (player.flags[GameState.events.index] ? 1.0f : 0.0f);

                        sprite.matrix[15] = player.facing;
                        sprite.matrix[0] = 0.0f;
                        sprite.matrix[5] = 0.0f;
                        sprite.matrix[2] = 7.0f;
                        sprite.matrix[3] = 7.0f;
                        sprite.matrix[4] = 10.0f;
                        TrainingHud.setFlash(player, GameEngine.flashColor,0.08F, 1.0F, 0.0F);
                    }

                    if (player.count == 0
                            && GameState.instance.comboHits > 0
                            && GameState.instance.hitPending > 0)
                    {
                        // The combo text is only kept for fighter 0.
                        GameState.instance.comboText = String.valueOf(player.jumpCount - GameState.instance.comboHits);
                        GameState.instance.hitPending = 0;
                    }

                    if (GameState.instance.textTimer > 0 && player.count == 0)
                        GameState.instance.textTimer = 0;

                    player.paused = false;

                    // Only neutral targets 0 and 2 go on to the choice between 2, 0 and 3.
                    if (targetState != 0 && targetState != 2)
                        break resolved;

                    if (player.flags[player.index]
                            && player.stance == 1)
                    {
                        sprite.matrix[5] = 0.0f;
                        targetState = 2;
                        break resolved;
                    }

                    // State 3 needs flags[rank], stance 1 on both fighters, and bit 0x40 of order
                    // clear.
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
                sprite.posY = 11.0f;

                // Frame 1 if flags[tick] is set, else 2 if flags[altIndex] is set, else 0.
                float visibilityFrame = player.flags[player.tick] ? 1.0f : (player.flags[player.altIndex] ? 2.0f : 0.0f);
                sprite.matrix[5] = visibilityFrame;
                GameLoader.playSound(16);

                if (GameState.instance.menuState == 1 && player.count == GameMenu.activePlayer)
                    GameMenu.enterState(2);
            }

            // page comes from the final target. 16 to 18 give 1, 20 to 22 give 5, 23 to 26 give 3,
            // and 27 to 41 give 8. State 19 and unlisted states stay at 0.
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
                        TrainingHud.showAnnouncement(InternedName.intern("Reversal"), player.count == 1, 1);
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
                // A negative, even page marks hit states. It skips the positive-page work and
                // clears group.
                player.page = Integer.MIN_VALUE;
                player.bias = 0;
                player.aux0 = 0;
                opponent.aux0 = 0;
            }

            // An even page clears group. An odd page turns a positive group into -1.
            if ((player.page & 1) == 0)
                player.group = 0;
            else if (player.group > 0)
                player.group = -1;

            if (player.page > 0)
            {
                if (player.heading > 0)
                    player.heading++;

                player.quality = 0;

                if (sprite.posY == 10.0f)
                    updateContact(player.slots[0], player, opponent);

                if (player.rows > 0 && player.iconId < -1)
                {
                    int opponentState = opponent.state;

                    // rows counts down only while the opponent is in 55 or 64. Reaching 0 clears
                    // iconId to -1.
                    if ((opponentState == 55 || opponentState == 64) && --player.rows <= 0)
                        player.iconId = -1;
                }

                float recoil = player.recoil;

                if (recoil > 0.0f)
                {
                    player.pivot -= recoil;
                    player.recoil = 0.0f;
                    onRecoilApplied();
                }

                if (player.count == GameMenu.activePlayer)
                {
                    if (GameState.instance.menuState == 1)
                        GameMenu.enterState(2);

                    if (GameState.instance.menuState >= 2)
                    {
                        // Menu notation: 24 to 27 give "9A" to "9D", 20 to 23 give "2A" to "2D",
                        // and 16 to 19 give "A" to "D". For example, 21 gives "2B".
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

            if ((player.page & 1) != 0 && targetState != 15)
            {
                GameLoader.playSound(GameLoader.randomRangeSeeded(0, 1) + 9);
                // Event 1 is used for 17, 21, 25 and 70. Every other odd-page target uses event 0.
                int eventIndex = targetState == 17
                        || targetState == 21
                        || targetState == 25
                        || targetState == 70 ? 1 : 0;

                GameState.events.applyEvent(eventIndex, 1);
            }

            // The state is stored only after every step above has read the previous one.
            player.state = targetState;

            if (targetState != 64 && targetState >= 0 && targetState < 72)
                player.unitName = GameState.moveNames[targetState];

            player.variant = 0;

            // Assumes scratch holds at least 16 entries.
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
            sprite.script = Batch.POOL[player.depth].data.durations[targetState];
            sprite.cursor = 0;
            sprite.stateMask = 0;
            sprite.hAlign = 0;
            sprite.vAlign = 0;
            sprite.filterMode = 0;
            sprite.wrapMode = 0;
            sprite.anchor = 0;
            sprite.clipCount = 0;

            Unit stats = sprite.extra;
            stats.atkS = 0;
            stats.levelS = 0;
            // costS resets to -1, not 0.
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
        GameState game = GameState.instance;
        // The fade starts from 0 at 0.05 per step.
        game.fadeSpeed = 0.05f;
        game.fadeAmount = 0.0f;
        game.fading = true;

        if (game.musicTrack >= 0)
            GameLoader.playSound(17);

        // The fade is started, but the state is left unchanged, so false is returned.
        return false;
    }

}
