/*
 * Drives computer-controlled fighters and checks the training mode's attack sequences. runAiFrame
 * is the per-frame entry point and sets the shared static fields (playerUnit, opponentUnit,
 * aiState, GameState.currentFighter and GameState.opponentFighter) that almost every other method
 * here reads. For a full AI fighter it works out distance and range flags, pushes fallback scripts
 * through runScript, drains the command stack with executeScriptQueue and then advances
 * runStateMachine. Every move reaches the game as a bit in Platform.buttonFlags, set or cleared
 * through addPendingInput and clearActionBit. In training, setupAttackTurn parses one combat entry
 * into the move arrays, and the move, hit and counter callbacks call updateHitCounter to advance
 * through its steps.
 */
package game;

import app.text.StringUtils;
import app.save.NameList;
import game.ui.Overlay;

public class BattleAi extends GameState {

    /**
     * Slot 0 sprite of the fighter being processed. runAiFrame sets it at the start of each call,
     * and the state machine and chooseAction read its height and matrix.
     */
    public static SpriteState playerUnit;
    /**
     * Slot 0 sprite of the opposing fighter, also set at the start of runAiFrame. Its position,
     * velocity and hpScale feed every distance and range flag.
     */
    public static SpriteState opponentUnit;
    /**
     * What the guard and counter states react to: a projectile, a sprite from
     * BattleRules.findOpponentTarget, or null. hasNoTarget sets it back to null once its script is
     * gone or its hpScale is no longer positive.
     */
    public static SpriteState targetUnit;
    /**
     * Projectile or opponent sprite already handled in state 7, so the same threat does not
     * trigger a new reaction every frame. It is dropped once its script is null or its hpScale is
     * at or below 0.
     */
    public static SpriteState pendingTarget;
    /**
     * AI state of the fighter being processed. The static helpers read it without taking a
     * fighter, so a caller must set it first. runScript switches it when given a fighter, and
     * runAiFrame leaves it null after the full AI path.
     */
    public static AiState aiState;
    /**
     * Index of the training entry being performed. It starts at -1, and updateHitCounter passes
     * currentEntry + 1 to setupAttackTurn to go on to the next entry.
     */
    public static int currentEntry = -1;
    /**
     * Null unless the settings cell holds a quote character. In that case setupAttackTurn fills it
     * with the last data cell and drops that cell from the move list.
     */
    public static String pendingText;
    /**
     * Token script from the fifth '/' field of the most recently parsed move cell, or null when
     * that cell has no such field.
     */
    public static String pendingEffect;
    /**
     * When true, finishing the last step restarts the same sequence through resetMoveState instead
     * of loading the next entry. setupAttackTurn, the reset branch of updateHitCounter and the
     * 'H0' token set it to false.
     */
    public static boolean comboPending;
    /**
     * Shared scratch array for GameLoader.splitOn, holding up to 64 fields. setupAttackTurn and
     * runScript both overwrite it, so its contents are valid only until the next split.
     */
    public static String[] splitBuffer = new String[64];
    /**
     * The ';' cells of the current attack code: an optional settings cell, the title, the move
     * cells, and an optional trailing text cell.
     */
    public static String[] moveDataCells = new String[16];
    /**
     * Per-step tag compared with the key of the player's sprite or attack template. Like the three
     * arrays below it, it is indexed by step number, which caps a sequence at 16 steps.
     */
    public static String[] moveTags = new String[16];
    /**
     * Per-step char code of the first character of the move cell. checkMoveFinished, onReceiveHit
     * and checkCounterAttack compare it with fixed numbers such as 42, 45, 49 and 71.
     */
    public static int[] moveTypes = new int[16];
    /**
     * Per-step number of times the move must be done. setupAttackTurn stores 1 when the cell gives
     * 0 or no count.
     */
    public static int[] moveRepeats = new int[16];
    /**
     * Per-step display name without its leading type character. updateHitCounter appends an
     * "(n/m)" progress suffix to it.
     */
    public static String[] moveLabels = new String[16];
    public static final String[][] combatCodes = {
            {"46B", "C", "22A"}, {"26A", "26C", "26B"}, {"26A", "24C", "26C"},
            {"24A", "26B", "26C"}, {"26C", "46A", "46B"}, {"26C", "24A", "24A"},
            {"26B", "22C", "24A"}, {"26A", "26B", "46C"}, {"22B", "22A", "26C"},
            {"22B", "22C", "46C"}};
    /**
     * Indexed [pressure > 0 ? 1 : 0][difficulty], and rolled by rollWeighted over three buckets in
     * state 7. Bucket 0 does nothing, 1 starts state 5 and 2 starts a counter or state 6. Only the
     * first two weights matter because the last bucket takes the rest. For {60, 15, 5}, a roll
     * under 60 gives 0, a roll under 75 gives 1, and anything else gives 2. State 6 also reads the
     * first weight as its continue threshold.
     */
    public static final int[][][] moveWeights = {
            {{60, 15, 5}, {35, 45, 20}, {10, 50, 40}, {1, 49, 50}, {1, 40, 59}},
            {{50, 25, 5}, {30, 50, 20}, {5, 45, 50}, {1, 39, 60}, {1, 24, 74}}};
    /**
     * Indexed [pressure > 0 ? 1 : 0][difficulty], and rolled over four buckets in chooseAction.
     * Buckets 0 to 2 pick a column of the action table row, and bucket 3 means no move. For {40,
     * 25, 5, 30}, a roll under 40 gives column 0, under 65 gives 1, under 70 gives 2, and anything
     * else gives 3.
     */
    public static final int[][][] defenseWeights = {
            {{40, 25, 5, 30}, {40, 25, 25, 20}, {35, 25, 30, 10},
                    {33, 33, 33, 0}, {33, 33, 33, 0}},
            {{50, 20, 10, 20}, {25, 30, 35, 10}, {20, 20, 60, 0},
                    {10, 10, 80, 0}, {3, 3, 95, 0}}};
    /**
     * Input scripts picked by index minus 16. chooseAction uses them for action indices 16 to 27,
     * and the "act" command uses them for state name indices 16 to 22. For example, index 20 maps
     * to "2+A+A-2-".
     */
    public static final String[] actionCodes = {"A", "B", "C", "D",
            "2+A+A-2-", "2+B+B-2-", "2+C+C-2-", "2+D+D-2-",
            "A", "B", "C", "D"};
    /**
     * One row per character of '|'-separated command scripts, each row ending with "" so that
     * scans stop. runAiFrame only tries entries that start with "if". chooseAction picks among the
     * others at random. A "gN" field in a command pushes entry N-1 of the same row.
     */
    public static final String[][] fallbackScripts = {
            {"walk;40|6+D+D-6-", "act;D_SL|repeat;[1,2]|g1", "act;D_K|repeat;[1,3]|g1", "2+D+D-2-|act;SL|22A", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|26B;26D;22A;44;g1;g3", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]|g1", "act;D_K|repeat;[1,3]|26A;26B", "2+D+D-2-|6+C+C-6-|act;D_SL|act;BS", "act;D_SL|repeat;[1,2]|act;SL|26A;8 #12 26A", "act;D_SL|repeat;[1,2]|act;SL|g1", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|26B;44;46A;46B;g1;g2;g3;g4;g5;g6", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]|walk;40|6+D+D-6-", "act;D_BS|repeat;[1,3]", "2+D+D-2-|act;D_K|act;D_SL|26A", "act;D_SL|act;D_K|repeat;[1,3]|g4;66", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|46A;26A;24C;44;426C;g1;g2;g4", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]|g1", "act;D_SL|repeat;[1,3]|44", "2+D+D-2-|act;D_K|act;K|22B", "walk;40|act;D_SL|22B|6A|act;SL|22B|g4", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|22A;22B;24C;44;26B;44;g1;g2;g3;g4", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]", "act;D_SL|repeat;[1,2]", "2+D+D-2-|act;D_SL|repeat;[1,3]", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|24A;24B;46A;44;44;g1;g2", ""},
            {"act;D_K|repeat;[1,3]|44", "act;D_SL|repeat;[1,3]", "act;SL|act;D_K|act;SL|act;D_K|act;SL|act;D_K|act;SL|walk;40|6+D+D-6-", "2+D+D-2-|act;D_K|act;SL|walk;40|6+D+D-6-", "if;ai.fell|walk;[40,60]|waitfor;ai.canbehit|46C;24A;44;g1;g3", ""},
            {"act;D_K|repeat;[1,3]|walk;40|6+D+D-6-", "act;D_SL|repeat;[1,3]", "2+D+D-2-|act;D_K|act;D_SL|26A|act;D_K|act;D_SL|26B;g1;26D", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|26A;26B;28A;24C;26C;g1", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]|g1", "act;D_SL|repeat;[1,3]", "2+D+D-2-|act;D_K|act;D_SL|26A|act;BS", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|24C;46C;462A;462B;44;46C;66;g1;g2;g3", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,2]|g1", "act;D_SL|repeat;[1,2]|BS", "act;SL|repeat;[1,2]|D_BS", "22B|repeat;[1,2]|46A", "2+D+D-2-|act;D_SL|26C;26A|22A;22B", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|22B;22B;62A;44;44;g1;g2;g3;g4;g5", ""},
            {"walk;40|6+D+D-6-", "act;D_K|repeat;[1,3]|g1", "act;D_K|repeat;[1,3]|26A;26B", "2+D+D-2-|6+C+C-6-|act;D_SL|act;BS", "act;D_SL|repeat;[1,2]|act;SL|26A;8 #12 26A", "act;D_SL|repeat;[1,2]|act;SL|g1", "if;ai.fell|walk;[45,65]|waitfor;ai.canbehit|26B;22B;26A;44;24A;46C;24A;g1;g3;g4", ""}};

    /**
     * Reached from negative action table entries, where -n selects index n-1. An entry with no '|'
     * is used as a plain input script. An entry with '|' is pushed through runScript, so
     * "if;ai.p2|8 #18 26D" queues its input only while special 2 is equipped and powered.
     */
    public static String[] specialScripts = {
            "8 #12 26A", "if;ai.p2|8 #18 26D", "if;ai.p1|8 #18 24D", "84 #18 B",
            "8 #12 26A", "8 #15 26B", "8 #24 26B"};
    /**
     * Indexed [Platform.highDensity ? 1 : 0][difficulty] to give {min, max} for the delay before a
     * queued input longer than three characters starts. At low density and difficulty 0 the delay
     * is rolled between 16 and 20 frames.
     */
    public static final int[][][] rangeTable = {
            {{16, 20}, {8, 16}, {4, 8}, {0, 1}, {0, 1}}, {{25, 30}, {16, 24}, {8, 15}, {0, 7}, {0, 1}}};
    /**
     * One row per character. Indices 0 to 3 give the action table band for close, near, mid and
     * far range, index 4 is the band state 4 uses when airborne, and indices 5 and 6 are the near
     * and far distances. For character 0, a distance of 100 is neither under 50 nor over 170, so
     * it is mid range and the band is row[2] = 1.
     */
    public static final int[][] thresholds = {
            {0, 0, 1, 1, 2, 50, 170}, {0, 0, 1, 1, 2, 50, 180},
            {0, 1, 2, 2, 3, 50, 180}, {0, 0, 1, 1, 2, 50, 180},
            {0, 1, 2, 2, 3, 50, 180}, {0, 1, 2, 2, 3, 50, 190},
            {0, 0, 1, 1, 2, 50, 180}, {0, 0, 1, 1, 2, 50, 180},
            {0, 0, 1, 1, 2, 50, 150}, {0, 0, 1, 1, 2, 50, 180}};
    /**
     * Indexed [character][band][column]. Columns 0 to 2 are chosen by the defense roll, and column
     * 3 is the counter list, read at opponentUnit.matrix[1] when its first value is positive.
     * Non-negative values are key codes matched against the fighter's tiles: 28 to 32 are special
     * slots and 16 to 27 map into actionCodes. A negative value -n runs specialScripts[n-1].
     */
    public static final int[][][][] actionTable = {
            {
                    {{70, 21, 20, 17, 16, 70, 40}, {33, 37, 40}, {28, 30, 31, 32}, {0}},
                    {{7, 34, 35, 38, 39, 40}, {34, 35, 38, 39, 40, 34, 35, 40}, {40, 29, 31, 32}, {0}},
                    {{24}, {25}, {25}, {0}},
                    {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}},
            {
                    {{70, 21, 20, 17, 16, 18, 70, 22, 40}, {-1, 33, 34, 34, 35, 37, 38, 40}, {28, 29, 30, 31, 32}, {0}},
                    {{7, 34, 34, 34, 35}, {34, 34, 35}, {28, 31}, {0}},
                    {{25}, {36}, {36}, {0}},
                    {{0}}},
            {
                    {{70}, {37, 40}, {28, 30, 32}, {0}},
                    {{70, 21, 18, 20, 17, 16, 70, 22}, {33, 34, 35, 40}, {28, 30, 31}, {0}},
                    {{7, 36, 38, 36, 38, 40}, {36, 38}, {30, 31, -2}, {0}},
                    {{25}, {36}, {29}}},
            {
                    {{70, 21, 18, 20, 17, 16, 70, 22, 37}, {33, 33, 37, 36}, {28, 29, 30, 31, 32}, {0}},
                    {{7, 34, 35, 36}, {34, 35, 36}, {36, 28, 32}, {0}},
                    {{25, 26, 24}, {35, 26}, {35, 24}, {0}},
                    {{0}}},
            {
                    {{70}, {37, 37, 38}, {38, 28, 29, 30, 31, 32}, {35, 36, 35}},
                    {{70, 21, 20, 18, 17, 16, 70, 18, 22}, {33, 34, 34, 38, 38}, {38, 29, 30, 31, 32}, {35, 36, 35}},
                    {{7, 33}, {33}, {31, 32}, {35, 36, 35}},
                    {{25, 24, 26}, {37}, {37}, {0}}},
            {
                    {{70, 21, 20, 18, 17, 16, 70, 18, 22}, {34, 35, 38, 40, 35}, {28, 29, 30, 31, 32}, {0}},
                    {{7, 33}, {34, 38, 34, 40}, {28, 30, 31, 32}, {0}},
                    {{7, 33, -4}, {33, 34, 37, -4, 40, 37, -4}, {28, 30, 31, 32}, {0}},
                    {{24, 25, 26}, {25}, {25}}},
            {
                    {{70, 21, 18, 20, 17, 16, 70, 22, 22}, {35, 36, 39, 39}, {28, 29, 30, 31, 32}, {0}},
                    {{7, 35, 33, 40}, {35, 33, 40, 39}, {30, 31, 32}, {0}},
                    {{25, 33, 34, 34}, {26, 34, 38, 37}, {24, 34, 33}, {0}},
                    {{0}}},
            {
                    {{70, 21, 18, 20, 17, 16, 70, 22, 22}, {33, 34, 37, 41}, {29, 30, -3, 32}, {0}},
                    {{7, 35, 34}, {34, 35, 36, 37, 41, 39}, {30, 31, -3, 32}, {0}},
                    {{25}, {26}, {28}, {0}},
                    {{0}}},
            {
                    {{70, 21, 18, 20, 17, 16, 37, 22, 37}, {37, 37, 38}, {28, 29, 30, 31, 32}, {0}},
                    {{39, 36, 36}, {36, 38, 39}, {31, 29}, {0}},
                    {{25, 24}, {24, 25}, {25, 24}, {0}},
                    {{0}}},
            {
                    {{70, 21, 20, 17, 16, 18, 70, 22}, {-4, 33, 34, 37, 38, 39, -4, 39}, {28, 29, 30, 31, 32}, {0}},
                    {{7, 7, -5, -6}, {34, 38, 39, -5}, {30, 31}, {0}},
                    {{25, 24}, {26, 25}, {36, 39}, {0}},
                    {{0}}}

    };

    public static final int[][] pairTable = {
            {1, 0, 3}, {4, 7, 3},
            {0, 3, 3}, {2, 4, 3},
            {1, 6, 3}, {7, 2, 3},
            {8, 8, 3}};
    /**
     * State numbers passed to queueAction when state 7 picks nothing else. Two of the three
     * entries choose state 8 and one chooses state 9.
     */
    public static final int[] randomActions = {9, 8, 8};

    /**
     * Picks a move script from the action table. The row is scanned forwards
     * or backwards at random; each entry is checked against the fighter's
     * move list, height and power. Negative entries refer to special scripts.
     *
     * @param fighter  the fighter choosing an action
     * @param state    range band index
     * @param subIndex column index within the band
     * @return the move script, "" when a special script was run, or null
     */
    public static final String pickActionFromTable(GameState2 fighter, int state, int subIndex) {
        // Same indexing as chooseAction. state is the band row and subIndex is the column inside
        // it.
        int tableLen = actionTable[fighter.character][state][subIndex].length;

        // A random direction, so that no entry near the front of the row always wins when several
        // entries qualify.
        int scanReverse = GameLoader.randomRange(0, 1);
        // In the reverse case loopEnd stays at -1, so the scan stops after index 0 has been
        // checked.
        int loopEnd = -1;
        byte loopStep;
        int scanIdx;
        if (scanReverse == 0) {
            scanIdx = 0;
            loopEnd = tableLen;
            loopStep = 1;
        } else {
            scanIdx = tableLen - 1;
            loopStep = -1;
        }

        KeyLabels moveEntry = null;
        while (scanIdx != loopEnd) {
            int actionIndex = actionTable[fighter.character][state][subIndex][scanIdx];
            // When the fighter cannot act, a negative entry is also looked up as a key code
            // instead of running its special script.
            if (actionIndex >= 0 || !fighter.canAct) {
                moveEntry = null;
                for (int m = 0; m < fighter.offset; m++) {
                    KeyLabels entry = fighter.tiles[m];
                    if (entry.keyCode == actionIndex) {
                        moveEntry = entry;
                        break;
                    }
                }

                // Height test. Below a posY of 20 only entries without isFn pass. At 20 or above
                // only entries marked isHeld or isFn pass.
                if (moveEntry != null
                        && (fighter.slots[0].posY < 20.0F && !moveEntry.isFn
                        || fighter.slots[0].posY >= 20.0F && (moveEntry.isHeld || moveEntry.isFn))) {

                    // Maps specials to slots: 28 and 29 give 0, 30 and 31 give 1, and 32 gives 2.
                    // Entries from 0 to 26 give a negative slotIdx and meet none of the power
                    // clauses below, so this scan never returns them.
                    int slotIdx = (actionIndex - 28) / 2;
                    boolean chosen = false;

                    // The first test only lets a slot 0 or slot 1 index through when it is the
                    // equipped one, specialSlots[slot] + 28. For example, with specialSlots[0] = 1
                    // only 29 passes. The second test needs fury of at least mass for slot 0, fury
                    // of at least furyRed for slot 1, a grounded fighter for slot 2, or any index
                    // above 32.
                    if ((slotIdx < 0 || slotIdx >= 2 || actionIndex == fighter.specialSlots[slotIdx] + 28)
                            && (slotIdx == 0 && fighter.fury >= fighter.mass
                            || slotIdx == 1 && fighter.fury >= fighter.furyRed
                            || slotIdx == 2 && GameState.isGrounded(fighter)
                            || actionIndex > 32)) {
                        chosen = true;
                    }

                    if (chosen) {
                        // Returns the input label for the fighter's control mode. The caller
                        // decides whether to queue it.
                        return moveEntry.labelFor(fighter.controlMode);
                    }
                }
            } else {
                // An entry of -1 selects specialScripts[0].
                String scriptText = specialScripts[-actionIndex - 1];
                // A script with no '|' goes back to the caller as a plain input. A pushed script
                // returns "" to show the stack now holds it. A failed "if" lets the scan go on to
                // the next entry.
                if (scriptText.indexOf("|") < 0) {
                    return scriptText;
                }
                if (runScript(scriptText, null)) {
                    return "";
                }
            }
            scanIdx += loopStep;
        }
        return null;
    }

    /**
     * Initializes a new attack sequence for the player.
     * <p>
     * Parses the combat list entry for the given {@code combatIndex} and
     * {@code entryIndex}, sets up the move data strings and prepares both
     * fighters for the sequence.
     * <p>
     * When all entries have been performed ({@code entryIndex >= count / 2}),
     * shows a "GREAT!" banner and stops.
     *
     * @param combatIndex the combat list index
     * @param entryIndex  which entry
     */
    public static void setupAttackTurn(int combatIndex, int entryIndex) {
        // Reused buffer for building the mirrored key label of each move.
        StringBuffer xBuf = new StringBuffer();
        // Each record keeps its strings in pairs. The even name holds the '|'-separated script
        // lines and the odd name holds the ';'-separated attack code.
        NameList[] tbl = GameLoader.rowsA.records;
        int count = tbl[combatIndex].count;
        // An empty record returns before any fighter or HUD state is touched.
        if (count <= 0) {
            return;
        }

        // A record with count names holds count / 2 entries, so with count 6 entries 0 to 2 run
        // and entry 3 shows the banner.
        if (entryIndex >= count / 2) {
            ActionEffects.showBanner(GameState.localize("GREAT!"));
            // The bonus is only paid while the course's bit is clear in unlockedCourses. Course
            // index 2 gives (2 + 1) * 25 = 75.
            if ((GameState.gameState.unlockedCourses & (1 << GameMenu.courseIndex)) == 0) {
                ActionEffects.awardBonusScore(GameState.fighters[GameMenu.activePlayer], (GameMenu.courseIndex + 1) * 25);
            }
            return;
        }

        String attackCode = tbl[combatIndex].names[entryIndex * 2 + 1];
        // dataPointer is the number of ';' cells. Later steps lower it when the last cell turns
        // out to be text.
        int dataPointer = GameLoader.splitOn(moveDataCells, moveDataCells.length, attackCode, ';');
        GameMenu.stepIndex = 0;
        TrainingHud.trainingTitle = moveDataCells[0];
        ActionEffects.setAnimationFrame(GameState.fighters[GameMenu.activePlayer], 0);

        // Both fighters stop being computer controlled. Control mode 5 marks the performing player
        // and mode 1 the partner, and runAiFrame only drives control mode 1, so only the partner
        // runs token scripts.
        GameState.fighters[0].computerControlled = false;
        GameState.fighters[1].computerControlled = false;
        GameState.fighters[GameMenu.activePlayer].controlMode = 5;
        GameState.fighters[GameMenu.playerSlot].controlMode = 1;

        // Defaults for the entry. The settings cell may override them below.
        GameState.gameState.roundTarget = 1;
        GameState.gameState.hitRule = 1;
        GameState.gameState.bonusRule = 0;
        GameState.gameState.powerRule = 3;
        // The script lines are copied with a null after the last one as an end marker, so n must
        // stay below the length of scriptLines.
        int n = GameLoader.splitOn(splitBuffer, splitBuffer.length,
                GameLoader.rowsA.records[combatIndex].names[entryIndex * 2], '|');
        for (int i = 0; i < n; i++) {
            TrainingHud.scriptLines[i] = splitBuffer[i];
        }
        TrainingHud.scriptLines[n] = null;
        TrainingHud.currentLine = splitBuffer[0];
        // Starts as the number of cells after the first one. It drops by one for a settings cell
        // and again for a text cell.
        TrainingHud.comboSlots = dataPointer - 1;
        TrainingHud.scriptIndex = 0;
        TrainingHud.highlightSlots = 0;
        GameMenu.textScale = 1;

        // From here on aiState is the performing player's state, which is where the step counters
        // live.
        aiState = GameState.fighters[GameMenu.activePlayer].ai;
        aiState.requiredHits = 0;
        aiState.tokenCount = 0;
        aiState.assistMode = 0;
        aiState.holdLength = 0;

        clearFighterState(GameMenu.activePlayer);

        pendingText = null;
        comboPending = false;
        int boardIndex = 1;
        String boardStr = moveDataCells[0];
        // Treats cell 0 as settings only when it is shorter than 8 characters, its first character
        // is below 127 and it is not '~'. Otherwise cell 0 is the title and the move cells start
        // at index 1.
        if (boardStr.length() < 8 && boardStr.charAt(0) < 127 && boardStr.charAt(0) != '~') {
            // the first cell holds settings as letter/digit pairs
            TrainingHud.comboSlots--;
            TrainingHud.trainingTitle = moveDataCells[1];
            String metaStr = moveDataCells[0];
            GameState.fighters[0].idleMode = 0;
            GameState.fighters[0].guardMode = 0;
            GameState.fighters[1].idleMode = 0;
            GameState.fighters[1].guardMode = 0;
            boardIndex = 2;
            for (int mi = 0; mi < metaStr.length(); mi++) {
                // The value is the digit after the letter, or 0 at the end of the string. For
                // example, "B0" sets powerRule to 0 and empties the fury gauge, and mi++ then
                // skips the digit.
                int val = mi + 1 < metaStr.length() ? metaStr.charAt(mi + 1) - '0' : 0;
                switch (metaStr.charAt(mi)) {
                    case 'B':
                        GameState.gameState.powerRule = val;
                        if (val == 0) {
                            GameState.fighters[GameMenu.activePlayer].fury = 0;
                        }
                        mi++;
                        break;
                    case 'c':
                        GameState.fighters[GameMenu.playerSlot].guardMode = val;
                        mi++;
                        break;
                    case 'C':
                        GameState.fighters[GameMenu.activePlayer].guardMode = val;
                        mi++;
                        break;
                    case 'D':
                        aiState.holdLength = val;
                        mi++;
                        break;
                    case 'H':
                        GameState.gameState.hitRule = val;
                        mi++;
                        break;
                    case 'P':
                        GameState2 selF2 = GameState.fighters[GameMenu.activePlayer];
                        ActionEffects.setAnimationFrame(selF2, val);
                        mi++;
                        break;
                    case 'U':
                        GameState.gameState.bonusRule = val;
                        mi++;
                        break;
                    case '#':
                        // Reads two digits. For "#12", val is 1 and charAt(mi + 2) is '2', so the
                        // result is '2' + 10 - '0' = 12. mi then moves past both digits.
                        aiState.requiredHits = metaStr.charAt(mi + 2) + val * 10 - '0';
                        mi += 2;
                        break;
                    case 'Z':
                        // For "Z5" the scale is 5 * 0.05 + 0.75 = 1.0. The digit is not skipped,
                        // so the next pass reads it as a key and it falls to default.
                        GameMenu.textScale = val * 0.05F + 0.75F;
                        break;

                    // Flags a trailing text cell. The actual text is taken after the loop.
                    case '\'':
                        pendingText = "";
                        mi++;
                        break;

                    default:
                        break;
                }
            }
        }

        // The last cell becomes the text, so it is left out of both the step count and the move
        // loop.
        if (pendingText != null) {
            pendingText = moveDataCells[dataPointer - 1];
            TrainingHud.comboSlots--;
            dataPointer--;
        }
        // Adds a hit count line to the title, shown only when a '#' setting asked for hits.
        if (aiState.requiredHits > 0) {
            TrainingHud.trainingTitle = TrainingHud.trainingTitle + "\r(" + String.format(GameState.translate("%d HITS)"), aiState.requiredHits);
        }

        currentEntry = entryIndex;
        // -1 makes the updateHitCounter call at the end of this method start at step 0.
        aiState.stepIndex = -1;
        TrainingHud.labelWidthMax = 50;
        TrainingHud.keyLabelWidthMax = 50;

        // The move cells run from boardIndex up to dataPointer. Step i - boardIndex fills the same
        // index of every per-step array.
        for (int i = boardIndex; i < dataPointer; i++) {
            // The fields of a move cell are the type character plus the label, the key label, an
            // optional repeat count (only when there are more than 3 parts), the tag, and an
            // optional fifth token script. For "Xkick/26A/2/tag" the repeat count is 2 and the tag
            // is "tag".
            int parts = GameLoader.splitOn(splitBuffer, splitBuffer.length, moveDataCells[i], '/');
            TrainingHud.moveLabelsPositive[i - boardIndex] = splitBuffer[1];
            // mirrored direction codes for the other side
            xBuf.setLength(0);
            // Swaps the digits 1 and 3, 4 and 6, and 7 and 9, and leaves every other character as
            // it is. For example, "236A" becomes "214A".
            for (int ci = 0; ci < splitBuffer[1].length(); ci++) {
                char ch = splitBuffer[1].charAt(ci);
                switch (ch) {
                    case '1':
                        ch = '3';
                        break;
                    case '3':
                        ch = '1';
                        break;
                    case '4':
                        ch = '6';
                        break;
                    case '6':
                        ch = '4';
                        break;
                    case '7':
                        ch = '9';
                        break;
                    case '9':
                        ch = '7';
                        break;
                }
                xBuf.append(ch);
            }
            TrainingHud.moveLabelsNegative[i - boardIndex] = xBuf.toString();

            int repeatCount = 1;
            if (parts > 3) {
                repeatCount = Integer.parseInt(splitBuffer[2]);
            }
            // A repeat count of 0 is stored as 1, but the label below still uses the raw count.
            moveRepeats[i - boardIndex] = repeatCount == 0 ? 1 : repeatCount;
            moveLabels[i - boardIndex] = splitBuffer[0].substring(1);
            moveTypes[i - boardIndex] = splitBuffer[0].charAt(0);
            moveTags[i - boardIndex] = parts > 3 ? splitBuffer[3] : splitBuffer[2];

            // The partner's token list is emptied for every cell, so only the last cell with a
            // fifth field leaves a token script running.
            GameState.fighters[GameMenu.playerSlot].ai.tokenCount = 0;
            if (parts > 4) {
                setCurrentMove(GameState.fighters[GameMenu.playerSlot], splitBuffer[4]);
                GameState.fighters[GameMenu.playerSlot].computerControlled = false;
                pendingEffect = splitBuffer[4];
            } else {
                pendingEffect = null;
            }

            // A repeated move shows its progress starting at "(0/n)". updateHitCounter rewrites
            // this label as repetitions are done.
            TrainingHud.labels[i - boardIndex] = splitBuffer[0].substring(1) + (repeatCount > 1 ? " (0/" + repeatCount + ")" : "");
            GameLoader.platform.setFont(GameMenu.colorFont);
            // Label widths are measured at 0.3 scale in each font, keeping the largest value. Both
            // maxima start at 50.
            float labelWidth = GameLoader.platform.measureText(TrainingHud.moveLabels[i - boardIndex]) * 0.3f;
            if (labelWidth > TrainingHud.labelWidthMax) {
                TrainingHud.labelWidthMax = labelWidth;
            }
            GameLoader.platform.setFont(GameMenu.symbolFont);
            labelWidth = GameLoader.platform.measureText(splitBuffer[1]) * 0.3f;
            if (labelWidth > TrainingHud.keyLabelWidthMax) {
                TrainingHud.keyLabelWidthMax = labelWidth;
            }
        }

        GameState.showMessage("", 1000, 0);
        // stepIndex is -1 here, so this call loads the counters and expected move of step 0.
        updateHitCounter();
    }

    /**
     * Advances the AI state machine by one frame for the given state.
     * Each case checks conditions or issues input, then updates
     * {@code aiState.state} to move to the next state.
     *
     * @param state state index (0-9)
     * @return {@code true} if a new action was started
     */
    public static final boolean runStateMachine(int state) {
        // States 1 to 3 are set by executeScriptQueue commands, states 4, 5, 6, 8 and 9 by
        // queueAction, and 0 and 7 by the stack and decision logic.
        switch (state) {
            case 0:
                // State 0 waits for a command from the stack. It releases every button each frame
                // and presses the guard inputs again below while it waits.
                Platform.buttonFlags[GameState.currentFighter.slot] = 0;
                // When not waiting on a full stack, it only leaves for state 7 once the fighter
                // can act and the stack is empty.
                if (aiState.commandCount <= 0 || !aiState.waiting || GameState.currentFighter.state != 0) {
                    if (!GameState.currentFighter.canAct || aiState.commandCount != 0) {
                        return false;
                    }
                    // The stack is done and the fighter can act again: idle, no longer waiting, as
                    // executeScriptQueue leaves an empty stack (else the scripts chooseAction pushes
                    // in state 7 were never run and filled the stack).
                    aiState.waiting = false;
                    aiState.state = 7;
                    return false;
                }
                // After more than 20 frames in the same fighter state, the wait is dropped and the
                // stack is emptied.
                if (GameState.currentFighter.stateFrames > 20) {
                    aiState.waiting = false;
                    aiState.commandCount = 0;
                    aiState.state = 7;
                }

                // With no target it releases and returns to state 7. Otherwise it holds
                // backButton, and holds downButton too when the target's matrix[1] is 1.
                targetUnit = BattleRules.findOpponentTarget(GameState.currentFighter, GameState.opponentFighter, false);
                if (hasNoTarget()) {
                    clearActionBit(GameState.currentFighter.backButton);
                    clearActionBit(GameState.currentFighter.downButton);
                    aiState.state = 7;
                    return true;
                }
                if (targetUnit.matrix[1] != 1) {
                    addPendingInput(GameState.currentFighter.backButton);
                    clearActionBit(GameState.currentFighter.downButton);
                    return false;
                }

                addPendingInput(GameState.currentFighter.backButton);
                addPendingInput(GameState.currentFighter.downButton);
                return false;


            case 1:
                // The timer was set by a "wait" command. When it runs out, control returns to
                // state 0 for the next command.
                if (--aiState.timer <= 0) {
                    aiState.waiting = false;
                    aiState.state = 0;
                    return false;
                }
                return false;

            case 2:
                // The walk is dropped, together with the whole stack, while the opponent's hpScale
                // is positive.
                if (opponentUnit.extra.hpScale > 0) {
                    aiState.waiting = false;
                    aiState.state = 7;
                    aiState.commandCount = 0;
                    return false;
                }

                // close enough to the walk target
                if (aiState.distance > aiState.walkTarget - 5 && aiState.distance < aiState.walkTarget + 5) {
                    aiState.waiting = false;
                    aiState.state = 0;
                    clearActionBit(GameState.currentFighter.tick);
                    clearActionBit(GameState.currentFighter.backButton);
                    return false;
                }

                // Closer than the band means backButton is held. Farther than the band means the
                // tick button is held instead.
                if (aiState.distance < aiState.walkTarget - 5) {
                    clearActionBit(GameState.currentFighter.tick);
                    addPendingInput(GameState.currentFighter.backButton);
                    return false;
                }
                addPendingInput(GameState.currentFighter.tick);
                clearActionBit(GameState.currentFighter.backButton);
                return false;

            case 3:
                // The wait ends on the first frame when the condition stored by "waitfor"
                // evaluates to a non-zero value.
                if (evaluateCondition(aiState.waitCondition) != 0) {
                    aiState.state = 0;
                    aiState.waiting = false;
                }
                return false;

            // State 4 holds tick for the timer that queueAction(4) set. Once the timer runs out,
            // it may pick an action from band thresholds[character][4] while the fighter can act
            // and is above posY 10.
            case 4:
                if (aiState.timer > 0) {
                    aiState.timer--;
                    addPendingInput(GameState.currentFighter.tick);
                    return false;
                }

                if (GameState.currentFighter.canAct && playerUnit.posY > 10) {
                    chooseAction(thresholds[GameState.currentFighter.character][4]);
                }

                clearActionBit(5);
                clearActionBit(6);
                aiState.state = 7;
                aiState.timer = 0;
                return true;

            // Same guard inputs as state 0, but it keeps the existing targetUnit instead of
            // looking for a new one.
            case 5:

                if (hasNoTarget()) {
                    clearActionBit(GameState.currentFighter.backButton);
                    clearActionBit(GameState.currentFighter.downButton);
                    aiState.state = 7;
                    return true;
                }
                if (targetUnit.matrix[1] != 1) {
                    addPendingInput(GameState.currentFighter.backButton);
                    clearActionBit(GameState.currentFighter.downButton);
                    return false;
                }
                addPendingInput(GameState.currentFighter.backButton);
                addPendingInput(GameState.currentFighter.downButton);
                return false;

            // Holds buttons 1 and 3 (plus downButton for a target whose matrix[1] is 1) until the
            // target is gone or the fighter enters state 9.
            case 6:
                if (hasNoTarget() || GameState.currentFighter.state == 9) {
                    // In state 9, the guard continues when the roll exceeds the first weight
                    // of the move row.
                    if (GameState.currentFighter.state == 9 && targetUnit != null && GameLoader.randomRange(0, 100) > moveWeights[aiState.pressure > 0 ? 1 : 0][aiState.difficulty][0]) {
                        queueAction(6);
                        return false;
                    }
                    clearActionBit(1);
                    clearActionBit(3);
                    clearActionBit(GameState.currentFighter.downButton);
                    aiState.state = 7;
                    return true;
                }

                int side = (int) targetUnit.matrix[1];

                addPendingInput(1);
                addPendingInput(3);

                if (side == 1) {
                    addPendingInput(GameState.currentFighter.downButton);
                }
                return false;

            // State 7 is the main decision. It may react to projectiles, counter, rush, close in,
            // choose an attack or fall back to a random state.
            case 7:
                clearActionBit(8);
                clearActionBit(4);

                if (pendingTarget != null) {
                    // Drops the tracked target once its slot is freed (no script) or it no longer hurts.
                    if (pendingTarget.script == null || pendingTarget.extra.hpScale <= 0) {
                        pendingTarget = null;
                    }
                }

                // Projectile reactions need difficulty above 1 or some pressure, a ready fighter
                // and no tracked target. While idleCounter is positive it is counted down instead.
                if (aiState.isReady && pendingTarget == null && (aiState.difficulty > 1 || aiState.pressure > 0)) {

                    if (aiState.idleCounter > 0) {
                        aiState.idleCounter--;
                    } else {
                        // look for an incoming projectile
                        GameState2 selF = GameState.opponentFighter;
                        SpriteState actor = null;
                        // Takes the first of the opponent's slots 1 to 9 that has a script, is
                        // hostile and has a positive hpScale.
                        for (int i = 1; i < 10; i++) {
                            actor = selF.slots[i];
                            if (actor.script != null && actor.hostile && actor.extra.hpScale > 0) {
                                break;
                            }
                            actor = null;
                        }
                        String adjustedValue = null;

                        if (actor != null) {
                            float distF = Math.abs(actor.posX - GameState.currentFighter.slots[0].posX);

                            // Each name list chooses a per-character reply. pickRandomOne and
                            // pickRandomValue return "6" or "5" as state numbers, or a longer
                            // input script.
                            if ("MagicHigh;MagicAir;HugeBomb;BombFast;BombSlow;IceBolt;".contains(actor.name)) {
                                targetUnit = actor;
                                pendingTarget = actor;
                                switch (GameState.currentFighter.character) {
                                    case 0:
                                        adjustedValue = pickRandomOne(6, 5, distF < 130 ? "24A" : "22B");
                                        break;
                                    case 4:
                                        if (distF < 60) {
                                            adjustedValue = pickRandomValue(6, 5);
                                        } else if (distF < 170) {
                                            adjustedValue = "26B";
                                        }
                                        break;
                                    default:
                                        if (distF < 130) {
                                            adjustedValue = pickRandomValue(6, 5);
                                        } else {
                                            adjustedValue = "86 #22 B";
                                        }
                                        break;
                                }
                            } else if (";MagicLow;SneakBombSlow;SneakBombFast;".contains(actor.name)) {
                                targetUnit = actor;
                                pendingTarget = actor;
                                switch (GameState.currentFighter.character) {
                                    case 0:
                                        if (distF < 130) {
                                            adjustedValue = pickRandomOne(6, 5, "86 #19 B");
                                        } else {
                                            adjustedValue = "86";
                                        }
                                        break;
                                    case 4:
                                        if (distF < 60) {
                                            adjustedValue = pickRandomValue(6, 5);
                                        } else if (distF < 160) {
                                            adjustedValue = "26A";
                                        }
                                        break;
                                    default:
                                        if (distF < 130) {
                                            adjustedValue = pickRandomValue(6, 5);
                                        } else {
                                            adjustedValue = "86 #22 B";
                                        }
                                        break;

                                }

                            }
                        }
                        // With no projectile reply, the opponent's main sprite becomes the tracked
                        // target only when its matrix[1] is 1. In that case "2+D+D-2-" is queued
                        // while near or close.
                        if (adjustedValue == null || adjustedValue.length() == 0) {
                            SpriteState[] actors = GameState.opponentFighter.slots;
                            pendingTarget = actors[0];
                            if (actors[0].matrix[1] != 1) {
                                pendingTarget = null;
                            } else {
                                adjustedValue = aiState.isNear || aiState.isClose ? "2+D+D-2-" : null;
                            }
                        }
                        if (adjustedValue != null) {
                            // A one-character reply is a state number, so "6" starts
                            // queueAction(6). A longer reply is queued as input.
                            if (adjustedValue.length() == 1) {
                                int d = adjustedValue.charAt(0) - '0';
                                adjustedValue.substring(1);
                                queueAction(d);
                            } else {
                                queueScript(adjustedValue);
                            }
                            return false;
                        }
                    }
                }
                // This branch runs when there is no live target but an opponent target exists and
                // the fighter can act.
                SpriteState nearest = BattleRules.findOpponentTarget(GameState.currentFighter, GameState.opponentFighter, false);
                boolean noTarget = hasNoTarget();
                if (noTarget && nearest != null && GameState.currentFighter.canAct) {
                    targetUnit = nearest;
                    int canCounter = 0;

                    // Counters are only possible when the counter column of the current band
                    // starts with a positive value.
                    if (actionTable[GameState.currentFighter.character][aiState.rangeBand][3][0] > 0 && aiState.isReady) {
                        canCounter = 1;
                    }

                    int randomMoveWeight = rollWeighted(moveWeights[aiState.pressure > 0 ? 1 : 0][aiState.difficulty], 3);
                    // At difficulty above 1, a fighter with comboState above 0 turns a "do
                    // nothing" roll into 0 or 1 at random.
                    if (randomMoveWeight == 0 && GameState.currentFighter.comboState > 0 && aiState.difficulty > 1) {
                        randomMoveWeight = GameLoader.randomRange(0, 1);
                    }
                    if (randomMoveWeight == 1 && aiState.isReady) {
                        queueAction(5);
                        return true;
                    } else if (randomMoveWeight == 2) {
                        // The counter chance is a roll from randomRange(0, 3) below 1, or below 2
                        // under pressure. If the counter is not taken, state 6 runs instead.
                        if (canCounter != 0 && aiState.isReady && GameLoader.randomRange(0, 3) < (aiState.pressure > 0 ? 2 : 1)) {
                            GameState2 selectedF = GameState.currentFighter;
                            // The counter column is indexed by the opponent's matrix[1], and
                            // findLabel turns the key code into an input.
                            queueScript(selectedF.findLabel(actionTable[selectedF.character][aiState.rangeBand][3][(int) opponentUnit.matrix[1]]));
                            return true;
                        }

                        queueAction(6);
                        return true;
                    }
                } else {
                    float distWA = aiState.distance;

                    // A rush is tried once, at a distance between 90 and 140. rushTried is set
                    // even when the roll under 3 fails, so the window does not fire again until
                    // something else resets the flag.
                    if (distWA > 90 && distWA < 140 && !GameState.opponentFighter.rushTried && aiState.isReady) {
                        GameState.opponentFighter.rushTried = true;
                        if (GameLoader.randomRange(0, 6) < 3) {
                            queueAction(4);
                            return true;
                        }
                    } else if (aiState.isClose && aiState.isReady && aiState.canHitOpponent && GameLoader.randomRange(0, 2) == 0) {
                        queueScript(GameLoader.randomRange(0, 1) == 0 ? "6+D+D-6-" : "4+D+D-4-");
                        return true;
                    } else if (!GameState.opponentFighter.rushTried && aiState.canHitOpponent && playerUnit.posY == 10) {
                        if (aiState.idleCounter > 0) {
                            if (aiState.isReady) {
                                aiState.idleCounter--;
                            }
                        } else {
                            chooseAction(aiState.rangeBand);
                        }
                    }
                }

                // When an earlier step moved to another state, nothing more happens. Otherwise the
                // cooldown timer counts down with buttons 5 and 6 released, and then a random
                // state from randomActions starts.
                if (aiState.state != 7) {
                    return false;
                } else if (aiState.timer > 0) {
                    aiState.timer--;
                    clearActionBit(5);
                    clearActionBit(6);
                    return false;
                }
                queueAction(randomActions[GameLoader.randomRange(0, 2)]);
                return true;


            case 8:
                // Both wander states run the full decision first and return as soon as it starts
                // an action.
                if (runStateMachine(7)) {
                    return false;
                }
                // State 8 stops as soon as the opponent's guardState is positive. Otherwise it
                // holds tick while the timer lasts and the distance is over 40.
                if (GameState.opponentFighter.guardState > 0) {
                    aiState.state = 7;
                    return false;
                } else if (aiState.timer > 0 && aiState.distance > 40) {
                    aiState.timer -= 1;
                    addPendingInput(GameState.currentFighter.tick);
                    clearActionBit(GameState.currentFighter.backButton);
                    return false;
                }
                aiState.state = 7;

                // A higher difficulty gives a shorter wait. At difficulty 2 the roll is between 80
                // and 120 frames.
                aiState.timer = GameLoader.randomRange(120 - aiState.difficulty * 20, 160 - aiState.difficulty * 20);
                return false;

            case 9:
                if (runStateMachine(7)) {
                    return false;
                }
                // State 9 queues "66" each ready frame while the timer lasts and the distance is
                // over 50. After that it takes a short pause of 1 to 10 frames.
                if (aiState.timer > 0 && aiState.distance > 50) {
                    aiState.timer -= 1;
                    if (aiState.isReady) {
                        queueScript("66");
                    }
                    return false;
                }
                aiState.state = 7;
                aiState.timer = GameLoader.randomRange(1, 10);
                clearActionBit(5);
                clearActionBit(6);
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Selects and queues a move for the AI fighter from the action table
     * row {@code subIndex}, retrying until a usable entry is found.
     *
     * @param subIndex action table row index
     * @return {@code true} if a move or script was queued,
     * {@code false} if no move was chosen
     */
    public static final boolean chooseAction(int subIndex) {
        int roll;
        // With pressure above 1 the roll is skipped and column 2 is always used.
        int distanceLevel = aiState.pressure;
        if (distanceLevel > 1) {
            roll = 2;
        } else {
            roll = rollWeighted(defenseWeights[distanceLevel > 0 ? 1 : 0][aiState.difficulty], 4);
        }

        // Bucket 3 means the AI skips attacking for this decision.
        if (roll == 3) {
            return false;
        }

        int i = 0;
        boolean result = false;
        // The loop only ends on an accepted move. Scripts and special scripts return from inside
        // it.
        while (!result) {
            KeyLabels matchedMove = null;
            if (aiState.isNear || aiState.isClose) {

                // When near or close, a roll of 0 from randomRange(0, 2) runs a random
                // unconditional fallback script instead of a table move.
                if (GameLoader.randomRange(0, 2) == 0) {
                    String scriptCode;
                    do {
                        // Draws again until the entry is non-empty and does not start with "if".
                        // The "" that ends each row is never used.
                        scriptCode = fallbackScripts[GameState.currentFighter.character][GameLoader.randomRange(
                                0, fallbackScripts[GameState.currentFighter.character].length - 1)];
                    } while (scriptCode.startsWith("if") || scriptCode.length() <= 0);
                    runScript(scriptCode, null);
                    return true;
                }
            }

            int actionCount = actionTable[GameState.currentFighter.character][subIndex][roll].length;
            // Picks a random entry from the chosen column. i keeps this value for the queueing
            // code after the loop.
            i = actionTable[GameState.currentFighter.character][subIndex][roll][GameLoader.randomRange(0, actionCount - 1)];

            if (i >= 0 || !GameState.currentFighter.canAct) {
                for (int j = 0; j < GameState.currentFighter.offset; ++j) {
                    KeyLabels selectedMod = GameState.currentFighter.tiles[j];
                    if (selectedMod.keyCode == i) {
                        matchedMove = selectedMod;
                        break;
                    }
                }

                // The special entries 28 to 32 need their slot to be equipped and powered before
                // they are used.
                if (i >= 28 && i <= 32) {
                    int preFillIndex = GameState.currentFighter.specialSlots[0] + 28;
                    if (i < 32) {
                        // a special is only usable when it sits in the selected slot
                        boolean allowed = false;
                        int wanted = preFillIndex;
                        // specialRoll values 0 and 1 allow slot 0 specials (28 and 29), and 2
                        // allows slot 1 specials (30 and 31). If the drawn index is not the
                        // equipped one, the equipped index is used only when the same column also
                        // lists it. For example, with specialSlots[0] = 1, a draw of 28 becomes 29
                        // if 29 is in the column.
                        if (i <= 29 && GameState.currentFighter.ai.specialRoll < 2) {
                            allowed = true;
                        } else if (i >= 30 && GameState.currentFighter.ai.specialRoll == 2) {
                            allowed = true;
                            wanted = GameState.currentFighter.specialSlots[1] + 28;
                        }
                        if (allowed && i != wanted) {
                            allowed = false;
                            for (int k = 0; k < actionCount; k++) {
                                if (actionTable[GameState.currentFighter.character][subIndex][roll][k] == wanted) {
                                    i = wanted;
                                    allowed = true;
                                    break;
                                }
                            }
                        }
                        if (!allowed) {
                            // -1 makes the power check below fail, so a new column is rolled.
                            i = -1;
                        }
                    }

                    // Uses the same height rule as pickActionFromTable.
                    if (i >= 28 && i <= 32
                            && (GameState.currentFighter.slots[0].posY < 20.0F && !matchedMove.isFn
                            || GameState.currentFighter.slots[0].posY >= 20.0F && (matchedMove.isHeld || matchedMove.isFn))) {
                        // Slot 0 needs fury of at least mass, slot 1 fury of at least furyRed, and
                        // slot 2 a grounded fighter. Each success draws a new specialRoll for the
                        // next choice.
                        int slot = (i - 28) / 2;
                        if (slot == 0 && GameState.currentFighter.fury >= GameState.currentFighter.mass) {
                            GameState.currentFighter.ai.specialRoll = GameLoader.randomRange(0, 2);
                            result = true;
                        } else if (slot == 1 && GameState.currentFighter.fury >= GameState.currentFighter.furyRed) {
                            GameState.currentFighter.ai.specialRoll = GameLoader.randomRange(0, 2);
                            result = true;
                        } else if (slot == 2 && GameState.isGrounded(GameState.currentFighter)) {
                            GameState.currentFighter.ai.specialRoll = GameLoader.randomRange(0, 2);
                            result = true;
                        }
                    }

                    // After a rejected special, the column is rolled again with the pressure-0
                    // weights, and bucket 3 is skipped so the loop keeps searching.
                    if (!result) {
                        do {
                            roll = rollWeighted(defenseWeights[0][aiState.difficulty], 4);
                        } while (roll == 3);
                    }
                } else if (matchedMove != null && matchedMove.isShifted) {
                    // Shifted moves need heavyCooldown at or below 0 and fury of at least 24. The
                    // new cooldown of 1 to 4 loses one for each move queued through findLabel
                    // below.
                    if (aiState.heavyCooldown <= 0 && GameState.currentFighter.fury >= 24.0F) {
                        int cooldown = -1;
                        if (GameState.currentFighter.canAct) {
                            cooldown = GameLoader.randomRange(1, 4);
                        }
                        aiState.heavyCooldown = cooldown;
                        result = GameState.currentFighter.canAct;
                    }
                } else if (i > 0) {
                    result = true;
                }
            } else {
                // A negative entry runs its special script. A pushed script whose "if" fails lets
                // the loop go on.
                String scriptText = specialScripts[-i - 1];
                if (scriptText.indexOf("|") < 0) {
                    queueScript(scriptText);
                    return true;
                }
                if (runScript(scriptText, null)) {
                    return true;
                }
            }
        }

        GameState.opponentFighter.rushTried = true;
        if (!GameState.currentFighter.canAct) {
            if (GameState.currentFighter.canAct || GameState.currentFighter.fury <= 0 || roll == 0 || (GameState.currentFighter.guardState & 0x8) != 0) {
                return result;
            }
        }

        // A column 1 choice sets matrix[5] of the fighter's sprite to a roll of 1 or 2.
        if (roll == 1) {
            playerUnit.matrix[5] = GameLoader.randomRange(1, 2);
        }
        String script;

        // Indices 16 to 27 use the fixed inputs in actionCodes. Index 7 is only queued from far
        // away, beyond 120 at pressure 0 or beyond 200 at pressure 1. For example, at pressure 0
        // and a distance of 150 it queues "D+C+C-D-". Any other index is queued through findLabel.
        if (i >= 16 && i <= 27) {
            if (!GameState.currentFighter.canAct) {
                return true;
            }
            script = actionCodes[i - 16];
        } else {
            if (i != 7) {
                queueScript(GameState.currentFighter.findLabel(i));
                aiState.heavyCooldown -= 1;
                return true;
            }
            if (!(aiState.pressure == 0 && aiState.distance > 120.0F)
                    && !(aiState.pressure == 1 && aiState.distance > 200.0F)) {
                return true;
            }
            script = "D+C+C-D-";
        }

        queueScript(script);

        return true;
    }

    /**
     * Evaluates a script expression and returns an integer result.
     * Returns 0/1 for conditions, or the number for plain expressions.
     * Supported conditions:<br>
     * ai.fell - the opponent is down<br>
     * ai.canbehit - the opponent can be hit<br>
     * ai.wall &lt;x&gt; - the opponent's wall distance is at most x<br>
     * ai.walk &lt;d&gt; - the distance is within 10 of d<br>
     * ai.p &lt;n&gt; - special n is equipped and has enough power<br>
     * ai.pw &lt;power&gt; - power is at least power<br>
     * ai.cntr - always true<br>
     *
     * @param script script expression to evaluate
     * @return evaluated integer value
     */
    public static int evaluateCondition(String script) {
        int result = 0;
        // Uses ScriptRunner's shared position and source, so each call replaces whatever it was
        // parsing before.
        ScriptRunner.position = 0;
        ScriptRunner.source = script;
        String token = ScriptRunner.readName(0);
        // Text that does not begin with a name is read as a value by ScriptRunner.readValue.
        // runScript uses this for repeat counts, and "wait" and "walk" use it for their numbers.
        if (token.length() == 0) {
            return (int) ScriptRunner.readValue(0);
        }
        if (token.equals("ai")) {
            // Skips the separator after "ai" so that the scan starts at the condition name.
            ScriptRunner.position++;
            int start = ScriptRunner.position;
            int length = ScriptRunner.source.length();
            char ch = ScriptRunner.source.charAt(start);
            int end = start;
            // Collects letters for the name. For "ai.fell" the scan reaches the end of the string
            // and the name becomes "fell".
            for (; ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ScriptRunner.isDelimiter(ch); ch = ScriptRunner.source.charAt(end)) {
                end++;
                if (ScriptRunner.isDelimiter(ch) || end >= length) {
                    break;
                }
            }
            String conditionName;
            if (end >= start) {
                conditionName = ScriptRunner.source.substring(start, end);
                ScriptRunner.position = end;
            } else {
                conditionName = null;
            }
            if (conditionName.equals("fell")) {
                return aiState.opponentFell ? 1 : 0;
            }
            if (conditionName.equals("canbehit")) {
                return aiState.canHitOpponent ? 1 : 0;
            }
            if (conditionName.equals("wall")) {
                return aiState.wallDistance <= ScriptRunner.readValue(0) ? 1 : result;
            }
            if (conditionName.equals("walk")) {
                // For "ai.walk 60" the result is 1 for distances from 50 to 70.
                int targetHeight = (int) ScriptRunner.readValue(0);
                return (aiState.distance < (float) (targetHeight - 10) || aiState.distance > (float) (targetHeight + 10)) ? 0 : 1;
            }
            if (conditionName.equals("p")) {
                // The special number in the script starts at 1, so "ai.p2" compares specialSlots
                // with 1, and each slot needs its own power threshold.
                int move = (int) ScriptRunner.readValue(0) - 1;
                return GameState.currentFighter.specialSlots[0] == move && GameState.currentFighter.fury >= GameState.currentFighter.mass
                        || GameState.currentFighter.specialSlots[1] == move && GameState.currentFighter.fury >= GameState.currentFighter.furyRed ? 1 : 0;
            }
            if (conditionName.equals("pw")) {
                return GameState.currentFighter.fury >= ScriptRunner.readValue(0) ? 1 : result;
            }
            return conditionName.equals("cntr") ? 1 : 0;
        }
        // Any leading name other than "ai" must be an integer literal, or Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(script);
    }

    /**
     * Counts one completed step of the current attack sequence and moves
     * on to the next step or the next entry.
     */
    public static void updateHitCounter() {
        aiState = GameState.fighters[GameMenu.activePlayer].ai;
        // After the last step, further calls only show the banner again.
        if (aiState.stepIndex >= TrainingHud.comboSlots) {
            ActionEffects.showBanner(GameState.localize("GREAT!"));
            return;
        }
        // The first call after setupAttackTurn loads step 0 without counting anything.
        if (aiState.stepIndex < 0) {
            aiState.repeatTotal = moveRepeats[0];
            aiState.repeatDone = 0;
            aiState.stepIndex = 0;
        } else {
            // Each call counts one repetition. With repeatTotal 3, the third call moves to the
            // next step.
            aiState.repeatDone = aiState.repeatDone + 1;
            if (aiState.repeatDone >= aiState.repeatTotal) {
                aiState.stepIndex = aiState.stepIndex + 1;
                // Moving to a step that is not the last one freezes the label of the finished step
                // at its final count and loads the next step's repeat target.
                if (aiState.stepIndex != TrainingHud.comboSlots) {
                    if (aiState.repeatTotal > 1) {
                        TrainingHud.labels[aiState.stepIndex - 1] = moveLabels[aiState.stepIndex - 1] + " (" + aiState.repeatDone + "/" + aiState.repeatTotal + ")";
                    }
                    aiState.repeatTotal = moveRepeats[aiState.stepIndex];
                    aiState.repeatDone = 0;
                    GameLoader.runEvent(24);
                } else if (GameState.fighters[GameMenu.activePlayer].strength >= aiState.requiredHits) {
                    if (aiState.repeatTotal > 1) {
                        TrainingHud.labels[aiState.stepIndex - 1] = moveLabels[aiState.stepIndex - 1] + " (" + aiState.repeatDone + "/" + aiState.repeatTotal + ")";
                    }
                    if (!comboPending) {
                        for (int i = 0; i < 2; i++) {
                            clearFighterState(i);
                        }
                        GameLoader.runEvent(14);
                        // courseIndex serves as the combat record index here, and the entry after
                        // currentEntry is loaded.
                        setupAttackTurn(GameMenu.courseIndex, currentEntry + 1);
                    } else {
                        GameState2 selF = GameState.fighters[GameMenu.activePlayer];
                        resetMoveState(selF);
                        comboPending = false;
                        GameState.fighters[GameMenu.activePlayer].controlMode = 5;
                        GameState.fighters[GameMenu.playerSlot].controlMode = 1;
                        aiState.tokenCount = 0;
                        aiState.tokenIndex = 0;
                        aiState.assistMode = 0;
                        clearFighterState(GameMenu.activePlayer);
                    }
                } else {
                    // Without enough hits, the step goes back to the last move with its count at
                    // 0, so that move must be done again.
                    aiState.repeatDone = 0;
                    aiState.stepIndex = aiState.stepIndex - 1;
                    GameState.fighters[GameMenu.activePlayer].hitPhase = 0;
                    return;
                }
                // Each finished step shrinks the text scale by 0.125, except when the step just
                // completed has move type 45.
                if (aiState.expectedMove != 45) {
                    GameMenu.nudgeScale(-0.125f);
                }
            } else {
                // A partial repetition only updates the counter in the label and flashes the HUD
                // for 20 frames.
                if (aiState.repeatTotal > 1) {
                    TrainingHud.labels[aiState.stepIndex] = moveLabels[aiState.stepIndex] + " (" + aiState.repeatDone + "/" + aiState.repeatTotal + ")";
                }
                TrainingHud.flashTimer = 20;
            }
        }
        // Loads what the checks must see next. The move type and tag of the current step are
        // compared by the callbacks.
        aiState.expectedMove = moveTypes[aiState.stepIndex];
        aiState.expectedAction = moveTags[aiState.stepIndex];
        TrainingHud.highlightSlots = aiState.stepIndex;
    }

    /**
     * Rolls a percentage and returns the bucket it falls into.
     *
     * @param weights percentage weights for each bucket
     * @param count   number of buckets; the last bucket takes the rest
     * @return bucket index from 0 to count - 1
     */
    public static int rollWeighted(int[] weights, int count) {
        // For weights {40, 25, 5, 30} with count 4, a roll of 50 passes 40 but not 65, so it
        // returns 1. The last weight is never read.
        int rand = GameLoader.randomRange(0, 100);
        int rowCount = 0;
        for (int i = 0; i < count - 1; i++) {
            rowCount += weights[i];
            if (rand < rowCount) {
                return i;
            }
        }
        return count - 1;
    }

    /**
     * Returns the first number as text for a roll under 33, the second number under 66, and option
     * otherwise. In state 7 the numbers are state numbers.
     */
    public static String pickRandomOne(int threshold, int defaultValue, String option) {
        int rand = GameLoader.randomRange(0, 100);
        String outcome = option;
        if (rand < 33) {
            outcome = String.valueOf(threshold);
        } else if (rand < 66) {
            outcome = String.valueOf(defaultValue);
        }
        return outcome;
    }

    /**
     * Checks whether the player finished the expected move.
     *
     * @param fighter  the fighter whose move ended
     * @param moveType the finished move type
     */
    public static final void checkMoveFinished(GameState2 fighter, int moveType) {
        // Only the performing player in game mode 512 counts. The finished type must match, and
        // the key of the fighter's main sprite must equal the expected tag.
        if (fighter.slot == GameMenu.activePlayer && GameState.instance.gameMode == 512) {
            AiState moveState = fighter.ai;
            if (moveState.expectedMove == moveType && fighter.slots[0].key.equals(moveState.expectedAction)) {
                updateHitCounter();
            }
        }
    }

    /**
     * Resets AI state for a new turn.
     *
     * @param fighter  the fighter starting a new AI turn
     * @param opponent the opposing fighter
     */
    public static final void beginAiTurn(GameState2 fighter, GameState2 opponent) {
        // Human-controlled fighters keep their state. Only a computer fighter is reset and made
        // the current fighter.
        if (!fighter.computerControlled) {
            return;
        }
        GameState.currentFighter = fighter;
        fighter.ai.state = 7;
        // The first decision waits longer at low difficulty. At difficulty 0 the roll is between
        // 120 and 160 frames.
        fighter.ai.timer = GameLoader.randomRange(120 - fighter.ai.difficulty * 20, 160 - fighter.ai.difficulty * 20);
        fighter.ai.commandCount = 0;
        fighter.ai.waiting = false;
        fighter.ai.specialRoll = GameLoader.randomRange(0, 2);
        fighter.ai.inputQueue = null;
        fighter.ai.sustain = false;
        // Queues the opening input "4268D" only when every roll and check passes. Speed must be
        // below a roll of 1 to 7, comboState must not be 1, the opponent's strength must exceed a
        // roll of 0 to 2, the fighter must not be locked, and either pressure is above 1 or the
        // opponent's speed is below 15.
        if (fighter.speed < GameLoader.randomRange(1, 7) && fighter.comboState != 1 && opponent.strength > GameLoader.randomRange(0, 2) && !fighter.locked && (fighter.ai.pressure > 1 || opponent.speed < 15)) {
            queueScript("4268D");
        }
        // Releases buttons 1 to 8. clearActionBit ignores 0.
        for (int i = 0; i <= 8; i++) {
            clearActionBit(i);
        }
    }


    /**
     * Sets the current move token list for a fighter.
     *
     * @param fighter the fighter to set the moves for
     * @param script  space-separated move tokens, or null to clear
     */
    public static void setCurrentMove(GameState2 fighter, String script) {
        // Splits on spaces into at most 100 tokens. A null script leaves a count of 0, which stops
        // token processing in runAiFrame.
        fighter.ai.tokenCount = script != null ? GameLoader.splitOn(fighter.ai.tokens, 100, script, ' ') : 0;
        fighter.ai.tokenIndex = 0;
        fighter.ai.waitCode = 0;
        fighter.ai.skipFrames = 0;
        fighter.ai.sustain = false;
        clearFighterState(fighter.slot);
        if (script != null) {
            int match = fighter.character;
            // Records the script under the fighter's character at the current memory slot. A null
            // script is not recorded.
            AiState.memory[match][AiState.memorySlot] = script;
        }
    }

    /**
     * Pushes a script onto the command stack. The script is a
     * '|'-separated list of ';'-delimited commands; "repeat" copies the
     * previous command and "if" stops when its condition is false.
     *
     * @param scriptText the script to push
     * @param fighter    the fighter to run the script on, or null for the current one
     * @return {@code false} if an "if" condition failed
     */
    public static final boolean runScript(String scriptText, GameState2 fighter) {
        // Passing a fighter makes its state the target. A fighter in slot 0 is refused with false
        // and nothing is pushed.
        if (fighter != null) {
            aiState = fighter.ai;
            if (fighter.slot == 0) {
                return false;
            }
        }
        int count = GameLoader.splitOn(splitBuffer, splitBuffer.length, scriptText, '|');
        for (int i = 0; i < count; ++i) {
            // Each segment is split into the next free row of the command stack, and the row is
            // ended with "" after its last field.
            int scriptFields = GameLoader.splitOn(aiState.commands[aiState.commandCount], 16, splitBuffer[i], ';');
            // "repeat" overwrites its own row with copies of the row before it, count - 1 times.
            // So "act;D_K|repeat;[1,3]" leaves the act row followed by however many copies the
            // evaluated count asks for.
            if (aiState.commands[aiState.commandCount][0].equals("repeat")) {
                int iterCount = evaluateCondition(aiState.commands[aiState.commandCount][1]) - 1;
                for (int j = 0; j < iterCount; ++j) {
                    int idx = 0;
                    while (aiState.commands[aiState.commandCount - 1][idx].length() > 0) {
                        aiState.commands[aiState.commandCount][idx] = aiState.commands[aiState.commandCount - 1][idx];
                        ++idx;
                    }
                    aiState.commands[aiState.commandCount++][idx] = "";
                }
                continue;
            }
            // A true "if" adds no row. A false one returns false, but the rows pushed before it
            // stay on the stack.
            if (aiState.commands[aiState.commandCount][0].equals("if")) {
                if (evaluateCondition(aiState.commands[aiState.commandCount][1]) != 0) continue;
                return false;
            }
            aiState.commands[aiState.commandCount++][scriptFields] = "";
        }
        return true;
    }


    /**
     * Returns the second value for a roll under 50 and the first value otherwise.
     */
    public static String pickRandomValue(int pickVal, int pickVal2) {
        String outcome = null;
        int rand = GameLoader.randomRange(0, 100);
        if (rand < 50) {
            outcome = String.valueOf(pickVal2);
        } else {
            outcome = String.valueOf(pickVal);
        }
        return outcome;
    }

    /**
     * Resets the move state when the player's expected move is of type 45 or 66.
     *
     * @param fighter the fighter whose action started
     */
    public static final void handleAttackStart(GameState2 fighter) {
        // For move types 45 and 66, starting an attack as the performing player restarts the
        // sequence at step 0.
        if (fighter.slot == GameMenu.activePlayer && GameState.instance.gameMode == 512) {
            int move = fighter.ai.expectedMove;
            if (move == 45 || move == 66) {
                resetMoveState(fighter);
            }
        }
    }

    /**
     * Counts a hit taken by the training partner when it matches the
     * player's expected move.
     *
     * @param attacker the fighter that was hit
     * @param defender the player fighter
     */
    public static final void onReceiveHit(GameState2 attacker, GameState2 defender) {
        // The check only applies when the fighter hit is the partner in game mode 512. The
        // template of the attack that hit must carry the expected tag, and the player's hitPhase
        // must be at most 1.
        if (attacker.slot == GameMenu.playerSlot && GameState.instance.gameMode == 512) {
            SpriteState actor = attacker.stats.template;
            if (actor != null && actor.key.equals(defender.ai.expectedAction) && defender.hitPhase <= 1) {
                // Types 42 and 45 count every matching hit. Type 49 also needs a non-zero hitFlag.
                switch (defender.ai.expectedMove) {
                    case 42:
                    case 45:
                        updateHitCounter();
                        break;
                    case 49:
                        if (attacker.stats.hitFlag != 0) {
                            updateHitCounter();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Initializes AI for a new round and sets its difficulty.
     *
     * @param fighter the fighter to initialize AI for
     */
    public static final void resetAi(GameState2 fighter) {
        GameState2 opponent = GameState.fighters[fighter.slot ^ 1];
        fighter.ai.state = 7;
        fighter.ai.timer = GameLoader.randomRange(60, 100);
        fighter.ai.commandCount = 0;
        fighter.ai.sustain = false;
        fighter.ai.pressure = 0;
        fighter.ai.assistMode = 0;
        fighter.ai.tokenCount = 0;
        // In mode 17, difficulty follows the number of bits set among bits 0 to 8 of
        // progressFlags. With minCount 2 and five bits set, it becomes min(4, 2 + (5 - 2) / 3) =
        // 3. With one bit set it becomes max(0, 2 - 2 + 1) = 1.
        if (GameState.instance.gameMode == 17) {
            int bossCount = 0;
            for (int i = 0; i < 9; i++) {
                if ((GameState.gameState.progressFlags & 1 << i) != 0) {
                    bossCount++;
                }
            }
            if (bossCount < 2) {
                fighter.ai.difficulty = Math.max(GameState.difficultyOption.minCount - 2 + bossCount, 0);
            } else {
                fighter.ai.difficulty = Math.min(4, GameState.difficultyOption.minCount + (bossCount - 2) / 3);
            }
        } else if (GameState.instance.gameMode == 256) {
            fighter.ai.difficulty = 2;
        } else if (GameState.state.gameMode == 1041) {
            // In mode 1041 the difficulty is rank - 1 when stage is positive. Otherwise it is
            // ratio divided by 200, or by 300 on high density, so a ratio of 500 gives 2. It is
            // capped at 4.
            fighter.ai.difficulty = (int) Math.min(4, GameState.instance.playerUnit.stage > 0 ? fighter.rank - 1 : GameState.instance.playerUnit.ratio / (Platform.highDensity ? 300 : 200));
        } else if (GameState.instance.gameMode == 512) {
            fighter.ai.difficulty = 1;
        } else {
            fighter.ai.difficulty = GameState.difficultyOption.minCount;
        }
        // Without mode bit 0x20, the fighter gets idleMode 1, which falls through to the full AI
        // in runAiFrame.
        if ((GameState.instance.gameMode & 0x20) == 0) {
            fighter.idleMode = 1;
            fighter.guardMode = 0;
        }
    }

    /**
     * Checks whether the player's counter-attack succeeded.
     *
     * @param fighter  the training partner
     * @param opponent the player fighter
     */
    public static final void checkCounterAttack(GameState2 fighter, GameState2 opponent) {
        // Counts a success when the player's main sprite key matches the expected tag in hitPhase
        // 1 and the expected move type is 71.
        if (fighter.slot == GameMenu.playerSlot && GameState.instance.gameMode == 512 && opponent.slots[0].key.equals(opponent.ai.expectedAction) && opponent.hitPhase == 1 && opponent.ai.expectedMove == 71) {
            updateHitCounter();
        }
    }

    /**
     * Restarts a fighter's move sequence at the first step.
     *
     * @param fighter the fighter to reset
     */
    public static void resetMoveState(GameState2 fighter) {
        // Step 0's counter label is only rewritten when step 0 repeats. Other labels keep whatever
        // progress text they had.
        fighter.ai.stepIndex = 0;
        fighter.ai.repeatTotal = moveRepeats[0];
        fighter.ai.expectedMove = moveTypes[0];
        fighter.ai.expectedAction = moveTags[0];
        fighter.ai.repeatDone = 0;
        if (fighter.ai.repeatTotal > 1) {
            TrainingHud.labels[0] = moveLabels[0] + " (0/" + fighter.ai.repeatTotal + ")";
        }
        TrainingHud.highlightSlots = 0;
    }

    /**
     * Processes AI input for one fighter each frame.
     * <p>
     * Runs scripted move tokens and queued inputs first, then the training
     * and demo modes, and finally the regular AI decisions.
     *
     * @param fighter  the fighter to process AI input for
     * @param opponent the opposite fighter
     */
    public static final void runAiFrame(GameState2 fighter, GameState2 opponent) {
        // active starts as the given fighter, but the '0' and '1' tokens can switch it to either
        // fighter, along with aiState.
        GameState2 active = fighter;
        int pos;
        playerUnit = fighter.slots[0];
        opponentUnit = opponent.slots[0];
        GameState.currentFighter = fighter;
        GameState.opponentFighter = opponent;

        aiState = fighter.ai;
        // During a demo, fighters other than the performing player follow the dummy setting. Mode
        // 1 holds downButton, mode 2 holds the rank button, and mode 3 presses button 2 on one
        // frame in every 32. A positive counterTimer presses button 4 before any of these.
        if (GameState.instance.demoTimer > 0 && fighter.slot != GameMenu.activePlayer) {
            Platform.buttonFlags[fighter.slot] = 0;
            if (fighter.counterTimer > 0.0F) {
                addPendingInput(4);
                return;
            }
            int inputMode = GameState.dummyActionItem.minCount;
            if (inputMode == 1) {
                addPendingInput(fighter.downButton);
            } else if (inputMode == 2) {
                addPendingInput(fighter.rank);
            } else if (inputMode == 3 && (fighter.frameCounter & 0x1f) == 25) {
                addPendingInput(2);
            }
            // Once the demo timer has reached 101 and no overlay is showing, it counts up to 180.
            // The game then resets, and the timer goes to 0 when demoRepeat is set or to 99 when
            // it is not.
            if (GameState.gameState.demoTimer >= 101 && !Overlay.current.isVisible()) {
                GameState.gameState.demoTimer += (int) GameState.frameStep;
                if (GameState.gameState.demoTimer >= 180) {
                    GameState.gameState.demoTimer = !GameMenu.demoRepeat ? 99 : 0;
                    ActionEffects.resetGame(true);
                }
            }
            return;
        }
        // Only a fighter under computer control (controlMode 1) is driven here.
        if (fighter.controlMode != 1) {
            return;
        }
        // Token scripts set by setCurrentMove come first. skipFrames keeps each button token
        // active for one extra frame before the next token is read.
        if (aiState.tokenCount > 0) {
            if (aiState.skipFrames > 0) {
                aiState.skipFrames--;
                return;
            }
            // By default the next token is read when no input is queued and the fighter can act. A
            // wait code then changes this choice.
            boolean resume = aiState.inputQueue == null && fighter.canAct;
            // The assist reactions run every frame of a token script, before the wait code is
            // checked.
            switch (aiState.assistMode) {
                case 1: {
                    if (fighter.parryTimer > 0.0f) {
                        addPendingInput(4);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (fighter.counterTimer > 0.0f) {
                        addPendingInput(4);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (fighter.state == 54 && fighter.guardState < 0 && !fighter.locked && fighter.controlMode == 1 && fighter.stats.kindS == 0 && fighter.ai.inputQueue == null) {
                        addPendingInput(1);
                        addPendingInput(2);
                        addPendingInput(4);
                        addPendingInput(fighter.backButton);
                        fighter.ai.heldButton = 0;
                        fighter.ai.inputDelay = 0;
                        break;
                    }
                    break;
                }
                case 4: {
                    if (fighter.state != 15 && fighter.state != 9
                            && playerUnit.extra.hpScale == 0.0f && playerUnit.posY == 10.0f && fighter.stateFrames > 10
                            && fighter.fury >= 24.0f && fighter.guardState > 0 && fighter.stunFrames == 0
                            && opponent.state != 52) {
                        // Mode 4 presses buttons 1 and 2 when both bits are clear or both are set,
                        // and otherwise clears both. The two buttons therefore alternate between
                        // pressed and released from frame to frame.
                        if ((Platform.buttonFlags[fighter.slot] & 3) == 0 || (Platform.buttonFlags[fighter.slot] & 3) == 3) {
                            addPendingInput(1);
                            addPendingInput(2);
                            break;
                        }
                        int n = fighter.slot;
                        Platform.buttonFlags[n] = Platform.buttonFlags[n] & 0xFFFFFFFC;
                    }
                    break;
                }
            }
            // A numeric suffix counts frames only while the sprite's delay is 0. A token ending in
            // ".3" waits three such frames.
            if (aiState.waitCode > 0) {
                if (playerUnit.delay == 0.0f) {
                    aiState.waitCode--;
                }
                resume = aiState.waitCode == 0;
            } else if (aiState.waitCode == -1) {
                // The ',' wait ends once fury is positive and the main sprite is in phase 1.
                if (fighter.fury <= 0 || fighter.slots[0].phase != 1) {
                    resume = false;
                } else {
                    aiState.waitCode = 0;
                    resume = true;
                }
            } else if (aiState.waitCode == -2) {
                // The '*' wait presses buttons 1 and 2 once throwTimer is positive and then clears
                // the wait. The next token is still not read until the following frame.
                if (fighter.throwTimer > 0.0f) {
                    addPendingInput(1);
                    addPendingInput(2);
                    Platform.lockFlags[fighter.slot] = 0;
                    aiState.waitCode = 0;
                }
                resume = false;
            } else if (aiState.waitCode == -3) {
                // Resumes only when the fighter's state is 0 and the usual condition (no
                // queued input and able to act) also holds.
                resume = !(fighter.state != 0 || !resume);
                if (resume) {
                    aiState.waitCode = 0;
                }
            } else if (aiState.waitCode == -11) {
                // The '%' wait guards against the nearest threat until the opponent's sprite
                // reaches phase 2. Assist mode 5 suppresses the guard inputs.
                if (opponentUnit.phase != 2) {
                    if (aiState.assistMode != 5) {
                        SpriteState target = BattleRules.findOpponentTarget(fighter, opponent, false);
                        if (target != null) {
                            if (target.matrix[1] == 1) {
                                addPendingInput(fighter.downButton);
                            }
                            addPendingInput(target.zIndex < 0 ? 5 : 6);
                        }
                    }
                    resume = false;
                } else {
                    resume = true;
                    aiState.waitCode = 0;
                }
            } else if (aiState.waitCode == -12) {
                // Waits until the opponent is in state 3, rising with a vertical speed
                // between 0 and 6, and within 130 units horizontally.
                resume = opponent.state != 3 || !(opponentUnit.velocityY > 0.0f) || !(Math.abs(opponentUnit.velocityY) < 6.0f) || !(Math.abs(playerUnit.posX - opponentUnit.posX) < 130.0f) ? false : true;
                if (resume) {
                    aiState.waitCode = 0;
                }
            } else if (aiState.waitCode == -4) {
                // The sign of distanceGate was set when the token was read. A negative gate waits
                // until the fighters are farther apart than its size, holding back meanwhile. A
                // positive gate waits until they are closer, holding tick.
                if (aiState.distanceGate < 0) {
                    resume = Math.abs(fighter.slots[0].posX - opponent.slots[0].posX) > (float) (-aiState.distanceGate);
                    if (!resume && fighter.canAct) {
                        addPendingInput(fighter.backButton);
                    } else {
                        clearFighterState(fighter.slot);
                    }
                } else if (aiState.distanceGate > 0) {
                    resume = Math.abs(fighter.slots[0].posX - opponent.slots[0].posX) < (float) aiState.distanceGate;
                    if (!resume && fighter.canAct) {
                        addPendingInput(fighter.tick);
                    } else {
                        clearFighterState(fighter.slot);
                    }
                }
            }
            // Normally one token is read per resume. Only the '0' and '1' tokens keep the loop
            // going, so that the next token runs on the same frame.
            while (resume) {
                int hi3;
                Platform.buttonFlags[active.slot] = 0;
                Platform.lockFlags[active.slot] = 0;
                // Every token starts from released buttons and cleared flags 0 to 31 on the
                // fighter being driven.
                for (int i = 0; i < 32; ++i) {
                    active.flags[i] = false;
                }
                AiState script = fighter.ai;
                // Reaching the end of the list ends the token script and releases the fighter.
                if (script.tokenIndex >= script.tokenCount) {
                    script.tokenCount = 0;
                    script.sustain = false;
                    clearFighterState(fighter.slot);
                    break;
                }
                String tok = script.tokens[script.tokenIndex++];
                // token suffixes select what to wait for before the next token
                if (tok.contains(".")) {
                    hi3 = tok.indexOf('.');
                    aiState.waitCode = Integer.parseInt(tok.substring(hi3 + 1));
                } else if (tok.contains(",")) {
                    aiState.waitCode = -1;
                } else if (tok.contains("*")) {
                    aiState.waitCode = -2;
                } else if (tok.contains("_")) {
                    aiState.waitCode = -3;
                } else if (tok.contains("?")) {
                    aiState.waitCode = -4;
                    hi3 = tok.indexOf('?');
                    aiState.distanceGate = Integer.parseInt(tok.substring(hi3 + 1));
                    float dist = Math.abs(active.slots[0].posX - opponent.slots[0].posX);
                    if (dist < (float) aiState.distanceGate) {
                        aiState.distanceGate = -aiState.distanceGate;
                    }
                } else if (tok.contains("%")) {
                    aiState.waitCode = -11;
                } else if (tok.contains("'")) {
                    aiState.waitCode = -12;
                } else {
                    aiState.waitCode = 0;
                }
                // A token with '+' keeps sustain on. When '-' is also present it wins, because it
                // is checked last.
                if (tok.contains("+")) {
                    aiState.sustain = true;
                }
                if (tok.contains("-")) {
                    aiState.sustain = false;
                }
                char cmd = tok.charAt(0);
                resume = false;
                switch (cmd) {
                    case '<': {
                        queueScript("44");
                        break;
                    }
                    case '>': {
                        queueScript("66");
                        break;
                    }
                    case 'H': {
                        // "H" plus a digit sets the assist mode. "H0" also ends the token script,
                        // restarts the opponent's sequence at step 0 and clears comboPending.
                        aiState.assistMode = tok.charAt(1) - 48;
                        if (aiState.assistMode != 0) break;
                        aiState.tokenCount = 0;
                        clearFighterState(active.slot);
                        resetMoveState(opponent);
                        comboPending = false;
                        break;
                    }
                    case 'P':
                    case 'p': {
                        // '1' maps to 28 and '5' to 32, because '1' has char code 49. The move is
                        // applied directly unless comboPending and a positive holdLength ask for
                        // it to be queued as input.
                        int offset = tok.charAt(1) + 28 - 49;
                        if (!comboPending || aiState.holdLength <= 0) {
                            ActionEffects.applyMove(active, offset, true);
                        } else {
                            String cmdStr = active.findLabel(offset);
                            queueScript(cmdStr);
                        }
                        break;
                    }
                    case 'S':
                    case 's': {
                        // '1' maps to 33. An 'E' in the label becomes 'A' for a lowercase token
                        // and 'B' for an uppercase one.
                        int offset = tok.charAt(1) + 33 - 49;
                        String cmdStr = active.findLabel(offset);
                        cmdStr = cmdStr.replace('E', tok.charAt(0) == 's' ? 'A' : 'B');
                        queueScript(cmdStr);
                        break;
                    }
                    // The digit picks a fury level: 0 empties the gauge, 1 sets mass, 2 sets
                    // furyRed and 3 sets furyMax.
                    case 'Z': {
                        switch (tok.charAt(1)) {
                            case '0': {
                                active.fury = 0.0f;
                                break;
                            }
                            case '1': {
                                active.fury = active.mass;
                                break;
                            }
                            case '2': {
                                active.fury = active.furyRed;
                                break;
                            }
                            case '3': {
                                active.fury = active.furyMax;
                                break;
                            }
                        }
                        break;
                    }
                    // Restarts the token list, so a script ending in '^' loops until 'H0' or
                    // setCurrentMove ends it.
                    case '^': {
                        aiState.tokenIndex = 0;
                        break;
                    }
                    case 'V':
                    case 'v': {
                        active.flags[active.tick] = true;
                        addPendingInput(3);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'W':
                    case 'w': {
                        active.flags[active.tick] = true;
                        addPendingInput(1);
                        aiState.skipFrames = 1;
                        break;
                    }
                    // Tokens still come from the original fighter's list, while buttons, wait
                    // codes and skipFrames apply to the fighter switched to.
                    case '0': {
                        active = GameState.fighters[0];
                        GameState.currentFighter = active;
                        aiState = active.ai;
                        resume = true;
                        break;
                    }
                    case '1': {
                        active = GameState.fighters[1];
                        GameState.currentFighter = active;
                        aiState = active.ai;
                        resume = true;
                        break;
                    }
                    // The digit and letter tokens press buttons and then pause for one frame.
                    // Several of them add downButton, backButton, tick or rank to a button.
                    case '2': {
                        addPendingInput(active.downButton);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '3': {
                        addPendingInput(active.backButton);
                        addPendingInput(active.downButton);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '4': {
                        addPendingInput(active.backButton);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '5': {
                        clearFighterState(active.slot);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '6': {
                        addPendingInput(active.tick);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '7': {
                        addPendingInput(active.backButton);
                        addPendingInput(active.rank);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '8': {
                        addPendingInput(active.rank);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case '9': {
                        addPendingInput(active.tick);
                        addPendingInput(active.rank);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'A': {
                        addPendingInput(1);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'B': {
                        addPendingInput(2);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'C': {
                        addPendingInput(3);
                        aiState.skipFrames = 1;
                        break;
                    }
                    // 'F' presses button 3 and then falls through to 'D', which adds button 4.
                    case 'F': {
                        addPendingInput(3);
                        // falls through
                    }
                    case 'D': {
                        addPendingInput(4);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'E': {
                        addPendingInput(1);
                        addPendingInput(2);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'a': {
                        addPendingInput(active.downButton);
                        addPendingInput(1);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'b': {
                        addPendingInput(active.downButton);
                        addPendingInput(2);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'c': {
                        addPendingInput(active.downButton);
                        addPendingInput(3);
                        aiState.skipFrames = 1;
                        break;
                    }
                    case 'd': {
                        addPendingInput(active.downButton);
                        addPendingInput(4);
                        aiState.skipFrames = 1;
                        break;
                    }
                    default:
                        break;
                }
            }
            // A token script without queued input ends the frame here. Queued input is handled
            // below on the same frame.
            if (aiState.inputQueue == null) {
                return;
            }
        }
        if (aiState.inputQueue != null) {
            // A held button stays down for holdFrames more frames and is released on its own
            // frame, so each command takes holdLength + 2 frames before the next one is read.
            if (aiState.heldButton > 0) {
                if (aiState.holdFrames > 0) {
                    aiState.holdFrames--;
                    return;
                }
                clearActionBit(aiState.heldButton);
                aiState.heldButton = 0;
                return;
            }
            // The start delay only counts down while the sprite's delay is at or below 0, and all
            // buttons stay released meanwhile.
            if (aiState.inputDelay > 0) {
                if (active.slots[0].delay <= 0.0f) {
                    --aiState.inputDelay;
                }
                Platform.buttonFlags[active.slot] = 0;
                return;
            }
            if (aiState.inputQueue.length() == 0) {
                aiState.inputQueue = null;
                clearActionBit(aiState.heldButton);
                return;
            }
            char cmd = aiState.inputQueue.charAt(0);
            pos = 1;
            // Leading spaces are skipped, and pos ends just past the command character.
            while (cmd == ' ') {
                cmd = aiState.inputQueue.charAt(pos++);
            }
            // "#12 26A" uses this frame and sets inputDelay to 11, so "26A" starts 12 frames
            // later. The number must be followed by a space.
            if (cmd == '#') {
                // "#n " waits n frames
                int endChar;
                for (endChar = pos; aiState.inputQueue.charAt(endChar) != ' '; endChar++) {
                }
                aiState.inputDelay = Integer.parseInt(aiState.inputQueue.substring(pos, endChar)) - 1;
                aiState.inputQueue = aiState.inputQueue.substring(endChar + 1);
                return;
            }
            aiState.inputQueue = aiState.inputQueue.substring(pos);
            // In hold mode, each command character is followed by '+' to press it or '-' to
            // release it, one per frame. "6+D+D-6-" presses 6, presses D, releases D and releases
            // 6.
            int actionCode = BattleRules.buttonCodeOf(active, cmd);
            if (aiState.holdMode) {
                if (aiState.inputQueue != null) {
                    boolean enable = aiState.inputQueue.charAt(0) == '+' ? true : false;
                    if (enable) {
                        addPendingInput(actionCode);
                    } else {
                        clearActionBit(actionCode);
                    }
                    aiState.inputQueue = aiState.inputQueue.substring(1);
                    if (aiState.inputQueue.length() == 0) {
                        aiState.inputQueue = null;
                    }
                } else {
                    clearActionBit(actionCode);
                }
            } else {
                addPendingInput(actionCode);
                aiState.heldButton = actionCode;
                aiState.holdFrames = aiState.holdLength;
            }
            return;
        } else if (active.computerControlled && GameState.instance.gameMode == 32 || GameState.instance.gameMode == 512 && active.slot == GameMenu.playerSlot) {
            if (active.guardMode == 1 || active.guardMode == 2) {
                // guardMode 1 guards only while assistTimer is positive, and guardMode 2 always
                // guards. The timer runs down only while the opponent can act and is not in
                // state 59.
                if (active.assistTimer > 0.0f || active.guardMode == 2) {
                    for (pos = 0; pos <= 8; ++pos) {
                        clearActionBit(pos);
                    }
                    if (active.guardMode == 1 && opponent.canAct && opponent.state != 59) {
                        active.assistTimer -= GameState.frameStep;
                    }
                    SpriteState target = BattleRules.findOpponentTarget(active, opponent, false);
                    if (target != null) {
                        if (target.matrix[1] == 1) {
                            addPendingInput(active.downButton);
                        }
                        addPendingInput(target.zIndex < 0 ? 5 : 6);
                    }
                }
            }
            // The training partner only guards and runs its token scripts. It never reaches the
            // full AI below.
            if (GameState.instance.gameMode == 512) {
                return;
            }
            // idleMode 0, 6 and 7 stand still (7 presses 1 and 3 while burstCharge is positive), 2
            // and 3 do nothing, 4 holds the rank button and 5 holds downButton. Any other value,
            // such as the 1 set by resetAi, falls through to the full AI.
            switch (active.idleMode) {
                case 0:
                case 6:
                case 7: {
                    if (GameState.instance.gameMode == 512 && active.slot != GameMenu.activePlayer) {
                        Platform.buttonFlags[active.slot] = 0;
                    }
                    if (active.idleMode == 7 && active.burstCharge > 0) {
                        addPendingInput(1);
                        addPendingInput(3);
                    }
                    return;
                }
                case 2:
                case 3:
                    return;
                case 4: {
                    for (pos = 0; pos < 8; ++pos) {
                        clearActionBit(pos);
                    }
                    addPendingInput(active.rank);
                    return;
                }
                case 5: {
                    for (pos = 0; pos < 8; ++pos) {
                        clearActionBit(pos);
                    }
                    addPendingInput(active.downButton);
                    return;
                }
                default: {
                    break;
                }
            }
        } else if (!active.computerControlled) {
            return;
        }
        // These flags are recomputed every frame before any decision. The state machine,
        // chooseAction and evaluateCondition read them.
        aiState.distance = Math.abs(playerUnit.posX - opponentUnit.posX);
        aiState.opponentRising = opponentUnit.posY > 10 && opponentUnit.velocityY > 0.0f ? true : false;
        aiState.opponentFalling = opponentUnit.posY > 30 && opponentUnit.velocityY < 0.0f ? true : false;
        // Needs extra.hpScale at or below 0 but above hitThreshold, and fewer combo hits than 7 -
        // difficulty. At difficulty 4 that means fewer than 3 hits.
        aiState.canHitOpponent = opponentUnit.extra.hpScale <= 0.0f && opponentUnit.extra.hpScale > active.hitThreshold && opponent.comboHits < 7 - aiState.difficulty ? true : false;
        // Close range needs a distance of at most 45, with the opponent on the ground at a posY of
        // 10 and an hpScale of exactly 0.
        aiState.isClose = aiState.distance <= 45.0f && opponentUnit.posY == 10 && opponentUnit.extra.hpScale == 0.0f ? true : false;
        aiState.isNear = aiState.distance < (float) thresholds[active.character][5];
        aiState.isFar = aiState.distance > (float) thresholds[active.character][6];
        aiState.isReady = active.canAct && playerUnit.posY == 10 ? true : false;
        // Pressure runs from 0 to 2. It is always 0 in mode 1041 with a stage of 0 or less.
        // Otherwise it gains 1 for a speed below 30 or mode bit 0x1000, and 1 more when the
        // opponent's rank1 has reached the round target outside mode bit 0x20.
        if (GameState.instance.gameMode == 1041 && GameState.instance.playerUnit.stage <= 0) {
            aiState.pressure = 0;
        } else {
            boolean lowHealth;

            lowHealth = active.speed < 30.0f || (GameState.instance.gameMode & 0x1000) != 0;
            aiState.pressure = lowHealth ? 1 : 0;
            if (opponent.rank1 >= GameState.instance.roundTarget && (GameState.instance.gameMode & 0x20) == 0) {
                ++aiState.pressure;
            }
        }
        aiState.opponentFell = opponent.guardState < 0 && opponentUnit.posY < 10 ? true : false;
        // Measured to one edge or the other depending on the sign of zIndex. A posX of 100 with a
        // zIndex of -1 gives 512 - 100 = 412.
        aiState.wallDistance = opponentUnit.zIndex > 0 ? opponentUnit.posX : 512.0f - opponentUnit.posX;
        // Close is checked first, then near, then far, and mid is the default. The band number for
        // each range comes from the character's thresholds row.
        aiState.rangeBand = thresholds[active.character][aiState.isClose ? 0 : (aiState.isNear ? 1 : (aiState.isFar ? 3 : 2))];
        if (aiState.isReady && aiState.commandCount == 0) {
            // push the first fallback script whose "if" condition holds
            int scriptIdx = 0;
            // Unconditional entries are skipped. The first entry whose "if" holds is pushed, and
            // the scan stops at the "" that ends the row.
            for (String scriptCode = fallbackScripts[active.character][0]; scriptCode.length() > 0 && (!scriptCode.startsWith("if") || !runScript(scriptCode, null)); scriptCode = fallbackScripts[active.character][++scriptIdx]) {
            }
        }
        // Difficulty must exceed trickProbChance - 1, so at difficulty 0 this never fires. At
        // difficulty 1 only a roll of 1 qualifies, and parryTimer must then equal the rolled
        // activateChance, or any positive parryTimer counts while comboState is positive.
        int activateChance = GameLoader.randomRange(1, aiState.pressure > 0 ? 2 : 3);
        int trickProbChance = GameLoader.randomRange(1, 3);
        if (aiState.difficulty > (trickProbChance - 1) && (active.parryTimer == (float) activateChance || active.comboState > 0 && active.parryTimer > 0.0f)) {
            addPendingInput(4);
            return;
        } else if (active.recoverTimer <= 0.0f && active.escapeTimer >= (float) trickProbChance && GameLoader.randomRange(1, 4 - aiState.pressure) == 1 && aiState.difficulty > 1) {
            addPendingInput(1);
            addPendingInput(2);
            return;
        } else if (active.throwTimer == (float) trickProbChance && active.state != 15 && (GameLoader.randomRange(1, 4 - aiState.pressure) == 1 || active.rank > 2 || playerUnit.landedFrames == 0) && aiState.specialRoll < 2 && aiState.difficulty > 1) {
            addPendingInput(1);
            addPendingInput(2);
            return;
        } else if (active.burstCharge > 0 && trickProbChance == 2 && aiState.difficulty > 1) {
            addPendingInput(1);
            addPendingInput(3);
            return;
        } else if (active.counterTimer > 2.0f && active.counterTimer <= (float) (aiState.difficulty + 3) && trickProbChance == 1) {
            addPendingInput(4);
            return;
        } else if (active.state == 13 && (active.frameCounter & 0xFF) < aiState.difficulty * 64) {
            queueScript("46");
            return;
        } else {
            // The command stack runs before the state machine, because stack commands set the
            // state that the machine then advances.
            executeScriptQueue();
            runStateMachine(aiState.state);
            aiState = null;
            return;
        }

    }

    /**
     * Runs commands from the AI command stack until one of them starts an
     * action: "wait", "waitfor", "act", "walk", "if", "gN" (push fallback
     * script N) or a move script picked at random from the command fields.
     *
     * @return {@code true} while a command is active, {@code false} when the stack is done
     */
    public static final boolean executeScriptQueue() {
        // An empty stack reports done at once. A pending wait keeps it active without touching any
        // rows.
        if (aiState.commandCount == 0) {
            return false;
        }
        if (aiState.waiting) {
            return true;
        }
        String[] cmd = new String[16];
        // State 0 waits for the next stack command, unless the command run below sets another
        // state.
        aiState.state = 0;
        while (aiState.commandCount > 0) {
            int k;
            // Copies row 0 up to its "" terminator, so k ends up as the number of fields.
            for (k = 0; aiState.commands[0][k].length() > 0; ++k) {
                cmd[k] = aiState.commands[0][k];
            }
            // Pops the front row by shifting every remaining row up one place.
            for (int row = 0; row < aiState.commandCount - 1; ++row) {
                for (int i4 = 0; i4 < 16; ++i4) {
                    aiState.commands[row][i4] = aiState.commands[row + 1][i4];
                }
            }
            --aiState.commandCount;
            if (cmd[0].equals("wait")) {
                // The timer is counted down by state 1.
                aiState.state = 1;
                aiState.timer = evaluateCondition(cmd[1]);
                aiState.waiting = true;
                if (cmd[2].length() > 0) {
                    addPendingInput(BattleRules.resolveButtonName(GameState.currentFighter, cmd[2]));
                }
                return true;
            }
            if (cmd[0].equals("waitfor")) {
                aiState.state = 3;
                aiState.waitCondition = cmd[1];
                aiState.waiting = true;
                return true;
            } else if (cmd[0].equals("act")) {
                // "act" only runs on a ready, grounded fighter. It queues actionCodes for state
                // names 16 to 22. Otherwise the loop is left, which empties the rest of the stack.
                if (GameState.currentFighter.canAct && GameState.currentFighter.slots[0].posY == 10) {
                    String actName = cmd[1];
                    int i = GameState.indexOf(actName, GameState.stateNames, GameState.stateNames.length);
                    if (i < 0) {
                        GameLoader.logError(StringUtils.builder("AI invalid act name:").append(cmd[1]).toString());
                    } else if (i >= 16 && i <= 22) {
                        queueScript(actionCodes[i - 16]);
                        aiState.waiting = true;
                    }
                    return true;
                }
                break;
            } else if (cmd[0].equals("walk")) {
                aiState.state = 2;
                aiState.walkTarget = evaluateCondition(cmd[1]);
                aiState.waiting = true;
                return true;
            } else if (cmd[0].equals("if")) {
                // A true "if" goes straight on to the next row. A false one abandons the whole
                // remaining stack.
                if (evaluateCondition(cmd[1]) == 0) {
                    break;
                }
            } else {
                // Any other row picks one of its fields at random, so "26B;26D;22A" queues one of
                // the three.
                k = k - 1;
                String selected = cmd[GameLoader.randomRange(0, k)];
                // "gN" pushes fallback script N - 1 of the current character and keeps draining
                // the stack in the same call.
                if (selected.charAt(0) == 'g') {
                    k = Integer.parseInt(selected.substring(1));
                    runScript(fallbackScripts[GameState.currentFighter.character][k - 1], GameState.currentFighter);
                    continue;
                }
                queueScript(selected);
                // When the next row is a wait, it is handled in this same call so that the input
                // and the wait start together.
                if (aiState.commandCount != 0 && (aiState.commands[0][0].equals("waitfor") || aiState.commands[0][0].equals("wait")))
                    continue;
                return true;
            }
        }
        // Reached when the stack runs out or a failed command abandons it. The AI goes back to the
        // decision state with an empty stack.
        aiState.state = 7;
        aiState.commandCount = 0;
        aiState.waiting = false;
        return false;
    }

    /**
     * Starts an AI state and issues its first input.
     *
     * @param actionType the state index
     */
    public static void queueAction(int actionType) {
        switch (actionType) {
            case 4: {
                // The rush queues its input and sets state 4 to hold tick for 16 frames plus a
                // roll from 2 to 5.
                queueScript("8+6+6-8-");
                aiState.timer = 16 + GameLoader.randomRange(2, 5);
                break;
            }
            case 5: {
                addPendingInput(GameState.currentFighter.backButton);
                break;
            }
            case 6: {
                // State 6 reads targetUnit here, so callers must have set a target before asking
                // for it.
                if (targetUnit.matrix[1] == 1) {
                    addPendingInput(GameState.currentFighter.downButton);
                }
                addPendingInput(1);
                addPendingInput(3);
                break;
            }
            case 8:
            case 9: {
                // States 8 and 9 use the same difficulty-scaled wander timer as beginAiTurn.
                aiState.timer = GameLoader.randomRange(120 - aiState.difficulty * 20, 160 - aiState.difficulty * 20);
            }
        }
        aiState.state = actionType;
    }

    /**
     * Appends an input script to the current fighter's queue and sets the
     * delay before it starts from the range table.
     */
    public static final void queueScript(String input) {
        if (GameState.currentFighter.ai == null) {
            return;
        }
        // 69 is the char code of 'E'. An 'E' after the first character is replaced everywhere by
        // 'A' or 'B', chosen at random.
        if (input.indexOf(69, 0) > 0) {
            input = input.replace('E', GameLoader.randomRange(0, 100) > 50 ? 'A' : 'B');
        }
        if (input.length() > 0) {
            // 43 is the char code of '+'. A '+' after the first character switches the whole queue
            // to press-and-release hold mode.
            GameState.currentFighter.ai.holdMode = input.indexOf(43, 0) > 0 ? true : false;
            AiState state = GameState.currentFighter.ai;
            // New input is appended after any input still queued, and the held button is
            // forgotten.
            state.inputQueue = state.inputQueue == null ? input : StringUtils.concat(new StringBuilder(), GameState.currentFighter.ai.inputQueue, input);
            GameState.currentFighter.ai.heldButton = 0;
            // Only inputs longer than three characters get the difficulty-based start delay. A
            // human-controlled fighter always gets a delay of 1.
            GameState.currentFighter.ai.inputDelay = input.length() > 3 ? GameLoader.randomRange(rangeTable[Platform.highDensity ? 1 : 0][GameState.currentFighter.ai.difficulty][0], rangeTable[Platform.highDensity ? 1 : 0][GameState.currentFighter.ai.difficulty][1]) : 0;
            if (!GameState.currentFighter.computerControlled) {
                GameState.currentFighter.ai.inputDelay = 1;
            }
        }
    }

    public static boolean hasNoTarget() {
        if (targetUnit == null) {
            return true;
        }
        // The target stays valid while its slot is live and it still hurts. Otherwise it is
        // cleared here as a side effect.
        if (targetUnit.script != null && !(targetUnit.extra.hpScale <= 0)) {
            return false;
        }
        targetUnit = null;
        return true;
    }

    /**
     * Sets the action bit for a button of the current fighter.
     *
     * @param input button number, starting at 1
     */
    public static final void addPendingInput(int input) {
        if (input > 0) {
            int[] arrn = Platform.buttonFlags;
            int n = GameState.currentFighter.slot;
            // Button n sets bit n - 1, so button 3 sets the value 4. Values of 0 or below are
            // ignored.
            arrn[n] = arrn[n] | 1 << input - 1;
        }
    }

    /**
     * Clears the action, lock and reset flags and the first pressed flags
     * of the fighter in the given slot.
     *
     * @param slot the fighter slot
     */
    public static void clearFighterState(int slot) {
        Platform.buttonFlags[slot] = 0;
        Platform.lockFlags[slot] = 0;
        Platform.resetFlags[slot] = 0;
        // Only flags 0 to 8 are cleared here. The token loop in runAiFrame clears all 32.
        for (int i = 0; i <= 8; i++) {
            GameState.fighters[slot].flags[i] = false;
        }

    }

    /**
     * Clears the action bit for a button of the current fighter.
     *
     * @param input button number, starting at 1
     */
    public static final void clearActionBit(int input) {
        if (input > 0) {
            int[] arrn = Platform.buttonFlags;
            int n = GameState.currentFighter.slot;
            // XOR with all ones inverts the single-bit mask, so only bit n - 1 is cleared.
            arrn[n] = arrn[n] & (1 << input - 1 ^ 0xFFFFFFFF);
        }
    }
}
