package game;

/**
 * The CPU state of one fighter (GameState2.ai), run by BattleAi: the state machine, the command
 * stack pushed by runScript, the input queue typed out by queueScript, and what runAiFrame last
 * measured about the opponent.
 */
public class AiState {
    /**
     * The last token script set per character (setCurrentMove), in the current memory slot.
     */
    public static String[][] memory = new String[10][1];
    public static int memorySlot;

    // State machine (runStateMachine) and its timers.
    public int state;
    public int timer;
    public boolean waiting;
    public String waitCondition;
    public int walkTarget;
    public int idleCounter;
    public int heavyCooldown;
    public int specialRoll;
    public int difficulty;
    public int pressure;
    // Command stack: each row holds up to 16 fields and ends with an empty one.
    public String[][] commands = new String[32][16];
    public int commandCount;
    // Input queue typed out one key per frame.
    public String inputQueue;
    public int inputDelay;
    public int heldButton;
    public int holdFrames;
    public int holdLength;
    public boolean holdMode;
    public boolean sustain;
    // Token list of a tutorial or training move (setCurrentMove).
    public String[] tokens = new String[100];
    public int tokenCount;
    public int tokenIndex;
    public int waitCode;
    public int skipFrames;
    public int distanceGate;
    public int assistMode;
    // Tutorial course step being checked.
    public int stepIndex = -1;
    public int repeatTotal;
    public int repeatDone;
    public int expectedMove;
    public String expectedAction;
    public int requiredHits;
    // Measured each frame by runAiFrame.
    public float distance;
    public float wallDistance;
    public int rangeBand;
    public boolean isClose;
    public boolean isNear;
    public boolean isFar;
    public boolean isReady;
    public boolean canHitOpponent;
    public boolean opponentRising;
    public boolean opponentFalling;
    public boolean opponentFell;

    public AiState() {
        for (int i = 0; i < commands.length; i++) {
            for (int j = 0; j < 16; j++) {
                commands[i][j] = "";
            }
        }
    }
}
