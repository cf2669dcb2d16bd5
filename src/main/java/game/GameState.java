/*
 * Holds the game's shared state as statics plus one GameState object, reached through instance and
 * its many other names, and runs the modal dialog, the chat channels, the 100-slot sprite pool and
 * the match snapshot. showMessage, showConfirm and showChoice fill the dialog statics and turn
 * input off. handleDialogInput then reads keys or taps against menuRects and passes the chosen
 * code (dialogAction plus the button index) to runDialogAction, which closes the dialog before
 * acting on the code. saveState and loadState write and read the same fields in the same order
 * through saveBuffer, so a change to one must be made to the other. A sprite slot counts as free
 * while its script is null; allocSprite, spawnSprite, saveState and updateSprites all rely on
 * that.
 */
package game;

import app.debug.ServerConnection;
import app.save.ButtonGroup;
import app.save.Chunk;
import app.save.DataBuffer;
import app.save.InternedName;
import app.save.Link;
import app.save.NameList;
import app.save.PacketBuffer;
import app.save.ScoreEntry;
import app.save.Section;
import app.save.SectionTable;
import app.save.StatBlock;
import app.save.UnitRecord;
import app.text.StringUtils;
import java.util.Vector;

public class GameState {

    public static GameState2 player1, player2;
    /**
     * Set by updateSprites just before SpriteLogic.update runs on each live sprite: attacker is
     * the fighter at the sprite's owner index and defender is the other one. Both are null for an
     * unowned sprite. Outside that loop they hold whatever the last sprite left.
     */
    public static GameState2 attacker, defender;
    public static GameState2 currentFighter, otherFighter;
    public static GameState2 playerFighter, opponentFighter;
    public static GameState2 activeFighter, slotFighter;
    public static int controlledPlayer;
    public static boolean inMatch, inRoom;
    public static NameList nameTable;
    public static float elapsed;
    public static Placement[] placements;
    public static float frameStep;
    /**
     * The open dialog's text, or null when no dialog is open. The three show methods set it;
     * runDialogAction and the closing branch of handleDialogInput clear it.
     */
    public static String dialogText;
    // Set while a restart runs after a recording (the answers to "Save Combo#n?", a recording too
    // short): the restart's new attempt (GameMenu.enterState(0)) records again.
    public static boolean restartPending;
    public static long lastTickTime;
    public static boolean debugMode;
    public static long lastFrameTime;
    public static boolean showHud;
    public static long lastInputTime;
    /**
     * showMessage sets this to its duration and the button dialogs set it to -1. handleDialogInput
     * closes a dialog without buttons only once this is 0 or less, so a button dialog is never
     * closed by that branch.
     */
    public static int dialogTimer;
    public static String pendingText;
    /**
     * For a dialog without buttons, the code run on close: above 500 it goes to runDialogAction, 1
     * to 500 is a screen for GameMenu.setScreen, and 0 does nothing. For a button dialog it is the
     * base code, and button i runs dialogAction + i.
     */
    public static int dialogAction;
    public static boolean isFighting;
    public static int gameMode;
    public static int stageIndex;
    /**
     * 0 for a plain message, 2 for showConfirm and the given count for showChoice. It is also the
     * number of menuRects rows that the touch test walks.
     */
    public static int dialogButtonCount;
    /**
     * The highlighted button. Keys 5 and 6 move it with wrap-around; a negative value makes
     * handleDialogInput ignore key input for a button dialog.
     */
    public static int dialogSelection;
    /**
     * While above 0 on a button dialog, handleDialogInput drops every key and tap.
     */
    public static int dialogInputDelay;
    /**
     * Put back to 0 each time a dialog opens or closes.
     */
    public static float textAlpha;
    /**
     * The flags last passed to showTextInput; bit 0 picks the wide field at the top of the screen.
     * The constructor and runDialogAction do not touch it, but the constructor sets it to 0.
     */
    public static int inputMode;
    public static boolean isTraining;
    public static boolean isReplay;
    /**
     * Button labels drawn for the dialog: showChoice stores its labels here, and showConfirm
     * stores yesNoLabels outside English or null in English.
     */
    public static String[] menuLabels;
    public static float gameSpeed = 1.0F;       // Animation-speed multiplier, default 1x
    public static int stageCount;
    public static int achievementCount;
    public static NameList nameListA;
    public static NameList nameListB;
    /**
     * pulse treats each tick as 16.666 ms.
     */
    public static long tickCount;               // Global frame counter
    public static NameList nameListC;
    public static NameList nameListD;
    public static Section sectionSlots;
    public static NameList tempNames;
    public static boolean chatVisible;
    public static boolean chatTyping;
    /**
     * When 1, addChatMessage leaves currentChannel alone and marks other senders' channels unread;
     * any other value makes each new line switch the view to its channel.
     */
    public static int menuState;
    /**
     * selectChannel stores the requested name here, both when it finds the channel and when it
     * creates it.
     */
    public static String lastChannelName;
    /**
     * Set to 400 by every line that addChatMessage stores.
     */
    public static int menuTimer;
    /**
     * The next Platform.colorPalettes entry to hand out to a chat colour slot; it wraps to 0 after
     * the last palette.
     */
    public static int chatColorIndex;
    /**
     * Index into chatChannels of the channel on view; pruneChannels shifts it down as channels
     * before it are removed.
     */
    public static int currentChannel;
    public static SectionTable sectionTable;
    public static Section extraSection;
    public static float pulseSlow;
    public static float pulseFast;
    public static float timeAccum;
    public static boolean blinkOn;
    public static boolean touchUiActive;
    /**
     * False once loading has finished (pollEvent gives 0 or 100); until then the loading backdrop
     * is drawn.
     */
    public static boolean showBackdrop = true;
    public static boolean inputActive;
    public static int activeSlot;
    public static int stageFrame;
    public static NameList stageList;
    public static String[] winQuotes = {"", "", "", "", "", "", "", "", "", ""};
    public static int focusSide;
    public static int[] fighterTiers = new int[10];
    public static StringBuffer censorBuffer = new StringBuffer();
    public static Link matchTypeItem;
    public static Link roundTimeItem;
    public static Link roomStageItem;
    public static Link roomSpeedItem;
    public static Link characterItem;
    public static Link storeItem;
    public static Link pauseSettingsItem;
    public static Link onlineItem;
    public static Link roomNameOption;
    public static Link onlineOption;
    public static Link hintSetting;
    public static Link serverSetting;
    public static int[][] colorRewards = new int[0][2];
    public static int[] rareIds;
    public static int[] musicTracks;
    public static int effectListSize;
    public static Sprite2[] effectList = new Sprite2[100];
    // The same list as effectList, counted by effectListSize.
    public static Sprite2[] drawQueue = effectList;
    public static Sprite2[] drawList = effectList;
    // awardBonusScore's name for stepValues (set with it).
    public static int[] bonusValues;
    public static boolean replayMode;
    public static long gameTime;
    public static long arcadeTime;
    public static long journeyTime;
    public static long totalFrames;
    public static long practiceTime;
    public static long survivalTime;
    public static int continueCostHigh;
    public static int continueCostLow;
    public static int[] unlockedUpgradeCounts = new int[10];
    public static int[][] fighterUpgrades;
    public static String linkUrl = "";
    public static boolean linkOpened;
    public static int[][] levelRanges;
    public static int[] unlockLevels;
    public static int[] unlockedFlags = new int[10];
    public static String[] unlockValues;
    public static String[] unlockTitles;
    public static boolean unlocksChanged;
    // Colour edit is unlocked: a journey above level 1200 or every Insane ending (loadSettings).
    public static boolean extraUnlocked;
    public static boolean unlockAll;
    public static boolean cheatsEnabled;
    public static boolean fastMode;
    // The music picked in EXTRA CONTENT (the id of its version-file line); screen 100 plays it.
    public static String selectedTitle = "";
    public static boolean titleChanged;
    public static int controlledSlot;
    public static int timerTicks;
    public static int currentSound;
    public static int[] unlockedColors = new int[10];
    public static int[] unlockSources = new int[10];
    public static int[] colorLevels = new int[10];
    public static int[] colorBest;
    public static InternedName[] colorNames;
    public static InternedName[] colorPresets;
    /**
     * One entry per name in GameEngine.resolutionNames, all null here.
     */
    public static InternedName[] resolutionNames = new InternedName[GameEngine.resolutionNames.length];
    public static InternedName[] matchTypes;
    public static float[][] matchTypeIcons;
    public static int elapsedTime;
    public static int boostCost;
    public static int unlockCost;
    public static String[] symbolNames = new String[0];
    public static float[] damageTable;
    public static float[][] blockFlashes;
    public static float[] blockDamageScale;
    public static float[] staminaCurve;
    public static float[] comboScales;
    public static int[][] statIndexTable;
    public static float[] fighterColorHigh;
    public static float[] fighterColorMid;
    public static float[][] fighterColorTable;
    public static boolean shakeEnabled;
    public static float shiftAmount;
    public static float hitBoost;
    public static int impactFrames;
    public static float animTime;
    public static FloatRect scratchRect = new FloatRect();
    public static boolean muted;
    public static boolean showFps;
    public static boolean blockedInput;
    public static boolean scrollEnabled;
    public static boolean noticeVisible;
    public static boolean customMode;
    public static int[] achieveSlot;
    public static int[] variantCounts;
    public static int localPlayerIndex;
    public static boolean storeLocked;
    public static int[] maxLevels;
    public static int[][] paletteTable;
    public static int[][] itemTable;
    public static int[] slotCounts;
    public static boolean musicDisabled;
    public static boolean saveEnabled;
    public static int[] shadowBossesBeaten = new int[10];
    public static String chatTarget;
    public static int[] fighterFlags = new int[10];
    public static boolean allowVersionMismatch;
    public static int resetFlag;
    public static boolean desyncCheck;
    public static int idleFrames;
    public static int[] slotLocked;
    public static String[][] labelSets;
    public static Placement placementOverride;
    public static float glowScale;
    public static boolean overlayHidden;
    public static boolean autoExit;
    public static float playbackRate;
    public static int pauseCount;
    public static boolean practiceMode;
    public static boolean demoMode;
    public static boolean mirrored;
    public static boolean hintOn;
    public static String nextLine;
    public static float moveSpeed;
    /**
     * Read by one sprite setup only (setSpriteParams, a bonus piece's tier); the same table as
     * fadeSteps.
     */
    public static float[] colorTable;

    /**
     * The choices of Action 1 (ACT1); with default index 0 the option starts at "Idle".
     */
    public static final InternedName[] actionLabels = {
            label("Idle"), label("Attack"), label("Record"), label("Replay"), label("Jump"), label("Crouch"),
            label("Counter 1"), label("Counter 2")
    };
    public static final InternedName[] guardLabels = {
            label("None"), label("Auto-Guard"), label("Guard All"), label("Block All")
    };
    public static final InternedName[] powerBarLabels = {
            label("Normal"), label("Blue"), label("Red"), label("MAX")
    };
    public static final InternedName[] gridLabels = {
            label("1x3"), label("2x3"), label("1x4"), label("2x4")
    };
    public static final InternedName[] offOnLabels = {
            label("Off"), label("On")
    };
    public static final InternedName[] allowRejectLabels = {
            label("Allow"), label("Reject")
    };
    public static final InternedName[] countLabels = {
            label("2"), label("3"), label("4"), label("5"), label("6"), label("7"), label("8")
    };
    public static final InternedName[] visibilityLabels = {
            label("Public"), label("Private")
    };
    public static final InternedName[] basicAdvancedLabels = {
            label("Basic"), label("Advanced")
    };
    public static final InternedName[] regionLabels = {
            label("AMERICAS"), label("EUROPE"), label("ASIA")
    };
    public static final InternedName[] platformLabels = {
            label("CONSOLE/PC/MOBILE"), label("CONSOLE/PC ONLY"), label("MOBILE ONLY")
    };
    public static final InternedName[] playerCountLabels = {
            label("Auto"), label("2"), label("3"), label("4"), label("5"), label("6"), label("7"), label("8"),
            label("9"), label("10"), label("11"), label("12"), label("13"), label("14"), label("15"), label("16")
    };
    public static final InternedName[] onlineStatusLabels = {
            label("Online"), label("Busy"), label("Invisible")
    };
    public static final InternedName[] onlineStatusUpper = {
            label("ONLINE"), label("BUSY"), label("INVISIBLE")
    };
    public static final InternedName[] ultimateLabels = {
            label("Normal"), label("Level 1"), label("Level 2"), label("Level 3"), label("MAX Level")
    };
    public static final InternedName[] autoHealLabels = {
            label("None"), label("Refresh"), label("Instant")
    };
    public static final InternedName[] percentLabels = {
            label("%100"), label("%200"), label("%300"), label("%400"), label("%500")
    };
    public static final InternedName[] stanceLabels = {
            label("Idle"), label("Crouch"), label("Jump"), label("Attack")
    };
    public static final InternedName[] cornerLabels = {
            label("Default"), label("Right Corner"), label("Left Corner")
    };
    public static final InternedName[] damageScaleLabels = {
            label("%100"), label("%75"), label("%50"), label("%40"), label("%33")
    };
    public static final InternedName[] statsLabels = {
            label("Total Damage"), label("Total Hits"), label("Style Points")
    };
    /**
     * Sixteen entries, none filled here.
     */
    public static final InternedName[] slotLabels = new InternedName[16];
    public static final float[][] statMatrix;
    /**
     * Shared empty array; the three names on the next line point at it too, so none of them offers
     * a choice.
     */
    public static final InternedName[] noOptions;
    // The same empty array as noOptions.
    public static final InternedName[] defaultStyle, fighterItemStyle, menuFont;
    public static final InternedName[] difficultyLabels = {
            label("Easy"), label("Normal"), label("Hard"), label("Deadly"), label("Insane")
    };
    public static final InternedName[] roundLabels = {
            label("1"), label("3"), label("5")
    };
    public static final InternedName[] counterLabels = {
            label("Normal"), label("P1 Only"), label("P2 Only"), label("P1 && P2")
    };
    public static final InternedName[] wakeupLabels = {
            label("Normal"), label("Always"), label("Random")
    };
    public static final InternedName[] hitboxLabels = {
            label("None"), label("Hit/Hurt Boxes"), label("Stamina"), label("Boxes && Stamina")
    };
    public static final InternedName[] beginnerLabels = {
            label("Choose"), label("On"), label("Off")
    };
    public static final InternedName[] controlLabels = {
            label("Choose"), label("Normal"), label("Arcade")
    };
    public static final InternedName[] volumeLabels = {
            label("Off"), label("%25"), label("%50"), label("%75"), label("%100")
    };
    public static final InternedName[] stunLabels = {
            label("On"), label("Remain"), label("Always"), label("Off")
    };
    public static final InternedName[] dataDisplayLabels = {
            label("Damage"), label("Frame Data"), label("Hide")
    };

    // Parameters: (optionName, labels, labelCount, defaultIndex, settingKey)
    public static Link sfxVolumeOption = new Link(label("Sound Volume"), volumeLabels, volumeLabels.length, 4, "SFX");
    /**
     * Default index 3 picks "%75".
     */
    public static Link musicVolumeOption = new Link(label("Music Volume"), volumeLabels, volumeLabels.length, 3, "MUSIC");
    public static Link trcControlOption = new Link(label("Control Mode"), offOnLabels, offOnLabels.length, 0, "TRCMODE");
    public static Link comControlOption = new Link(label("Control Mode"), controlLabels, controlLabels.length, 0, "COMODE");
    public static Link beginnerOption = new Link(label("Beginner Mode"), beginnerLabels, beginnerLabels.length, 0, "BCOMODE");
    public static Link fightRequestOption = new Link(label("Fight Request"), offOnLabels, offOnLabels.length, 0, "FREQ");
    public static Link fightNotifyOption = new Link(label("Fight Notifications"), basicAdvancedLabels, basicAdvancedLabels.length, 0, "FNOTIFY");
    /**
     * Default index 1 picks "Normal", the same value the constructor gives difficulty.
     */
    public static Link difficultyOption = new Link(label("Difficulty"), difficultyLabels, difficultyLabels.length, 1, "DIFF");
    public static Link helpersOption = new Link(label("Show Helpers"), hitboxLabels, hitboxLabels.length, 0, "HELPERS");
    /**
     * Default index 3 picks "Off".
     */
    public static Link stunOption = new Link(label("Stun"), stunLabels, stunLabels.length, 3, "TSTUN");
    /**
     * Built with no label array and a count of 0.
     */
    public static Link favouriteOption = new Link(label("Favourite Fighter"), null, 0, 0, "FAVFG");
    public static Link powers1Option = new Link(label("Powers 1"), gridLabels, gridLabels.length, 0, "POWER1");
    public static Link powers2Option = new Link(label("Powers 2"), gridLabels, gridLabels.length, 0, "POWER2");
    public static Link dataDisplayOption = new Link(label("Data Display"), dataDisplayLabels, dataDisplayLabels.length, 0, "FDATDSP");
    public static Link countersOption = new Link(label("Counters"), counterLabels, counterLabels.length, 0, "TCONTRS");
    public static Link wakeupOption = new Link(label("Wake-up/Escape"), wakeupLabels, wakeupLabels.length, 0, "TWAKEUP");
    public static Link action1Option = new Link(label("Action 1"), actionLabels, actionLabels.length, 0, "ACT1");
    public static Link action2Option = new Link(label("Action 2"), guardLabels, guardLabels.length, 0, "ACT2");
    /**
     * Default index 3 picks "MAX".
     */
    public static Link powerBarsOption = new Link(label("Power Bars"), powerBarLabels, powerBarLabels.length, 3, "PWBARS");
    public static Link ultimatePowerOption = new Link(label("Ultimate Power"), ultimateLabels, ultimateLabels.length, 0, "TULTI");
    /**
     * Default index 1 picks "Refresh".
     */
    public static Link autoHealOption = new Link(label("Auto-Heal"), autoHealLabels, autoHealLabels.length, 1, "AHEAL");
    public static Link roomAccessOption = new Link(label("Room Access"), visibilityLabels, visibilityLabels.length, 0, "RMACS");
    /**
     * countLabels has 7 entries, so the default index is 6, which picks "8".
     */
    public static Link maxPlayersOption = new Link(label("Max Players"), countLabels, countLabels.length, countLabels.length - 1, "RMSZ");
    /**
     * Default index 1 picks "3" rounds.
     */
    public static Link roundsOption = new Link(label("Rounds"), roundLabels, roundLabels.length, 1, "NBTS");
    public static Link beginnerOption2 = new Link(label("Beginner Mode"), allowRejectLabels, allowRejectLabels.length, 0, "NBEGNN");
    /**
     * Default index 1 picks "Reject".
     */
    public static Link bossPowersOption = new Link(label("Boss Powers"), allowRejectLabels, allowRejectLabels.length, 1, "NBSSPW");
    /**
     * Further names of the options above, for the same objects. The training menu finds "Action
     * 1" and "Action 2" by label; the menus list the others beside them; the match reads the
     * training ones back through the Setting/Option names.
     */
    public static Link fighterPicker = favouriteOption;
    public static Link player1StyleOption = powers1Option;
    public static Link fighter1ColorItem = powers1Option;
    public static Link player2StyleOption = powers2Option;
    public static Link fighter2ColorItem = powers2Option;
    public static Link dummyActionItem = action1Option;
    public static Link dummyGuardItem = action2Option;
    public static Link dummyRecoveryItem = wakeupOption;
    public static Link powerBarItem = powerBarsOption;
    public static Link healthRefillItem = autoHealOption;
    public static Link hitboxItem = helpersOption;
    public static Link damageInfoItem = dataDisplayOption;
    public static Link controlLayoutItem = comControlOption;
    public static Link musicItem = musicVolumeOption;
    public static Link inputLogItem = stunOption;
    public static Link gameSpeedItem = countersOption;
    public static Link inputDisplayItem = ultimatePowerOption;
    public static Link roomRoundsItem = roundsOption;
    public static Link roundsItem = roundsOption;
    public static Link roomVisibilityItem = roomAccessOption;
    // Rows 3-5 of the Bluetooth match's menu (GameMenu.handleTap, action -112): the rules of a match
    // between two devices, Rounds and the two that the fighter select sends the other side (Beginner
    // Mode as ABG, Boss Powers as BSS).
    public static Link hostGameItem = roundsOption;
    public static Link joinGameItem = beginnerOption2;
    public static Link quickMatchItem = bossPowersOption;
    // The control mode options updatePlayerMode reads ("Choose", "On", "Arcade"): beginner mode
    // on touch screens, the normal control mode otherwise, the training control mode for the dummy.
    public static Link trainingModeOption = autoHealOption;
    public static Link firstTrainingOption = stunOption;
    public static Link secondTrainingOption = countersOption;
    public static Link thirdTrainingOption = ultimatePowerOption;
    public static Link linkAlt = beginnerOption;
    public static Link linkNormal = comControlOption;
    public static Link linkDefault = trcControlOption;
    // Further names of label arrays above.
    public static InternedName[] playbackSpeedOptions = percentLabels;
    public static InternedName[] opponentStateOptions = stanceLabels;
    public static InternedName[] startingPositionOptions = cornerLabels;
    public static InternedName[] startingHealthOptions = damageScaleLabels;
    public static InternedName[] comboTargetOptions = statsLabels;
    public static InternedName[] statusOptions = onlineStatusLabels;
    public static InternedName[] frameDelayOptions = playerCountLabels;
    public static InternedName[] regionOptions = regionLabels;
    public static InternedName[] systemOptions = platformLabels;
    public static InternedName[] toggleOptions = offOnLabels;

    public static StringBuffer textBuffer;
    /**
     * Created in the static block; every GameState read in this class goes through it or one of
     * the names set with it.
     */
    public static GameState instance;
    /**
     * Further names of instance, for the same object; the static block sets them with it.
     */
    public static GameState current, state, gameState, stats, match, session, timing;
    public static GameState defaultProfile, netSettings, roundConfig, training, inputMask, messageQueue, eventUnlock;
    public static float scrollX;
    public static float scrollY;
    public static float scrollZ;
    public static String chatInput;
    /**
     * 32 slots that start with alpha 0, which addChatMessage treats as "no colour yet".
     */
    public static float[][] userColors;         // Chat color per sender, picked by name hash
    /**
     * One ScoreEntry per chat channel (name, lines, lineCount, unread); addChannel appends,
     * pruneChannels removes empty private ones, and currentChannel indexes it.
     */
    public static Vector<ScoreEntry> chatChannels;
    public static int roomCount;
    public static GameState2[] fighters;
    // The same array as fighters.
    public static GameState2[] players;
    /**
     * Both this and pressedIndex start at -1.
     */
    public static int hoverIndex;
    public static int pressedIndex;
    // Dialog button rects: {x, y, width, height}.
    public static final float[][] defaultMenuRects;
    /**
     * Eight rows of {x, y, width, height}; showConfirm copies rows 0 to 3 from defaultMenuRects,
     * showChoice lays out its own, and handleDialogInput hit-tests the first dialogButtonCount
     * rows.
     */
    public static float[][] menuRects;
    /**
     * Filled by showConfirm outside English with "&1" + YES and "&2" + NO.
     */
    public static String[] yesNoLabels;
    public static float labelScale;
    public static Particle[] particlePool;
    /**
     * Fixed pool of 100 sprite slots, null until first taken. A slot with a null script is free;
     * allocSprite and spawnSprite reuse such slots before they grow nothing, and loadState frees
     * every slot before refilling from a snapshot.
     */
    public static SpriteState[] sprites;
    /**
     * Reused by every saveState call, which starts writing at position 0; loadState with null data
     * reads the same buffer back.
     */
    public static DataBuffer saveBuffer;
    // Focal length for a half-angle of about 10 degrees over 80 units.
    public static final float focalLength;
    // Vertical field of view in degrees.
    public static final float fovDegrees;
    public static final String[] stateNames;
    // Move codes parallel to stateNames.
    public static final String[] stateCodes;
    /**
     * One row per move table; findMoveIndex maps code 1000 * (row + 1) + move to the move's
     * position in row.
     */
    public static final int[][] moveIds;
    public static final String[] stageCodes;
    public static final int[] fighterStages;
    /**
     * In lite mode only fighters with a value above 0 here are available, so only fighters 1 and
     * 2.
     */
    public static final int[] fighterLiteAvailable;
    /**
     * 1 means the fighter needs no purchase; 0 means it needs fighterUnlocked or a product; a
     * negative value would make isFighterAvailable refuse it outright.
     */
    public static final int[] fighterFree;
    public static final int[] fighterPartners;
    public static final int[] fighterPrices;
    public static boolean unlocksLoaded;
    /**
     * Non-zero marks a fighter with fighterFree 0 as unlocked without a product check.
     */
    public static int[] fighterUnlocked;
    /**
     * Lower-case ids; isFighterAvailable builds the product id "unlock_" + prefix from them.
     */
    public static final String[] fighterPrefixes;
    public static final String[] fighterNames;
    public static final boolean[] fighterVariants;
    public static GridCell[][] gridCells;
    public static String[] textTable;
    public static String[][] fighterTexts;
    public static String[][] fighterSubTexts;
    public static int[] fighterLevels;
    public static int[] stageVariants;
    /**
     * Per fighter, the palette offsets of its colour variants; getPaletteOffset wraps
     * selectedColors by the row length before indexing.
     */
    public static final int[][] paletteOffsets;
    /**
     * Read by getPaletteOffset for any special other than 0.
     */
    public static final int[] specialPaletteOffsets;
    public static final Placement defaultPlacement;
    public static InternedName[] colorAdjustLabels;
    public static final int[][] mapRegions;
    /**
     * Per region, four {x, y, width, height} views; the last of each is the whole 1024 by 768 map.
     */
    public static final int[][][] mapViews;
    public static int rewardSmall;
    public static int rewardLarge;
    public static final int[] stepValues;
    public static final String[] tierCodes;
    public static final int[] shopItems;
    public static final int[] shopItemsAlt;
    public static InternedName[] statLabels;
    public static InternedName[] perkLabels;
    public static InternedName[] statDescriptions;
    public static InternedName[] perkDescriptions;
    public static final int[][][] journeyStages;
    public static final int[][][] journeyEvents;
    /**
     * 107 and 108 also appear as event ids in journeyEvents.
     */
    public static final int[] bossEventIds;
    public static InternedName[] bossTitles;
    /**
     * Six rows of three factors, also reachable as speedTable.
     */
    public static final float[][] bossMultipliers;
    /**
     * Rows of four values, also reachable as levelRanges, levelTable and bossTable.
     */
    public static final int[][] journeyRoster;
    public static final int[][] portraitOffsets;
    public static final int[][] portraitOffsetsAlt;
    public static InternedName[] tierLabels;
    // Triplets of {type, target, progress}.
    public static int[] achievements;
    public static String[] achievementTexts;
    /**
     * Same values as statIndexTable, in a separate array.
     */
    public static final int[][] cornerPairs;
    public static final float[][] cornerColors;
    public static final float[] shadowColor;
    public static final float[] yellowColor;
    public static final float[] purpleColor;
    public static final float[] redColor;
    public static final float[] blueColor;
    public static final float[] cyanColor;
    public static final float[][] teamColors;
    public static final float[] redOverlay;
    public static final float[] greenOverlay;
    public static final float[] fadeSteps;
    public static final float[] easePoints;
    /**
     * Three shared quads: textRect hands one back, so its result is overwritten by the next call
     * that picks the same quad.
     */
    public static FloatRect quadA;
    public static FloatRect quadB;
    public static FloatRect quadC;
    /**
     * Returned by spriteRect (scratchB by uvRect, scratchC by colorOf); each call overwrites the
     * previous result.
     */
    public static float[] scratchA;
    public static float[] scratchB;
    public static float[] scratchC;
    public static final int[] presetValues;
    public static StringBuffer formatBuffer;
    public static StringBuffer messageBuffer;
    public static StringBuffer frameText;
    public static Vector<ScoreEntry> items, chatLog;
    public static float[][] choiceRects;
    public static int[] unlocked;
    public static int[][][] upgradeTable, worlds, bonusTable;
    public static int[][] levelTable, bossTable;
    public static float[][] speedTable;
    public static InternedName[] upgradeNames, upgradeDescs, statNames, statDescs;
    public static int[] shopPrices, premiumShopPrices;
    public static String[] names, labelNames, fighterFullNames, characterNames, characterAssets, fileNames;
    public static String[] moveNames, moveLabels;
    public static SpriteState[] actors, spriteStates;

    public float velocityX;
    public int actionCode;
    public float velocityY;
    public int frameCount;
    public boolean hasTarget;
    public int targetIndex;
    public boolean isRecording;
    public int recordIndex;
    public int hitCount;
    public int hitStreak;
    public int chainCount;
    /**
     * Medal balance; runDialogAction charges it for a revive (reviveCost) and a stat change
     * (2500), and restores it on an undo (4011).
     */
    public float credits;
    public float dragX;
    public float dragY;
    /**
     * Any value above 0 lets canUsePower allow power regardless of the fighter's state.
     */
    public int forcedPower;
    public InternedName lastMode;
    public int roundIndex;
    public int kills;
    public int bonusTimer;
    public int lives;
    public int scoreMultiplier;
    public int spawnCounter;
    public int flashTimer;
    public int shakeTimer;
    public int pauseTimer;
    public int pickupCount;
    public int unitFlag;
    public int screenMode;
    public int lastVersion;
    public boolean isPaused;
    /**
     * Case 300 only ends the arcade when this is 0; otherwise it just plays sound 55.
     */
    public int accountFlag;
    public float tiltAngle;
    public int journeyStarted;
    public float energyTarget;
    public int menuRow;
    public int menuColumn;
    public int rubies;
    public int medals;
    /**
     * Counted up by the answers 500 and 501.
     */
    public int promptCount;
    public int cameraZoomX;
    // The rate prompt's state (GameMenu.checkRatePrompt): the low 15 bits count the prompts shown
    // (the forum link adds 3), 0x8000 marks the game rated, -1 stops the prompts.
    public int socialFlags;
    public int cameraZoomY;
    public int registrationStep;
    public float rotationX;
    public int itemCount;
    public float rotationY;
    public int selectedPlayer;
    public float rotationZ;
    /**
     * Set to 0 by cases 300 and 601.
     */
    public int returnScreen;
    public float tiltTarget;
    public int nextSpawn;
    public boolean isWinner;
    public boolean isOnline;
    public boolean inputEnabled;
    public int tutorialShown;
    public float scale;
    public String serverId;
    public float cameraX;
    public float cameraY;
    public float offsetZ;
    public int gapCount;
    public int tickCounter;
    public int hookCount;
    public int jumpCount;
    public int lastState;
    public boolean quality;
    /**
     * Prompt, maximum length, cursor and field id of the text entry are all set together by
     * showTextInput; the cursor always starts at 0.
     */
    public String inputPrompt;
    public String statusText;                            // Status line shown beside sprite
    public int nodeIndex;
    public int inputMaxLength;
    public int inputCursor;
    /**
     * The id returned by platform.openTextField.
     */
    public int inputFieldId;
    public int roomNumber;
    public int orderIndex;
    public int pageNumber;
    /**
     * saveState stores this and secondActor by slot number, -1 for none, and loadState looks them
     * back up in sprites.
     */
    public SpriteState activeActor;
    public int phase;
    public SpriteState secondActor;
    public int stateCode;
    /**
     * Saved as one byte, so only 0 to 255 survive a snapshot; canUsePower needs comboPoints at
     * least this for a comeback.
     */
    public int powerThreshold;
    /**
     * The constructor starts side 0 on fighter 2 and side 1 on fighter 0.
     */
    public int[] selectedFighters = new int[2];
    /**
     * A negative entry means a custom colour code on the fighter; getPaletteOffset wraps the other
     * values by the palette count and writes the result back.
     */
    public int[] selectedColors = new int[2];
    /**
     * Slot 0 is playerUnit, set by the constructor; the other four start null.
     */
    public UnitRecord[] units = new UnitRecord[5];
    public String playerName = "";
    public String roomLabel = "";
    public String lastMessage = "";
    public String titleText = "";
    public String language = "en";
    public int[] fighterScores = new int[10];
    public int[][][] fighterPresets;
    /**
     * Two rows of 16, one per side; saveState and loadState copy both, and getPaletteOffset fills
     * a row from a custom colour code.
     */
    public float[][] colorAdjustments;
    /**
     * Names each followed by "|", appended by case 1800.
     */
    public String ignoreList;
    /**
     * Entries of the form name + ";"; case 2150 removes one per replay-list entry.
     */
    public String friendList;
    public StringBuffer textBuilder;
    public int difficulty;
    public int roundCount;
    public String scoreText;
    public String comboText;
    public String damageText;
    public UnitRecord playerUnit;
    /**
     * Text of the open text field; showTextInput sets it and a new GameState clears the current
     * instance's copy.
     */
    public String chatText;
    /**
     * -1 until a side wins.
     */
    public int winner = -1;
    public float meter;
    public int stage;
    public String resolution = "";
    public int[] playerConfig = new int[2];
    public String linkReport = "";
    public float styleBonus;
    public int styleHits;
    public float transition;
    public float transitionSpeed;
    public boolean transitionPending;
    public float cameraTargetX;
    public float cameraTargetY;
    public float zoom;
    public float zoomTarget;
    public int cameraMode;
    public float cameraDepth;
    public float cameraH;
    public float offsetX;
    public float offsetY;
    // The combo practice state (GameMenu.enterState): 0 a new attempt, 1 ready, 2 the first move,
    // 3 a hit landed, 4 the attempt judged (5 to 8 its other ends), 99/100/101 a combo replayed.
    public int recordState;
    public String combosDone = "";
    public int introStep;
    public int optionFlags;
    public int endings;
    public int hardEndings;
    public int extraEndings;
    // Per fighter 3 custom palettes; loadPalette converts 6 values of one (convertStats), the save
    // keeps the first 3.
    public int[][][] customColors = new int[10][3][6];
    /**
     * Further names of fields of this object, for the same arrays and buffer: the per-player
     * colour and fighter choices, the record slots, the custom colours and presets, the colour
     * adjustments and the recorded input text. The constructor sets the ones it creates.
     */
    public int[] colorIds = selectedColors;
    public int[] colors = selectedColors;
    public int[] variantIndices = selectedColors;
    public int[] characters = selectedFighters;
    public int[] fighterIds = selectedFighters;
    public int[] scores = fighterScores;
    public UnitRecord[] journeys = units;
    public UnitRecord[] records = units;
    public UnitRecord[] team = units;
    public UnitRecord[] unitSlots = units;
    public int[][][] customPalettes = customColors;
    public int[][][] palettes = customColors;
    public int[][][] colorMatrix = customColors;
    public int[][][] statTable;
    public float[][] paletteColors;
    public float[][] tints;
    public StringBuffer replayLog;
    public StringBuffer recordText;
    public StringBuffer outputBuffer;
    public StringBuffer hitLog;
    // The fighter of each side (chooseLayerSet and the journey read the opponent's here).
    public int[] slots = selectedFighters;
    public float fadeAlpha;
    public float fadeStep;
    public float fadeAmount;
    public float fadeSpeed;
    public boolean fading;
    public int hintTimer;
    public int hintPlayer;
    public float bonusScore;
    public float bonus;
    public int bonusStreak;
    public float lastBonus;
    public int overlayId = -1;
    public int frameSkip;
    // Put back to -1 with the winner at each reset (ActionEffects.resetGame); not the combo state,
    // whose replay cue (99) must outlast the reset.
    public int playMode;
    public float pendingCoins;
    public int[] selections = selectedFighters;
    public int demoTimer;
    public int timer;
    public float comboBonus;
    public int hideHud;
    public int continues;
    public int netStatus;
    public InternedName news;
    public float bankedCredits;
    public int progressFlags;
    public int leftSide;
    public int rightSide = 1;
    public String levelText;
    public String levelLabel;
    public String stageTitle;
    public int maskChars;
    public int defeated;
    public int highExperience;
    public int[] playCounts = new int[10];
    public int trainingMode;
    public int firstTrainingSetting;
    public int secondTrainingSetting;
    public int thirdTrainingSetting;
    public float score;
    public int activeSide;
    public int freeTries;
    public int[] levels = new int[2];
    public float shakeAmount;
    public SpriteState buttonFrame;
    public SpriteState buttonFrameB;
    // The KO effect (ActionEffects.showSpecialEffect); when its script ends, updateBattle puts
    // both fighters' koState back to 1.
    public SpriteState focusSprite;
    public int comboHits;
    public int hitPending;
    public int textTimer;
    public int sp;
    public boolean forceWin;
    public int iconTexture;
    public int queryCount;
    public int tagQueryCount;
    public int performance;
    public int versusMatches;
    public int playerSide;
    public int playerControl;
    public int playerArcade;
    public int playerPalette;
    public int customIndex;
    public int secretIndex;
    public int bossArcade;
    public int journeySlot;
    public int arcadeData;
    public int[] playerTypes = new int[2];
    public int saveWarnings;
    public int controlMode;
    public int subMode;
    public int matchType;
    public int roundState;
    public int arcadeLevel;
    public int[] bundle = new int[2];
    public int[] teamSlots = new int[2];
    public float matchRating;
    public int unlockFlags;
    public int linkedSlot;
    public int boostLevel;
    public int dirty;
    public int[] colorIndices = new int[2];
    public int roundTarget;
    public int hitRule;
    public int bonusRule;
    public int powerRule;
    public int roundsToWin;
    public int pending;
    public float timerStart;
    public int[] slotFlags = new int[2];
    public boolean roundOver;
    public boolean matchOver;
    public boolean timerRunning;
    public boolean cinematic;
    public int pressedKey;
    public float offset;
    public int localControlId;
    public int comboRank;
    public boolean normalPlay;
    public boolean effectActive;
    public int effectMode;
    public boolean hidden;
    // The round clock in seconds (resetGame starts it at 99; updateRound counts it down) and
    // whether TrainingHud shows it.
    public float hintValue;
    public boolean hasHint;
    public boolean inMenu;
    public boolean setupDone;
    public int resultChoice;
    // A lost arcade match may be continued (GameMenu.showContinueMenu); with 0 it is game over.
    public int continueAllowed = 1;
    public int activeFighterIndex;
    public String readme;
    public int savedPlayer;
    public int savedZ;
    public int savedY;
    public int savedFighter;
    public int savedColor;
    public int savedBoss;
    public int hostFlag;
    public int gainProgress;
    public int bonusProgress;
    public int controlType;
    public int resultIndex;
    public int gap;
    public Object focus;
    public int captchaImage;
    public int character;
    public int color;
    public int zIndex;
    public int yIndex;
    public int bossFlag;
    public int count;
    public int activeFighterId;
    public int costume;
    public int opponentId;
    public int zone;
    public float[][] statArrays;
    public int bonusMask;
    public int bossMask;
    public int debugFlags;
    public boolean finishersEnabled;
    public int online;
    public int pendingReward;
    public boolean noCutsceneThisTime;
    public boolean canSave;
    public boolean earning;
    public int scoreBase;
    public int hitCountA;
    public int hitCountB;
    public int hitCountC;
    public float ratio;
    public int frameTick;
    public int nextEvent;
    public int specialMode;
    public boolean running;
    public float gravity;
    public String statusValue;
    public int lastJumpCount;
    public int comboCounter;
    public String messageA;
    public String messageB;
    public StatBlock neutralSprite;
    public float blockCount;
    public int bits;
    public int comboCount;
    public int pauseLevel;
    public int unlockedCourses;
    public int option;
    public boolean comboLocked;
    public Sprite bannerHandle;
    public int matchState;
    public int bonusLayer;
    public String startupFrames;
    public String activeFrames;
    public String recoveryFrames;
    public int bitFlags;
    public int lastSlot;

    static {
        statMatrix = new float[4][4];
        noOptions = new InternedName[0];
        // All three share the one empty array.
        defaultStyle = fighterItemStyle = menuFont = noOptions;
        textBuffer = new StringBuffer();
        instance = new GameState();
        // Every name below points to the same GameState, so a write through any of them is visible
        // through all.
        current = state = gameState = stats = match = session = timing = instance;
        defaultProfile = netSettings = roundConfig = training = inputMask = messageQueue = eventUnlock = instance;
        scrollX = 0.0F;
        scrollY = 0.0F;
        scrollZ = 0.0F;
        chatInput = "";
        // 32 colour slots, alpha 0 until addChatMessage gives one a colour.
        userColors = new float[32][4];
        chatChannels = new Vector<>(10);
        roomCount = 0;
        // Two fighter slots, one per side, not filled here; players is the same array.
        fighters = new GameState2[2];
        players = fighters;
        hoverIndex = -1;
        pressedIndex = -1;
        // Rows 0 and 1 are the two buttons of showConfirm; rows 2 and 3 are copied along with
        // them.
        defaultMenuRects = new float[][]{
                {92.0f, 126.0f, 50.0f, 30.0f},
                {172.0f, 126.0f, 50.0f, 30.0f},
                {192.0f, 960.0f, 128.0f, 64.0f},
                {320.0f, 960.0f, 128.0f, 64.0f}
        };
        menuRects = new float[8][4];
        yesNoLabels = new String[2];
        labelScale = 1.0f;
        particlePool = new Particle[100];
        sprites = new SpriteState[100];
        saveBuffer = new DataBuffer();
        // tan(0.1745 rad, about 10 degrees) is about 0.1763, so the focal length is about 80 /
        // 0.1763 = 453.7.
        focalLength = (float) (80.0 / Math.tan(0.17453289031982422));
        // atan2(120, 453.7) is about 0.2586 rad; multiplying by 360 / pi gives twice that angle in
        // degrees, about 29.6.
        fovDegrees = (float) (Math.atan2(120.0, focalLength) * 360.0 / 3.141592025756836);
        stateNames = new String[]{
                "STAND", "WALK_FORW", "DUCK", "JUMP", "JUMP_REST", "CHANGE_WAY", "LOOK", "POW_UP", "DEATH",
                "BLOCK", "STUNNED", "WIN", "DASH", "STUNNED_ST", "BEGINNING", "THROW",
                "SL", "BS", "K", "BK", "D_SL", "D_BS", "D_K", "D_BK",
                "A_SL", "A_BS", "A_K", "A_BK",
                "PW1", "PW2", "PW3", "PW4", "MEGA",
                "SP_1", "SP_2", "SP_3", "SP_4", "SP_5", "SP_6", "SP_7", "SP_8", "SP_9",
                "SPRITE_1", "SPRITE_2", "SPRITE_3", "SPRITE_4", "SPRITE_5",
                "SPRITE_6", "SPRITE_7", "SPRITE_8", "SPRITE_9",
                "NONE", "NONE2", "PAIN_STAND",
                "DAMAGE", "FALL", "STAND_UP", "SAFE_FALL", "LIE", "GUARD", "UNSAFE_FALL", "TIME_UP", "SHORT_FALL",
                "DEAD", "TAG", "BREAKER", "WAKEUP", "FALL_BACK", "DRAW", "WALK_BACK",
                "TORSO_ATTACK", "THROW_ESCAPE"
        };
        // Index-aligned with stateNames: entry k here is the short code of state k there.
        stateCodes = new String[]{
                "ST", "WF", "D", "J", "JUMP_REST", "CWAY", "LOOK", "MEDI", "DEATH", "BL",
                "STUN", "WIN", "DS", "STUNST", "BEGIN", "TH",
                "SL", "BS", "K", "POW", "DSL", "DBS", "DK", "DBK",
                "ASL", "ABS", "AK", "ABK",
                "P1", "P2", "P3", "P4", "P5",
                "S1", "S2", "S3", "S4", "S5", "S6", "S7", "S8", "S9",
                "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7", "SP8", "SP9",
                "NONE", "NONE2", "PAIN_STAND",
                "DMG", "FALL", "SUP", "SAFE_FALL", "LIE", "GRD", "USFALL", "TIME_UP", "SFALL",
                "DEAD", "TAG", "BRK", "WU", "FALL_BACK", "DRAW", "WB", "OH", "ESC"
        };
        // Eleven rows, so findMoveIndex accepts codes 1000 to 11999; row 0 holds moves in the 0,
        // 100, 200 and 300 ranges, the others from 1 upwards.
        moveIds = new int[][]{
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 200, 201, 202, 203, 204, 206, 207, 208, 209, 210, 211, 300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310},
                {1, 2, 3, 4, 10, 11, 12, 13, 20, 21, 30, 31, 40, 41, 42, 50, 51, 60, 61, 70, 71, 80, 81, 90, 91, 100, 101, 102},
                {1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 31, 40, 41, 42, 43, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 100, 101, 102, 103, 104},
                {1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 30, 31, 40, 41, 42, 43, 50, 51, 52, 53, 54, 55, 56, 57, 60, 61, 70, 71, 80, 81, 90, 91, 100, 101, 102, 103, 110, 111, 112},
                {1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 20, 21, 30, 31, 40, 41, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 92, 100, 101, 102, 103, 104, 105, 106},
                {1, 2, 3, 4, 10, 11, 12, 13, 20, 21, 30, 31, 40, 41, 42, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 92, 93, 100, 101, 102, 103, 104},
                {1, 2, 3, 4, 10, 11, 12, 13, 20, 21, 30, 31, 32, 40, 41, 42, 50, 51, 52, 53, 54, 55, 56, 57, 60, 61, 70, 71, 80, 81, 90, 91},
                {1, 2, 3, 4, 10, 11, 12, 13, 20, 21, 30, 31, 40, 41, 42, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 92, 93, 100, 101, 102, 103, 104},
                {1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 20, 21, 30, 31, 32, 40, 41, 42, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 92, 93, 100, 101, 102, 103},
                {1, 2, 3, 4, 10, 11, 12, 13, 20, 21, 22, 30, 31, 32, 40, 41, 42, 50, 51, 52, 53, 54, 60, 61, 70, 71, 80, 81, 90, 91, 92, 93, 100, 101, 102, 103, 104},
                {1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 20, 21, 30, 31, 40, 41, 42, 43, 50, 51, 52, 53, 54, 55, 60, 61, 70, 71, 80, 81, 90, 91, 100, 101, 102, 103, 104, 105}
        };
        stageCodes = new String[]{"A", "E", "K", "B", "S", "D", "N", "R", "J", "L", "M"};
        // One stage per fighter, indexed by fighter.
        fighterStages = new int[]{4, 10, 2, 6, 8, 9, 5, 6, 3, 10};
        fighterLiteAvailable = new int[]{0, 1, 1, 0, 0, 0, 0, 0, 0, 0};
        fighterFree = new int[]{1, 1, 1, 1, 0, 0, 0, 1, 0, 0};
        fighterPartners = new int[]{-1, 5, 6, 4, -1, -1, -1, 9, -1, -1};
        // The free fighters (0, 1, 2, 3 and 7) cost 0.
        fighterPrices = new int[]{0, 0, 0, 0, 400, 300, 500, 0, 700, 600};
        unlocksLoaded = false;
        fighterUnlocked = new int[10];
        fighterPrefixes = new String[]{"efe", "kanae", "brandon", "shin", "duke", "nagashapa", "rungard", "jaman", "alp", "mirei"};
        fighterNames = new String[]{"EFE", "KANAE", "BRANDON", "SHIN", "ANDRE", "NAGASHAPA", "RUNGARD", "JAMAN", "ALPEREN",
                "MIREI"};
        // Set for fighters 1, 5 and 9.
        fighterVariants = new boolean[]{false, true, false, false, false, true, false, false, false, true};
        gridCells = new GridCell[16][32];
        textTable = new String[6816];
        fighterTexts = new String[10][5];
        fighterSubTexts = new String[10][5];
        fighterLevels = new int[10];
        stageVariants = new int[]{2, 2, 2, 2, 3, 3, 2, 3, 2, 2, 2, 2};
        // Every row starts at offset 0; rows hold 4 or 5 offsets, and the eleventh row is eight
        // zeros.
        paletteOffsets = new int[][]{{0, 1280, 1792, 3072}, {0, 1792, 2560, 3072}, {0, 2560, 2048, 3072}, {0, 1792, 2304, 3072},
                {0, 2560, 2048, 3072}, {0, 1280, 1792, 2560, 3072}, {0, 2560, 2048, 3072}, {0, 2304, 1792, 1280, 3072},
                {0, 1280, 1792, 2304, 3072}, {0, 2304, 1536, 3072}, {0, 0, 0, 0, 0, 0, 0, 0}};
        specialPaletteOffsets = new int[]{0, 3584, 3328, 3840, 4096, 4352, 4608};
        // The colour variants and colour slots of a fighter are its palettes (paletteOffsets row).
        variantCounts = new int[10];
        slotCounts = variantCounts;
        // Only the first ten rows are counted: fighters 5, 7 and 8 have 5 palettes, the rest 4.
        for (int f = 0; f < 10; f++) {
            variantCounts[f] = paletteOffsets[f].length;
        }
        // The two power choices of a fighter (bits 0 and 1 of GameState2.kills) pick the two
        // gauge split points among its placement stats: bit 0 the first of stats 0/1, bit 1 the
        // second of stats 2/3 (setAnimationFrame: mass, furyRed = coords[statIndices[0/1]] * 8).
        statIndexTable = new int[][]{{0, 2}, {1, 2}, {0, 3}, {1, 3}};
        // No health bracket weights the damage, the combo scale or the energy drain differently.
        damageTable = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
        comboScales = damageTable;
        staminaCurve = damageTable;
        // Each fighter plays its own music track, by fighter index.
        musicTracks = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The arcade's online switch (challengers may join an arcade game: hint 17, "NEW
        // CHALLENGER") is the Fight Request option that is sent to the server as FREQ.
        onlineItem = onlineOption = hintSetting = fightRequestOption;
        // The stages of the stage select: entry 0 is a random stage, entry k the layer set k - 1
        // (ActionEffects.chooseLayerSet reads stageIndex - 1; GameMenu.stageThumbnails holds the nine
        // thumbnails), named after the set's textures.
        stageList = new NameList(9);
        stageList.setNames(new String[]{"RANDOM", "CITY", "DOJO", "STREETS", "CAVE", "CASTLE", "MYSTERY", "LAIR", "BRIDGE"}, 9);
        defaultPlacement = new Placement(6, 6, 10, 10, 2, 1.3F, 0.8F, 0.5F, 100.0F);
        colorAdjustLabels = new InternedName[]{label("Color Bias 1"), label("Color Bias 2"), label("Color Bias 3"),
                label("Color Bias 4"), label("Contrast"), label("Saturation")};
        // Ten {x, y, width, height} rectangles.
        mapRegions = new int[][]{{10, 20, 228, 266}, {262, 114, 254, 184}, {520, 50, 260, 240}, {300, 300, 270, 225},
                {782, 68, 220, 314}, {26, 305, 250, 195}, {30, 505, 170, 290}, {195, 565, 350, 245},
                {585, 435, 190, 295}, {25, 848, 238, 120}};
        // Ten regions of four views; only the last view of each covers the whole map.
        mapViews = new int[][][]{{{613, 676, 320, 240}, {94, 482, 320, 240}, {220, 187, 320, 240}, {0, 0, 1024, 768}},
                {{568, 736, 320, 240}, {200, 332, 320, 240}, {274, 134, 320, 240}, {0, 0, 1024, 768}},
                {{180, 470, 320, 240}, {326, 280, 320, 240}, {430, 86, 320, 240}, {0, 0, 1024, 768}},
                {{480, 85, 320, 240}, {500, 566, 320, 240}, {200, 230, 320, 240}, {0, 0, 1024, 768}},
                {{638, 230, 320, 240}, {50, 284, 320, 240}, {350, 80, 320, 240}, {0, 0, 1024, 768}},
                {{0, 380, 320, 240}, {703, 496, 320, 240}, {325, 260, 320, 240}, {0, 0, 1024, 768}},
                {{450, 340, 320, 240}, {60, 380, 320, 240}, {185, 230, 320, 240}, {0, 0, 1024, 768}},
                {{65, 480, 320, 240}, {320, 320, 320, 240}, {295, 157, 320, 240}, {0, 0, 1024, 768}},
                {{496, 0, 320, 240}, {240, 280, 320, 240}, {290, 65, 320, 240}, {0, 0, 1024, 768}},
                {{664, 695, 320, 240}, {73, 547, 320, 240}, {233, 182, 320, 240}, {0, 0, 1024, 768}}};
        rewardSmall = 250;
        rewardLarge = 500;
        // Nine tiers, also reachable as bonusValues.
        stepValues = new int[]{1, 5, 10, 15, 20, 25, 50, 75, 100};
        bonusValues = stepValues;
        tierCodes = new String[]{"K", "L", "M", "N"};
        // 45 values; the other list below holds 39 and has higher first prices.
        shopItems = new int[]{0, 500, 75, 1, 500, 76, 2, 500, 77, 3, 500, 78, 101, 2500, 75, 114, 2500, 77, 100, 2500, 78, 104,
                2500, 76, 105, 2500, 77, 109, 2500, 75, 110, 2500, 75, 112, 2500, 75, 111, 5000, 76, 107, 10000, 78,
                108, 10000, 78};
        shopItemsAlt = new int[]{0, 750, 75, 1, 750, 76, 2, 750, 77, 3, 750, 78, 101, 3500, 75, 114, 2500, 77, 104, 2500, 76, 109,
                2500, 75, 110, 2500, 75, 112, 2500, 75, 111, 5000, 76, 107, 10000, 78, 108, 10000, 78};
        statLabels = new InternedName[]{label("Strength"), label("Armour"), label("Energy"), label("Soul Factor")};
        perkLabels = new InternedName[]{label("Level +30"), label("Counter +%5"), label("Counter +%10"), label("Counter +%15"),
                label("Life Steal"), label("Fast Learner"), label("Roll the Dice Again"), label("Child of Sun"),
                label("Vampire"), label("Berserk"), label("Boss Hunter"), label("Shocker"), label("Block Master"),
                label("Save +1"), label("Greedy"), label("Steal Color")};
        statDescriptions = new InternedName[]{label("Increases the damage output."), label("Decreases the damage received."),
                label("Increases the initial Power Meter and Block regeneration amount."),
                label("Increases the rate of Power Meter gain and life regeneration amount between battles.")};
        perkDescriptions = new InternedName[]{label("Gain 30 Level experience immediately and skip next boss fight."),
                label("Boost extra damage of your counter attacks."), label("Boost extra damage of your counter attacks."),
                label("Boost extra damage of your counter attacks."),
                label("Heal as much as some portion of the damage you dealt to your opponents."),
                label("Gain %50 more experience with each blow."), label("Re-generate this reward options."),
                label("Gain 'Apollo Boss' Powers! But lose %25 of all your stats."),
                label("Heal same amount of damage you dealt to your opponents!"),
                label("Get a Max Power meter and gain healing and movement speed bonus when your health falls below %25."),
                label("Tone down Bosses' abilities like healing rate, total armour hits..."),
                label("With %50 chance your initial normal attack is registered as a Counter Hit!"),
                label("Blocking becomes easier and Power Blocks cost no Power Bar energy."),
                label("Get one save point to be used to save your fighter stats at Journey menu."),
                label("Auto-pickup medals."), label("Make your opponent's color one of your fighters!")};
        // Seven rows, each closed by a {0, 0} pair.
        journeyStages = new int[][][]{{{0, 1}, {1, 1}, {2, 1}, {3, 1}, {0, 0}}, {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {0, 2}, {0, 0}},
                {{0, 2}, {1, 2}, {2, 1}, {3, 1}, {3, 2}, {0, 1}, {1, 1}, {0, 0}},
                {{0, 1}, {1, 1}, {2, 2}, {3, 2}, {0, 2}, {1, 2}, {0, 0}}, {{0, 2}, {1, 2}, {2, 2}, {3, 2}, {0, 0}},
                {{0, 2}, {1, 2}, {2, 2}, {3, 2}, {0, 3}, {1, 3}, {0, 0}},
                {{0, 2}, {1, 2}, {2, 2}, {3, 2}, {0, 1}, {1, 1}, {2, 1}, {3, 1}, {0, 0}}};
        // Seven rows, each closed by a {0, 0} pair.
        journeyEvents = new int[][][]{{{100, 0}, {100, 0}, {101, 0}, {105, 0}, {114, 0}, {106, 0}, {0, 0}},
                {{100, 0}, {100, 0}, {101, 0}, {104, 0}, {105, 0}, {106, 0}, {114, 0}, {106, 0}, {0, 0}},
                {{112, 0}, {100, 0}, {101, 0}, {102, 0}, {104, 0}, {109, 0}, {109, 0}, {105, 0}, {110, 0}, {110, 0},
                        {114, 0}, {114, 0}, {113, 0}, {106, 0}, {0, 0}},
                {{111, 0}, {112, 0}, {101, 0}, {102, 0}, {102, 0}, {109, 0}, {109, 0}, {104, 0}, {104, 0}, {105, 0},
                        {110, 0}, {114, 0}, {113, 0}, {106, 0}, {0, 0}},
                {{112, 0}, {111, 0}, {101, 0}, {102, 0}, {103, 0}, {104, 0}, {104, 0}, {109, 0}, {109, 0}, {105, 0},
                        {110, 0}, {114, 0}, {113, 0}, {106, 0}, {0, 0}},
                {{112, 0}, {111, 0}, {101, 0}, {102, 0}, {103, 0}, {104, 0}, {104, 0}, {109, 0}, {109, 0}, {105, 0},
                        {110, 0}, {114, 0}, {113, 0}, {106, 0}, {0, 0}},
                {{108, 0}, {107, 0}, {101, 0}, {114, 0}, {109, 0}, {105, 0}, {111, 0}, {112, 0}, {110, 0}, {114, 0},
                        {106, 0}, {0, 0}}};
        bossEventIds = new int[]{0, 107, 108};
        bossTitles = new InternedName[]{label(""), label("SHADOW BOSS"), label("APOLLO BOSS"), label("DEMONIC BOSS"),
                label("ANGELIC BOSS"), label("GOD"), label("TITAN")};
        // Six rows of three factors; the first row keeps two of them at 1.0.
        bossMultipliers = new float[][]{{1.0F, 0.9F, 1.0F}, {1.15F, 0.7F, 1.5F}, {1.3F, 0.65F, 1.5F}, {1.45F, 0.6F, 1.5F},
                {1.55F, 0.55F, 1.6F}, {1.65F, 0.5F, 1.75F}};
        // Sixty rows in six blocks of ten; the second value is the block number 1 to 6, and each
        // block lists fighters 0 to 9 once.
        journeyRoster = new int[][]{{2, 1, -1, 0}, {6, 1, -1, 0}, {7, 1, -1, 0}, {4, 1, -1, 0}, {3, 1, -1, 0}, {5, 1, -1, 0},
                {0, 1, -1, 0}, {1, 1, -1, 1}, {9, 1, -1, 0}, {8, 1, -1, 0}, {6, 2, 0, 0}, {0, 2, -1, 0}, {5, 2, 1, 0},
                {2, 2, 1, 0}, {7, 2, 0, 1}, {1, 2, -1, 0}, {3, 2, -1, 1}, {4, 2, 1, 0}, {9, 2, -1, 0}, {8, 2, -1, 0},
                {0, 3, 0, 0}, {4, 3, 0, 0}, {6, 3, 0, 1}, {2, 3, 0, 0}, {3, 3, -1, 0}, {5, 3, 1, 0}, {1, 3, -1, 0},
                {7, 3, 0, 0}, {9, 3, -1, 0}, {8, 3, -1, 1}, {4, 4, 0, 0}, {7, 4, 1, 0}, {0, 4, 1, 1}, {6, 4, 1, 0},
                {2, 4, 0, 1}, {5, 4, 1, 0}, {3, 4, -1, 0}, {1, 4, -1, 0}, {9, 4, -1, 0}, {8, 4, -1, 0}, {3, 5, -1, 0},
                {2, 5, 0, 0}, {4, 5, 0, 0}, {0, 5, 0, 1}, {6, 5, 0, 0}, {5, 5, 1, 0}, {7, 5, 0, 1}, {1, 5, -1, 0},
                {9, 5, -1, 0}, {8, 5, -1, 0}, {2, 6, 0, 1}, {4, 6, 0, 0}, {6, 6, 0, 1}, {3, 6, -1, 0}, {5, 6, 1, 0},
                {7, 6, 0, 1}, {0, 6, 0, 1}, {1, 6, -1, 0}, {9, 6, -1, 1}, {8, 6, -1, 1}};
        portraitOffsets = new int[][]{{-80, 20}, {-80, 25}, {-80, 20}, {-80, 20}, {-70, 20}, {-70, 20}, {-80, 0}, {-70, 50},
                {-60, 20}, {-80, 25}, {0, 0}};
        portraitOffsetsAlt = new int[][]{{-80, 0}, {-80, 0}, {-80, 0}, {-80, 0}, {-80, 0}, {-80, 0}, {-80, 0}, {-80, 0}, {-80, 0},
                {-80, 0}, {-80, 0}};
        tierLabels = new InternedName[]{label("No-Tier"), label("Elite"), label("Master"), label("Pro"), label("Skilled"),
                label("Intermediate"), label("Beginner"), label("No-Tier")};
        // Thirty triplets, all with progress 0, so checkAchievement reports ids 0 to 29.
        achievements = new int[]{1, 1, 0, 1, 2, 0, 1, 3, 0, 1, 4, 0, 1, 5, 0, 1, 6, 0, 2, 0, 0, 2, 1, 0, 2, 2, 0, 2, 3, 0, 2, 4,
                0, 2, 5, 0, 2, 6, 0, 2, 7, 0, 2, 8, 0, 4, 8, 0, 3, 10, 0, 3, 25, 0, 3, 50, 0, 3, 100, 0, 10, 15, 0, 9,
                25, 0, 5, 100, 0, 6, 100, 0, 7, 100, 0, 8, 50, 0, 11, 500, 0, 12, 500, 0, 13, 0, 0, 2, 9, 0};
        achievementTexts = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        cornerPairs = new int[][]{{0, 2}, {1, 2}, {0, 3}, {1, 3}};
        cornerColors = new float[][]{{0.1F, 0.1F, 0.8F, 0.8F}, {0.1F, 0.8F, 0.1F, 0.8F}, {0.8F, 0.1F, 0.1F, 0.8F},
                {0.8F, 0.8F, 0.1F, 0.8F}};
        shadowColor = new float[]{0.0F, 0.0F, 0.0F, 0.5F};
        yellowColor = new float[]{1.0F, 1.0F, 0.0F, 1.0F};
        purpleColor = new float[]{0.72F, 0.1F, 0.95F, 1.0F};
        redColor = new float[]{1.0F, 0.0F, 0.0F, 1.0F};
        blueColor = new float[]{0.1F, 0.3F, 1.0F, 1.0F};
        cyanColor = new float[]{0.0F, 1.0F, 1.0F, 1.0F};
        teamColors = new float[][]{{1.0F, 1.0F, 1.0F, 1.0F}, {0.1F, 0.1F, 1.0F, 1.0F}, {0.1F, 1.0F, 0.1F, 1.0F},
                {1.0F, 0.1F, 0.1F, 1.0F}};
        redOverlay = new float[]{1.0F, 0.0F, 0.0F, 0.6F};
        greenOverlay = new float[]{0.0F, 1.0F, 0.0F, 0.6F};
        // Ten steps falling from 1.0 to 0.4.
        fadeSteps = new float[]{1.0F, 1.0F, 0.9F, 0.8F, 0.7F, 0.6F, 0.5F, 0.5F, 0.4F, 0.4F};
        easePoints = new float[]{0.0F, 0.0F, 0.65F, 1.25F};
        quadA = new FloatRect();
        quadB = new FloatRect();
        quadC = new FloatRect();
        scratchA = new float[4];
        scratchB = new float[4];
        scratchC = new float[4];
        // Nine values.
        presetValues = new int[]{0, 3, 10, 0, 0, 1, 2, 1, 7};
        formatBuffer = new StringBuffer();
        // Further names of the buffers, lists and tables above, for the same objects.
        messageBuffer = textBuffer;
        frameText = formatBuffer;
        items = chatLog = chatChannels;
        choiceRects = menuRects;
        unlocked = fighterUnlocked;
        upgradeTable = worlds = journeyStages;
        bonusTable = journeyEvents;
        levelTable = bossTable = journeyRoster;
        // showLevelProgress's names: its row per 20 levels (fighter, colour) is the journey roster's,
        // the fighters' unlock levels are fighterLevels, the best colour won per fighter is the
        // saved unlockedColors (UNCOLORS), and a colour id names its colour as the boss of that
        // tier (SHADOW, APOLLO...; the fighter select shows the first word, colorPresets).
        levelRanges = journeyRoster;
        unlockLevels = fighterLevels;
        colorBest = unlockedColors;
        colorNames = colorPresets = bossTitles;
        speedTable = bossMultipliers;
        upgradeNames = perkLabels;
        upgradeDescs = perkDescriptions;
        statNames = statLabels;
        statDescs = statDescriptions;
        shopPrices = shopItems;
        // The fighters' picture rectangles (x, y, width, height) in the colour editor sheets.
        paletteTable = mapRegions;
        premiumShopPrices = shopItemsAlt;
        names = labelNames = fighterFullNames = fighterNames;
        characterNames = characterAssets = fileNames = fighterPrefixes;
        moveNames = moveLabels = stateNames;
        // The bonus pieces' table per tier of bonusValues (setSpriteParams), and the arcade boss's
        // placement (fighter 8 in its boss form, active).
        colorTable = fadeSteps;
        placementOverride = defaultPlacement;
        actors = spriteStates = sprites;
    }

    /**
     * Clears the shared dialog statics, so creating a state closes any open dialog. The current
     * instance's chatText is cleared too. While the class is still being set up, instance is null
     * and that step is skipped.
     */
    public GameState() {
        // Ten fighters by three presets by six values; cases 5001 to 5003 write into
        // [fighter][action - 5001].
        fighterPresets = new int[10][3][6];
        colorAdjustments = new float[2][16];
        statTable = fighterPresets;
        // The colour adjustments are also reachable as paletteColors, tints and statArrays, and
        // the buffer below as replayLog, recordText, outputBuffer and hitLog.
        paletteColors = tints = statArrays = colorAdjustments;
        ignoreList = "";
        friendList = "";
        textBuilder = new StringBuffer(256);
        replayLog = recordText = outputBuffer = hitLog = textBuilder;
        // Difficulty 1 and three rounds match the Difficulty and Rounds options' defaults.
        difficulty = 1;
        roundCount = 3;
        int[] fightersSelected = this.selectedFighters;
        fightersSelected[0] = 2;
        fightersSelected[1] = 0;
        // Zero totals padded to the widths the score and combo texts use.
        scoreText = "   0(    0)";
        comboText = "   0";
        damageText = "%100";
        playerUnit = new UnitRecord();
        // The player's record is always slot 0 of units.
        units[0] = playerUnit;
        dialogText = null;
        dialogTimer = 0;
        dialogAction = 0;
        inputMode = 0;
        dialogButtonCount = 0;
        // No dialog is open, so input is enabled (Platform.drawHud shows the touch pad).
        inputEnabled = true;
        GameState current = GameState.instance;
        if (current != null) {
            current.chatText = null;
        }
    }

    /**
     * Closes any dialog and re-enables input first, so an action that opens a new dialog (case
     * 1981, the text prompts) is not undone by the reset. Then it acts on the code.
     * handleDialogInput passes dialogAction plus the button index: showConfirm with 1983 makes YES
     * (button 0) run 1983 and NO run 1984, which no case handles, so NO only closes the dialog.
     * Unknown codes do the same.
     */
    public static void runDialogAction(int action) {
        dialogText = null;
        int i = 0;
        dialogButtonCount = 0;
        dialogTimer = 0;
        dialogAction = 0;
        textAlpha = 0.0F;
        GameState state = GameState.instance;
        state.inputEnabled = true;
        // The screen most journey answers return to; case 1990 replaces it when screen 23 is
        // already showing.
        int journeyScreen = 23;
        String forumUrl = "";
        UnitRecord unit;
        Chunk entry;
        int screen;
        GameState target;
        int flags;
        // Only cases 400 and 450 break out of the switch, leaving target and flags set for the
        // store after it; every other case returns inside.
        switch (action) {
            case 100:
                // Mutes: both volume options get minCount 0 and the platform volumes go to 0.
                sfxVolumeOption.minCount = 0;
                musicVolumeOption.minCount = 0;
                GameLoader.platform.setVolumes(0, 0);
                return;
            case 200:
                state.tutorialShown = 1;
                GameLoader.platform.setTutorial(1);
                return;
            case 300:
                if (state.accountFlag == 0) {
                    // The arcade's progress is lost, as asked, and not offered for resume (as End
                    // Arcade Mode).
                    state.progressFlags = 0;
                    GameLoader.saveProgress();
                    state.returnScreen = 0;
                    GameMenu.setScreen(1);
                    return;
                }
                GameLoader.playSound(55);
                return;
            case 400:
                {
                    // Opens the latest link and sets 0x8000 in socialFlags, the rated mark.
                    GameLoader.platform.openUrl(ServerConnection.latestUrl);
                    target = GameState.instance;
                    flags = target.socialFlags | 0x8000;
                    break;
                }
            case 450:
                {
                    // Takes the first card text containing "forums" as the new forum link; with
                    // none found, the forum link already held is opened.
                    for (; i < GameMenu.cardCount; i++) {
                        SpanInfo link = GameMenu.cardSlots[i];
                        if (link.text.contains("forums")) {
                            forumUrl = link.text;
                            break;
                        }
                    }
                    if (forumUrl.length() > 0) {
                        ServerConnection.forumUrl = forumUrl;
                    }
                    GameLoader.platform.openUrl(ServerConnection.forumUrl);
                    target = GameState.instance;
                    // A plain add of 3, so the prompt count in the low bits rises by 3 and the
                    // rated bit stays as it was.
                    flags = target.socialFlags + 3;
                    break;
                }
            case 500:
                state.promptCount++;
                // YES to the fight request question: the Fight Request option is set to 1 and sent
                // to the server; 501 (NO) only counts the prompt.
                fightRequestOption.minCount = 1;
                GameMenu.sendSetting(0);
                return;
            case 501:
                state.promptCount++;
                return;
            case 600:
                // The arcade left mid-ladder: its pick (applyRoundState, kept by selectFighter) and
                // the next of the opponents not yet beaten.
                GameMenu.applyRoundState();
                GameMenu.nextOpponent();
                // its matches, as the arcade's menu row sets them (two rounds, match point at one)
                GameState.instance.roundCount = 2;
                GameState.instance.roundsToWin = 1;
                GameMenu.stopMatch();
                GameLoader.resetMatch();
                GameState.instance.selectedPlayer = GameMenu.activePlayer;
                screen = 21;
                GameMenu.setScreen(screen);
                return;
            case 601:
                state.returnScreen = 0;
                return;
            case 701:
                // Remembers the host in use as the server id.
                state.serverId = ServerConnection.host;
                return;
            case 1100:
                {
                    // Deletes the selected replay and moves the selection back one, never below 0:
                    // deleting entry 3 leaves entry 2 selected, deleting entry 0 leaves 0. The
                    // list is then saved and redrawn.
                    int selected = GameMenu.activeMenu.selectedIndex;
                    GameMenu.replays.remove(selected);
                    MenuScreen list = GameMenu.activeMenu;
                    if (selected >= list.selectedIndex) {
                        selected--;
                        list.selectedIndex = Math.max(0, selected);
                    }
                    GameMenu.saveReplays();
                    GameMenu.updateReplayList((PacketBuffer) null);
                    return;
                }
            case 1200:
                {
                    // Changes to screen 28 through changeScreen rather than setScreen.
                    GameMenu.changeScreen(28);
                    return;
                }
            case 1500:
                {
                    // Starts the full-unlock purchase.
                    GameLoader.platform.purchase(ButtonGroup.fullUnlock);
                    return;
                }
            case 1600:
                screen = 34;
                GameMenu.setScreen(screen);
                return;
            case 1601:
                // Re-enters screen 23 only when it is already showing.
                if (GameMenu.isScreen(23)) {
                    GameMenu.setScreen(journeyScreen);
                    return;
                }
                return;
            case 1700:
                // Loads the current replay on the current screen.
                entry = GameMenu.currentReplay;
                GameMenu.loadReplay(GameMenu.currentScreen, entry);
                return;
            case 1701:
                // Logs in with the stored name and password and drops the current replay.
                ServerConnection.login(GameMenu.playerName, GameMenu.password, false);
                GameMenu.currentReplay = null;
                return;
            case 1800:
                {
                    StringBuilder builder = new StringBuilder();
                    GameState current = GameState.instance;
                    // Adds the current replay's name plus "|" to the ignore list, saves, drops the
                    // replay and sends the same fixed command string as 1801.
                    current.ignoreList = StringUtils.concat(builder.append(current.ignoreList), GameMenu.currentReplay.name, "|");
                    GameLoader.saveState();
                    GameMenu.currentReplay = null;
                    ServerConnection.setCompressedData(GameMenu.playerName, GameMenu.menuTextP, "C|20|0|0");
                    return;
                }
            case 1801:
                GameMenu.currentReplay = null;
                ServerConnection.setCompressedData(GameMenu.playerName, GameMenu.menuTextP, "C|20|0|0");
                return;
            case 1900:
                {
                    // Both keep the current record in the log first; 1900 then loads the newest
                    // log entry, 1901 and 1902 restart the arena.
                    GameMenu.addSave(ServerConnection.current, false);
                    entry = GameMenu.replays.get(0);
                    GameMenu.loadReplay(GameMenu.currentScreen, entry);
                    return;
                }
            case 1901:
                {
                    GameMenu.addSave(ServerConnection.current, false);
                    Arena.start(false);
                    return;
                }
            case 1902:
                Arena.start(false);
                return;
            case 1950:
                {
                    // Without a transport there is no one to answer, so screen 15 is shown;
                    // otherwise an "n" message with HINT and ACCEPT is queued.
                    if (ServerConnection.transport == null) {
                        GameMenu.setScreen(15);
                        return;
                    }
                    ServerConnection.auxBuffer.beginMessage("n", 0L);
                    PacketBuffer packet = ServerConnection.auxBuffer;
                    packet.writeString("HINT");
                    packet.writeString("ACCEPT");
                    return;
                }
            case 1951:
            case 2301:
                // Leaves the room for both 1951 and 2301.
                ServerConnection.leaveRoom("");
                return;
            case 1970:
                GameMenu.setScreen(3);
                return;
            case 1975:
            case 1983:
                // 1981 asks "Are you sure" with code 1983, so YES on that question lands here;
                // 1975 deletes without asking.
                GameMenu.deleteCurrentFighter();
                return;
            case 1985:
                // YES to the clear-data question (GameEngine.clearData).
                GameLoader.platform.deleteData();
                return;
            case 1976:
                {
                    // A revive needs at least reviveCost medals; with fewer, the not-enough-medals
                    // notice for screen 32 is shown and nothing is spent.
                    if (state.credits < GameMenu.reviveCost) {
                        GameMenu.showNotEnoughMedals(32);
                        return;
                    }
                    GameLoader.runEvent(14);
                    GameState.instance.credits -= (float) GameMenu.reviveCost;
                    UnitRecord record = GameState.instance.playerUnit;
                    // Commits the record: pending changes are cleared and the backup is brought up
                    // to the current values, so a later discard cannot undo the revive.
                    record.pendingChanges = 0;
                    record.backup.copyFrom(record);
                    GameLoader.saveState();
                    // The sound played depends on the unit's slot, offset by 44.
                    GameLoader.playSound(GameState.instance.playerUnit.slot + 44);
                    GameState.instance.journeyStarted = 1;
                    GameMenu.setScreen(journeyScreen);
                    return;
                }
            case 1980:
                // Same start as a paid revive, without the charge or the commit.
                GameLoader.playSound(GameState.instance.playerUnit.slot + 44);
                GameState.instance.journeyStarted = 1;
                GameMenu.setScreen(journeyScreen);
                return;
            case 1981:
                showConfirm(tr("Are you sure you want to delete?"), 1983, 1, 20);
                return;
            case 1990:
                {
                    UnitRecord record = state.playerUnit;
                    // Throws away the record's changes by copying the backup back, clears the drag
                    // offsets and saves.
                    record.copyFrom(record.backup);
                    GameState current = GameState.instance;
                    current.playerUnit.pendingChanges = 0;
                    current.dragX = 0.0F;
                    current.dragY = 0.0F;
                    GameLoader.saveState();
                    // Already on screen 23, the answer goes to screen 1 instead of re-entering 23.
                    if (GameMenu.isScreen(23)) {
                        journeyScreen = 1;
                    }
                    GameMenu.setScreen(journeyScreen);
                    return;
                }
            case 2000:
                ServerConnection.connect();
                return;
            case 2050:
                GameMenu.openStore();
                return;
            case 2100:
                // "Save Combo#n?": the recorded combo is named, dated and filed (saveCombo, which
                // leaves the record marked compressed) and kept in the log, as the answers to
                // "Upload this combo?" keep theirs.
                GameMenu.saveCombo(ServerConnection.current);
                // The compressed length is cleared before the record is kept.
                ServerConnection.current.compressedLength = 0;
                GameMenu.addSave(ServerConnection.current, false);
                // restartPending is true only for the duration of this Arena.start call.
                restartPending = true;
                Arena.start(true);
                restartPending = false;
                return;
            case 2101:
                restartPending = true;
                Arena.start(true);
                restartPending = false;
                return;
            case 2150:
                // For each replay-list entry, removes its name + ";" from friendList, then redraws
                // the list.
                for (; i < GameMenu.replays.size(); i++) {
                    Chunk friend = GameMenu.replays.get(i);
                    GameState current = GameState.instance;
                    current.friendList = current.friendList.replace(friend.name + ";", "");
                }
                GameMenu.updateReplayList((PacketBuffer) null);
                return;
            case 3000:
                // Marks a reset as requested and opens resource 6 outside the game; 3001 clears
                // the request and asks for the password.
                GameMenu.resetRequested = true;
                Launcher.open(GameLoader.resource(6));
                return;
            case 3001:
                GameMenu.resetRequested = false;
                showTextInput(tr("ENTER YOUR PASSWORD:"), "", 8, 15);
                return;
            case 3002:
            case 3006:
            case 3030:
                // Prefills pendingEmail when it is longer than 5 characters, else the stored
                // email; the field allows 50 characters. Without a connection screen 15 is shown
                // as well.
                showTextInput(tr("ENTER YOUR E-MAIL:"), GameMenu.pendingEmail.length() > 5 ? GameMenu.pendingEmail : GameMenu.email, 32, 50);
                if (!ServerConnection.isConnected()) {
                    GameMenu.setScreen(15);
                    return;
                }
                return;
            case 3003:
                // Clears the password text of the menu.
                GameMenu.menuTextP = "";
                return;
            case 3005:
                {
                    // Forgets the password everywhere it is kept (the menu, the text and the PWD6
                    // setting) before asking for a new one.
                    GameMenu.password = "";
                    GameMenu.menuTextP = "";
                    ServerConnection.localPlayer.settings.remove("PWD6");
                    showTextInput(tr("ENTER YOUR PASSWORD:"), "", 8, 15);
                    if (GameMenu.isScreen(11)) {
                        GameMenu.setScreen(15);
                        return;
                    }
                    return;
                }
            case 3010:
            case 3021:
                // Flags 2 has bit 0 clear, so the field takes the centred layout; the tag may be
                // 15 characters long.
                showTextInput(translate("ENTER YOUR FIGHTERTAG:"), GameMenu.playerName, 2, 15);
                return;
            case 3011:
                // Goes back one registration step.
                state.registrationStep--;
                return;
            case 3020:
            case 3031:
                showTextInput(tr("ENTER YOUR NEW PASSWORD:"), "", 16, 15);
                return;
            case 3500:
                // Discards the unit's changes, as 1990 does, but always returns to screen 23.
                unit = state.playerUnit;
                unit.copyFrom(unit.backup);
                GameState.instance.playerUnit.pendingChanges = 0;
                GameLoader.saveState();
                GameMenu.setScreen(journeyScreen);
                return;
            case 3501:
                {
                    // Keeping a stat change costs 2500 medals. With fewer, the settings are
                    // reloaded and the change is discarded as in 3500.
                    if (state.credits < 2500.0F) {
                        GameMenu.showNotEnoughMedals(23);
                        GameMenu.loadSettings();
                        unit = GameState.instance.playerUnit;
                        unit.copyFrom(unit.backup);
                        GameState.instance.playerUnit.pendingChanges = 0;
                        GameLoader.saveState();
                        GameMenu.setScreen(journeyScreen);
                        return;
                    }
                    // Paid: sound 14, 2500 taken and the change committed into the backup.
                    GameLoader.playSound(14);
                    GameState current = GameState.instance;
                    current.credits -= 2500.0F;
                    UnitRecord record = current.playerUnit;
                    record.pendingChanges = 0;
                    record.backup.copyFrom(record);
                    GameLoader.saveState();
                    GameMenu.setScreen(journeyScreen);
                    return;
                }
            case 3760:
                GameMenu.setScreen(15);
                return;
            case 4010:
                // editOffset holds the balance from before the edit (4011 restores it), so this
                // tests how much was spent: 12000 before and 6500 now gives 5500, at least 5000,
                // and the change is committed; less only plays sound 25. Either way the state is
                // saved and editOffset goes back to -1.
                if (GameMenu.editOffset - GameState.instance.credits >= 5000.0F) {
                    GameLoader.playSound(14);
                    UnitRecord record = GameState.instance.playerUnit;
                    record.backup.copyFrom(record);
                } else {
                    GameLoader.playSound(25);
                }
                GameLoader.saveState();
                GameMenu.editOffset = -1.0F;
                GameMenu.msgName = "";
                GameMenu.setScreen(journeyScreen);
                return;
            case 4011:
                // Undo: the unit and the balance go back to their values from before the edit.
                state.playerUnit.copyFrom(GameMenu.upgradeSnapshot);
                GameState.instance.credits = GameMenu.editOffset;
                // Shows the level from the unit's width, e.g. "LEVEL 37" for a width of 37 when
                // the format is untranslated.
                GameState.instance.statusText = String.format(translate("LEVEL %d"), Integer.valueOf(GameState.instance.playerUnit.width));
                GameMenu.msgName = "";
                GameMenu.editOffset = -1.0F;
                GameLoader.playSound(55);
                return;
            case 5000:
                GameMenu.setScreen(journeyScreen);
                return;
            case 5001:
            case 5002:
            case 5003:
                {
                    // Copies the unit's six values into preset action - 5001 of the fighter on the
                    // active player's side; 5002 writes preset 1.
                    int[] preset = state.fighterPresets[state.selectedFighters[GameMenu.activePlayer]][action - 5001];
                    for (; i < 6; i++) {
                        preset[i] = state.playerUnit.values[i];
                    }
                    GameMenu.setScreen(journeyScreen);
                    return;
                }
            case 7500:
                {
                    String user = GameMenu.hostName;
                    // Only roles 2 and 3 may send this; others return with nothing sent.
                    int role = ServerConnection.localPlayer.role;
                    if (role != 3 && role != 2) {
                        return;
                    }
                    ServerConnection.auxBuffer.beginMessage("f", 0L);
                    // The "f" message is begun even with an empty name; OP and the name are only
                    // added when a name is set.
                    if (user.length() > 0) {
                        PacketBuffer packet = ServerConnection.auxBuffer;
                        packet.writeString("OP");
                        packet.writeString(user);
                    }
                    return;
                }
            case 7501:
                if (ServerConnection.mode == 0) {
                    // Outside a room this toggles ignoring the player (IGNORE). Membership is tested as
                    // ":name:" inside the ignore list, so one name cannot match inside a
                    // longer one.
                    ServerConnection.sendAction(GameMenu.hostName, !ServerConnection.localPlayer.statusLine.contains(StringUtils.builder(":").append(GameMenu.hostName).append(":").toString()));
                    return;
                }
                // Inside a room, the player listed first in the room sends the action with false;
                // anyone else toggles mute instead.
                if (GameMenu.selectedRoom.fighters[0].name.equals(GameMenu.playerName)) {
                    ServerConnection.sendAction(GameMenu.hostName, false);
                    return;
                }
                GameMenu.toggleMute();
                return;
            case 7502:
                // Inside a room only the player listed first may toggle mute.
                if (ServerConnection.mode != 0 && !GameMenu.selectedRoom.fighters[0].name.equals(GameMenu.playerName)) {
                    return;
                }
                GameMenu.toggleMute();
                return;
            case 9999:
                {
                    // Keeps the current record in the log and reports it on screen.
                    GameMenu.addSave(ServerConnection.current, false);
                    ActionEffects.showMessage("Replay Saved", 0);
                    return;
                }
            default:
                return;
        }
        // Reached only from 400 and 450.
        target.socialFlags = flags;
    }

    /**
     * Writes the snapshot into saveBuffer from position 0. The order here is the record layout,
     * and loadState reads it field by field in the same order with matching sizes.
     */
    public static void saveState() {
        DataBuffer buffer = GameState.saveBuffer;
        buffer.position = 0;
        buffer.writeFloat(gameSpeed);
        buffer.writeBoolean(instance.isWinner);
        // Short, so stageIndex must fit in 16 bits; loadState reads it back as a short.
        buffer.writeShort(GameState.stageIndex);
        // The random generator's state is part of the snapshot, so a load resumes the same random
        // sequence.
        buffer.writeInt(GameLoader.randomState);
        buffer.writeInt(gameMode);
        buffer.writeShort(instance.lastState);
        buffer.writeShort(instance.cameraZoomX);
        buffer.writeBoolean(instance.isPaused);
        buffer.writeFloat(instance.tiltAngle);
        buffer.writeFloat(instance.velocityX);
        buffer.writeFloat(instance.velocityY);
        buffer.writeFloat(instance.rotationX);
        buffer.writeFloat(instance.rotationY);
        buffer.writeFloat(instance.rotationZ);
        buffer.writeFloat(instance.tiltTarget);
        buffer.writeFloat(instance.cameraY);
        buffer.writeFloat(instance.scale);
        buffer.writeFloat(instance.cameraX);
        buffer.writeFloat(instance.offsetZ);
        buffer.writeShort(instance.cameraZoomY);
        buffer.writeShort(instance.tickCounter);
        buffer.writeShort(instance.roundIndex);
        buffer.writeBoolean(instance.isRecording);
        buffer.writeShort(instance.jumpCount);
        buffer.writeShort(instance.nextSpawn);
        buffer.writeBoolean(instance.isOnline);
        // One byte: loadState reads it unsigned, so values 0 to 255 round-trip.
        buffer.writeByte(instance.powerThreshold);
        // The (default, count) arguments must match the readFloatArray calls in loadState.
        buffer.writeFloatArray(instance.colorAdjustments[0], 0.0F, 16);
        buffer.writeFloatArray(instance.colorAdjustments[1], 0.0F, 16);
        buffer.writeFloat(instance.energyTarget);
        // Placeholder for the sprite count, patched after the loop.
        int countPosition = buffer.position;
        buffer.writeByte(0);
        int count = 0;
        // Only live sprites are written, each as its slot index byte followed by its own data;
        // kind 9 sprites are left out. At most 100 qualify, so the count fits the byte.
        for (int i = 0; i < 100; i++) {
            SpriteState sprite = sprites[i];
            if (sprite != null && sprite.script != null && sprite.kind != 9) {
                buffer.writeByte(i);
                sprite.writeTo(buffer);
                count++;
            }
        }
        // Writes the real count into the byte reserved before the loop.
        buffer.buffer[countPosition] = (byte) count;
        SpriteState active = instance.activeActor;
        // Slot numbers, not objects: loadState looks them up in sprites, -1 meaning none.
        buffer.writeShort(active != null ? active.slot : -1);
        SpriteState second = instance.secondActor;
        buffer.writeShort(second != null ? second.slot : -1);
        // No particle count is written; loadState reads Arena.particleCount entries, so that count
        // must be the same when the snapshot is loaded.
        for (int i = 0; i < Arena.particleCount; i++) {
            Particle particle = Arena.particles[i];
            buffer.writeInt(particle.state);
            buffer.writeFloatArray(particle.color, 1.0F, 4);
        }
        // Each fighter writes its own part last, side 0 before side 1.
        fighters[0].writeState(buffer);
        fighters[1].writeState(buffer);
    }

    // Returns the index of a move code (table * 1000 + move) within its table, or -1.
    public static int findMoveIndex(int code) {
        // Code 2013 gives table 1 and move 13, found at position 7 of row 1 (1, 2, 3, 4, 10, 11,
        // 12, 13). Codes below 1000 give table -1 and codes from 12000 up pass the last row; both
        // return -1.
        int table = code / 1000 - 1;
        if (table >= 0 && table < GameState.moveIds.length) {
            int move = code % 1000;
            int i = 0;
            while (true) {
                int[][] ids = GameState.moveIds;
                if (i >= ids[table].length) {
                    return -1;
                }
                if (move == ids[table][i]) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    // Looks up a translation; with alternate set, prefers the "~"-prefixed entry.
    public static final String translate(String key, boolean alternate) {
        // Looks up both the key and its "~" form; neither lookup creates an entry.
        InternedName entry = InternedName.cache.get(key);
        InternedName alt = InternedName.cache.get("~" + key);
        InternedName original;
        // An unseen key is cached with itself as its text and returned as is, whatever alternate
        // says.
        if (entry == null) {
            entry = new InternedName();
            entry.text = key;
            entry.canonical = key;
            InternedName.cache.put(key, entry);
            InternedName.createdCount++;
            original = entry;
        } else {
            // A known key with no "~" entry returns its own translation even when the alternate is
            // asked for.
            if (alternate && alt == null) {
                return entry.canonical;
            }
            // A "~" entry still reading with its "~" has no translation of its own, so its text
            // becomes the plain key: the alternate of "Foo" falls back to "Foo" rather than
            // "~Foo".
            if (alt != null && alternate && alt.canonical.startsWith("~")) {
                alt.canonical = key;
            }
            original = entry;
            entry = alt;
        }
        // Without alternate the plain entry is returned; with it, the "~" entry.
        if (!alternate) {
            entry = original;
        }
        return entry.canonical;
    }

    /**
     * Appends a chat line and returns its channel index. Lines from other senders go to
     * senderChannel instead of channel. A channel that doesn't exist yet is created. With
     * menuState 1 the current channel stays, and lines from others mark their channel unread.
     * In other modes the view jumps to this channel.
     */
    public static int addChatMessage(String sender, String channel, String senderChannel, String message) {
        // Another sender's line is filed under senderChannel; the local player's own lines use
        // channel.
        if (!sender.equals(ServerConnection.localPlayer.name)) {
            channel = senderChannel;
        }
        int i = 0;
        ScoreEntry entry = null;
        int index = 0;
        int found;
        // Linear search by name; index ends as the channel's position or -1.
        while (true) {
            if (index >= chatChannels.size()) {
                found = 0;
                index = -1;
                break;
            }
            entry = chatChannels.get(index);
            if (entry.name.equals(channel)) {
                found = 1;
                break;
            }
            index++;
        }
        // A missing channel is created; addChannel refuses a null or empty name with -1, and then
        // the line is dropped and -1 returned.
        if (found == 0) {
            index = addChannel(channel);
            entry = index < 0 ? null : chatChannels.get(index);
        }
        if (index < 0) {
            return -1;
        }
        // Both branches only run with a valid index; outside menuState 1 the line's channel
        // becomes current and is marked read.
        if (menuState != 1 && index >= 0) {
            currentChannel = index;
            entry.unread = 0;
        } else if (menuState == 1 && index >= 0 && !sender.equals(ServerConnection.localPlayer.name)) {
            entry.unread = 1;
        }
        // Stored as "sender: message".
        String line = sender + ": " + message;
        if (!sender.equals(ServerConnection.localPlayer.name)) {
            // Sender names need at least two characters here. The first two characters pick one of
            // the 32 colour slots. A slot gets its colour once, taken from colorPalettes in turn,
            // while its alpha is still 0. Names that land on the same slot share a colour.
            // Example: "Al" gives 108 * 13 + 65 = 1469, which is slot 29.
            char first = sender.charAt(0);
            int hash = sender.charAt(1) * 13 + first;
            float[][] colors = GameState.userColors;
            int slot = hash % colors.length;
            if (colors[slot][3] == 0.0F) {
                copyColor(colors[slot], Platform.colorPalettes[chatColorIndex++]);
                chatColorIndex %= Platform.colorPalettes.length;
            }
        }
        int count = entry.lineCount;
        String[] lines = entry.lines;
        // A full channel drops its oldest line: every line moves up one and the new line goes
        // last, so [a, b, c] plus d gives [b, c, d] with lineCount unchanged.
        if (count >= lines.length) {
            String[] all;
            while (true) {
                all = entry.lines;
                if (i >= all.length - 1) {
                    break;
                }
                int next = i + 1;
                all[i] = all[next];
                i = next;
            }
            all[all.length - 1] = line;
        } else {
            entry.lineCount = count + 1;
            lines[count] = line;
        }
        // Each stored line resets the timer to 400 and is passed on to GameLoader.
        menuTimer = 400;
        GameLoader.onChatMessage(line);
        return index;
    }

    /**
     * Returns the palette offset for a side. A fighter with zIndex above 0, or a negative colour
     * with a custom code of at least 6 characters, gets the per-side custom slot player * 256 +
     * 5120 (5376 for side 1), but only when special is 0 or less. A negative colour without such a
     * code is reset to 0 and gives offset 0. Otherwise the colour wraps by the fighter's palette
     * count; special 0 reads the fighter's row, any other special reads specialPaletteOffsets.
     */
    public static final int getPaletteOffset(int player, int special) {
        // special must be 0 or less for the custom slot to be used.
        if (fighters[player].zIndex > 0 && special <= 0) {
            return player * 256 + 5120;
        }
        // The code's six numbers are parsed and converted into the side's colour adjustments
        // before the custom slot is returned.
        if (GameState.instance.selectedColors[player] < 0 && special <= 0) {
            if (fighters[player].colorCode != null && fighters[player].colorCode.length() >= 6) {
                int[] values = new int[6];
                GameLoader.parseInts(values, fighters[player].colorCode, 0, fighters[player].colorCode.length());
                GameMenu.convertStats(GameState.instance.colorAdjustments[player], values, 0);
                return player * 256 + 5120;
            }
            // No usable code: the side falls back to colour 0.
            GameState.instance.selectedColors[player] = 0;
            return 0;
        }
        int[][] offsets = paletteOffsets;
        GameState state = GameState.instance;
        int[] chosenFighters = state.selectedFighters;
        int length = offsets[chosenFighters[player]].length;
        int[] colors = state.selectedColors;
        // Written back, so the stored choice stays in range: fighter 5 has 5 palettes, colour 7
        // becomes 2 and gives 1792.
        colors[player] %= length;
        if (special == 0) {
            return offsets[chosenFighters[player]][colors[player]];
        }
        // The wrap above still runs for a special offset.
        return specialPaletteOffsets[special];
    }

    // slotCode is a further name of getPaletteOffset.
    public static final int slotCode(int player, int special) { return getPaletteOffset(player, special); }

    /**
     * Restores a saveState snapshot, from data when given and from saveBuffer when data is null.
     * Every read mirrors a write in saveState, in the same order and size.
     */
    public static void loadState(byte[] data, int offset, int length) {
        DataBuffer buffer;
        if (data == null) {
            buffer = GameState.saveBuffer;
        } else {
            buffer = new DataBuffer(data, offset, length);
        }
        buffer.position = 0;
        gameSpeed = buffer.readFloat();
        GameState.instance.isWinner = buffer.readBoolean();
        GameState.stageIndex = buffer.readShort();
        GameLoader.randomState = buffer.readInt();
        gameMode = buffer.readInt();
        GameState.instance.lastState = buffer.readShort();
        GameState.instance.cameraZoomX = buffer.readShort();
        GameState.instance.isPaused = buffer.readBoolean();
        GameState.instance.tiltAngle = buffer.readFloat();
        GameState.instance.velocityX = buffer.readFloat();
        GameState.instance.velocityY = buffer.readFloat();
        GameState.instance.rotationX = buffer.readFloat();
        GameState.instance.rotationY = buffer.readFloat();
        GameState.instance.rotationZ = buffer.readFloat();
        GameState.instance.tiltTarget = buffer.readFloat();
        GameState.instance.cameraY = buffer.readFloat();
        GameState.instance.scale = buffer.readFloat();
        GameState.instance.cameraX = buffer.readFloat();
        GameState.instance.offsetZ = buffer.readFloat();
        GameState.instance.cameraZoomY = buffer.readShort();
        GameState.instance.tickCounter = buffer.readShort();
        GameState.instance.roundIndex = buffer.readShort();
        GameState.instance.isRecording = buffer.readBoolean();
        GameState.instance.jumpCount = buffer.readShort();
        GameState.instance.nextSpawn = buffer.readShort();
        GameState.instance.isOnline = buffer.readBoolean();
        GameState.instance.powerThreshold = buffer.readUnsignedByte();
        GameState state = GameState.instance;
        // Not part of the snapshot; cleared on every load.
        state.selectedPlayer = -1;
        buffer.readFloatArray(state.colorAdjustments[0], 0.0F, 16);
        buffer.readFloatArray(GameState.instance.colorAdjustments[1], 0.0F, 16);
        GameState.instance.energyTarget = buffer.readFloat();
        int count = buffer.readUnsignedByte();
        // Frees every sprite slot first, so slots absent from the snapshot stay free.
        for (int i = 0; i < 100; i++) {
            if (sprites[i] != null) {
                sprites[i].script = null;
            }
        }
        // Slots never used before are created on demand; every loaded sprite takes character
        // Batch.all[15] and its own slot number.
        for (int i = 0; i < count; i++) {
            int slot = buffer.readUnsignedByte();
            if (sprites[slot] == null) {
                sprites[slot] = new SpriteState();
                sprites[slot].init(0, 0, 4);
            }
            SpriteState sprite = sprites[slot];
            sprite.readFrom(buffer);
            sprite.character = Batch.all[15];
            sprite.slot = slot;
        }
        GameState current = GameState.instance;
        // -1 restores null; any other value picks the sprite slot just loaded.
        int activeIndex = buffer.readShort();
        current.activeActor = activeIndex < 0 ? null : sprites[activeIndex];
        int secondIndex = buffer.readShort();
        GameState.instance.secondActor = secondIndex >= 0 ? sprites[secondIndex] : null;
        // Reads as many particles as Arena.particleCount holds now.
        for (int i = 0; i < Arena.particleCount; i++) {
            Particle particle = Arena.particles[i];
            particle.state = buffer.readInt();
            buffer.readFloatArray(particle.color, 1.0F, 4);
        }
        fighters[0].readState(buffer);
        fighters[1].readState(buffer);
    }

    /**
     * Values strictly between -1 and 1 pass through; anything else becomes its sign, so 2.5 gives
     * 1 and -1 stays -1. NaN fails the test and sign gives 0.
     */
    public static final float clampToUnit(float value) {
        if (Math.abs(value) < 1.0F) {
            return value;
        }
        return sign(value);
    }

    // Moves from toward to by factor; snaps when closer than 1.
    public static final float approach(float from, float to, float factor) {
        // From 0 to 10 with factor 0.25 gives 2.5; from 9.5 to 10 the gap is under 1, so 10 comes
        // back. A factor of 1 reaches the target in one step.
        float delta = to - from;
        if (Math.abs(delta) < 1.0F) {
            return to;
        }
        return delta * factor + from;
    }

    // Resets a sprite slot (or the first free one when slot < 0) and returns its index, or -1.
    public static final int allocSprite(String animation, int slot) {
        SpriteState sprite;
        // A negative slot searches from 0 for a never-used slot (created here) or a free one.
        if (slot < 0) {
            slot = 0;
            while (true) {
                if (slot >= 100) {
                    sprite = null;
                    break;
                }
                if (sprites[slot] == null) {
                    sprite = new SpriteState();
                    sprite.init(0, 0, 4);
                    sprites[slot] = sprite;
                    break;
                }
                if (sprites[slot].script == null) {
                    sprite = sprites[slot];
                    break;
                }
                slot++;
            }
        } else {
            // With a given slot the existing object is reset whether or not it is in use; an empty
            // slot there makes the call return -1.
            sprite = sprites[slot];
        }
        if (sprite == null) {
            return -1;
        }
        sprite.posX = 0.0F;
        sprite.posY = 0.0F;
        sprite.velocityX = 0.0F;
        sprite.velocityY = 0.0F;
        sprite.accelX = 0.0F;
        sprite.accelY = 0.0F;
        sprite.direction = 1;
        sprite.zIndex = 1;
        sprite.slot = slot;
        sprite.scaleX = 1.0F;
        sprite.scaleY = 1.0F;
        sprite.rX = 0.0F;
        sprite.rY = 0.0F;
        sprite.rZ = 0.0F;
        sprite.lifetime = 10000;
        for (int i = 0; i < 16; i++) {
            sprite.matrix[i] = 0.0F;
        }
        int[] linkIds = sprite.indices;
        linkIds[0] = -1;
        linkIds[1] = -1;
        linkIds[2] = -1;
        float[] linkTimes = sprite.weights;
        linkTimes[0] = -1.0F;
        linkTimes[1] = -1.0F;
        linkTimes[2] = -1.0F;
        sprite.frame = 0;
        sprite.frameStep = 1;
        // Setting the script marks the slot as in use.
        sprite.script = animation;
        sprite.timer = 0;
        // Integer.MIN_VALUE marks a sprite set up from a script rather than a frame; spawnSprite
        // uses frameIndex | 0x400 instead.
        sprite.kind = Integer.MIN_VALUE;
        sprite.duration = 500;
        sprite.character = Batch.all[15];
        sprite.owner = -1;
        return slot;
    }

    /**
     * Searches only the first count entries and returns the first match; value must not be null.
     */
    public static final int indexOf(String value, String[] values, int count) {
        for (int i = 0; i < count; i++) {
            if (value.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int length(byte[] values) {
        return values.length;
    }

    public static int length(int[] values) {
        return values.length;
    }

    public static int length(String[] values) {
        return values.length;
    }

    /**
     * which picks one of three shared quads (0 quadA, 1 quadB, any other quadC), so up to three
     * results can be held at once.
     */
    public static final FloatRect textRect(float x, float y, float z, float w, int which) {
        FloatRect quad;
        if (which == 0) {
            quad = quadA;
        } else if (which == 1) {
            quad = quadB;
        } else {
            quad = quadC;
        }
        quad.left = x;
        quad.top = y;
        quad.right = z;
        quad.bottom = w;
        return quad;
    }

    /**
     * Takes the first free slot the same way allocSprite does. Places the sprite at x, y, uses
     * direction as its facing, and takes frame names from Batch.POOL[15]. Returns null when
     * all 100 slots are busy. The colour is reset to opaque white.
     */
    public static final SpriteState spawnSprite(float x, float y, int frameIndex, int direction) {
        int i = 0;
        SpriteState sprite;
        while (true) {
            if (i >= 100) {
                sprite = null;
                break;
            }
            if (sprites[i] == null) {
                sprite = new SpriteState();
                sprite.init(0, 0, 4);
                sprites[i] = sprite;
                break;
            }
            if (sprites[i].script == null) {
                sprite = sprites[i];
                break;
            }
            i++;
        }
        if (sprite == null) {
            return null;
        }
        sprite.posX = x;
        sprite.posY = y;
        sprite.velocityX = 0.0F;
        sprite.velocityY = 0.0F;
        sprite.accelX = 0.0F;
        sprite.accelY = 0.0F;
        sprite.direction = direction;
        // The facing doubles as the draw order here, where allocSprite uses 1.
        sprite.zIndex = direction;
        sprite.slot = i;
        sprite.scaleX = 1.0F;
        sprite.scaleY = 1.0F;
        sprite.rX = 0.0F;
        sprite.rY = 0.0F;
        sprite.rZ = 0.0F;
        sprite.lifetime = 10000;
        for (int j = 0; j < 16; j++) {
            sprite.matrix[j] = 0.0F;
        }
        int[] linkIds = sprite.indices;
        linkIds[0] = -1;
        linkIds[1] = -1;
        linkIds[2] = -1;
        float[] linkTimes = sprite.weights;
        linkTimes[0] = -1.0F;
        linkTimes[1] = -1.0F;
        linkTimes[2] = -1.0F;
        sprite.frame = 0;
        sprite.frameStep = 1;
        Batch[] all = Batch.all;
        // The script is the frame's name in batch 15.
        sprite.script = all[15].buffer.names[frameIndex];
        sprite.timer = 0;
        // Frame index with bit 0x400 set: frame 3 gives kind 0x403 (1035).
        sprite.kind = frameIndex | 0x400;
        sprite.duration = 500;
        sprite.character = all[15];
        sprite.owner = -1;
        // Unlike allocSprite, the tint is reset as well.
        float[] color = sprite.colorTint;
        color[0] = 1.0F;
        color[1] = 1.0F;
        color[2] = 1.0F;
        color[3] = 1.0F;
        return sprite;
    }

    /**
     * Interns the key and returns its current text.
     */
    public static final String tr(String key) {
        return InternedName.intern(key).canonical;
    }

    // translate and localize are further names of tr, and intern of label.
    public static final String translate(String key) {
        return tr(key);
    }

    public static final String localize(String key) {
        return tr(key);
    }

    public static final InternedName intern(String key) {
        return label(key);
    }

    /**
     * Translates format and puts the translated value in place of its "%s". A format without "%s"
     * comes back translated and unchanged.
     */
    public static final String formatPrompt(String format, String value) {
        return translate(format).replace("%s", translate(value));
    }

    /**
     * Shows the name of the key that keyCode stands for as the single option of a key setting.
     */
    public static void bindKey(InternedName[] labels, int keyCode) {
        labels[0].canonical = GameLoader.platform.keyName(keyCode);
    }

    // Drops empty private channels, keeping "Common" and "Room".
    public static void pruneChannels() {
        int size = chatChannels.size();
        int current = GameState.currentChannel;
        // Walks from the end so a removal does not shift the entries still to visit.
        for (int i = size - 1; i >= 0; i--) {
            String name = chatChannels.get(i).name;
            if (!name.equals("Common") && !name.equals("Room") && chatChannels.get(i).lineCount == 0) {
                chatChannels.remove(i);
                // Each removal at or before the current channel moves it down one: with [Common,
                // Room, x (empty), y] and y current (3), x goes and the view stays on y at 2.
                if (i <= current) {
                    current--;
                }
            }
        }
        // A current index past the end falls back to 0.
        GameState.currentChannel = current >= chatChannels.size() ? 0 : current;
    }

    /**
     * Routes one input to the open dialog. Without buttons, any input closes the dialog once its
     * timer is 0 or less and runs its code. With buttons, input with no positive touch coordinate
     * is a key: 6 and 5 move the selection forward and back with wrap-around, 1 to 4 confirm,
     * others are ignored. Otherwise it is a tap tested against the button rects.
     */
    public static void handleDialogInput(int key, float touchX, float touchY) {
        // Button dialogs ignore everything while the input delay is running.
        if (dialogInputDelay > 0 && dialogButtonCount != 0) {
            return;
        }
        int buttons = dialogButtonCount;
        if (buttons == 0) {
            if (dialogTimer <= 0) {
                dialogTimer = 0;
                dialogText = null;
                dialogButtonCount = 0;
                instance.inputEnabled = true;
                int next = dialogAction;
                if (next > 0) {
                    // Codes above 500 run as actions; lower codes are screens, skipped when screen
                    // 14 is showing.
                    if (next > 500) {
                        runDialogAction(next);
                    } else if (!GameMenu.isScreen(14)) {
                        GameMenu.setScreen(dialogAction);
                    }
                    dialogAction = 0;
                }
            }
        } else if (!(touchX > 0.0F) && !(touchY > 0.0F)) {
            int selection = dialogSelection;
            if (selection >= 0) {
                // Two buttons with selection 1: key 6 gives (1 + 1) % 2 = 0, key 5 gives 0; from
                // 0, key 5 wraps to 1.
                if (key == 6) {
                    dialogSelection = (selection + 1) % buttons;
                } else {
                    if (key != 5) {
                        // Confirms the highlighted button: code dialogAction + selection, then
                        // sound 24.
                        if (key >= 1 && key <= 4) {
                            runDialogAction(dialogAction + selection);
                            GameLoader.playSound(24);
                        }
                        return;
                    }
                    dialogSelection = selection - 1;
                    if (dialogSelection < 0) {
                        dialogSelection = buttons - 1;
                    }
                }
                // Any selection move plays event 27.
                GameLoader.runEvent(27);
            }
        } else {
            // The tap counts as a square of half the scaled UI size, tested against each button
            // rect through its centre.
            float radius = Platform.sizeScaleX * Platform.uiScale * 0.5F;
            for (int i = 0; i < dialogButtonCount; i++) {
                float[][] rects = menuRects;
                if (GameLoader.overlapArea(rects[i][0] + rects[i][2] / 2.0F, rects[i][1] + rects[i][3] / 2.0F, rects[i][2], rects[i][3], touchX, touchY, radius,
                        radius) > 0.0F) {
                    // A first tap on a button only selects it; a tap on the selected button
                    // confirms it. runDialogAction clears dialogButtonCount, which ends the loop
                    // unless the action opened a new dialog.
                    if (i == dialogSelection) {
                        runDialogAction(dialogAction + i);
                        GameLoader.playSound(24);
                    } else {
                        dialogSelection = i;
                        GameLoader.runEvent(27);
                    }
                }
            }
        }
    }

    // dispatchTouch is a further name of handleDialogInput.
    public static void dispatchTouch(int key, float touchX, float touchY) { handleDialogInput(key, touchX, touchY); }

    /**
     * Opens a dialog without buttons; it closes on input once dialogTimer is 0 or less. A duration
     * of 0 with action 12 closes on the next input and shows screen 12; an action of 0 or less
     * only closes.
     */
    public static void showMessage(String text, int duration, int action) {
        dialogText = text;
        dialogButtonCount = 0;
        dialogTimer = duration;
        dialogAction = action <= 0 ? 0 : action;
        textAlpha = 0.0F;
        instance.inputEnabled = false;
    }

    /**
     * Opens a two-button dialog: button 0 (YES) runs action and button 1 (NO) runs action + 1.
     * selection is the button highlighted first and delay the time input is blocked.
     */
    public static void showConfirm(String text, int action, int selection, int delay) {
        dialogText = text;
        dialogButtonCount = 2;
        // Copies all four default rows; the two buttons use rows 0 and 1.
        for (int i = 0; i < 4; i++) {
            float[][] rects = menuRects;
            float[] rect = rects[i];
            float[][] defaults = defaultMenuRects;
            rect[0] = defaults[i][0];
            rects[i][1] = defaults[i][1];
            rects[i][2] = defaults[i][2];
            rects[i][3] = defaults[i][3];
        }
        // Outside English, translated YES and NO labels with the "&1" and "&2" prefixes are drawn
        // at scale 1.5; in English menuLabels stays null.
        if (!Platform.languageCode.equals("en")) {
            menuLabels = yesNoLabels;
            yesNoLabels[0] = StringUtils.builder("&1").append(tr("YES")).toString();
            yesNoLabels[1] = StringUtils.builder("&2").append(tr("NO")).toString();
            labelScale = 1.5F;
        } else {
            menuLabels = null;
        }
        textAlpha = 0.0F;
        dialogInputDelay = delay;
        // -1 keeps the dialog open until a button is chosen.
        dialogTimer = -1;
        dialogSelection = selection;
        dialogAction = action;
        instance.inputEnabled = false;
    }

    /**
     * Opens a platform text field with text as its starting contents, prompt as its title and at
     * most maxLength characters, and resets the cursor.
     */
    public static void showTextInput(String prompt, String text, int flags, int maxLength) {
        GameState state = GameState.instance;
        state.chatText = text;
        inputMode = flags;
        state.inputPrompt = prompt;
        state.inputMaxLength = maxLength;
        state.inputCursor = 0;
        GameState target;
        Platform platform;
        int x;
        int y;
        int width;
        int height;
        // Bit 0 of flags picks the wide field at the top (5, 6, 310 by 28), locked for keyboards
        // and gamepads; without it the field sits at 25, 50, 270 by 40, locked only for keyboards.
        // The prompts in runDialogAction all pass flags with bit 0 clear.
        if ((flags & 1) != 0) {
            Platform.inputLocked = Platform.keyboardInput || GameLoader.platform.hasGamepad();
            target = GameState.instance;
            platform = GameLoader.platform;
            x = 5;
            y = 6;
            width = 310;
            height = 28;
        } else {
            Platform.inputLocked = Platform.keyboardInput;
            target = GameState.instance;
            platform = GameLoader.platform;
            x = 25;
            y = 50;
            width = 270;
            height = 40;
        }
        target.inputFieldId = platform.openTextField(x, y, width, height);
        // An empty starting text also prunes the empty chat channels.
        if (text == null || text.equals("")) {
            pruneChannels();
        }
    }

    // showPrompt and setMessage are further names of showTextInput.
    public static void showPrompt(String prompt, String text, int flags, int maxLength) { showTextInput(prompt, text, flags, maxLength); }
    public static void setMessage(String prompt, String text, int flags, int maxLength) { showTextInput(prompt, text, flags, maxLength); }

    /**
     * Opens a dialog with count buttons laid out in one row; button i runs action + i, as in
     * showConfirm.
     */
    public static void showChoice(String text, String[] labels, int count, int action, int selection, int delay) {
        GameLoader.platform.setFont(GameMenu.smallFont);
        float total = 0.0F;
        for (int i = 0; i < count; i++) {
            String buttonLabel = labels[i];
            // Each button is 1.25 times its label's width in the small font, at least 60.
            menuRects[i][2] = Math.max(60.0F, GameLoader.platform.textWidth(buttonLabel) * 1.25F);
            total += menuRects[i][2];
        }
        // The gaps share what is left of 280 units, starting at x 20: widths 60, 80 and 60 give
        // total 200 and gaps of 40, so the buttons start at 20, 120 and 240 and the last ends at
        // 300.
        float gap = (280.0F - total) / (count - 1);
        float x = 20.0F;
        for (int i = 0; i < count; i++) {
            float[][] rects = menuRects;
            rects[i][0] = x;
            rects[i][1] = 124.0F;
            rects[i][3] = 24.0F;
            x += rects[i][2] + gap;
        }
        dialogText = text;
        dialogButtonCount = count;
        menuLabels = labels;
        labelScale = 1.0F;
        dialogInputDelay = delay;
        // -1 keeps the dialog open until a button is chosen.
        dialogTimer = -1;
        dialogSelection = selection;
        dialogAction = action;
        textAlpha = 0.0F;
        instance.inputEnabled = false;
    }

    /*
     * Further names under which the code calls the dialog functions above, by the form of the
     * call: (text, action, selection, delay) is showConfirm, (text, labels, count, action,
     * selection, delay) is showChoice, (text, duration, action) is showMessage.
     */
    public static void showPopup(String text, int action, int selection, int delay) {
        showConfirm(text, action, selection, delay);
    }

    public static void showPopup(String text, String[] labels, int count, int action, int selection, int delay) {
        showChoice(text, labels, count, action, selection, delay);
    }

    public static void showPopup(String text, int duration, int action) {
        showMessage(text, duration, action);
    }

    public static void showNotice(String text, int action, int selection, int delay) {
        showConfirm(text, action, selection, delay);
    }

    public static void showNotice(String text, int duration, int action) {
        showMessage(text, duration, action);
    }

    // With a code alone, the dialog action runs at once.
    public static void showNotice(int action) {
        runDialogAction(action);
    }

    public static void showDialog(String text, String[] labels, int count, int action, int selection, int delay) {
        showChoice(text, labels, count, action, selection, delay);
    }

    public static void showDialog(String text, int duration, int action) {
        showMessage(text, duration, action);
    }

    // With a script and a slot, showMessage is allocSprite under another name.
    public static void showMessage(String script, int slot) {
        allocSprite(script, slot);
    }

    public static void showAlert(String text, int action, int selection, int delay) {
        showConfirm(text, action, selection, delay);
    }

    public static void queueMessage(String text, int duration, int action) {
        showMessage(text, duration, action);
    }

    public static void runCommand(int action) {
        runDialogAction(action);
    }

    public static void showChoiceDialog(String text, String[] labels, int count, int action, int selection, int delay) {
        showChoice(text, labels, count, action, selection, delay);
    }

    public static void showToast(String text, int duration, int action) {
        showMessage(text, duration, action);
    }

    public static final int createOverlay(String script, int slot) {
        return allocSprite(script, slot);
    }

    /*
     * (fighter, type, value) calls carry achievement types and are checkAchievement under other
     * names.
     */
    public static void showNotice(GameState2 fighter, int type, int value) {
        checkAchievement(fighter, type, value);
    }

    public static void notifyEvent(GameState2 fighter, int type, int value) {
        checkAchievement(fighter, type, value);
    }

    public static void applyEffect(GameState2 fighter, int type, int value) {
        checkAchievement(fighter, type, value);
    }

    public static void applyUnlockEffect(GameState2 fighter, int type, int value) {
        checkAchievement(fighter, type, value);
    }

    public static void playAnimation(GameState2 fighter, int type, int value) {
        checkAchievement(fighter, type, value);
    }

    // Further names of spawnSprite, allocSprite, copyColor, isFighterAvailable, addChatMessage and
    // selectChannel.
    public static final SpriteState spawnEffect(float x, float y, int frameIndex, int direction) {
        return spawnSprite(x, y, frameIndex, direction);
    }

    public static final SpriteState findSpriteAt(float x, float y, int frameIndex, int direction) {
        return spawnSprite(x, y, frameIndex, direction);
    }

    public static final int showText(String script, int slot) {
        return allocSprite(script, slot);
    }

    public static final int runScript(String script, int slot) {
        return allocSprite(script, slot);
    }

    public static final void setColor(float[] target, float[] source) {
        copyColor(target, source);
    }

    public static final void applyColor(float[] target, float[] source) {
        copyColor(target, source);
    }

    public static final void setTint(float[] target, float[] source) {
        copyColor(target, source);
    }

    public static final void copyValues(float[] target, float[] source) {
        copyColor(target, source);
    }

    public static boolean isFighterUnlocked(int fighter) {
        return isFighterAvailable(fighter);
    }

    public static boolean isUnlocked(int fighter) {
        return isFighterAvailable(fighter);
    }

    public static int addChat(String sender, String channel, String senderChannel, String message) {
        return addChatMessage(sender, channel, senderChannel, message);
    }

    public static void setRoomName(String name) {
        selectChannel(name);
    }

    public static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    /**
     * Copies the first four values only; both arrays need at least four entries.
     */
    public static final void copyColor(float[] target, float[] source) {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];
    }

    // A further name of copyColor, used for the four-value box rects.
    public static final void applyBoxStyle(float[] target, float[] source) {
        copyColor(target, source);
    }

    public static boolean canUsePower(GameState2 fighter) {
        // Power is allowed when forced, when the power level is above 4 and powerReady is set, or
        // once as a comeback. A comeback needs: not used yet, opponent at 20 health or less, and
        // comboPoints at least powerThreshold. fighter.slot must be 0 or 1, since 1 - slot picks
        // the opponent.
        return instance.forcedPower > 0 || fighter.powerLevel > 4 && fighter.powerReady
                || !fighter.usedComeback && fighters[1 - fighter.slot].speed <= 20.0F && fighter.comboPoints >= instance.powerThreshold;
    }

    // isGrounded is a further name of canUsePower.
    public static boolean isGrounded(GameState2 fighter) { return canUsePower(fighter); }

    /**
     * Walks the achievement triplets and reacts to those whose type matches. Exact types (1, 2, 4)
     * report the first triplet whose target equals value, unless its progress is already non-zero.
     * Type 3 reports every threshold value has reached. Counter types store or report progress for
     * the local fighter. The id reported is the triplet's position (i / 3).
     */
    public static boolean checkAchievement(GameState2 fighter, int type, int value) {
        int i = 0;
        while (true) {
            int[] list = GameState.achievements;
            if (i >= list.length) {
                return false;
            }
            if (list[i] == type) {
                // Exact matches return at once; a triplet with a different target lets the walk go
                // on to the next.
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                        if (list[i + 1] == value) {
                            if (list[i + 2] == 0) {
                                GameLoader.platform.reportAchievement(i / 3, 0);
                                return true;
                            }
                            return false;
                        }
                        break;
                    case 3:
                        // Thresholds keep scanning: value 30 reports both the 10 and the 25
                        // entries (ids 16 and 17) and the call returns false.
                        if (value >= list[i + 1] && list[i + 2] == 0) {
                            GameLoader.platform.reportAchievement(i / 3, 0);
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                        {
                            // A fighter only counts when it is the active player in mode 17 or
                            // 1041, or the local player's slot while the connection phase is above
                            // 0; any other fighter returns false.
                            check: {
                                if (fighter != null) {
                                    if (fighter.slot == GameMenu.activePlayer) {
                                        int mode = gameMode;
                                        if (mode == 17 || mode == 1041) {
                                            break check;
                                        }
                                    }
                                    if (fighter.slot != ServerConnection.localPlayer.slot || ServerConnection.phase <= 0) {
                                        return false;
                                    }
                                }
                            }
                            // A null fighter flushes: stored progress above 0 is reported and
                            // nothing is added.
                            if (fighter == null) {
                                int progress = GameState.achievements[i + 2];
                                if (progress > 0) {
                                    GameLoader.platform.reportAchievement(i / 3, progress);
                                }
                                return false;
                            }
                            // A negative value is stored progress: -3 adds 3 to the triplet's
                            // third entry and returns true. Zero or more is reported directly and
                            // returns false.
                            if (value < 0) {
                                int[] progressList = GameState.achievements;
                                i += 2;
                                progressList[i] += -value;
                                return true;
                            }
                            GameLoader.platform.reportAchievement(i / 3, value);
                            return false;
                        }
                    case 9:
                    case 10:
                        // Reported only online, in connection mode 0, for the local player's slot.
                        if (ServerConnection.phase != 0 && ServerConnection.mode == 0 && fighter.slot == ServerConnection.localPlayer.slot) {
                            GameLoader.platform.reportAchievement(i / 3, value);
                        }
                        return false;
                    case 13:
                        // value picks a bit of the progress: value 2 tests mask 4, and a clear bit
                        // reports the achievement with 1.
                        if ((1 << value & list[i + 2]) == 0) {
                            GameLoader.platform.reportAchievement(i / 3, 1);
                        }
                        return false;
                    default:
                        break;
                }
            }
            i += 3;
        }
    }

    // Writes the overlap of first and second into result; true when it is non-empty.
    public static final boolean intersect(IntRect first, IntRect second, IntRect result) {
        // On an empty X overlap the call returns early and the Y fields of result keep their old
        // values.
        int minX = first.minX;
        int otherMinX = second.minX;
        if (minX < otherMinX) {
            result.minX = otherMinX;
        } else {
            result.minX = minX;
        }
        int maxX = first.maxX;
        int otherMaxX = second.maxX;
        if (maxX < otherMaxX) {
            result.maxX = maxX;
        } else {
            result.maxX = otherMaxX;
        }
        // Equal X edges still count as overlap here.
        if (result.minX > result.maxX) {
            return false;
        }
        int minY = first.minY;
        int otherMinY = second.minY;
        if (minY < otherMinY) {
            result.minY = otherMinY;
        } else {
            result.minY = minY;
        }
        int maxY = first.maxY;
        int otherMaxY = second.maxY;
        if (maxY < otherMaxY) {
            result.maxY = maxY;
        } else {
            result.maxY = otherMaxY;
        }
        // Y needs a strictly positive height: rects meeting at y 10 give minY = maxY = 10 and
        // false.
        return result.minY < result.maxY;
    }

    // intersectRects is a further name of intersect.
    public static final boolean intersectRects(IntRect first, IntRect second, IntRect result) { return intersect(first, second, result); }

    /**
     * Writes into scratchA and returns it, so the array is overwritten by the next call.
     */
    public static final float[] spriteRect(float first, float second, float third, float fourth) {
        float[] values = scratchA;
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        return values;
    }

    /**
     * 0 for both 0 and NaN.
     */
    public static final float sign(float value) {
        float result = 0.0F;
        if (value < 0.0F) {
            result = -1.0F;
        } else if (value > 0.0F) {
            result = 1.0F;
        }
        return result;
    }

    public static int sizeOf(int[] values) {
        return values.length;
    }

    public static int sizeOf(String[] values) {
        return values.length;
    }

    public static final InternedName label(String key) {
        return InternedName.intern(key);
    }

    /**
     * Out-of-range ids and negative fighterFree entries are never available. Lite mode allows only
     * fighters marked in fighterLiteAvailable, free mode only fighters with fighterFree above 0. A
     * fighter with fighterFree 0 and no unlock needs its "unlock_" product or one of the two
     * support products. Every other case is available.
     */
    public static boolean isFighterAvailable(int fighter) {
        if (fighter >= 0 && fighter < 10 && fighterFree[fighter] >= 0) {
            if (Platform.liteMode && fighterLiteAvailable[fighter] <= 0) {
                return false;
            }
            if (Platform.freeMode && fighterFree[fighter] <= 0) {
                return false;
            }
            if (fighterFree[fighter] == 0 && fighterUnlocked[fighter] == 0) {
                ButtonGroup product = ButtonGroup.findById(StringUtils.builder("unlock_").append(fighterPrefixes[fighter]).toString());
                return product != null && product.unlocked || ButtonGroup.SUPPORT_ULTIMATE.unlocked || ButtonGroup.SUPPORT_ANGELIC.unlocked;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes into scratchB and returns it; each call overwrites the last result.
     */
    public static float[] uvRect(float first, float second, float third, float fourth) {
        float[] values = scratchB;
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        return values;
    }

    // Oscillates over the given period in milliseconds, based on the frame counter.
    public static final float pulse(float period) {
        // Counts 16.666 ms per tick and maps the time within the period to half a sine wave, so
        // the value rises from 0 to 1 and back, never negative. With period 1000, tick 30 is 500
        // ms and gives 1.
        return (float) Math.sin(tickCount * 16.666F % period * 3.141592F / period);
    }

    /**
     * Refuses null or empty names with -1; otherwise appends an empty, read channel and returns
     * its index.
     */
    public static int addChannel(String name) {
        if (name != null && name.length() != 0) {
            ScoreEntry entry = new ScoreEntry();
            entry.name = name;
            entry.lineCount = 0;
            entry.unread = 0;
            chatChannels.add(entry);
            return chatChannels.size() - 1;
        }
        return -1;
    }

    /**
     * For each live sprite, attacker is its owner's fighter and defender is the other
     * one (owner ^ 1 swaps 0 and 1). Sprites with no owner (-1) set both to null. The statics are
     * set just before SpriteLogic.update and hold only for that sprite. hitList is emptied on
     * every pass.
     */
    public static final void updateSprites() {
        for (int i = 0; i < 100; i++) {
            SpriteState sprite = sprites[i];
            if (sprite != null && sprite.script != null) {
                // Clears the sprite's hit list on every pass before the update.
                sprite.hitList.cursor = 0;
                int owner = sprite.owner;
                GameState2 opponent;
                if (owner >= 0) {
                    attacker = fighters[owner];
                    opponent = fighters[owner ^ 1];
                } else {
                    opponent = null;
                    attacker = null;
                }
                defender = opponent;
                SpriteLogic.update(sprite);
            }
        }
    }

    /**
     * Writes into scratchC and returns it; each call overwrites the last result.
     */
    public static float[] colorOf(float first, float second, float third, float fourth) {
        float[] values = scratchC;
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        return values;
    }

    // color is a further name of colorOf, screenRect and iconRect of spriteRect, and makeRect,
    // textBox and makeRectAligned of textRect.
    public static float[] color(float first, float second, float third, float fourth) {
        return colorOf(first, second, third, fourth);
    }

    public static float[] screenRect(float first, float second, float third, float fourth) {
        return spriteRect(first, second, third, fourth);
    }

    public static final FloatRect makeRect(float x, float y, float z, float w) {
        return textRect(x, y, z, w);
    }

    public static final float[] iconRect(float x, float y, float z, float w) {
        return spriteRect(x, y, z, w);
    }

    public static final FloatRect textBox(float x, float y, float z, float w) {
        return textRect(x, y, z, w);
    }

    public static final FloatRect makeRectAligned(float x, float y, float z, float w, int which) {
        return textRect(x, y, z, w, which);
    }

    /**
     * Always writes quadA, the same as textRect with which 0.
     */
    public static final FloatRect textRect(float x, float y, float z, float w) {
        FloatRect quad = quadA;
        quad.left = x;
        quad.top = y;
        quad.right = z;
        quad.bottom = w;
        return quad;
    }

    /**
     * Names shorter than 4 characters are ignored. A known channel becomes current and is marked
     * read.
     */
    public static void selectChannel(String name) {
        if (name.length() < 4) {
            return;
        }
        for (int i = 0; i < chatChannels.size(); i++) {
            ScoreEntry entry = chatChannels.get(i);
            if (entry.name.equals(name)) {
                currentChannel = i;
                entry.unread = 0;
                GameState.lastChannelName = name;
                return;
            }
        }
        // An unknown name is remembered and created; when addChannel refuses it, currentChannel
        // stays as it was.
        GameState.lastChannelName = name;
        int index = addChannel(name);
        if (index >= 0) {
            currentChannel = index;
        }
    }
}
