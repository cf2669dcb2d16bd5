/*
 * Holds the game's shared front-end state in static fields and drives each frame from it. runFrame
 * calls processInput, which turns keys, sticks and touches into held button bits (buttonFlags) and
 * pending action codes (actionCodes). It then calls renderFrame, which advances the menu or the
 * battle and draws overlays, and drawHud, which draws the touch pad, chat bar and on-screen
 * keyboard. handleButton passes those codes on to dialogs, menus, replay recording and
 * BattleRules. Positions that drawHud stores (hudY, keyboardTop, keyColumnX, hudVisible,
 * hudActive) are the ones the next frame's touch tests read, so the drawing and hit-testing code
 * must change together.
 */
package game;

import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import app.save.ButtonGroup;
import app.save.Effect;
import app.save.Link;
import app.save.ScoreEntry;
import app.save.Chunk;
import app.save.DefinitionSet;
import app.save.InternedName;
import app.save.Label;
import app.save.PacketBuffer;
import game.save.SaveSprite;
import game.save.Settings;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Base class for platform-specific implementations.
 */
public abstract class Platform {
    /**
     * True while renderFrame draws the speed arrows; processInput reads the speed touch area only
     * while this is set.
     */
    public static boolean speedHintShown;
    /**
     * Extra simulation steps that runFrame adds to each drawn frame. It is shown to the player as
     * Speed X(speedLevel + 1) and changed by the speed arrows within the range of
     * playbackSpeedItem.
     */
    public static int speedLevel;
    public static float[] colorBuffer;
    /**
     * Key codes of the controller keys, used as indexes into the 128-entry rows of keyStates.
     * processInput handles controllers only when keyLeft is above zero, and on the first such
     * frame it copies all fourteen codes into activeKeyCodes.
     */
    public static int keyLeft;
    public static int keyRight;
    public static int keyUp;
    public static int keyDown;
    public static int keyButton1;
    public static int keyButton2;
    public static int keyButton3;
    public static int keyButton4;
    public static int keyL1;
    public static int keyL2;
    public static int keyR1;
    public static int keyR2;
    public static int keyBack;
    public static int keyMenu;
    public static int auxCounter;
    /**
     * fpsCount2 and fpsMinDelay are the sample count and the summed frame time in ms of runFrame's
     * slowness check. Both restart every 800 samples and on screen 1.
     */
    public static int fpsCount2;
    public static int fpsMinDelay;
    /**
     * 0 runs one simulation step per frame of about 15 ms; any other value runs two steps per
     * frame of about 31 ms (the 30 FPS mode). See runFrame.
     */
    public static int frameMode;
    /**
     * Despite its name, this holds the wall-clock time in ms at which runFrame last finished; the
     * next frame measures its elapsed time from it.
     */
    public static long fps;
    /**
     * Set to 1 so that the next battle frame calls ActionEffects.resetGame; renderFrame then moves
     * it to 2 so the reset does not repeat.
     */
    public static int pendingReset;
    public static int auxState;
    /**
     * Built once by processInput from the key fields, in buttonNames order. setKeyState stores
     * nothing and keyName returns "<None>" while it is null.
     */
    public static int[] activeKeyCodes;
    public static String[] auxNames;
    public static float[][] auxRects;
    /**
     * applyOptionFlags overwrites musicEnabled (letter M), touchMode (T), keyboardInput (W),
     * offlineMode (O) and compactMode (C) from the option string. In the code here, musicEnabled
     * gates the chat bar, the speed arrows and the cancel hint.
     */
    public static boolean musicEnabled = true;
    public static boolean touchMode = true;
    /**
     * Whether the pad and key setup (12, 26) sets up the touch pad: on a touch device (touchMode)
     * with no keyboard or gamepad in use; otherwise it sets up the controllers' keys. Set when that
     * setup opens.
     */
    public static boolean touchDevice = true;
    public static boolean keyboardInput;
    public static boolean offlineMode;
    /**
     * The side (an index into sideControllers) whose pad feeds key capture; while a key is being
     * captured, pads of other sides are skipped.
     */
    public static int currentSide;
    /**
     * The slot that last delivered an action while screen 1 was showing.
     */
    public static int lastButton;
    public static boolean compactMode;
    public static boolean inputLocked;
    public static boolean japaneseMode;
    public static boolean auxFlag;
    public static boolean auxToggle;
    /**
     * Negative after a key has been captured. processInput then waits until no mapped key of the
     * current side is held and sets it back to 0, so the press that finished the capture is not
     * read a second time.
     */
    public static int keyCaptureState;
    /**
     * A request that processInput consumes each frame: -1 unpauses, 1 pauses, 2 toggles and 0
     * leaves paused as it is.
     */
    public static int pauseRequest;
    public static boolean paused;
    /**
     * Scroll position of the chat log. drawHud steps back hudOffset * lineCount / 90 lines from
     * the newest line, and sets it to 0 while the chat is not in state 1.
     */
    public static float hudOffset;
    /**
     * Lets one frame of fight input through while paused; processInput clears it once it has been
     * used.
     */
    public static boolean stepFrame;
    public static SaveSprite currentSprite;
    /**
     * drawHud recomputes both flags every frame. hudVisible shows the close button at the bottom
     * edge and hudActive shows the chat button on the chat bar; processInput places its button hit
     * areas from the same two flags.
     */
    public static boolean hudVisible;
    public static boolean hudActive;
    /**
     * renderFrame clears it at the start of each frame and sets it only while the Like prompt is
     * drawn, so a tap there counts only while the prompt shows.
     */
    public static boolean likeAvailable;
    /**
     * Set while the watch-demo hint is drawn. While it is true, processInput treats a release in
     * the top-left 100x25 area as command 32.
     */
    public static boolean hintVisible;
    /**
     * One 16 KB buffer that initOptions, loadProfile and saveProfile all use for the "Options"
     * file. Each of them resets its position, so their uses must not interleave.
     */
    public static PacketBuffer options = new PacketBuffer(16384);
    /**
     * The whole option string last passed to applyOptionFlags; matchesFlags tests single letters
     * against it.
     */
    public static String keyLayoutName = "";
    public static String languageCode = "en";
    public static boolean debugMode = false;
    /**
     * validateLanguage checks only the first four entries of this list.
     */
    public static final String[] languageCodes = {"en", "pt", "es", "tr", "ja", "cn"};
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static float dpi = 160;
    public static String resolutionText = "";
    /**
     * When it is non-null before initOptions runs, it is used in place of the stored RESOL value;
     * initOptions sets it back to null after reading it.
     */
    public static String resolutionOverride = null;
    public static Settings settings = new Settings();
    public static String[] resolutionNames = new String[] {
        "320x240", "480x320", "640x480", "800x480", "800x600",
        "960x540", "1024x768", "1280x720", "1280x800", "1920x1080", "2560x1440"
    };
    public static final int[] resolutionWidths = new int[] {320, 480, 640, 800, 960, 1024, 1280, 1920, 2560};
    /**
     * Texture records indexed by the ids that loadTexture returns; fonts keep references into this
     * table, and getCharWidth reads it by the low byte of a code.
     */
    public static Label[] glyphs = new Label[256];
    public static float[] extraColor = new float[3];
    public static final float[] colorBlack = {0, 0, 0, 1};
    public static final float[] colorWhite = {1, 1, 1, 1};
    public static final float[] colorGray = {0.5f, 0.5f, 0.5f, 1};
    /**
     * parseHexColor reads these strings with the alpha pair first and the red pair last.
     */
    public static final float[] colorRed = parseHexColor("FF2010F0");
    public static final float[] colorGreen = parseHexColor("FF78B83C");
    public static final float[] colorBlue = parseHexColor("FFBC7200");
    public static final float[] colorYellow = parseHexColor("FF00F2FF");
    public static final float[] colorPurple = parseHexColor("FFA864A8");
    public static final float[] colorLightBlue = parseHexColor("FFF6CF6D");
    public static final float[] colorOrange = parseHexColor("FF2265F2");
    /**
     * Sixteen entries; every entry from index 10 onward is white.
     */
    public static final float[][] colorPalette = {
        colorBlack, colorRed, colorBlue, colorGreen,
        colorYellow, colorLightBlue, colorPurple, colorWhite,
        colorOrange, colorGray, colorWhite, colorWhite,
        colorWhite, colorWhite, colorWhite, colorWhite
    };
    /**
     * The same seven colours listed three times, so indexes 0, 7 and 14 give the same colour.
     */
    public static final float[][] colorPalettes = new float[][] {
        colorRed, colorBlue, colorGreen, colorLightBlue, colorPurple, colorOrange, colorGray,
        colorRed, colorBlue, colorGreen, colorLightBlue, colorPurple, colorOrange, colorGray,
        colorRed, colorBlue, colorGreen, colorLightBlue, colorPurple, colorOrange, colorGray
    };

    public static final String[] paletteNames = {
        "tex", "neg", "gray", "alpha", "mask", "r2b", "b2g", "g2r",
        "b2r", "r2b2", "g2b", "trans", "white", "gold", "black", "demon",
        "angel", "god", "titan", "amul",
        "edit1", "edit2", "solid", "add", "amula", "edit1a", "edit2a"};

    /**
     * The page of currentKeyLayouts shown on the touch keyboard: 0 is lower case, 1 upper case,
     * and higher pages hold the extra characters. touchKeyboard switches between pages.
     */
    public static int keyPage = 0;
    /**
     * The number of pages in currentKeyLayouts (3 or 4), set by applyLanguage. touchKeyboard works
     * out the pages of "#1" and of the accent key from it.
     */
    public static int keyLayoutIndex = 3;
    /**
     * Top y of the touch keyboard as drawHud last drew it; touchKeyboard hit-tests against this
     * value.
     */
    public static float keyboardTop = 240.0f;
    /**
     * The key under the finger, set by touchKeyboard and highlighted by drawHud; -1 when there is
     * none.
     */
    public static int selectedKeyIndex = -1;
    public static int selectedKeyRow = -1;
    /**
     * Height of the whole four-row keyboard, not of one row: each row takes a quarter of it.
     */
    public static float keyRowHeight = 108.0f;
    /**
     * Left x of each chat tab as drawHud last laid it out; processInput hit-tests the tabs against
     * it.
     */
    public static float[] keyColumnX = new float[32];

    /**
     * Each layout is a list of pages of four rows. "^^" toggles case, "\t\t" is backspace, "#1"
     * and "ab" switch to the numbers page and back, the accent keys open the accent page, the long
     * label with spaces is the space bar and "ENT" is enter. drawHud shows some of these keys
     * under longer names.
     */
    public static final String[][][] keyLayoutsEn = {
        {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"^^", "z", "x", "c", "v", "b", "n", "m", "\t\t"},
            {"#1", " SPACE ", ".", "?", "ENT"}},
        {{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"^^", "Z", "X", "C", "V", "B", "N", "M", "\t\t"},
            {"#1", " SPACE ", ".", "?", "ENT"}},
        {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "+", "-", "*", "/", "(", ")"},
            {"!", ":", ";", ",", "'", "<", ">", "_", "\\", "\t\t"},
            {"ab", " SPACE ", ".", "?", "ENT"}},
    };
    /**
     * Four pages: the third holds accented letters and the fourth numbers and symbols.
     */
    public static final String[][][] keyLayoutsPt = {
        {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", "ç", "ÃÕ"},
            {"^^", "z", "x", "c", "v", "b", "n", "m", "\t\t"},
            {"#1", " ESPAÇO ", ".", "?", "ENT"}},
        {{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L", "Ç", "ÃÕ"},
            {"^^", "Z", "X", "C", "V", "B", "N", "M", "\t\t"},
            {"#1", " ESPAÇO ", ".", "?", "ENT"}},
        {{"ã", "á", "à", "Ã", "Á", "À", "Â", "í", "Í"},
            {"é", "ê", "É", "Ê", "õ", "ó", "ô", "Õ", "Ó", "Ô"},
            {"^^", "ú", "ü", "Ú", "Ü", ",", "!", ":", "\t\t"},
            {"#1", " ESPAÇO ", ".", "?", "ENT"}},
        {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "$"},
            {"@", "#", "%", "+", "-", "*", "/", "(", ")", "ÃÕ"},
            {"!", ":", ";", ",", "'", "<", ">", "_", "\\", "\t\t"},
            {"ab", " ESPAÇO ", ".", "?", "ENT"}},
    };
    /**
     * Three pages, like the English layout, with the Turkish letters added to the first two.
     */
    public static final String[][][] keyLayoutsTr = {
        {{"q", "w", "e", "r", "t", "y", "u", "ı", "o", "p", "ğ", "ü"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", "ş", "i"},
            {"^^", "z", "x", "c", "v", "b", "n", "m", "ö", "ç", "\t\t"},
            {"#1", " BOŞLUK ", ".", "?", "ENT"}},
        {{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "Ğ", "Ü"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L", "Ş", "İ"},
            {"^^", "Z", "X", "C", "V", "B", "N", "M", "Ö", "Ç", "\t\t"},
            {"#1", " BOŞLUK ", ".", "?", "ENT"}},
        {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "+", "-", "*", "/", "(", ")"},
            {"!", ":", ";", ",", "'", "<", ">", "_", "\\", "\t\t"},
            {"ab", " BOŞLUK ", ".", "?", "ENT"}},
    };
    /**
     * Four pages, like the Portuguese layout: the third holds accented letters and the fourth
     * numbers.
     */
    public static final String[][][] keyLayoutsEs = {
        {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", "ñ", "ç", "ÁÓ"},
            {"^^", "z", "x", "c", "v", "b", "n", "m", "\t\t"},
            {"#1", " ESPACIO", ".", "?", "ENT"}},
        {{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L", "Ç", "Ñ", "ÁÓ"},
            {"^^", "Z", "X", "C", "V", "B", "N", "M", "\t\t"},
            {"#1", " ESPACIO", ".", "?", "ENT"}},
        {{"ã", "á", "à", "ä", "Ã", "Á", "À", "Â", "Ä", "í", "ï"},
            {"é", "ê", "ë", "É", "Ê", "Ë", "ö", "ó", "ô", "Õ", "Ó", "Ö"},
            {"^^", "ú", "ü", "û", "Ú", "Ü", "Û", "Í", "Ï", "Î", "Æ", "\t\t"},
            {"#1", " ESPACIO", ".", "?", "ENT"}},
        {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "$"},
            {"@", "#", "%", "+", "-", "*", "/", "(", ")", "ÁÓ"},
            {"!", ":", ";", ",", "'", "<", ">", "_", "\\", "\t\t"},
            {"ab", " ESPACIO", ".", "?", "ENT"}},
    };
    /**
     * applyLanguage replaces this with the table for the current language.
     */
    public static String[][][] currentKeyLayouts = keyLayoutsEn;
    /**
     * 36 until layoutButtons sets it to screenHeight * 108 / (2 * screenWidth); after that it is
     * the width of a pad button on the 320-wide screen.
     */
    public static float uiScale = 36.0f;
    // The pad and button scale loadSettings derives from the screen (uiScale before layoutButtons
    // makes uiScale the button unit): the sizes the pad setup's Set Defaults returns to.
    public static float dragStart = 1.0f;
    public static float sizeScaleX = 1.0f;
    /**
     * Size factors for the two clusters in layoutButtons: leftScale applies to groups 1 and 2,
     * rightScale to every other group.
     */
    public static float rightScale = 1.0f;
    public static float leftScale = 1.0f;
    /**
     * layoutButtons uses buttonsNormal when this is 0 and buttonsAlt for any other value.
     */
    public static int padType = 0;
    /**
     * Alpha of the tint that drawHud draws the touch pad with.
     */
    public static float padAlpha = 0.7f;
    public static int[] slotOwners = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Scratch arrays that drawHud refills for each pad button it draws.
     */
    public static float[] iconUv = {0, 0, 0, 0};
    public static float[] iconRect = {0, 0, 0, 0};
    /**
     * Per-button press scale for drawHud's grow-and-shrink effect, indexed like activeButtons;
     * layoutButtons resets each entry to 1.
     */
    public static float[] hudScales = new float[32];
    /**
     * Texture of the "icons" sheet, loaded on the first drawHud call; -1 until then.
     */
    public static int iconSpriteId = -1;
    /**
     * Touch positions indexed by pointer id; processInput reads only the pointer named by
     * touchIds[0].
     */
    public static float[] touchX = new float[16];
    public static float[] touchY = new float[16];
    public static int[] touchIds = new int[16];
    /**
     * The last touch action, consumed once by processInput: 0 and 5 count as a press, 1 and 6 as a
     * release, and -1 means no event is pending.
     */
    public static int touchAction = -1;
    public static int touchPointer = -1;
    public static int touchPointerCount = 0;
    /**
     * Sixteen font slots. deriveFont and loadFont take the first free slot and return -1 when
     * every slot is taken.
     */
    public static SaveSprite[] sprites = new SaveSprite[16];
    /**
     * Cleared for a fighter slot together with its buttonFlags.
     */
    public static int[] lockFlags = new int[4];
    public static int[] resetFlags = new int[4];
    /**
     * Per-player counters cleared when a combo attempt starts.
     */
    public static int[] frameCounts = new int[2];
    public static int[] hitCounts = new int[2];
    public static int[] resetCounts = new int[2];
    public static boolean defaultFlag;
    public static int playerSide;
    /**
     * Set from the display density when the platform starts.
     */
    public static boolean highDensity;
    /**
     * Build variants that limit the fighters on offer; the full game leaves both off.
     */
    public static boolean freeMode;
    public static boolean liteMode;
    public static float[] labelColor = {1, 1, 1, 1};
    public static float[] winScoreColor = {1, 1, 1, 1};
    public static float[] loseScoreColor = {1, 1, 1, 1};
    public static float[] winTextColor = {1, 1, 1, 1};
    public static float[] loseTextColor = {1, 1, 1, 1};

    /**
     * The touch pad. Each entry's mask holds the buttonFlags bits it presses: 0x01..0x08 are
     * single buttons, 0x03 and 0x05 are button pairs, 0x10..0x80 are the four directions, and
     * 0x60, 0xA0, 0x90 and 0x50 are diagonals made of two directions. drawHud and layoutButtons
     * refer to entries 8, 9, 15 and 16 by index, so the order cannot change.
     */
    public static Effect[] buttonsNormal = {
        new Effect(8, 40, 0x01, 1, -1f, 0f, 10),
        new Effect(9, 41, 0x02, 1, 0f, 1f, 10),

        new Effect(10, 42, 0x04, 1, 0f, -1f, 10),
        new Effect(11, 43, 0x08, 1, 1f, 0f, 10),

        new Effect(6, 38, 0x10, 0, -1f, 0f, 30),
        new Effect(2, 34, 0x20, 0, 1f, 0f, 30),

        new Effect(0, 32, 0x40, 0, 0f, -1f, 30),
        new Effect(4, 36, 0x80, 0, 0f, 1f, 30),

        new Effect(44, 44, 0x100, 2, -1f, -2.7f, 20),
        new Effect(45, 45, 0x200, 2, 1f, -2.9f, 20),

        new Effect(46, 46, 0x0, -1, 0f, 0f, 0),

        new Effect(1, 33, 0x60, 0, 1f, -1f, 30),
        new Effect(3, 35, 0xA0, 0, 1f, 1f, 30),
        new Effect(5, 37, 0x90, 0, -1f, 1f, 30),
        new Effect(7, 39, 0x50, 0, -1f, -1f, 30),

        new Effect(14, 14, 0x03, 1, -1.4f, 1.2f, 30),
        new Effect(13, 13, 0x05, 1, -1.6f, -1.3f, 30)
    };

    /**
     * Same buttons, masks and order as buttonsNormal; only the two float values of the first four
     * entries and the last two entries differ.
     */
    public static Effect[] buttonsAlt = {
        new Effect(8, 40, 0x01, 1, -1.3f, -0.7f, 10),
        new Effect(9, 41, 0x02, 1, -1.4f, 0.7f, 10),

        new Effect(10, 42, 0x04, 1, -0.1f, -0.85f, 10),
        new Effect(11, 43, 0x08, 1, -0.2f, 0.55f, 10),

        new Effect(6, 38, 0x10, 0, -1f, 0f, 30),
        new Effect(2, 34, 0x20, 0, 1f, 0f, 30),

        new Effect(0, 32, 0x40, 0, 0f, -1f, 30),
        new Effect(4, 36, 0x80, 0, 0f, 1f, 30),

        new Effect(44, 44, 0x100, 2, -1f, -2.7f, 20),
        new Effect(45, 45, 0x200, 2, 1f, -2.9f, 20),

        new Effect(46, 46, 0x0, -1, 0f, 0f, 0),

        new Effect(1, 33, 0x60, 0, 1f, -1f, 30),
        new Effect(3, 35, 0xA0, 0, 1f, 1f, 30),
        new Effect(5, 37, 0x90, 0, -1f, 1f, 30),
        new Effect(7, 39, 0x50, 0, -1f, -1f, 30),

        new Effect(14, 14, 0x03, 1, 0.85f, 0.4f, 30),
        new Effect(13, 13, 0x05, 1, 0.95f, -1f, 30)
    };

    /**
     * layoutButtons switches this between the two tables.
     */
    public static Effect[] activeButtons = buttonsNormal;

    /**
     * Starts with the same values as slotButtons.
     */
    public static int[][] slotDefaults = new int[][] {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32}
    };
    /**
     * For each slot, entry b + 1 is the key code that drives button bit b in processInput; entry 0
     * is not read. With the defaults, key 27 at entry 12 yields code -12, which setButton turns
     * into action 27.
     * Key 32 (menu/start) at entry 13 yields -13, action 32 (entry 11 is the button pair 0xA).
     * One slot a controller: the two keyboards, then the two gamepads that DETECT CONTROLLERS finds.
     */
    public static int[][] slotButtons = new int[][] {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 32}
    };

    /**
     * Held state per pad and key code. setKeyState writes only the codes that appear in
     * activeKeyCodes.
     */
    public static boolean[][] keyStates = new boolean[4][128];
    /**
     * Analog x and y per pad; in processInput, held direction keys override these values.
     */
    public static float[][] stickAxes = new float[4][2];

    /**
     * Same order as activeKeyCodes; keyName uses the shared index to name a key.
     */
    public static String[] buttonNames = {
        "D-Pad Left", "D-Pad Right", "D-Pad Up", "D-Pad Down",
        "A Button", "B Button", "X Button", "Y Button",
        "L1", "R1", "L2", "R2", "Back", "Menu"
    };

    public static String controllerLabel = "Controller";
    public static String escLabel = "ESC";
    public static String spaceLabel = "Space";

    public static String[] stateLabels = {
        "", "SL", "BS", "K", "PW", "L", "R", "U", "D"
    };
    public static int[] lastStateFlags = new int[15];

    public static String[] keyboardLabels = {
        "Keyboard 1", "Keyboard 2", "Gamepad 1", "Gamepad 2"
    };
    public static String[] keyboardCodes = {
        "KEYB1", "KEYB2", "KEYB3", "KEYB4"
    };
    /**
     * The pad index for each side. processInput maps a pad back to its side by searching this
     * array; a pad that appears in no entry gets -1 and drives no fighter.
     */
    public static int[] sideControllers = {
        0, 1
    };
    public static int controllerCount = 2;
    public static float[][] hotspots = {
        {10, 74, 44, 18}, {252, 76, 70, 10}, {252, 62, 70, 10}, {252, 45, 70, 10}, {252, 54, 70, 10},
        {40, 22, 35, 10}, {50, 8, 40, 12}, {238, 24, 40, 10}, {222, 8, 40, 10}, {192, 150, 40, 10}, {80, 150, 40, 10}, {258, 98, 40, 10}
    };
    public static int[] mappedKeys = {
        0, 10, 102, 96, 100, 99, 101, 103, 105,
        32, //SPACE BAR
        27, //ESC button
        -1
    };

    // Action labels
    public static String[] actionLabels = {
        "", "", "Left", "Right", "Jump", "Crouch", "(SL) Slash", "(BS) Big Slash", "(K) Kick", "(PW) Throw", "Recovery", "Block", "Meditate", "Pause", "Menu", "", "", ""
    };

    /**
     * Held fight bits per slot. setButton sets them, processInput clears them on release, and they
     * are copied into inputSnapshot each frame.
     */
    public static int[] buttonFlags = new int[4];
    /**
     * The bits handleButton last saw for each slot, used for its press and release detection.
     */
    public static int[] prevInput = new int[4];
    /**
     * The menu face buttons held on the last frame, per pad, so that only a new press becomes an
     * action.
     */
    public static int[] prevButtons = new int[4];
    /**
     * Menu direction per pad (5 left, 6 right, 7 up, 8 down, 0 none) together with the number of
     * frames it has been held; handleButton turns these into repeating action codes.
     */
    public static int[] dirStateX = new int[4];
    public static int[] dirStateY = new int[4];
    public static int[] repeatX = new int[4];
    public static int[] repeatY = new int[4];
    /**
     * One pending action code per slot. handleButton consumes and clears it; setButton writes only
     * entries 0 and 1.
     */
    public static int[] actionCodes = new int[4];
    /**
     * The fight bits of the last frame per pad, used by processInput to find which bits changed.
     */
    public static int[] prevDirFlags = new int[4];
    /**
     * Top of the chat bar: 240 is off screen, and drawHud eases the value toward its target each
     * frame.
     */
    public static float hudY = 240.0f;
    /**
     * The training dummy's recording: one packed byte per frame, up to 600 frames, written at
     * replayWritePos and played back from replayReadPos.
     */
    public static byte[] replayBuffer = new byte[600];
    public static int replayReadPos = 0;
    public static int replayWritePos = 0;
    /**
     * Both players' fight bits for this frame; the training record and playback steps may replace
     * them before handleButton reads them.
     */
    public static int[] inputSnapshot = new int[2];
    public static int[] spareInputs = new int[2];
    /**
     * Results of the last findHitBox call: the masks and overlaps of the two best-matching
     * buttons.
     */
    public static int bestHitId = -1;
    public static int secondHitId = -1;
    public static float bestHitDist = 0.0f;
    public static float secondHitDist = 0.0f;
    /**
     * processInput sets these each frame; in the training dummy case they become the local fighter
     * and its opponent.
     */
    public GameState2 fighterA, fighterB;

    /**
     * Tests option letters against keyLayoutName. Without '!', every letter must be present; with
     * a leading '!', none may be. A string containing '*' passes unless it starts with '!', and
     * the empty string passes. With keyLayoutName "MT", "M" and "!W" pass, while "MW" and "!T"
     * fail.
     */
    public static boolean matchesFlags(String flags) {
        String current = keyLayoutName;
        if (flags.length() > 0 && flags.contains("*")) {
            if (flags.charAt(0) == '!') return false;
        } else {
            int start = (flags.length() > 0 && flags.charAt(0) == '!') ? 1 : 0;

            for (int i = start; i < flags.length(); i++) {
                char c = flags.charAt(i);
                boolean has = current.indexOf(c) >= 0;
                // A missing letter fails the plain form, and a present letter fails the negated
                // form.
                if (has == (start == 1)) return false;
            }
        }
        return true;
    }

    /**
     * The test of matchesFlags, under the name the menus use.
     */
    public static boolean hasFlag(String flags) {
        return matchesFlags(flags);
    }

    /**
     * Puts the pad settings just set into the frame: the touch pad is laid out again (Set
     * Defaults on the pad setup screen calls it after resetting sizes, type and opacity).
     */
    public static void flushFrame() {
        layoutButtons();
    }

    /**
     * Opens the chat bar (menuState 1) with a message and picks the room to show. Online, that is
     * the opponent's name, or "Room" in mode 1. Offline, it is the last channel name, replaced by
     * GameMenu.defaultChannel when shorter than four characters. Does nothing when
     * ServerConnection.canPlay() is false, or when offline during phase 2.
     */
    public static void joinRoomLobby(String text) {
        if (!ServerConnection.canPlay()) return;
        if (offlineMode && ServerConnection.phase == 2) return;
        GameState.setMessage("", text, 1, 50);
        GameState.menuState = 1;
        GameState.menuTimer = -1;
        GameLoader.resetInput();
        GameState.selectChannel(ServerConnection.mode == 0 ? "Common" : "Room");
        String room;
        if (ServerConnection.phase > 0) {
            if (ServerConnection.mode == 1) {
                GameState.setRoomName("Room");
                return;
            }
            room = ServerConnection.opponent.name;
        } else {
            // Outside screen 11, each room-menu entry whose canonical name appears as ":name:" in
            // the local player's tag is passed to setRoomName; the final setRoomName call below
            // still runs afterwards.
            if (!GameMenu.isScreen(11)) {
                for (int i = 0; i < GameMenu.roomMenu.itemCount; i++) {
                    String friend = GameMenu.roomMenu.itemAt(i).ref.canonical;
                    if (ServerConnection.localPlayer.tag.contains(":" + friend + ":")) {
                        GameState.setRoomName(friend);
                    }
                }
            }
            if (GameState.lastChannelName.length() < 4) {
                GameState.lastChannelName = GameMenu.defaultChannel;
            }
            room = GameState.lastChannelName;
        }
        GameState.setRoomName(room);
    }

    /**
     * Delivers this frame's input for one slot. It first turns held menu directions into repeating
     * action codes. It then routes the pending action to the demo exit, an open dialog,
     * BattleRules during a fight, or the menus. With notify set during a fight, it also reports
     * press and release events and records replay bytes. GameState.activeSlot at entry selects the
     * prevInput entry, so callers set it first.
     */
    public final void handleButton(int slot, boolean notify, int bits) {
        int savedSlot = GameState.activeSlot;
        // Runs only when no action is pending. X fires on held counts 0, 20, 24, 28 and so on; Y
        // fires on 0, then on every fourth count after 20 (24, 28 and so on).
        if (actionCodes[slot] == 0) {
            int dx = dirStateX[slot];
            if (dx != 0) {
                if (repeatX[slot] == 0 || (repeatX[slot] >= 20 && repeatX[slot] % 4 == 0)) {
                    actionCodes[slot] = dx;
                }
                repeatX[slot]++;
            }
            int dy = dirStateY[slot];
            if (dy != 0) {
                if (repeatY[slot] == 0 || (repeatY[slot] > 20 && repeatY[slot] % 4 == 0)) {
                    actionCodes[slot] = dy;
                }
                repeatY[slot]++;
            }
        } else if (GameMenu.isScreen(1)) {
            lastButton = slot;
        }
        // In a demo (gameMode bit 0x100) on the fight screen, any action switches to screen 1 and
        // is used up.
        if ((GameState.instance.gameMode & 0x100) != 0 && GameMenu.currentScreen == 0 && actionCodes[slot] != 0) {
            GameMenu.changeScreen(1);
            actionCodes[slot] = 0;
            return;
        }
        int localSlot;
        // A dialog takes the action when offline, or when the local player's slot is the active
        // slot or is not yet assigned. localSlot gets its value only inside this condition, in
        // that order.
        if (GameState.dialogText != null && (ServerConnection.phase == 0 || (localSlot = ServerConnection.localPlayer.slot) == savedSlot
                || localSlot < 0)) {
            if (actionCodes[slot] != 0) GameState.dispatchTouch(actionCodes[slot], -1f, -1f);

            actionCodes[slot] = 0;
            return;
        }
        // While a connection status is shown, only 27 and 2 get through; all other actions are
        // dropped.
        if (ServerConnection.statusText != null && actionCodes[slot] != 27 && actionCodes[slot] != 2)
        {
            actionCodes[slot] = 0;
            return;
        }
        if (GameMenu.isScreen(0)) {
            if (notify) {
                // In live or recorded modes, this frame's bits are appended to the current chunk.
                // Values up to 255 take one byte; larger ones are written as a -1 marker, the high
                // byte, then the low byte, so 0x103 becomes -1, 1, 3. The replay branch of
                // processInput reads the same format.
                boolean live = GameState.instance.gameMode == 10 || ServerConnection.phase == 2
                    || (GameState.instance.gameMode == 24576 && GameState.instance.recordState > 0 && GameState.instance.recordState < 4)
                    || GameState.instance.gameMode == 17;
                if (live) {
                    Chunk replay = ServerConnection.current;
                    if (bits > 255) {
                        replay.data[replay.position++] = -1;
                        replay.data[replay.position++] = (byte) (bits >> 8);
                    }
                    replay.data[replay.position++] = (byte) bits;
                }
                // Each of bits 0..9 that changed reports a press or release of button i + 1,
                // highest bit first. For example, prev 0x01 and now 0x03 gives
                // handleButtonPress(2, 0x03).
                int changed = prevInput[savedSlot] ^ bits;
                if (changed != 0) {
                    for (int i = 9; i >= 0; i--) {
                        boolean bit = (bits & (1 << i)) != 0;
                        if ((changed & (1 << i)) != 0) {
                            if (bit) BattleRules.handleButtonPress(i + 1, bits);
                            else
                                BattleRules.releaseInput(i + 1, bits);
                        }
                    }
                }

                prevInput[savedSlot] = bits;
            }
            // Codes above 10 are commands rather than fight buttons, and go to BattleRules at
            // once.
            if (actionCodes[slot] > 10) {
                BattleRules.handleButtonPress(actionCodes[slot], 0);
                actionCodes[slot] = 0;
            } else if (paused && actionCodes[slot] > 0) {
                // While paused no fight input runs: a button is the pause key it stands for
                // (training: SL load state, BS save state, K one frame).
                BattleRules.handleButtonPress(actionCodes[slot], 0);
                actionCodes[slot] = 0;
            }
        } else {
            if (actionCodes[slot] > 0) {
                // On menu screens, 2 is treated as 27. With a text field open, only 27 has an
                // effect, and it closes the field. Otherwise 27 and 32 go to BattleRules, and
                // every other code goes to GameMenu.handleTouch as a key.
                if (actionCodes[slot] == 2) actionCodes[slot] = 27;
                if (GameState.inputMode > 0) {
                    if (actionCodes[slot] == 27) {
                        GameState.current.chatText = null;
                        GameState.menuState = 0;
                        GameState.inputMode = 0;
                    }
                } else if (actionCodes[slot] == 27 || actionCodes[slot] == 32) {
                    BattleRules.handleButtonPress(actionCodes[slot], 0);
                } else {
                    GameMenu.handleTouch(0, 0, actionCodes[slot]);
                }
                actionCodes[slot] = 0;
            }
        }
    }

    /**
     * Advances one frame: the active menu or the battle, then the frame clocks, then whichever
     * overlay applies (loading text, prompts, the message box and its buttons, the queue spinner).
     * With precompute false, only the battle render and drawHud are skipped; the overlays are
     * still drawn. runFrame uses this for its extra steps.
     */
    public void renderFrame(boolean precompute) {
        int savedSlot = GameMenu.fighterSlot;
        // While fighterSlot counts down, both players' actions are dropped each frame.
        if (savedSlot > 0) {
            GameMenu.fighterSlot--;
            actionCodes[0] = 0;
            actionCodes[1] = 0;
        }
        if (GameMenu.activeMenu != null) {
            // Errors from the menu are printed and swallowed, so the frame carries on.
            try {
                GameMenu.activeMenu.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GameMenu.menuTimer > 0 && GameMenu.currentScreen != 0) {
                GameMenu.menuTimer--;
                // When menuTimer runs out, a bonus round re-arms it for four frames; otherwise
                // configureDisplay(true, 1) is called.
                if (GameMenu.menuTimer == 0) {
                    if (GameMenu.bonusRound) GameMenu.menuTimer = 4;
                    else
                        GameLoader.platform.configureDisplay(true, 1);
                }
            }
            // Online, the select screen's countdown (ms, 17 a frame) runs out as a pick would: the
            // fighter, its confirmation or the stage of the one who picks now. Offline it stays.
            if (GameMenu.countdown > 0 && GameMenu.currentScreen == 2 && ServerConnection.phase > 0) {
                GameMenu.countdown -= 17;
                if (GameMenu.countdown <= 0) {
                    GameMenu.countdown = -1;
                    GameMenu.handleInput(0, 0, 1);
                }
            }
            // Once enough time has passed and the menu has rested, the rate prompt shows.
            GameMenu.checkRatePrompt();
        } else {
            if (pendingReset == 1) {
                ActionEffects.resetGame(true);
                pendingReset = 2;
            }
            ActionEffects.updateBattle();
            if (precompute) ActionEffects.renderFrame();
        }

        GameState.touchUiActive = true;
        // timeAccum advances by frameStep, and blinkOn is true for the first half of each 4-unit
        // cycle: on at 1.5, off at 2.5.
        GameState.timeAccum += GameState.frameStep;
        GameState.blinkOn = (GameState.timeAccum % 4f) < 2f;
        GameState.pulseFast = GameState.pulse(500);
        GameState.pulseSlow = GameState.pulse(1000);
        GameState.tickCount++;
        // Play time (GTIME), the time since the last rate prompt and the time since the last match
        // result, in frames.
        GameState.gameTime++;
        GameState.elapsedTime++;
        GameMenu.elapsedTicks++;

        likeAvailable = false;
        // A non-zero poll means loading is in progress, and the touch UI is switched off. Unless
        // this is screen 3 without pauseFlag, the splash and the LOADING percentage are drawn;
        // stage 0 or 100 hides the backdrop.
        if (GameLoader.pollEvent(false) != 0) {
            GameState.touchUiActive = false;
            if (GameMenu.currentScreen != 3 || GameMenu.pauseFlag) {
                int stage = GameLoader.pollEvent(true);
                if (stage == 0 || stage == 100) GameState.showBackdrop = false;
                if (GameMenu.currentScreen != 3 && stage != 100) {
                    if (GameState.showBackdrop) {
                        Platform platform = GameLoader.platform;
                        platform.drawImage(platform.findResource(GameMenu.splashTexture), GameState.spriteRect(0, 0, 320, 240), GameState.uvRect(0, 0, 768, 512), null, 0);
                    }
                    if (stage > 0) {
                        int font = GameMenu.arialFont;
                        GameLoader.platform.selectSpriteIndex(font);
                        GameLoader.drawText(GameState.localize("LOADING %") + stage, GameState.textRect(0, 10, 320, 230), null, 3, 0.3f);
                    }
                }
            }
        } else {
            if (GameMenu.currentScreen == 17) {
                // The start prompt's alpha follows pulseSlow scaled by the first pool sprite's
                // timeScale divided by 10000.
                float alpha = GameState.pulseSlow * Sprite.pool[0].timeScale * 1.0E-4f;
                int font = GameMenu.arialFont;
                GameLoader.platform.selectSpriteIndex(font);
                String msg = GameState.translate(Platform.touchMode ? "TOUCH TO START" : Platform.keyboardInput ? "PRESS ANY KEY" : "PRESS ANY BUTTON");
                GameLoader.drawText(msg, GameState.textRect(0, 30, 320, 230), GameState.colorOf(1.0f, 1.0f, 1.0f, alpha), 3, 0.5f);
            } else if (((GameState.instance.gameMode & 0x100) != 0) && GameMenu.currentScreen == 0) {
                int font = GameMenu.tutorialFont;
                GameLoader.platform.selectSpriteIndex(font);
                GameLoader.drawText(GameState.localize("DEMONSTRATION"), GameState.textRect(0, -50, 320, 240), GameState.colorOf(1.0f, 1.0f, 1.0f, GameState.pulseSlow), 3, 1.0f);
            } else if ((GameState.instance.gameMode == 512
                    && BattleAi.pendingText != null
                    && GameMenu.currentScreen == 0
                    && TrainingHud.currentLine == null
                    && (TrainingHud.hudFlags & 1) == 1)
                    || (GameState.instance.gameMode == 24576 && GameMenu.comboMode && GameMenu.currentScreen == 0 && GameState.instance.recordState != 4)) {
                FloatRect hintRect = GameState.textRect(10, 10, 320, 240);
                hintVisible = true;
                int font = GameMenu.tutorialFont;
                GameLoader.platform.selectSpriteIndex(font);
                boolean highlight = BattleAi.comboPending || GameMenu.comboMode && GameState.current.recordState > 99;
                String msg;
                if (GameMenu.comboMode && GameState.instance.recordState > 99) msg = ServerConnection.current.name;
                else if (BattleAi.comboPending) msg = GameState.localize("DEMONSTRATION");
                else if (!Platform.touchMode) msg = GameState.translate("Press &4%s&7 to Watch Demo").replace("%s", Platform.spaceLabel);
                else
                    msg = GameState.localize("Tap here to &4Watch&7 Demo");

                // Combo playback states 4 to 9 hide the hint and switch off its tap area.
                if (GameMenu.comboMode && GameState.current.recordState > 3 && GameState.current.recordState < 10) {
                    hintVisible = false;
                    msg = "";
                }
                GameLoader.drawText(msg, hintRect, highlight ? colorRed : GameState.colorOf(1.0f, 1.0f, 1.0f, GameState.pulseSlow), 0, highlight ? 0.5f : 0.33f);
            } else if ((GameState.instance.gameMode == 32) && paused && !GameState.blockedInput) {
                int font = GameMenu.gameFont;
                GameLoader.platform.selectSpriteIndex(font);
                GameLoader.drawText(GameState.localize("&4PAUSED\r\r&2SL&7 Load State\r&1BS&7 Save State\r&3K&7 One Frame"), GameState.textRect(0, -50, 320, 240), null, 3, 0.75f);
            } else if ((GameState.instance.gameMode & 0x1000) != 0 && GameMenu.currentScreen == 0) {
                String msg;
                int font = GameMenu.gameFont;
                GameLoader.platform.selectSpriteIndex(font);
                Chunk clock = ServerConnection.current;
                // A match that is already liked shows the liked label. Otherwise, a match with
                // more than 50000 written pages offers Like and sets likeAvailable for the touch
                // test.
                if (clock.secondByte == 1) {
                    msg = GameState.localize("You Liked this Match");
                    GameLoader.drawText(msg, GameState.textRect(18, 42, 320, 40), colorLightBlue, 0, 1.0f);
                } else if (clock.getWrittenPageCount() > 50000) {
                    likeAvailable = true;
                    msg = GameState.localize("Like this Match");
                    GameLoader.drawText(msg, GameState.textRect(18, 42, 320, 40), GameState.colorOf(1.0f, 1.0f, 1.0f, GameState.pulseFast * 0.7f + 0.3f), 0, 1.0f);
                } else {
                    msg = "";
                }
                if (msg.length() > 0) {
                    GameLoader.drawQuad(GameMenu.highlightFlags[ServerConnection.current.secondByte & 1], GameState.textRect(5, 40, 12, 12), null, colorYellow);
                }
            }

            // The speed arrows show in replays (gameMode bits 0x1100 equal to 0x1000, meaning
            // 0x1000 set and 0x100 clear) on the fight screen; speedHintShown arms their touch
            // area.
            if (Platform.musicEnabled && GameMenu.currentScreen == 0 && (GameState.instance.gameMode & 0x1100) == 4096) {
                int arrowFont = GameMenu.symbolFont;
                GameLoader.platform.selectSpriteIndex(arrowFont);
                GameLoader.drawText("<     >", GameState.textRect(200, 180, 120, 80), null, 0, 0.5f);
                int font = GameMenu.arialFont;
                GameLoader.platform.selectSpriteIndex(font);
                GameLoader.drawText(String.format(GameState.localize("Speed X%d"), speedLevel + 1), GameState.textRect(200, 180, 110, 16), colorYellow, 3, 0.25f);
                speedHintShown = true;
            } else {
                speedHintShown = false;
            }
            // The message box collects the connection status, the starting-match note and the
            // cancel hint, separated by '\r'; each '\r' is counted below as one more line.
            GameState.messageBuffer.setLength(0);
            if (GameState.dialogText != null) GameState.textBuffer.append(GameState.dialogText);
            if (ServerConnection.statusText != null) {
                if (GameState.messageBuffer.length() > 0) GameState.messageBuffer.append('\r');
                GameState.messageBuffer.append(ServerConnection.statusText);
            }
            if (GameMenu.currentScreen == 14 && ServerConnection.localPlayer.isHost && ServerConnection.opponent.isHost) {
                if (GameState.messageBuffer.length() > 0) GameState.messageBuffer.append('\r');
                GameState.messageBuffer.append(GameState.localize("STARTING MATCH..."));
            }
            if (ServerConnection.phase == 0 && ServerConnection.statusText != null && !Platform.musicEnabled) GameState.messageBuffer.append(GameState.localize("\r\rPress %s to cancel").replace("%s", Platform.escLabel));
            // dialogTimer drops by 17 each frame, the same step the select countdown uses.
            if (GameState.dialogText != null) GameState.dialogTimer -= 17;

            if (GameState.messageBuffer.length() > 0) {
                // The text alpha uses textAlpha from before this frame's step; textAlpha then
                // rises by frameStep * 0.08, up to 1.
                float textAlpha = (GameState.pulseSlow * 0.2f + 0.8f) * GameState.textAlpha;
                GameState.textAlpha = Math.min(1.0f, GameState.frameStep * 0.08f + GameState.textAlpha);
                // The box slides down as textAlpha grows: slide = -120 * (1 - a²), so top is -40
                // at a = 0, -10 at 0.5 and 80 at 1.
                float slide = (1.0f - GameState.textAlpha * GameState.textAlpha) * -120.0f;
                float top = slide + 80;

                Platform platform = GameLoader.platform;
                platform.fillRect(0, top, 320, 80, GameState.colorOf(0, 0, 0, GameState.textAlpha * 0.75f));
                GameLoader.platform.drawImage(iconSpriteId, GameState.screenRect(0, top, 320, 80), GameState.uvRect(0, 620, 256, 185), GameState.colorOf(1, 1, 1, GameState.textAlpha), 0);

                int font = GameMenu.arialFont;
                GameLoader.platform.selectSpriteIndex(font);
                String msgStr = GameState.messageBuffer.toString();
                int nl = GameLoader.countChar(msgStr, '\r');
                int btns = GameState.dialogButtonCount != 0 ? 2 : 0; // buttons
                // Text shrinks by 0.025 per line break and by a further 0.05 when buttons show:
                // two breaks with buttons give 0.30 - 4 * 0.025 = 0.20.
                float msgSize = 0.30f - (nl + btns) * 0.025f;
                if (GameState.dialogButtonCount != 0) {
                    GameLoader.drawText(GameState.messageBuffer.toString(), GameState.textRect(0, 84 + slide, 320, 80), GameState.colorOf(1, 1, 1, textAlpha), 1, msgSize);
                    // The buttons appear only after dialogInputDelay frames have passed.
                    if (GameState.dialogInputDelay > 0) {
                        GameState.dialogInputDelay--;
                    } else {
                        if (GameState.menuLabels == null) {
                            for (int i = 0; i < GameState.dialogButtonCount; i++) {
                                float[][] rects = GameState.choiceRects;
                                float[] bmp = GameState.uvRect(rects[i][0], rects[i][1] + slide, rects[i][2], rects[i][3]);
                                float[] brd = GameState.menuRects[GameState.dialogButtonCount + i];
                                GameLoader.platform.drawImage(iconSpriteId, bmp, brd, GameState.colorOf(1, 1, 1, GameState.textAlpha), 0);
                                // The selected button gets a second, pulsing draw pass with flags
                                // 4864.
                                if (i == GameState.dialogSelection) {
                                    GameLoader.platform.drawImage(iconSpriteId, bmp, brd, GameState.colorOf(1, 1, 1, GameState.pulseSlow * 0.4f + 0.1f), 4864);
                                }
                            }
                        } else {
                            GameLoader.platform.selectSpriteIndex(GameMenu.smallFont);
                            for (int i = 0; i < GameState.dialogButtonCount; i++) {
                                float[][] rects = GameState.choiceRects;
                                float[] bmp = GameState.uvRect(rects[i][0], rects[i][1] + slide, rects[i][2], rects[i][3]);
                                float[] brd = GameState.screenRect(1, 590, 254, 28);
                                String btnLabel = GameState.menuLabels[i];
                                GameLoader.platform.drawImage(iconSpriteId, bmp, brd, GameState.colorOf(1, 1, 1, GameState.textAlpha), 0);
                                GameLoader.platform.drawText(btnLabel, bmp, null, 3, 0, GameState.labelScale);
                                if (i == GameState.dialogSelection) {
                                    GameLoader.platform.drawImage(iconSpriteId, bmp, brd, GameState.colorOf(1, 1, 1, GameState.pulseSlow * 0.4f + 0.1f), 4864);
                                }
                            }
                        }
                    }
                } else {
                    GameLoader.drawText(GameState.messageBuffer.toString(), GameState.textRect(0, top, 320, 80), GameState.colorOf(1, 1, 1, textAlpha), 3, msgSize);
                }
                GameState.touchUiActive = false;
            }

            if (ServerConnection.tournamentFlag != 0 && GameMenu.currentScreen == 0) {
                GameLoader.platform.drawImage(Batch.POOL[15].indices[0],
                    GameState.screenRect(152, 1, 16, 16),
                    TrainingHud.getSpriteUv(ServerConnection.tournamentFlag + 280), null, 0);
            } else if (ServerConnection.isQueued() && (GameMenu.currentScreen == 2 || GameMenu.currentScreen == 0 || GameMenu.currentScreen == 11)) {
                // The spinner has 13 frames, each shown for 3 ticks, laid out 8 per row in 64 px
                // cells from y 806. Frame 10 sits at 128, 870.
                int frame = (int) GameState.tickCount / 3 % 13;
                GameLoader.platform.drawImage(iconSpriteId, GameMenu.currentScreen == 11 ? GameState.screenRect(50, 105, 32, 32) : GameState.screenRect(152, 1, 16, 16),
                    GameState.uvRect((frame % 8) * 64, (frame / 8) * 64 + 806, 64, 64), null, 0);
            }

            if (GameState.current.chatText != null) GameState.touchUiActive = false;
        }
        if (precompute) drawHud();
    }

    /**
     * Loads the "Options" file into options and applies it: language, screen size, country code
     * and purchases. options.limit is set to the byte count that readFile returns.
     */
    public void initOptions() {
        PacketBuffer buffer = options;
        buffer.limit = readFile("Options", buffer.data);
        options.position = 0;
        resolutionText = screenWidth + "x" + screenHeight;
        if (resolutionOverride == null) {
            // A resolution already placed in resolutionOverride takes priority over the stored
            // RESOL value.
            resolutionOverride = options.getValue("RESOL", "", 0);
        }
        GameState.current.language = validateLanguage(options.getValue("LG", Locale.getDefault().getLanguage(), 0));
        applyLanguage(GameState.current.language);
        String resolution = resolutionOverride;
        // "1280x720f" gives 1280 by 720, with the trailing f dropped. A value without an 'x' after
        // its first character leaves the screen size unchanged, and a non-numeric part throws
        // NumberFormatException.
        int separator = resolution.indexOf('x');
        if (separator > 0) {
            screenWidth = Integer.parseInt(resolution.substring(0, separator));
            screenHeight = Integer.parseInt(resolution.substring(separator + 1, resolution.endsWith("f") ? resolution.length() - 1 : resolution.length()));
            resolution.endsWith("f");
            resolutionText = resolution;
        }
        // Cleared so that a later call reads RESOL again.
        resolutionOverride = null;
        ServerConnection.countryCode = options.getValue("COUNTRY", "ZZ", 0);
        for (int i = 0; i < ButtonGroup.ITEM_COUNT; i++) {
            ButtonGroup entry = ButtonGroup.all[i];
            // "!" marks a missing key. A stored value, or an item already purchased, marks the
            // item purchased and unlocked. Its quantity is the stored number, or 1 when that does
            // not parse, as happens for a purchased item with no stored value.
            String value = options.getValue(entry.id, "!", 0);
            if (!value.equals("!") || entry.purchased) {
                try {
                    entry.quantity = Integer.parseInt(value);
                } catch (Exception e) {
                    entry.quantity = 1;
                }
                entry.purchased = true;
                entry.unlocked = true;
            }
        }
    }

    /**
     * Reads all input for one frame in three stages. First, controllers per pad: key capture,
     * fight bits through setButton, or menu directions and buttons. Second, the pending touch
     * event: chat bar, close button, on-screen keyboard, prompts and menus. Third, pause handling
     * and the per-player handleButton calls; in training these may record or replay the dummy's
     * input, and in replays they read inputs from the current chunk.
     */
    public void processInput() {
        if (keyLeft > 0) {
            // Each pad is matched to the side that owns it in sideControllers; keyboard is that
            // side, or -1 when no side owns the pad.
            for (int pad = 0; pad < 4; pad++) {
                if (pad >= slotButtons.length) continue;
                int keyboard = 0;
                while (true) {
                    if (keyboard >= sideControllers.length) {
                        keyboard = -1;
                        break;
                    }
                    if (sideControllers[keyboard] == pad) break;
                    keyboard++;
                }
                // Built once, on the first frame after keys are set. Later changes to keyLeft and
                // the other key fields do not reach it while it is non-null. Its order must match
                // buttonNames, which keyName indexes with it.
                if (activeKeyCodes == null) {
                    activeKeyCodes = new int[] {keyLeft, keyRight, keyUp, keyDown, keyButton1, keyButton2, keyButton3, keyButton4,
                        keyL1, keyR1, keyL2, keyR2, keyBack, keyMenu};
                }
                boolean[] pressed = keyStates[pad];
                // After a capture, waits until every mapped key of the capturing side has been
                // released.
                if (keyCaptureState < 0) {
                    if (currentSide != keyboard) continue;
                    int k = 0;
                    while (true) {
                        if (k >= activeKeyCodes.length) {
                            keyCaptureState = 0;
                            break;
                        }
                        if (pressed[activeKeyCodes[k]]) break;
                        k++;
                    }
                    continue;
                }
                // While the menu waits for a key, the last held mapped key (in activeKeyCodes
                // order) is passed on; Back and Menu are passed as 27.
                if (GameMenu.pendingKey >= 0) {
                    if (currentSide != keyboard) continue;
                    int key = 0;
                    for (int k = 0; k < activeKeyCodes.length; k++) {
                        if (pressed[activeKeyCodes[k]]) key = activeKeyCodes[k];
                    }
                    if (key != 0) {
                        if (key == keyBack || key == keyMenu) key = 27;
                        GameMenu.handleKey(key);
                        keyCaptureState = -1;
                    }
                    continue;
                }
                float stickX = stickAxes[pad][0];
                float stickY = stickAxes[pad][1];
                // Held direction keys override the analog stick.
                if (pressed[keyLeft]) stickX = -1.0f;
                if (pressed[keyRight]) stickX = 1.0f;
                if (pressed[keyUp]) stickY = -1.0f;
                if (pressed[keyDown]) stickY = 1.0f;
                // Fight input; a pad with no side is ignored. Directions use a 0.25 dead zone and
                // set 0x10 left, 0x20 right, 0x40 up and 0x80 down. Button b sets bit b when key
                // slotButtons[pad][b + 1] is held. With 14 entries that gives 13 bits, so bits
                // 4..7 are shared with the directions.
                if (GameMenu.currentScreen == 0 && GameState.dialogText == null) {
                    if (keyboard < 0) continue;
                    prevButtons[pad] = 0;
                    dirStateY[pad] = 0;
                    repeatY[pad] = 0;
                    dirStateX[pad] = 0;
                    repeatX[pad] = 0;
                    int flags = stickX < -0.25f ? 16 : 0;
                    if (stickX > 0.25f) flags |= 0x20;
                    if (stickY < -0.25f) flags |= 0x40;
                    if (stickY > 0.25f) flags |= 0x80;
                    int buttonCount = slotButtons[pad].length - 1;
                    for (int b = 0; b < buttonCount; b++) {
                        if (pressed[slotButtons[pad][b + 1]]) flags |= 1 << b;
                    }
                    // Only changed bits act. A press calls setButton(side, -(b + 1)): stick left
                    // is b = 4, giving -5, which sets 0x10 and action 5. A release clears the same
                    // bits from buttonFlags, where 9, 10 and 11 stand for the pairs 3, 5 and 0xA,
                    // and 12 and 13 have no held bits. Releases are skipped for
                    // GameMenu.lockedSlot.
                    int changed = prevDirFlags[pad] ^ flags;
                    for (int b = 0; b < buttonCount; b++) {
                        int bit = 1 << b;
                        if ((changed & bit) == 0) continue;
                        int code = -b - 1;
                        if ((bit & flags) != 0) {
                            setButton(keyboard, code);
                        } else if (keyboard != GameMenu.lockedSlot && code < 0) {
                            int button = -code;
                            if (button > 0 && button <= 16) {
                                int mask = 1 << button - 1;
                                switch (button) {
                                    case 9:
                                        mask = 3;
                                        break;
                                    case 10:
                                        mask = 5;
                                        break;
                                    case 11:
                                        mask = 10;
                                        break;
                                    case 12:
                                    case 13:
                                        continue;
                                    default:
                                        break;
                                }
                                buttonFlags[keyboard] &= ~mask;
                            }
                        }
                    }
                    prevDirFlags[pad] = flags;
                    continue;
                }
                // Menu input: a 0.1 dead zone gives directions 5/6 and 7/8, and returning to the
                // centre resets the repeat count.
                if (stickX < -0.1f) {
                    dirStateX[pad] = 5;
                } else if (stickX > 0.1f) {
                    dirStateX[pad] = 6;
                } else {
                    dirStateX[pad] = 0;
                    repeatX[pad] = 0;
                }
                if (stickY < -0.1f) {
                    dirStateY[pad] = 7;
                } else if (stickY > 0.1f) {
                    dirStateY[pad] = 8;
                } else {
                    dirStateY[pad] = 0;
                    repeatY[pad] = 0;
                }
                // Only the first held of buttons 1..4 counts, and only a new press sends action
                // 1..4 for this pad.
                int buttons;
                if (pressed[keyButton1]) buttons = 1;
                else if (pressed[keyButton2]) buttons = 2;
                else if (pressed[keyButton3]) buttons = 4;
                else if (pressed[keyButton4]) buttons = 8;
                else buttons = 0;
                if ((buttons & 1) != 0 && (prevButtons[pad] & 1) == 0) setButton(pad, 1);
                else if ((buttons & 2) != 0 && (prevButtons[pad] & 2) == 0) setButton(pad, 2);
                else if ((buttons & 4) != 0 && (prevButtons[pad] & 4) == 0) setButton(pad, 3);
                else if ((buttons & 8) != 0 && (prevButtons[pad] & 8) == 0) setButton(pad, 4);
                prevButtons[pad] = buttons;
            }
        }
        // The touch event is taken once: the action and pointer fields are cleared whichever
        // branch ends up handling it.
        int action = touchAction;
        touchHandling:
        {
            if (action < 0 || touchPointer < 0) break touchHandling;
            touchAction = -1;
            touchPointer = -1;
            touchPointerCount = 0;
            boolean up;
            boolean down;
            if (action == 5) {
                up = false;
                down = true;
            } else if (action == 6 || action == 1) {
                up = true;
                down = false;
            } else if (action == 0) {
                up = false;
                down = true;
            } else {
                up = false;
                down = false;
            }
            // Only the first pointer is used, at the entry of its id.
            float x = touchX[touchIds[0]];
            float y = touchY[touchIds[0]];
            int chatButtonLeft = 135;
            // These positions match drawHud. With both bars shown, close is at x 110..160 on the
            // bottom edge and chat at 160..210 on the chat bar; otherwise each sits at 135..185.
            int closeButtonLeft = hudVisible && hudActive ? 110 : 135;
            if (hudVisible && hudActive) chatButtonLeft = 160;
            // A release on the chat bar (hudY ± 16) either selects a tab by keyColumnX or toggles
            // the chat through the chat button.
            if (hudActive && up && y > hudY - 16.0f && y < hudY + 16.0f) {
                int tabs = Math.max(GameState.items.size(), 6);
                // Uses the same tab width as drawHud: at least 6 tabs, rounded up to an even
                // count, spread over 250 px.
                float tabWidth = 250.0f / ((tabs & 1) != 0 ? tabs + 1 : tabs);
                int tab = 0;
                while (true) {
                    if (tab >= GameState.items.size()) {
                        tab = -1;
                        break;
                    }
                    if (x >= keyColumnX[tab] && x <= keyColumnX[tab] + tabWidth) break;
                    tab++;
                }
                if (x > chatButtonLeft) {
                    chatButtonLeft += 50;
                    if (x < chatButtonLeft) {
                        if (GameState.menuState != 1) {
                            joinRoomLobby("");
                            break touchHandling;
                        }
                        clearMessage();
                        break touchHandling;
                    }
                }
                if (GameState.menuState == 1 && tab >= 0) {
                    GameState.currentChannel = tab;
                    GameState.chatChannels.get(tab).unread = 0;
                    GameState.lastChannelName = GameState.chatChannels.get(GameState.currentChannel).name;
                    break touchHandling;
                }
            }
            // The close button sends escape to an open text field; otherwise it sends action 27
            // through setButton(2, 27), which lands in actionCodes[0] because setButton uses slot
            // & 1.
            if (hudVisible && up && y > 224.0f && x > closeButtonLeft) {
                closeButtonLeft += 50;
                if (x < closeButtonLeft) {
                    if (GameState.inputMode != 0) {
                        BattleRules.typeChar(27);
                        break touchHandling;
                    }
                    setButton(2, 27);
                    break touchHandling;
                }
            }
            if (GameState.inputMode != 0 && !inputLocked) {
                if (down) {
                    // The on-screen keyboard highlights a key on press and types it on release.
                    touchKeyboard(x, y, false);
                } else if (up) {
                    touchKeyboard(x, y, true);
                }
            } else if (hintVisible && up && x < 100.0f && y < 25.0f) {
                BattleRules.handleButtonPress(32, 0);
            } else if (likeAvailable && up && x > 1.0f && x < 100.0f && y > 40.0f && y < 60.0f) {
                GameMenu.likeGame();
            } else if (speedHintShown && up && x > 200.0f && x < 320.0f && y > 180.0f && y < 200.0f) {
                // The left end (x < 220) slows playback, the right end (x > 290) speeds it up and
                // the middle does nothing; the level stays within 0..maxCount - 1.
                int step = x < 220.0f ? -1 : x > 290.0f ? 1 : 0;
                Link speed = GameMenu.playbackSpeedItem;
                speed.minCount = Math.max(0, Math.min(speed.minCount + step, speed.maxCount - 1));
                speedLevel = GameMenu.playbackSpeedItem.minCount;
            } else if (!GameMenu.isScreen(0) || GameState.dialogText != null) {
                // On menus or dialogs, a press records where a drag starts. A release counts as a
                // tap only if the menu moved less than 2 units, and then the drag state of
                // whichever menu is active after the tap is reset.
                if (down) {
                    if (GameState.touchUiActive) {
                        MenuScreen menu = GameMenu.activeMenu;
                        if (menu != null) {
                            menu.touchX = x;
                            menu.touchY = y;
                            menu.startX = x;
                            menu.startY = y;
                            menu.lastY = y;
                        }
                    }
                } else if (up) {
                    if (GameState.dialogText != null) {
                        GameState.dispatchTouch(0, x, y);
                    } else if (GameState.touchUiActive) {
                        MenuScreen menu = GameMenu.activeMenu;
                        if (menu != null) {
                            if (menu.dragDistance < 2.0f) {
                                // The tap is delivered as the locked local slot, the online
                                // player's slot, or slot 0, in that order of preference.
                                GameState.activeSlot = GameMenu.lockedSlot >= 0 ? GameMenu.localSlot
                                    : ServerConnection.phase > 0 ? ServerConnection.localPlayer.slot : 0;
                                GameMenu.handleTouch(x, y, 0);
                            }
                            MenuScreen current = GameMenu.activeMenu;
                            current.touchX = 0.0f;
                            current.touchY = 0.0f;
                            current.startX = 0.0f;
                            current.startY = 0.0f;
                            current.lastY = 0.0f;
                            current.dragDistance = 0.0f;
                        } else {
                            GameMenu.handleTouch(x, y, 0);
                        }
                    }
                }
            }
        }
        int savedSlot = GameState.activeSlot;
        int localSlot = GameMenu.localSlot;
        GameState.inputActive = false;
        int request = pauseRequest;
        if (request == -1) {
            paused = false;
        } else if (request == 1) {
            paused = true;
        } else if (request == 2) {
            paused ^= true;
        }
        pauseRequest = 0;
        boolean hold = paused;
        // stepFrame lets one held frame through, so a paused training fight advances by exactly
        // one frame.
        if (stepFrame) {
            stepFrame = false;
            hold = false;
        }
        // sendInput sends the local slot's bits, or 0 while a dialog shows.
        inputSnapshot[0] = buttonFlags[0];
        inputSnapshot[1] = buttonFlags[1];
        ServerConnection.sendInput(GameState.dialogText == null ? inputSnapshot[localSlot] : 0);
        GameState2[] fighters = GameState.fighters;
        this.fighterA = fighters[0];
        this.fighterB = fighters[1];
        int phase = ServerConnection.inputWait;
        // inputWait 2 delivers only a pending command of the local slot. inputWait 1 handles the
        // local slot as the online player, with fight input marked inactive.
        if (phase == 2) {
            ServerConnection.inputWait = 0;
            if (actionCodes[localSlot] > 10) {
                GameState.activeSlot = savedSlot < 0 ? 0 : savedSlot;
                handleButton(localSlot, false, 0);
            }
        } else if (phase == 1) {
            GameState.activeSlot = ServerConnection.localPlayer.slot;
            handleButton(localSlot, false, 0);
            GameState.inputActive = false;
        } else if ((GameState.instance.gameMode & 0x1000) == 0 && GameState.instance.recordState != 101) {
            // Training (gameMode 32) with both fighters at koState 1 and input not held: an
            // opponent idleMode of 2 records and 3 plays back.
            if (!hold && GameMenu.currentScreen == 0 && GameState.instance.gameMode == 32 && this.fighterA.koState == 1 && this.fighterB.koState == 1) {
                this.fighterA = GameState.fighters[localSlot];
                int other = localSlot ^ 1;
                this.fighterB = GameState.fighters[other];
                GameState2 opponent = this.fighterB;
                if (opponent.idleMode == 2 && opponent.recording) {
                    // record the local player's input as the opponent's replay
                    int writePos = replayWritePos++;
                    int input = buttonFlags[localSlot];
                    BattleRules.inputMasks[5] = 1 << opponent.backButton - 1;
                    BattleRules.inputMasks[6] = 1 << opponent.tick - 1;
                    int packed = 0;
                    for (int b = 1; b <= 8; b++) {
                        if ((BattleRules.inputMasks[b] & input) != 0) packed |= 1 << b - 1;
                    }
                    replayBuffer[writePos] = (byte) packed;
                    if (replayWritePos >= 600) this.fighterB.recording = false;
                    inputSnapshot[other] = buttonFlags[localSlot];
                    inputSnapshot[localSlot] = 0;
                } else if (this.fighterB.idleMode == 3) {
                    // play the recorded input back in a loop
                    byte packed = replayBuffer[replayReadPos++];
                    if (replayReadPos >= replayWritePos) {
                        replayReadPos = 0;
                        packed = 0;
                    }
                    GameState2 second = GameState.fighters[1];
                    BattleRules.inputMasks[5] = 1 << second.backButton - 1;
                    BattleRules.inputMasks[6] = 1 << second.tick - 1;
                    int input = 0;
                    for (int b = 1; b <= 8; b++) {
                        if ((1 << b - 1 & packed) != 0) input |= BattleRules.inputMasks[b];
                    }
                    inputSnapshot[other] = input;
                }
            }
            // Dialog buttons on the fight screen also hold fight input.
            if (!hold) {
                hold = GameState.dialogButtonCount != 0 && GameMenu.currentScreen == 0;
            }
            for (int player = 0; player < 2; player++) {
                GameState.activeSlot = player;
                if (!hold) {
                    handleButton(player, true, inputSnapshot[player]);
                } else if (paused && GameState.instance.gameMode == 32) {
                    // The training pause: the fight buttons held (the touch pad's too) are its keys,
                    // which BattleRules.handleButtonPress reads as SL load, BS save and K one frame.
                    handleButton(player, true, inputSnapshot[player]);
                } else {
                    handleButton(player, false, 0);
                }
            }
            GameState.activeSlot = savedSlot;
            GameState.inputActive = !hold;
        } else {
            // Replay: each player reads one input from the current chunk in the format
            // handleButton writes, either one byte or -1 followed by the high and low bytes. The
            // input goes to handleButton and to the fighter's input field, and spareValue rises by
            // one per replayed frame.
            if (GameMenu.isScreen(0) && !hold && ServerConnection.statusText == null) {
                for (int player = 0; player < 2; player++) {
                    GameState.activeSlot = player;
                    Chunk replay = ServerConnection.current;
                    byte[] data = replay.data;
                    byte first = data[replay.position++];
                    int input;
                    if (first == -1) {
                        int pos = replay.position;
                        input = data[pos + 1] & 0xff | (data[pos] & 0xff) << 8;
                        replay.position = pos + 2;
                    } else {
                        input = first & 0xff;
                    }
                    handleButton(player, true, input);
                    GameState.fighters[player].input = input;
                }
                ServerConnection.current.spareValue++;
                GameState.inputActive = true;
            } else {
                handleButton(localSlot, false, 0);
            }
            GameState.activeSlot = 0;
        }
    }

    /**
     * One display frame: input, then one or more renderFrame steps of which only the last draws
     * the battle and HUD, then frame-time text, the slowness check and a sleep to the frame
     * period. With speedLevel 2 it runs renderFrame(false) and then two input-and-render pairs,
     * the last with true: three steps and one draw. A frameMode other than 0 runs two steps per
     * input.
     */
    public void runFrame() {
        GameState.frameText.setLength(0);
        processInput();
        if (frameMode == 0) {
            if (speedLevel > 0) {
                int slowCount = speedLevel - 1;
                renderFrame(false);
                for (int i = 0; i <= slowCount; i++) {
                    processInput();
                    renderFrame(i == slowCount);
                }
            } else renderFrame(true);
        } else {
            renderFrame(false);
            renderFrame(true);
        }
        if (GameState.frameText.length() > 0) {
            int font = GameMenu.smallFont;
            GameLoader.platform.selectSpriteIndex(font);
            GameLoader.drawText(GameState.formatBuffer.toString(), GameState.textRect(1, 1, 320, 240), null, 0, 0.7f);
        }
        Thread.yield();
        long now = System.currentTimeMillis();
        // The frame period: 15 ms, or 31 ms in 30 FPS mode.
        int threshold = frameMode == 0 ? 15 : 31;
        long elapsed = now - fps;
        // Slowness is sampled only in offline fights outside demos, while nothing is loading and
        // no dialog shows, and only for frames that took under 250 ms.
        if (elapsed < 250 && GameMenu.currentScreen == 0 && GameState.instance.gameMode != 256 && pollLoading(false) == 0 && GameState.dialogButtonCount == 0 && ServerConnection.phase == 0) {
            // Each sample is clamped to threshold..100 ms, so a frame that finished early counts
            // as a full period and a hitch counts as at most 100.
            fpsMinDelay += Math.max(threshold, Math.min(100L, elapsed));
            fpsCount2++;
            int avg = fpsMinDelay / fpsCount2;
            // Every 800 samples the average is judged. An average within 2 ms of the period sets
            // optionFlags to 255 or 15. A slower one first offers to mute sounds (once, bit 0),
            // then in 60 FPS mode offers 30 FPS (bit 1). For example, with a 15 ms period an
            // average of 20 counts as slow.
            if (fpsCount2 % 800 == 799) {
                fpsCount2 = 0;
                fpsMinDelay = 0;
                if (avg <= threshold + 2) {
                    GameState.current.optionFlags = frameMode == 0 ? 255 : 15;
                } else if (GameState.sfxVolumeOption.minCount > 0 && (GameState.instance.optionFlags & 0x1) == 0) {
                    GameState.showPopup(GameState.localize("Game is running slow.\rDisable all sounds for speed?"), 100, 0, 50);
                    GameState.current.optionFlags = 1 | GameState.current.optionFlags;
                } else if (frameMode == 0 && (GameState.current.optionFlags & 0x2) == 0) {
                    GameState.showPopup(GameState.localize("Game is running slow.\rSwitch to 30 FPS Mode?"), 200, 0, 50);
                    GameState.current.optionFlags = 15;
                }
            }
        } else if (GameMenu.currentScreen == 1) {
            fpsCount2 = 0;
            fpsMinDelay = 0;
        }
        // Sleeps for what is left of the period; fps then stores the end time for the next frame.
        if (elapsed < threshold) {
            try {
                Thread.sleep(threshold - elapsed);
            } catch (Exception ignored) {
            }
        }
        fps = System.currentTimeMillis();
    }

    /**
     * Draws the overlays above the game: the touch pad, the chat bar with its log and tabs, the
     * close and chat buttons, the on-screen keyboard and the chat input line. It also sets
     * hudVisible, hudActive, keyboardTop, keyColumnX and hudY, which the next processInput uses
     * for its touch hit tests.
     */
    public void drawHud() {
        if (iconSpriteId < 0) iconSpriteId = loadTexture("icons", true, 0);
        touchButtons:
        if (Platform.touchMode) {
            GameState current = GameState.instance;
            if (current.inMenu || !current.inputEnabled || GameState.showBackdrop) break touchButtons;
            // The icon sheet is an 8x8 grid, so each cell is getChannel / 8 wide. Icon 14 sits at
            // column 6, row 1, and the 0.5 inset with size - 1 keeps sampling inside the cell.
            float iconSize = GameLoader.getChannel(iconSpriteId) / 8.0f;
            if (GameMenu.isScreen(12)) {
                activeButtons[8].enabled = activeButtons[9].enabled = false;
            } else if (!GameMenu.isScreen(0)) {
                break touchButtons;
            }
            // The pad is hidden while the chat bar is raised to 16.
            if (!(hudY <= 16.0f)) {
                float[] tint = {1, 1, 1, padAlpha};
                for (int i = 0; i < activeButtons.length; i++) {
                    Effect btn = activeButtons[i];
                    if (!btn.enabled) continue;
                    // A button counts as pressed when all of its mask bits are held in slot 0.
                    // Group 1 buttons grow 5% a frame up to 1.12 while pressed and shrink 3% a
                    // frame back to 1; group 2 buttons pulse with pulseFast.
                    boolean pressed = (buttonFlags[0] & btn.mask) == btn.mask;
                    hudScales[i] = pressed ? Math.min(hudScales[i] * 1.05f, 1.12f) : Math.max(hudScales[i] * 0.97f, 1.0f);
                    float scale = (btn.group == 1 ? hudScales[i] : 1.0f) * (btn.group == 2 ? 1.0f + 0.2f * GameState.pulseFast : 1.0f);
                    iconRect[2] = btn.width * scale;
                    iconRect[3] = btn.height * scale;
                    iconRect[0] = btn.x - iconRect[2] / 2;
                    // Button y is stored relative to the middle of the screen, hence the added
                    // 120.
                    iconRect[1] = btn.y - iconRect[3] / 2 + 120;
                    int tex = btn.icon;
                    if (tex < 0) continue;
                    if (pressed) tex = btn.pressedIcon;
                    iconUv[0] = (tex & 7) * iconSize + 0.5f;
                    iconUv[1] = (tex >> 3) * iconSize + 0.5f;
                    iconUv[2] = iconUv[3] = iconSize - 1;
                    drawImage(iconSpriteId, iconRect, iconUv, tint, 0);
                }
            }
        }
        // Target of the chat bar: state 1 moves to 16 (or to 124 when music is off or the HUD is
        // hidden), other open states to 216, and a closed chat to 240. GameState.approach eases
        // hudY toward the target with a factor of 0.3.
        hudY = GameState.menuState > 0 ? GameState.approach(hudY, GameState.menuState == 1 ? (musicEnabled && GameState.current.hideHud == 0 ? 16 : 124) : 216, 0.3f)
            : GameState.approach(hudY, 240, 0.3f);
        if (hudY < 240) {
            if (GameState.menuState != 1) hudOffset = 0;
            drawImage(iconSpriteId, GameState.screenRect(10, hudY - 8, 300, 125), GameState.uvRect(0, 384, 512, 200), null, 0);

            ScoreEntry sel = GameState.chatChannels.get(GameState.currentChannel);
            float[] lineRect = GameState.screenRect(20, hudY + (GameState.menuState == 1 ? 10 : 1), 280, 16);
            int idx = sel.lineCount - 1 - (int) (hudOffset * sel.lineCount / 90);

            float maxY = GameState.menuState == 1 && musicEnabled && GameState.current.hideHud == 0 ? 120 : 240;
            int font = GameMenu.smallFont;
            GameLoader.platform.selectSpriteIndex(font);
            while (lineRect[1] < maxY && idx >= 0) {
                if (idx >= 0) {
                    float[] fx;
                    String s = sel.lines[idx];
                    // The player's own lines are yellow and the opponent's are white. In Common or
                    // Room, other names take a colour hashed from their first two characters.
                    if (s.startsWith(ServerConnection.localPlayer.name)) fx = GameState.colorOf(1, 1, 0, 1);
                    else if (!(ServerConnection.opponent.name.length() <= 1 || !s.startsWith(ServerConnection.opponent.name))) fx = colorWhite;
                    else if (GameState.lastChannelName != null && (GameState.lastChannelName.equals("Common") || GameState.lastChannelName.equals("Room")))
                        fx = GameState.userColors[(s.charAt(1) * 13 + s.charAt(0)) % GameState.userColors.length];
                    else fx = colorWhite;
                    drawText(s, lineRect, fx, 2, 0, 0.85f);
                    lineRect[1] += 10;
                }
                idx--;
            }
        }
        hudVisible = false;
        hudActive = false;
        // Without music, only hudActive can be set, and only while the chat is open. With music,
        // hudActive is set whenever the chat is open or play is possible. hudVisible is set, while
        // the chat is closed, on screens 0, 11 and 14 or when a status shows, and on other screens
        // whose menu has no items, except screens 3 to 6, 17 and 18.
        if (Platform.musicEnabled) {
            if (GameState.menuState > 0 || ServerConnection.canPlay()) hudActive = true;
            int screen = GameMenu.currentScreen;
            if (screen != 0 && screen != 11 && screen != 14 && ServerConnection.statusText == null) {
                if (GameMenu.activeMenu != null) {
                    int menuScreen = GameMenu.currentScreen;
                    if (menuScreen != 3 && menuScreen != 4 && menuScreen != 17 && menuScreen != 5 && menuScreen != 6 && menuScreen != 18
                            && GameMenu.activeMenu.itemCount <= 0) {
                        hudVisible = GameState.menuState == 0;
                    }
                }
            } else {
                hudVisible = GameState.menuState == 0;
            }
            // With a text field open, the keyboard sits above the chat bar when the chat is open
            // and at the bottom of the screen otherwise. Its four rows share keyRowHeight: (108 -
            // 2) / 4 = 26.5 each.
            if (GameState.inputMode != 0 && !inputLocked) /*touch keys*/ {
                if (!hudActive) hudVisible = true;

                float top = GameState.menuState == 1 ? hudY + 224 - keyRowHeight : 240 - keyRowHeight;
                keyboardTop = top;
                String[][] layout = currentKeyLayouts[keyPage];
                float rowHeight = keyRowHeight;
                float btnH = (rowHeight - 2) / 4;

                fillRect(0, top, 320, rowHeight, GameState.colorOf(0.2f, 0.2f, 0.2f, 1));
                selectSpriteIndex(GameMenu.arialFont);
                float rowY = top + 2;
                for (int y = 0; y < 4; y++) {
                    String[] keys = layout[y];
                    float len = 0;
                    for (int x = 0; x < keys.length; x++) {
                        len += (float) keys[x].length();
                    }
                    // Keys share 300 px in proportion to their label lengths, as touchKeyboard
                    // also assumes; the special keys are drawn with longer names.
                    float cw = 300 / len;
                    float vx = 10;
                    for (int x = 0; x < keys.length; x++) {
                        float vw = cw * keys[x].length();
                        float xs;
                        String k = keys[x];
                        if (k.length() == 1) {
                            xs = 0.4f;
                        } else {
                            if (k.equals("ab")) k = "abcd";
                            else if (k.equals("#1")) k = "#123";
                            else if (k.equals("\t\t")) k = "Bksp";
                            else if (k.equals("ENT")) k = "ENTER";
                            xs = 0.3f;
                        }
                        // The key under the finger is drawn blue, and a single-character key is
                        // shown again in a popup one row above.
                        if (y == selectedKeyRow && x == selectedKeyIndex) {
                            fillRect(vx, rowY, vw - 2, btnH - 2, colorBlue);
                            if (k.length() == 1) {
                                float popupY = rowY - btnH;
                                fillRect(vx - 4, popupY - 4, vw + 6, btnH + 4, colorBlack);
                                fillRect(vx - 2, popupY - 2, vw + 2, btnH, colorBlue);
                                drawText(k, GameState.screenRect(vx, popupY, vw - 2, btnH - 2), null, 3, 0, 0.5f);
                            }
                        } else {
                            fillRect(vx, rowY, vw - 2, btnH - 2, colorGray);
                        }
                        drawText(k, GameState.screenRect(vx, rowY, vw - 2, btnH - 2), null, 3, 0, xs);
                        vx += vw;
                    }
                    rowY += btnH;
                }
            }
        } else if (GameState.menuState > 0) hudActive = true;

        // The close button sits at 110 when both buttons show and at 135 otherwise; the chat
        // button takes the next 50 px.
        int bottom = hudActive && hudVisible ? 110 : 135;
        if (hudVisible) {
            drawImage(iconSpriteId, GameState.screenRect(bottom, 227, 50, 13), GameState.uvRect(360, 620, 125, 24), null, 0);
            bottom += 50;
        }
        if (hudActive) {
            drawImage(iconSpriteId, GameState.screenRect(bottom, hudY - 13, 50, 13), GameState.uvRect(360, 590, 125, 24), null, 0);
        }

        if (hudActive && hudY < 240 && GameState.menuState == 1) {
            int font = GameMenu.smallFont;
            GameLoader.platform.selectSpriteIndex(font);
            int tabCount = Math.max(6, GameState.items.size());
            // At least 6 tabs, rounded up to an even count, with a 50 px gap left in the middle
            // for the chat button. Six tabs are each 41.7 px wide, at x 10, 51.7, 93.3, 185, 226.7
            // and 268.3, with a label size of 4.2 / 6 = 0.7 (never below 0.5).
            if ((tabCount & 1) != 0) tabCount++;
            float tabs = tabCount;
            float tabWidth = 250 / tabs;
            float ss = 4.2f / tabs;
            if (ss < 0.5f) ss = 0.5f;
            float[] tabRect;

            float tabX = 10;

            for (int i = 0; i < tabCount; i++) {
                if (i == tabCount / 2) tabX += 50;
                keyColumnX[i] = tabX;
                tabX += tabWidth;
            }
            for (int i = GameState.items.size() - 1; i >= 0; i--) {
                String s = GameState.items.get(i).name;
                if (s == null) continue;
                tabRect = GameState.screenRect(keyColumnX[i], hudY - 10, tabWidth + 2, 12);
                drawImage(iconSpriteId, tabRect, GameState.uvRect(260, GameState.currentChannel == i ? 590 : 620, 100, 24), null, 0);
                tabRect[0] += 1.5f;
                // Channels with unread lines pulse; otherwise the current channel is white and the
                // others gray.
                float[] fx = GameState.chatChannels.get(i).unread == 0 ? (GameState.currentChannel == i ? colorWhite : colorGray)
                    : GameState.colorOf(GameState.pulseSlow, GameState.pulseSlow, GameState.pulseSlow, 1);
                drawText(s.equals("Common") || s.equals("Room") ? InternedName.intern(s).canonical : s, tabRect, fx, 2, 0, ss);
            }
            tabRect = GameState.screenRect(290, hudY - 10 + hudOffset, 32, 32);
            drawImage(iconSpriteId, tabRect, GameState.uvRect(449, 321, 62, 62), null, 0);
        }

        if (GameState.menuState > 0) {
            // Only state 2 uses menuTimer: when it counts down to 0, the chat closes.
            if (GameState.menuState != 2) GameState.menuTimer = 0;
            if (GameState.menuTimer > 0) {
                GameState.menuTimer--;
                if (GameState.menuTimer == 0) {
                    GameState.menuState = 0;
                    GameState.inputMode = 0;
                    GameState.current.chatText = null;
                }
            }
        }

        if (GameState.current.chatText != null) {
            // inputMode 1 is a chat line, shown as "To channel: text". Other modes show the prompt
            // box, with the text masked by '*' when inputMode has bit 8 or 16; the last character
            // stays visible while maskChars lasts. A '_' cursor blinks for half of each 16-unit
            // timeAccum cycle.
            if (GameState.inputMode == 1) {
                GameState.messageBuffer.setLength(0);
                GameState.textBuffer.append(GameState.translate("To %s: ").replace("%s", GameState.lastChannelName)).append(GameState.instance.chatText);
                if (GameState.timeAccum % 16 < 8) GameState.messageBuffer.append('_');
                int font = GameMenu.smallFont;
                GameLoader.platform.selectSpriteIndex(font);
                if (GameState.current.hideHud == 0) {
                    GameLoader.drawText(GameState.messageBuffer.toString(), GameState.textRect(15, hudY + 3, 290, 30), null, 16, 0.85f);
                }
            } else {
                GameState.messageBuffer.setLength(0);
                if ((GameState.inputMode & 24) != 0) {
                    int mv = GameState.current.chatText.length();
                    for (int i = 0; i < mv - 1; i++) {
                        GameState.messageBuffer.append('*');
                    }
                    if (GameState.current.maskChars > 0) {
                        GameState.current.maskChars--;
                        if (mv > 0) GameState.messageBuffer.append(GameState.current.chatText.substring(mv - 1));
                    } else if (mv > 0) GameState.messageBuffer.append('*');
                } else GameState.messageBuffer.append(GameState.current.chatText);
                if (GameState.timeAccum % 16 < 8) GameState.messageBuffer.append('_');
                int msgY = keyboardInput ? 80 : 10;
                float[] msgRect = GameState.screenRect(0, msgY, 320, musicEnabled ? 90 : 80);
                GameLoader.platform.fillRect(msgRect[0], msgRect[1], msgRect[2], msgRect[3], GameState.colorOf(0, 0, 0, 0.75f));
                GameLoader.platform.drawImage(iconSpriteId, msgRect, GameState.uvRect(0, 620, 256, 185), null, 0);
                int font = GameMenu.arialFont;
                GameLoader.platform.selectSpriteIndex(font);
                GameLoader.drawText(GameState.current.inputPrompt, GameState.textRect(30, msgY + 5, 280, 32), colorYellow, 2,
                    GameState.current.inputPrompt.length() < 25 ? 0.40f : 0.33f);
                if (GameState.current.iconTexture != 0) {
                    GameLoader.platform.drawImage(GameState.current.iconTexture, GameState.screenRect(220, msgY + 12, 64, 16), null, null, 0);
                }
                if (GameState.current.hideHud == 0) {
                    String msgStr = GameState.messageBuffer.toString();
                    msgY += 40;
                    float alphaScale = GameState.pulseSlow * 0.5f + 0.5f;
                    GameLoader.drawText(msgStr, GameState.textRect(30, msgY, 280, 32),
                        GameState.colorOf(1, 1, 1, alphaScale), 2, 0.33f);
                }
            }
        }
    }

    /**
     * Finds which pad buttons of one group (the group passed as mask) a touch square of side tw,
     * centred at tx, ty, presses. Each enabled button of that group scores its overlap, scores
     * under the button's threshold are ignored, and the two best are kept. Their masks are ORed,
     * so a touch between two buttons presses both: overlaps of 40 on 0x10 and 35 on 0x40 return
     * 0x50. With no hit, 0 is returned.
     */
    public static int findHitBox(float tx, float ty, float tw, int mask) {
        bestHitId = 0;
        secondHitId = 0;
        bestHitDist = 0;
        secondHitDist = 0;
        for (int i = 0; i < activeButtons.length; i++) {
            Effect b = activeButtons[i];
            if (!b.enabled || b.group != mask) continue;
            float dist = GameLoader.overlapArea(b.x, b.y, b.width, b.height, tx, ty, tw / 2, tw / 2);
            if (dist < b.threshold) continue;
            if (dist > bestHitDist) {
                secondHitId = bestHitId;
                secondHitDist = bestHitDist;
                bestHitId = b.mask;
                bestHitDist = dist;
            } else if (dist > secondHitDist) {
                secondHitDist = dist;
                secondHitId = b.mask;
            }
        }
        return bestHitId | secondHitId;
    }

    /**
     * Rewrites the "Options" file from the profile's string properties, written as key and value
     * string pairs from the start of the shared options buffer. Entries whose value is not a
     * String are skipped.
     */
    public final void saveProfile(PlayerInfo profile) {
        PacketBuffer buffer = options;
        buffer.position = 0;
        Enumeration<String> keys = profile.properties.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Object value = profile.properties.get(key);
            if (value != null && value instanceof String) {
                buffer.writeString(key);
                buffer.writeString((String) value);
            }
        }
        writeFile("Options", options.data, options.position, false);
    }

    /**
     * Hit-tests the on-screen keyboard drawn by drawHud. Each row is split in proportion to the
     * length of each key's label, so " SPACE " is seven units wide and "." is one. The bottom row
     * of the English letter pages totals 14 units: about 21 px per unit, or about 150 px for the
     * space bar.
     */
    public static void touchKeyboard(float x, float y, boolean release) {
        float top = keyboardTop;
        if (!(y < top)) {
            // The row comes from the height below keyboardTop, capped at the last row.
            selectedKeyRow = Math.min(3, (int) ((y - top) / (keyRowHeight / 4.0f)));
            String[] keys = currentKeyLayouts[keyPage][selectedKeyRow];
            float total = 0.0f;
            for (int i = 0; i < keys.length; i++) {
                total += (float) keys[i].length();
            }
            float unit = 300.0f / total;
            float left = 10.0f;
            int column = 0;
            while (true) {
                // A touch past the last key of the row returns without changing selectedKeyIndex.
                if (column >= keys.length) return;
                float width = keys[column].length() * unit;
                if (x >= left && x <= left + width) {
                    selectedKeyIndex = column;
                    // A press only highlights the key; the key acts on release.
                    if (!release) return;
                    String key = keys[column];
                    if (key.length() == 1) {
                        BattleRules.typeChar(key.charAt(0));
                        // After one character, upper case (page 1) falls back to page 0, and so
                        // does the accent page in the four-page layouts.
                        if (keyPage == 1 || keyPage == 2 && keyLayoutIndex > 3) keyPage = 0;
                    } else if (key.equals("ab")) {
                        keyPage = 0;
                    } else if (key.equals("#1")) {
                        // "#1" opens the last page, the numbers. "^^" flips between pages 0 and 1,
                        // going from 2 to 1 and from 3 to 0. The accent key opens page 2.
                        keyPage = keyLayoutIndex - 1;
                    } else if (key.equals("^^")) {
                        keyPage = keyPage & 1 ^ 1;
                    } else if (key.equals("ÃÕ") || key.equals("ÁÓ")) {
                        keyPage = keyLayoutIndex - 2;
                    } else if (key.equals("\t\t")) {
                        BattleRules.typeChar(8);
                    } else if (key.length() > 4) {
                        BattleRules.typeChar(32);
                    } else if (key.length() > 2) {
                        BattleRules.typeChar(10);
                    }
                    break;
                }
                left += width;
                column++;
            }
        }
        // Reached after any handled release and after a touch above the keyboard; both clear the
        // selection.
        selectedKeyRow = -1;
        selectedKeyIndex = -1;
    }

    /**
     * Stores a key's state for a pad only when the key is one of the mapped keys, and returns
     * whether it was. Before the mapping exists, nothing is stored. keyCode indexes a row of 128
     * entries.
     */
    public static boolean setKeyState(int keyCode, int category, boolean value) {
        if (activeKeyCodes == null) return false;
        for (int i = 0; i < activeKeyCodes.length; i++) {
            if (activeKeyCodes[i] == keyCode) {
                keyStates[category][keyCode] = value;
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a code into held bits and a pending action for a slot, ignoring GameMenu.lockedSlot. A
     * negative code -n, with n in 1..16, sets bit n - 1 and action n, with three kinds of
     * exception. -9, -10 and -11 set the pairs 3, 5 and 0xA and no action. -12 is escape (27). -13
     * opens the chat lobby when play is possible and otherwise gives action 32. Other codes become
     * the action as they are, stored in actionCodes[slot & 1].
     */
    public static void setButton(int slot, int value) {
        if (slot == GameMenu.lockedSlot) return;
        if (value < 0) {
            if (-value > 0 && -value <= 16) {
                int v2 = 1 << (-value - 1);
                switch (value) {
                    case -0x9 -> {
                        buttonFlags[slot] |= 3;
                        return;
                    }
                    case -0xA -> {
                        buttonFlags[slot] |= 5;
                        return;
                    }
                    case -0xB -> {
                        buttonFlags[slot] |= 0xA;
                        return;
                    }
                    case -0xC -> {
                        actionCodes[slot] = 27;
                        return;
                    }
                    case -0xD -> {
                        if (ServerConnection.canPlay()) joinRoomLobby("");
                        else actionCodes[slot] = 32;
                        return;
                    }
                    default -> {
                        buttonFlags[slot] |= v2;
                        value = -value;
                    }
                }
            }
        }
        actionCodes[slot & 1] = value;
    }

    /**
     * Moves the chat channel selection, 5 to the left and 6 to the right, wrapping at either end.
     * It acts only while the chat is open (menuState 1).
     */
    public static void moveSelection(int direction) {
        if (GameState.menuState != 1) return;
        int newIndex;
        if(direction==5) newIndex= GameState.currentChannel -1;
        else if(direction==6) newIndex= GameState.currentChannel +1;
        else newIndex= GameState.currentChannel;
        
        int count = GameState.items.size();
     
        if (newIndex < 0) {
            // Wrap to last item if can't go left
            newIndex = count > 0 ? count - 1 : 0;
        } else if (newIndex >= count) {
            // Wrap to first item if can't go right
            newIndex = 0;
        }
        GameState.setRoomName(GameState.items.get(newIndex).name);
    }

    /**
     * Reads eight hex digits as four bytes, the first pair going to index 3 and the last to index
     * 0, so the string is in alpha, blue, green, red order. For example, "80FF0000" gives {0, 0,
     * 1, 0.502}.
     */
    public static final float[] parseHexColor(String hex) {
        float[] rgba = new float[4];
        for (int i = 0; i < 4; i++) {
            rgba[3 - i] = (float) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16) / 255;
        }

        return rgba;
    }

    /**
     * Returns the code as given when it matches, ignoring case, one of the first four entries of
     * languageCodes; anything else becomes "en".
     */
    public static String validateLanguage(String code) {
        for (int i = 0; i < 4; i++) {
            if (code.equalsIgnoreCase(languageCodes[i])) return code;
        }
        return "en";
    }

    /**
     * Each letter switches one flag: M musicEnabled, C compactMode, T touchMode, W keyboardInput
     * and O offlineMode. The full string is kept for matchesFlags.
     */
    public static void applyOptionFlags(String s) {
        musicEnabled = s.contains("M");
        compactMode = s.contains("C");
        touchMode = s.contains("T");
        keyboardInput = s.contains("W");
        offlineMode = s.contains("O");
        keyLayoutName = s;
    }

    /**
     * Chooses the on-screen keyboard for the language. Portuguese and Spanish get four pages and
     * Turkish three; any other language gets the three English pages. keyLayoutIndex records the
     * page count for touchKeyboard.
     */
    public static void applyLanguage(String lang) {
        languageCode = validateLanguage(lang);
        if (!languageCode.equals("tr")) {
            if (languageCode.equals("pt")) {
                currentKeyLayouts = keyLayoutsPt;
                keyLayoutIndex = 4;
            } else if (!languageCode.equals("es")) {
                currentKeyLayouts = keyLayoutsEn;
                keyLayoutIndex = 3;
            } else {
                currentKeyLayouts = keyLayoutsEs;
                keyLayoutIndex = 4;
            }
        } else {
            currentKeyLayouts = keyLayoutsTr;
            keyLayoutIndex = 3;
        }
        japaneseMode = languageCode.equals("ja");
    }

    /**
     * Clears the message and closes both the chat and text input.
     */
    public static void clearMessage() {
        GameState.setMessage(null, null, 0, 0);
        GameState.menuState = 0;
        GameState.menuTimer = -1;
        GameState.inputMode = 0;
        GameState.current.chatText = null;
    }

    public static void layoutButtons() {
        activeButtons = padType == 0 ? buttonsNormal : buttonsAlt;

        uiScale = screenHeight * 108.0f / (screenWidth * 2.0f);
        float s = uiScale;
        float v3, v5, v7;
        int baseY, len = activeButtons.length;

        if (matchesFlags("I"))
            baseY = 110;
        else
            baseY = 115;

        v7 = leftScale;
        v5 = 315 - 1.5f * s * v7;
        v3 = baseY - 54 * (v7);
        for (int i = 0; i < len; i++) {
            Effect btn = activeButtons[i];

            if (btn.group == 1 || btn.group == 2) {

                btn.x = s * btn.offsetX * leftScale + v5 - 0;
                btn.y = 36 * btn.offsetY * leftScale + v3;
                btn.width = s * leftScale;
                btn.height = 36 * leftScale;
                hudScales[i] = 1;
            }
        }

        v7 = rightScale;
        v5 = 5 + 1.5f * s * v7 + 0;
        v3 = baseY + 5 - 54 * v7 - 5;
        for (int i = 0; i < len; i++) {
            Effect btn = activeButtons[i];
            if (btn.group != 1 && btn.group != 2) {

                // At scale 1 and 1280x720, a button with offset (-1, 0) lands at x 50.56 - 30.38 =
                // 20.2 and y 115 - 54 = 61, and is drawn 120 lower.
                btn.x = s * btn.offsetX * rightScale + v5 - 0;
                btn.y = 36 * btn.offsetY * rightScale + v3;
                btn.width = s * rightScale;
                btn.height = 36 * rightScale;
                hudScales[i] = 1;
            }
        }
        // Entries 15 and 16 are given icons 14 and 13 again after the layout.
        activeButtons[15].icon = 14;
        activeButtons[16].icon = 13;
    }

    public abstract float drawText(String text, float[] source, float[] dest, int blend, int filter, float invScale);

    public abstract int createTexture(int i, int v1, int vp, int fp);

    /**
     * Puts a font derived from slot texId into the first free sprite slot and makes it the current
     * font. Returns that slot, or -1 when all 16 slots are taken.
     */
    public int deriveFont(String s, int texId, int numImages, float scale) {
        int i;
        for (i = 0; i < 16; i++) {
            if (sprites[i] == null) {
                currentSprite = new SaveSprite(s, sprites[texId], numImages, scale);
                sprites[i] = currentSprite;
                return i;
            }
        }
        return -1;
    }

    /**
     * Registers a font in the first free of the 16 sprite slots and returns its index. From an
     * animation batch, glyph metrics come from the batch parts starting at numParts, with a height
     * of +2 and offsets x and y. With numParts below 0, a definition file is loaded and shifted;
     * otherwise a plain texture is loaded. A slot found first that already has this name only gets
     * its texture reloaded.
     */
    public int loadFont(String name, String resPath, String chars, int numParts, int texId, float x, float y, int color, float scale, int mode2, int zMode, Object container) {
        Batch batch = container == null ? null : (Batch) container;
        for (int i = 0; i < 16; i++) {
            if (sprites[i] == null) {
                if (container != null) {
                    AnimPart[] parts = batch.parts;
                    int length = chars.length();
                    DefinitionSet data = new DefinitionSet();
                    for (int c = 0; c < length; c++) {
                        // A character's record starts at code * 8, so 'A' (65) starts at 520.
                        int p = chars.charAt(c) * 8;
                        data.metrics[p + 0] = (short) parts[numParts + c].rawLeft;
                        data.metrics[p + 1] = (short) parts[numParts + c].rawTop;
                        data.metrics[p + 2] = (short) parts[numParts + c].rawWidth;
                        data.metrics[p + 3] = (short) (parts[numParts + c].rawHeight + 2);
                        data.metrics[p + 4] = (short) (int) x;
                        data.metrics[p + 5] = (short) (int) y;
                    }
                    currentSprite = new SaveSprite(name, -1, data, color, scale);
                    currentSprite.textures[0] = glyphs[batch.indices[parts[numParts].texture]];

                } else if (numParts < 0) {
                    DefinitionSet defData = GameLoader.loadDefinitions(resPath);
                    // All 384 character entries are shifted by x and y; extendedGlyphs, when
                    // present, gets the same shift.
                    for (int c = 0; c < 384; c++) {
                        defData.metrics[c * 8 + 4] += (short) (int) x;
                        defData.metrics[c * 8 + 5] += (short) (int) y;
                    }
                    if (defData.extendedGlyphs != null) for (int c = 0; c < defData.extendedGlyphs.length; c += 8) {
                        defData.extendedGlyphs[c + 4] += (short) (int) x;
                        defData.extendedGlyphs[c + 5] += (short) (int) y;
                    }
                    currentSprite = new SaveSprite(name, 0, defData, color, scale);
                    // Multi-page fonts load the textures resPath + 1 to resPath + pageCount.
                    if (defData.pageCount > 1) for (int c = 1; c <= defData.pageCount; c++)
                        currentSprite.textures[c - 1] = glyphs[GameLoader.platform.loadTexture(resPath + c, false, 0)];
                    else currentSprite.textures[0] = glyphs[GameLoader.platform.loadTexture(resPath, false, 0)];

                } else {
                    int id = GameLoader.platform.loadTexture(resPath, false, 0);
                    currentSprite = new SaveSprite(name, id, mode2, zMode, chars, numParts, texId, x, y, color, scale);
                }
                sprites[i] = currentSprite;
                return i;
            } else if (sprites[i].name.equals(name)) {
                sprites[i].textures[0] = glyphs[batch == null ? loadTexture(resPath, false, 0) : batch.indices[batch.parts[numParts].texture]];
                return i;
            }
        }
        return -1;
    }

    public abstract int loadTexture(String path, boolean flipY, int minLevel);

    public abstract int readFile(String path, byte[] data);

    public abstract int loadImage(String path, byte[] data, int offset, int length, int mode);

    public abstract int writeFile(String path, byte[] data, int length, boolean append);

    public abstract int pollLoading(boolean advance);

    public abstract OutputStream openOutput(String path, boolean append);

    /**
     * Names a key code by its position in activeKeyCodes; returns "<None>" when the code is
     * unmapped or before the mapping exists.
     */
    public String keyName(int keyCode) {
        if (activeKeyCodes != null) {
            for (int i = 0; i < activeKeyCodes.length; i++) {
                if (activeKeyCodes[i] == keyCode) return buttonNames[i];
            }
            return "<None>";
        }
        return "<None>";
    }

    public abstract String lookupText(String path);

    public abstract void fillRect(float sx, float sy, float tx, float ty, float[] color);

    public abstract void drawRotated(int texture, float x, float y, float width, float height, float angle, float[] uv, float scale, float[] color, int flags);

    /**
     * Gives sprite v a fallback font built from sprite v2 at v4 times that sprite's scale;
     * measureText uses the fallback for text containing characters above 127.
     */
    public void attachFallback(int v, int v2, int v3, float v4) {
        SaveSprite source = sprites[v2];
        sprites[v].fallback = new SaveSprite(source.name, source, v3, v4 * source.scale);
    }

    public abstract void setTextureClamp(int texture, boolean clamp);

    public abstract void drawVertices(int texture, float[] vertices, int offset, int count, int filter, float[] color, int blend);

    public abstract void drawImage(int texture, float[] source, float[] dest, float[] color, int flags);

    public boolean isAvailable() {
        return true;
    }

    public abstract boolean selectLayer(int texture, int layer);

    /**
     * Fills the profile from the "Options" file. Returns false when readFile returns 0 or less, or
     * when parsing fails; in that case the stack trace is printed and the profile's properties are
     * cleared.
     */
    public final boolean loadProfile(PlayerInfo profile) {
        PacketBuffer buffer = options;
        buffer.position = 0;
        if (readFile("Options", buffer.data) <= 0) {
            return false;
        }
        try {
            profile.loadFrom(options);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            profile.properties.clear();
            return false;
        }
    }

    public abstract boolean applyOption(ButtonGroup group);

    public abstract boolean configureDisplay(boolean v0, int v1);

    /**
     * Negative codes count as width 1. Other codes use the glyph record of their low byte, so 256
     * and 0 share the same record.
     */
    public int getCharWidth(int v) {
        return v < 0 ? 1 : (int) glyphs[v & 0xFF].width;
    }

    public abstract int findResource(String path);

    public abstract void setTextureFilter(int texture, int filter);

    public boolean isAlternate() {
        return false;
    }

    public abstract InputStream openFile(String path);

    public abstract void deleteTexture(int texture);

    public abstract boolean hasFocus();

    public abstract boolean setPalette(int texture, int paletteIndex);

    /**
     * An out-of-range or empty slot leaves the current font unchanged.
     */
    public void selectSpriteIndex(int v) {
        if (v >= 0 && v < 16 && sprites[v] != null) currentSprite = sprites[v];
    }

    public abstract void deleteFile(String path);

    public abstract boolean isActive();

    public abstract InputStream openAsset(String path);

    public void clearSprites() {
        for (int i = 0; i < 16; i++) {
            sprites[i] = null;
        }
    }

    /**
     * Sets frameMode: 0 for one step per 15 ms frame, any other value for two steps per 31 ms
     * frame.
     */
    public void setFrameSkip(int v) {
        frameMode = v;
    }

    public abstract void handleCommand(String path);

    public abstract boolean isTextureLoaded(int texture);

    public abstract void setTexture(int texture);

    /**
     * Makes the first font with this name current; with no match, the current font stays as it is.
     */
    public void selectSprite(String s) {
        for (int i = 0; i < 16; i++) {
            if (sprites[i] != null && sprites[i].name.equals(s)) {
                currentSprite = sprites[i];
                return;
            }
        }
    }

    /**
     * Measures width at the current font's scale. A fixed-width font counts length times
     * charWidth. Otherwise, if a fallback is set, a string with any character above 127 is
     * measured entirely with the fallback font.
     */
    public float measureText(String q) {
        if (!currentSprite.fixedWidth) {
            if (currentSprite.fallback != null) {
                // characters outside ASCII are measured with the fallback font
                for (int i = 0; i < q.length(); i++) {
                    if (q.charAt(i) > 127) return currentSprite.fallback.measure(q) * currentSprite.fallback.scale;
                }
            }
            return currentSprite.measure(q) * currentSprite.scale;
        }
        return q.length() * currentSprite.charWidth * currentSprite.scale;
    }

    public abstract void flush();

    public abstract void setBlendMode(int texture);

    public abstract void swapBuffers();

    public abstract boolean hasGamepad();

    public abstract boolean hasNetwork();

    /**
     * Opens a text field over the given part of the 320x240 screen and returns its id.
     */
    public abstract int openTextField(int x, int y, int width, int height);
}
