package game;

import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConfig;
import app.debug.ServerConnection;
import game.save.Button;
import app.save.Chunk;
import app.save.Link;
import app.save.StatBlock;
import game.save.TextLabel;
import app.save.UnitRecord;
import java.util.Vector;

public class GameMenu
extends Engine {
    public static boolean comboMode;
    /**
     * While above zero, handleTouch drops every event. Choosing an upgrade sets it to 100, or 20
     * in fast mode.
     */
    public static int fighterSlot;
    public static Chunk pendingReplay;
    /**
     * The -6 action reads this as a screen number to return to in mode 4096.
     */
    public static int optionCount;
    public static Chunk currentReplay;
    public static int commandPage;
    public static int commandPageCount;
    public static int selectedEntry;
    /**
     * Credits held before the first shop purchase. A negative value means no purchase has been
     * recorded.
     */
    public static float editOffset;
    /**
     * Recomputed whenever a lost fighter is opened: 5000 plus 200 for every full 50 levels above
     * 160.
     */
    public static int reviveCost;
    public static Animation selectedRoom;
    public static int cooldownFrames;
    /**
     * Used as the action when an arrow is pressed on screen 1.
     */
    public static int backButtonIdx;
    public static Menu activeMenu;
    public static int courseIndex;
    public static Stats leftButton;
    public static Stats rightButton;
    /**
     * The list row chosen before a replay load or rename prompt.
     */
    public static int backParam;
    public static int roundCount;
    /**
     * While set, screen 6 ignores input.
     */
    public static boolean bestReached;
    public static Menu mainMenu = new Menu(null, 120, 90, 80, 145, 20, 0.32F, 3);
    public static Menu optionsMenu = new Menu(null, 25, 50, 270, 150, 25, 0.5F, 3);
    public static Menu sideMenu = new Menu(null, 25, 25, 135, 200, 20, 0.3F, 2);
    public static Menu choiceMenu = new Menu(null, 25, 50, 270, 200, 28, 0.35F, 2);
    public static Menu actionMenu = new Menu(Game.label("MENU"), 25, 25, 160, 200, 24, 0.3F, 2);
    public static int currentScreen = 0;
    public static int lastCommand = -1;
    /**
     * Indexed by player slot 0 or 1. A negative value for the active player forces costume -1.
     */
    public static int[] slotFlags = new int[2];
    public static String playerName = "";
    /**
     * Must be non-empty, together with playerName, before replays can be uploaded. It is also sent
     * with server requests.
     */
    public static String menuTextP = "";
    public static boolean registered = false;
    public static Vector<Chunk> replays;
    public static Vector<Chunk> fighters;
    public static Vector<PlayerInfo> leaderboard;
    public static String statusText;
    public static int activePlayer;
    public static int playerSlot;
    public static TextLabel[] textFields;
    public static int[] optionValues;
    public static Link[] extraItems;
    /**
     * Only element 0 is read. Text equal to defaultText means the field was never edited.
     */
    public static final TextLabel[] roomNameInput;
    public static final TextLabel[] roomPasswordInput;
    public static Link clearItem;
    public static Link playbackItem;
    public static Link roomListItem;
    public static Link roomFilterItem;
    public static Link leaveItem;
    public static Link roomJoinItem;
    public static Link optionItem;
    public static Link saveItem;
    public static Link winQuoteItem;
    public static Vector<Button> sceneQueue;
    public static Link[] roomItems;
    /**
     * Indexed 0 to 5 by course. A negative maxCount marks the course as locked.
     */
    public static Link[] courseItems;
    public static Link[] sideItems;
    /**
     * Maps each default-key index to the control item showing its key name.
     */
    public static final int[] controlItemMap;
    public static Link[] controlItems;
    /**
     * Indexed 0 to 5 like upgradeOptions. A non-empty subtitle marks an option already reported as
     * maxed.
     */
    public static Link[] upgradeItems;
    public static Link[] statItems;
    public static Link[] quoteItems;
    /**
     * Each row holds an option id and a second argument for buyUpgrade. Ids 106 and 115 are
     * handled separately.
     */
    public static int[][] upgradeOptions;
    public static String[] titleNames;
    /**
     * Pipe-joined list of title names; new titles are appended with a leading "|".
     */
    public static String unlockedTitles;
    /**
     * The first six entries are copied into a unit's palette when colors are reset.
     */
    public static int[] defaultColors;
    /**
     * Indexed by the local player's roomStatus, with negative values treated as 0.
     */
    public static final String[] roomStates;
    /**
     * Needs room for four labels, the largest choice shown.
     */
    public static String[] choiceLabels;
    public static String msgName;
    public static int msgTimer;
    /**
     * Bounds the selection on screens 33 and 34.
     */
    public static Vector<String> eventQueue;

    /**
     * Entry point for every touch, click or key event while a menu is open; x and y are screen
     * coordinates and input is the event code. Returns 128 when the event was consumed, or when
     * nothing happened. Screens in the large action group instead return the menu action code they
     * handled, or the -1000 sentinel when the menu reported no action.
     */
    public static int handleTouch(float x, float y, int input) {
        // The event is ignored unless a menu is open and fighterSlot is zero or below. It also
        // needs one of two things: the active slot differs from playerSlot, or the event carries
        // no position. The negated comparisons are true for negative coordinates and also for NaN.
        if (GameMenu.activeMenu != null && (Game.activeSlot != playerSlot || !(x >= 0.0F) || !(y >= 0.0F)) && fighterSlot <= 0) {
            // -1000 matches no case below, so on action screens it falls to the final default and
            // is returned unchanged.
            int action = -1000;
            // Default destination for the toScreen exit, so cases that break there without setting
            // it go to screen 1. The same variable is later reused as a loop start and as a
            // buyUpgrade argument, where it still holds 1.
            int target = 1;
            // A hit on a hotspot swallows the event before the arrows or the menu see it.
            if (hitTestHotspot(x, y, true)) {
                return 128;
            }
            Stats leftArrow = GameMenu.leftButton;
            // Stays 0 through this method. It is the fallback entry for -7, the ternary fallback
            // in the boss case, and the starting index of the replay search on screen 31.
            int index = 0;
            // Arrow buttons are tested only for a plain touch (input 0). Every other event code
            // goes straight to the menu with its code.
            if (leftArrow != null && input == 0) {
                boolean onArrow = leftArrow.hitTest(x, y);
                Stats rightArrow;
                int direction;
                // The left arrow is tried first, so a touch over both counts as left. A left hit
                // gives direction +1. Only the right-arrow path gives -1.
                if (!onArrow && (rightArrow = GameMenu.rightButton) != null) {
                    onArrow = rightArrow.hitTest(x, y);
                    direction = -1;
                } else {
                    direction = 1;
                }
                // The menu sees the touch only when no arrow was hit. Otherwise the arrow decides
                // the action below.
                if (!onArrow) {
                    action = GameMenu.activeMenu.handleTouch(x, y, 0);
                }
                Menu menu = GameMenu.activeMenu;
                Link selected = menu.itemAt(menu.selectedIndex);
                // Selector buttons are rebuilt in two cases: after a menu touch that produced an
                // action other than 128 (mode -1), or after an arrow hit on an item with a
                // positive maxCount (mode 1 for the right arrow, 0 for the left).
                if ((onArrow || action != 128) && (!onArrow || onArrow && selected.maxCount > 0)) {
                    setupSelectorButtons(selected, onArrow ? direction < 0 ? 1 : 0 : -1);
                    Engine.playSound(24);
                }
                if (onArrow) {
                    // On non-touch platforms the right arrow acts like the back button (27).
                    // Everywhere else the arrow adjusts the selected value, and screen 1 uses
                    // backButtonIdx as the action instead.
                    if (!Platform.touchDevice && direction < 0) {
                        ButtonGroup.press(27, 0);
                    } else {
                        action = currentScreen == 1 ? backButtonIdx : GameMenu.activeMenu.adjustValue(direction);
                        // input is cleared to -1 so the screen handlers below do not treat this
                        // arrow press as a list touch (input 0).
                        input = -1;
                    }
                    // This second sound plays for every arrow hit, even when the rebuild above
                    // already played one.
                    Engine.playSound(24);
                }
            } else {
                action = GameMenu.activeMenu.handleTouch(x, y, input);
                // -102 from the menu is routed to button 27, which is also the button the right
                // arrow presses on non-touch platforms.
                if (action == -102) {
                    ButtonGroup.press(27, 0);
                    return 128;
                }
            }
            // Captured once so later checks such as the -6 case still see the screen the event
            // arrived on, even after changeScreen runs.
            int screen = currentScreen;
            // Lock length given to fighterSlot when an upgrade option is chosen. While it is above
            // zero the guard at the top drops all input. Fast mode uses 20 instead.
            int cooldown = 100;
            // Back destination for screens 12 and 26. It becomes 7 when mode is 0 and 13 when bit
            // 0x20 is clear; otherwise it stays 8.
            int backScreen = 8;
            // Stays empty unless the save case fills it. The room-creation case uses it as the
            // password when none was typed.
            String text = "";
            // The list screens scan Stats.buttons 40 to 43, and the first button that reports a
            // hit handles the event.
            int buttonIndex = 40;
            switch (screen) {
                // These screens do nothing here and reach handleMenuAction at the end of the
                // method.
                case 1:
                case 14:
                case 20:
                case 35:
                case 36:
                    break;
                case 2:
                    // Both outcomes of handleInput return 128, so its result only matters for its
                    // side effects.
                    if (handleInput(x, y, input) != 0) {
                        return 128;
                    }
                    return 128;
                case 6:
                    // Runs only before bestReached is set, for input codes 1 to 4 or for a touch
                    // with x above zero.
                    if (!bestReached && (input > 0 && input < 5 || input == 0 && x > 0.0F)) {
                        Stats.setFlag(2);
                        Stats.setFlag(9);
                        Stats.setFlag(10);
                        Stats.setFlag(11);
                        // The track is reset unless the last command was 0.
                        if (lastCommand != 0) {
                            Engine.setTrack(0);
                        }
                    }
                    return 128;
                case 7:
                case 8:
                case 9:
                case 13:
                case 15:
                case 19:
                case 21:
                case 22:
                case 23:
                case 29:
                case 30:
                case 32:
                case 37:
                    // -101 only shows notice 3002. Every other action goes through the chain of
                    // switches below.
                    if (action != -101) {
                        int sound;
                        // Paths that break to this label choose their own sound. Paths that fall
                        // out of the notHandled switch get sound 55.
                        chooseSound: {
                            // -99 is handled in the else branch: it refreshes the timer label and
                            // starts playback only while playbackItem is enabled.
                            if (action != -99) {
                                if (action == -25) {
                                    Engine.clearNotifications();
                                    // The push reset is sent to the server only once the player is
                                    // registered.
                                    if (registered) {
                                        ServerConnection.setCompressedData(playerName, menuTextP, "PUSH|0");
                                    }
                                    return action;
                                }
                                // Breaking out of this switch, whether by label or by the break at
                                // its end, leads to sound 55 and then returns the action.
                                notHandled: switch (action) {
                                    case -715:
                                    case -714:
                                    case -713:
                                    case -712:
                                    case -711:
                                    case -710:
                                    case -709:
                                    case -708:
                                    case -707:
                                    case -706:
                                    case -705:
                                    case -704:
                                    case -703:
                                    case -702:
                                    case -701:
                                    case -700:
                                        // Actions -700 to -715 pick titleNames[0] to
                                        // titleNames[15], so titleNames needs at least 16 entries.
                                        // For example, -703 selects index 3.
                                        Game.selectedTitle = titleNames[-action - 700];
                                        // unlockedTitles is a pipe-joined list. The check is a
                                        // plain substring test on that string.
                                        if (!unlockedTitles.contains(Game.selectedTitle)) {
                                            unlockedTitles = unlockedTitles + "|" + Game.selectedTitle;
                                        }
                                        Game.titleChanged = true;
                                        changeScreen(100);
                                        return action;
                                    default:
                                        switch (action) {
                                            case -303:
                                                {
                                                    // After any of the three platform calls, the code
                                                    // leaves through the trailing break and plays sound
                                                    // 55.
                                                    Engine.platform.selectMode(1);
                                                    break;
                                                }
                                            case -302:
                                                {
                                                    Engine.platform.selectMode(0);
                                                    break;
                                                }
                                            case -301:
                                                {
                                                    Engine.platform.showOverlay();
                                                    break;
                                                }
                                            default:
                                                switch (action) {
                                                    case -204:
                                                        {
                                                            // pendingReplay is handed to the upload first and
                                                            // only then cleared. The choice menu goes back to
                                                            // three rows with the first one selected.
                                                            beginUpload(pendingReplay);
                                                            pendingReplay = null;
                                                            Menu menu = choiceMenu;
                                                            menu.itemCount = 3;
                                                            menu.selectedIndex = 0;
                                                            return action;
                                                        }
                                                    case -203:
                                                    case -202:
                                                    case -201:
                                                        {
                                                            PlayerInfo player;
                                                            // When roomState is positive, a vote counts only if
                                                            // this player has not voted yet and holds a seat
                                                            // (seat 0 or higher). When roomState is 0, the vote
                                                            // is always taken. A negative roomState ignores the
                                                            // vote.
                                                            if (ServerConnection.roomState <= 0 || (player = ServerConnection.localPlayer).vote != 0
                                                                    || player.seat < 0) {
                                                                if (ServerConnection.roomState != 0) {
                                                                    return action;
                                                                }
                                                                player = ServerConnection.localPlayer;
                                                            }
                                                            // Maps -201, -202 and -203 to votes 1, 2 and 3. A
                                                            // vote of 0 means none has been cast.
                                                            player.vote = -action - 200;
                                                            pendingReplay = null;
                                                            choiceMenu.itemCount = 3;
                                                            return action;
                                                        }
                                                    default:
                                                        toScreen: {
                                                            toMainScreen: {
                                                                saveAndReturn: {
                                                                    String message;
                                                                    int dialogId;
                                                                    int dialogArg;
                                                                    int warning;
                                                                    switch (action) {
                                                                        case -93:
                                                                        case -92:
                                                                        case -91:
                                                                            {
                                                                                // A boost is refused with warning 21 unless credits
                                                                                // cover boostCost.
                                                                                if (Game.gameState.credits < Game.boostCost) {
                                                                                    int warningId = 21;
                                                                                    showWarning(warningId);
                                                                                    return action;
                                                                                }
                                                                                Game.gameState.credits -= (float) Game.boostCost;
                                                                                Game state = Game.gameState;
                                                                                // -91, -92 and -93 set boostLevel to 1, 2 and 3.
                                                                                state.boostLevel = -action - 90;
                                                                                int tries = state.freeTries;
                                                                                // A free try is used up only while any remain, so
                                                                                // freeTries never drops below zero here.
                                                                                if (tries > 0) {
                                                                                    state.freeTries = tries - 1;
                                                                                }
                                                                                break saveAndReturn;
                                                                            }
                                                                        case -90:
                                                                            {
                                                                                // A negative maxCount marks the save item as already
                                                                                // used on this visit. Another press only plays sound
                                                                                // 55.
                                                                                if (GameMenu.saveItem.maxCount < 0) {
                                                                                    break notHandled;
                                                                                }
                                                                                Game state = Game.gameState;
                                                                                // A save needs either a stored save or at least 1000
                                                                                // credits, otherwise warning 23 is shown. Stored
                                                                                // saves are spent before credits.
                                                                                if (state.currentUnit.saves <= 0 && state.credits < 1000.0F) {
                                                                                    warning = 23;
                                                                                    showWarning(warning);
                                                                                    return action;
                                                                                }
                                                                                Engine.playSound(28);
                                                                                Game current = Game.gameState;
                                                                                UnitRecord unit = current.currentUnit;
                                                                                int saves = unit.saves;
                                                                                if (saves > 0) {
                                                                                    unit.saves = saves - 1;
                                                                                } else {
                                                                                    current.credits -= 1000.0F;
                                                                                }
                                                                                UnitRecord saved = Game.gameState.currentUnit;
                                                                                saved.deathState = 0;
                                                                                saved.commit();
                                                                                Game.gameState.dirty = 1;
                                                                                Engine.saveProgress();
                                                                                Link item = GameMenu.saveItem;
                                                                                // The item is disabled right after a successful
                                                                                // save, which makes the maxCount check above refuse
                                                                                // a repeat.
                                                                                item.maxCount = -1;
                                                                                int savesLeft = Game.gameState.currentUnit.saves;
                                                                                // The subtitle reads "N Saves Left" above one and "1
                                                                                // Save Left" at exactly one. At zero it is set to
                                                                                // the empty text.
                                                                                if (savesLeft > 1) {
                                                                                    text = String.format(Game.translate("%d Saves Left"),
                                                                                            Integer.valueOf(Game.gameState.currentUnit.saves));
                                                                                } else if (savesLeft == 1) {
                                                                                    text = Game.translate("1 Save Left");
                                                                                }
                                                                                item.subtitle = text;
                                                                                GameMenu.saveItem.label.text = Game.translate("SAVED");
                                                                                // The score is submitted to board 1 after truncation
                                                                                // to int.
                                                                                Engine.platform.submitScore(1, (int) Game.gameState.currentUnit.score);
                                                                                return action;
                                                                            }
                                                                        case -89:
                                                                            queueScreen(23);
                                                                            return action;
                                                                        case -88:
                                                                            setPendingScene(Button.MAIN_SCENE, "");
                                                                            return action;
                                                                        case -87:
                                                                            optionsMenu.backScreen = 23;
                                                                            target = 34;
                                                                            break toScreen;
                                                                        case -86:
                                                                            {
                                                                                Game state = Game.gameState;
                                                                                // Mode 1041 turns -86 into a paid retry: 1500
                                                                                // credits above level 1200, 1000 otherwise. The
                                                                                // charge also halves bankedCredits and resets
                                                                                // boostLevel to 1.
                                                                                if (state.redraw == 1041) {
                                                                                    float price;
                                                                                    if (state.currentUnit.level > 1200) {
                                                                                        price = 1500.0F;
                                                                                    } else {
                                                                                        price = 1000.0F;
                                                                                    }
                                                                                    Game current = Game.gameState;
                                                                                    float credits = current.credits;
                                                                                    if (credits < price) {
                                                                                        int warningId = 21;
                                                                                        showWarning(warningId);
                                                                                        return action;
                                                                                    }
                                                                                    current.credits = credits - price;
                                                                                    current.bankedCredits /= 2.0F;
                                                                                    current.boostLevel = 1;
                                                                                    Engine.saveProgress();
                                                                                    changeScreen(3);
                                                                                    return action;
                                                                                }
                                                                                // Outside mode 1041, -86 spends a free try with no
                                                                                // zero check and does not save progress before
                                                                                // switching to screen 3.
                                                                                state.freeTries--;
                                                                                changeScreen(3);
                                                                                return action;
                                                                            }
                                                                        case -85:
                                                                            Game.gameState.progressFlags = 0;
                                                                            Engine.saveProgress();
                                                                            target = 18;
                                                                            break toScreen;
                                                                        case -84:
                                                                            {
                                                                                Game state = Game.gameState;
                                                                                if (state.redraw == 1041) {
                                                                                    float credits = state.credits;
                                                                                    // Below 2500 credits, the warning shown uses the
                                                                                    // current screen number as its id rather than 21.
                                                                                    if (credits < 2500.0F) {
                                                                                        warning = currentScreen;
                                                                                        showWarning(warning);
                                                                                        return action;
                                                                                    }
                                                                                    state.credits = credits - 2500.0F;
                                                                                    // The 2500 is deducted first, then all banked
                                                                                    // credits move into credits. For example, 3000
                                                                                    // credits with 800 banked ends at 1300 credits and 0
                                                                                    // banked.
                                                                                    state.credits += state.bankedCredits;
                                                                                    state.bankedCredits = 0.0F;
                                                                                    Fighter[] roster = Game.fighters;
                                                                                    int player = GameMenu.activePlayer;
                                                                                    roster[player].health = 100.0F;
                                                                                    roster[player].status = 0;
                                                                                    roster[player].energy = 100.0F;
                                                                                    roster[player].stamina = 100.0F;
                                                                                    UnitRecord unit = Game.gameState.currentUnit;
                                                                                    // Reviving a unit that had a boss assigned clears
                                                                                    // the boss and raises one stat chosen by
                                                                                    // Engine.randomRange(0, 3).
                                                                                    if (unit.bossId > 0) {
                                                                                        unit.bossId = 0;
                                                                                        unit.bossFlag = 0;
                                                                                        unit.stats[Engine.randomRange(0, 3)]++;
                                                                                        Effects.trigger(20.0F);
                                                                                    }
                                                                                    UnitRecord healed = Game.gameState.currentUnit;
                                                                                    healed.health = 100;
                                                                                    healed.deathState = 0;
                                                                                    healed.commit();
                                                                                    Engine.saveProgress();
                                                                                    target = 23;
                                                                                    break toScreen;
                                                                                }
                                                                                // Outside mode 1041, -84 unlocks the current
                                                                                // opponent fighter for unlockCost credits, or shows
                                                                                // warning 21 when credits fall short.
                                                                                if (state.credits < Game.unlockCost) {
                                                                                    int warningId = 21;
                                                                                    showWarning(warningId);
                                                                                    return action;
                                                                                }
                                                                                Game.gameState.credits -= (float) Game.unlockCost;
                                                                                Game current = Game.gameState;
                                                                                // One progress bit per fighter id. Java masks int
                                                                                // shift counts to five bits, so ids of 32 or more
                                                                                // would reuse the low bits.
                                                                                current.progressFlags |= 1 << current.fighterIds[playerSlot];
                                                                                break saveAndReturn;
                                                                            }
                                                                        case -83:
                                                                            target = 33;
                                                                            break toScreen;
                                                                        case -82:
                                                                            {
                                                                                // The opponent slot is always the other of the two
                                                                                // player slots.
                                                                                playerSlot = GameMenu.activePlayer ^ 1;
                                                                                // A boss fight is offered only on levels that are
                                                                                // multiples of 20, using the row level/20 - 1 of
                                                                                // bossTable. Level 60 uses row 2. Levels below 20
                                                                                // give -1 and never match. The row must also have
                                                                                // column 3 equal to 1.
                                                                                int bossIndex = Game.gameState.currentUnit.level / 20 - 1;
                                                                                if (bossIndex >= 0 && bossIndex < Game.bossTable.length
                                                                                        && Game.gameState.currentUnit.level % 20 == 0
                                                                                        && Game.bossTable[bossIndex][3] == 1) {
                                                                                    StatBlock block = Game.gameState.currentUnit;
                                                                                    int[][] table = Game.bossTable;
                                                                                    // bossIndex is already checked against the table
                                                                                    // length above, so this always takes
                                                                                    // table[bossIndex][1].
                                                                                    block.bossId = bossIndex < table.length ? table[bossIndex][1] : index;
                                                                                    Game.gameState.currentUnit.bossFlag = 1;
                                                                                    message = Game.translate("Are you ready to fight a &1SOUL EATER&7?\rIf you lose this match you will never\ruse your character again!");
                                                                                    dialogId = 1970;
                                                                                    dialogArg = 30;
                                                                                    // Leaves the action switch with the message, dialog
                                                                                    // id and argument set. The confirm call after the
                                                                                    // switch shows them.
                                                                                    break;
                                                                                }
                                                                                // On levels without a boss, any leftover boss
                                                                                // assignment is cleared before screen 3.
                                                                                UnitRecord unit = Game.gameState.currentUnit;
                                                                                unit.bossId = 0;
                                                                                unit.bossFlag = 0;
                                                                                changeScreen(3);
                                                                                return action;
                                                                            }
                                                                        case -81:
                                                                            target = 32;
                                                                            break toScreen;
                                                                        case -80:
                                                                            Game.gameState.bankedCredits = 0.0F;
                                                                            target = 18;
                                                                            break toScreen;
                                                                        default:
                                                                            switch (action) {
                                                                                case -76:
                                                                                case -75:
                                                                                case -74:
                                                                                case -73:
                                                                                case -72:
                                                                                case -71:
                                                                                    {
                                                                                        int[][] options = GameMenu.upgradeOptions;
                                                                                        // Maps -71 to -76 to upgrade rows 0 to 5.
                                                                                        // upgradeOptions and upgradeItems must each hold six
                                                                                        // entries.
                                                                                        int slot = -action - 71;
                                                                                        int[] option = options[slot];
                                                                                        // Locks out all input for this many updates of
                                                                                        // fighterSlot so one touch cannot choose twice.
                                                                                        fighterSlot = Game.fastMode ? 20 : cooldown;
                                                                                        // Option id 106 finishes the upgrade step
                                                                                        // immediately and returns 128 rather than the
                                                                                        // action.
                                                                                        if (option[0] == 106) {
                                                                                            Engine.playSound(39);
                                                                                            finishUpgrade();
                                                                                            return 128;
                                                                                        }
                                                                                        // Option id 115 restores default colors on the first
                                                                                        // of the five stored units whose fighter matches the
                                                                                        // opponent slot's fighter id. It buys nothing.
                                                                                        if (option[0] == 115) {
                                                                                            for (int i = 0; i < 5; i++) {
                                                                                                Game state = Game.gameState;
                                                                                                UnitRecord entry = state.units[i];
                                                                                                if (entry != null && entry.fighterId == state.fighterIds[playerSlot]) {
                                                                                                for (int color = 0; color < 6; color++) {
                                                                                                entry.palette[color] = defaultColors[color];
                                                                                                }
                                                                                                int[] palette = entry.palette;
                                                                                                palette[6] = 1;
                                                                                                palette[7] = 0;
                                                                                                break;
                                                                                                }
                                                                                            }
                                                                                        } else if (buyUpgrade(option[0], option[1]) < 0
                                                                                                && upgradeItems[slot].subtitle.length() == 0) {
                                                                                            // On the first press of a maxed option, the item is
                                                                                            // only relabelled and plays sound 55. The second
                                                                                            // press finds the subtitle set, skips this block and
                                                                                            // continues as if the upgrade were bought.
                                                                                            upgradeItems[slot].subtitle = Game.translate("Reached MAX");
                                                                                            upgradeItems[slot].label.text = Game.translate("Skip && Continue");
                                                                                            break notHandled;
                                                                                        }
                                                                                        UnitRecord unit = Game.gameState.currentUnit;
                                                                                        unit.bossId = 0;
                                                                                        unit.bossFlag = 0;
                                                                                        unit.deathState = 0;
                                                                                        // commit() runs only while level is 101 or lower.
                                                                                        // saveProgress runs either way.
                                                                                        if (unit.level <= 101) {
                                                                                            unit.commit();
                                                                                        }
                                                                                        Engine.saveProgress();
                                                                                        // When both fastMode and unlockAll are set, each
                                                                                        // upgrade also advances 20 levels and adds 400
                                                                                        // experience and 400 score, then plays sound 26.
                                                                                        if (Game.fastMode && Game.unlockAll) {
                                                                                            finishUpgrade();
                                                                                            StatBlock block = Game.gameState.currentUnit;
                                                                                            block.level += 20;
                                                                                            block.experience += 400.0F;
                                                                                            block.score += 400.0F;
                                                                                            refreshUnit();
                                                                                            sound = 26;
                                                                                            break chooseSound;
                                                                                        }
                                                                                        msgName = "";
                                                                                        msgTimer = 0;
                                                                                        // Above level 1200, every upgrade except the color
                                                                                        // reset asks where to keep the colors. choiceLabels
                                                                                        // needs four entries for this.
                                                                                        if (Game.gameState.currentUnit.level > 1200 && option[0] != 115) {
                                                                                            choiceLabels[0] = Game.translate("NO");
                                                                                            choiceLabels[1] = new StringBuilder("&1")
                                                                                                    .append(String.format(Game.translate("Custom %d"),
                                                                                                    Integer.valueOf(1))).toString();
                                                                                            choiceLabels[2] = new StringBuilder("&2")
                                                                                                    .append(String.format(Game.translate("Custom %d"),
                                                                                                    Integer.valueOf(2))).toString();
                                                                                            choiceLabels[3] = new StringBuilder("&3")
                                                                                                    .append(String.format(Game.translate("Custom %d"),
                                                                                                    Integer.valueOf(3))).toString();
                                                                                            Game.showChoice(Game.translate("Save this color?"), choiceLabels, 4, 5000, 0, 20);
                                                                                            return action;
                                                                                        }
                                                                                        target = 23;
                                                                                        break toScreen;
                                                                                    }
                                                                                default:
                                                                                    {
                                                                                        String request;
                                                                                        switch (action) {
                                                                                            case -22:
                                                                                                {
                                                                                                TextLabel[] nameFields = GameMenu.roomNameInput;
                                                                                                // A field still showing its default text counts as
                                                                                                // untouched. The room name then becomes the player
                                                                                                // name, or the translated "ROOM" when the name is
                                                                                                // shorter than 3 characters, followed by the state
                                                                                                // label.
                                                                                                if (nameFields[0].text.equals(nameFields[0].defaultText)) {
                                                                                                TextLabel field = GameMenu.roomNameInput[0];
                                                                                                StringBuilder builder = new StringBuilder()
                                                                                                        .append(playerName.length() < 3 ? Game.translate("ROOM")
                                                                                                        : playerName).append(" ");
                                                                                                String[] states = GameMenu.roomStates;
                                                                                                int status = ServerConnection.localPlayer.roomStatus;
                                                                                                // A negative roomStatus is shown with roomStates[0].
                                                                                                field.text = builder.append(states[status < 0 ? 0 : status])
                                                                                                        .toString();
                                                                                                }
                                                                                                TextLabel[] passwordFields = GameMenu.roomPasswordInput;
                                                                                                // An untouched password field is emptied so the
                                                                                                // default text is never used as a password.
                                                                                                if (passwordFields[0].text.equals(passwordFields[0].defaultText)) {
                                                                                                GameMenu.roomPasswordInput[0].text = "";
                                                                                                }
                                                                                                sideMenu.setItems(36, sideItems, 0);
                                                                                                target = 37;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -21:
                                                                                                leaveRoom();
                                                                                                leaveItem.maxCount = -2;
                                                                                                return action;
                                                                                            case -20:
                                                                                                {
                                                                                                Menu menu = actionMenu;
                                                                                                // itemCount is reset before adding, so repeated
                                                                                                // presses rebuild the same four rows. roomItems must
                                                                                                // hold at least four entries.
                                                                                                menu.itemCount = 0;
                                                                                                Link[] items = roomItems;
                                                                                                items[menu.itemCount++] = roomListItem;
                                                                                                items[menu.itemCount++] = Game.characterItem;
                                                                                                Link[] list = roomItems;
                                                                                                Menu roomMenu = actionMenu;
                                                                                                list[roomMenu.itemCount++] = roomFilterItem;
                                                                                                list[roomMenu.itemCount++] = roomJoinItem;
                                                                                                roomMenu.setItems(20, list, roomMenu.itemCount);
                                                                                                actionMenu.title = Game.label("JOIN A ROOM");
                                                                                                actionMenu.backScreen = 15;
                                                                                                sideMenu.setItems(36, sideItems, 0);
                                                                                                target = 20;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -19:
                                                                                                // The editor opens before quoteItems[0] is replaced,
                                                                                                // and the back screen is then set to 15.
                                                                                                openTextEditor(1, 250, Game.label("WIN QUOTES"));
                                                                                                quoteItems[0] = winQuoteItem;
                                                                                                actionMenu.backScreen = 15;
                                                                                                return action;
                                                                                            case -18:
                                                                                                {
                                                                                                Engine.platform.clearData();
                                                                                                // The clear item is disabled after one use. The
                                                                                                // action then leaves through notHandled and plays
                                                                                                // sound 55.
                                                                                                clearItem.maxCount = -1;
                                                                                                break notHandled;
                                                                                                }
                                                                                            case -17:
                                                                                                target = 31;
                                                                                                break toScreen;
                                                                                            case -16:
                                                                                                Engine.resetMatch();
                                                                                                // Any active match is reset before the server
                                                                                                // channel closes and the menu returns to screen 0.
                                                                                                ServerConnection.channel.close();
                                                                                                changeScreen(0);
                                                                                                return action;
                                                                                            case -15:
                                                                                                target = 25;
                                                                                                break toScreen;
                                                                                            case -14:
                                                                                                return action;
                                                                                            case -13:
                                                                                                request = "LB|J";
                                                                                                setLeaderboard(request);
                                                                                                return action;
                                                                                            case -12:
                                                                                                request = "LB|TOP;0";
                                                                                                setLeaderboard(request);
                                                                                                return action;
                                                                                            case -11:
                                                                                                target = 28;
                                                                                                break toScreen;
                                                                                            case -10:
                                                                                                target = 19;
                                                                                                break toScreen;
                                                                                            case -9:
                                                                                                {
                                                                                                // Creating a room resets the same slot and round
                                                                                                // state as joining (-8), but sets roomMode 1 instead
                                                                                                // of 0.
                                                                                                GameMenu.activePlayer = 0;
                                                                                                playerSlot = -1;
                                                                                                Game.activeSlot = 0;
                                                                                                Game.gameState.redraw = 6;
                                                                                                roundCount = 0;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                ServerConnection.roomMode = 1;
                                                                                                GameMenu.selectedRoom = new Animation();
                                                                                                Animation room = GameMenu.selectedRoom;
                                                                                                room.name = GameMenu.roomNameInput[0].text;
                                                                                                TextLabel[] passwordFields = GameMenu.roomPasswordInput;
                                                                                                // The password is encoded only when the field was
                                                                                                // edited and is not empty. Otherwise the room gets
                                                                                                // the empty text.
                                                                                                room.password = !passwordFields[0].defaultText.equals(passwordFields[0].text)
                                                                                                        && GameMenu.roomPasswordInput[0].text.length() != 0
                                                                                                        ? Engine.encodeText(GameMenu.roomPasswordInput[0].text) : text;
                                                                                                // A room with a password forces room type 0. This
                                                                                                // must happen before roomType is copied from the
                                                                                                // same item below.
                                                                                                if (GameMenu.selectedRoom.password.length() > 0) {
                                                                                                Game.roomTypeItem.selection = 0;
                                                                                                }
                                                                                                Animation created = GameMenu.selectedRoom;
                                                                                                Link rounds = Game.roundsItem;
                                                                                                // Rounds come from the default text of the selected
                                                                                                // option. Integer.parseInt throws if that text is
                                                                                                // not a plain integer.
                                                                                                created.rounds = Integer.parseInt(rounds.options[rounds.selection].defaultText);
                                                                                                GameMenu.selectedRoom.roomType = Game.roomTypeItem.selection;
                                                                                                GameMenu.selectedRoom.players[0] = ServerConnection.localPlayer;
                                                                                                // timeLimit and startTime are both taken from
                                                                                                // timeItem.selection.
                                                                                                GameMenu.selectedRoom.timeLimit = Game.timeItem.selection;
                                                                                                GameMenu.selectedRoom.stage = Game.stageItem.selection;
                                                                                                GameMenu.selectedRoom.startTime = Game.timeItem.selection;
                                                                                                GameMenu.selectedRoom.ownerTag = ServerConnection.userTag.toLowerCase();
                                                                                                ServerConnection.localPlayer.character = optionValues[Game.characterItem.selection];
                                                                                                ServerConnection.sendRequest(playerName, menuTextP, GameMenu.selectedRoom.encode(false));
                                                                                                return action;
                                                                                                }
                                                                                            case -8:
                                                                                                GameMenu.activePlayer = 0;
                                                                                                playerSlot = -1;
                                                                                                Game.activeSlot = 0;
                                                                                                Game.gameState.redraw = 6;
                                                                                                roundCount = 0;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                ServerConnection.roomMode = 0;
                                                                                                target = 11;
                                                                                                break toScreen;
                                                                                            case -7:
                                                                                                {
                                                                                                int selectedRow = GameMenu.activeMenu.selectedIndex;
                                                                                                // Row 0 maps to entry 0, and row n maps to
                                                                                                // optionValues[n-1] + 1. For example, row 2 with
                                                                                                // optionValues[1] = 4 gives entry 5.
                                                                                                selectedEntry = selectedRow > 0 ? optionValues[selectedRow - 1] + 1 : index;
                                                                                                target = 10;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -6:
                                                                                                // Outside screens 13, 21 and 23, -6 acts as the back
                                                                                                // button.
                                                                                                if (screen != 13 && screen != 21 && screen != 23) {
                                                                                                ButtonGroup.press(27, 0);
                                                                                                return action;
                                                                                                }
                                                                                                // In mode 4096, optionCount holds a screen number to
                                                                                                // return to, used only when it differs from the
                                                                                                // current screen. Every other case goes to screen 1.
                                                                                                if (Game.gameState.redraw == 4096) {
                                                                                                int previous = optionCount;
                                                                                                if (previous != currentScreen) {
                                                                                                target = previous;
                                                                                                }
                                                                                                }
                                                                                                break toScreen;
                                                                                            case -5:
                                                                                                target = 9;
                                                                                                break toScreen;
                                                                                            case -4:
                                                                                                {
                                                                                                int mode = Game.gameState.redraw;
                                                                                                // Fight setup is applied only when mode has bit 0x20
                                                                                                // set or equals 24576. Screen 0 follows in both
                                                                                                // cases.
                                                                                                if ((mode & 0x20) == 0 && mode != 24576) {
                                                                                                changeScreen(0);
                                                                                                return action;
                                                                                                }
                                                                                                applyFightSetup();
                                                                                                changeScreen(0);
                                                                                                return action;
                                                                                                }
                                                                                            case -3:
                                                                                                if (Platform.keyDown) {
                                                                                                target = 26;
                                                                                                break toScreen;
                                                                                                }
                                                                                                target = 12;
                                                                                                break toScreen;
                                                                                            case -2:
                                                                                                // After the setup, the break leads to the shared
                                                                                                // reset-match and screen 0 code below.
                                                                                                applyFightSetup();
                                                                                                break;
                                                                                            case -1:
                                                                                                {
                                                                                                Game state = Game.gameState;
                                                                                                // Leaving mode 17 with any progress flag set asks
                                                                                                // for confirmation first, using dialog 300.
                                                                                                if (state.redraw == 17 && state.progressFlags != 0) {
                                                                                                message = Game.translate("Your Arcade game progess will be lost.\rWill you exit?");
                                                                                                dialogId = 300;
                                                                                                dialogArg = 50;
                                                                                                Game.showConfirm(message, dialogId, 1, dialogArg);
                                                                                                return action;
                                                                                                }
                                                                                                // In mode 1041 on screen 13, the return to screen 1
                                                                                                // is queued rather than done at once.
                                                                                                if (Game.gameState.redraw == 1041 && currentScreen == 13) {
                                                                                                queueScreen(1);
                                                                                                return action;
                                                                                                }
                                                                                                break toScreen;
                                                                                                }
                                                                                            default:
                                                                                                switch (action) {
                                                                                                case 58:
                                                                                                case 59:
                                                                                                case 60:
                                                                                                case 61:
                                                                                                case 62:
                                                                                                case 63:
                                                                                                // With unlockAll set, every course 0 to 5 is
                                                                                                // playable. Otherwise a course needs an index below
                                                                                                // eventUnlock.count and an enabled item.
                                                                                                if (!Game.unlockAll) {
                                                                                                int course = action - 58;
                                                                                                if (course >= Game.eventUnlock.count || courseItems[course].maxCount < 0) {
                                                                                                Engine.playSound(55);
                                                                                                Game.showDialog(Game.translate("Complete previous course to unlock!"),
                                                                                                        250, 0);
                                                                                                return action;
                                                                                                }
                                                                                                }
                                                                                                courseIndex = action - 58;
                                                                                                GameMenu.activePlayer = 0;
                                                                                                playerSlot = 1;
                                                                                                Game.activeSlot = 0;
                                                                                                // A course always starts with player slot 0 against
                                                                                                // slot 1 in mode 512.
                                                                                                Game.gameState.redraw = 512;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                Engine.resetMatch();
                                                                                                changeScreen(0);
                                                                                                return action;
                                                                                                default:
                                                                                                switch (action) {
                                                                                                case 110:
                                                                                                case 111:
                                                                                                case 112:
                                                                                                case 113:
                                                                                                case 114:
                                                                                                {
                                                                                                Game state = Game.gameState;
                                                                                                // Actions 110 to 114 select stored unit slots 0 to
                                                                                                // 4. A missing record is created on first use.
                                                                                                int slot = action - 110;
                                                                                                state.activeFighterId = slot;
                                                                                                UnitRecord[] units = state.units;
                                                                                                if (units[slot] == null) {
                                                                                                units[slot] = new UnitRecord();
                                                                                                }
                                                                                                Game current = Game.gameState;
                                                                                                current.currentUnit = current.units[slot];
                                                                                                UnitRecord unit = current.currentUnit;
                                                                                                // A negative fighterId marks an empty slot. It is
                                                                                                // reset, the players are set up from the platform
                                                                                                // default, and screen 2 opens without saving; only
                                                                                                // the dirty flag is set.
                                                                                                if (unit.fighterId < 0) {
                                                                                                unit.reset();
                                                                                                Game.gameState.progressFlags = 0;
                                                                                                GameMenu.activePlayer = Platform.defaultPlayer;
                                                                                                int player = GameMenu.activePlayer;
                                                                                                // The opponent always takes the other of the two
                                                                                                // player slots.
                                                                                                playerSlot = player ^ 1;
                                                                                                Game.activeSlot = player;
                                                                                                setPlayerFromFighter(Game.fighters[GameMenu.activePlayer], true);
                                                                                                slotFlags[playerSlot] = 0;
                                                                                                // A negative slot flag for the active player forces
                                                                                                // costume -1. Otherwise the fighter's color id is
                                                                                                // used.
                                                                                                Game.gameState.costume = slotFlags[GameMenu.activePlayer] < 0 ? -1 : Game.fighters[GameMenu.activePlayer].colorId;
                                                                                                Game fresh = Game.gameState;
                                                                                                int[] scores = fresh.scores;
                                                                                                scores[0] = 0;
                                                                                                scores[1] = 0;
                                                                                                fresh.opponentId = -1;
                                                                                                fresh.dirty = 1;
                                                                                                break toMainScreen;
                                                                                                }
                                                                                                // A negative deathState means a lost fighter. With
                                                                                                // unlockAll set it is revived for free. Otherwise
                                                                                                // the player chooses between delete, a paid revive
                                                                                                // and cancel.
                                                                                                if (unit.deathState < 0) {
                                                                                                if (Game.unlockAll) {
                                                                                                Engine.playSound(28);
                                                                                                Game.gameState.currentUnit.deathState = 0;
                                                                                                return action;
                                                                                                }
                                                                                                // The revive price rises by 200 for every full 50
                                                                                                // levels above 160, starting from 5000. Level 1200
                                                                                                // gives (1040 / 50) * 200 + 5000 = 9000. Integer
                                                                                                // division truncates toward zero, so level 120 costs
                                                                                                // 5000 and level 100 costs 4800.
                                                                                                reviveCost = (Game.gameState.currentUnit.level - 160) / 50 * 200 + 5000;
                                                                                                choiceLabels[0] = new StringBuilder("&1")
                                                                                                        .append(Game.translate("DELETE")).toString();
                                                                                                choiceLabels[1] = new StringBuilder("&5")
                                                                                                        .append(Game.translate("REVIVE")).append(" &4")
                                                                                                        .append(String.format(Game.translate("%d Medals"),
                                                                                                        Integer.valueOf(reviveCost))).toString();
                                                                                                choiceLabels[2] = Game.translate("Cancel");
                                                                                                Game.showChoice(Game.translate("This fighter is lost forever!\rDo you wish to delete?"),
                                                                                                        choiceLabels, 3, 1975, 1, 20);
                                                                                                return action;
                                                                                                }
                                                                                                choiceLabels[0] = Game.translate("Select");
                                                                                                choiceLabels[1] = new StringBuilder("&1")
                                                                                                        .append(Game.translate("DELETE")).toString();
                                                                                                Game.showChoice(Game.gameState.currentUnit.name, choiceLabels, 2, 1980, 0, 20);
                                                                                                return action;
                                                                                                }
                                                                                                default:
                                                                                                // Every other action, including the -1000 sentinel,
                                                                                                // is returned untouched.
                                                                                                return action;
                                                                                                }
                                                                                                }
                                                                                        }
                                                                                        // Reached only from -2, after fight setup.
                                                                                        Engine.resetMatch();
                                                                                        changeScreen(0);
                                                                                        return action;
                                                                                    }
                                                                            }
                                                                    }
                                                                    // Only the boss branch of -82 arrives here. Every
                                                                    // other case returns or breaks to a label first.
                                                                    Game.showConfirm(message, dialogId, 1, dialogArg);
                                                                    return action;
                                                                }
                                                                // Boost purchases and fighter unlocks save here
                                                                // before moving to screen 2.
                                                                Engine.saveProgress();
                                                            }
                                                            // Setting up a new unit slot joins here and goes to
                                                            // screen 2 without the save above.
                                                            target = 2;
                                                        }
                                                        changeScreen(target);
                                                        return action;
                                                }
                                        }
                                        break;
                                }
                            } else {
                                updateTimerLabel();
                                if (playbackItem.maxCount >= 0) {
                                    Engine.startPlayback();
                                    return action;
                                }
                            }
                            // Actions that were refused or only partly handled end with sound 55.
                            sound = 55;
                        }
                        Engine.playSound(sound);
                    } else {
                        Game.showNotice(3002);
                    }
                    return action;
                case 10:
                    {
                        // A negative commandPage disables this screen's input entirely.
                        if (commandPage < 0) {
                            return 128;
                        }
                        Menu menu;
                        int clamped;
                        // Input 7 moves the selection up and stops at 0. Input 8 moves it down and
                        // stops at commandPageCount - 1.
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(commandPageCount - 1, menu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            Menu list = GameMenu.activeMenu;
                            // The row comes from the offset below the list top, adjusted by scroll
                            // and divided by the row height. The int cast truncates toward zero,
                            // so a touch less than one row above the list still gives row 0.
                            int row = (int) ((y - list.top - list.scrollY) / list.rowHeight);
                            if (row >= 0 && row < commandPageCount) {
                                list.selectedIndex = row;
                                return 128;
                            }
                        }
                        return 128;
                    }
                case 11:
                    // Input codes above 4 load the selected name first. All input here then goes
                    // on to handleMenuAction.
                    if (input > 4) {
                        loadSelectedName();
                    }
                    break;
                case 12:
                case 26:
                    // -11 opens screen 12, -6 goes back, 128 is ignored, -2 resets the layout and
                    // -1 restores defaults. Any other action is returned.
                    if (action != -11) {
                        if (action != -6) {
                            if (action != 128) {
                                if (action != -2) {
                                    if (action != -1) {
                                        return action;
                                    }
                                    if (Platform.touchDevice) {
                                        // On touch devices, restoring defaults resets the drag
                                        // values and saves settings before the frame is flushed.
                                        Platform.dragStartX = Platform.dragStart;
                                        Platform.dragEndX = Platform.dragStart;
                                        Platform.dragSpeed = 0.7F;
                                        Platform.dragFrame = 0;
                                        saveSettings();
                                        Platform.flushFrame();
                                    } else {
                                        // On other platforms, the current layout's key row is
                                        // overwritten with its default row and each mapped control
                                        // is relabelled.
                                        int[] keys = Platform.tileRows[Platform.tileIndex[Platform.tileCursor]];
                                        int[] defaults = Platform.tileSource[Platform.tileIndex[Platform.tileCursor]];
                                        // The loop starts at target, which is still 1 on this
                                        // path.
                                        for (; target < defaults.length; target++) {
                                            keys[target] = defaults[target];
                                            controlItems[controlItemMap[target]].options[0].text = Engine.platform.keyName(defaults[target]);
                                        }
                                    }
                                    return 128;
                                }
                                if (!Platform.touchDevice) {
                                    Engine.platform.resetControls();
                                    // Layout 0 is pushed to index 2 when more than two columns
                                    // exist, and back to 0 when fewer than three exist.
                                    if (Platform.tileIndex[0] < 2 && Platform.columnCount > 2) {
                                        Platform.tileIndex[0] = 2;
                                        controlItems[1].selection = 2;
                                        Platform.tileCursor = 0;
                                    } else if (Platform.tileIndex[0] > 1 && Platform.columnCount < 3) {
                                        Platform.tileIndex[0] = 0;
                                        controlItems[1].selection = 0;
                                        Platform.tileCursor = 0;
                                    }
                                    if (Platform.tileIndex[1] < 2 && Platform.columnCount > 3) {
                                        Platform.tileIndex[1] = 3;
                                    } else if (Platform.tileIndex[1] > 1 && Platform.columnCount < 3) {
                                        int[] layout = Platform.tileIndex;
                                        // With fewer than three columns, layout 0 is always 0 or 1
                                        // by this point, so layout 1 takes the other value: 0
                                        // gives 1 and 1 gives 0.
                                        layout[1] = (layout[0] + 1) % 2;
                                    }
                                    refreshControlLabels();
                                }
                                return 128;
                            }
                            return 128;
                        }
                        // On screen 12, back with a key pressed or held goes to screen 26 instead
                        // of leaving.
                        if (!Platform.touchDevice && (Platform.keyPressed || Platform.keyDown) && currentScreen == 12) {
                            changeScreen(26);
                            return 128;
                        }
                        int mode = Game.gameState.redraw;
                        if (mode == 0) {
                            backScreen = 7;
                        } else if ((mode & 0x20) == 0) {
                            backScreen = 13;
                        }
                        changeScreen(backScreen);
                        return 128;
                    }
                    changeScreen(12);
                    return 128;
                case 17:
                    changeScreen(1);
                    Engine.playSound(1100);
                    return 128;
                case 27:
                    {
                        Menu menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                // Input 8 stops at the last leaderboard row, and input 7 stops at
                                // 0.
                                clamped = Math.min(leaderboard.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            Menu list = GameMenu.activeMenu;
                            // Rows here are a fixed 20 units tall with a 4-unit offset, and only
                            // touches left of x = 180 select a row. An offset of 36 below the list
                            // top gives (36 + 4) / 20 = row 2.
                            int row = (int) ((y - list.top - list.scrollY + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < leaderboard.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        while (buttonIndex < 44) {
                            Stats hit = Stats.buttons[buttonIndex];
                            if (hit == null || !hit.hitTestInput(x, y, input)) {
                                buttonIndex++;
                                continue;
                            }
                            String request;
                            switch (buttonIndex) {
                                case 40:
                                    request = "LB|TOP;0";
                                    break;
                                case 41:
                                    // Asks for the page around the player's own rank, starting 11
                                    // places above and never below 0. Rank 30 requests "LB|MY;19".
                                    request = new StringBuilder("LB|MY;").append(Math.max(0, ServerConnection.localPlayer.rank - 11)).toString();
                                    break;
                                case 42:
                                    request = "LB|FAV";
                                    break;
                                default:
                                    return 128;
                            }
                            setLeaderboard(request);
                            return 128;
                        }
                        return 128;
                    }
                case 28:
                    {
                        // An empty replay list ignores all input, buttons included.
                        if (replays.size() == 0) {
                            return 128;
                        }
                        Menu menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(replays.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            Menu list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollY + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < replays.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        while (buttonIndex < 44) {
                            Stats hit = Stats.buttons[buttonIndex];
                            if (hit == null || !hit.hitTestInput(x, y, input)) {
                                buttonIndex++;
                                continue;
                            }
                            switch (buttonIndex) {
                                case 40:
                                    // The row is remembered before loading. The selection returns
                                    // to 0 only when loading succeeds.
                                    backParam = GameMenu.activeMenu.selectedIndex;
                                    if (loadReplay(28, null)) {
                                        GameMenu.activeMenu.selectedIndex = 0;
                                    }
                                    break;
                                case 41:
                                    if (replays.size() > 0 && GameMenu.activeMenu.selectedIndex < replays.size()) {
                                        // substring(0, 15) requires replay labels of at least 15
                                        // characters. Inside that prefix, "&0" is replaced by
                                        // "&7".
                                        Game.showConfirm(Game.translate("Delete Replay ")
                                                + replays.get(GameMenu.activeMenu.selectedIndex).label.substring(0, 15).replace("&0", "&7") + " ?", 1100,
                                                1, 0);
                                    }
                                    break;
                                case 42:
                                    backParam = GameMenu.activeMenu.selectedIndex;
                                    // backParam keeps the row so the prompt result can be applied
                                    // to the same replay.
                                    Game.showPrompt("Enter a Description", replays.get(backParam).name, 4, 15);
                                    break;
                                case 43:
                                    // In mode 24576 with comboMode set, this button resets combo
                                    // states instead of uploading.
                                    if (Game.gameState.redraw == 24576 && comboMode) {
                                        Game.showConfirm(Game.translate("Reset all combo completion states?"), 2150, 1, 35);
                                    } else if (!playerName.equals("") && ServerConfig.validateUsername(playerName) == null && !menuTextP.equals("")) {
                                        beginUpload(replays.get(GameMenu.activeMenu.selectedIndex));
                                    } else {
                                        changeScreen(11);
                                    }
                                    Stats.obtain(buttonIndex, (String) null).state = -1;
                                    break;
                                default:
                                    break;
                            }
                            return 128;
                        }
                        return 128;
                    }
                case 31:
                    // Navigation and row selection run only when the list has entries. The buttons
                    // below are still checked when it is empty.
                    if (fighters.size() > 0) {
                        Menu menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(fighters.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            Menu list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollY + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < fighters.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                    }
                    while (buttonIndex < 44) {
                        Stats hit = Stats.buttons[buttonIndex];
                        if (hit == null || !hit.hitTestInput(x, y, input)) {
                            buttonIndex++;
                            continue;
                        }
                        String request;
                        switch (buttonIndex) {
                            case 40:
                                {
                                    if (GameMenu.activeMenu.selectedIndex >= fighters.size()) {
                                        return 128;
                                    }
                                    int row = backParam = GameMenu.activeMenu.selectedIndex;
                                    Chunk chosen = fighters.get(row);
                                    // A stored replay with the same name takes the place of the
                                    // listed entry, so local data is used when present.
                                    for (; index < replays.size(); index++) {
                                        Chunk local = replays.get(index);
                                        if (local.name.equals(chosen.name)) {
                                            chosen = local;
                                            break;
                                        }
                                    }
                                    // An entry with no data is downloaded first ('d') and
                                    // remembered in currentReplay. Otherwise it loads at once.
                                    if (chosen.dataLength == 0) {
                                        currentReplay = chosen;
                                        ServerConnection.startDownload(playerName, menuTextP, chosen.name, 'd');
                                        return 128;
                                    }
                                    loadReplay(31, chosen);
                                    return 128;
                                }
                            case 41:
                                // Mode 24576 uses the lowercase "m" and uppercase "M" request
                                // codes; other modes use "c" and "C".
                                request = Game.gameState.redraw == 24576 ? "REP|m;20" : "REP|c;20";
                                setLeaderboard(request);
                                break;
                            case 42:
                                request = Game.gameState.redraw == 24576 ? "REP|M;20" : "REP|C;20";
                                setLeaderboard(request);
                                break;
                            case 43:
                                Game.showPrompt(Game.translate("SEARCH BY FIGHTERTAG:"), "", 4, 15);
                                break;
                            default:
                                return 128;
                        }
                        Stats.obtain(buttonIndex, (String) null).state = -1;
                        return 128;
                    }
                    return 128;
                case 33:
                case 34:
                    {
                        Menu menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(eventQueue.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            Menu list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollY + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < eventQueue.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        int slot = 40;
                        while (slot < 44) {
                            Stats hit = Stats.buttons[slot];
                            if (hit == null || !hit.hitTestInput(x, y, input)) {
                                slot++;
                                continue;
                            }
                            if (slot != 40) {
                                if (slot == 41) {
                                    // The second button returns to screen 23 from screen 33, and
                                    // to the menu's back screen from screen 34.
                                    changeScreen(currentScreen == 33 ? 23 : GameMenu.activeMenu.backScreen);
                                }
                            } else if (currentScreen == 34) {
                                // The scene is chosen through optionsMenu's selection, not the
                                // active menu's, and is checked against sceneQueue's size.
                                int selectedRow = optionsMenu.selectedIndex;
                                if (selectedRow >= 0 && selectedRow < sceneQueue.size()) {
                                    setPendingScene(sceneQueue.get(optionsMenu.selectedIndex), "");
                                }
                            } else {
                                int[] prices;
                                if (Game.gameState.currentUnit.level > 1200) {
                                    prices = Game.premiumShopPrices;
                                } else {
                                    prices = Game.shopPrices;
                                }
                                // Each price table row has three ints; the first two are the item
                                // id and the price. Row 2 starts at offset 6.
                                int offset = GameMenu.activeMenu.selectedIndex * 3;
                                int itemId = prices[offset + 0];
                                int price = prices[offset + 1];
                                // An item id of 100 or more cannot be bought again while stats[5]
                                // already equals it. That case falls through to sound 55.
                                if (itemId < 100 || Game.gameState.currentUnit.stats[5] != itemId) {
                                    float cost = price;
                                    if (cost > Game.gameState.credits) {
                                        Engine.playSound(55);
                                        showWarning(33);
                                        return 128;
                                    }
                                    // Items below 100 pass target (still 1 here) as the second
                                    // argument. Items of 100 and up pass 0. A negative result
                                    // means the item has reached its maximum.
                                    if (buyUpgrade(itemId, itemId >= 100 ? 0 : target) >= 0) {
                                        // A negative editOffset means no snapshot yet, so the
                                        // first successful purchase records the credits held
                                        // before paying.
                                        if (editOffset < 0.0F) {
                                            editOffset = Game.gameState.credits;
                                        }
                                        Engine.playSound(25);
                                        Game state = Game.gameState;
                                        state.credits -= cost;
                                        // Once 5000 or more has been spent since the snapshot, the
                                        // message shows on every purchase. For example, a snapshot
                                        // of 8000 with 2900 left means 5100 spent.
                                        if (editOffset - state.credits >= 5000.0F) {
                                            msgName = Game.translate("FREE SAVE POINT EARNED!");
                                            msgTimer = 286;
                                        }
                                        return 128;
                                    }
                                    Game.showDialog(Game.translate("Reached MAX"), 10, 0);
                                }
                                Engine.playSound(55);
                            }
                            return 128;
                        }
                        return 128;
                    }
                default:
                    return 128;
            }
            // Only screens 1, 11, 14, 20, 35 and 36 reach the shared menu handler.
            handleMenuAction(x, y, input, action);
        }
        return 128;
    }
}
