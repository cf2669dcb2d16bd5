package game;

import game.data.FighterInfo;
import app.debug.PlayerInfo;
import app.save.ButtonGroup;
import app.save.InternedName;
import app.save.Link;
import game.ui.ListEntry;
import app.save.PacketBuffer;
import app.save.StatBlock;
import java.util.Vector;

// Static menu state: the menu items, label tables and lookup arrays built in the static initializer.
public class GameMenu extends Engine {
    public static float[][] boxPositions;
    public static Vector<PlayerInfo> frames;
    public static Vector<ListEntry> roomList;
    public static Vector<ListEntry> replays;
    public static Vector<FighterInfo> activeFighters;
    public static Card[] cardSlots;
    public static StringBuffer hudText;
    public static String hostName;
    public static String lastMessage2;
    public static String resultMessage;
    public static int activePlayer;
    public static int playerSlot;
    public static int lastSlot;
    public static int lastRoom;
    public static int[] cursorPosition;
    public static final InternedName[] beginnerModeLabels;
    public static final InternedName[] controlModeLabels;
    public static final InternedName[] sizeLabels;
    public static final InternedName[] opacityLabels;
    public static final InternedName[] frameRateLabels;
    public static final InternedName[] padTypeLabels;
    public static final InternedName[] playerSideLabels;
    public static final InternedName[] languageLabels;
    public static final InternedName[] walkLeftKeyLabels;
    public static final InternedName[] walkRightKeyLabels;
    public static final InternedName[] crouchKeyLabels;
    public static final InternedName[] jumpKeyLabels;
    public static final InternedName[] slashKeyLabels;
    public static final InternedName[] bigSlashKeyLabels;
    public static final InternedName[] kickKeyLabels;
    public static final InternedName[] throwKeyLabels;
    public static final InternedName[] blockKeyLabels;
    public static final InternedName[] recoveryKeyLabels;
    public static final InternedName[] menuKeyLabels;
    public static final InternedName[] meditateKeyLabels;
    public static final InternedName[] chatKeyLabels;
    public static final int[] charWidths;
    public static int[] charOffsets;
    public static InternedName[] bannerTable;
    public static int[] buttonValues;
    public static int[] fighterToSlot;
    public static Link[] menuItems;
    public static Link[] buttonSpritesAlt;
    public static final InternedName[] buttonGroup;
    public static final InternedName[] highlightFramesAlt;
    public static final InternedName[] highlightFramesB;
    public static Link exitButton2;
    public static Link restorePurchasesItem;
    public static Link backButton2;
    public static Link exitButton3;
    public static Link extraContentItem;
    public static Link medalsButton;
    public static Link arenaButton;
    public static Link dialogButton;
    public static Link removeAdsItem;
    public static Link colorEditItem;
    public static Link tryAgainItem;
    public static Link continueOption1;
    public static Link continueOption2;
    public static Link continueOption3;
    public static Link continueOption4;
    public static Link continueOption5;
    public static Link continueItem;
    public static Link createItem;
    public static Link createButton;
    public static Link roomNameItem;
    public static Link browseButton;
    public static Link roomPasswordItem;
    public static Link restartItem;
    public static Link playbackSpeedItem;
    public static Link likeMatchItem;
    public static Link gamepadSetupItem;
    public static Link commandListItem;
    public static Link lockedButton;
    public static Link backButton;
    public static Link backOption;
    public static Link arcadeItem;
    public static Link bossBattleItem;
    public static Link arcadeButton;
    public static Link netPlayItem;
    public static Link journeyButton;
    public static Link exitButton;
    public static Link tutorialItem;
    public static Link practiceButton;
    public static Link cancelButton;
    public static Link journeyItem;
    public static Link singlePlayerItem;
    public static Link multiPlayerItem;
    public static Link player1SideItem;
    public static Link player2SideItem;
    public static Link currentPlayer;
    public static Link frameRateItem;
    public static Link frameDelayItem;
    public static Link helpButton;
    public static Link extraButton;
    public static Link levelButton;
    public static Link fightLogItem;
    public static Link controllerNode;
    public static Link fullScreenItem;
    public static Link creditsButton;
    public static Link backItem;
    public static Link leaderboardsItem;
    public static Link continueJourneyItem;
    public static Link changeFighterItem;
    public static Link deleteOption;
    public static Link saveButton;
    public static Link continueYesOption;
    public static Link continueNoOption;
    public static Link combosItem;
    public static Link fighterTagItem;
    public static Link comboButton;
    public static Link colorMenuItem;
    public static Link facingMode;
    public static Link layoutMode;
    public static Link startingHealthItem;
    public static Link comboTargetItem;
    public static Link controlModeButton;
    public static Link comboChallengeItem;
    public static Link comboButton2;
    public static Link challengeButton;
    public static Link customQuotesItem;
    public static Vector<ButtonGroup> eventQueue;
    public static Link[] mainMenuItems;
    public static Link[] mainMenuSlots;
    public static Link[] tutorialItems;
    public static Link[] onlineMenuItems;
    public static Link[] versusEndItems;
    public static Link[] pauseMenuItems;
    public static Link[] backMenuItems;
    public static Link[] profileMenuItems;
    public static Link[] createRoomItems;
    public static Link[] trainingMenuItems;
    public static Link[] comboRecordItems;
    public static Link[] comboPauseItems;
    public static Link[] customizeItems;
    public static Link[] touchPadItems;
    public static Link[] achievementMenuItems;
    public static final int[] buttonOffsets;
    public static final int[] altKeyMapOrder;
    public static Link[] controllerSetupItems;
    public static Link[] iconSpritesAlt;
    public static Link[] emptySlotItems;
    public static Link[] comboItems;
    public static Link[] fighterSlots;
    public static Link[] comboNodes;
    public static String leaderboardData;

    static {
        // Runs once when the class initializes, top to bottom. A field read here before its own
        // assignment is still null, so keep every array above the Link that takes it.
        boxPositions = new float[16][4];
        frames = new Vector<>();
        roomList = new Vector<>();
        replays = new Vector<>();
        activeFighters = new Vector<>();
        cardSlots = new Card[8];
        // 128 is only the initial capacity, and the buffer grows when more text is appended.
        hudText = new StringBuffer(128);
        // These start empty rather than null, so they can be compared or concatenated before
        // anything sets them.
        hostName = "";
        lastMessage2 = "";
        resultMessage = "";
        activePlayer = 0;
        // playerSlot, lastSlot and lastRoom start at -1, below any array index, so no slot or room
        // counts as chosen until one is assigned.
        playerSlot = -1;
        lastSlot = -1;
        lastRoom = -1;
        cursorPosition = new int[2];
        beginnerModeLabels = new InternedName[]{Game.intern("Beginner"), Game.intern("Normal")};
        controlModeLabels = new InternedName[]{Game.intern("Normal"), Game.intern("Arcade")};
        // The labels run from 25 to 110 in steps of 5, so index i reads 25 + 5*i. Index 15 is
        // "100", and the last index, 17, is "110".
        sizeLabels = new InternedName[]{Game.intern("25"), Game.intern("30"), Game.intern("35"), Game.intern("40"),
                Game.intern("45"), Game.intern("50"), Game.intern("55"), Game.intern("60"), Game.intern("65"),
                Game.intern("70"), Game.intern("75"), Game.intern("80"), Game.intern("85"), Game.intern("90"),
                Game.intern("95"), Game.intern("100"), Game.intern("105"), Game.intern("110")};
        // The labels run from 40 to 100 in steps of 10, so index i reads 40 + 10*i. Index 3 is
        // "70".
        opacityLabels = new InternedName[]{Game.intern("40"), Game.intern("50"), Game.intern("60"), Game.intern("70"),
                Game.intern("80"), Game.intern("90"), Game.intern("100")};
        // Index 0 is "60" and index 1 is "30". The order is descending, so swapping them changes
        // what a stored index means.
        frameRateLabels = new InternedName[]{Game.intern("60"), Game.intern("30")};
        padTypeLabels = new InternedName[]{Game.intern("A"), Game.intern("B")};
        playerSideLabels = new InternedName[]{Game.intern("Player 1"), Game.intern("Player 2")};
        languageLabels = new InternedName[]{Game.intern("English"), Game.intern("Portuguese"), Game.intern("Espanol"),
                Game.intern("Türkçe"), Game.intern("Japanese"), Game.intern("Chinese")};
        walkLeftKeyLabels = new InternedName[]{Game.intern("SEL_KEY_4")};
        walkRightKeyLabels = new InternedName[]{Game.intern("SEL_KEY_6")};
        crouchKeyLabels = new InternedName[]{Game.intern("SEL_KEY_2")};
        jumpKeyLabels = new InternedName[]{Game.intern("SEL_KEY_8")};
        slashKeyLabels = new InternedName[]{Game.intern("SEL_KEY_A")};
        bigSlashKeyLabels = new InternedName[]{Game.intern("SEL_KEY_B")};
        kickKeyLabels = new InternedName[]{Game.intern("SEL_KEY_C")};
        throwKeyLabels = new InternedName[]{Game.intern("SEL_KEY_D")};
        blockKeyLabels = new InternedName[]{Game.intern("SEL_KEY_BLOCK")};
        recoveryKeyLabels = new InternedName[]{Game.intern("SEL_KEY_RECOVERY")};
        menuKeyLabels = new InternedName[]{Game.intern("SEL_KEY_MENU")};
        meditateKeyLabels = new InternedName[]{Game.intern("SEL_KEY_MEDITATE")};
        chatKeyLabels = new InternedName[]{Game.intern("SEL_KEY_CHAT")};
        InternedName[] roundLabels = {Game.intern("1 Round"), Game.intern("3 Rounds"), Game.intern("5 Rounds")};
        // The first nine values are a permutation of 0 to 8, and the last four are 0.
        charWidths = new int[]{2, 0, 1, 8, 3, 4, 6, 7, 5, 0, 0, 0, 0};
        charOffsets = new int[10];
        bannerTable = new InternedName[10];
        buttonValues = new int[10];
        fighterToSlot = new int[10];
        menuItems = new Link[12];
        buttonSpritesAlt = new Link[100];
        buttonGroup = new InternedName[]{Game.intern("SEL_GAMER_ID")};
        highlightFramesAlt = new InternedName[]{Game.intern("SEL_ROOM_ID")};
        highlightFramesB = new InternedName[]{Game.intern("SEL_ROOM_PASS")};
        exitButton2 = new Link(Game.intern("__PLAYER_STATS__"), Game.noOptions, 0, -18);
        restorePurchasesItem = new Link(Game.intern("__RESTORE_PURCHASED_ITEMS__"), Game.noOptions, 0, -25);
        backButton2 = new Link(Game.intern("CREDITS"), Game.noOptions, 0, -15);
        exitButton3 = new Link(Game.intern("QUIT GAME"), Game.noOptions, 0, 6);
        extraContentItem = new Link(Game.intern("EXTRA CONTENT"), Game.noOptions, 0, 12);
        medalsButton = new Link(Game.intern("Save && Exit"), Game.noOptions, 0, -84);
        Game.intern("Get Medals");
        arenaButton = new Link(Game.intern("Watch Video"), Game.noOptions, 0, -99);
        dialogButton = new Link(Game.intern("Register your E-mail"), Game.noOptions, 0, -101);
        removeAdsItem = new Link(Game.intern("REMOVE ADS"), Game.noOptions, 0, -88);
        colorEditItem = new Link(Game.intern("COLOR EDIT"), Game.noOptions, 0, 11);
        tryAgainItem = new Link(Game.intern("Try again"), Game.noOptions, 0, -86);
        continueOption1 = new Link(Game.intern("Skip && Continue"), Game.noOptions, 0, -84);
        continueOption2 = new Link(Game.intern("Decrease Difficulty"), Game.noOptions, 0, -91);
        continueOption3 = new Link(Game.intern("%50 Health"), Game.noOptions, 0, -92);
        continueOption4 = new Link(Game.intern("MAX Power Bar"), Game.noOptions, 0, -93);
        continueOption5 = new Link(Game.intern("End Arcade Mode"), Game.noOptions, 0, -85);
        continueItem = new Link(Game.intern("Continue"), Game.noOptions, 0, -4);
        createItem = new Link(Game.intern("CREATE"), Game.noOptions, 0, -9);
        createButton = new Link(Game.intern("SEARCH"), Game.noOptions, 0, -10);
        // highlightFramesAlt and highlightFramesB are assigned above. Moving these lines ahead of
        // them would pass null. The same holds for frameRateLabels, languageLabels and buttonGroup
        // further down.
        roomNameItem = new Link(Game.intern("Room Name"), highlightFramesAlt, 1, 0);
        browseButton = new Link(Game.intern("Join with Room ID"), Game.noOptions, 0, -12);
        roomPasswordItem = new Link(Game.intern("Room Password"), highlightFramesB, 1, 0);
        restartItem = new Link(Game.intern("Restart"), Game.noOptions, 0, -16);
        // Reading .length needs Game's option arrays to be built already. A null here throws, the
        // class fails to initialize, and later uses of GameMenu fail as well. The same holds for
        // every Game.xxxOptions.length below.
        playbackSpeedItem = new Link(Game.intern("Playback Speed"), Game.playbackSpeedOptions,
                Game.playbackSpeedOptions.length, 0);
        likeMatchItem = new Link(Game.intern("Like this Match"), Game.noOptions, 0, -21);
        gamepadSetupItem = new Link(Game.intern("Gamepad Setup"), Game.noOptions, 0, -3);
        commandListItem = new Link(Game.intern("Command List"), Game.noOptions, 0, -5);
        lockedButton = new Link(Game.intern("Select Course"), Game.noOptions, 0, -10);
        backButton = new Link(Game.intern("Back"), Game.noOptions, 0, -6);
        backOption = new Link(Game.intern("Back to Main Menu"), Game.noOptions, 0, -1);
        arcadeItem = new Link(Game.intern("ARCADE GAME"), Game.noOptions, 0, 0);
        bossBattleItem = new Link(Game.intern("BOSS BATTLE"), Game.noOptions, 0, 14);
        arcadeButton = new Link(Game.intern("ENDING THEATRE"), Game.noOptions, 0, 17);
        netPlayItem = new Link(Game.intern("NET PLAY"), Game.noOptions, 0, 3);
        journeyButton = new Link(Game.intern("2 PLAYERS"), Game.noOptions, 0, 1);
        exitButton = new Link(Game.intern("VS COMPUTER"), Game.noOptions, 0, 10);
        tutorialItem = new Link(Game.intern("TUTORIAL"), Game.noOptions, 0, 8);
        practiceButton = new Link(Game.intern("TRAINING"), Game.noOptions, 0, 4);
        cancelButton = new Link(Game.intern("OPTIONS"), Game.noOptions, 0, 5);
        journeyItem = new Link(Game.intern("JOURNEY MODE"), Game.noOptions, 0, 9);
        singlePlayerItem = new Link(Game.intern("SINGLE PLAYER"), Game.noOptions, 0, -110);
        multiPlayerItem = new Link(Game.intern("MULTI PLAYER"), Game.noOptions, 0, -111);
        Game.intern("BLUETOOTH MODE");
        player1SideItem = new Link(Game.intern("PLAYER 1 SIDE"), Game.noOptions, 0, -113);
        player2SideItem = new Link(Game.intern("PLAYER 2 SIDE"), Game.noOptions, 0, -114);
        currentPlayer = new Link(Game.intern("Status"), Game.statusOptions, Game.statusOptions.length, 0);
        frameRateItem = new Link(Game.intern("FrameRate"), frameRateLabels, frameRateLabels.length, 0);
        frameDelayItem = new Link(Game.intern("Frame Delay"), Game.frameDelayOptions, Game.frameDelayOptions.length, 0);
        helpButton = new Link(Game.intern("Region"), Game.regionOptions, Game.regionOptions.length, 0);
        extraButton = new Link(Game.intern("Flag"), Game.noOptions, 0, 0);
        levelButton = new Link(Game.intern("System"), Game.systemOptions, Game.systemOptions.length, 0);
        Game.intern("WIN QUOTES");
        fightLogItem = new Link(Game.intern("FIGHT LOG"), Game.noOptions, 0, -11);
        controllerNode = new Link(Game.intern("Resolution"), Game.noOptions, 0, 0);
        fullScreenItem = new Link(Game.intern("Full Screen"), Game.toggleOptions, 2, 0);
        creditsButton = new Link(Game.intern("Language"), languageLabels, 4, 0);
        backItem = new Link(Game.intern("BASICS"), Game.noOptions, 0, -7);
        leaderboardsItem = new Link(Game.intern("LEADERBOARDS"), Game.noOptions, 0, -13);
        continueJourneyItem = new Link(Game.intern("Continue Journey"), Game.noOptions, 0, -82);
        changeFighterItem = new Link(Game.intern("Create/Change Fighter"), Game.noOptions, 0, -81);
        deleteOption = new Link(Game.intern("UPGRADES"), Game.noOptions, 0, -83);
        saveButton = new Link(Game.intern("__SAVE__"), Game.noOptions, 0, -90);
        continueYesOption = new Link(Game.intern("End This Journey"), Game.noOptions, 0, -80);
        continueNoOption = new Link(Game.intern("Exit"), Game.noOptions, 0, -89);
        combosItem = new Link(Game.intern("COMBOS"), Game.noOptions, 0, 13);
        fighterTagItem = new Link(Game.intern("FighterTag"), buttonGroup, 1, 0);
        // These two take null for the option array, where other items with no options use
        // Game.noOptions. Code that reads their options must allow null. Both objects also appear
        // in trainingMenuItems and comboRecordItems.
        comboButton = new Link(Game.intern("Fighter 1"), null, 0, 0);
        colorMenuItem = new Link(Game.intern("Fighter 2"), null, 0, 0);
        facingMode = new Link(Game.intern("Opponent State"), Game.opponentStateOptions,
                Game.opponentStateOptions.length, 0);
        layoutMode = new Link(Game.intern("Starting Position"), Game.startingPositionOptions,
                Game.startingPositionOptions.length, 0);
        startingHealthItem = new Link(Game.intern("Starting Health"), Game.startingHealthOptions,
                Game.startingHealthOptions.length, 0);
        comboTargetItem = new Link(Game.intern("Combo Target"), Game.comboTargetOptions,
                Game.comboTargetOptions.length, 0);
        controlModeButton = new Link(Game.intern("Stage"), Game.noOptions, 0, 0);
        comboChallengeItem = new Link(Game.intern("COMBO CHALLENGE"), Game.noOptions, 0, 210);
        comboButton2 = new Link(Game.intern("RECORD A COMBO"), Game.noOptions, 0, 211);
        Game.intern("ONLINE COMBOS");
        challengeButton = new Link(Game.intern("COMBO LOG"), Game.noOptions, 0, -11);
        customQuotesItem = new Link(Game.intern("CUSTOM QUOTES"), Game.toggleOptions, 2, 1);
        eventQueue = new Vector<>();
        // This holds the same Link objects as the fields above. Its 12 entries match the length of
        // menuItems.
        mainMenuItems = new Link[]{
                journeyItem, singlePlayerItem, multiPlayerItem, netPlayItem, practiceButton, tutorialItem,
                cancelButton, exitButton2, colorEditItem, backButton2, extraContentItem, exitButton3};
        mainMenuSlots = new Link[16];
        tutorialItems = new Link[]{
                new Link(Game.intern("1.BASIC OFFENSE"), Game.noOptions, 0, 58),
                new Link(Game.intern("2.BASIC DEFENSE"), Game.noOptions, 0, 59),
                new Link(Game.intern("3.SPECIALS AND POWERS"), Game.noOptions, 0, 60),
                new Link(Game.intern("4.COMBO SYSTEM"), Game.noOptions, 0, 61),
                new Link(Game.intern("5.RECOVERY"), Game.noOptions, 0, 62),
                new Link(Game.intern("6.BLOCKING"), Game.noOptions, 0, 63),
                backOption};
        // The repeated entries are one object each: frameDelayItem fills five slots and backButton
        // three. Any state kept on a Link changes in all of its slots at once. The array has 15
        // entries.
        onlineMenuItems = new Link[]{
                new Link(Game.intern("RANKED MATCH"), Game.noOptions, 0, -8),
                new Link(Game.intern("CREATE A ROOM"), Game.noOptions, 0, -22),
                new Link(Game.intern("JOIN A ROOM"), Game.noOptions, 0, -20),
                new Link(Game.intern("LEADERBOARDS"), Game.noOptions, 0, -12),
                currentPlayer,
                Game.matchTypeItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                fightLogItem,
                backButton,
                backButton,
                backButton};
        versusEndItems = new Link[]{
                new Link(Game.intern("Rematch"), Game.noOptions, 0, -201),
                new Link(Game.intern("Change Fighter"), Game.noOptions, 0, -202),
                new Link(Game.intern("End Versus Play"), Game.noOptions, 0, -203),
                new Link(Game.intern("Upload Last Match"), Game.noOptions, 0, -204)};
        // continueItem, gamepadSetupItem, commandListItem and backButton are shared with other
        // menus, not copied. Changing one of them changes it in every menu that lists it.
        pauseMenuItems = new Link[]{
                continueItem, gamepadSetupItem, commandListItem, Game.pauseSettingsItem,
                backButton, backButton, backButton, backButton};
        // This is zero-length rather than null, so a loop over it does nothing and .length is 0.
        backMenuItems = new Link[0];
        // 19 entries, of which the last 16 are the same backButton object.
        profileMenuItems = new Link[]{
                fighterTagItem, gamepadSetupItem, Game.controlLayoutItem,
                backButton, backButton, backButton, backButton, backButton, backButton, backButton, backButton,
                backButton, backButton, backButton, backButton, backButton, backButton, backButton, backButton};
        createRoomItems = new Link[]{
                createItem, roomNameItem, Game.roomRoundsItem, Game.matchTypeItem, Game.roundTimeItem,
                Game.roomStageItem, Game.roomSpeedItem, Game.roomVisibilityItem, roomPasswordItem, backButton};
        trainingMenuItems = new Link[]{
                continueItem,
                new Link(Game.intern("Restart Fight"), Game.noOptions, 0, -2),
                commandListItem, comboButton, colorMenuItem, Game.dummyActionItem, Game.dummyGuardItem,
                Game.dummyRecoveryItem, Game.fighter1ColorItem, Game.fighter2ColorItem, Game.powerBarItem,
                Game.healthRefillItem, Game.controlLayoutItem, Game.hitboxItem, Game.damageInfoItem,
                Game.inputLogItem, Game.gameSpeedItem, controlModeButton, Game.musicItem, Game.inputDisplayItem,
                gamepadSetupItem, backOption};
        comboRecordItems = new Link[]{
                new Link(Game.intern("RECORD A COMBO"), Game.noOptions, 0, -4),
                new Link(Game.intern("Select Combo"), Game.noOptions, 0, -11),
                facingMode, layoutMode, startingHealthItem, comboTargetItem, comboButton, colorMenuItem,
                Game.fighter1ColorItem, Game.fighter2ColorItem, Game.inputDisplayItem,
                gamepadSetupItem, commandListItem, backOption};
        comboPauseItems = new Link[]{
                continueItem,
                new Link(Game.intern("Select Combo"), Game.noOptions, 0, -11),
                commandListItem, controlModeButton, Game.inputDisplayItem, gamepadSetupItem,
                backButton};
        customizeItems = new Link[]{
                new Link(Game.intern("Customize"), Game.noOptions, 0, -11),
                new Link(Game.intern("Set Defaults"), Game.noOptions, 0, -1),
                backButton};
        // "Button Size" and "Pad Size" share the one sizeLabels array. For reference,
        // sizeLabels[15] is "100" and opacityLabels[3] is "70".
        touchPadItems = new Link[]{
                new Link(Game.intern("Type"), padTypeLabels, padTypeLabels.length, 15),
                new Link(Game.intern("Button Size"), sizeLabels, sizeLabels.length, 15),
                new Link(Game.intern("Pad Size"), sizeLabels, sizeLabels.length, 15),
                new Link(Game.intern("Opacity"), opacityLabels, opacityLabels.length, 3),
                new Link(Game.intern("Set Defaults"), Game.noOptions, 0, -1),
                backButton};
        achievementMenuItems = new Link[]{
                new Link(Game.intern("ACHIEVEMENTS"), Game.noOptions, 0, -301),
                new Link(Game.intern("LEADERBOARDS (RANKED)"), Game.noOptions, 0, -302),
                new Link(Game.intern("LEADERBOARDS (ETERNAL)"), Game.noOptions, 0, -303),
                backButton};
        // Fifteen entries, the same count as the controllerSetupItems rows before "DETECT
        // CONTROLLERS". Indices 0 and 1 both give 0, and each value from 1 to 13 appears exactly
        // once.
        buttonOffsets = new int[]{0, 0, 5, 6, 7, 8, 1, 2, 3, 4, 9, 10, 11, 12, 13};
        // This is the inverse of buttonOffsets for values 1 to 13. For example, buttonOffsets[6]
        // is 1 and altKeyMapOrder[1] is 6, and buttonOffsets[2] is 5 and altKeyMapOrder[5] is 2.
        // Index 0 holds -1 because buttonOffsets maps both 0 and 1 to 0, so 0 has no single
        // source. Change both tables together.
        altKeyMapOrder = new int[]{-1, 6, 7, 8, 9, 2, 3, 4, 5, 10, 11, 12, 13, 14};
        // Each row's position in this array is its index. Inserting or moving a row shifts every
        // later index, and buttonOffsets and altKeyMapOrder are fixed tables that do not move with
        // it.
        controllerSetupItems = new Link[]{
                new Link(Game.intern("Side"), playerSideLabels, playerSideLabels.length, 0),
                new Link(Game.intern("Controller"), Game.noOptions, 2, 0),
                new Link(Game.intern("Walk Left"), walkLeftKeyLabels, walkLeftKeyLabels.length, 0),
                new Link(Game.intern("Walk Right"), walkRightKeyLabels, walkRightKeyLabels.length, 0),
                new Link(Game.intern("Jump"), jumpKeyLabels, jumpKeyLabels.length, 0),
                new Link(Game.intern("Crouch"), crouchKeyLabels, crouchKeyLabels.length, 0),
                new Link(Game.intern("SL (Slash)"), slashKeyLabels, slashKeyLabels.length, 0),
                new Link(Game.intern("BS (Big Slash)"), bigSlashKeyLabels, bigSlashKeyLabels.length, 0),
                new Link(Game.intern("K  (Kick)"), kickKeyLabels, kickKeyLabels.length, 0),
                new Link(Game.intern("PW (Throw)"), throwKeyLabels, throwKeyLabels.length, 0),
                new Link(Game.intern("SL+BS (Recovery)"), recoveryKeyLabels, recoveryKeyLabels.length, 0),
                new Link(Game.intern("SL+K (Block)"), blockKeyLabels, blockKeyLabels.length, 0),
                new Link(Game.intern("BS+PW (Meditate)"), meditateKeyLabels, meditateKeyLabels.length, 0),
                new Link(Game.intern("Pause/Menu"), menuKeyLabels, menuKeyLabels.length, 0),
                new Link(Game.intern("Chat/Options"), chatKeyLabels, chatKeyLabels.length, 0),
                new Link(Game.intern("DETECT CONTROLLERS"), Game.noOptions, 0, -2),
                new Link(Game.intern("Set Defaults"), Game.noOptions, 0, -1),
                backButton};
        iconSpritesAlt = new Link[]{
                new Link(Game.intern("SMENU_REWARDS0"), Game.noOptions, 0, -71),
                new Link(Game.intern("SMENU_REWARDS1"), Game.noOptions, 0, -72),
                new Link(Game.intern("SMENU_REWARDS2"), Game.noOptions, 0, -73),
                new Link(Game.intern("SMENU_REWARDS3"), Game.noOptions, 0, -74),
                new Link(Game.intern("SMENU_REWARDS4"), Game.noOptions, 0, -75)};
        emptySlotItems = new Link[]{
                new Link(Game.intern("1. <EMPTY SLOT>"), Game.noOptions, 0, 110),
                new Link(Game.intern("2. <EMPTY SLOT>"), Game.noOptions, 0, 111),
                new Link(Game.intern("3. <EMPTY SLOT>"), Game.noOptions, 0, 112),
                new Link(Game.intern("4. <EMPTY SLOT>"), Game.noOptions, 0, 113),
                new Link(Game.intern("5. <EMPTY SLOT>"), Game.noOptions, 0, 114),
                backButton};
        comboItems = new Link[]{
                comboChallengeItem, comboButton2, challengeButton, backButton};
        // Ten entries, the same length as fighterToSlot and the slot tables below.
        fighterSlots = new Link[10];
        comboNodes = new Link[32];
        // These statics are not declared in this class, so they come from Engine or above it. The
        // superclass initializes first, so the values assigned here replace any it set.
        menuLabels = new String[4];
        fighterStats = new int[8][2];
        currentScene = null;
        hoverText = "";
        sceneScale = 320.0F;
        fighterView = new PacketBuffer();
        commandNames = new String[16];
        commandLog = "";
        resetTimer = 6400;
        backgroundSprite = "tile";
        helpText = "splash";
        sceneTextIndex = -1;
        comboSequences = new String[10][10];
        fighterSelection = new StatBlock();
        defaultParams = new int[6];
        selectedRegion = "";
        leaderboardData = "";
        // Country codes grouped per entry of regionCodes
        regionCountries = new String[]{"US,BR,CA,ZZ,AR,ZA,MX,PY,DO,SV,PE,PA,CR,CO,BO,",
                "DE,PL,FR,IT,RU,GR,PT,AE,SK,GB,CZ,SE,SA,RS,CH,IL,RO,IE,HU,ES,BG,NO,TR,BE,EG,NL,",
                "JP,AZ,KR,CN,TW,TH,AU,MY,MM,PK,VN,PH,SG,IN,IR,IQ,ID,NZ,HK,KH,"};
        // Order must match regionCountries. Entry i there lists the countries for regionCodes[i],
        // so "BR" in entry 0 belongs to "US". Every country code in those strings is followed by a
        // comma, including the last one.
        regionCodes = new String[]{"US", "EU", "AS"};
        messageLines = new String[32];
        extraMenuItems = new Link[16];
        nameSlots = new String[8];
        // slotOrder, slotSides and slotGroups are parallel 10-entry tables. slotOrder is a
        // permutation of 0 to 9 that moves 7 to the front. In slotGroups each group number sits on
        // exactly two indices, one with side 0 and one with side 1. Group 0 is index 7 (side 0)
        // and index 0 (side 1), and group 4 is index 8 (side 0) and index 9 (side 1).
        slotOrder = new int[]{7, 0, 1, 2, 3, 4, 5, 6, 8, 9};
        slotSides = new int[]{1, 0, 1, 0, 1, 0, 1, 0, 0, 1};
        slotGroups = new int[]{0, 1, 1, 2, 2, 3, 3, 0, 4, 4};
        slotWeights = new float[8];
        statusText = "";
        selectedIndex = 0;
        scrollOffset = 0;
        pageIndex = 0;
        inputText = "";
        pendingItems = new Vector<>();
        coinsAwarded = true;
        sceneItems = new Vector<>(100);
    }
}
