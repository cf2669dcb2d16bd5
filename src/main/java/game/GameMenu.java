package game;

import app.debug.PlayerInfo;
import app.save.ButtonGroup;
import app.save.InternedName;
import app.save.Link;
import app.save.PacketBuffer;
import app.save.StatBlock;
import java.util.Vector;
import game.data.FighterView;
import app.save.UnitRecord;
import app.debug.ServerConnection;
import app.text.StringUtils;
import app.debug.ServerConfig;
import java.util.StringTokenizer;
import game.InputManager;
import app.debug.Animation;
import app.save.Chunk;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.io.OutputStream;

// Static menu state: the menu items, label tables and lookup arrays built in the static initializer.
public class GameMenu extends GameLoader {
    public static float[][] boxPositions;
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
    public static final int[] stageThumbnails;
    public static int[] rosterCodes;
    public static InternedName[] rosterNames;
    public static int[] rosterFighters;
    public static int[] fighterToSlot;
    public static Link[] menuItems;
    public static Link[] roomButtons;
    public static final InternedName[] fighterTagLabels;
    public static final InternedName[] roomNameInput;
    public static final InternedName[] roomPasswordInput;
    public static Link clearItem;
    public static Link restorePurchasesItem;
    public static Link creditsItem;
    public static Link quitItem;
    public static Link extraContentItem;
    public static Link saveAndExitItem;
    public static Link watchVideoItem;
    public static Link emailButton;
    public static Link removeAdsItem;
    public static Link colorEditItem;
    public static Link tryAgainItem;
    public static Link skipItem;
    public static Link decreaseDifficultyItem;
    public static Link halfHealthItem;
    public static Link maxPowerItem;
    public static Link endArcadeItem;
    public static Link continueItem;
    public static Link createItem;
    public static Link roomListItem;
    public static Link roomNameItem;
    public static Link roomJoinItem;
    public static Link roomPasswordItem;
    public static Link restartItem;
    public static Link playbackSpeedItem;
    public static Link likeMatchItem;
    public static Link gamepadSetupItem;
    public static Link commandListItem;
    public static Link selectCourseItem;
    public static Link backButton;
    public static Link backOption;
    public static Link arcadeItem;
    public static Link bossBattleItem;
    public static Link endingTheatreItem;
    public static Link netPlayItem;
    public static Link twoPlayersItem;
    public static Link vsComputerItem;
    public static Link tutorialItem;
    public static Link trainingItem;
    public static Link optionsItem;
    public static Link journeyItem;
    public static Link singlePlayerItem;
    public static Link multiPlayerItem;
    public static Link player1SideItem;
    public static Link player2SideItem;
    public static Link statusItem;
    public static Link frameRateItem;
    public static Link frameDelayItem;
    public static Link regionItem;
    public static Link flagItem;
    public static Link systemItem;
    public static Link fightLogItem;
    public static Link resolutionMenuItem;
    public static Link fullScreenItem;
    public static Link languageItem;
    public static Link basicsItem;
    public static Link leaderboardsItem;
    public static Link continueJourneyItem;
    public static Link changeFighterItem;
    public static Link upgradesItem;
    public static Link saveItem;
    public static Link endJourneyItem;
    public static Link exitItem;
    public static Link combosItem;
    public static Link fighterTagItem;
    public static Link fighter1Item;
    public static Link fighter2Item;
    public static Link opponentStateItem;
    public static Link startingPositionItem;
    public static Link startingHealthItem;
    public static Link comboTargetItem;
    public static Link stageItem;
    public static Link comboChallengeItem;
    public static Link recordComboItem;
    public static Link comboLogItem;
    // The combo menu's row to the online combos (screen 31, action 212).
    public static Link onlineCombosItem;
    public static Link customQuotesItem;
    public static Vector<ButtonGroup> shopRows;
    public static Link[] mainMenuItems;
    public static Link[] mainMenuSlots;
    public static Link[] tutorialItems;
    public static Link[] netplayItems;
    // NET PLAY's rows for the actions -17 (ONLINE REPLAYS, screen 31) and -19 (the WIN QUOTES editor)
    public static Link onlineReplaysItem, winQuotesItem;
    public static Link[] versusEndItems;
    public static Link[] pauseMenuItems;
    public static Link[] noItems;
    public static Link[] profileMenuItems;
    public static Link[] createRoomItems;
    public static Link[] trainingMenuItems;
    public static Link[] comboRecordItems;
    public static Link[] comboPauseItems;
    public static Link[] controllerItems;
    public static Link[] gamepadSetupItems;
    public static Link[] achievementMenuItems;
    public static final int[] buttonOffsets;
    public static final int[] controlItemMap;
    public static Link[] controllerSetupItems;
    public static Link[] slotItems;
    public static Link[] comboItems;
    public static Link[] fighterSlots;
    public static Link[] fighterMenuItems;
    public static String leaderboardData;

    static {
        // Runs once when the class initializes, top to bottom. A field read here before its own
        // assignment is still null, so keep every array above the Link that takes it.
        boxPositions = new float[16][4];
        leaderboard = new Vector<>();
        roomList = new Vector<>();
        replays = new Vector<>();
        onlineReplays = new Vector<>();
        cardSlots = new SpanInfo[8];
        // 128 is only the initial capacity, and the buffer grows when more text is appended.
        hudText = new StringBuffer(128);
        // These start empty rather than null, so they can be compared or concatenated before
        // anything sets them.
        hostName = "";
        unlockedTitles = "";
        lastMessage2 = "";
        resultMessage = "";
        activePlayer = 0;
        // playerSlot, lastSlot and lastRoom start at -1, below any array index, so no slot or room
        // counts as chosen until one is assigned.
        playerSlot = -1;
        lastSlot = -1;
        lastRoom = -1;
        cursorPosition = new int[2];
        beginnerModeLabels = new InternedName[]{GameState.intern("Beginner"), GameState.intern("Normal")};
        controlModeLabels = new InternedName[]{GameState.intern("Normal"), GameState.intern("Arcade")};
        // The labels run from 25 to 110 in steps of 5, so index i reads 25 + 5*i. Index 15 is
        // "100", and the last index, 17, is "110".
        sizeLabels = new InternedName[]{GameState.intern("25"), GameState.intern("30"), GameState.intern("35"), GameState.intern("40"),
                GameState.intern("45"), GameState.intern("50"), GameState.intern("55"), GameState.intern("60"), GameState.intern("65"),
                GameState.intern("70"), GameState.intern("75"), GameState.intern("80"), GameState.intern("85"), GameState.intern("90"),
                GameState.intern("95"), GameState.intern("100"), GameState.intern("105"), GameState.intern("110")};
        // The labels run from 40 to 100 in steps of 10, so index i reads 40 + 10*i. Index 3 is
        // "70".
        opacityLabels = new InternedName[]{GameState.intern("40"), GameState.intern("50"), GameState.intern("60"), GameState.intern("70"),
                GameState.intern("80"), GameState.intern("90"), GameState.intern("100")};
        // Index 0 is "60" and index 1 is "30". The order is descending, so swapping them changes
        // what a stored index means.
        frameRateLabels = new InternedName[]{GameState.intern("60"), GameState.intern("30")};
        padTypeLabels = new InternedName[]{GameState.intern("A"), GameState.intern("B")};
        playerSideLabels = new InternedName[]{GameState.intern("Player 1"), GameState.intern("Player 2")};
        languageLabels = new InternedName[]{GameState.intern("English"), GameState.intern("Portuguese"), GameState.intern("Espanol"),
                GameState.intern("Türkçe"), GameState.intern("Japanese"), GameState.intern("Chinese")};
        walkLeftKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_4")};
        walkRightKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_6")};
        crouchKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_2")};
        jumpKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_8")};
        slashKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_A")};
        bigSlashKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_B")};
        kickKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_C")};
        throwKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_D")};
        blockKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_BLOCK")};
        recoveryKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_RECOVERY")};
        menuKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_MENU")};
        meditateKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_MEDITATE")};
        chatKeyLabels = new InternedName[]{GameState.intern("SEL_KEY_CHAT")};
        InternedName[] roundLabels = {GameState.intern("1 Round"), GameState.intern("3 Rounds"), GameState.intern("5 Rounds")};
        // The first nine values are a permutation of 0 to 8, and the last four are 0.
        stageThumbnails = new int[]{2, 0, 1, 8, 3, 4, 6, 7, 5, 0, 0, 0, 0};
        rosterCodes = new int[10];
        rosterNames = new InternedName[10];
        rosterFighters = new int[10];
        fighterToSlot = new int[10];
        menuItems = new Link[12];
        roomButtons = new Link[100];
        fighterTagLabels = new InternedName[]{GameState.intern("SEL_GAMER_ID")};
        roomNameInput = new InternedName[]{GameState.intern("SEL_ROOM_ID")};
        roomPasswordInput = new InternedName[]{GameState.intern("SEL_ROOM_PASS")};
        clearItem = new Link(GameState.intern("__PLAYER_STATS__"), GameState.noOptions, 0, -18);
        restorePurchasesItem = new Link(GameState.intern("__RESTORE_PURCHASED_ITEMS__"), GameState.noOptions, 0, -25);
        creditsItem = new Link(GameState.intern("CREDITS"), GameState.noOptions, 0, -15);
        quitItem = new Link(GameState.intern("QUIT GAME"), GameState.noOptions, 0, 6);
        extraContentItem = new Link(GameState.intern("EXTRA CONTENT"), GameState.noOptions, 0, 12);
        saveAndExitItem = new Link(GameState.intern("Save && Exit"), GameState.noOptions, 0, -84);
        GameState.intern("Get Medals");
        watchVideoItem = new Link(GameState.intern("Watch Video"), GameState.noOptions, 0, -99);
        emailButton = new Link(GameState.intern("Register your E-mail"), GameState.noOptions, 0, -101);
        removeAdsItem = new Link(GameState.intern("REMOVE ADS"), GameState.noOptions, 0, -88);
        colorEditItem = new Link(GameState.intern("COLOR EDIT"), GameState.noOptions, 0, 11);
        tryAgainItem = new Link(GameState.intern("Try again"), GameState.noOptions, 0, -86);
        skipItem = new Link(GameState.intern("Skip && Continue"), GameState.noOptions, 0, -84);
        decreaseDifficultyItem = new Link(GameState.intern("Decrease Difficulty"), GameState.noOptions, 0, -91);
        halfHealthItem = new Link(GameState.intern("%50 Health"), GameState.noOptions, 0, -92);
        maxPowerItem = new Link(GameState.intern("MAX Power Bar"), GameState.noOptions, 0, -93);
        endArcadeItem = new Link(GameState.intern("End Arcade Mode"), GameState.noOptions, 0, -85);
        continueItem = new Link(GameState.intern("Continue"), GameState.noOptions, 0, -4);
        createItem = new Link(GameState.intern("CREATE"), GameState.noOptions, 0, -9);
        roomListItem = new Link(GameState.intern("SEARCH"), GameState.noOptions, 0, -10);
        // roomNameInput and roomPasswordInput are assigned above. Moving these lines ahead of
        // them would pass null. The same holds for frameRateLabels, languageLabels and fighterTagLabels
        // further down.
        roomNameItem = new Link(GameState.intern("Room Name"), roomNameInput, 1, 0);
        roomJoinItem = new Link(GameState.intern("Join with Room ID"), GameState.noOptions, 0, -12);
        roomPasswordItem = new Link(GameState.intern("Room Password"), roomPasswordInput, 1, 0);
        restartItem = new Link(GameState.intern("Restart"), GameState.noOptions, 0, -16);
        // Reading .length needs Game's option arrays to be built already. A null here throws, the
        // class fails to initialize, and later uses of GameMenu fail as well. The same holds for
        // every Game.xxxOptions.length below.
        playbackSpeedItem = new Link(GameState.intern("Playback Speed"), GameState.playbackSpeedOptions,
                GameState.playbackSpeedOptions.length, 0);
        likeMatchItem = new Link(GameState.intern("Like this Match"), GameState.noOptions, 0, -21);
        gamepadSetupItem = new Link(GameState.intern("Gamepad Setup"), GameState.noOptions, 0, -3);
        commandListItem = new Link(GameState.intern("Command List"), GameState.noOptions, 0, -5);
        selectCourseItem = new Link(GameState.intern("Select Course"), GameState.noOptions, 0, -10);
        backButton = new Link(GameState.intern("Back"), GameState.noOptions, 0, -6);
        backOption = new Link(GameState.intern("Back to Main Menu"), GameState.noOptions, 0, -1);
        // The pause menu's way out (-1 asks first when arcade progress would be lost, and is queued
        // from the journey's pause menu, screen 13).
        GameState.pauseSettingsItem = backOption;
        arcadeItem = new Link(GameState.intern("ARCADE GAME"), GameState.noOptions, 0, 0);
        bossBattleItem = new Link(GameState.intern("BOSS BATTLE"), GameState.noOptions, 0, 14);
        endingTheatreItem = new Link(GameState.intern("ENDING THEATRE"), GameState.noOptions, 0, 17);
        netPlayItem = new Link(GameState.intern("NET PLAY"), GameState.noOptions, 0, 3);
        twoPlayersItem = new Link(GameState.intern("2 PLAYERS"), GameState.noOptions, 0, 1);
        vsComputerItem = new Link(GameState.intern("VS COMPUTER"), GameState.noOptions, 0, 10);
        tutorialItem = new Link(GameState.intern("TUTORIAL"), GameState.noOptions, 0, 8);
        trainingItem = new Link(GameState.intern("TRAINING"), GameState.noOptions, 0, 4);
        optionsItem = new Link(GameState.intern("OPTIONS"), GameState.noOptions, 0, 5);
        journeyItem = new Link(GameState.intern("JOURNEY MODE"), GameState.noOptions, 0, 9);
        singlePlayerItem = new Link(GameState.intern("SINGLE PLAYER"), GameState.noOptions, 0, -110);
        multiPlayerItem = new Link(GameState.intern("MULTI PLAYER"), GameState.noOptions, 0, -111);
        GameState.intern("BLUETOOTH MODE");
        player1SideItem = new Link(GameState.intern("PLAYER 1 SIDE"), GameState.noOptions, 0, -113);
        player2SideItem = new Link(GameState.intern("PLAYER 2 SIDE"), GameState.noOptions, 0, -114);
        statusItem = new Link(GameState.intern("Status"), GameState.statusOptions, GameState.statusOptions.length, 0);
        frameRateItem = new Link(GameState.intern("FrameRate"), frameRateLabels, frameRateLabels.length, 0);
        frameDelayItem = new Link(GameState.intern("Frame Delay"), GameState.frameDelayOptions, GameState.frameDelayOptions.length, 0);
        regionItem = new Link(GameState.intern("Region"), GameState.regionOptions, GameState.regionOptions.length, 0);
        flagItem = new Link(GameState.intern("Flag"), GameState.noOptions, 0, 0);
        systemItem = new Link(GameState.intern("System"), GameState.systemOptions, GameState.systemOptions.length, 0);
        GameState.intern("WIN QUOTES");
        fightLogItem = new Link(GameState.intern("FIGHT LOG"), GameState.noOptions, 0, -11);
        resolutionMenuItem = new Link(GameState.intern("Resolution"), GameState.noOptions, 0, 0);
        fullScreenItem = new Link(GameState.intern("Full Screen"), GameState.toggleOptions, 2, 0);
        languageItem = new Link(GameState.intern("Language"), languageLabels, 4, 0);
        basicsItem = new Link(GameState.intern("BASICS"), GameState.noOptions, 0, -7);
        leaderboardsItem = new Link(GameState.intern("LEADERBOARDS"), GameState.noOptions, 0, -13);
        continueJourneyItem = new Link(GameState.intern("Continue Journey"), GameState.noOptions, 0, -82);
        changeFighterItem = new Link(GameState.intern("Create/Change Fighter"), GameState.noOptions, 0, -81);
        upgradesItem = new Link(GameState.intern("UPGRADES"), GameState.noOptions, 0, -83);
        saveItem = new Link(GameState.intern("__SAVE__"), GameState.noOptions, 0, -90);
        endJourneyItem = new Link(GameState.intern("End This Journey"), GameState.noOptions, 0, -80);
        exitItem = new Link(GameState.intern("Exit"), GameState.noOptions, 0, -89);
        combosItem = new Link(GameState.intern("COMBOS"), GameState.noOptions, 0, 13);
        fighterTagItem = new Link(GameState.intern("FighterTag"), fighterTagLabels, 1, 0);
        // These two take null for the option array, where other items with no options use
        // Game.noOptions. Code that reads their options must allow null. Both objects also appear
        // in trainingMenuItems and comboRecordItems.
        fighter1Item = new Link(GameState.intern("Fighter 1"), null, 0, 0);
        fighter2Item = new Link(GameState.intern("Fighter 2"), null, 0, 0);
        opponentStateItem = new Link(GameState.intern("Opponent State"), GameState.opponentStateOptions,
                GameState.opponentStateOptions.length, 0);
        startingPositionItem = new Link(GameState.intern("Starting Position"), GameState.startingPositionOptions,
                GameState.startingPositionOptions.length, 0);
        startingHealthItem = new Link(GameState.intern("Starting Health"), GameState.startingHealthOptions,
                GameState.startingHealthOptions.length, 0);
        comboTargetItem = new Link(GameState.intern("Combo Target"), GameState.comboTargetOptions,
                GameState.comboTargetOptions.length, 0);
        stageItem = new Link(GameState.intern("Stage"), GameState.noOptions, 0, 0);
        comboChallengeItem = new Link(GameState.intern("COMBO CHALLENGE"), GameState.noOptions, 0, 210);
        recordComboItem = new Link(GameState.intern("RECORD A COMBO"), GameState.noOptions, 0, 211);
        onlineCombosItem = new Link(GameState.intern("ONLINE COMBOS"), GameState.noOptions, 0, 212);
        comboLogItem = new Link(GameState.intern("COMBO LOG"), GameState.noOptions, 0, -11);
        customQuotesItem = new Link(GameState.intern("CUSTOM QUOTES"), GameState.toggleOptions, 2, 1);
        shopRows = new Vector<>();
        // This holds the same Link objects as the fields above. Its 12 entries match the length of
        // menuItems.
        mainMenuItems = new Link[]{
                journeyItem, singlePlayerItem, multiPlayerItem, netPlayItem, trainingItem, tutorialItem,
                optionsItem, clearItem, colorEditItem, creditsItem, extraContentItem, quitItem};
        mainMenuSlots = new Link[16];
        tutorialItems = new Link[]{
                new Link(GameState.intern("1.BASIC OFFENSE"), GameState.noOptions, 0, 58),
                new Link(GameState.intern("2.BASIC DEFENSE"), GameState.noOptions, 0, 59),
                new Link(GameState.intern("3.SPECIALS AND POWERS"), GameState.noOptions, 0, 60),
                new Link(GameState.intern("4.COMBO SYSTEM"), GameState.noOptions, 0, 61),
                new Link(GameState.intern("5.RECOVERY"), GameState.noOptions, 0, 62),
                new Link(GameState.intern("6.BLOCKING"), GameState.noOptions, 0, 63),
                backOption};
        // The online options of the net play menu, the room form (37) and the join form (20): the
        // roster and stage pickers are the ones the menus fill (initFighterList; the join form's
        // SEARCH reads the character picked as serverSetting); the match types
        // (cycled by the lobby's button 42, 3 in the lobby and 2 in rooms) and the round time have
        // no option names in the code.
        GameState.matchTypes = new InternedName[]{GameState.intern("RANKED"), GameState.intern("FRIENDLY"), GameState.intern("ANY")};
        GameState.matchTypeIcons = new float[][]{GameEngine.challengeIcon, GameEngine.readyIcon, GameEngine.optionsIcon};
        GameState.matchTypeItem = new Link(GameState.intern("Match Type"), GameState.matchTypes, 2, 0);
        GameState.roundTimeItem = new Link(GameState.intern("Round Time"), GameState.noOptions, 0, 0);
        GameState.roomSpeedItem = new Link(GameState.intern("Speed"), GameState.noOptions, 0, 0);
        GameState.characterItem = GameState.serverSetting = GameState.fighterPicker;
        GameState.roomStageItem = stageItem;
        // The repeated entries are one object each: frameDelayItem fills five slots and backButton
        // three. Any state kept on a Link changes in all of its slots at once. The array has 15
        // entries.
        netplayItems = new Link[]{
                new Link(GameState.intern("RANKED MATCH"), GameState.noOptions, 0, -8),
                new Link(GameState.intern("CREATE A ROOM"), GameState.noOptions, 0, -22),
                new Link(GameState.intern("JOIN A ROOM"), GameState.noOptions, 0, -20),
                new Link(GameState.intern("LEADERBOARDS"), GameState.noOptions, 0, -12),
                statusItem,
                GameState.matchTypeItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                frameDelayItem,
                fightLogItem,
                backButton,
                backButton,
                backButton};
        onlineReplaysItem = new Link(GameState.intern("ONLINE REPLAYS"), GameState.noOptions, 0, -17);
        winQuotesItem = new Link(GameState.intern("WIN QUOTES"), GameState.noOptions, 0, -19);
        versusEndItems = new Link[]{
                new Link(GameState.intern("Rematch"), GameState.noOptions, 0, -201),
                new Link(GameState.intern("Change Fighter"), GameState.noOptions, 0, -202),
                new Link(GameState.intern("End Versus Play"), GameState.noOptions, 0, -203),
                new Link(GameState.intern("Upload Last Match"), GameState.noOptions, 0, -204)};
        // continueItem, gamepadSetupItem, commandListItem and backButton are shared with other
        // menus, not copied. Changing one of them changes it in every menu that lists it.
        pauseMenuItems = new Link[]{
                continueItem, gamepadSetupItem, commandListItem, GameState.pauseSettingsItem,
                backButton, backButton, backButton, backButton};
        // This is zero-length rather than null, so a loop over it does nothing and .length is 0.
        noItems = new Link[0];
        // 19 entries, of which the last 16 are the same backButton object.
        profileMenuItems = new Link[]{
                fighterTagItem, gamepadSetupItem, GameState.controlLayoutItem,
                backButton, backButton, backButton, backButton, backButton, backButton, backButton, backButton,
                backButton, backButton, backButton, backButton, backButton, backButton, backButton, backButton};
        createRoomItems = new Link[]{
                createItem, roomNameItem, GameState.roomRoundsItem, GameState.matchTypeItem, GameState.roundTimeItem,
                GameState.roomStageItem, GameState.roomSpeedItem, GameState.roomVisibilityItem, roomPasswordItem, backButton};
        trainingMenuItems = new Link[]{
                continueItem,
                new Link(GameState.intern("Restart Fight"), GameState.noOptions, 0, -2),
                commandListItem, fighter1Item, fighter2Item, GameState.dummyActionItem, GameState.dummyGuardItem,
                GameState.dummyRecoveryItem, GameState.fighter1ColorItem, GameState.fighter2ColorItem, GameState.powerBarItem,
                GameState.healthRefillItem, GameState.controlLayoutItem, GameState.hitboxItem, GameState.damageInfoItem,
                GameState.inputLogItem, GameState.gameSpeedItem, stageItem, GameState.musicItem, GameState.inputDisplayItem,
                gamepadSetupItem, backOption};
        comboRecordItems = new Link[]{
                new Link(GameState.intern("RECORD A COMBO"), GameState.noOptions, 0, -4),
                new Link(GameState.intern("Select Combo"), GameState.noOptions, 0, -11),
                opponentStateItem, startingPositionItem, startingHealthItem, comboTargetItem, fighter1Item, fighter2Item,
                GameState.fighter1ColorItem, GameState.fighter2ColorItem, GameState.inputDisplayItem,
                gamepadSetupItem, commandListItem, backOption};
        comboPauseItems = new Link[]{
                continueItem,
                new Link(GameState.intern("Select Combo"), GameState.noOptions, 0, -11),
                commandListItem, stageItem, GameState.inputDisplayItem, gamepadSetupItem,
                backButton};
        controllerItems = new Link[]{
                new Link(GameState.intern("Customize"), GameState.noOptions, 0, -11),
                new Link(GameState.intern("Set Defaults"), GameState.noOptions, 0, -1),
                backButton};
        // "Button Size" and "Pad Size" share the one sizeLabels array. For reference,
        // sizeLabels[15] is "100" and opacityLabels[3] is "70".
        gamepadSetupItems = new Link[]{
                new Link(GameState.intern("Type"), padTypeLabels, padTypeLabels.length, 0),
                new Link(GameState.intern("Button Size"), sizeLabels, sizeLabels.length, 15),
                new Link(GameState.intern("Pad Size"), sizeLabels, sizeLabels.length, 15),
                new Link(GameState.intern("Opacity"), opacityLabels, opacityLabels.length, 3),
                new Link(GameState.intern("Set Defaults"), GameState.noOptions, 0, -1),
                backButton};
        achievementMenuItems = new Link[]{
                new Link(GameState.intern("ACHIEVEMENTS"), GameState.noOptions, 0, -301),
                new Link(GameState.intern("LEADERBOARDS (RANKED)"), GameState.noOptions, 0, -302),
                new Link(GameState.intern("LEADERBOARDS (ETERNAL)"), GameState.noOptions, 0, -303),
                backButton};
        // The main menu's rows (resetScreen, screen 1): the twelve above and, before QUIT GAME, its
        // own rows that handleTap answers there: BLUETOOTH MODE (-112), the achievements (7 opens
        // screen 29, achievementMenuItems), Watch Video (-99) and REMOVE ADS (-88). mainMenuItems
        // names the list shown, whose selected row titles the sub-menus.
        System.arraycopy(mainMenuItems, 0, mainMenuSlots, 0, 11);
        mainMenuSlots[11] = new Link(GameState.intern("BLUETOOTH MODE"), GameState.noOptions, 0, -112);
        mainMenuSlots[12] = new Link(achievementMenuItems[0].ref, GameState.noOptions, 0, 7);
        mainMenuSlots[13] = watchVideoItem;
        mainMenuSlots[14] = removeAdsItem;
        mainMenuSlots[15] = quitItem;
        mainMenuItems = mainMenuSlots;
        // Get Medals opens the medal shop (34) from the SINGLE PLAYER menu (-110), where its Back
        // returns (screen 20).
        getMedalsItem = new Link(GameState.intern("Get Medals"), GameState.noOptions, 0, -87);
        // Fifteen entries, the same count as the controllerSetupItems rows before "DETECT
        // CONTROLLERS". Indices 0 and 1 both give 0, and each value from 1 to 13 appears exactly
        // once.
        buttonOffsets = new int[]{0, 0, 5, 6, 7, 8, 1, 2, 3, 4, 9, 10, 11, 12, 13};
        // This is the inverse of buttonOffsets for values 1 to 13. For example, buttonOffsets[6]
        // is 1 and controlItemMap[1] is 6, and buttonOffsets[2] is 5 and controlItemMap[5] is 2.
        // Index 0 holds -1 because buttonOffsets maps both 0 and 1 to 0, so 0 has no single
        // source. Change both tables together.
        controlItemMap = new int[]{-1, 6, 7, 8, 9, 2, 3, 4, 5, 10, 11, 12, 13, 14};
        // Each row's position in this array is its index. Inserting or moving a row shifts every
        // later index, and buttonOffsets and controlItemMap are fixed tables that do not move with
        // it.
        controllerSetupItems = new Link[]{
                new Link(GameState.intern("Side"), playerSideLabels, playerSideLabels.length, 0),
                new Link(GameState.intern("Controller"), GameState.noOptions, 2, 0),
                new Link(GameState.intern("Walk Left"), walkLeftKeyLabels, walkLeftKeyLabels.length, 0),
                new Link(GameState.intern("Walk Right"), walkRightKeyLabels, walkRightKeyLabels.length, 0),
                new Link(GameState.intern("Jump"), jumpKeyLabels, jumpKeyLabels.length, 0),
                new Link(GameState.intern("Crouch"), crouchKeyLabels, crouchKeyLabels.length, 0),
                new Link(GameState.intern("SL (Slash)"), slashKeyLabels, slashKeyLabels.length, 0),
                new Link(GameState.intern("BS (Big Slash)"), bigSlashKeyLabels, bigSlashKeyLabels.length, 0),
                new Link(GameState.intern("K  (Kick)"), kickKeyLabels, kickKeyLabels.length, 0),
                new Link(GameState.intern("PW (Throw)"), throwKeyLabels, throwKeyLabels.length, 0),
                new Link(GameState.intern("SL+BS (Recovery)"), recoveryKeyLabels, recoveryKeyLabels.length, 0),
                new Link(GameState.intern("SL+K (Block)"), blockKeyLabels, blockKeyLabels.length, 0),
                new Link(GameState.intern("BS+PW (Meditate)"), meditateKeyLabels, meditateKeyLabels.length, 0),
                new Link(GameState.intern("Pause/Menu"), menuKeyLabels, menuKeyLabels.length, 0),
                new Link(GameState.intern("Chat/Options"), chatKeyLabels, chatKeyLabels.length, 0),
                new Link(GameState.intern("DETECT CONTROLLERS"), GameState.noOptions, 0, -2),
                new Link(GameState.intern("Set Defaults"), GameState.noOptions, 0, -1),
                backButton};
        upgradeItems = new Link[]{
                new Link(GameState.intern("SMENU_REWARDS0"), GameState.noOptions, 0, -71),
                new Link(GameState.intern("SMENU_REWARDS1"), GameState.noOptions, 0, -72),
                new Link(GameState.intern("SMENU_REWARDS2"), GameState.noOptions, 0, -73),
                new Link(GameState.intern("SMENU_REWARDS3"), GameState.noOptions, 0, -74),
                new Link(GameState.intern("SMENU_REWARDS4"), GameState.noOptions, 0, -75)};
        slotItems = new Link[]{
                new Link(GameState.intern("1. <EMPTY SLOT>"), GameState.noOptions, 0, 110),
                new Link(GameState.intern("2. <EMPTY SLOT>"), GameState.noOptions, 0, 111),
                new Link(GameState.intern("3. <EMPTY SLOT>"), GameState.noOptions, 0, 112),
                new Link(GameState.intern("4. <EMPTY SLOT>"), GameState.noOptions, 0, 113),
                new Link(GameState.intern("5. <EMPTY SLOT>"), GameState.noOptions, 0, 114),
                backButton};
        comboItems = new Link[]{
                comboChallengeItem, recordComboItem, comboLogItem, backButton};
        // Ten entries, the same length as fighterToSlot and the slot tables below.
        fighterSlots = new Link[10];
        fighterMenuItems = new Link[32];
        // These statics are not declared in this class, so they come from Engine or above it. The
        // superclass initializes first, so the values assigned here replace any it set.
        menuLabels = new String[4];
        fighterStats = new int[8][2];
        currentScene = null;
        hoverText = "";
        sceneScale = 320.0F;
        fighterView = new FighterView();
        titleNames = new String[16];
        commandLog = "";
        resetTimer = 6400;
        backgroundSprite = "tile";
        splashTexture = "splash";
        endingFighter = -1;
        comboSequences = new String[10][10];
        upgradeSnapshot = new StatBlock();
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
        flagNames = new Vector<>(100);
        // The medal shop's products (screen 34), a list of its own beside shopRows.
        sceneQueue = new Vector<>();
    }

    public static int colorFont;
    public static int menuTimerB;
    public static int gameFont;
    public static int menuRowFont;
    public static int oreFont;
    public static int comboFont;
    public static int tutorialFont;
    public static int bonusMultiplier;
    public static int highlightBits;
    public static float viewRotation;
    public static int arialFont;
    public static int smallFont;
    public static int symbolFont;
    public static MenuScreen trainingMenu = new MenuScreen(GameState.label("TRAINING MENU"), 25, 25, 190, 200, 25, 0.32F, 2);
    public static MenuScreen extraMenuZ = new MenuScreen(null, 25, 60, 200, 150, 24, 0.32F, 2);
    public static int[] highlightFlags = new int[2];
    public static Link[] buttonRowsP = new Link[5];
    public static String backgroundSprite;
    public static String splashTexture;
    public static FighterView fighterView;
    public static Link[] continueOptions = new Link[17];
    public static String pendingText;
    public static int pendingCount;

    public static void applyFightSetup() {
        GameState2 dummy = GameState.fighters[1];
        for (int i = 0; i < 32; i++) {
            dummy.flags[i] = false;
        }
        GameState.fighters[0].computerControlled = false;
        GameEngine.inputCounts[1] = 0;
        GameState2 opponent = GameState.fighters[1];
        Link comboLink = trainingMenu.findItemByName("Powers 1");
        int secondAction = -1;
        // Fighter and style selection is applied only when the "Powers 1" item exists and holds a
        // non-negative value.
        if ((comboLink != null ? comboLink.minCount : -1) >= 0) {
            GameState2[] gs = GameState.fighters;
            // Styles can be applied directly only once a model is loaded. Before that, only the
            // indices are stored.
            if (gs[0].bundle != null) {
                FighterStyles.apply(gs[0], GameState.player1StyleOption.minCount);
                FighterStyles.apply(GameState.fighters[1], GameState.player2StyleOption.minCount);
            } else {
                gs[0].styleIndex = GameState.player1StyleOption.minCount;
                GameState.fighters[1].styleIndex = GameState.player2StyleOption.minCount;
            }
            int[] ov = rosterFighters;
            int val3 = ov[fighter1Item.minCount];
            int val4 = ov[fighter2Item.minCount];
            // The selection is flagged as changed whenever either side's fighter differs from the
            // stored id.
            if (GameState.current.fighterIds[0] != val3) {
                GameLoader.markSelectionChanged();
            }
            if (GameState.current.fighterIds[1] != val4) {
                GameLoader.markSelectionChanged();
            }
            GameState state = GameState.current;
            int[] ids = state.fighterIds;
            ids[0] = val3;
            ids[1] = val4;
            // Both variants reset to 0 before loading, so a same-character match starts from
            // variant 0 on side one.
            int[] variants = state.variantIndices;
            variants[0] = 0;
            variants[1] = 0;
            MatchLoader.load(GameState.characterAssets[GameState.current.fighterIds[0]],
                    GameState.characterAssets[GameState.current.fighterIds[1]]);
            // same character on both sides: give the second one another variant
            if (val3 == val4) {
                GameState2[] gs2 = GameState.fighters;
                if (gs2[0].appearance == 0 && gs2[1].appearance == 0) {
                    int[] sideVariants = GameState.current.variantIndices;
                    // With variant 0 and three variants for this character, side two gets (0 + 1)
                    // % 3 = 1. This only happens when both fighters use appearance 0. It requires
                    // variantCounts[val3] to be at least 1.
                    sideVariants[1] = (sideVariants[0] + 1) % GameState.variantCounts[val3];
                }
            }
        }
        // zero-out all match stats
        for (int i = 0; i < 32; i++) {
            opponent.flags[i] = false;
        }
        GameEngine.inputCounts[1] = 0;
        GameState.current.trainingMode = GameState.trainingModeOption.minCount;
        // In this mode the dummy's actions, training settings and difficulty are left as they
        // were.
        if (GameState.instance.gameMode == 24576) {
            return;
        }
        Link action1 = trainingMenu.findItemByName("Action 1");
        int firstAction;
        // A missing item reads as -1, which matches neither action case below.
        if (action1 != null) {
            firstAction = action1.minCount;
        } else {
            firstAction = -1;
        }
        Link action2 = trainingMenu.findItemByName("Action 2");
        if (action2 != null) {
            secondAction = action2.minCount;
        }
        if (firstAction == 2) {
            GameEngine.replayWritePos = 0;
            dummy.recording = true;
        } else if (firstAction == 3) {
            GameEngine.replayReadPos = 0;
        }
        GameState.fighters[0].computerControlled = false;
        dummy.computerControlled = true;
        dummy.idleMode = firstAction;
        dummy.guardMode = secondAction;
        GameState.current.firstTrainingSetting = GameState.firstTrainingOption.minCount;
        GameState.current.secondTrainingSetting = GameState.secondTrainingOption.minCount;
        GameState.current.thirdTrainingSetting = GameState.thirdTrainingOption.minCount;
        updatePlayerMode(GameState.fighters[0], false);
        GameState.current.setupDone = true;
        GameEngine.replayReadPos = 0;
        // Index 1 ^ localPlayerIndex picks the side not played locally: 0 gives 1 and 1 gives 0.
        // Only that side gets the menu difficulty.
        GameState.fighters[1 ^ GameState.localPlayerIndex].ai.difficulty = GameState.difficultyOption.minCount;
    }

    public static void deleteCurrentFighter() {
        GameState.instance.playerUnit.reset();
        int slot;
        // activeRecord must be one of the five records. If it is not, slot ends at 5 when it
        // indexes slotItems.
        for (slot = 0; slot < 5; slot++) {
            GameState state = GameState.current;
            if (state.units[slot] == state.playerUnit) {
                break;
            }
        }
        // Labels are one-based, so index 2 shows "3. <EMPTY SLOT>".
        slotItems[slot].ref = InternedName.intern(String.format(GameState.translate("%d. <EMPTY SLOT>"), Integer.valueOf(slot + 1)));
    }

    public static boolean showFighterMenu() {
        UnitRecord player = GameState.instance.playerUnit;
        if (player == null || player.slot < 0 || player.energy < 0) {
            // no usable active fighter: pick the first usable slot
            GameState.current.activeSlot = -1;
            for (int slot = 0; slot < 5; slot++) {
                GameState state = GameState.current;
                UnitRecord p = state.records[slot];
                if (p != null && p.slot >= 0 && p.energy >= 0) {
                    state.activeSlot = slot;
                    break;
                }
            }
        }
        GameState state = GameState.current;
        int activeSlot = state.activeSlot;
        int itemCount;
        if (activeSlot < 0) {
            int slot = 0;
            // A usable slot was not found, so this reuses the first slot that is empty or holds an
            // uncreated record (slot < 0). It requires at least one such slot among the five;
            // otherwise activeSlot stays -1 when it is indexed below.
            while (slot < 5) {
                UnitRecord p = GameState.instance.unitSlots[slot];
                if (p != null && p.slot >= 0) {
                    slot++;
                    continue;
                }
                if (p == null) {
                    GameState.instance.unitSlots[slot] = new UnitRecord();
                }
                GameState.current.activeSlot = slot;
                break;
            }
            GameState gameState = GameState.current;
            gameState.playerUnit = gameState.units[gameState.activeSlot];
            (buttonRowsP[0] = changeFighterItem).ref = InternedName.intern("Create a Fighter");
            // A slot of -1 marks the record as not yet created, so showFighterMenu treats it as
            // unusable on the next call.
            GameState.instance.playerUnit.slot = -1;
            itemCount = 1;
        } else {
            state.playerUnit = state.units[activeSlot];
            Link[] rows = buttonRowsP;
            rows[0] = continueJourneyItem;
            rows[1] = upgradesItem;
            rows[2] = changeFighterItem;
            UnitRecord record = state.playerUnit;
            // SAVE is offered only when points exceed 100 and the record has moved more than 5
            // from its base stats.
            if (record.width > 100 && record.distanceTo(record.backup) > 5) {
                itemCount = 4;
                Link item = buttonRowsP[3] = saveItem;
                int savesLeft = GameState.instance.playerUnit.saves;
                // More than one save left shows the count, exactly one uses the singular text, and
                // none shows a price of 1000 medals.
                item.name = savesLeft > 1 ? String.format(GameState.translate("%d Saves Left"), Integer.valueOf(GameState.instance.playerUnit.saves))
                        : savesLeft == 1 ? GameState.translate("1 Save Left") : String.format(GameState.translate("%d Medals"), Integer.valueOf(1000));
                saveItem.maxCount = 0;
                saveItem.ref.canonical = GameState.translate("SAVE");
                GameState gameState = GameState.current;
                UnitRecord current = gameState.playerUnit;
                // The threshold rises by 50 with each warning. With two warnings shown, the gain
                // over backup must reach 100 before SAVE is highlighted and warned again. With
                // no warnings yet, any gain of zero or more triggers it.
                if (current.width - current.backup.width >= gameState.saveWarnings * 50) {
                    saveItem.ref.canonical = StringUtils.builder("&1").append(GameState.translate("SAVE")).toString();
                    GameState.current.saveWarnings++;
                    GameState.showMessage(GameState.translate("&4WARNING!&7\rIf you lose a fight in Journey Mode,\ryour stats will be reverted back to last save point!\rSo please SAVE wisely!"),
                            40, 0);
                }
            } else {
                itemCount = 3;
            }
            changeFighterItem.ref = InternedName.intern("Create/Change Fighter");
            fighterView.show(GameState.instance.playerUnit);
            viewRotation = -1.0F;
        }
        // Back always takes the slot after the last item, so buttonRowsP needs at least five
        // entries.
        buttonRowsP[itemCount] = backButton;
        GameLoader.playCue();
        // The count includes the back item: 1 + 1 when creating a fighter, or 3 or 4 + 1
        // otherwise.
        actionMenu.setItems(23, buttonRowsP, itemCount + 1);
        actionMenu.selectedIndex = 0;
        return true;
    }

    public static boolean showContinueMenu() {
        UnitRecord record = GameState.instance.playerUnit;
        int hasProgress;
        if (record.reserved == 0 && record.distanceTo(record.backup) <= 5) {
            hasProgress = 0;
        } else {
            hasProgress = 1;
        }

        extraMenuZ.itemCount = 0;
        tryAgainItem.ref = InternedName.intern("Try again");

        GameState state = GameState.current;
        state.resultChoice = 0;
        if (state.gameMode == 17) {
            // game over
            if (state.continueAllowed != 0) {
                showBackground(true, 0);
                int continues = GameState.current.continues;
                int itemCount;
                // Having continues halves both prices: 500 and 250 medals instead of 1000 and 500.
                if (continues > 0) {
                    (continueOptions[0] = tryAgainItem).name = continues == 1 ? GameState.translate("1 Continue")
                            : String.format(GameState.translate("%d Continues"), Integer.valueOf(GameState.current.continues));
                    GameState.continueCostHigh = 500;
                    GameState.continueCostLow = 250;
                    itemCount = 1;
                } else {
                    GameState.continueCostHigh = 1000;
                    GameState.continueCostLow = 500;
                    itemCount = 0;
                }
                GameState gameState = GameState.state;
                // The high-cost option is left out when the active fighter's id is 8.
                if (gameState.fighterIds[gameState.activeFighterIndex] != 8) {
                    (continueOptions[itemCount] = skipItem).name = String.format(GameState.translate("%d Medals"), Integer.valueOf(GameState.continueCostHigh));
                    itemCount++;
                }
                (continueOptions[itemCount++] = decreaseDifficultyItem).name = String.format(GameState.translate("%d Medals"), Integer.valueOf(GameState.continueCostLow));
                (continueOptions[itemCount++] = halfHealthItem).name = decreaseDifficultyItem.name;
                (continueOptions[itemCount++] = maxPowerItem).name = decreaseDifficultyItem.name;
                // The last option keeps its own label and is counted by the + 1. At most six
                // entries are used.
                continueOptions[itemCount] = endArcadeItem;
                extraMenuZ.setItems(21, continueOptions, itemCount + 1);
                extraMenuZ.selectedIndex = 0;
                return true;
            }
            // Without an allowed continue, the screen changes and state is saved. The false return
            // tells the caller no menu was shown.
            changeScreen(18);
            GameLoader.saveProfile();
            return false;
        }
        GameLoader.playCue();
        float medals = GameState.instance.credits;
        float baseCost = 1000.0F;
        // Fewer than 1000 medals removes the progress option whatever the record's state.
        if (medals < 1000.0F) {
            hasProgress = 0;
        }
        if (hasProgress != 0) {
            buttonRowsP[extraMenuZ.itemCount++] = tryAgainItem;
            if (GameState.instance.playerUnit.stage == 0) {
                tryAgainItem.ref = InternedName.intern("Continue Journey");
            }
        }
        // The price label is set even when tryAgainItem is not listed. Records above 1200 points pay
        // 1500 instead of 1000.
        float cost = GameState.instance.playerUnit.width > 1200 ? 1500.0F : baseCost;
        tryAgainItem.name = String.format(GameState.translate("%d Medals"), Integer.valueOf((int) cost));
        pendingText = "";
        pendingCount = 0;
        if (hasProgress != 0) {
            saveAndExitItem.name = String.format(GameState.translate("%d Medals"), Integer.valueOf(2500));
            buttonRowsP[extraMenuZ.itemCount++] = saveAndExitItem;
        }
        // Unlike the game-over branch, no extra trailing item is added, so the count passes
        // through unchanged.
        buttonRowsP[extraMenuZ.itemCount++] = GameState.instance.playerUnit.reserved == 1 ? endJourneyItem : exitItem;
        MenuScreen menu = extraMenuZ;
        menu.setItems(21, buttonRowsP, menu.itemCount);
        extraMenuZ.selectedIndex = 0;
        ActionEffects.addScore(0);
        return true;
    }

    public static void loadFonts() {
        GameLoader.platform.reset();
        // Only Chinese replaces splashTexture and backgroundSprite; other languages keep their existing
        // values. lastRoom holds the CJK font handle, or -1 when none is loaded.
        if (GameEngine.languageCode.equals("cn")) {
            splashTexture = "splash_cn";
            backgroundSprite = "tile_cn";
            lastRoom = GameLoader.platform.loadFont("chinese", "font_cn", null, -1, -1, -1.0F, 0.0F, 0, 1.0F, 2048, 2048, null);
        } else if (GameEngine.languageCode.equals("ja")) {
            lastRoom = GameLoader.platform.loadFont("japanese", "font_jap", null, -1, -1, -1.0F, 0.0F, 0, 1.2F, 2048, 2048, null);
        } else {
            lastRoom = -1;
        }
        GameLoader.platform.loadTexture(splashTexture, true, 0);
        arialFont = GameLoader.platform.loadFont("arial", "impact", null, -1, -1, 1.0F, 0.0F, 0, 1.0F, 512, 512, null);
        colorFont = GameLoader.platform.loadFont("clrfnt", "colorfnt", null, -1, -1, -2.5F, -1.0F, 0, 0.55F, 512, 512, null);
        menuTimerB = GameLoader.platform.loadFont("red", "fontred", null, -1, -1, 0.0F, 0.0F, 0, 0.35F, 512, 512, null);
        oreFont = GameLoader.platform.loadFont("ore", "fontore", null, -1, -1, 0.0F, 0.0F, 0, 0.225F, 512, 512, null);
        gameFont = GameLoader.platform.deriveFont("game", oreFont, 0, 0.225F);
        // Screens 320 pixels wide or less get a dedicated 256x256 bitmap font instead of a scaled
        // arial.
        if (GameEngine.screenWidth <= 320) {
            smallFont = GameLoader.platform.loadFont("mini", "mini", null, -1, -1, 0.0F, 0.0F, 0, 0.5F, 256, 256, null);
        } else {
            smallFont = GameLoader.platform.deriveFont("mini", arialFont, 0, 0.225F);
        }
        // The CJK font is attached as a fallback to each Latin font, each with its own scale, so
        // CJK text renders in them.
        if (lastRoom >= 0) {
            GameLoader.platform.attachFallback(arialFont, lastRoom, 0, 1.2F);
            GameLoader.platform.attachFallback(colorFont, lastRoom, 0, 0.7F);
            GameLoader.platform.attachFallback(smallFont, lastRoom, 0, 0.3F);
            GameLoader.platform.attachFallback(menuTimerB, lastRoom, 0, 0.6F);
            GameLoader.platform.attachFallback(oreFont, lastRoom, 0, 0.25F);
            menuRowFont = GameLoader.platform.deriveFont("menu", lastRoom, 0, 0.25F);
            tutorialFont = GameLoader.platform.deriveFont("tutorial", lastRoom, 0, 0.7F);
        } else if (!GameEngine.languageCode.equals("en")) {
            menuRowFont = GameLoader.platform.deriveFont("menu", arialFont, 0, 0.2F);
            tutorialFont = GameLoader.platform.deriveFont("tutorial", colorFont, 0, 0.55F);
            GameLoader.platform.attachFallback(menuTimerB, colorFont, 0, 1.0F);
        } else {
            menuRowFont = GameLoader.platform.deriveFont("menu", oreFont, 0, 0.225F);
            tutorialFont = GameLoader.platform.deriveFont("tutorial", colorFont, 0, 0.55F);
        }
        symbolFont = GameLoader.platform.loadFont("symbols", "icons", "^]>)|(<[ABCDEFGH89632147 =QWKLMN????????TYUI#$", 8, 16, 1.0F, 1.0F, 0, 0.5F, 512, 1024, null);
        GameLoader.platform.loadTexture(backgroundSprite, false, 0);
        GameLoader.platform.loadTexture("menus", false, 0);
        GameLoader.platform.loadTexture("bgsel", false, 0);
        // All 16 pool entries must exist before entry 15 is used for effects and the combo font.
        for (int i = 0; i < 16; i++) {
            if (Batch.POOL[i] == null) {
                Batch.POOL[i] = new Batch();
            }
        }
        // Guarded by a null check, so the sprite sheet and fx textures load only once across
        // calls. A load exception is printed and not rethrown.
        if (Batch.POOL[15].indices == null) {
            try {
                GameLoader.loadFkoSet(15, "fxsp", 1.0F);
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
            Batch.POOL[15].indices[0] = GameLoader.platform.loadTexture("fx1", false, 0);
            Batch.POOL[15].indices[1] = GameLoader.platform.loadTexture("fx2", false, 0);
            Batch.POOL[15].indices[2] = GameLoader.platform.loadTexture("fx3", false, 0);
        }
        highlightFlags[0] = GameLoader.platform.loadTexture("star0", false, 0);
        highlightFlags[1] = GameLoader.platform.loadTexture("star1", false, 0);
        bonusMultiplier = GameLoader.platform.loadTexture("mute", false, 0);
        highlightBits = GameLoader.platform.loadTexture("ignore", false, 0);
        for (int i = 0; i < 16; i++) {
            ScriptRunner.imageTable[i] = GameLoader.platform.loadTexture("vsbg" + i, false, 0);
        }
        // This must follow the fx block because it draws from Batch.POOL[15].
        comboFont = GameLoader.platform.loadFont("combo", null, "0123456789H ", 220, -1, 1.0F, 0.0F, 0, 0.5F, 0, 0, Batch.POOL[15]);
        ServerConnection.localPlayer.z = 0;
        GameState.applyBoxStyle(boxPositions[6], GameEngine.titleBoxStyle);
        GameState.applyBoxStyle(boxPositions[3], GameEngine.commonBoxStyle);
        GameState.applyBoxStyle(boxPositions[1], GameEngine.sideBoxStyle);
        GameState.applyBoxStyle(boxPositions[2], GameEngine.innerBoxStyle);
        GameState.applyBoxStyle(boxPositions[5], GameEngine.accentBoxStyle);
        GameState.applyBoxStyle(boxPositions[0], GameEngine.mainBoxStyle);
        // Positions 3 and 4 share the common box style.
        GameState.applyBoxStyle(boxPositions[4], GameEngine.commonBoxStyle);
        GameState.applyBoxStyle(boxPositions[7], GameEngine.extraBoxStyle);
    }

	public static boolean comboMode;
	public static long lastVisitTime;
	public static int passwordReset;
	public static MenuScreen activeMenu;
	public static int hintId;
	public static MenuScreen gamepadSetupMenu = new MenuScreen(GameState.label("GAMEPAD SETUP"), 25, 25, 180, 125, 18, 0.22F, 2);
	public static String email = "";
	public static boolean registered = false;
	public static InternedName[] buttonNames;
	public static String commandLog;
	public static String[][] comboSequences;

	public static void loadSettings()
	{

		for (int slot = 0; slot < 10; slot++)
			for (int ch = 0; ch < 3; ch++)
				GameState.current.colorMatrix[slot][ch][ch] = 100;

		// derive a default UI scale from the screen proportions
		int	w = (int) (GameEngine.screenWidth * 108.0F * 100.0F / (GameEngine.screenHeight * 240.0F)),
			f = w > 125 ? 12500 / w : 100;
		
		// Stays 1.0 unless the derived value matches one of the scale options below.
		GameEngine.uiScale = 1.0F;
		// Rounds down to a multiple of 5 so it can equal a scale option's text; for example,
		// 3200x1080 gives w=133, f=12500/133=93, then 90.
		f = f / 5 * 5;
	
		for (int n = 0, lim = sizeLabels.length;  n < lim; n++)
		{
			if (sizeLabels[n].text.equals(String.valueOf(f)))
				GameEngine.uiScale = f * 0.01F;
		}
		Platform.dragStart = GameEngine.uiScale;
	
		PlayerInfo p = ServerConnection.localPlayer;
		
		GameLoader.platform.loadPreferences(p);
		ServerConnection.localPlayer.lastSeen = p.getIntOr("REGION", -1);
		ServerConnection.localPlayer.slotIndex = p.getIntOr("SYS", ServerConnection.localPlayer.slotIndex);
		ServerConnection.longitude = p.getFloat("LONGI", 0.0F);
		ServerConnection.latitude = p.getFloat("LATI", 0.0F);


		GameLoader.useBundle = false;

		// Local hosts keep their address and use kind 2; any other host is replaced by the stored
		// server address.
		if (!ServerConfig.host.equals("localhost") && !ServerConfig.host.startsWith("192.168."))
		{
			ServerConfig.host = p.getString("SRVADR", ServerConfig.defaultHost);
			ServerConnection.serverKind = p.getIntOr("SRVLOC", 0);

			// A stored kind of 1 is never kept; it falls back to 0.
			if (ServerConnection.serverKind == 1)
				ServerConnection.serverKind = 0;
		}
		else
			ServerConnection.serverKind = 2;

		if (!GameEngine.controllersDisabled)
		{
			for (int n = 0; n < GameEngine.controllerCount; n++)
			{
				String buf = p.getRaw(GameEngine.keyboardCodes[n]);

				// The first controller with no stored mapping stops loading, so later controllers
				// keep their current mappings.
				if (buf == null)
					break;
				
				GameLoader.parseInts(buf, GameEngine.slotButtons[n], GameEngine.slotButtons[0].length);
			}

			// The modulo keeps stored sides within the controller count; with more than two or
			// three controllers the stored values are overridden.
			GameEngine.sideControllers[0] = ServerConnection.localPlayer.getIntOr("SIDE0", 0) % GameEngine.controllerCount;
			GameEngine.sideControllers[1] = ServerConnection.localPlayer.getIntOr("SIDE1", 1) % GameEngine.controllerCount;

			if (GameEngine.controllerCount > 2)
				GameEngine.sideControllers[0] = 2;

			if (GameEngine.controllerCount > 3)
				GameEngine.sideControllers[1] = 3;
		}

		// The pad and button sizes default to the uiScale derived above, so that step must come
		// first.
		GameEngine.leftScale = p.getFloat("BUTTSZ", GameEngine.uiScale);
		GameEngine.rightScale = p.getFloat("PADSZ", GameEngine.uiScale);
		GameEngine.padType = p.getIntOr("PADTYP", 0);
		GameEngine.padAlpha = p.getFloat("PADA", 0.7F);
		joinRoomLobby(playerName.length() == 0 ? p.getString("NAME", "") : playerName);
		menuTextP = p.getString("PWD", "");
		password = p.getString("PWD6", "");
		email = p.getString("EMAIL", "");
		registered = p.getIntOr("REG", 0) != 0;
		passwordReset = p.getIntOr("PRESET", 0);
		// With no stored password but a stored UUID, a 6-character id is generated and its hash
		// becomes authToken.
		if ((menuTextP.length() == 0) && (p.getString("UUID", "").length() > 0))
		{
			password = GameLoader.randomId(6);
			menuTextP = GameLoader.hashString(password);
		}
		p.name = playerName;
		p.avatarUrl = ServerConnection.countryCode;
		for (Link item = Link.head; item != null; item = item.next)
		{
			item.minCount = p.getIntOr(item.tag, item.minCount);
		}
		GameState.instance.resolution = p.getString("RESOL", GameEngine.resolutionText);
		GameState.instance.tutorialShown = p.getInt("TUT");
		GameState.instance.queryCount = p.getInt("QRY");
		GameState.current.performance = p.getInt("PRFRM");
		GameState.instance.tagQueryCount = p.getIntOr("TGQRY", 3);
		GameState.instance.versusMatches = p.getInt("VSMATCHES");
		GameState.current.readme = p.getString("README", "");
		GameState.current.frameSkip = p.getInt("FSKIP");
		lastVisitTime = p.getLong("LVT", 0L);
		GameState.current.progressFlags = p.getInt("DEFEATED");
		GameState.current.continues = p.getInt("CONTINUES");
		GameState.current.playerSide = p.getInt("PLSIDEI");
		GameState.current.playerControl = p.getInt("PLCNTRL");
		GameState.current.playerArcade = p.getInt("PLARCA");
		GameState.current.playerPalette = p.getInt("PLPAL");
		GameState.current.customIndex = p.getInt("CUSTOMI");
		GameState.current.secretIndex = p.getInt("SECRETI");
		GameState.current.bossArcade = p.getInt("BOSSARC");
		GameState.current.endings = p.getInt("ENDINGS");
		GameState.current.hardEndings = p.getInt("HARDENDS");
		GameState.current.language = GameEngine.validateLanguage(p.getString("LG", GameState.current.language));
		GameState.current.highExperience = p.getInt("HIGHEXP");
		GameState.instance.arcadeData = p.getInt("ACADATA");
		// A GTIME value that is not a number throws NumberFormatException here.
		GameState.gameTime = Long.parseLong(p.getString("GTIME", "0"));
		GameLoader.parseInts((String)p.values.get("PL"), GameState.current.playerConfig, 2);
		if (GameState.current.playerConfig[0] < 0)
			GameState.current.playerConfig[0] = 0;
		if (GameState.current.playerConfig[1] < 0)
			GameState.current.playerConfig[1] = 0;
		GameLoader.parseInts((String)p.values.get("PLT"), GameState.current.playerTypes, 2);
		GameLoader.parseInts((String)p.values.get("UNLF"), GameState.unlocked, 10);
		GameLoader.parseInts((String)p.values.get("SHADOWB"), GameState.shadowBossesBeaten, 10);
		GameLoader.parseInts((String)p.values.get("UNCOLORS"), GameState.unlockedColors, 10);
		GameLoader.parseInts((String)p.values.get("PLAYC"), GameState.current.playCounts, 10);
		int firstEmpty = -1;
		for (int n = 0; n < 5; n++)
		{
			String buf = p.getString("JRNY" + n, "");
			if (buf.length() == 0)
			{
				if (firstEmpty < 0)
					firstEmpty = n;
				// An empty slot clears its record, except slot 0, which keeps its object.
				if (n > 0)
					GameState.current.journeys[n] = null;
			}
			else
			{
				if (GameState.current.journeys[n] == null)
					GameState.current.journeys[n] = new UnitRecord();
				GameState.current.journeys[n].deserialize(buf, false);

				if (GameState.current.journeys[n].width > 1200)
					GameState.extraUnlocked = true;

				// Loading any journey resets the current journey's step and stage.
				GameState.instance.playerUnit.step = GameState.instance.playerUnit.stage = 0;
			}
		}
		// A character whose unlock source is itself unlocked becomes unlocked and gets bit n set
		// in endings; this needs UNLF and ENDINGS already read above.
		for (int n = 0; n < 10; n++)
			if ((GameState.unlockSources[n] > 0) && (GameState.unlocked[GameState.unlockSources[n]] > 0))
			{
				GameState.current.endings |= 1 << n;
				GameState.unlocked[n] = 1;
			}

		GameState.current.journeySlot = p.getInt("JSLOT");
		for (int pi = 0; pi < 10; pi++)
			GameState.colorLevels[pi] = 0;
		// One color reward per 400 high experience, capped at the number of rewards; 1000 gives
		// two. A negative slot skips that reward.
		int clr = Math.min(GameState.current.highExperience / 400, GameState.colorRewards.length);
		for (int pi = 0; pi < clr; pi++)
			if (GameState.colorRewards[pi][0] >= 0)
				GameState.colorLevels[GameState.colorRewards[pi][0]] = GameState.colorRewards[pi][1];
		String buf = (String)p.values.get("CUSTCL");
		if (buf != null)
			GameLoader.loadColors(buf);
		// 1023 has all ten low bits set, one per character slot, so every hard ending done unlocks
		// everything.
		if (GameState.current.hardEndings == 1023)
		{
			for (int pi = 0; pi < 10; pi++)
				GameState.unlocked[pi] = 1;
			GameState.extraUnlocked = true;
		}
		GameState.current.netStatus = p.getIntOr("NSTATUS", 0);
		String buf2 = (String)p.values.get("ACHIEVE");
		GameLoader.parseInts(buf2, GameState.achievements, GameState.achievements.length);
		commandLog = p.getString("LINKS", "");
		GameState.current.linkReport = p.getString("LKREP", "");
		GameState.current.combosDone = p.getString("COMBODONE", "");
		p.tag = p.getString("FAVLIST", "");
		p.statusLine = p.getString("IGNORELIST", "");
		p.title = p.getString("MUTELIST", "");
		buf2 = (String)p.values.get("CWINQ");
		int len = GameState.winQuotes.length;
		if (buf2 != null)
		{
			StringTokenizer tok = new StringTokenizer(buf2, "|");
			// Quotes are split on '|'; StringTokenizer skips empty tokens, and tokens beyond the
			// array length are ignored.
			for (int ti = 0; (tok.hasMoreTokens()) && (ti < len); ti++)
				GameState.winQuotes[ti] = tok.nextToken();
		}
		GameLoader.platform.setFrameSkip(GameState.current.frameSkip);
		GameState.instance.credits = p.getFloat("COINS", 0.0F);
		int credits = p.getInt("CREDITS");
		// Credits become coins at 5000 each (3 credits give 15000), and the key is removed and
		// saved at once so the conversion happens only once.
		if (credits > 0)
		{
			p.values.remove("CREDITS");
			GameState.instance.credits += credits * 5000;
			GameLoader.platform.savePreferences(p);
		}
		if (GameState.storeLocked)
			GameState.storeItem.minCount = 0;
		// len is reused to count resolution names, which stop at the first empty string.
		len = 0;
		for (int n = 0; n < GameEngine.resolutionNames.length; n++)
		{
			buf2 = GameEngine.resolutionNames[n];
			if (buf2.length() == 0)
				break;
			GameState.resolutionNames[len++] = InternedName.intern(buf2);
		}
		fullScreenItem.minCount = GameState.current.resolution.endsWith("f") ? 1 : 0;
		resolutionMenuItem.options = GameState.resolutionNames;
		resolutionMenuItem.maxCount = resolutionMenuItem.currentCount = len;
		// A trailing "f" marks full screen; it is stripped before matching a name, and with no
		// match minCount stays as loaded.
		buf = GameState.current.resolution.endsWith("f") ? GameState.current.resolution.substring(0, GameState.current.resolution.length() - 1) : GameState.current.resolution;
		for (int n = 0; n < resolutionMenuItem.currentCount; n++)
		{
			if (resolutionMenuItem.options[n].text.equals(buf))
			{
				resolutionMenuItem.minCount = n;
				break;
			}
		}
		languageItem.minCount = GameState.indexOf(GameState.current.language, GameEngine.languageCodes, 4);
		regionItem.minCount	= ServerConnection.localPlayer.lastSeen;
		systemItem.minCount = ServerConnection.localPlayer.slotIndex;
		ServerConnection.localPlayer.values.put("ONLINE", "0");

	}

	public static void onOptionChanged(Link item, int idx)
	{
		if (item == GameState.onlineItem)
		{
			if (GameState.instance.gameMode == 17)
			{
				if (idx == 0)
					ServerConnection.disconnect();
				else
				{

					ServerConnection.localPlayer.netStatus = GameState.current.netStatus;

					hintId = 17;
				}
			}
		}
		else if (item == statusItem)
		{
			GameState.current.netStatus = idx;

			if (ServerConnection.canPlay())
			{

				ServerConnection.localPlayer.netStatus = idx;

			}
		}
		else if (item == roomNameItem || item == roomPasswordItem)
		{
			// CREATE A ROOM: the room's name or password is typed in; the row's one option shows it
			pendingInput = item == roomNameItem ? -1 : -2;
			GameState.showTextInput(item.ref.canonical, "", 256, 15);
		}
		else if (item == flagItem)
		{
			// The country code is the last two characters of the chosen option, upper-cased.
			ServerConnection.countryCode = flagItem.options[flagItem.minCount].canonical.substring(flagItem.options[flagItem.minCount].canonical.length() - 2).toUpperCase();
		}
		else if ((item == GameState.sfxVolumeOption) || (item == GameState.musicVolumeOption))
			GameLoader.platform.setVolumes(GameState.sfxVolumeOption.minCount, GameState.musicVolumeOption.minCount);
		else if (item == GameState.storeItem)
			GameLoader.platform.performAction(0, 0);
		else if ((item == resolutionMenuItem) || (item == fullScreenItem))
			GameState.current.resolution = new StringBuilder().append(activeMenu.currentValue("Resolution")).append(fullScreenItem.minCount == 0 ? "" : "f").toString();
		else if (item == languageItem)
		{
			GameState.current.language = GameEngine.languageCodes[idx];
		}
		else if (item == frameRateItem)
		{
			GameState.current.frameSkip = idx;
			GameLoader.platform.setFrameSkip(GameState.current.frameSkip);
		}
		else if (item == fighter1Item)
		{
			GameState.current.playerConfig[0] = rosterFighters[idx];
			GameLoader.resetGame();
		}
		else if (item == fighter2Item)
		{
			GameState.current.playerConfig[1] = rosterFighters[idx];
			GameLoader.resetGame();
		}
		else if (activeMenu == colorEditMenu)
		{
			// COLOR EDIT: the value of the palette's row; the fighter is drawn with it, and the
			// profile keeps the custom colours (CUSTCL) from now on
			currentPalette[colorEditMenu.selectedIndex] = idx * 5;
			GameState.customMode = true;
			loadPalette(activePlayer);
		}
		else if (item == stageItem)
		{
			// An unchanged mode returns early so the game is not reset.
			if (GameState.current.controlMode == stageItem.minCount)
				return;

			GameState.current.controlMode = stageItem.minCount;
			GameLoader.resetGame();
		}
		else if (item.ref.text.equals("Side"))
		{
			// Switching side shows that side's controller in the setup item.
			GameEngine.currentSide = idx;

			controllerSetupItems[1].minCount = GameEngine.sideControllers[idx];

			refreshStageItems();
		}
		else if ((item.ref.text.startsWith("Type")) || (item.ref.text.startsWith("Pad")) || (item.ref.text.startsWith("Button")) || (item.ref.text.startsWith("Opacity")) || (item.ref.text.startsWith("Controller")))
		{
			if (item.ref.text.startsWith("Type"))
			{
				var iNode = gamepadSetupMenu.findItemByName("Type");
				GameEngine.padType = iNode != null ? iNode.minCount : -1;
			}
			else if (item.ref.text.startsWith("Pad"))
				GameEngine.rightScale = Float.parseFloat(gamepadSetupMenu.currentValue("Pad")) / 100.0F;
			else if (item.ref.text.startsWith("Opacity"))
				GameEngine.padAlpha = Float.parseFloat(gamepadSetupMenu.currentValue("Opacity")) / 100.0F;
			else if (item.ref.text.startsWith("Button"))
				GameEngine.leftScale = Float.parseFloat(gamepadSetupMenu.currentValue("Button")) / 100.0F;
			else if (item.ref.text.startsWith("Controller"))
			{
				GameEngine.sideControllers[GameEngine.currentSide] = idx;
				// keep the other side on a different controller
				if (GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] == idx)
				{
					// The other side moves on by one, wrapping round, so both sides never share a
					// controller.
					GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] += 1;
					GameEngine.sideControllers[(1 ^ GameEngine.currentSide)] %= GameEngine.controllerCount;
				}

				// Key states are cleared so keys held on the old controller do not carry over.
				for (int n = 0; n < GameEngine.keyStates.length; n++)
				{
					java.util.Arrays.fill(GameEngine.keyStates[n], false);
					GameEngine.prevDirFlags[n] = 0;
					GameEngine.prevButtons[n] = 0;
					GameEngine.buttonFlags[n] = 0;
				}

				item.minCount = idx;
				refreshStageItems();
				// Returning here skips the button layout, which only size, type and opacity
				// changes need.
				return;
			}
			GameEngine.layoutButtons();
		}
		else if (activeMenu == controllerSetupMenu)
		{
			// A key row takes the key pressed next on the shown side's controller (processInput
			// hands it to handleKey), once the keys held now are let go.
			pendingKey = controllerSetupMenu.selectedIndex;
			GameEngine.keyCaptureState = -1;
		}
	}

	public static void loadComboProgress()
	{
		// Sequences are read from files only once, while the first entry is still empty.
		if (comboSequences[0][0] == null)
			for (int slot = 0; slot < 10; slot++)
				if (GameState.isUnlocked(slot))
				{
					int n = 0;
					boolean opened = GameLoader.openFile("combo_" + GameState.characterNames[slot] + ".bin");
					PacketBuffer	buf = new PacketBuffer(4096);

					if (opened)
					{
						byte[]			byteBuf = buf.data;

						while (true)
						{
							int read = -1;

							try
							{
								// Each read of up to 4096 bytes yields one sequence string; a
								// short or failed read ends the file.
								read = GameLoader.stream.read(byteBuf, 0, 4096);
							}
							catch (Exception exception)
							{
								// a failed read ends the file
							}

							if (read <= 0)
								break;

							buf.position = 0;

							try
							{
								comboSequences[slot][n++] = buf.readString();
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
								break;
							}
						}
					}

					// Missing sequences are padded with ";" up to ten per character.
					for (; n < 10; ++n)
					{
						comboSequences[slot][n] = ";";
					}
				}

		int nodeIdx = 0;

		for (int combo = 0; combo < 10; combo++)
		{
			if (GameState.isUnlocked(combo))
			{
				int lo1  = 0;
				int lo2 =  0;

				for (int level = 0; level < 10; level++)
				{
					lo1++;
				
					// A sequence counts as done when combosDone contains it anywhere as a
					// substring.
					if (GameState.current.combosDone.contains(comboSequences[combo][level]))
						lo2++;
				}

				// Nodes advance only for unlocked characters, so labels are packed; a typical
				// label is "3/10".
				fighterMenuItems[nodeIdx++].name = lo1 > 0 ? new StringBuilder().append(lo2).append("/").append(lo1).toString() : "";
			}
		}
	}

	public static void appendOutput(String str, int chr)
	{
		// Above 100 every input is logged with a '\r' separator and the clock index advances.
		if (GameState.current.recordState > 100)
		{
			ServerConnection.current.extraLength += 1;
			GameState.current.replayLog.append(str).append('\r');
		}
		else if ((GameState.current.recordState >= 1) && (GameState.current.recordState <= 3))
		{
			if (comboMode)
			{
				// in combo mode the input has to follow the recorded sequence
				if (ServerConnection.current.extraLength >= ServerConnection.current.extraData.length)
					return;
				// A matching input advances the sequence; a mismatch falls through to state 8.
				if (ServerConnection.current.extraData[ServerConnection.current.extraLength] == (byte)chr)
				{
					ServerConnection.current.extraLength += 1;
					return;
				}
			}
			else
			{
				if (GameState.current.recordState > 1)
					GameState.current.replayLog.append(str).append('\r');
				ServerConnection.current.extraData[ServerConnection.current.extraLength] = ((byte)chr);
				ServerConnection.current.extraLength += 1;
				// The 11th input leaves the menu only when the active player's input mode is 0.
				if ((ServerConnection.current.extraLength <= 10) || (GameState.fighters[activePlayer].controlMode != 0))
					return;
			}
			enterState(8);
		}
	}
	public static int elapsedTicks;
	public static int fighterSlot;
	public static int menuTimer;
	public static int currentMenu;
	public static int optionCount;
	public static boolean bonusRound;
	public static long lastFrameTime;
	public static Animation selectedRoom;
	public static int countdown;
	public static int fighterWidgetId = -1;
	public static int[] cursorY = new int[2];
	public static String hoverText;
	public static int resetTimer;
	public static int endingFighter;
	public static String[] choiceLabels = new String[16];

	/**
	 * Returns true only when the game mode has bit 0x0010 set and bit 0x0001 clear, and the pick
	 * does not complete both players. It is also false in the 0x8000, 1041 and 2048 modes.
	 */
	public static boolean selectFighter(int fighterIdx, int playerIdx, int targetIndex) {
		boolean canSkipIntro = false;

		if (ServerConnection.phase > 0 && ServerConnection.localPlayer.slot == playerIdx) {
			ServerConnection.send(1, -1, true);

			// A nonzero yIndex and a profile slot (zIndex) are exclusive. Choosing a y level
			// clears the profile slot and its color.
			if (GameState.fighters[playerIdx].yIndex > 0) {
				GameState.fighters[playerIdx].zIndex = 0;
				GameState.state.colorIds[playerIdx] = 0;
			} else {
				if (GameState.fighters[playerIdx].zIndex > 0) {
					// Encode the profile stats as letters and send them to the server
					int[] profileStats = GameState.state.statTable[fighterIdx][GameState.fighters[playerIdx].zIndex - 1];
					String compressedString = "";
					for (int i = 0; i < 6; i++) {
						// Each stat becomes one letter by dividing it by 5. For example, a stat of
						// 37 gives 37 / 5 = 7, which is 'H'. Stats from 0 to 129 stay within A to
						// Z, and exactly six stats are always encoded.
						compressedString += (char) (profileStats[i] / 5 + 'A');
					}
					GameState.fighters[playerIdx].colorCode = compressedString;
					GameState.state.colorIds[playerIdx] = 0;

					ServerConnection.appendToOutput(1, "T", compressedString);
				}
			}
			
			if (ServerConnection.resetPending) {
				// An empty playerName falls back to the fighter's default name.
				ServerConnection.localPlayer.name = playerName.length() > 0 ? playerName : GameState.names[fighterIdx];
				ServerConnection.appendToOutput(1, "UN", ServerConnection.localPlayer.name);
				ServerConnection.appendIntField(1, "RN", GameState.roomNameOption.minCount);
				ServerConnection.appendIntField(1, "BSS", GameState.bossPowersOption.minCount);
				ServerConnection.appendIntField(1, "ABG", GameState.beginnerOption2.minCount);
			}

			// Send the fighter and the selection fields to the server, whether they changed or not
			ServerConnection.appendIntField(1, "F", fighterIdx);
			ServerConnection.appendIntField(1, "I", GameState.fighters[playerIdx].kills);
			ServerConnection.appendIntField(1, "IH", GameEngine.keyLayoutName.contains("T") ? 1 : 0);
			ServerConnection.appendIntField(1, "S", GameState.fighters[playerIdx].yIndex);
			ServerConnection.appendIntField(1, "C", GameState.fighters[playerIdx].zIndex);
			ServerConnection.appendIntField(1, "L", GameState.state.colorIds[playerIdx]);
		}

		if (ServerConnection.phase > 0) {
			// Keep the server info for local/opponent player in sync
			if (GameState.state.fighterIds[playerIdx] == ServerConnection.localPlayer.fighterId) {
				PlayerInfo pi = ServerConnection.localPlayer;
				// targetIndex chooses which server record is updated. It is the local player only
				// when targetIndex equals the local index, and the opponent otherwise.
				if (targetIndex != pi.slot) {
					pi = ServerConnection.opponent;
				}
				pi.colorId = GameState.state.colorIds[playerIdx];
				pi.profileSlot = GameState.fighters[playerIdx].zIndex;
			}
		}

		// The fighter's voice plays in submode 0, for the player's own slot, and always while
		// online.
		if (GameState.state.subMode == 0 || playerIdx == playerSlot || ServerConnection.phase > 0) {
			playSound(44 + fighterIdx);
		}

		// In mode 17, the active player's full pick is stored so that it can be restored later.
		if (GameState.state.subMode == 0 && GameState.state.gameMode == 17 && playerIdx == activePlayer) {
			GameState.state.playerSide = playerIdx;
			GameState.state.savedZ = GameState.fighters[playerIdx].zIndex;
			GameState.state.savedY = GameState.fighters[playerIdx].yIndex;
			GameState.state.playerArcade = GameState.state.fighterIds[playerIdx];
			GameState.state.savedColor = GameState.state.colorIds[playerIdx];
			GameState.state.bossArcade = bossMode ? 1 : 0;
		} else if (GameState.state.gameMode == 17 && bossMode && playerIdx == playerSlot) {
			// Pick a value between the active player's and up to two above it
			int val1 = GameState.fighters[activePlayer].yIndex;
			// The rival's level is drawn from val1 to val1 + 2, capped at the fighter's maximum.
			// If the cap is below val1, the range collapses to val1 so the bounds stay ordered.
			// For example, val1 4 with a maximum of 5 draws from 4 to 5, and val1 6 with a maximum
			// of 5 gives 6.
			int val2 = Math.min(val1 + 2, GameState.maxLevels[GameState.state.fighterIds[playerSlot]]);
			if (val2 < val1) {
				val2 = val1;
			}
			GameState.fighters[playerSlot].yIndex = GameLoader.randomInt(val1, val2);
		}

		Sprite.remove(40 + playerIdx * 2);
		// Destroy existing miniature
		Sprite.remove(44 + playerIdx);

		// menuSlotsJ tracks each player's step: 0 is none, 1 is picked, 2 is confirmed, 3 is going
		// to the stage and 4 is stage select.
		menuSlotsJ[playerIdx] = 1;
		// Player 0 gets ids from 10 and player 1 gets ids from 20. For example, fighter 3 for
		// player 1 is 3 + 10 + 10 = 23. The ids stay distinct only while fighterIdx is below 10.
		fighterWidgetId = fighterIdx + 10 + 10 * playerIdx;

		// Create the new miniature
		StringBuilder spriteBuilder = new StringBuilder("X0 A");
		spriteBuilder.append(GameState.portraitOffsets[fighterIdx][0]).append(" Y").append(GameState.portraitOffsets[fighterIdx][1]);
		spriteBuilder.append("SetAlpha(1) SetColor2(FFFFFFFF) SetBlend(2) (SetBlendFac(-0.025) Q)40 SetBlend(0) :L1 Q If state(1) >>L1 (A-6 Q)50 ...");
		Sprite controlMiniature = Sprite.create(fighterWidgetId, spriteBuilder.toString());
		controlMiniature.frame = GameState.getPaletteOffset(playerIdx, GameState.fighters[playerIdx].yIndex);
		controlMiniature.tintColor = GameState.state.tints[playerIdx];
		playSound(25);

		countdown = -1; // Disable the countdown when a selection is made

		cursorY[playerIdx] = 0;
		// Player p owns the button sprites 40 + 2p and 41 + 2p. Only the first button is dimmed,
		// and only when targetIndex is positive.
		Sprite.pool[40 + playerIdx * 2].dim = targetIndex > 0 ? 0.45f : 0;
		Sprite.pool[41 + playerIdx * 2].dim = 0;

		if (playerIdx == 0) {
			currentMenu = targetIndex;
		}

		if ((GameState.state.gameMode & 0x8000) != 0) {
			// Pick a random stage
			GameState.instance.stageIndex = randomRange(0, GameState.stageList.count - 1);
			// Both slots are cleared because this mode goes straight to screen 6 without a confirm
			// step.
			ActionEffects.initStageData();
			endingFighter = GameState.state.fighterIds[activePlayer];
			changeScreen(6);
			menuSlotsJ[0] = 0;
			menuSlotsJ[1] = 0;
		} else if (GameState.instance.gameMode == 1041) {
			// ------------------------------------
			// Name entry
			// ------------------------------------
			GameState.showTextInput(GameState.formatPrompt("Enter Your Fighter's Name:", GameState.labelNames[fighterIdx]), playerName, 4, 15);
		} else if (GameState.state.gameMode == 2048) {
			// ------------------------------------
			// Color edit
			// ------------------------------------

			final int indexOffset = 30;
			// Sprites 30 to 33 are cleared before the color editor rebuilds its sprites.
			Sprite.remove(indexOffset);
			Sprite.remove(indexOffset + 1);
			Sprite.remove(indexOffset + 2);
			Sprite.remove(indexOffset + 3);

			final int[] paletteInfo = GameState.paletteTable[GameState.state.fighterIds[activePlayer]];
			final int yLoc = GameState.state.fighterIds[activePlayer] == 4 ? 240 : 230;
			Sprite.loadSheet("coloredit0", 1000);
			// The hotspot is the sprite's center. The last argument gives 0x1400 for player 0 and
			// 0x1500 for player 1.
			Sprite.define(2, paletteInfo[0], paletteInfo[1], paletteInfo[2], paletteInfo[3], paletteInfo[2] / 2, paletteInfo[3] / 2, 9, 0x1400 + activePlayer * 256);
			Sprite.create(2, "X0 A-80 Y" + yLoc + " (Q)5 (A+26 IP0Q)10 :L1 IP0Q If state(1) >>L1 (A-30 IP0Q)10 ... ");
			Sprite.loadSheet("coloredit1", 1000);
			Sprite.define(3, paletteInfo[0] / 2, paletteInfo[1] / 2, paletteInfo[2] / 2, paletteInfo[3] / 2, paletteInfo[2] / 2, paletteInfo[3] / 2, 9, 0x1700 + 0);
			Sprite.create(3, "X0 A-80 Y" + yLoc + " (Q)5 (A+26 IP0Q)10 :L1 IP0Q If state(1) >>L1 (A-30 IP0Q)10 ... ");

			Sprite.pool[indexOffset + 4].texts[0] = GameState.translate("EDIT COLOR");
			showCpuSelect(playerIdx, false);
			selectColor(activePlayer);

		} else if (menuSlotsJ[0] == 1 && menuSlotsJ[1] == 1) {
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			// Both players have picked
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			Sprite.pool[40 + 4].texts[0] = GameState.translate("POWER SELECT");
			Sprite.pool[40 + 4].colorTint[1] = 0;

			if (GameState.state.fighterIds[0] == GameState.state.fighterIds[1] && GameState.state.colorIds[0] == GameState.state.colorIds[1]) {
				// Give player 2 the next color (wrapping) so that it differs from player 1's
				final int[] itemList = GameState.itemTable[GameState.state.fighterIds[0]];
				// Player 2 takes the next color and wraps around. For example, with 4 slots, color
				// 3 becomes 0. A fighter with only one slot ends up with the same color again.
				GameState.state.colorIds[1] = (GameState.state.colorIds[0] + 1) % GameState.slotCounts[GameState.state.fighterIds[0]];
				Sprite.pool[20 + GameState.state.fighterIds[1]].frame = itemList[GameState.state.colorIds[1]];
			}

			for (int i = 0; i < 2; i++) {
				GameState.fighters[i].paletteButton = 0;
				GameState.fighters[i].colorButton = 0;
				setButtonEnabled(40 + i * 2, false);
				setButtonEnabled(41 + i * 2, false);

				// Online, the remote player's buttons lose their target, and that player's CPU
				// select is left to the remote side.
				if (ServerConnection.phase > 0 && i != ServerConnection.localPlayer.slot) {
					Sprite.pool[40 + i * 2].owner = -1;
					Sprite.pool[41 + i * 2].owner = -1;
					continue;
				}

				if ((GameEngine.clientMode || GameEngine.replayMode || targetIndex == 0 || currentMenu == 0 || ServerConnection.phase != 0)
						&& ((GameState.state.gameMode & 0x0010) == 0 || i != playerSlot)) {
					showCpuSelect(i, false);
				}

			}

			if (ServerConnection.phase > 0) {
				countdown = 15000;
			}
		} else if ((GameState.state.gameMode & 0x0010) != 0) {
			if ((GameState.state.gameMode & 0x0001) != 0) {
				if (GameState.state.hostFlag == 0) {
					openOpponentSelect();
				}
				cursor = 1;
				// playerIdx ^ 1 picks the other player: 0 becomes 1 and 1 becomes 0.
				selectOpponent(playerIdx ^ 1);
			} else {
				canSkipIntro = true;
			}
			// Sprite 45 is a dimming overlay on layer -1.
			Sprite dimSuggestionWindow = Sprite.create(45, null);
			dimSuggestionWindow.layer = -1;
			dimSuggestionWindow.dim = 0.45f;
		}

		return canSkipIntro;
	}

	/**
	 * Refills the room menu, reusing the existing links where present.
	 *
	 * The room info is optional. If not supplied, the existing data is reused.
	 * If sent, the room list is reloaded from it first.
	 */
	public static void populateRooms(PacketBuffer info) {
		if (selectedRoom == null) {
			selectedRoom = new Animation();
		}

		if (info != null) {
			selectedRoom.parse(info.getString("RM", ""));
		}

		roomMenu.scrollOffset = 0;

		for (int i = 0; i < selectedRoom.fighterCount; i++) {
			String hoverMessage;
			PlayerInfo playerInfo = selectedRoom.fighters[i];
			// roomButtons must hold at least count entries. Links are created once per index
			// and reused on later refreshes.
			Link roomLink = roomButtons[i];

			if (roomLink == null) {
				roomLink = new Link(InternedName.intern("__ROOMER__" + i), GameState.noOptions, 0, 0);
				roomButtons[i] = roomLink;
			}

			if (playerInfo == null) {
				// Labels are 1-based, so slot 0 shows as "1.".
				roomLink.ref.canonical = String.valueOf(i + 1) + ". " + GameState.translate("<EMPTY>");
				roomLink.delay = 1;
				roomLink.cost = 0x0000;
				hoverMessage = null;
			} else {
				roomLink.ref.canonical = String.valueOf(i + 1) + ". " + playerInfo.name;

				// Status 2 is shown like status 0
				int buddyStatus = playerInfo.rankGroup;
				if (buddyStatus == 2) {
					buddyStatus = 0;
				}

				// Convert status over to the sprite frame
				roomLink.delay = buddyStatus;
				// The highlight is cleared before the OR steps below. Otherwise a reused link
				// would keep bits from an earlier refresh.
				roomLink.cost = 0x0000;

				// Names in the lists are wrapped in colons
				String comparator = StringUtils.concat(StringUtils.builder(":"), playerInfo.name, ":");

				// Combine the highlight bits of every list the name appears in
				roomLink.cost |= ServerConnection.localPlayer.tag.contains(comparator) ? highlightFlags[1] : 0x0000;
				// Each list uses its own byte. Buddies shift into bits 8 to 15 and ignored names
				// into bits 16 to 23. For example, a highlightBits of 0x3 becomes 0x300.
				roomLink.cost |= ServerConnection.localPlayer.title.contains(comparator) ? (highlightBits << 8) : 0x0000;
				roomLink.cost |= ServerConnection.localPlayer.statusLine.contains(comparator) ? (bonusMultiplier << 16) : 0x0000;

				hoverMessage = playerInfo.location;
			}

			roomLink.name = hoverMessage;
			roomLink.icon = ServerConnection.roomIcons[i];
			roomLink.minCount = 20 + i;
		}

		// Fill the room menu and keep the selection in range
		roomMenu.setItems(11, roomButtons, selectedRoom.fighterCount);
		// With no rooms, the selection falls back to 0.
		if (roomMenu.selectedIndex < 0 || roomMenu.selectedIndex >= selectedRoom.fighterCount) {
			roomMenu.selectedIndex = 0;
		}
	}

	public static void refreshStageItems() {
		int[] keyMap = GameEngine.slotButtons[GameEngine.sideControllers[GameEngine.currentSide]];
		// Show the name of the key bound to each item
		for (int i = 1; i < GameEngine.slotButtons[0].length; ++i) {
			// Item 1 is the pad chooser, so key items start at index 2. Loop index i labels item 1
			// + i from keyMap[buttonOffsets[1 + i]].
			Link keyMapButton = controllerSetupItems[1 + i];
			keyMapButton.options[0].canonical = GameLoader.platform.keyName(keyMap[buttonOffsets[1 + i]]);
			keyMapButton.minCount = 0;
		}
		controllerSetupItems[1].options = InternedName.fromArray(GameEngine.keyboardLabels, GameEngine.controllerCount);
		controllerSetupItems[1].maxCount = controllerSetupItems[1].currentCount = GameEngine.controllerCount;
		// Items 13 and 14 get selection 1 only when the network is enabled and the pad type is 2
		// or higher. Otherwise they get -1.
		int enabled = GameEngine.networkEnabled && GameEngine.sideControllers[GameEngine.currentSide] >= 2 ? 1 : -1;
		controllerSetupItems[13].maxCount = enabled;
		controllerSetupItems[14].maxCount = enabled;
	}

	public static void fillPadSetupMenu() {
		// The 0.01 is added before truncating. A float product such as 28.99999 would otherwise
		// store 28 instead of 29.
		gamepadSetupMenu.setValue("Pad", String.valueOf((int) (0.01f + 100 * GameEngine.rightScale)));
		gamepadSetupMenu.setValue("Button", String.valueOf((int) (0.01f + 100 * GameEngine.leftScale)));
		gamepadSetupMenu.setValue("Opacity", String.valueOf((int) (0.01f + 100 * GameEngine.padAlpha)));
		MenuScreen menu = gamepadSetupMenu;
		int inputType = GameEngine.padType;
		Link typeItem = menu.findItemByName("Type");
		if (typeItem != null) {
			typeItem.minCount = inputType;
		}
	}

	/**
	 * Updates the arena button with the minutes left, or the reward once the time is up
	 */
	public static void updateTimerLabel() {
		// Integer division gives whole minutes. For example, 125,000 ms is 2 minutes and shows "8
		// Minute(s) Left". From 10 minutes on, the reward is shown and the selection becomes 0.
		long minutesElapsed = (System.currentTimeMillis() - lastFrameTime) / 60000L;
		GameLoader.platform.refresh(true, -5);
		watchVideoItem.name = minutesElapsed >= 10 ? GameState.translate("Win 150 Medals Free!") : String.format(GameState.translate("%d Minute(s) Left"), 10 - minutesElapsed);
		watchVideoItem.maxCount = minutesElapsed >= 10 ? 0 : -1;
	}

	public static void confirmRevert(int returnTarget) {
		UnitRecord record = GameState.instance.playerUnit;
		// The prompt appears only when something changed since the save point. Otherwise the
		// record is restored and the screen changes at once.
		if (record.distanceTo(record.backup) > 0) {
			choiceLabels[0] = StringUtils.builder("&1").append(GameState.translate("REVERT")).append(" &4").append(String.format(GameState.translate("LEVEL %d"), GameState.instance.playerUnit.backup.width)).toString();
			choiceLabels[1] = GameState.translate("Cancel");
			GameState.showChoice(GameState.translate("Your stats will be reverted back\rto the last save point. Will you exit?"), choiceLabels, 2, 1990, 1, 50);
		} else {
			GameState.instance.playerUnit.copyFrom(GameState.instance.playerUnit.backup);
			GameState.instance.playerUnit.pendingChanges = 0;
			GameState.state.gainProgress = 0;
			GameState.state.bonusProgress = 0;
			GameMenu.clearFighterStats();
			changeScreen(returnTarget);
		}
	}

	public static void confirmSelection(int playerIdx) {
		menuSlotsJ[playerIdx] = 2;
		countdown = -1; // Disable the countdown when a selection is made

		GameState.fighters[playerIdx].shownColor = GameState.fighters[playerIdx].baseColor;
		GameState.fighters[playerIdx].previewColor = GameState.fighters[playerIdx].baseColor;

		Sprite.remove(40 + playerIdx * 2);
		Sprite.remove(41 + playerIdx * 2);
		Sprite.remove(44 + playerIdx);
		playSound(24);

		if (GameState.instance.gameMode == 1041) {
			// Copy the selection into the record and skip stage select
			UnitRecord record = GameState.instance.playerUnit;
			// The selection is copied into the record. stats[6] and stats[7] are written before
			// the copy, which fills only indices 0 to 5, so they survive it.
			record.slot = GameState.instance.selectedFighters[activePlayer];
			record.health = 100;
			record.rank = GameState.fighters[activePlayer].kills;
			record.tier = GameState.fighters[activePlayer].controlMode;
			GameState.instance.playerUnit.values[7] = GameState.instance.selectedColors[activePlayer];
			GameState.instance.playerUnit.values[6] = GameState.fighters[activePlayer].zIndex;
			if (GameState.instance.playerUnit.values[6] > 0) {
				UnitRecord current = GameState.instance.playerUnit;
				System.arraycopy(GameState.instance.fighterPresets[current.slot][current.values[6] - 1], 0, record.values, 0, 6);
			}
			// The return skips both-players handling, because this mode has a single player.
			changeScreen(23);
			return;
		} else if (menuSlotsJ[0] == 2 && menuSlotsJ[1] == 2) {
			// Both players confirmed branch
			if ((GameState.state.gameMode != 16400) && (GameState.state.gameMode != 10
				) && (ServerConnection.phase <= 0 || ServerConnection.localPlayer.slot == 0)) {
				// This path is reached offline or by the host (index 0) outside modes 16400 and
				// 10. Offline picks a random stage, and online the host keeps its current
				// stageIndex.
				if (ServerConnection.phase == 0) {
					// Pick a random stage
					GameState.instance.stageIndex = randomRange(0, GameState.stageList.count - 1);
				}

				menuSlotsJ[0] = 3;
				menuSlotsJ[1] = 3;
				ActionEffects.initStageData();
				// Mode 24576 goes to screen 8. Every other mode goes to screen 3.
				changeScreen(GameState.state.gameMode == 24576 ? 8 : 3);
			} else {
				menuSlotsJ[0] = 4;
				menuSlotsJ[1] = 4;
				// Online, stage select gets a countdown. Offline, -1 disables the countdown.
				countdown = ServerConnection.phase > 0 ? 10000 : -1;
				Sprite.pool[40 + 4].texts[0] = GameState.translate("STAGE SELECT");
				GameState.copyColor(Sprite.pool[40 + 4].colorTint, GameEngine.titleColor);

				Sprite.remove(30);
				Sprite.remove(30 + 1);
				Sprite.remove(30 + 2);
				Sprite.remove(30 + 3);

				// Online, clear the selection sprites and start from the first stage
				if (ServerConnection.phase > 0) {
					// Online, every per-player selection sprite from 40 to 45 is cleared.
					for (int i = 40; i < 46; i++) {
						Sprite.remove(i);
					}
					GameState.state.stageIndex = 0;
				}

				Sprite.loadSheet("bgsel", 0);
				Sprite.define(30 + 1, 0, 0, 256, 96, 200 /* width */, 100 /* height */, 3, 0);
				Sprite.create(30 + 1, "X160 Y0 O-120 Ss8 SetFont(clrfnt) (O+10 Q)20 :L1 Q If state(1) >>L1 (O-10 Q)30 ...");

				changeStage(0);
			}

			if (GameState.instance.gameMode == 17 && GameState.onlineOption.minCount != 0 && playerName.length() > 0) {
				PlayerInfo localPlayer = ServerConnection.localPlayer;
				if (localPlayer.rankGroup >= 2) {
					localPlayer.readyFlag = 1;
					ServerConnection.pendingSync = false;
				}
			}
		} else if (GameState.state.gameMode == 16400) {
			Sprite challengerPrompt = Sprite.create(41 + 4, null);
			challengerPrompt.layer = -1;
			challengerPrompt.dim = 0.45f;
		} else if (ServerConnection.phase > 0 && ServerConnection.localPlayer.slot != 0) {
			// Send the palette to the server when not the host
			ServerConnection.appendIntField(2, "P", GameState.fighters[playerIdx].controlMode);
		}
	}

	/**
	 * Online fighter select (screen 2): applies the opponent's turn as it arrives. Its fields are
	 * the ones selectFighter and confirmSelection send: kind 1 carries the pick (F, I, S, C, L and
	 * the custom stats T), kind 2 (and any later turn, which keeps them) the pick confirmed with P.
	 * A spectator applies both players' turns: the other player's is in the out buffer.
	 */
	public static void applyOpponentTurn() {
		applyTurn(ServerConnection.opponent.slot, 1);
		if (ServerConnection.localPlayer.slot < 0) {
			applyTurn(ServerConnection.opponent.slot ^ 1, 0);
		}
	}

	// The turn of side other from the in buffer (which 1) or the out buffer (0).
	static void applyTurn(int other, int which) {
		int kind = (which != 0 ? ServerConnection.inBuffer : ServerConnection.outBuffer).data[0];
		if (currentScreen != 2 || other < 0 || kind < 1 || ServerConnection.getStringFromBuffer(which, "F").length() == 0) {
			return;
		}
		if (menuSlotsJ[other] == 0) {
			GameState.fighters[other].kills = ServerConnection.getIntFromBuffer(which, "I");
			GameState.fighters[other].yIndex = ServerConnection.getIntFromBuffer(which, "S");
			GameState.fighters[other].zIndex = ServerConnection.getIntFromBuffer(which, "C");
			GameState.fighters[other].colorCode = ServerConnection.getStringFromBuffer(which, "T");
			GameState.state.colorIds[other] = ServerConnection.getIntFromBuffer(which, "L");
			GameState.state.fighterIds[other] = ServerConnection.getIntFromBuffer(which, "F");
			selectFighter(GameState.state.fighterIds[other], other, other);
		}
		if (kind >= 2 && menuSlotsJ[other] == 1) {
			GameState.fighters[other].controlMode = ServerConnection.getIntFromBuffer(which, "P");
			confirmSelection(other);
		}
	}

	/**
	 * Switches to the given screen, asking for confirmation first where needed.
	 * Screen 100 only starts the current music.
	 */
	public static void changeScreen(int targetScreen) {
		// Screens 33→other and 36→35 ask for confirmation instead of switching. The prompt id
		// identifies the answer, and these paths skip all normalization below.
		String timeMessage;
		int promptId;

		// Screen 100 is handled before the menuTimer check, so music can start while the menu is
		// resting.
		if (targetScreen == 100) {
			// Closing the update notice ("NEW VERSION AVAILABLE", GameLoader) opens its address,
			// noticeText, as the rate prompt opens its own (dialog action 400); once.
			if (ServerConnection.noticeText.length() > 0) {
				GameLoader.platform.openUrl(ServerConnection.noticeText);
				ServerConnection.noticeText = "";
			}
			GameEngine f1 = GameLoader.platform;
			String s = GameState.selectedTitle;
			f1.playMusic(s);

			if (s.length() > 0 && !GameState.musicDisabled) {
				GameLoader.platform.startMusic();
			}
			return;
		}

		// Wait until the menu has rested
		if (menuTimer > 0) {
			// Any other change is dropped while menuTimer is positive. Lines that set it to 60 or
			// 80 therefore block the next change until it returns to 0.
			return;
		}

		if (currentScreen == 33 && editOffset > 0 && targetScreen != 34) {
			timeMessage = GameState.translate("Do you confirm all of your upgrades?");
			promptId = 4010;
		} else if (currentScreen == 36 && targetScreen == 35) {
			timeMessage = GameState.translate("Leave the room?");
			promptId = 0xEB0;
		} else {
			// Normalize the next screen if necessary.
			if (targetScreen == 11 && (GameState.state.gameMode & 0x0400) != 0) {
				// Order matters in this block. A request for 36 in challengeMode 0 becomes 11 only
				// after the 0x0400 redirect, so it is not sent on to 23.
				targetScreen = 23;
			}
			if (targetScreen == 11 && ServerConnection.mode == 1) {
				targetScreen = 36;
			}
			if (targetScreen == 36 && ServerConnection.mode == 0) {
				targetScreen = 11;
			}

			if (targetScreen == 15 && (GameState.state.gameMode & 0x0400) != 0) {
				targetScreen = 23;
			}

			if (targetScreen == 36) {
				if (ServerConnection.getOpponents(null) > 0 || ServerConnection.localPlayer.rankGroup == 7) {
					ServerConnection.statusText = GameState.localize("Get ready for the next battle!");
				}
			} else if (targetScreen == 11 || targetScreen == 15 || targetScreen == 23 || targetScreen == 1 || (targetScreen == 28 && GameState.state.gameMode == 24576 && comboMode)) {
				// Once elapsedTicks passes resetTimer, the target is redirected. comboMode goes to
				// 28, 11 and 15 go to 15, 1 stays, and anything else goes to 23.
				GameLoader.resetInput();
				if (elapsedTicks > resetTimer) {
					GameLoader.resetInput();
					menuTimer = 60;
					bonusRound = false;
					elapsedTicks = 0;
					if (comboMode) {
						targetScreen = 28;
					} else if (targetScreen != 11 && targetScreen != 15) {
						if (targetScreen == 1) {
							targetScreen = 1;
						} else {
							targetScreen = 23;
						}
					} else {
						targetScreen = 15;
					}
				}
			}

			if (targetScreen == 4) {
				GameLoader.resetInput();
				menuTimer = 80;
				elapsedTicks = 0;
				bonusRound = GameState.state.gameMode == 6 && ServerConnection.isConnected() && ServerConnection.phase > 0;
			} else if (targetScreen == 23 || targetScreen == 11) {
				GameMenu.loadFonts();
			} else if (targetScreen == 1 || targetScreen == 16 || targetScreen == 23 || targetScreen == 15) {
				GameMenu.loadFonts();
				ServerConnection.refresh();
			} else if (targetScreen == 0 && currentScreen == 8) {
				applyFightSetup();
			} else if (targetScreen == 28 || targetScreen == 31) {
				// optionCount keeps the screen to return to. For example, going from 5 to 28
				// stores 5, and re-entering 28 from 28 stores 1.
				optionCount = currentScreen == targetScreen ? 1 : currentScreen;
			}

			// Leaving screen 0, or entering 17, resets the screen at once. Otherwise the fade runs
			// once per distinct target.
			if (currentScreen != 0 && targetScreen != 17) {
				// A repeated request for the same target does not fade again or reset the scroll.
				if (lastCommand != targetScreen) {
					lastCommand = targetScreen;
					fighterSlot = 10;
					GameEngine.scroll[1] = GameEngine.scroll[0] = 0;
					hoverText = "";
					if (targetScreen == 2) {
						Sprite.remove(1);
						Sprite.remove(2);
						Sprite.remove(3);
						Sprite.remove(4);
						Sprite.remove(40);
						Sprite.remove(49);
						Sprite.remove(50);
					} else {
						// Sprites are faded with flag 1, except when going to screen 0 or leaving
						// screen 17.
						Sprite.setRangeVisible(targetScreen != 0 && currentScreen != 17 ? 1 : 0, 60);
					}
				}
			} else {
				lastCommand = targetScreen;
				fighterSlot = 10;
				GameEngine.scroll[1] = GameEngine.scroll[0] = 0;
				resetScreen();
			}

			// Screens 16 and 17 skip the unlock check. With two or more inputs connected, pending
			// unlock notices are dropped.
			if (targetScreen != 17 && targetScreen != 16) {
				if (InputManager.connectedCount() >= 2) {
					GameEngine.unlockNotice = false;
					GameEngine.unlockPending = false;
				} else if (GameEngine.hasFlag("M")) {
					GameLoader.platform.checkUnlocks();
					if (GameEngine.unlockNotice) {
						GameEngine.unlockNotice = false;
						GameState.showMessage(GameState.translate("All game content is unlockable."), 500, 0);
						GameLoader.platform.refresh(true, -1);
						beginGame(true);
					}
				}
			}
			return;
		}

		GameState.showConfirm(timeMessage, promptId, 1, 20);
	}
	// setScreen is a further name of changeScreen.
	public static void setScreen(int targetScreen) { changeScreen(targetScreen); }
/**
 * Combo practice flow and player stats.
 */
    public static boolean recordMode;
    public static boolean brokenCombo;
    public static boolean challengeMode;
    public static int comboCursor;
    public static int comboIndex;
    public static int activeIndex;
    public static boolean allCombosCleared;
    public static MenuScreen playerStatsMenu = new MenuScreen(GameState.label("PLAYER STATS"), 25, 25, 190, 200, 25, 0.32F, 2);
    public static int[] slotValues = new int[2];
    public static int targetSlot;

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
        // Here the player's side is the one that does the combo (activePlayer, as the fight code
        // counts it) and the target the other side (GameMenu.playerSlot, targetSlot is set by
        // nothing).
        int playerSlot = activePlayer, targetSlot = GameMenu.playerSlot;
        // Every transition needs the combo mode (gameMode 0x6000); in any other the pending state is
        // dropped and nothing else changes.
        if (GameState.instance.gameMode != 0x6000) {
            GameState.instance.recordState = -1;
            return;
        }
        // While the pending state is 99, states below 1 are ignored, so a reset cannot interrupt
        // it.
        if (GameState.instance.recordState == 99 && state < 1) {
            return;
        }
        // Entering state 1 during replay state 100 only advances to 101 and sets the combo flags
        // to 16; positions, counters and the snapshot are left untouched.
        if (GameState.instance.recordState == 100 && state == 1) {
            GameState.instance.recordState = 101;
            ServerConnection.current.flags = 16;
            return;
        }
        // Set early so later steps see the new state; the evaluation of state 4 may overwrite it
        // further down.
        GameState.instance.recordState = state;
        // A negative state restores the default bests; bestDamage is in hundredths, so 1500 stands
        // for damage 15.0.
        if (state < 0) {
            ServerConnection.current.offsetY = 0;
            ServerConnection.current.spacing = 1500;
            ServerConnection.current.offsetX = 4;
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
                    GameState.fighters[player].ids[ii] = 0;
                    GameState.fighters[player].flags[ii] = false;
                }
            }
            TrainingHud.message = null;
            TrainingHud.messageTimer = 0;
            ServerConnection.current.extraLength = 0;
            GameState.instance.outputBuffer.setLength(0);
            SpriteState playerActor = GameState.fighters[playerSlot].slots[0];
            SpriteState enemyActor = GameState.fighters[playerSlot ^ 1].slots[0];
            // Free practice places fighters by the layout choice; combo mode and replay restore
            // the start saved when state 1 was entered.
            if (state != 100 && !comboMode) {
                switch (startingPositionItem.minCount) {
                    case 2:
                        playerActor.posX = playerActor.zIndex < 0 ? 502.0F : 10.0F;
                        enemyActor.posX = playerActor.zIndex < 0 ? 462.0F : 50.0F;
                        break;
                    case 1:
                        playerActor.posX = playerActor.zIndex < 0 ? 82.0F : 430.0F;
                        enemyActor.posX = playerActor.zIndex < 0 ? 42.0F : 470.0F;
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
                    GameState.fighters[targetSlot].fury
                            = Integer.parseInt(GameState.damageScaleLabels[startingHealthItem.minCount].text.substring(1)) * 100.0F / 100.0F;
                    GameState.fighters[targetSlot].gravity
                            = GameState.fighters[targetSlot].fury;
                    GameState.fighters[targetSlot].targetGauge
                            = GameState.fighters[targetSlot].fury;
                }
                GameState.fighters[0].solid
                        = false;
                GameState.fighters[1].solid
                        = false;
                GameState.fighters[0].tilt
                        = 0;
                GameState.fighters[1].tilt
                        = 0;
                GameState.fighters[0].ready
                        = Platform.defaultFlag;
                GameState.fighters[1].ready
                        = Platform.defaultFlag;
                GameState.fighters[0].controlMode
                        = 5;
                GameState.fighters[1].controlMode
                        = 5;
            } else {
                GameState.fighters[0].slots[0].posX = ServerConnection.current.scaleX;
                GameState.fighters[1].slots[0].posX = ServerConnection.current.scaleY;
                GameState.fighters[targetSlot].fury = ServerConnection.current.versionMinor;
                GameState.fighters[targetSlot].gravity = ServerConnection.current.versionMinor;
                GameState.fighters[targetSlot].targetGauge = ServerConnection.current.versionMinor;
                // Replay always uses facing choice 0 rather than the saved one.
                opponentStateItem.minCount
                        = state == 100 ? 0 : ServerConnection.current.facingChoice;
                if (state == 0) {
                    GameState.fighters[0].ready = Platform.defaultFlag;
                    GameState.fighters[1].ready = Platform.defaultFlag;
                    GameState.fighters[0].controlMode = 5;
                    GameState.fighters[1].controlMode = 5;
                } else if (state == 100) {
                    // Low bits: slot of each fighter; bit 6: ready flag of fighter 0
                    int flags = ServerConnection.current.byteAt(10);
                    // Bits 0-2 hold fighter 0's slot and bits 3-5 hold fighter 1's; for example
                    // 0x4D gives slots 5 and 1 with fighter 0 ready.
                    GameState.fighters[0].controlMode = flags & 7;
                    GameState.fighters[1].controlMode = flags >> 3 & 7;
                    GameState.fighters[0].ready
                            = (flags & 0x40) != 0;
                    GameState.fighters[1].ready
                            = false;
                }
            }
            // A state-0 entry after a failed recording turns record mode back on, leaving the
            // other modes; any other state-0 entry leaves record mode.
            if (GameState.restartPending && state == 0) {
                recordMode = true;
                GameState.restartPending = false;
                comboMode = false;
                challengeMode = false;
            } else if (state == 0) {
                recordMode = false;
            }
        }
        if (state < 2 || state == 100) {
            GameState.fighters[playerSlot].lift = GameState.fighters[0].baseY;
            GameState.fighters[targetSlot].lift = 0.0F;
            // Snapshot taken after positions and lifts are final, so it holds the starting setup.
            saveGameState('M');
        }
        if (state == 1) {
            // Only free practice stores the start; in combo mode the loaded start must stay
            // intact. The gauge is truncated to an int.
            if (!comboMode) {
                ServerConnection.current.scaleX
                        = GameState.fighters[0].slots[0].posX;
                ServerConnection.current.scaleY
                        = GameState.fighters[1].slots[0].posX;
                ServerConnection.current.versionMinor
                        = (int) GameState.fighters[targetSlot].fury;
                ServerConnection.current.facingChoice
                        = opponentStateItem.minCount;
            }
        } else if (state == 4) {
            GameState2 activeFighter = GameState.fighters[playerSlot];
            if (comboMode) {
                // A combo counts as cleared only at or above the stored hit count; otherwise it
                // ends as broken (state 7).
                if (activeFighter.strength >= ServerConnection.current.offsetX) {
                    // Ids of the combos not yet cleared, concatenated
                    String remaining = "";
                    for (int iii = 0; iii < replays.size(); ++iii) {
                        Chunk combo = replays.get(iii);
                        if (!GameState.instance.combosDone.contains(combo.timestamp)) {
                            remaining
                                    = StringUtils.builder(remaining).append(combo.timestamp).toString();
                        }
                    }

                    int scoreBonus;
                    if (!GameState.instance.combosDone.contains(ServerConnection.current.timestamp)) {
                        StringBuilder builder = new StringBuilder();
                        GameState game = GameState.state;
                        game.combosDone
                                = StringUtils.concat(builder.append(game.combosDone), ServerConnection.current.timestamp, ";");
                        // The bonus is paid only on the first clear: the larger of randomRange(30,
                        // 40) and half the best style, e.g. style 100 gives at least 50.
                        scoreBonus = Math.max(
                                randomRange(30, 40), ServerConnection.current.offsetY / 2
                        );
                    } else {
                        scoreBonus = 0;
                    }
                    ActionEffects.showBanner(GameState.translate("SUCCESS!"));
                    if (GameState.saveEnabled) {
                        activeIndex = comboIndex;
                        GameState.instance.outputBuffer.setLength(0);
                        GameState.instance.textBuilder.append(ServerConnection.current.creator);
                        // The bests are replaced by this attempt even when it is lower; damage is
                        // truncated in hundredths, 12.345 becomes 1234.
                        ServerConnection.current.spacing
                                = (int) (activeFighter.friction * 100.0F);
                        ServerConnection.current.offsetX = activeFighter.strength;
                        ServerConnection.current.offsetY = activeFighter.level;
                        saveCombo(ServerConnection.current);
                        logError("COMBO RE-SAVED:" + (comboIndex + 1));
                    }
                    loadComboProgress();
                    // Wraps to the first combo after the last; combos must not be empty here.
                    comboCursor = (comboIndex + 1) % replays.size();
                    if (remaining.equals(ServerConnection.current.timestamp)) {
                        allCombosCleared = true;
                    }

                    if (scoreBonus > 0) {
                        ActionEffects.awardBonusScore(activeFighter, scoreBonus);
                    }
                    saveState();
                } else {
                    state = 7;
                }
            } else {
                // comboTargetItem.selected indexes this array: 0 damage, 1 hits, 2 style; index 3 is
                // always false.
                boolean[] newHighScore = new boolean[4];
                newHighScore[0]
                        = activeFighter.friction * 100.0F > ServerConnection.current.spacing;
                newHighScore[1]
                        = activeFighter.strength > ServerConnection.current.offsetX;
                newHighScore[2]
                        = activeFighter.level > ServerConnection.current.offsetY;
                // Each best is raised on its own, whatever the chosen target.
                if (newHighScore[0]) {
                    ServerConnection.current.spacing
                            = (int) (activeFighter.friction * 100.0F);
                }
                if (newHighScore[1]) {
                    ServerConnection.current.offsetX
                            = activeFighter.strength;
                }
                if (newHighScore[2]) {
                    ServerConnection.current.offsetY
                            = activeFighter.level;
                }
                boolean isRecord = newHighScore[comboTargetItem.minCount];
                if (recordMode) {
                    int hits = activeFighter.strength;
                    // A recording needs more than 2 hits and more than one recorded input to be
                    // offered for saving; otherwise the game resets and recording restarts.
                    if (hits > 2) {
                        if (ServerConnection.current.extraLength > 1) {
                            ServerConnection.current.spacing
                                    = (int) (activeFighter.friction * 100.0F);
                            ServerConnection.current.offsetX = hits;
                            ServerConnection.current.offsetY = activeFighter.level;
                            GameState.showPopup(
                                    GameState.translate(StringUtils.builder("Save Combo#").append(activeIndex + 1).append("?").toString()), 2100, 1, 15
                            );
                        } else {
                            GameState.restartPending = true;
                            GameLoader.resetGame();
                        }
                    } else {
                        GameState.restartPending = true;
                        GameLoader.resetGame();
                    }
                } else if (activeFighter.strength > 3 && ServerConnection.current.extraLength > 2) {
                    Sprite.obtainFullScreen(60, 3, 0);
                    StringBuilder sbb = new StringBuilder();
                    sbb.append("T0='");
                    String script;
                    if (isRecord) {
                        sbb.append(GameState.translate("NEW COMBO RECORD"));
                        sbb.append("' SetFontColor(FF0000FF) Y0 Y-70 X0 A-320 SetFont(red) Sx12 ");
                        script = "(A+40 PT0Q)8 (Sx+0.025 PT0Q)150 (Sx-4 PT0Q)4 Sx0 ..,    ";
                    } else {
                        sbb.append(GameState.translate("TRY HARDER"));
                        sbb.append("' SetFontColor(FF00FFFF) Y0 Y-70 X0 SetFont(red) Sx10 ");
                        script = "(Sx+0.025 PT0Q)150 (Sx-4 PT0Q)4 Sx0 ..,    ";
                    }

                    Sprite.obtainNamed(60, sbb.append(script).toString());
                    TrainingHud.message
                            = "&5" + GameState.translate("Total Hits")
                            + ": &4"
                            + activeFighter.strength;
                    // The old best is shown only beside the chosen target, and only when it was
                    // not beaten.
                    if (!isRecord && comboTargetItem.minCount == 1) {
                        TrainingHud.message
                                = TrainingHud.message + "&1 / " + ServerConnection.current.offsetX;
                    }
                    TrainingHud.message
                            = TrainingHud.message
                            + "\r&5"
                            + GameState.translate("Total Damage")
                            + ": &6"
                            + (int) (activeFighter.friction * 100.0F);
                    if (!isRecord && comboTargetItem.minCount == 0) {
                        TrainingHud.message
                                = TrainingHud.message + "&1 / " + ServerConnection.current.spacing;
                    }
                    TrainingHud.message
                            = TrainingHud.message
                            + "\r&5"
                            + GameState.translate("Style Points")
                            + ": &2"
                            + activeFighter.level;
                    if (!isRecord && comboTargetItem.minCount == 2) {
                        TrainingHud.message
                                = TrainingHud.message + "&1 / " + ServerConnection.current.offsetY;
                    }
                    TrainingHud.messageTimer = isRecord ? 3000 : 2000;
                    GameLoader.playSound(isRecord ? 28 : 25);
                    state = isRecord ? 4 : 5;
                } else {
                    state = 6;
                }
            }
            // Written again because the evaluation may have changed state to 5, 6 or 7.
            GameState.instance.recordState = state;
        }
        // Also catches the broken states set by the evaluation above, which then reset the game.
        if (state == 6 || state == 7 || state == 8) {
            brokenCombo = true;
            GameLoader.resetGame();
        }
    }
/**
 * Holds the menu screens and their shared state as statics, and turns taps and menu actions into
 * screen changes and match setup.
 */
    public static boolean bonusMode;
    public static int pendingInput;
    public static int fallbackAction;
    public static int courseIndex;
    public static int keyBindingIndex;
    public static MenuScreen actionMenu = new MenuScreen( GameState.label( "MENU" ), 25, 25, 160, 200, 24, 0.3f, 2 );
    public static int[] menuSlots = new int[2];

    public static Vector<Animation> roomList;
    public static String lastMessage;

    public static Link[] subMenuItems = new Link[9];
    public static Link getMedalsItem;

    /**
     * Dispatches a tap or a direct menu action. With count 0 the row under activeMenu's stored
     * touch point supplies the action and the passed action is ignored; otherwise the passed
     * action is used as given. Returns 0x80 when the tap was consumed without yielding an action,
     * otherwise the action value.
     */
    public static int handleTap( float x, float y, int count, int action ) {
        Sprite actionButton;
        if ( currentScreen == 1 ) {
            lastSlot = 900;
        }

        // Sprites 40..45 are the action buttons. On screens 11, 36, 14 and 35 the first one hit
        // consumes the tap and returns 0x80, even when its id has no case; on other screens a hit
        // is ignored and the loop keeps looking.
        for ( int buttonId = 40; buttonId < 46; buttonId++ ) {
            actionButton = Sprite.pool[buttonId];
            if ( actionButton == null || !actionButton.collides( x, y, count ) ) {
                continue;
            }

            if ( currentScreen == 11 || currentScreen == 36 ) {
                switch ( buttonId ) {
                    case 40: {
                        if ( currentScreen == 36 ) {
                            PlayerInfo player = selectedRoom.fighters[ activeMenu.selectedIndex ];
                            if ( player == null ) {
                                break;
                            }

                            hostName = player.name;

                            int rankGroup = player.rankGroup;
                            // The row branch below labels slot 0 "WAIT TURN" and slot 1 "SPECTATE"
                            // for rank groups 3 to 5; this button joins with mode 1, while button
                            // 41 joins with mode 0.
                            if ( rankGroup == 3 || rankGroup == 4 || rankGroup == 5 ) {
                                ServerConnection.requestJoin( player.name, true, 1 );
                            } else
                                if ( rankGroup == 2 ) {
                                    ServerConnection.challengePlayer( hostName );
                                } else {
                                    GameEngine.joinRoomLobby( "" );
                                }

                            break;
                        }

                        // No host picked yet on screen 11: take the name from the selected row,
                        // but only when the index is inside the list.
                        if ( hostName.equals( "" ) && activeMenu.selectedIndex < activeMenu.itemCount ) {
                            loadSelectedName();
                        }

                        Link selectedItem = roomMenu.itemAt( roomMenu.selectedIndex );
                        // -1 when the room-menu row is missing, which falls through to the lobby
                        // branch.
                        int itemState = selectedItem != null ? selectedItem.delay : -1;

                        // Still empty after loading means no valid row was selected, so only the
                        // error sound plays.
                        if ( hostName.equals( "" ) ) {
                            GameLoader.runEvent( 55 );
                        } else {
                            if ( itemState == 3 || itemState == 4 || itemState == 5 ) {
                                ServerConnection.requestJoin( hostName, true, 0 );
                            } else
                                if ( itemState == 2 ) {
                                    ServerConnection.challengePlayer( hostName );
                                } else {
                                    GameEngine.joinRoomLobby( "" );
                                }
                        }
                        Sprite.obtainNamed( buttonId, ( String ) null ).state = -1;
                        break;
                    }

                    case 41: {
                        if ( currentScreen == 36 ) {
                            PlayerInfo player = selectedRoom.fighters[ activeMenu.selectedIndex ];
                            if ( player == null ) {
                                break;
                            }

                            int rankGroup = player.rankGroup;
                            if ( rankGroup != 3 && rankGroup != 4 && rankGroup != 5 ) {
                                break;
                            }
                            ServerConnection.requestJoin( player.name, true, 0 );
                        } else {
                            ServerConnection.queueMatchmaking();
                            ServerConnection.statusText = GameState.localize( "Searching Opponent..." );
                            Sprite.obtainNamed( buttonId, ( String ) null ).state = -1;
                            // Cleared so the next button-40 tap loads the host again from the
                            // selected row.
                            hostName = "";
                        }
                        Sprite.obtainNamed( buttonId, ( String ) null ).state = -1;
                        break;
                    }

                    case 42:
                        if ( currentScreen == 36 ) {
                            PlayerInfo player = ServerConnection.localPlayer;
                            // Cycles the match type: mod 2 on screen 36 gives 0, 1, 0; mod 3
                            // elsewhere gives 0, 1, 2, 0. A value of 2 carried into screen 36
                            // becomes 3 % 2 = 1. The result indexes matchTypes and matchTypeIcons,
                            // so both need that many entries.
                            player.accountLevel += 1;
                            ServerConnection.localPlayer.accountLevel %= 2;
                            GameState.instance.matchType = ServerConnection.localPlayer.accountLevel;
                            addActionButton( 2, GameState.matchTypes[ServerConnection.localPlayer.accountLevel].canonical, GameState.matchTypeIcons[ServerConnection.localPlayer.accountLevel], 6 );
                        } else {
                            PlayerInfo player = ServerConnection.localPlayer;
                            player.accountLevel += 1;
                            ServerConnection.localPlayer.accountLevel %= 3;
                            GameState.instance.matchType = ServerConnection.localPlayer.accountLevel;
                            addActionButton( 2, GameState.matchTypes[ServerConnection.localPlayer.accountLevel].canonical, GameState.matchTypeIcons[ServerConnection.localPlayer.accountLevel], 6 );
                        }
                        ServerConnection.sendMenuState();
                        break;

                    case 43:
                        // The selected row's name is loaded before the player menu opens.
                        loadSelectedName();
                        showPlayerMenu();
                        break;

                }
                return 0x80;
            }

            if ( currentScreen == 14 ) {
                switch ( buttonId ) {
                    case 41:
                        // Ready and chat are only sent while connectionState is 0; in any other
                        // state these buttons do nothing but still consume the tap.
                        if ( ServerConnection.phase == 0 ) {
                            ServerConnection.sendReady();
                            addActionButton( 1, GameState.translate( "READY" ), GameEngine.readyIcon, 1 );
                        }
                        break;

                    case 42:
                        if ( ServerConnection.phase == 0 ) {
                            ServerConnection.leaveRoom( "" );
                        }
                        break;

                    case 43:
                        showPlayerMenu();
                        break;
                }
                return 0x80;
            }

            if ( currentScreen == 35 ) {
                switch ( buttonId ) {
                    case 40: {
                        int selectedIndex = activeMenu.selectedIndex;
                        if ( selectedIndex >= 0 && selectedIndex < roomList.size() ) {
                            selectedRoom = roomList.get( activeMenu.selectedIndex );
                            // A password longer than one character marks a protected room.
                            // pendingInput records which prompt is open: -3 here, -4 for the room
                            // ID, and 0..11 for a fighter's win quote.
                            if ( selectedRoom.password.length() > 1 ) {
                                pendingInput = -3;
                                GameState.showTextInput( GameState.translate( "Enter Room Password" ), "", 256, 15 );
                            } else {
                                ServerConnection.connectTo( playerName, menuTextP, String.valueOf( selectedRoom.id ), "" );
                            }
                        }
                        break;
                    }

                    case 41:
                        // Same request as action -10 apart from the value after the bar.
                        ServerConnection.setCompressedData( playerName, menuTextP, "ROOML|1" );
                        break;
                }
                return 0x80;
            }
        }

        if ( count == 0 ) {
            MenuScreen menuScreen = activeMenu;
            // Row of the list under the touch point
            int row = ( ( int ) ( ( menuScreen.touchY - menuScreen.top - menuScreen.scrollOffset ) / menuScreen.rowHeight ) );
            if ( row < 0 || row >= menuScreen.itemCount ) {
                return 0x80;
            }

            // The stored touchX and touchY are used here, not the x and y arguments, which only
            // drive the button hit tests.
            float targetCenter = menuScreen.touchX;
            if ( targetCenter < menuScreen.left || targetCenter > ( menuScreen.left + menuScreen.width ) ) {
                return 0x80;
            }
            menuScreen.selectedIndex = row;
            Link item = menuScreen.itemAt( row );
            // Only rows with status 0 or -1 act. Locked entries such as the boss battle and arena
            // items are given -1, so they still reach their action, which shows the unlock message
            // instead of starting.
            if ( item.maxCount > 0 || item.maxCount < -1 ) {
                return 0x80;
            }
            action = item.minCount;

            int destinationScreen = currentScreen;
            // While input is locked on screens 1 and 20 (0x14), the row's action is kept in
            // fallbackAction and nothing runs now.
            if ( ( destinationScreen == 1 || destinationScreen == 0x14 ) && GameEngine.inputLocked ) {
                fallbackAction = action;
                return 0x80;
            }
        } else if ( action >= 0 ) {
            MenuScreen menuScreen = activeMenu;
            // On this path action doubles as a row index; values at or past itemCount skip the
            // status check entirely.
            if ( action < menuScreen.itemCount ) {
                Link item = menuScreen.itemAt( action );
                if ( item.maxCount > 0 || item.maxCount < -1 ) {
                    return 0x80;
                }
            }
        }

        // Actions 0..10 set up a new match, so round counters, both players' wins and flags, the
        // menu slots and the countdown are reset before the switch runs. Example title: "LEVEL 3"
        // when progress.level is 3.
        if ( action >= 0 && action <= 10 ) {
            GameState.instance.roundState = 0;
            GameState.instance.roundCount = 2;
            // Progress is begun only while the level is still 0, so an existing journey keeps its
            // level.
            if ( action == 9 && GameState.instance.playerUnit.width == 0 ) {
                GameState.instance.playerUnit.begin();
            }
            GameState.instance.stageTitle = String.format( GameState.translate( "LEVEL %d" ), new Object[] { Integer.valueOf( GameState.instance.playerUnit.width ) } );
            GameState.instance.roundIndex = 0;
            GameState.players[0].computerControlled = GameEngine.cpuDefault;
            GameState.players[1].computerControlled = GameEngine.cpuDefault;
            GameState.fighters[0].rank1 = GameState.fighters[1].rank1 = 0;
            GameState.players[0].challengeFlag = GameState.players[1].challengeFlag = 0;
            // Match point is one round short of roundCount (the finisher and the arcade boss's KO);
            // no boss form and no cleared arcade stay from an earlier game.
            GameState.instance.roundsToWin = GameState.instance.roundCount - 1;
            GameState.players[0].active = GameState.players[1].active = false;
            bestReached = false;
            menuSlots[0] = menuSlots[1] = 0;
            countdown = -1;
        }

        switch ( action ) {
            case -99:
                updateTimerLabel();
                if ( watchVideoItem.maxCount >= 0 ) {
                    System.currentTimeMillis();
                    GameLoader.platform.request( true, 2 );
                } else {
                    GameLoader.playSound( 55 );
                }
                break;

            case -15:
                changeScreen( 25 );
                break;

            case 17:
                if ( GameState.instance.endings == 0 ) {
                    String choice = "Finish Arcade Mode to Unlock";
                    GameState.showMessage( GameState.translate( choice ), 30, 0 );
                    GameLoader.playSound( 55 );
                    break;
                }
                GameMenu.activePlayer = 0;
                GameMenu.playerSlot = -1;
                menuSlots[0] = menuSlots[1] = 0;
                // A key closes the theatre's ending (only the cleared arcade's own plays to its end).
                bestReached = false;
                // This mode is only reachable once arcadeCleared is non-zero.
                GameState.instance.gameMode = 32768;
                changeScreen( 2 );
                break;

            case -88:
                setPendingScene( ButtonGroup.SUPPORT_ULTIMATE, "" );
                break;

            case -87:
                optionsMenu.backScreen = 20;
                changeScreen( 34 );
                break;

            case -7:
                changeScreen( 9 );
                break;

            case -6:
                changeScreen( activeMenu.backScreen );
                break;

            case 0:
            case 9:
            case 14:
                if ( action == 14 ) {
                    if ( bossBattleItem.maxCount < 0 ) {
                        GameState.showMessage( GameState.translate( "Beat all 'Shadow Boses'\rin Journey Mode" ), 30, 0 );
                        GameLoader.playSound( 55 );
                        break;
                    }
                    bossMode = true;
                    // Action 14 lies outside 0..10, so the round reset before the switch did not
                    // run for it; rewriting it to 0 here does not rerun that block.
                    action = 0;
                } else {
                    bossMode = false;
                    resetTimer = 7000;
                }
                // Action 14 was rewritten to 0 above, so boss battles also get gameMode 17; only
                // action 9 gets 1041.
                GameState.instance.gameMode = action == 0 ? 17 : 1041;
                GameMenu.activePlayer = GameEngine.playerSide;
                // XOR with 1 picks the other side: 0 becomes 1 and 1 becomes 0.
                GameMenu.playerSlot = GameMenu.activePlayer ^ 1;
                GameState.controlledPlayer = GameMenu.activePlayer;

                updatePlayerMode( GameState.players[GameMenu.activePlayer], true );
                menuSlots[GameMenu.playerSlot] = 0;

                GameState.instance.controlType = menuSlots[GameMenu.activePlayer] < 0 ? -1 : GameState.fighters[GameMenu.activePlayer].controlMode;

                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;

                GameState.instance.resultIndex = -1;

                ServerConnection.lastHint = null;

                if ( action == 9 ) {
                    changeScreen( 23 );
                } else {
                    // A negative menu slot for the active player gets the shorter 15000 countdown;
                    // otherwise 30000.
                    countdown = menuSlots[GameMenu.activePlayer] < 0 ? 15000 : 30000;
                    changeScreen( 2 );
                }
                // The hint is only queued for gameMode 17, so boss battles also get it and action
                // 9 never does.
                if ( GameState.instance.gameMode == 17 && GameState.hintSetting.minCount != 0 ) {
                    hintId = 17;
                }
                break;

            case 1:
                GameMenu.activePlayer = 0;
                GameMenu.playerSlot = -1;
                int pairedSlot = 0;
                GameState.controlledPlayer = pairedSlot;
                GameState.instance.gameMode = 10;
                updatePlayerMode( GameState.players[pairedSlot], true );
                menuSlots[1] = menuSlots[0];
                countdown = -1;
                GameState.players[0].computerControlled = GameEngine.cpuDefault;
                GameState.players[1].computerControlled = GameEngine.cpuDefault;
                GameState.fighters[0].rank1 = GameState.fighters[1].rank1 = 0;
                GameState.players[0].challengeFlag = 0;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                startSoloMode();
                changeScreen( 2 );
                break;

            case -114:
            case -113:
                // Maps -113 to 0 and -114 to 1: -(-114) - 113 = 1.
                ServerConnection.leaveRoom( ( -action ) - 113 );
                GameState.showMessage( "Can't start Bluetooth Connection.\rPlease try again later.", 50, 1 );
                GameState.instance.gameMode = 0;
                break;

            case -112:
                // itemCount doubles as the fill cursor, so after these six lines it is 6 and
                // matches the entries written.
                actionMenu.itemCount = 0;
                subMenuItems[actionMenu.itemCount++] = player1SideItem;
                subMenuItems[actionMenu.itemCount++] = player2SideItem;
                subMenuItems[actionMenu.itemCount++] = GameState.hostGameItem;
                subMenuItems[actionMenu.itemCount++] = GameState.joinGameItem;
                subMenuItems[actionMenu.itemCount++] = GameState.quickMatchItem;
                subMenuItems[actionMenu.itemCount++] = backButton;

                actionMenu.setItems( 20, subMenuItems, actionMenu.itemCount );
                actionMenu.title = mainMenuItems[activeMenu.selectedIndex].ref;

                changeScreen( 20 );
                GameEngine.connector.refresh();
                break;

            case -111:
                subMenuItems[0] = twoPlayersItem;
                subMenuItems[1] = vsComputerItem;
                subMenuItems[2] = backButton;
                actionMenu.setItems( 20, subMenuItems, 3 );
                actionMenu.title = mainMenuItems[activeMenu.selectedIndex].ref;
                changeScreen( 20 );
                break;

            case 4:
                int servingSlot = 0;
                GameState.controlledPlayer = servingSlot;
                GameMenu.activePlayer = servingSlot;

                GameMenu.playerSlot = 1;
                GameState.instance.gameMode = 32;
                GameState.instance.stageIndex = 0;
                GameState.fighters[GameMenu.playerSlot].controlMode = 1;
                GameState.players[GameMenu.playerSlot].computerControlled = GameEngine.cpuDefault;
                GameLoader.resetGame();

                changeScreen( 8 );
                break;

            case -110:
                subMenuItems[0] = journeyItem;
                subMenuItems[1] = arcadeItem;
                subMenuItems[2] = comboChallengeItem;
                subMenuItems[3] = combosItem;
                subMenuItems[4] = bossBattleItem;
                subMenuItems[5] = vsComputerItem;
                comboChallengeItem.name = GameState.translate( "New" );

                bossBattleItem.name = "";
                bossBattleItem.maxCount = 0;
                // Boss battle stays locked if any of the first ten entries is 0; the loop does not
                // stop early, but it only ever sets the locked state.
                for ( int slotIdx = 0; slotIdx < 10; slotIdx++ ) {
                    if ( GameState.shadowBossesBeaten[slotIdx] == 0 ) {
                        bossBattleItem.name = GameState.translate( "Locked" );
                        bossBattleItem.maxCount = -1;
                    }
                }

                subMenuItems[6] = endingTheatreItem;

                // Arena is gated on arcadeCleared, the same test action 17 uses before starting.
                if ( GameState.instance.endings == 0 ) {
                    endingTheatreItem.name = GameState.translate( "Locked" );
                    endingTheatreItem.maxCount = -1;
                } else {
                    endingTheatreItem.name = "";

                    endingTheatreItem.maxCount = 0;
                }
                subMenuItems[7] = getMedalsItem;
                subMenuItems[8] = backButton;
                GameLoader.playCue();

                // Nine entries, matching indices 0..8 filled above.
                actionMenu.setItems( 20, subMenuItems, 9 );
                actionMenu.title = mainMenuItems[activeMenu.selectedIndex].ref;

                actionMenu.resetScroll();
                changeScreen( 20 );
                break;

            case -12:
                pendingInput = -4;
                GameState.showTextInput( GameState.translate( "Enter Room ID" ), "", 256, 5 );
                break;

            case -11:
                changeScreen( 28 );
                break;

            case -10:
                // serverSetting.value is used as an index, so it must stay within rosterFighters.
                ServerConnection.localPlayer.wins = rosterFighters[GameState.serverSetting.minCount];
                // The room list is emptied before the new list is requested.
                roomMenu.setItems( 35, noItems, 0 );
                ServerConnection.setCompressedData( playerName, menuTextP, "ROOML|0" );
                break;

            case 3:
                GameMenu.playerSlot = -1;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                ServerConnection.lastHint = null;
                changeScreen( 15 );
                // Net play goes online: without a FighterTag and password they are asked for first (the
                // login follows the prompts), else the connect action logs in.
                if ( !ServerConnection.canPlay() ) {
                    if ( playerName.length() == 0 || password.length() == 0 ) {
                        startRegistration( playerName );
                    } else {
                        GameState.runDialogAction( 2000 );
                    }
                }
                break;

            case 5:
                changeScreen( 7 );
                break;

            case 6:
                changeScreen( 16 );
                break;

            case 7:
                changeScreen( 29 );
                break;

            case 8:
                ServerConnection.lastHint = null;
                if ( GameState.instance.introStep < 3 ) {
                    courseIndex = 0;
                    GameMenu.activePlayer = 0;
                    GameMenu.playerSlot = 1;
                    GameState.controlledPlayer = 0;
                    GameState.instance.gameMode = 512;
                    GameLoader.resetGame();
                    changeScreen( 0 );
                } else {
                    GameMenu.playerSlot = -1;
                    changeScreen( 19 );
                }
                break;

            case 10:
                GameMenu.activePlayer = GameEngine.playerSide;
                GameMenu.playerSlot = GameMenu.activePlayer ^ 1;
                GameState.controlledPlayer = GameMenu.activePlayer;
                GameState.instance.gameMode = 16400;
                GameState.fighters[GameMenu.playerSlot].controlMode = 1;
                GameState.players[GameMenu.playerSlot].computerControlled = true;
                updatePlayerMode( GameState.players[GameMenu.activePlayer], true );
                menuSlots[GameMenu.playerSlot] = 0;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                countdown = -1;
                changeScreen( 2 );
                break;

            case 11:
                if ( !GameState.extraUnlocked ) {
                    String lockedMessage = GameState.translate( "Complete &1Arcade Mode&7 on &2'Insane'&7\rDifficulty with all fighters or\rreach &4Level 1200&7 in &1Journey Mode&7." );
                    GameLoader.playCue();
                    GameState.showMessage( lockedMessage, 50, 0 );
                    break;
                }
                GameMenu.activePlayer = 0;
                GameMenu.playerSlot = 1;
                GameState.controlledPlayer = 0;
                GameState.instance.gameMode = 2048;
                // Only player 0's slot, wins, flag and score are set; challengeFlag 1 marks this
                // mode, while every other start sets it to 0.
                menuSlots[0] = 0;
                GameState.fighters[0].rank1 = 0;
                GameState.players[0].challengeFlag = 1;
                // Palette row 0 of player 0's current fighter.
                currentPalette = GameState.instance.customColors[GameState.instance.selectedFighters[0]][0];
                keyBindingIndex = 0;
                GameState.instance.scores[0] = 0;
                ServerConnection.lastHint = null;
                countdown = -1;
                changeScreen( 2 );
                break;

            case 12:
                changeScreen( 30 );
                break;

            case 13:
                GameMenu.activePlayer = GameEngine.playerSide;
                GameMenu.playerSlot = GameMenu.activePlayer ^ 1;
                GameState.controlledPlayer = GameMenu.activePlayer;
                GameState.instance.gameMode = 24576;
                GameState.fighters[GameMenu.activePlayer].controlMode = 5;
                GameState.fighters[GameMenu.playerSlot].controlMode = 5;
                GameState.players[GameMenu.playerSlot].computerControlled = true;
                menuSlots[GameMenu.activePlayer] = 0;
                menuSlots[GameMenu.playerSlot] = 0;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                countdown = -1;
                // Replays are cleared only when leaving combo mode; actions 211 and 212 do the
                // same, while 210 always clears them on entering it.
                if ( comboMode ) {
                    replays.clear();
                }
                comboMode = false;
                bonusMode = false;
                comboItems[0] = recordComboItem;
                comboItems[1] = comboLogItem;
                comboItems[2] = onlineCombosItem;
                comboItems[3] = backButton;
                actionMenu.setItems( 20, comboItems, 4 );
                changeScreen( 20 );
                break;

            case 210:
                GameMenu.activePlayer = GameEngine.playerSide;
                GameMenu.playerSlot = GameMenu.activePlayer ^ 1;
                GameState.controlledPlayer = GameMenu.activePlayer;
                GameState.instance.gameMode = 24576;
                GameState.fighters[GameMenu.activePlayer].controlMode = 5;
                GameState.fighters[GameMenu.playerSlot].controlMode = 5;
                GameState.players[GameMenu.playerSlot].computerControlled = true;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                countdown = -1;
                replays.clear();
                comboMode = true;
                challengeMode = false;
                bonusMode = false;
                // The fighter menu built here starts its actions at 220, which the default branch
                // maps back to fighter indices.
                buildFighterMenu( 0, 220, InternedName.intern( "COMBO CHALLENGE" ) );
                loadComboProgress();
                break;

            case 211:
                if ( comboMode ) {
                    replays.clear();
                }
                comboMode = false;
                bonusMode = false;
                challengeMode = false;
                changeScreen( 2 );
                break;

            case 212:
                if ( comboMode ) {
                    replays.clear();
                }
                comboMode = false;
                bonusMode = false;
                challengeMode = true;
                changeScreen( 31 );
                break;

            default:
                // Fighter picked for a combo challenge
                if ( action >= 220 && action <= 231 ) {
                    GameState game = GameState.state;
                    // Actions 220..231 map to fighters 0..11; for example 225 selects fighter 5.
                    game.selectedFighters[GameMenu.activePlayer] = action - 220;
                    game.stageIndex = GameLoader.randomRange( 0, GameState.stageList.count - 1 );
                    GameLoader.resetGame();
                    resetTimer = 7000;
                    changeScreen( 28 );
                    GameState.players[0].challengeFlag = GameState.players[1].challengeFlag = 0;
                    GameState.fighters[0].rank1 = GameState.fighters[1].rank1 = 0;

                    comboMode = true;
                    comboCursor = 0;
                    break;
                }

                // Win quote editor for one fighter
                if ( action >= 250 && action <= 261 ) {
                    pendingInput = action - 250;
                    // Quotes shorter than four characters are replaced by the profile default
                    // before the editor opens. Example: action 253 edits fighter 3.
                    if ( GameState.winQuotes[pendingInput].length() < 4 ) {
                        GameState.winQuotes[pendingInput] = GameState.defaultProfile.winQuotes[pendingInput];
                    }
                    GameState.showTextInput( GameState.translate( "ENTER WIN QUOTE FOR %s:" ).replace( "%s", GameState.fighterNames[pendingInput] ), GameState.winQuotes[pendingInput], 256, 40 );
                    break;
                }

                // Rows of the room and player lists
                if ( action >= 20 && action < 128 ) {
                    if ( currentScreen == 35 ) {
                        // A selected index outside the room list leaves selectedRoom null.
                        selectedRoom = activeMenu.selectedIndex < roomList.size() ? roomList.get( activeMenu.selectedIndex ) : null;
                    } else if ( currentScreen == 36 ) {
                        // action - 20 is the row index: action 23 reads player slot 3.
                        PlayerInfo pTemp = selectedRoom.fighters[action - 20];
                        // Empty slots and the local player's own row get no action buttons; the
                        // toggles below run instead.
                        if ( pTemp != null && !pTemp.name.equals( playerName ) ) {
                            int rankGroup = pTemp.rankGroup;
                            if ( rankGroup == 3 || rankGroup == 4 || rankGroup == 5 ) {
                                addActionButton( 0, GameState.translate( "WAIT TURN" ), GameEngine.waitIcon, 1 );
                                addActionButton( 1, GameState.translate( "SPECTATE" ), GameEngine.spectateIcon, 3 );
                                if ( !Sprite.isVisible( 43 ) ) {
                                    addActionButton( 3, GameState.translate( "OPTIONS" ), GameEngine.optionsIcon, 4 );
                                }
                            } else {
                                if ( rankGroup == 2 ) {
                                    addActionButton( 0, GameState.translate( "FIGHT" ), GameEngine.fightIcon, 1 );
                                    if ( !Sprite.isVisible( 43 ) ) {
                                        addActionButton( 3, GameState.translate( "OPTIONS" ), GameEngine.optionsIcon, 4 );
                                    }
                                } else {
                                    addActionButton( 0, GameState.translate( "SEND MESSAGE" ), GameEngine.messageIcon, 1 );
                                    if ( !Sprite.isVisible( 43 ) ) {
                                        addActionButton( 3, GameState.translate( "OPTIONS" ), GameEngine.optionsIcon, 4 );
                                    }
                                }
                                Sprite.toggleVisible( 41 );
                            }
                            GameState.chatTarget = pTemp.name;
                        } else {
                            Sprite.toggleVisible( 40 );
                            Sprite.toggleVisible( 41 );
                            Sprite.toggleVisible( 43 );
                        }
                    } else {
                        Link faceButton = roomMenu.itemAt( action - 20 );
                        if ( faceButton != null ) {
                            int rankGroup = faceButton.delay;
                            if ( rankGroup == 3 || rankGroup == 4 || rankGroup == 5 ) {
                                addActionButton( 0, GameState.translate( "SPECTATE" ), GameEngine.spectateIcon, 1 );
                            } else if ( rankGroup == 2 ) {
                                addActionButton( 0, GameState.translate( "CHALLENGE" ), GameEngine.challengeIcon, 1 );
                            } else {
                                addActionButton( 0, GameState.translate( "SEND MESSAGE" ), GameEngine.messageIcon, 1 );
                            }
                            loadSelectedName();
                        }
                    }
                    // Remembered so the list can restore which row was last picked.
                    activeMenu.lastSelected = activeMenu.selectedIndex;
                }
                // This branch returns directly, so the screen-1 sprite effect below only follows
                // the named cases; any action without a case comes back unchanged.
                return action;
        }

        // Reached only after a case that breaks.
        if ( currentScreen == 1 ) {
            // A full-screen white flash that fades out, filled as the fight fills slot 5.
            Sprite.obtainTinted( 5, null );
            Sprite.obtainNamed( 5, "SetAlpha(1) ( SetAlpha(-0.05) Q)20 ..." );
        }

        return action;
    }
   public static boolean coinAnimating;
   public static int highlightBitsHigh;
   public static int passwordPending;
   public static boolean profileSynced;
   public static int bannerCount;
   public static int menuSelection;
   public static String noticeText;
   public static int noticeOptionCount;
   public static int noticeIcon;
   public static int noticeDelay;
   public static int scrollOffset;
   public static int coinFont;
   public static int coinAnimTimer;
   public static boolean saveAfterCoinAnim;
   public static MenuScreen extraContentMenu = new MenuScreen(GameState.label("EXTRA CONTENT"), 25, 25, 190, 200, 25, 0.32F, 2);
   public static String menuTextP = "";
   public static boolean menuLoaded = false;
   public static Vector<PlayerInfo> leaderboard;
   public static StringBuffer codeBuffer = new StringBuffer(2);
   public static String pendingSkin;
   public static String[] labelStrings = new String[8];
   public static boolean coinDisplayReady;

   public static int addPlayerEntry(String name, String flagInfo, int duration) {
      // Names are unique in the room menu, and a known name returns its existing slot unchanged.
      for (int i = 0; i < roomMenu.itemCount; ++i) {
         if (roomButtons[i].ref.canonical.equals(name)) {
            return i;
         }
      }

      int slot = roomMenu.itemCount++;
      Link entry = roomButtons[slot];
      if (entry == null) {
         entry = roomButtons[slot] = new Link(InternedName.intern("_SLASHERS" + slot), GameState.defaultStyle, 0, slot + 20);
      }

      entry.ref.canonical = name;
      String tag = ":" + name + ":";
      if (ServerConnection.localPlayer.tag.contains(tag)) {
         // In this branch the icon is not set, so a reused slot keeps its earlier icon.
         entry.cost = highlightFlags[1];
      } else {
         entry.cost = 255;
         // Only a flagInfo longer than 2 characters gives a flag. "US42" gives "flags/us" with
         // delay 42, while "US" gives "flags/zz" with delay 0.
         entry.icon = flagInfo.length() > 2 ? "flags/" + GameLoader.toLower(flagInfo.substring(0, 2)) : "flags/zz";
      }

      // the three tag lists fill the low, middle and high byte of the colour
      entry.cost |= ServerConnection.localPlayer.title.contains(tag) ? highlightBits << 8 : 0;
      entry.cost |= ServerConnection.localPlayer.statusLine.contains(tag) ? highlightBitsHigh << 16 : 0;
      entry.delay = flagInfo.length() > 2 ? Integer.parseInt(flagInfo.substring(2)) : 0;
      entry.duration = duration;
      entry.name = null;
      return slot;
   }

   public static void processServerLines(boolean initial) {
      if (GameMenu.pushPending) {
         // The push is sent only for a registered player with a name of at least 4 characters and
         // a menuTextP of exactly 16 characters. The flag is cleared either way, so the push is
         // never retried.
         if (registered && playerName.length() >= 4 && menuTextP.length() == 16) {
            ServerConnection.setCompressedData(playerName, menuTextP, "PUSH|0");
         }

         GameMenu.pushPending = false;
      }

      if (initial) {
         pendingSkin = "";
         cardCount = 0;
         noticeText = null;
      }

      int optionCount = 0;

      for (int line = 0; line < ServerConnection.lineCount; ++line) {
         try {
            // An exception is caught per line, so a bad number or a missing field drops only that
            // line. Any fields that line had already assigned keep their new values.
            int fieldCount = GameLoader.splitOn(choiceLabels, choiceLabels.length, ServerConnection.chatLines[line], ';');
            if (fieldCount > 3 && GameEngine.matchesFlags(choiceLabels[0])) {
               char type = choiceLabels[1].charAt(0);
               if (initial && (type == 'V' || type == 'S' || type == 'L')) {
                  titleNames[optionCount] = choiceLabels[3];
                  String label = !commandLog.contains(choiceLabels[3]) ? GameState.translate("New") : null;
                  continueOptions[optionCount] = new Link(InternedName.intern(choiceLabels[2]), GameState.defaultStyle, 0, -700 - optionCount);
                  continueOptions[optionCount].name = label;
                  // A fifth field is the item's description; without one the item shows none.
                  if (fieldCount > 4) {
                     continueOptions[optionCount].description = choiceLabels[4];
                  }

                  ++optionCount;
                  // When several 'S' lines have ids not yet in commandLog, the last one wins.
                  if (choiceLabels[1].equals("S") && !commandLog.contains(choiceLabels[3])) {
                     pendingSkin = choiceLabels[3];
                  }
               } else if (!initial && type == 'P' && fieldCount > 7) {
                  noticeOptionCount = Integer.parseInt(choiceLabels[4]);
                  noticeIcon = Integer.parseInt(choiceLabels[5]);
                  noticeDelay = Integer.parseInt(choiceLabels[6]);

                  for (int i = 0; i < noticeOptionCount; ++i) {
                     // Option labels are numbered from 1, so three options give "&1…", "&2…" and
                     // "&3…".
                     labelStrings[i] = "&" + (i + 1) + GameState.translate(choiceLabels[i + 7]);
                  }

                  // The server sends line breaks as the two characters backslash and r. They
                  // become a real carriage return before the body is split into title (parts[0])
                  // and body (parts[1]).
                  String body = choiceLabels[3].replace("\\r", "\r");
                  String[] parts = new String[8];
                  GameLoader.splitOn(parts, 8, body, '\r');

                  // "$id" and "#id" stand for an item's title and details
                  for (int i = 0; i < ButtonGroup.ITEM_COUNT; ++i) {
                     ButtonGroup item = ButtonGroup.all[i];
                     parts[1] = parts[1].replace("$" + item.id, GameState.translate(item.title));
                     parts[1] = parts[1].replace("#" + item.id, GameState.translate(item.description));
                  }

                  parts[0] = GameState.translate(parts[0]);
                  noticeText = parts[0] + "\r\r" + parts[1];
                  // A notice with a given id (field 2) opens a dialog only once, because the id is
                  // then added to commandLog with a "|" separator.
                  if (!commandLog.contains(choiceLabels[2])) {
                     GameState.showDialog(noticeText, labelStrings, noticeOptionCount, noticeIcon, noticeDelay, 30);
                     commandLog = commandLog + "|" + choiceLabels[2];
                  }
               } else if (initial && type == 'N' && fieldCount > 3) {
                  GameState.instance.news = InternedName.intern(choiceLabels[3]);

                  // Fields 2 and 3 form the first (language, text) pair. For
                  // "x;N;en;Hello;de;Hallo", the news is "Hello", and it becomes "Hallo" when the
                  // language code is "de".
                  for (int i = 2; i < fieldCount; i += 2) {
                     if (choiceLabels[i].equals(GameEngine.languageCode)) {
                        GameState.instance.news.canonical = choiceLabels[i + 1];
                     }
                  }
               } else if (initial && (type == 'B' || type == 'C') && fieldCount > 8 && cardCount < cardSlots.length) {
                  SpanInfo banner = new SpanInfo();
                  banner.startIndex = GameLoader.platform.loadTexture(ServerConnection.cacheFile(choiceLabels[2]).replace(".png", ""), true, 0);
                  banner.text = choiceLabels[3];
                  banner.endIndex = Integer.parseInt(choiceLabels[4]);
                  banner.colors[0] = Float.parseFloat(choiceLabels[5]);
                  banner.colors[1] = Float.parseFloat(choiceLabels[6]);
                  banner.colors[2] = Float.parseFloat(choiceLabels[7]);
                  banner.colors[3] = Float.parseFloat(choiceLabels[8]);
                  cardSlots[cardCount++] = banner;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (optionCount > 0) {
         // The back button is placed after the last option, so continueOptions needs room for
         // optionCount + 1 entries. When no options were read, the menu keeps its earlier items.
         continueOptions[optionCount] = backButton;
         extraContentMenu.setItems(30, continueOptions, optionCount + 1);
      }

   }

   public static void buildFighterMenu(int maxCount, int spacing, InternedName footer) {
      // The first maxCount slots hold back buttons as placeholders. Fighters are appended after
      // them, with maxCount as the write index. For example, maxCount 2 with fighters 0 and 3
      // available gives [back, back, f0, f3, back] and 5 items.
      for (int i = 0; i < maxCount; ++i) {
         fighterMenuItems[i] = backButton;
      }

      for (int fighter = 0; fighter < 10; ++fighter) {
         if (GameState.isFighterAvailable(fighter)) {
            if (fighterSlots[fighter] == null) {
               // One Link per fighter is cached and reused. Its ref is replaced on each build.
               fighterSlots[fighter] = new Link(InternedName.intern(""), GameState.defaultStyle, 0, 0);
            }

            fighterMenuItems[maxCount] = fighterSlots[fighter];
            fighterMenuItems[maxCount].ref = InternedName.intern("FIGHTER_FULLNAMES" + fighter);
            fighterMenuItems[maxCount].ref.canonical = GameState.fighterFullNames[fighter];
            fighterMenuItems[maxCount].maxCount = 0;
            fighterMenuItems[maxCount].currentCount = 0;
            fighterMenuItems[maxCount].minCount = spacing + fighter;
            fighterMenuItems[maxCount].name = "";
            ++maxCount;
         }
      }

      fighterMenuItems[maxCount] = backButton;
      actionMenu.setItems(20, fighterMenuItems, maxCount + 1);
      actionMenu.title = footer;
      changeScreen(20);
   }

   public static void loadLeaderboard(PacketBuffer packet) {
      int offset = packet.findKey("DATA", 6);
      if (offset > 0) {
         packet.position = offset;
         ServerConnection.localPlayer.rankPoints = packet.readInt();
         int first = packet.readInt();
         int last = packet.readInt();
         PlayerInfo[] entries;
         PlayerInfo entry;
         int count;
         if (leaderboardData.startsWith("LB|J")) {
            // In "LB|J" mode the range is half-open, [first, last). The other mode below includes
            // last, so first 0 and last 9 give 9 rows here and 10 rows there.
            count = last - first;
            entries = new PlayerInfo[count];
            leaderboard.clear();

            for (int rank = first; rank < last; ++rank) {
               entry = new PlayerInfo();
               entries[rank - first] = entry;
               entry.seatIndex = rank + 1;
               entry.name = packet.readString();
               // The level arrives as an integer and is shown divided by 20 with two decimals, so
               // 250 is shown as "12.50".
               float level = packet.readInt();
               entry.wins = packet.readByte();
               // The wins byte is still read so later fields stay aligned, but this mode shows no
               // wins value.
               entry.wins = -1;
               entry.hostLevel = packet.readByte();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + GameState.translate("LEVEL") + " &4" + String.format("%.2f", level / 20.0F);
               entry.avatarUrl = null;
               entry.lobbyIndex = 0;
               leaderboard.add(entry);
            }
         } else {
            count = last - first + 1;
            entries = new PlayerInfo[count];
            // "LB|TOP" merges into the current list instead of replacing it. Ranks are 0-based on
            // the wire and stored as seatIndex rank + 1.
            if (!leaderboardData.startsWith("LB|TOP")) {
               leaderboard.clear();
            }

            for (int rank = first; rank <= last; ++rank) {
               // reuse an entry already holding this rank
               entry = null;
               for (int i = 0; i < leaderboard.size(); ++i) {
                  PlayerInfo existing = leaderboard.get(i);
                  if (existing.seatIndex == rank + 1) {
                     entry = existing;
                     break;
                  }
               }

               if (entry == null) {
                  entry = new PlayerInfo();
                  leaderboard.add(entry);
               }

               entries[rank - first] = entry;
               entry.seatIndex = rank + 1;
               entry.name = packet.readString();
               entry.regionCode = packet.readInt();
               entry.wins = packet.readByte();
               entry.hostLevel = packet.readByte();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + entry.regionCode + " &4%%" + entry.hostLevel;
               entry.avatarUrl = null;
               entry.lobbyIndex = 0;
            }
         }

         // Each marker byte is read even when it does not match. If the 'K' block is absent, its
         // test has already used the byte that the 'I' test reads next. So the 'K' block must come
         // before the 'I' block in the packet.
         if ((char) packet.readByte() == 'K') {
            for (int i = 0; i < count; ++i) {
               entry = entries[i];
               codeBuffer.setLength(2);
               codeBuffer.setCharAt(0, (char) Character.toLowerCase(packet.readByte()));
               codeBuffer.setCharAt(1, (char) Character.toLowerCase(packet.readByte()));
               entry.avatarUrl = codeBuffer.toString();
            }
         }

         if ((char) packet.readByte() == 'I') {
            for (int i = 0; i < count; ++i) {
               entry = entries[i];
               entry.seatIndex = packet.readInt();
               entry.platform = "&3" + entry.seatIndex + ". &1" + entry.name + " &2" + entry.regionCode + " &4%" + entry.hostLevel;
            }
         }

         // This is a stable bubble sort by seatIndex. Merged rows and rows renumbered by the 'I'
         // block can arrive out of order.
         int size = leaderboard.size();
         if (size >= 2) {
            boolean swapped = true;
            while (swapped) {
               swapped = false;

               for (int i = 1; i < size; ++i) {
                  PlayerInfo current = leaderboard.get(i);
                  PlayerInfo previous = leaderboard.get(i - 1);
                  if (previous.seatIndex > current.seatIndex) {
                     leaderboard.set(i, previous);
                     leaderboard.set(i - 1, current);
                     swapped = true;
                  }
               }
            }
         }

         // Each row is 20 units tall. For example, 30 rows with a height of 200 give a maxScroll
         // of 400, and the value never goes below 0.
         activeMenu.maxScroll = Math.max(0, leaderboard.size() * 20 - activeMenu.height);
      }
   }

   public static boolean loadProfile(PacketBuffer packet) {
      boolean changed;
      if (!registered) {
         registered = true;
         ServerConnection.localPlayer.properties.put("REG", "1");
         email = packet.getString("EMAIL", email);
         changeScreen(11);
         changed = true;
      } else {
         changed = false;
      }

      // Any pending value clears PRESET. Only the value 1 also grants 500 and plays a sound.
      if (passwordPending != 0) {
         ServerConnection.localPlayer.properties.put("PRESET", "0");
         if (passwordPending == 1) {
            addCoins(500.0F, true, true);
            playSound(14);
         }

         passwordPending = 0;
         changed = true;
      }

      String news = packet.getString("NEWS", null);
      GameState state = GameState.gameState;
      state.news = news != null ? InternedName.intern(news) : state.news;
      String purchases = packet.getString("BUY", "");
      if (purchases.length() > 1) {
         StringTokenizer tokenizer = new StringTokenizer(purchases, ",");

         while (tokenizer.hasMoreTokens()) {
            ButtonGroup item = ButtonGroup.find(tokenizer.nextToken());
            if (item != null) {
               item.purchased = true;
               // Only consumable items increase quantity here. Other items are only unlocked.
               applyPurchase(item, item.consumable);
               changed = true;
            }
         }
      }

      // COINS acts as the gate. Without it, none of the unit, time, colour or fighter data below
      // is applied.
      int coins = packet.getInt("COINS", -1, 6);
      if (coins != -1) {
         UnitRecord previous = null;

         for (int slot = 0; slot < 5; ++slot) {
            String data = packet.getString("J" + slot, null);
            if (data != null) {
               // A "*" slot receives the record that an earlier slot set aside in this same loop.
               // Each set-aside record is used only once.
               if (data.equals("*")) {
                  GameState.instance.unitSlots[slot] = previous;
                  previous = null;
               } else {
                  UnitRecord record = GameState.current.records[slot];
                  if (record == null) {
                     GameState.instance.unitSlots[slot] = new UnitRecord();
                     record = GameState.instance.unitSlots[slot];
                  } else if (menuLoaded) {
                     if (record.progress > 0) {
                        previous = record;
                        GameState.current.records[slot] = new UnitRecord();
                     }

                     record = GameState.instance.unitSlots[slot];
                  }

                  record.deserialize(data, false);
               }
            }

            if (GameState.instance.playerUnit == null && GameState.instance.units[slot].energy >= 0) {
               GameState.instance.playerUnit = GameState.instance.units[slot];
            }
         }

         String arcadeTime = packet.getString("ATIME", null);
         String journeyTime = packet.getString("JTIME", null);
         if (arcadeTime != null) {
            GameState.arcadeTime = Long.parseLong(arcadeTime);
         }

         if (journeyTime != null) {
            GameState.journeyTime = Long.parseLong(journeyTime);
         }

         String playCounts = packet.getString("PLAYC", null);
         if (playCounts != null) {
            GameLoader.parseInts(playCounts, GameState.instance.playCounts, 10);
         }

         // Once the menu has loaded, the COINS value is added to the current coins. Before that,
         // it replaces them.
         if (menuLoaded) {
            GameState.instance.credits += coins;
         } else {
            GameState.instance.credits = coins;
         }

         GameState.instance.arcadeLevel = packet.getInt("ACADE", GameState.instance.arcadeLevel, 6);
         GameState.instance.endings = packet.getInt("ENDI", GameState.instance.endings, 6);
         GameState.instance.hardEndings = packet.getInt("IENDI", GameState.instance.hardEndings, 6);
         String gameTime = packet.getString("GTIME", null);
         if (gameTime != null) {
            // The value is multiplied by 60 cubed, that is 216000, so "1.5" becomes 324000.
            GameState.gameTime = (long) (Double.parseDouble(gameTime) * 60.0 * 60.0 * 60.0);
         }

         String colors = packet.getString("CUSTCL", "");
         if (colors.length() > 0) {
            GameLoader.loadColors(colors);
         }

         String fighterFlags = packet.getString("UNF", null);
         if (fighterFlags != null) {
            GameLoader.parseInts(fighterFlags, GameState.fighterFlags, 10);
            initFighterList();
         }

         if (currentScreen == 23) {
            showFighterMenu();
         }

         email = packet.getString("EMAIL", email);
         coinDisplayReady = true;
         profileSynced = true;
      }

      return changed;
   }

   public static void applyPurchase(ButtonGroup item, boolean apply) {
      if (item != null) {
         item.unlocked = true;
         if (apply) {
            if (item.consumable) {
               ++item.quantity;
            } else {
               item.quantity = 1;
            }
         }

         if (item == ButtonGroup.SUPPORT_ANGELIC || item == ButtonGroup.SUPPORT_APOLLO || item == ButtonGroup.SUPPORT_SHADOW || item == ButtonGroup.SUPPORT_DEMONIC || item == ButtonGroup.SUPPORT_ULTIMATE || item == ButtonGroup.MEDALS100 || item == ButtonGroup.BOSS_CEDIT) {
            // Only fullUnlock sets every fighter to tier 6. syncFighterUnlocks raises only
            // fighters whose own unlock item is already unlocked.
            boolean allTiers = item == ButtonGroup.fullUnlock;
            boolean allFighters = item != ButtonGroup.BOSS_CEDIT;
            GameState.unlocksChanged = true;
            if (!allTiers && item != ButtonGroup.SUPPORT_SHADOW) {
               ButtonGroup.UNLOCK_ALP.unlocked = true;
            }

            for (int fighter = 0; fighter < 10; ++fighter) {
               if (allTiers) {
                  GameState.fighterTiers[fighter] = 6;
                  GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  // 1023 sets the low ten bits.
                  GameState.instance.endings = 1023;
               } else {
                  ButtonGroup fighterUnlock = ButtonGroup.findById("unlock_" + GameState.fighterPrefixes[fighter]);
                  if (allFighters || fighterUnlock != null && fighterUnlock.unlocked) {
                     // Math.max means a purchase never lowers a tier that is already higher.
                     GameState.fighterTiers[fighter] = Math.max(allTiers ? 6 : 4, GameState.fighterTiers[fighter]);
                     GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  }
               }
            }

            if (apply) {
               if (item == ButtonGroup.SUPPORT_APOLLO || item == ButtonGroup.SUPPORT_DEMONIC || item == ButtonGroup.SUPPORT_ANGELIC || item == ButtonGroup.SUPPORT_ULTIMATE) {
                  // fullUnlock sets the boss battle count to zero. The other tier unlocks refill
                  // currentCount up to the existing maxCount.
                  bossBattleItem.maxCount = allTiers ? 0 : bossBattleItem.maxCount;
                  bossBattleItem.currentCount = bossBattleItem.maxCount;
               } else if (item == ButtonGroup.MEDALS100) {
                  GameState.instance.credits += 100000.0F;
                  // editOffset follows the coin grant only while it is positive.
                  if (editOffset > 0.0F) {
                     editOffset += 100000.0F;
                  }
               }
            }

            beginGame(apply);
         } else if (item == ButtonGroup.UNLOCK_DUKE || item == ButtonGroup.UNLOCK_JAMAN || item == ButtonGroup.UNLOCK_RUNGARD || item == ButtonGroup.UNLOCK_NAGASHAPA || item == ButtonGroup.UNLOCK_MIREI || item == ButtonGroup.UNLOCK_ALP) {
            for (int fighter = 0; fighter < 10; ++fighter) {
               if (item.id.equals("unlock_" + GameState.fighterPrefixes[fighter])) {
                  GameState.unlockedUpgradeCounts[fighter] = GameState.fighterUpgrades[fighter].length;
                  GameState.fighterTiers[fighter] = Math.max(4, GameState.fighterTiers[fighter]);
               }
            }

            beginGame(apply);
         } else if (item == ButtonGroup.CEDIT) {
            GameState.unlocksChanged = true;
            beginGame(apply);
         } else if ((item == ButtonGroup.MEDALS5 || item == ButtonGroup.ARCADE_CREDIT) && apply) {
            addCoins(5000.0F, true, true);
            if (editOffset > 0.0F) {
               editOffset += 5000.0F;
            }

            playSound(26);
         } else if (item == ButtonGroup.MEDALS20 && apply) {
            addCoins(20000.0F, true, true);
            if (editOffset > 0.0F) {
               editOffset += 20000.0F;
            }

            playSound(26);
         }

         playCue();
      }

   }

   public static void drawCoinCounter(int x, int y, int align) {
      // The counter draws nothing until coinDisplayReady is set, unless an animation is still
      // counting down.
      if (coinAnimating && coinAnimTimer > 0) {
         --coinAnimTimer;
      } else if (!coinDisplayReady) {
         return;
      }

      // move a tenth of the pending coins into the total each frame
      if (coinAnimTimer < 100) {
         GameState state = GameState.gameState;
         float pending = state.pendingCoins;
         if (pending > 0.0F) {
            // With 1000 pending, 100 moves first, then 90, then 81. After 44 frames, 9.69 remain,
            // and the next frame adds them at once, ends the animation and runs any pending save.
            if (pending <= 10.0F) {
               state.credits += pending;
               state.pendingCoins = 0.0F;
               coinAnimTimer = 0;
               coinAnimating = false;
               coinDisplayReady = true;
               if (saveAfterCoinAnim) {
                  saveAfterCoinAnim = false;
                  saveState();
               }
            } else {
               float step = pending / 10.0F;
               state.credits += step;
               state.pendingCoins = pending - step;
            }
         }
      }

      GameState state = GameState.gameState;
      String text;
      if (state.pendingCoins == 0.0F) {
         text = String.valueOf((int) state.credits);
      } else {
         text = String.format("%d &1(+%d)", (int) state.credits, (int) GameState.instance.pendingCoins);
      }

      platform.setFont(coinFont);
      // The 0.2 width scale matches the 0.2 text scale used below. This keeps the right-aligned
      // text flush to 320 - x.
      float width = platform.measureText(text) * 0.2F;
      GameEngine engine = platform;
      int texture = Sprites.sheets[15].indices[0];
      float top = y;
      // The 20-unit icon sits 18 units before the text, on whichever side align selects.
      engine.drawImage(texture, GameState.iconRect(align == 0 ? x : 320 - x - width - 18.0F, top, 20.0F, 20.0F), TrainingHud.getSpriteUv(280), null, 0);
      GameLoader.drawText(text, GameState.textRect(align == 0 ? x + 18 : 320 - x - width, top, 320.0F, 20.0F), GameEngine.textColor, 2, 0.2F);
   }

    public static int listIndex;

    // Index of the replay used when loadReplay gets no chunk
    public static int comboCount;

    /**
     * Serializes the chunk and queues it as an "UP|U" room command, using the current player name
     * and menu text as the room name and password.
     */
    public static void beginUpload(Chunk chunk) {
        PacketBuffer pkt = new PacketBuffer(16384);
        chunk.writeTo(pkt);
        String playerName = GameMenu.playerName;
        String menuTextP = GameMenu.menuTextP;
        ServerConnection.roomName = playerName;
        ServerConnection.roomPassword = menuTextP;
        ServerConnection.roomCommand = (new StringBuilder()).append("UP|").append('U').toString();
        ServerConnection.pendingBuffer = pkt;
        // Flip the buffer after writing so the connection sends from 0 up to the written end. This
        // must come after writeTo.
        pkt.limit = pkt.position;
        pkt.position = 0;
        pkt.expiry = ServerConnection.timeoutMs + 250L;
        ServerConnection.localPlayer.streak = 0;
        ServerConnection.localPlayer.clientSeq = 0;
        ServerConnection.statusText = GameState.translate("Uploading...");
    }

    /**
     * Copies a replay into ServerConnection.clock, sets fighter and state fields from the chunk's
     * header bytes, then switches screen. Returns false on a version mismatch or when nothing
     * inflates, and then leaves optionCount unchanged.
     */
    public static boolean loadReplay(int i, Chunk chunk) {
        if(chunk == null)
            chunk = replays.get(comboCount);
        // Reject 'C' replays recorded with a different version unless mismatches are allowed
        if(chunk.typeCode == 67 && !chunk.inSameBlock(ServerConfig.parseDigits(ServerConnection.version)) && !GameState.allowVersionMismatch) {
            GameState.showMessage(GameState.translate("DIFFERENT VERSION.\rCAN NOT PLAY THIS REPLAY!"), 500, 0);
            playSound(55);
            return false;
        }

        GameMenu.setInfo(chunk.name, chunk.title);

        Chunk clock = ServerConnection.current;
        clock.copyFrom(chunk);
        // playback reads the record from its first input on (copyFrom keeps the position)
        clock.reset();

        // The first 16 bytes of the chunk are stored uncompressed. Only the rest is inflated, into
        // the target after the same 16-byte slot. For example, a compressedLength of 116 feeds 100
        // bytes to the inflater.
        byte[] compressed = chunk.data;
        int compressedOffset = chunk.dataOffset + 16;
        int compressedLen = chunk.compressedLength - 16;
        byte[] out = clock.data;
        int outOffset = 16;  // skip the 16-byte header copied below
        int outLen = clock.capacity - 16;

        Inflater inflater = new Inflater();
        inflater.setInput(compressed, compressedOffset, compressedLen);
        inflater.finished();
        int bytesWritten = 0;
        try {
            bytesWritten = inflater.inflate(out, outOffset, outLen);
        } catch(Exception e) {
            e.printStackTrace();
            // A failed inflate leaves the length at -1, so the header copy is skipped and the
            // replay is rejected below.
            bytesWritten = -1;
        }
        inflater.end();

        clock.dataLength = bytesWritten;
        if(clock.dataLength >= 0) {
            // Restore the 16-byte header and mark the data as already decompressed
            System.arraycopy(chunk.data, chunk.dataOffset, clock.data, 0, 16);
            clock.compressedLength = 0;
        }

        // For 'C' replays, flag whether the state's set already holds this chunk's timestamp
        if(chunk.typeCode == 67)
            clock.secondByte = GameState.instance.linkReport.contains(chunk.timestamp) ? 1 : 0;

        clock.spareValue = 0;
        GameState.resetFlag = 0;
        GameState.state.gap = 0;
        GameState.state.slots[0] = chunk.byteAt(0);
        GameState.state.slots[1] = chunk.byteAt(1);
        GameState.fighters[0].kills = chunk.byteAt(2);
        GameState.fighters[1].kills = chunk.byteAt(3);
        // Byte 10 packs both fighters: bits 0-2 and 3-5 are locales, and bits 6 and 7 are ready
        // flags. For example, 0x5A gives locales 2 and 3, with fighter 0 ready and fighter 1 not.
        int flags = chunk.byteAt(10);
        GameState.fighters[0].controlMode = flags & 7;
        GameState.fighters[1].controlMode = flags >> 3 & 7;
        GameState.fighters[0].ready = (flags & 64) != 0;
        GameState.fighters[1].ready = (flags & 128) != 0;

        // For 'C' replays the creator field holds both names separated by '|'
        if(ServerConnection.current.typeCode == 67) {
            String vsNames[] = new String[2];
            // '\174' is '|'.
            GameLoader.splitOn(vsNames, 2, ServerConnection.current.creator, '\174');
            GameState.fighters[0].label = vsNames[0];
            GameState.fighters[1].label = vsNames[1];
        } else {
            GameState.fighters[0].label = "";
            GameState.fighters[1].label = "";
        }
        GameState.fighters[0].yIndex = 0;
        GameState.fighters[1].yIndex = 0;
        ServerConnection.localPlayer.rating = chunk.byteAt(4);
        GameState.state.bundle[0] = chunk.byteAt(7);
        GameState.state.bundle[1] = chunk.byteAt(8);
        GameState.state.kills = chunk.byteAt(9);
        GameState.state.gameMode = 0x1000;

        // Desync replays load a binary dump into both frame buffers
        if(chunk.sequence == -2 && GameState.desyncCheck) {
            try {
                int n = GameLoader.platform.fileSize((new StringBuilder()).append("DESYNC").append(chunk.compressedLength).toString(), null);
                InputStream is = GameLoader.platform.openFile((new StringBuilder()).append("DESYNC").append(chunk.compressedLength).append(".bin").toString());
                // The dump holds the two frame buffers back to back, so an odd trailing byte is
                // never read. Open and read errors are ignored.
                int half = n / 2;
                try
                {
                    is.read(ServerConnection.frameBits[0], 0, half);
                    is.read(ServerConnection.frameBits[1], 0, half);
                }
                catch(Exception exception) { }
                is.close();
            }
            catch(Exception exception1) { }
        }

        // Zero inflated bytes is rejected just like a failed inflate.
        if(ServerConnection.current.dataLength > 0) {
            if(chunk.typeCode == 77) {
                // 'M' replays: pick the active player from the chunk; the other slot is the opponent
                activePlayer = chunk.firstByte == 1 ? 1 : 0;
                // XOR with 1 picks the other of the two player indices.
                playerSlot = activePlayer ^ 1;
                GameLoader.resetGame();
                changeScreen(0);
                GameState.state.recordState = 99;
                GameState.state.gameMode = 0x6000;
                activeIndex = comboCount;
            } else {
                changeScreen(3);
            }
            optionCount = i;
            return true;
        } else {
            GameState.showMessage(GameState.localize("INVALID REPLAY FILE!"), 500, 0);
            playSound(32);
            return false;
        }
    }
// Menu state and the handling of server messages.
	public static int titleFont;
	public static Chunk currentReplay;
	public static boolean awaitingResults;
	public static int readyCounter;
	public static int emailState;
	public static int menuIndex;
	public static int menuStep;
	public static String titleText;
	public static float titleWidth;
	public static String password = "";
	public static String newPassword = "";
	public static boolean pushPending = false;
	public static String chatPartner;
	public static int pendingChoice;
	public static Link menuButton;
	public static PacketBuffer leaderboardPacket = new PacketBuffer(16384);
	public static boolean coinsAwarded;

	/**
	 * Dispatches one server message by its one-letter command. "T", "C", "G" and "N" never reach
	 * the closing Engine.setMode call. Every other command ends in setMode(nextMode) unless its
	 * branch returns first.
	 */
	public static void handleMessage(String cmd, PacketBuffer packet) {
		boolean isLogin = cmd.equals("T");
		// Default mode for commands that set no other mode, such as "A" chat that opens the chat
		// view.
		int nextMode = 5;
		int index = 0;
		Chunk noReplay = null;
		if (isLogin) {
			if (ServerConnection.mode == 1) {
				populateRooms(packet);
				if (packet.getString("NAME", null) != null) {
					changeScreen(36);
				}
				return;
			}
			loadOpList();
			playerName = ServerConnection.self.name;
			fighterTagLabels[0].canonical = playerName;
			roomMenu.setItems(11, roomButtons, roomMenu.itemCount);
			// keep the selected room visible
			int selectedY = (int) (roomMenu.selectedIndex * roomMenu.rowHeight + roomMenu.scrollOffset);
			if (selectedY > roomMenu.height || selectedY < 0) {
				roomMenu.scrollOffset = -Math.max(0.0F, Math.min(roomMenu.selectedIndex * roomMenu.rowHeight, roomMenu.maxScroll));
			}
			int level = ServerConnection.self.level;
			if (level > 5) {
				GameState.showNotice((GameState2) null, 3, level);
			}
			if (!pushPending) {
				if (currentScreen == 11) {
					changeScreen(15);
				} else {
					ServerConnection.sendMenuState();
				}
			}
			boolean profileChanged = loadProfile(packet);
			int coins = packet.getInt("COINS+", -1, 6);
			if (coins > 0) {
				addCoins(coins, true, true);
				coinsAwarded = true;
			}
			if (profileChanged) {
				GameLoader.saveProfile();
			}
		} else if (cmd.equals("C")) {
			hintId = GameState.instance.gameMode == 6 ? hintId : ServerConnection.mode == 2 ? 1041 : 17;
			GameLoader.setMode(ServerConnection.notice.length() > 0 ? 43 : 14);
			GameState.instance.gameMode = 6;
			clearRoomState();
			pendingCount = 0;
			pendingChoice = -1;
			GameState.idleFrames = 0;
			PlayerInfo opponent = ServerConnection.opponent;
			opponent.rankGroup = 0;
			chatPartner = opponent.name;
			readyCounter = 0;
			if (currentScreen == 0) {
				ActionEffects.showChallengerText();
			} else {
				Sprite.setStatFlag(40);
				Sprite.setStatFlag(41);
				Sprite.setStatFlag(42);
				Sprite.setStatFlag(43);
				changeScreen(14);
			}
		} else if (cmd.equals("G")) {
			int side = ServerConnection.localPlayer.slot;
			// Assumes side is 0 or 1, so the XOR gives the other team's index.
			int other = side ^ 1;
			int opponentSlot = ServerConnection.opponent.seatIndex;
			// A negative slot falls back to the team's own side index.
			GameState.stats.teamSlots[other] = opponentSlot < 0 ? other : opponentSlot;
			int ownSlot = ServerConnection.localPlayer.seatIndex;
			GameState.stats.teamSlots[side] = ownSlot < 0 ? side : ownSlot;
			GameState.instance.selectedColors[side] = ServerConnection.localPlayer.colorId;
			GameState.stats.selectedColors[other] = 0;
			GameState.fighters[side].costume = ServerConnection.localPlayer.profileSlot;
			GameState2[] fighters = GameState.fighters;
			fighters[other].costume = 0;
			fighters[other].score = 0;
			fighters[side].score = 0;
			fighters[side].premium = ServerConnection.localPlayer.network.contains("T");
			GameState.fighters[other].premium = ServerConnection.opponent.network.contains("T");
			// The match's record names the players by their FighterTags (saveGameState); a
			// spectator knows only the one it watches.
			fighters[side].label = ServerConnection.localPlayer.rankGroup == 7 ? "" : ServerConnection.localPlayer.name;
			fighters[other].label = ServerConnection.opponent.name;
			// startGame receives the side as 1-based.
			side++;
			ServerConnection.startGame(side, false);
		} else if (!cmd.equals("N")) {
			if (cmd.equals("R")) {
				nextMode = 26;
				// a challenge: ACCEPT (1950) or NO (1951) answers it; the server's text names the challenger
				GameState.showConfirm(GameState.localize(packet.getString("MSG", "")).replace("%s", packet.getString("PARAM", "")), 1950, 0, 20);
			} else {
				if (cmd.equals("S")) {
					GameLoader.log(playerName + " ==RESULTS==");
					if (ServerConnection.localPlayer.slot < 0) {
						int screen = currentScreen;
						if (screen != 36 && screen != 4) {
							if (GameState.stats.winner >= 0) {
								addSave(ServerConnection.current, false);
							}
							changeScreen(4);
						} else {
							ServerConnection.statusText = GameState.translate("Get ready for the next battle!");
						}
					} else {
						// A WINNER value that is not numeric throws NumberFormatException here.
						int winner = Integer.parseInt(packet.getString("WINNER", "-1"));
						String victor = packet.getString("VICTOR", "");
						int won;
						if (winner == ServerConnection.localPlayer.slot) {
							won = 1;
						} else {
							won = 0;
						}
						// A matching VICTOR name overrides the side comparison. If it matches both
						// names, the opponent check wins.
						if (victor.length() > 0 && victor.equals(ServerConnection.self.name)) {
							won = 1;
						}
						if (victor.length() > 0 && victor.equals(ServerConnection.opponent.name)) {
							won = 0;
						}
						// WSCORE is taken as a magnitude, and the sign comes from won. For
						// example, WSCORE -12 with a loss and self.score 100 gives score 88 and
						// the suffix "(-12)".
						int points = Integer.parseInt(packet.getString("WSCORE", "0"));
						if (points < 0) {
							points = -points;
						}
						String winMessage = packet.getString("WMSG", "");
						int score = (won != 0 ? points : -points) + ServerConnection.localPlayer.rating;
						resultMessage = winMessage.length() > 0 ? GameState.localize(winMessage)
								: String.format(GameState.localize("SCORE: %d"), Integer.valueOf(score));
						// The +/- suffix is shown only when a winner is known and the total is
						// nonzero.
						if (score != 0 && winner >= 0) {
							resultMessage = new StringBuilder().append(resultMessage).append("(").append(won != 0 ? "+" : "-")
									.append(points).append(")").toString();
						}
						if (currentScreen == 4) {
							showResult();
						}
						int screen = currentScreen;
						if (screen == 22) {
							changeScreen(11);
						} else if (screen == 0 || screen == 2) {
							GameState stats = GameState.gameState;
							// Acts only once the fade is almost gone or is running backwards.
							// Otherwise the results are dropped for this message.
							if (stats.fadeAlpha < 0.1F || stats.fadeStep < 0.0F) {
								if (currentScreen == 0) {
									GameState.stats.winner = (victor.equals(ServerConnection.self.name) ? ServerConnection.self
											: ServerConnection.opponent).slot;
									if (ServerConnection.flags == 2) {
										GameState.stats.matchRating = -2.0F;
									}
									addSave(ServerConnection.current, false);
									if (ServerConnection.flags == 2) {
										// dump both input logs for a desynced match; failures are ignored
										try {
											// Each log is written as inputCount records of 5
											// bytes, so 200 inputs give 1000 bytes per side. A
											// failed write still closes the stream. A failed open
											// skips both the writes and the close.
											OutputStream stream = GameLoader.platform.openFile("DESYNC" + replays.get(0).compressedLength + ".bin", false);
											try {
												stream.write(ServerConnection.frameBits[0], 0, ServerConnection.turnIndex * 5);
												stream.write(ServerConnection.frameBits[1], 0, ServerConnection.turnIndex * 5);
											} catch (Exception e) {}
											stream.close();
										} catch (Exception e) {}
									}
								}
								if (winMessage.length() > 0) {
									String param = packet.getString("PARAM", "");
									GameState.showMessage(GameState.localize(winMessage).replace("%d", param).replace("%s", param), 50, 0);
								}
								changeScreen(11);
								GameState.menuTimer = 0;
								ServerConnection.phase = 0;
							}
						}
					}
					// Cleared on every "S" path, including the spectator branch.
					awaitingResults = false;
					return;
				}
				if (cmd.equals("M")) {
					String message = packet.getString("MSG", "");
					int errorCode = packet.getInt("ERR", 0, 6);
					String hint = packet.getString("HINT", "");
					String link = packet.getString("LINK", "");
					String favorites = packet.getString("FAVLIST", "");
					String ignoreList = packet.getString("IGNORELST", "");
					int listsChanged;
					// listsChanged marks that a list arrived. The list view is then refreshed
					// instead of showing the message.
					if (ignoreList.length() > 0) {
						ServerConnection.localPlayer.statusLine = ignoreList;
						listsChanged = 1;
					} else {
						listsChanged = 0;
					}
					if (link.length() > 0) {
						GameState.linkOpened = false;
						GameState.linkUrl = link;
					}
					// A message or hint longer than one character replaces the connection status
					// text.
					if (message.length() > 1 || hint.length() > 1) {
						ServerConnection.statusText = null;
					}
					if (hint.length() == 0) {
						// HASH is read only from messages that carry no hint.
						int hash = packet.getInt("HASH", 0, 6);
						if (hash != 0) {
							ServerConnection.self.hash = hash;
						}
					} else {
						if (hint.equals("TAGEXISTS") || hint.equals("EEXIST")) {
							// Stored credentials are dropped so the next login cannot reuse them.
							// The error code is forwarded only on screen 11.
							menuTextP = "";
							password = "";
							ServerConnection.self.settings.remove("PWD");
							GameState.showMessage(GameState.localize(message), 50, currentScreen != 11 ? 0 : errorCode);
							return;
						}
						if (hint.equals("INVALIDPASS")) {
							if (Config.regionLocked) {
								GameState.showMessage(GameState.localize("Please use a different FighterTag for this region."), 50, 15);
								startRegistration("");
							} else {
								// The "&" prefixes select the colour of each choice. 3005
								// identifies this choice dialog to its handler.
								choiceLabels[0] = StringUtils.builder("&1").append(GameState.localize("Try again")).toString();
								choiceLabels[1] = StringUtils.builder("&4").append(GameState.localize("Forgot Password")).toString();
								choiceLabels[2] = StringUtils.builder("&7").append(GameState.localize("Cancel")).toString();
								GameState.showChoice(GameState.localize(message), choiceLabels, 3, 3005, 0, 30);
							}
							return;
						}
						if (hint.equals("EUPDATE")) {
							ServerConnection.self.settings.put("EMAIL", email);
							GameLoader.saveProfile();
							emailButton.maxCount = -2;
						} else if (hint.equals("UPDATE")) {
							GameState.linkOpened = false;
							GameState.linkUrl = ServerConnection.latestUrl;
							if (GameState.linkUrl.length() > 0) {
								// 100 is used when an update link exists and 16 when it does not.
								// The message is then shown by the common code at the end.
								errorCode = 100;
							} else {
								errorCode = 16;
							}
						} else {
							if (hint.equals("RESET")) {
								changeScreen(errorCode);
								GameState.showMessage(GameState.localize(message), 500, 0);
								return;
							}
							if (hint.equals("KICK")) {
								changeScreen(errorCode);
								GameState.showMessage(GameState.localize(message), 500, 0);
								return;
							}
							if (hint.equals("PUSHOK")) {
								if (pushPending) {
									// lastRequest is consumed. pushPending stays set only if that
									// request was "PUSH|0".
									String request = ServerConnection.lastRequest;
									ServerConnection.lastRequest = "";
									pushPending = request.equals("PUSH|0");
								}
								loadProfile(packet);
								if (Config.pushMode == 0) {
									GameLoader.runEvent(25);
								}
								return;
							}
							if (hint.equals("ROOMC")) {
								ServerConnection.statusText = GameState.translate("Joining Room...");
								ServerConnection.connectTo(playerName, menuTextP, packet.getString("ROOMID", "0"), selectedRoom.password);
								roomMenu.setItems(36, noItems, 0);
								return;
							}
							if (hint.equals("ROOML")) {
								// The room count is clamped to 0..roomButtons.length, so a larger
								// COUNT cannot overrun the button array.
								int count = Math.max(0, Math.min(packet.getInt("COUNT", 0, 6), roomButtons.length));
								roomMenu.itemCount = 0;
								roomMenu.selectedIndex = 0;
								Animation previous = selectedRoom;
								// The previous selection is restored by room id. If that room is
								// gone, selectedRoom stays null and index 0 is selected.
								int previousId = previous != null ? previous.id : 0;
								selectedRoom = null;
								for (int i = 0; i < count; i++) {
									Animation room;
									// Existing Animation objects are reused, and new ones are
									// added only past the current list size.
									if (roomList.size() > i) {
										room = roomList.get(i);
									} else {
										room = new Animation();
										roomList.add(room);
									}
									room.parse(packet.getString("RM" + i, ""));
									Link button = roomButtons[i];
									// Buttons are created on first use and kept for later lists.
									if (button == null) {
										button = new Link(InternedName.intern("ROOM_NAME_" + i), GameState.menuFont, 0, i + 120);
										roomButtons[i] = button;
									}
									button.ref.canonical = room.playerName;
									button.delay = 0;
									button.cost = 255;
									button.icon = StringUtils.builder("flags/").append(room.region.toLowerCase()).toString();
									button.name = null;
									button.maxCount = 0;
									// rooms with a password get a lock badge
									if (room.password.length() > 1) {
										button.delay = 6;
									}
									roomMenu.itemCount++;
									if (room.id == previousId) {
										roomMenu.selectedIndex = i;
										selectedRoom = room;
									}
								}
								// Drops rooms left over from a longer earlier list.
								roomList.setSize(count);
								roomMenu.setItems(11, roomButtons, count);
								changeScreen(35);
								return;
							}
							if (hint.equals("PASSCH")) {
								password = newPassword;
								menuTextP = GameLoader.hashString(password);
								// Only the hash is saved to settings; the plain password stays in memory.
								ServerConnection.self.settings.remove("PWD6");
								ServerConnection.self.settings.put("PWD", menuTextP);
								GameLoader.saveProfile();
								GameLoader.setMode(25);
							} else if (hint.equals("EMAIL")) {
								emailState = 1;
								ServerConnection.self.settings.put("EMAIL", email);
								ServerConnection.self.settings.put("PRESET", "1");
								GameLoader.setMode(25);
								GameLoader.saveProfile();
								emailButton.maxCount = -2;
							} else if (!hint.equals("PASSRESET")) {
								if (hint.equals("LB")) {
									String request = ServerConnection.lastRequest;
									ServerConnection.lastRequest = "";
									// Requests for a first page (TOP;0, MY, J, FAV) copy the
									// packet and open screen 27. Any other leaderboard request
									// goes to loadLeaderboard without a screen change.
									leaderboardData = request;
									if (!leaderboardData.startsWith("LB|TOP;0") && !leaderboardData.startsWith("LB|MY")
											&& !leaderboardData.startsWith("LB|J") && !leaderboardData.startsWith("LB|FAV")) {
										loadLeaderboard(packet);
									} else {
										leaderboardPacket.copyFrom(packet);
										changeScreen(27);
										// on the board already, the new page replaces the rows
										if (currentScreen == 27) {
											loadLeaderboard(leaderboardPacket);
										}
									}
									return;
								}
								if (hint.equals("REP")) {
									loadCombos(packet);
									return;
								}
								if (hint.equals("LIKE")) {
									GameLoader.log(StringUtils.builder("LIKES:").append(packet.getInt("LIKED", -1, 6)).toString());
									return;
								}
								if (hint.equals("DOWN")) {
									int rawOffset = packet.findKey("RAW", 6);
									int mode;
									// A RAW field is accepted only when more than 100 bytes were
									// received.
									if (rawOffset > 0 && PacketBuffer.lastLength > 100) {
										packet.position = rawOffset;
										Chunk pending = currentReplay;
										// A pending requested replay is filled in place. noReplay
										// is null, so loadReplay receives null when addSave does
										// not return 0.
										if (pending != null) {
											pending.readFrom(packet);
											loadReplay(31, addSave(currentReplay, true) == 0 ? currentReplay : noReplay);
											return;
										}
										int end = packet.limit - 4;
										int downloaded = 0;
										// Reads replays until 4 bytes before the end or until a
										// non-positive id. Incompatible replays, and those addSave
										// rejects, are not counted.
										while (packet.position < end) {
											Chunk replay = new Chunk();
											replay.readFrom(packet);
											if (replay.compressedLength <= 0) {
												break;
											}
											if (!replay.inSameBlock(ServerConfig.parseDigits(ServerConnection.version)) || addSave(replay, true) != 0) {
												continue;
											}
											downloaded++;
										}
										if (downloaded > 0) {
											GameState.showAlert(downloaded > 1
													? String.format(GameState.localize("%d Replays downloaded.\rWatch now?"),
													Integer.valueOf(downloaded))
													: GameState.localize("Download Complete.\rWatch this replay now?"), 1200, 0, 0);
										} else {
											GameState.showMessage(GameState.translate("No New Replay Found!"), 500, 0);
										}
										mode = 28;
									} else {
										GameState.showMessage(GameState.localize(currentScreen != 27 ? "DIFFERENT VERSION.\rCAN NOT PLAY THIS REPLAY!"
												: "This gamer didn't upload\ra replay yet!"), 500, 0);
										mode = 55;
									}
									GameLoader.setMode(mode);
									return;
								}
								if (hint.equals("UP")) {
									String text = GameState.localize("Upload Complete!");
									// 1902 and 1701 are follow-up codes passed to showMessage.
									// Otherwise index is still 0.
									if (GameState.instance.gameMode == 24576) {
										index = 1902;
									} else if (isScreen(11)) {
										index = 1701;
									}
									GameState.showMessage(text, 500, index);
									GameLoader.setMode(28);
									return;
								}
							} else {
								emailState = 2;
								ServerConnection.self.settings.put("EMAIL", email);
								ServerConnection.self.settings.put("PRESET", "2");
								ServerConnection.self.settings.remove("PWD");
								ServerConnection.self.settings.remove("PWD6");
								menuTextP = "";
								password = "";
								GameLoader.saveSettings();
								emailButton.maxCount = -2;
							}
						}
					}
					if (favorites.length() > 0) {
						ServerConnection.localPlayer.tag = favorites.length() < 2 ? "" : favorites;
						listsChanged = 1;
					}
					if (listsChanged != 0) {
						int screen = currentScreen;
						if (screen != 11 && screen != 36) {
							return;
						}
						if (ServerConnection.mode == 0) {
							loadOpList();
							return;
						}
						populateRooms(null);
						return;
					}
					// Error 11 during screen code 17 only leaves screen 14, and its message is
					// suppressed.
					if (errorCode == 11 && GameState.instance.gameMode == 17) {
						if (currentScreen == 14) {
							changeScreen(2);
						}
						return;
					}
					if (message.length() > 0) {
						GameState.showMessage(GameState.localize(message).replace("%s", packet.getString("PARAM", "")), 500, errorCode);
					}
					return;
				}
				if (cmd.equals("A")) {
					int chatOffset = packet.findKey("CHAT", 6);
					String text;
					if (chatOffset > 0) {
						text = PacketBuffer.decodeString(packet.data, chatOffset, PacketBuffer.lastLength);
					} else {
						text = "";
					}
					String sender = packet.getString("MSGID", "");
					String room = packet.getString("ROOM", sender);
					// The colons delimit names in the muted list, so one name cannot match inside
					// another.
					if (ServerConnection.localPlayer.title.contains(":" + sender + ":")) {
						GameLoader.log("MUTED:" + sender + ":" + text);
						return;
					}
					if (sender.equals("Server")) {
						String param = packet.getString("PARAM", "");
						if (text.equals("You win! You won %d points.") && param.length() > 0 && GameState.stats.matchRating >= 35.0F) {
							// The reward is PARAM clamped to 35..90 and halved, giving 17..45
							// coins. For example, PARAM 60 gives 30 coins. It is paid only when
							// matchRating is at least 35.
							addCoins(Math.min(90, Math.max(35, Integer.parseInt(param))) / 2, true, true);
						}
						text = GameState.localize(text);
						if (param.length() > 0) {
							text = text.replace("%s", param).replace("%d", param);
						}
					} else {
						chatPartner = sender;
						// a player's line is shown censored
						text = GameLoader.censor(text);
					}
					// During a match, chat from anyone but the opponent goes to the HUD instead of
					// opening the chat view.
					if (ServerConnection.phase > 0 && ServerConnection.localPlayer.slot >= 0 && !sender.equals(ServerConnection.opponent.name)) {
						if (sender.equals("Server")) {
							ActionEffects.showMessage(text, 0);
							GameState.addChat(sender, sender, "Server", text);
							return;
						}
						GameState.addChat(sender, ServerConnection.self.name, room, text);
						String line;
						if (room.equals("Room")) {
							int senderIndex;
							found: {
								if (ServerConnection.localPlayer.slot >= 0) {
									senderIndex = 0;
									// index starts at 0 from its declaration above. The sender's
									// position in players becomes the "&" colour digit after the
									// increment below.
									for (; index < ServerConnection.playerCount; index++) {
										if (ServerConnection.players[index].name.equals(sender)) {
											break found;
										}
										senderIndex++;
									}
								}
								senderIndex = -1;
							}
							if (senderIndex < 0) {
								return;
							}
							StringBuilder builder = StringUtils.builder("&");
							senderIndex++;
							line = builder.append(senderIndex).append(sender).append(": &7").append(text).toString();
						} else {
							// Lobby-wide chat is not shown during a match.
							if (room.equals("Common")) {
								return;
							}
							line = GameState.localize("%s sent you a message.").replace("%s", sender);
						}
						ActionEffects.showMessage(line, -50);
						return;
					}
					if (GameState.menuState != 0) {
						GameState.addChat(sender, ServerConnection.self.name, room, text);
						GameState.lastChannelName = room;
						return;
					}
					int chatIndex = GameState.addChat(sender, ServerConnection.self.name, room, text);
					// A multi-line entry in the common room switches to mode 4 instead of opening
					// chat.
					if (room.equals("Common") && GameState.chatLog.get(chatIndex).lineCount > 1) {
						nextMode = 4;
					} else {
						GameState.lastChannelName = room;
						GameState.menuState = 2;
						Platform.hudOffset = 0;
						GameState.stats.focus = null;
					}
				} else {
					if (!cmd.equals("W")) {
						if (cmd.equals("m")) {
							int ping = ServerConnection.ping();
							// readyCounter below 0 means the READY decision has already been made.
							if (ping <= 0) {
								return;
							}
							int ticks = readyCounter;
							if (ticks < 0) {
								return;
							}
							readyCounter = ticks + 1;
							// On a slow link, READY and a warning appear on the 10th tick.
							// Otherwise READY appears on the 5th tick. Both paths then fall
							// through and set the counter to -1, so the button is added once.
							if (ping > ServerConnection.maxPing) {
								if (readyCounter != 10) {
									return;
								}
								addActionButton(1, GameState.translate("READY"), GameEngine.readyIcon, 1);
								GameState.showAlert(GameState.localize("Connection is too slow with this player.\rAre you sure you want to play?"),
										2300, 1, 10);
							} else {
								if (readyCounter <= 4) {
									return;
								}
								addActionButton(1, GameState.translate("READY"), GameEngine.readyIcon, 1);
							}
						} else if (!cmd.equals("K")) {
							return;
						}
						readyCounter = -1;
						return;
					}
					String captcha = packet.getString("CAPT", "");
					// A captcha image means registration needs user input. Without one,
					// registration has failed.
					if (captcha.length() > 0) {
						GameState.showTextInput(GameState.translate("ENTER THE TEXT YOU SEE:"), "", 4, 10);
						GameState.stats.captchaImage = GameLoader.platform.loadImage(captcha, true, 0);
						return;
					}
					GameState.showMessage(GameState.localize("Can't register to server!"), 500, 15);
					nextMode = 55;
				}
			}
			GameLoader.setMode(nextMode);
		}
	}

	/**
	 * Only titles of 10 or more characters are kept and measured. Shorter or null titles clear
	 * titleText.
	 */
	public static void setTitleFrom(InternedName titleName) {
		if (titleName != null && titleName.canonical.length() >= 10) {
			// The font is set first so the width matches tutorialFont (the title font).
			GameLoader.platform.setFont(tutorialFont);
			titleText = titleName.canonical;
			titleWidth = GameLoader.platform.textWidth(titleText);
			return;
		}
		titleText = null;
	}
  public static int cardCount;
  public static int lineCount;
  public static int lineX;
  public static int lineY;
  public static MenuScreen netplayMenu = new MenuScreen(GameState
      .label("NETPLAY OPTIONS"), 25, 25, 190, 200, 25, 0.32f, 2);
  public static MenuScreen controllerSetupMenu = new MenuScreen(GameState
      .label("CONTROLLER SETUP"), 25, 25, 180, 200, 20, 0.27f, 2);
  public static MenuScreen controllerMenu = new MenuScreen(GameState
      .label("CONTROLLER"), 25, 180, 270, 60, 20, 0.27f, 2);
  public static MenuScreen tutorialsMenu = new MenuScreen(GameState
      .label("TUTORIALS"), 25, 25, 200, 200, 25, 0.32f, 2);
  public static MenuScreen creditsMenu = new MenuScreen(GameState.label("CREDITS"), 0, 0, 320, 240, 25, 0.32f, 2);
  public static MenuScreen upgradeMenu = new MenuScreen(null, 25, 60, 200, 150, 24, 0.32f, 2);
  public static MenuScreen comboMenu = new MenuScreen(null, 25, 50, 270, 200, 28, 0.35f, 2);
  public static MenuScreen createRoomMenu = new MenuScreen(GameState
      .label("CREATE A ROOM"), 25, 25, 190, 200, 23, 0.32f, 2);
  public static SpanInfo[] cardSlots;
  public static int[][] comboPlan = new int[6][2];
  public static String messageText;
  public static int unlockStyle;
  public static int messageCount;
  public static int unlockParam;

  public static void buildUpgradeChoices() {
    // Tier grows every 200 levels, capped at the last bonusTable row. For example, level 450 gives
    // tier 2.
    int m = Math.min(GameState.journeyEvents.length - 1, GameState.instance.playerUnit.width / 200);
    upgradeMenu.setItems(21, upgradeItems, upgradeItems.length);
    upgradeMenu.selectedIndex = 0;
    // The first n slots get upgradeTable picks and the rest get bonusTable picks. A result of 2
    // leaves one bonus slot; otherwise there are two.
    int n = GameLoader.randomInt(0, 2) == 2 ? upgradeItems.length - 1
        : upgradeItems.length - 2;
    int colorSlotIdx = -1;
    for (int k = 0; k < 5; k++) {
      UnitRecord b = GameState.current.team[k];
      if (b != null && b.slot == GameState.instance.slots[playerSlot] && b.slots[5] != 108 && b.slots[5] != 107) {
        colorSlotIdx = k;
        break;
      }
    }
    int forcedStat = 0;
    // A forced id takes the last slot. Every branch sets n to length - 2, so one other bonus slot
    // remains even when the rare id is cleared to 0.
    if (GameState.instance.playerUnit.width > 1200 && colorSlotIdx >= 0) {
      forcedStat = 115;
      n = upgradeItems.length - 2;
    } else if (GameState.current.playerUnit.stage == 2) {
      forcedStat = 113;
      n = upgradeItems.length - 2;
    } else if (GameState.instance.playerUnit.width > 800 && GameState.instance.playerUnit.width % 100 == 1) {
      forcedStat = GameState.rareIds[GameLoader.randomRange(0, GameState.rareIds.length - 1)];
      for (int k = 0; k < GameState.rareIds.length; k++) {
        if (GameState.rareIds[k] == GameState.instance.playerUnit.slots[5]) {
          forcedStat = 0;
        }
      }
      n = upgradeItems.length - 2;
    }
    int upgradeCount;
    // A row whose amount column is 0 ends the tier's list.
    for (upgradeCount = 0; GameState.upgradeTable[m][upgradeCount][1] != 0; upgradeCount++) {
    }
    int selectedStatsMask = 0;
    int selectionMask = 0;
    int slot = 0;
    // Rejection sampling, so upgradeTable[m] needs at least n entries with distinct stat ids or
    // this never ends. The 1 << r and 1 << stat masks also need r and stat ids below 32.
    while (slot < n) {
      int r = GameLoader.randomInt(0, upgradeCount - 1);
      int selectionBit = 1 << r;
      // -- skip entries already picked or whose stat is already offered
      if ((selectionBit & selectionMask) != 0) {
        continue;
      }
      int statBit = 1 << GameState.upgradeTable[m][r][0];
      if ((statBit & selectedStatsMask) != 0) {
        continue;
      }
      selectionMask |= selectionBit;
      selectedStatsMask |= statBit;
      comboPlan[slot][0] = GameState.upgradeTable[m][r][0];
      comboPlan[slot][1] = GameState.upgradeTable[m][r][1];
      slot++;
    }
    selectedStatsMask = 0;
    while (slot < upgradeItems.length) {
      if (forcedStat == 0 || slot != upgradeItems.length - 1) {
        int bonusCount;
        for (bonusCount = 0; GameState.bonusTable[m][bonusCount][0] != 0; bonusCount++) {
        }
        int r;
        int bonusBit;
        int statId;
        // Like the upgrade loop, this only ends if enough eligible, distinct bonus entries exist.
        while (true) {
          r = GameLoader.randomInt(0, bonusCount - 1);
          statId = GameState.bonusTable[m][r][0];
          // Ids 101 to 103 share bit 0x02, so at most one of them is offered. Other ids use 1 <<
          // (id - 100), and the unit's current attrs[5] is never offered.
          bonusBit = statId >= 101 && statId <= 103 ? 0x02 : (1 << (statId - 100));
          if (statId != GameState.instance.playerUnit.slots[5]) {
            if ((selectedStatsMask & bonusBit) == 0) {
              break;
            }
          }
        }
        selectedStatsMask |= bonusBit;
        comboPlan[slot][0] = GameState.bonusTable[m][r][0];
        comboPlan[slot][1] = GameState.bonusTable[m][r][1];
      } else {
        comboPlan[slot][0] = forcedStat;
        comboPlan[slot][1] = 0;
      }
      slot++;
    }
    for (slot = 0; slot < upgradeItems.length; slot++) {
      // ids of 100 and above are upgrades, lower ones are stat bonuses
      Link icon = upgradeItems[slot];
      if (comboPlan[slot][0] >= 100) {
        int upgradeId = comboPlan[slot][0] - 100;
        icon.ref.canonical = GameState.upgradeNames[upgradeId].canonical;
        if (upgradeId == 15) {
          // Only reached through forcedStat 115, which requires colorSlotIdx >= 0.
          icon.ref.canonical = icon.ref.canonical + " &7[" + GameState.current.team[colorSlotIdx].label + "]";
        }
        icon.delay = comboPlan[slot][0] == forcedStat ? 6 : 3;
        icon.description = GameState.upgradeDescs[upgradeId].canonical;
      } else {
        icon.ref.canonical = GameState.statNames[comboPlan[slot][0]].canonical + " +" + comboPlan[slot][1];
        icon.delay = 0;
        icon.description = GameState.statDescs[comboPlan[slot][0]].canonical;
      }
      icon.name = "";
    }
  }

  public static String buildScoreSummary() {
    hudText.setLength(0);
    if (resultMessage.length() > 0) {
      hudText.append("&7").append(resultMessage).append('\r');
    } else {
      // Score is shown multiplied by 100, while the grade uses the truncated raw score.
      hudText.append("&7")
          .append(String.format(GameState.localize("SCORE: %d"), Integer.valueOf((int) (GameState.current.score * 100))))
          .append('\r');
    }
    if (GameState.current.score > 0) {
      hudText.append("&7").append(GameState.localize("GRADE:"))
          .append(" ")
          .append(getRankString((int) GameState.current.score))
          .append('\r');
    }
    // & 1 keeps the index at 0 or 1.
    String tag = getComboMessage(GameState.fighters[GameState.current.activeSide & 1].comboCode);
    if (tag.length() == 0) {
      tag = GameState.localize("Dull Fight");
    }
    hudText.append("&7").append(GameState.localize("VERDICT:")).append(" &4")
        .append(tag)
        .append('\r');
    return hudText.toString();
  }

  public static void layoutMenus() {
    comboMenu.setItems(22, versusEndItems, versusEndItems.length);
    controllerMenu.setItems(26, controllerItems, controllerItems.length);
    controllerSetupMenu.setItems(12, controllerSetupItems, controllerSetupItems.length);
    gamepadSetupMenu.setItems(12, gamepadSetupItems, gamepadSetupItems.length);
    // Options and credits menus get no items (a count of 0).
    optionsMenu.setItems(2, noItems, 0);
    netplayMenu.setItems(15, netplayItems, netplayItems.length);
    tutorialsMenu.setItems(19, tutorialItems, tutorialItems.length);
    upgradeMenu.setItems(21, upgradeItems, upgradeItems.length);
    creditsMenu.setItems(25, noItems, 0);
    createRoomMenu.setItems(37, createRoomItems, createRoomItems.length);
    if (!Platform.touchMode) {
      controllerSetupItems[1].minCount = Platform.sideControllers[0];
    } else {
      fillPadSetupMenu();
    }
    GameState.bindKey(slashKeyLabels, Platform.keyButton1);
    GameState.bindKey(bigSlashKeyLabels, Platform.keyButton2);
    GameState.bindKey(kickKeyLabels, Platform.keyButton3);
    GameState.bindKey(throwKeyLabels, Platform.keyButton4);
  }

  public static void showLevelProgress() {
    GameState.current.levelLabel = String.format(GameState.localize("LEVEL %d"),
        Integer.valueOf(GameState.instance.playerUnit.width));
    // Levels 20 to 39 map to row 0, 40 to 59 to row 1, and so on. Past the table, a generic
    // message is shown.
    int levelIdx = (GameState.instance.playerUnit.width / 20) - 1;
    if (levelIdx < GameState.levelRanges.length) {
      int colorIdx = GameState.levelRanges[levelIdx][0];
      int colorId = GameState.levelRanges[levelIdx][1];
      messageText = "";
      for (int k = 0; k < GameState.unlockLevels.length; k++) {
        // Entries of 0 or less never unlock by level. When several unlock at once, the last one's
        // message is kept.
        if (GameState.unlockLevels[k] > 0 && GameState.instance.playerUnit.width >= GameState.unlockLevels[k]
            && !GameState.isUnlocked(k)) {
          GameState.unlockedFlags[k] = 1;
          messageText = GameState.formatPrompt("%s Unlocked!", GameState.unlockTitles[k]).replace("%s",
              GameState.unlockValues[k]).toUpperCase();
          unlockStyle = 0x001c;
          messageCount = k + 0x00D2;
          unlockParam = 0;
          initFighterList();
          if (k == 8) {
            GameState.applyUnlockEffect(null, 1, colorId);
          }
        }
      }
      if (colorId > 0 && GameState.colorBest[colorIdx] < colorId) {
        GameState.colorBest[colorIdx] = colorId;
        // colorBest is still raised when an unlock message already took the slot; only the colour
        // message is skipped.
        if (messageText.length() == 0) {
          messageText = GameState.localize("&1%s&5 Color Unlocked!")
              .replace("%s", GameState.colorNames[colorId].canonical);
          messageCount = 0x00D2 + colorIdx;
          unlockStyle = 0x001c;
          unlockParam = GameState.getPaletteOffset(GameState.instance.activeSide ^ 1, colorId);
        }
      }
    } else {
      messageText = GameState.localize("New Color Obtained!");
      messageCount = 0x00D2 + GameState.current.slots[playerSlot];
      unlockStyle = 0x000E;
      unlockParam = 0x1400;
    }
    // Runs on every call, so energy is spent and state saved whether or not anything unlocked.
    GameState.instance.playerUnit.energy = 0;
    GameLoader.saveSettings();
  }

  public static void likeGame() {
    GameLoader.setMode(25);
    if (!GameState.instance.linkReport.contains(ServerConnection.current.timestamp)) {
      // likedIds is a '|'-separated list. State is saved before the leaderboard call.
      GameState.instance.linkReport += ServerConnection.current.timestamp + "|";
      GameLoader.saveSettings();
      ServerConnection.current.secondByte = 1;
      setLeaderboard("LIKE|" + ServerConnection.current.timestamp);
    }
  }

  public static void loadReplays() {
    // Loads only into an empty list, so repeated calls don't duplicate replays.
    if (replays.size() != 0) {
      return;
    }
    int c;
    // A null buffer asks only for the stored size; the second call fills the buffer.
    c = GameLoader.platform.readStore("replays", null);
    if (c > 0) {
      PacketBuffer buf = new PacketBuffer(c);
      GameLoader.platform.readStore("replays", buf.data);
      // Only whole 16384-byte records are read. A trailing partial record is dropped.
      int n = c / 16384;
      for (int i = 0; i < n; i++) {
        int offset = i * 16384;
        Chunk replay = new Chunk(buf.data, offset, c);
        buf.position = offset;
        replay.readFrom(buf);
        replays.add(0, replay);
      }
    }
  }

  public static void pickRandomSlot() {
    int slotMask = GameLoader.bitCount(GameState.current.unlockFlags);
    int slot = GameLoader.randomInt(0, 9);
    // A count, not a mask. With 9 or more unlocks the player is put on slot 8.
    if (slotMask < 9) {
      // -- find a random slot that is not unlocked yet, never slot 8
      while ((GameState.current.unlockFlags & (1 << slot)) != 0
          || //
          GameState.slotLocked[slot] < 0
          || //
          slot == 8) {
        slot = GameLoader.randomInt(0, 9);
      }
    } else {
      slot = 8;
    }
    GameState.current.slots[playerSlot] = slot;
  }

  public static boolean checkRatePrompt() {
    if (GameState.current.socialFlags < 0) {
      return false;
    }
    // the low 15 bits count the prompts shown so far; the wait grows with each one
    int requiredElapsed = Platform.hasFlag("B")
        ? (600)
        : (((GameState.current.socialFlags & 0x7fff) * 2 + 7) * 60
            * 60);
    if (GameState.elapsedTime <= requiredElapsed) {
      return false;
    }
    if (menuTimer > 0) {
      return false;
    }
    if (lastMessage != null) {
      // With a pending message and two or more active button groups, prompting stops for good,
      // because a negative state returns false at the top.
      if (ButtonGroup.activeCount() >= 2) {
        GameState.current.socialFlags = -1;
        return false;
      }
      GameState.showPopup(lastMessage, labelStrings, lineCount, lineX, lineY, 30);
    } else {
      if (ServerConnection.latestUrl.length() <= 5) {
        return false;
      }
      // Bit 0x8000 suppresses only the rating notice, not a pending lastMessage popup.
      if ((GameState.current.socialFlags & 0x8000) != 0) {
        return false;
      }
      GameState.showNotice(GameState.localize("Are you enjoying Slashers?\rPlease rate us to support our development."), 400, 0, 50);
    }
    // Counting the prompt and restarting the clock makes the next wait longer.
    GameState.current.socialFlags++;
    GameState.elapsedTime = 0;
    return true;
  }

  public static void writeEntries() {
    for (int i = 0; i < cardCount; i++) {
      SpanInfo latest = cardSlots[i];
      // Only cards whose endIndex matches the current screen are drawn. Style 1 cards get a second
      // pass.
      if (currentScreen != latest.endIndex) {
        continue;
      }
      GameLoader.platform.drawSpans(latest.startIndex, latest.colors, null, null, 0);
      if (latest.styleId == 1) {
        GameLoader.platform.drawSpans(
            latest.startIndex,
            latest.colors,
            null,
            null,
            0x1700);
      }
    }
  }

  public static void clearFighterStats() {
    for (int side = 0; side < 2; side++) {
      GameState2 f = GameState.fighters[side];
      f.unitTotal = 0;
      f.stepCount = 0;
      f.tierTwo = 0;
      f.versionNo = 0;
    }
  }

  public static void saveReplays() {
    try (OutputStream replayFile = GameLoader.platform.openOutput("replays.bin", false)) {
      PacketBuffer buf = new PacketBuffer(16384);
      // Writes from the last replay to the first. loadReplays inserts each at index 0, so [A, B]
      // is saved as B, A and read back as [A, B].
      for (int i = replays.size() - 1; i >= 0; i--) {
        Chunk replay = replays.get(i);
        buf.position = 0;
        // The buffer is reused and always written in full, so every record is exactly 16384 bytes.
        replay.writeTo(buf);
        replayFile.write(buf.data, 0, 16384);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
   public static boolean menuTimerFlag;

   public static void applyRoundState() {
      int active;
      // Apply the round state.
      GameState.instance.gameMode = 17;
      int timer;
      GameMenu.activePlayer = active = GameState.session.playerSide; // Who is the active player
      // This assumes activeSide is 0 or 1.
      GameMenu.playerSlot = 1 ^ active; // The other player's index
      if (GameState.session.linkedSlot < 0) {
         menuSlotsJ[active] = -1;
         timer = 15000;
      } else {
         GameState.players[activePlayer].linkedSlot = GameState.session.linkedSlot;
         menuSlotsJ[activePlayer] = 0;
         timer = 30000;
      }
      GameMenu.countdown = timer;

      // Copy the session's setup into the active player.
      GameState.session.characters[GameMenu.activePlayer] = GameState.session.playerArcade;
      GameState.session.colors[GameMenu.activePlayer] = GameState.session.color;
      GameState.players[GameMenu.activePlayer].zIndex = GameState.session.zIndex;
      GameState.players[GameMenu.activePlayer].yIndex = GameState.session.yIndex;

      GameMenu.bossMode = GameState.session.bossArcade != 0;

      // Make the active player the current one.
      GameState.controlledPlayer = GameMenu.activePlayer;
      // This runs after the active slot is set, so only the other player's slot is reset here.
      menuSlotsJ[1 ^ GameMenu.activePlayer] = 0;
   }

   public static void loadSelectedName() {
      int selected = activeMenu.selectedIndex;
      // An out-of-range selection is treated as no item instead of being passed to itemAt.
      if ((selected < GameMenu.roomMenu.itemCount ? GameMenu.roomMenu.itemAt(selected) : null) == null) {
         GameMenu.hostName = "";
      } else {
         GameMenu.hostName = GameMenu.roomMenu.itemAt(activeMenu.selectedIndex).ref.canonical;
      }
      int indexOfSpace = GameMenu.hostName.indexOf(' ', 0);
      // Text with no space, or one that begins with a space, is kept whole.
      if (indexOfSpace > 0) {
         String playerNameStr;
         if (currentScreen == 36) {
            // Get the sub-string starting AFTER the space.
            playerNameStr = GameMenu.hostName.substring(indexOfSpace + 1);
         } else {
            // Get the sub-string before the space.
            playerNameStr = GameMenu.hostName.substring(0, indexOfSpace);
         }
         GameMenu.hostName = playerNameStr;
         // Names shorter than 4 characters are discarded.
         if (GameMenu.hostName.length() < 4) {
            // If the player name is shorter than 4 characters, discard the name string.
            GameMenu.hostName = "";
         }
      }
      GameState.lastChannelName = GameMenu.hostName; // Write the player name to the global.
   }

   public static void advanceTurn() {
      final int numReplays = GameMenu.replays.size();
      final int digits = ServerConfig.parseDigits(ServerConnection.version);

      // Each replay is tried at most once, starting at comboCount and wrapping. With no replays
      // the loop never runs, so the modulo never divides by zero.
      for (int remaining = numReplays; remaining > 0; --remaining) {
         final Chunk replay = GameMenu.replays.get(GameMenu.comboCount);
         if (replay.inSameBlock(digits) && replay.typeCode == 'C') {
            // If this replay matches the version and has type code 'C', load it.
            loadReplay(1, null);
            // Advance to the next replay.
            GameMenu.comboCount = (GameMenu.comboCount + 1) % numReplays;
            GameState.instance.gameMode = 4352;
            return;
         }
         GameMenu.comboCount = (GameMenu.comboCount + 1) % numReplays; // Either way, advance to the next replay.
      }
      // No usable replay: set up a random match.
      GameState.session.characters[0] = randomInt(0, 9);
      GameState.session.characters[1] = randomInt(0, 9);
      GameState.session.colors[0] = randomInt(0, 1);
      // When both sides pick the same character, the second side gets the opposite colour so they
      // can be told apart; for example, colour 0 gives 1.
      GameState.session.colors[1] = GameState.session.characters[0] == GameState.session.characters[1] ? 1 - GameState.session.colors[0] : randomInt(0, 1);
      GameState.players[0].aiLevel = randomInt(0, 3);
      GameState.players[1].aiLevel = randomInt(0, 3);
      GameState.instance.gameMode = 256;
      playerSlot = -1;
      changeScreen(3);
   }

   public static void showPlayerMenu() {
      // Names shorter than 2 characters get no menu.
      if (GameMenu.hostName.length() < 2) {
         return;
      }
      final String stringBuilder = new StringBuilder().append(':').append(GameMenu.hostName).append(':').toString();
      int i = 1;
      // Each name is wrapped in colons so that ":bob:" cannot match inside ":bobby:"; the tag,
      // statusLine and title lists are scanned the same way.
      GameMenu.choiceLabels[0] = new StringBuilder().append("&1").append(GameState.translate(ServerConnection.localPlayer.tag.contains(stringBuilder) ? "UNFAVOURITE" : "FAVOURITE")).toString();
      if (ServerConnection.mode == 1) {
         // KICK is offered only when the local player is the first member and the target is
         // someone else.
         if (GameMenu.selectedRoom.fighters[0] != null && GameMenu.playerName.equals(GameMenu.selectedRoom.fighters[0].name) && !GameMenu.hostName.equals(GameMenu.playerName)) {
            GameMenu.choiceLabels[i++] = new StringBuilder().append("&4").append(GameState.translate("KICK")).toString();
         }
      } else {
         GameMenu.choiceLabels[i++] = new StringBuilder().append("&2").append(GameState.translate(ServerConnection.localPlayer.statusLine.contains(stringBuilder) ? "UNIGNORE" : "IGNORE")).toString();
      }
      GameMenu.choiceLabels[i++] = new StringBuilder().append("&3").append(GameState.translate(ServerConnection.localPlayer.title.contains(stringBuilder) ? "UNMUTE" : "MUTE")).toString();
      // i is the label count passed on; choiceLabels needs at least 4 slots.
      GameMenu.choiceLabels[i++] = GameState.translate("CANCEL");
      GameState.showChoice(GameMenu.hostName, GameMenu.choiceLabels, i, 7500, 0, 10);
   }

   public static void restartMenuTimer() {
      GameLoader.resetInput();
      menuTimer = 60;
      menuTimerFlag = false;
   }

   public static void toggleMute() {
      final String stringBuilder = new StringBuilder().append(':').append(GameMenu.hostName).append(':').toString();
      if (ServerConnection.localPlayer.title.contains(stringBuilder)) {
         final PlayerInfo localPlayer = ServerConnection.localPlayer;
         localPlayer.title = localPlayer.title.replace(stringBuilder, "");
      } else {
         // Every stored entry adds two colons, so half the colon count is the number of muted
         // names; for example, ":ann::bob:" has 4 colons, which is 2 names.
         if (GameLoader.countChar(ServerConnection.localPlayer.title, ':') / 2 >= 10) {
            GameState.showMessage(String.format(GameState.translate("YOU CAN'T MUTE\rMORE THAN %d GAMERS!"), 10), 10, 0);
            return;
         }
         final PlayerInfo localPlayer2 = ServerConnection.localPlayer;
         localPlayer2.title = new StringBuilder().append(localPlayer2.title).append(stringBuilder).toString();
      }
      // Rebuild the visible list so it reflects the new mute state.
      if (ServerConnection.mode == 0) {
         loadOpList();
      } else {
         populateRooms(null);
      }
   }
    public static Chunk pendingReplay;
    public static int commandPage;
    public static int commandPageCount;
    public static int selectedEntry;
    // The list screen 10 opens: the rows are drawn by drawCommandList, its selection is the row.
    public static MenuScreen commandPageMenu = new MenuScreen(null, 20, 30, 280, 180, 15, 0.25F, 2);

    /**
     * Shows the command list of selectedEntry (0 = BASICS, n = fighter n-1) on screen 10: its
     * rows are the records loadStrings put in GameState.textTable, three names each (text, keys,
     * note), 32 to a block. BASICS is block 0; a fighter's block follows the active player's
     * control mode (GameState2.controlMode), which selects the key labels loadStrings used; a mode that
     * has no blocks of its own (only 1, 2, 5 and 6 are built) shows those of mode 5, the default.
     */
    public static void showCommandList() {
        int mode = GameState.fighters[activePlayer].controlMode;
        if (mode != 1 && mode != 2 && mode != 6) {
            mode = 5;
        }
        commandPage = selectedEntry == 0 ? 0 : ((mode - 1) * 10 + selectedEntry) * 32 * 3;
        for (commandPageCount = 0; commandPageCount < 32 && GameState.textTable[commandPage + commandPageCount * 3] != null; commandPageCount++) {
        }
        commandPageMenu.title = selectedEntry == 0 ? basicsItem.ref : InternedName.intern(GameState.fighterNames[selectedEntry - 1]);
        // Empty rows: the menu keeps the selection and the scroll range of the list, while the keys
        // and touches of screen 10 (handleTouch) move the selection.
        commandPageMenu.setItems(10, new Link[commandPageCount], commandPageCount);
        commandPageMenu.selectedIndex = 0;
        commandPageMenu.resetScroll();
        commandPageMenu.backScreen = 9;
    }

    // Draws the rows of the command list shown on screen 10: text on the left, keys on the right,
    // and the note of the selected row under the list. The selected row is kept in view.
    public static void drawCommandList() {
        MenuScreen list = commandPageMenu;
        int row = list.selectedIndex;
        if (row * list.rowHeight + list.scrollOffset < 0.0F) {
            list.scrollOffset = -row * list.rowHeight;
        } else if ((row + 1) * list.rowHeight + list.scrollOffset > list.height) {
            list.scrollOffset = list.height - (row + 1) * list.rowHeight;
        }
        GameLoader.platform.selectSpriteIndex(menuRowFont);
        for (int i = 0; i < commandPageCount; i++) {
            float y = list.top + list.scrollOffset + i * list.rowHeight;
            if (y < list.top || y + list.rowHeight > list.top + list.height) {
                continue;
            }
            int at = commandPage + i * 3;
            if (i == row) {
                GameLoader.setRect(list.left, y, list.width, list.rowHeight, GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow * 0.15F + 0.1F));
            }
            GameLoader.drawText(GameState.textTable[at], GameState.textRect(list.left + 4.0F, y, list.width * 0.6F, list.rowHeight), i == row ? Platform.colorLightBlue : Platform.colorWhite, 2, list.textScale);
            if (GameState.textTable[at + 1] != null) {
                GameLoader.drawText(GameState.textTable[at + 1], GameState.textRect(list.left + list.width * 0.6F, y, list.width * 0.4F - 4.0F, list.rowHeight), Platform.colorYellow, 2, list.textScale);
            }
        }
        String note = row < commandPageCount ? GameState.textTable[commandPage + row * 3 + 2] : null;
        if (note != null && note.length() > 0) {
            GameLoader.drawText(note, GameState.textRect(list.left, list.top + list.height + 6.0F, list.width, 20.0F), Platform.colorWhite, 2, list.textScale);
        }
    }
    /**
     * Recomputed whenever a lost fighter is opened: 5000 plus 200 for every full 50 levels above
     * 160.
     */
    public static int reviveCost;
    public static int cooldownFrames;
    /**
     * Used as the action when an arrow is pressed on screen 1.
     */
    public static int backButtonIdx;
    public static Sprite rightButton;
    /**
     * The list row chosen before a replay load or rename prompt.
     */
    public static int roundCount;
    /**
     * While set, screen 6 ignores input.
     */
    public static boolean bestReached;
    public static MenuScreen choiceMenu = new MenuScreen(null, 25, 50, 270, 200, 28, 0.35F, 2);
    /**
     * Indexed by player slot 0 or 1. A negative value for the active player forces costume -1.
     */
    public static int[] slotFlags = new int[2];
    public static String statusText;
    public static InternedName[] textFields;
    public static Link[] extraItems;
    public static Link roomFilterItem;
    public static Link optionItem;
    public static Vector<ButtonGroup> sceneQueue;
    public static Link[] roomItems = new Link[4];
    /**
     * Indexed 0 to 5 by course. A negative maxCount marks the course as locked.
     */
    public static Link[] courseItems;
    /**
     * Indexed 0 to 5 like upgradeOptions. A non-empty subtitle marks an option already reported as
     * maxed.
     */
    public static Link[] upgradeItems;
    public static Link[] statItems;
    /**
     * Each row holds an option id and a second argument for applyPowerUp. Ids 106 and 115 are
     * handled separately.
     */
    public static int[][] upgradeOptions;
    public static String[] titleNames;
    /**
     * No longer written: a picked title is appended to commandLog, which the profile saves (LINKS).
     */
    public static String unlockedTitles;
    /**
     * The first six entries are copied into a unit's palette when colors are reset.
     */
    public static int[] defaultColors;
    /**
     * Indexed by the local player's rankGroup, with negative values treated as 0: the player
     * status names (the same table as the unused one in ServerConfig's static block).
     */
    public static final String[] roomStates = {"OFFLINE", "CONNECTING", "ONLINE", "CHALLENGED", "READY", "MATCH", "BUSY", "SPECTATING"};
    public static String msgName;
    public static int msgTimer;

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
        if (GameMenu.activeMenu != null && (GameState.activeSlot != playerSlot || !(x >= 0.0F) || !(y >= 0.0F)) && fighterSlot <= 0) {
            // -1000 matches no case below, so on action screens it falls to the final default and
            // is returned unchanged.
            int action = -1000;
            // Default destination for the toScreen exit, so cases that break there without setting
            // it go to screen 1. The same variable is later reused as a loop start and as a
            // applyPowerUp argument, where it still holds 1.
            int target = 1;
            // A hit on a hotspot swallows the event before the arrows or the menu see it.
            if (hitTestHotspot(x, y, true)) {
                return 128;
            }
            Sprite leftArrow = GameMenu.leftButton;
            // Stays 0 through this method. It is the fallback entry for -7, the ternary fallback
            // in the boss case, and the starting index of the replay search on screen 31.
            int index = 0;
            // Arrow buttons are tested only for a plain touch (input 0). Every other event code
            // goes straight to the menu with its code.
            if (leftArrow != null && input == 0) {
                boolean onArrow = leftArrow.touching(x, y);
                Sprite rightArrow;
                int direction;
                // The left arrow is tried first, so a touch over both counts as left. A left hit
                // gives direction +1. Only the right-arrow path gives -1.
                if (!onArrow && (rightArrow = GameMenu.rightButton) != null) {
                    onArrow = rightArrow.touching(x, y);
                    direction = -1;
                } else {
                    direction = 1;
                }
                // The menu sees the touch only when no arrow was hit. Otherwise the arrow decides
                // the action below.
                if (!onArrow) {
                    action = GameMenu.activeMenu.handleTouch(x, y, 0);
                }
                MenuScreen menu = GameMenu.activeMenu;
                Link selected = menu.itemAt(menu.selectedIndex);
                // Selector buttons are rebuilt in two cases: after a menu touch that produced an
                // action other than 128 (mode -1), or after an arrow hit on an item with a
                // positive maxCount (mode 1 for the right arrow, 0 for the left).
                if ((onArrow || action != 128) && (!onArrow || onArrow && selected.maxCount > 0)) {
                    setupSelectorButtons(selected, onArrow ? direction < 0 ? 1 : 0 : -1);
                    GameLoader.playSound(24);
                }
                if (onArrow) {
                    // On non-touch platforms the right arrow acts like the back button (27).
                    // Everywhere else the arrow adjusts the selected value, and screen 1 uses
                    // backButtonIdx as the action instead.
                    if (!Platform.touchMode && direction < 0) {
                        BattleRules.handleButtonPress(27, 0);
                    } else {
                        action = currentScreen == 1 ? backButtonIdx : GameMenu.activeMenu.adjustValue(direction);
                        // input is cleared to -1 so the screen handlers below do not treat this
                        // arrow press as a list touch (input 0).
                        input = -1;
                    }
                    // This second sound plays for every arrow hit, even when the rebuild above
                    // already played one.
                    GameLoader.runEvent(24);
                }
            } else {
                action = GameMenu.activeMenu.handleTouch(x, y, input);
                // -102 from the menu is routed to button 27, which is also the button the right
                // arrow presses on non-touch platforms.
                if (action == -102) {
                    BattleRules.handleButtonPress(27, 0);
                    return 128;
                }
            }
            // Captured once so later checks such as the -6 case still see the screen the event
            // arrived on, even after changeScreen runs.
            int screen = currentScreen;
            // The main menu's clear-data row (-18) is answered by the clear-data handler of the
            // screens below.
            if (screen == 1 && action == -18) {
                screen = 7;
            }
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
                case 4:
                    // The match result: a confirm key or a touch leaves it.
                    if (input > 0 && input < 5 || input == 0 && x > 0.0F) {
                        leaveResult();
                    }
                    return 128;
                case 6:
                    // Runs only before bestReached is set, for input codes 1 to 4 or for a touch
                    // with x above zero.
                    if (!bestReached && (input > 0 && input < 5 || input == 0 && x > 0.0F)) {
                        Sprite.setFlag(2);
                        Sprite.setFlag(9);
                        Sprite.setFlag(10);
                        Sprite.setFlag(11);
                        // The track is reset unless the last command was 0.
                        if (lastCommand != 0) {
                            GameLoader.setTrack(0);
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
                            // starts playback only while watchVideoItem is enabled.
                            if (action != -99) {
                                if (action == -25) {
                                    GameLoader.clearNotifications();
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
                                        GameState.selectedTitle = titleNames[-action - 700];
                                        // commandLog (saved as LINKS) is a pipe-joined list. The check is a
                                        // plain substring test on that string.
                                        if (!commandLog.contains(GameState.selectedTitle)) {
                                            commandLog = commandLog + "|" + GameState.selectedTitle;
                                        }
                                        GameState.titleChanged = true;
                                        changeScreen(100);
                                        return action;
                                    default:
                                        switch (action) {
                                            case -303:
                                                {
                                                    // After any of the three platform calls, the code
                                                    // leaves through the trailing break and plays sound
                                                    // 55.
                                                    GameLoader.platform.selectMode(1);
                                                    break;
                                                }
                                            case -302:
                                                {
                                                    GameLoader.platform.selectMode(0);
                                                    break;
                                                }
                                            case -301:
                                                {
                                                    GameLoader.platform.showOverlay();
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
                                                            MenuScreen menu = choiceMenu;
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
                                                            if (ServerConnection.mode <= 0 || (player = ServerConnection.localPlayer).vote != 0
                                                                    || player.seat < 0) {
                                                                if (ServerConnection.mode != 0) {
                                                                    return action;
                                                                }
                                                                player = ServerConnection.localPlayer;
                                                            }
                                                            // Maps -201, -202 and -203 to votes 1, 2 and 3. A
                                                            // vote of 0 means none has been cast.
                                                            player.vote = -action - 200;
                                                            pendingReplay = null;
                                                            choiceMenu.itemCount = 3;
                                                            if (ServerConnection.phase <= 0) {
                                                                applyVersusVote();
                                                            }
                                                            return action;
                                                        }
                                                    default:
                                                        toScreen: {
                                                            toMainScreen: {
                                                                saveAndReturn: {
                                                                    String message;
                                                                    int dialogId;
                                                                    int dialogArg;
                                                                    switch (action) {
                                                                        case -93:
                                                                        case -92:
                                                                        case -91:
                                                                            {
                                                                                // A boost is refused with warning 21 unless credits
                                                                                // cover continueCostLow.
                                                                                if (GameState.gameState.credits < GameState.continueCostLow) {
                                                                                    showNotEnoughMedals(21);
                                                                                    return action;
                                                                                }
                                                                                GameState.gameState.credits -= GameState.continueCostLow;
                                                                                GameState state = GameState.gameState;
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
                                                                                GameState state = GameState.gameState;
                                                                                // A save needs either a stored save or at least 1000
                                                                                // credits, otherwise warning 23 is shown. Stored
                                                                                // saves are spent before credits.
                                                                                if (state.playerUnit.saves <= 0 && state.credits < 1000.0F) {
                                                                                    showNotEnoughMedals(23);
                                                                                    return action;
                                                                                }
                                                                                GameLoader.playSound(28);
                                                                                GameState current = GameState.gameState;
                                                                                UnitRecord unit = current.playerUnit;
                                                                                int saves = unit.saves;
                                                                                if (saves > 0) {
                                                                                    unit.saves = saves - 1;
                                                                                } else {
                                                                                    current.credits -= 1000.0F;
                                                                                }
                                                                                UnitRecord saved = GameState.instance.playerUnit;
                                                                                saved.energy = 0;
                                                                                saved.commit();
                                                                                GameState.gameState.dirty = 1;
                                                                                GameLoader.saveSettings();
                                                                                Link item = GameMenu.saveItem;
                                                                                // The item is disabled right after a successful
                                                                                // save, which makes the maxCount check above refuse
                                                                                // a repeat.
                                                                                item.maxCount = -1;
                                                                                int savesLeft = GameState.instance.playerUnit.saves;
                                                                                // The subtitle reads "N Saves Left" above one and "1
                                                                                // Save Left" at exactly one. At zero it is set to
                                                                                // the empty text.
                                                                                if (savesLeft > 1) {
                                                                                    text = String.format(GameState.translate("%d Saves Left"),
                                                                                            Integer.valueOf(GameState.instance.playerUnit.saves));
                                                                                } else if (savesLeft == 1) {
                                                                                    text = GameState.translate("1 Save Left");
                                                                                }
                                                                                item.name = text;
                                                                                GameMenu.saveItem.ref.canonical = GameState.translate("SAVED");
                                                                                // The score is submitted to board 1 after truncation
                                                                                // to int.
                                                                                GameLoader.platform.submitScore(1, (int) GameState.instance.playerUnit.ratio);
                                                                                return action;
                                                                            }
                                                                        case -89:
                                                                            queueScreen(23);
                                                                            return action;
                                                                        case -88:
                                                                            setPendingScene(ButtonGroup.SUPPORT_ULTIMATE, "");
                                                                            return action;
                                                                        case -87:
                                                                            optionsMenu.backScreen = 23;
                                                                            target = 34;
                                                                            break toScreen;
                                                                        case -86:
                                                                            {
                                                                                GameState state = GameState.gameState;
                                                                                // Mode 1041 turns -86 into a paid retry: 1500
                                                                                // credits above level 1200, 1000 otherwise. The
                                                                                // charge also halves bankedCredits and resets
                                                                                // boostLevel to 1.
                                                                                if (state.gameMode == 1041) {
                                                                                    float price;
                                                                                    if (state.playerUnit.width > 1200) {
                                                                                        price = 1500.0F;
                                                                                    } else {
                                                                                        price = 1000.0F;
                                                                                    }
                                                                                    GameState current = GameState.gameState;
                                                                                    float credits = current.credits;
                                                                                    if (credits < price) {
                                                                                        showNotEnoughMedals(21);
                                                                                        return action;
                                                                                    }
                                                                                    current.credits = credits - price;
                                                                                    current.bankedCredits /= 2.0F;
                                                                                    current.boostLevel = 1;
                                                                                    GameLoader.saveSettings();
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
                                                                            GameState.gameState.progressFlags = 0;
                                                                            GameLoader.saveProgress();
                                                                            target = 18;
                                                                            break toScreen;
                                                                        case -84:
                                                                            {
                                                                                GameState state = GameState.gameState;
                                                                                if (state.gameMode == 1041) {
                                                                                    float credits = state.credits;
                                                                                    // Below 2500 credits, the warning shown uses the
                                                                                    // current screen number as its id rather than 21.
                                                                                    if (credits < 2500.0F) {
                                                                                        showNotEnoughMedals(currentScreen);
                                                                                        return action;
                                                                                    }
                                                                                    state.credits = credits - 2500.0F;
                                                                                    // The 2500 is deducted first, then all banked
                                                                                    // credits move into credits. For example, 3000
                                                                                    // credits with 800 banked ends at 1300 credits and 0
                                                                                    // banked.
                                                                                    state.credits += state.bankedCredits;
                                                                                    state.bankedCredits = 0.0F;
                                                                                    GameState2[] roster = GameState.fighters;
                                                                                    int player = GameMenu.activePlayer;
                                                                                    roster[player].speed = 100.0F;
                                                                                    roster[player].status = 0;
                                                                                    roster[player].scaleX = 100.0F;
                                                                                    roster[player].scaleX = 100.0F;
                                                                                    UnitRecord unit = GameState.instance.playerUnit;
                                                                                    // Reviving a unit that had a boss assigned clears
                                                                                    // the boss and raises one stat chosen by
                                                                                    // Engine.randomRange(0, 3).
                                                                                    if (unit.sequence > 0) {
                                                                                        unit.sequence = 0;
                                                                                        unit.reserved = 0;
                                                                                        unit.values[GameLoader.randomRange(0, 3)]++;
                                                                                        ActionEffects.addScore(20.0F);
                                                                                    }
                                                                                    UnitRecord healed = GameState.instance.playerUnit;
                                                                                    healed.health = 100;
                                                                                    healed.energy = 0;
                                                                                    healed.commit();
                                                                                    GameLoader.saveProgress();
                                                                                    target = 23;
                                                                                    break toScreen;
                                                                                }
                                                                                // Outside mode 1041, -84 unlocks the current
                                                                                // opponent fighter for continueCostHigh credits, or shows
                                                                                // warning 21 when credits fall short.
                                                                                if (state.credits < GameState.continueCostHigh) {
                                                                                    showNotEnoughMedals(21);
                                                                                    return action;
                                                                                }
                                                                                GameState.gameState.credits -= GameState.continueCostHigh;
                                                                                GameState current = GameState.gameState;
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
                                                                                int bossIndex = GameState.instance.playerUnit.width / 20 - 1;
                                                                                if (bossIndex >= 0 && bossIndex < GameState.bossTable.length
                                                                                        && GameState.instance.playerUnit.width % 20 == 0
                                                                                        && GameState.bossTable[bossIndex][3] == 1) {
                                                                                    StatBlock block = GameState.instance.playerUnit;
                                                                                    int[][] table = GameState.bossTable;
                                                                                    // bossIndex is already checked against the table
                                                                                    // length above, so this always takes
                                                                                    // table[bossIndex][1].
                                                                                    block.sequence = bossIndex < table.length ? table[bossIndex][1] : index;
                                                                                    GameState.instance.playerUnit.reserved = 1;
                                                                                    message = GameState.translate("Are you ready to fight a &1SOUL EATER&7?\rIf you lose this match you will never\ruse your character again!");
                                                                                    dialogId = 1970;
                                                                                    dialogArg = 30;
                                                                                    // Leaves the action switch with the message, dialog
                                                                                    // id and argument set. The confirm call after the
                                                                                    // switch shows them.
                                                                                    break;
                                                                                }
                                                                                // On levels without a boss, any leftover boss
                                                                                // assignment is cleared before screen 3.
                                                                                UnitRecord unit = GameState.instance.playerUnit;
                                                                                unit.sequence = 0;
                                                                                unit.reserved = 0;
                                                                                changeScreen(3);
                                                                                return action;
                                                                            }
                                                                        case -81:
                                                                            target = 32;
                                                                            break toScreen;
                                                                        case -80:
                                                                            GameState.gameState.bankedCredits = 0.0F;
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
                                                                                        int[][] options = GameMenu.comboPlan;
                                                                                        // Maps -71 to -76 to upgrade rows 0 to 5.
                                                                                        // upgradeOptions and upgradeItems must each hold six
                                                                                        // entries.
                                                                                        int slot = -action - 71;
                                                                                        int[] option = options[slot];
                                                                                        // Locks out all input for this many updates of
                                                                                        // fighterSlot so one touch cannot choose twice.
                                                                                        fighterSlot = GameState.fastMode ? 20 : cooldown;
                                                                                        // Option id 106 finishes the upgrade step
                                                                                        // immediately and returns 128 rather than the
                                                                                        // action.
                                                                                        if (option[0] == 106) {
                                                                                            GameLoader.playSound(39);
                                                                                            finishUpgrade();
                                                                                            return 128;
                                                                                        }
                                                                                        // Option id 115 restores default colors on the first
                                                                                        // of the five stored units whose fighter matches the
                                                                                        // opponent slot's fighter id. It buys nothing.
                                                                                        if (option[0] == 115) {
                                                                                            for (int i = 0; i < 5; i++) {
                                                                                                GameState state = GameState.gameState;
                                                                                                UnitRecord entry = state.units[i];
                                                                                                if (entry != null && entry.slot == state.selectedFighters[playerSlot]) {
                                                                                                for (int color = 0; color < 6; color++) {
                                                                                                entry.values[color] = defaultColors[color];
                                                                                                }
                                                                                                int[] palette = entry.values;
                                                                                                palette[6] = 1;
                                                                                                palette[7] = 0;
                                                                                                break;
                                                                                                }
                                                                                            }
                                                                                        } else if (applyPowerUp(option[0], option[1]) < 0
                                                                                                && upgradeItems[slot].name.length() == 0) {
                                                                                            // On the first press of a maxed option, the item is
                                                                                            // only relabelled and plays sound 55. The second
                                                                                            // press finds the subtitle set, skips this block and
                                                                                            // continues as if the upgrade were bought.
                                                                                            upgradeItems[slot].name = GameState.translate("Reached MAX");
                                                                                            upgradeItems[slot].ref.canonical = GameState.translate("Skip && Continue");
                                                                                            break notHandled;
                                                                                        }
                                                                                        UnitRecord unit = GameState.instance.playerUnit;
                                                                                        unit.sequence = 0;
                                                                                        unit.reserved = 0;
                                                                                        unit.energy = 0;
                                                                                        // commit() runs only while level is 101 or lower.
                                                                                        // saveProgress runs either way.
                                                                                        if (unit.width <= 101) {
                                                                                            unit.commit();
                                                                                        }
                                                                                        GameLoader.saveProgress();
                                                                                        // When both fastMode and unlockAll are set, each
                                                                                        // upgrade also advances 20 levels and adds 400
                                                                                        // experience and 400 score, then plays sound 26.
                                                                                        if (GameState.fastMode && GameState.unlockAll) {
                                                                                            finishUpgrade();
                                                                                            StatBlock block = GameState.instance.playerUnit;
                                                                                            block.width += 20;
                                                                                            block.weight += 400.0F;
                                                                                            block.ratio += 400.0F;
                                                                                            showLevelProgress();
                                                                                            sound = 26;
                                                                                            break chooseSound;
                                                                                        }
                                                                                        msgName = "";
                                                                                        msgTimer = 0;
                                                                                        // Above level 1200, every upgrade except the color
                                                                                        // reset asks where to keep the colors. choiceLabels
                                                                                        // needs four entries for this.
                                                                                        if (GameState.instance.playerUnit.width > 1200 && option[0] != 115) {
                                                                                            choiceLabels[0] = GameState.translate("NO");
                                                                                            choiceLabels[1] = new StringBuilder("&1")
                                                                                                    .append(String.format(GameState.translate("Custom %d"),
                                                                                                    Integer.valueOf(1))).toString();
                                                                                            choiceLabels[2] = new StringBuilder("&2")
                                                                                                    .append(String.format(GameState.translate("Custom %d"),
                                                                                                    Integer.valueOf(2))).toString();
                                                                                            choiceLabels[3] = new StringBuilder("&3")
                                                                                                    .append(String.format(GameState.translate("Custom %d"),
                                                                                                    Integer.valueOf(3))).toString();
                                                                                            GameState.showChoice(GameState.translate("Save this color?"), choiceLabels, 4, 5000, 0, 20);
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
                                                                                                InternedName[] nameFields = GameMenu.roomNameInput;
                                                                                                // A field still showing its default text counts as
                                                                                                // untouched. The room name then becomes the player
                                                                                                // name, or the translated "ROOM" when the name is
                                                                                                // shorter than 3 characters, followed by the state
                                                                                                // label.
                                                                                                if (nameFields[0].canonical.equals(nameFields[0].text)) {
                                                                                                InternedName field = GameMenu.roomNameInput[0];
                                                                                                StringBuilder builder = new StringBuilder()
                                                                                                        .append(playerName.length() < 3 ? GameState.translate("ROOM")
                                                                                                        : playerName).append(" ");
                                                                                                String[] states = GameMenu.roomStates;
                                                                                                int status = ServerConnection.localPlayer.rankGroup;
                                                                                                // A negative rankGroup is shown with roomStates[0].
                                                                                                field.canonical = builder.append(states[status < 0 ? 0 : status])
                                                                                                        .toString();
                                                                                                }
                                                                                                InternedName[] passwordFields = GameMenu.roomPasswordInput;
                                                                                                // An untouched password field is emptied so the
                                                                                                // default text is never used as a password.
                                                                                                if (passwordFields[0].canonical.equals(passwordFields[0].text)) {
                                                                                                GameMenu.roomPasswordInput[0].canonical = "";
                                                                                                }
                                                                                                roomMenu.setItems(36, noItems, 0);
                                                                                                target = 37;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -21:
                                                                                                ServerConnection.leaveRoom("");
                                                                                                likeMatchItem.maxCount = -2;
                                                                                                return action;
                                                                                            case -20:
                                                                                                {
                                                                                                MenuScreen menu = actionMenu;
                                                                                                // itemCount is reset before adding, so repeated
                                                                                                // presses rebuild the same four rows. roomItems must
                                                                                                // hold at least four entries.
                                                                                                menu.itemCount = 0;
                                                                                                Link[] items = roomItems;
                                                                                                items[menu.itemCount++] = roomListItem;
                                                                                                items[menu.itemCount++] = GameState.characterItem;
                                                                                                Link[] list = roomItems;
                                                                                                MenuScreen roomMenu = actionMenu;
                                                                                                list[roomMenu.itemCount++] = roomFilterItem;
                                                                                                list[roomMenu.itemCount++] = roomJoinItem;
                                                                                                roomMenu.setItems(20, list, roomMenu.itemCount);
                                                                                                actionMenu.title = GameState.label("JOIN A ROOM");
                                                                                                actionMenu.backScreen = 15;
                                                                                                GameMenu.roomMenu.setItems(36, noItems, 0);
                                                                                                target = 20;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -19:
                                                                                                // The editor opens before fighterMenuItems[0] (the row the fighter list leaves free) is replaced,
                                                                                                // and the back screen is then set to 15.
                                                                                                buildFighterMenu(1, 250, GameState.label("WIN QUOTES"));
                                                                                                fighterMenuItems[0] = customQuotesItem;
                                                                                                actionMenu.backScreen = 15;
                                                                                                return action;
                                                                                            case -18:
                                                                                                {
                                                                                                GameLoader.platform.clearData();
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
                                                                                                GameLoader.resetMatch();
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
                                                                                                GameState.activeSlot = 0;
                                                                                                GameState.instance.gameMode = 6;
                                                                                                roundCount = 0;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                ServerConnection.mode = 1;
                                                                                                GameMenu.selectedRoom = new Animation();
                                                                                                Animation room = GameMenu.selectedRoom;
                                                                                                room.playerName = GameMenu.roomNameInput[0].canonical;
                                                                                                InternedName[] passwordFields = GameMenu.roomPasswordInput;
                                                                                                // The password is encoded only when the field was
                                                                                                // edited and is not empty. Otherwise the room gets
                                                                                                // the empty text.
                                                                                                room.password = !passwordFields[0].text.equals(passwordFields[0].canonical)
                                                                                                        && GameMenu.roomPasswordInput[0].canonical.length() != 0
                                                                                                        ? GameLoader.hashString(GameMenu.roomPasswordInput[0].canonical) : text;
                                                                                                // A room with a password forces room type 0. This
                                                                                                // must happen before roomType is copied from the
                                                                                                // same item below.
                                                                                                if (GameMenu.selectedRoom.password.length() > 0) {
                                                                                                GameState.matchTypeItem.minCount = 0;
                                                                                                }
                                                                                                Animation created = GameMenu.selectedRoom;
                                                                                                Link rounds = GameState.roundsItem;
                                                                                                // Rounds come from the default text of the selected
                                                                                                // option. Integer.parseInt throws if that text is
                                                                                                // not a plain integer.
                                                                                                created.rounds = Integer.parseInt(rounds.options[rounds.minCount].text);
                                                                                                GameMenu.selectedRoom.matchType = GameState.matchTypeItem.minCount;
                                                                                                GameMenu.selectedRoom.fighters[0] = ServerConnection.localPlayer;
                                                                                                // timeLimit and startTime are both taken from
                                                                                                // timeItem.minCount.
                                                                                                GameMenu.selectedRoom.roundTime = GameState.roundTimeItem.minCount;
                                                                                                GameMenu.selectedRoom.stage = GameState.roomStageItem.minCount;
                                                                                                GameMenu.selectedRoom.score = GameState.roundTimeItem.minCount;
                                                                                                GameMenu.selectedRoom.region = ServerConnection.countryCode.toLowerCase();
                                                                                                ServerConnection.localPlayer.character = rosterCodes[GameState.characterItem.minCount];
                                                                                                ServerConnection.sendRequest(playerName, menuTextP, GameMenu.selectedRoom.encode(false));
                                                                                                return action;
                                                                                                }
                                                                                            case -8:
                                                                                                GameMenu.activePlayer = 0;
                                                                                                playerSlot = -1;
                                                                                                GameState.activeSlot = 0;
                                                                                                GameState.instance.gameMode = 6;
                                                                                                roundCount = 0;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                ServerConnection.mode = 0;
                                                                                                target = 11;
                                                                                                break toScreen;
                                                                                            case -7:
                                                                                                {
                                                                                                int selectedRow = GameMenu.activeMenu.selectedIndex;
                                                                                                // Row 0 maps to entry 0, and row n maps to
                                                                                                // rosterFighters[n-1] + 1. For example, row 2 with
                                                                                                // rosterFighters[1] = 4 gives entry 5.
                                                                                                selectedEntry = selectedRow > 0 ? rosterFighters[selectedRow - 1] + 1 : index;
                                                                                                target = 10;
                                                                                                break toScreen;
                                                                                                }
                                                                                            case -6:
                                                                                                // Outside screens 13, 21 and 23, -6 acts as the back
                                                                                                // button.
                                                                                                if (screen != 13 && screen != 21 && screen != 23) {
                                                                                                BattleRules.handleButtonPress(27, 0);
                                                                                                return action;
                                                                                                }
                                                                                                // In mode 4096, optionCount holds a screen number to
                                                                                                // return to, used only when it differs from the
                                                                                                // current screen. Every other case goes to screen 1.
                                                                                                if (GameState.instance.gameMode == 4096) {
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
                                                                                                int mode = GameState.instance.gameMode;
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
                                                                                                if (Platform.keyboardInput || GameLoader.platform.hasGamepad()) {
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
                                                                                                GameState state = GameState.gameState;
                                                                                                // Leaving mode 17 with any progress flag set asks
                                                                                                // for confirmation first, using dialog 300.
                                                                                                if (state.gameMode == 17 && state.progressFlags != 0) {
                                                                                                message = GameState.translate("Your Arcade game progess will be lost.\rWill you exit?");
                                                                                                dialogId = 300;
                                                                                                dialogArg = 50;
                                                                                                GameState.showConfirm(message, dialogId, 1, dialogArg);
                                                                                                return action;
                                                                                                }
                                                                                                // In mode 1041 on screen 13, the return to screen 1
                                                                                                // is queued rather than done at once.
                                                                                                if (GameState.instance.gameMode == 1041 && currentScreen == 13) {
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
                                                                                                if (!GameState.unlockAll) {
                                                                                                int course = action - 58;
                                                                                                if (course >= GameLoader.rowsA.count || tutorialItems[course].maxCount < 0) {
                                                                                                GameLoader.playSound(55);
                                                                                                GameState.showDialog(GameState.translate("Complete previous course to unlock!"),
                                                                                                        250, 0);
                                                                                                return action;
                                                                                                }
                                                                                                }
                                                                                                courseIndex = action - 58;
                                                                                                GameMenu.activePlayer = 0;
                                                                                                playerSlot = 1;
                                                                                                GameState.activeSlot = 0;
                                                                                                // A course always starts with player slot 0 against
                                                                                                // slot 1 in mode 512.
                                                                                                GameState.instance.gameMode = 512;
                                                                                                ServerConnection.pendingRequest = null;
                                                                                                GameLoader.resetMatch();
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
                                                                                                GameState state = GameState.stats;
                                                                                                // Actions 110 to 114 select stored unit slots 0 to
                                                                                                // 4. A missing record is created on first use.
                                                                                                int slot = action - 110;
                                                                                                state.activeFighterId = slot;
                                                                                                UnitRecord[] units = state.units;
                                                                                                if (units[slot] == null) {
                                                                                                units[slot] = new UnitRecord();
                                                                                                }
                                                                                                GameState current = GameState.match;
                                                                                                current.playerUnit = current.units[slot];
                                                                                                UnitRecord unit = current.playerUnit;
                                                                                                // A negative fighterId marks an empty slot. It is
                                                                                                // reset, the players are set up from the platform
                                                                                                // default, and screen 2 opens without saving; only
                                                                                                // the dirty flag is set.
                                                                                                if (unit.slot < 0) {
                                                                                                unit.reset();
                                                                                                GameState.gameState.progressFlags = 0;
                                                                                                GameMenu.activePlayer = Platform.playerSide;
                                                                                                int player = GameMenu.activePlayer;
                                                                                                // The opponent always takes the other of the two
                                                                                                // player slots.
                                                                                                playerSlot = player ^ 1;
                                                                                                GameState.activeSlot = player;
                                                                                                updatePlayerMode(GameState.fighters[GameMenu.activePlayer], true);
                                                                                                slotFlags[playerSlot] = 0;
                                                                                                // A negative slot flag for the active player forces
                                                                                                // costume -1. Otherwise the fighter's color id is
                                                                                                // used.
                                                                                                GameState.gameState.costume = slotFlags[GameMenu.activePlayer] < 0 ? -1 : GameState.fighters[GameMenu.activePlayer].costume;
                                                                                                GameState fresh = GameState.match;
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
                                                                                                if (unit.energy < 0) {
                                                                                                if (GameState.unlockAll) {
                                                                                                GameLoader.playSound(28);
                                                                                                GameState.instance.playerUnit.energy = 0;
                                                                                                return action;
                                                                                                }
                                                                                                // The revive price rises by 200 for every full 50
                                                                                                // levels above 160, starting from 5000. Level 1200
                                                                                                // gives (1040 / 50) * 200 + 5000 = 9000. Integer
                                                                                                // division truncates toward zero, so level 120 costs
                                                                                                // 5000 and level 100 costs 4800.
                                                                                                reviveCost = (GameState.instance.playerUnit.width - 160) / 50 * 200 + 5000;
                                                                                                choiceLabels[0] = new StringBuilder("&1")
                                                                                                        .append(GameState.translate("DELETE")).toString();
                                                                                                choiceLabels[1] = new StringBuilder("&5")
                                                                                                        .append(GameState.translate("REVIVE")).append(" &4")
                                                                                                        .append(String.format(GameState.translate("%d Medals"),
                                                                                                        Integer.valueOf(reviveCost))).toString();
                                                                                                choiceLabels[2] = GameState.translate("Cancel");
                                                                                                GameState.showChoice(GameState.translate("This fighter is lost forever!\rDo you wish to delete?"),
                                                                                                        choiceLabels, 3, 1975, 1, 20);
                                                                                                return action;
                                                                                                }
                                                                                                choiceLabels[0] = GameState.translate("Select");
                                                                                                choiceLabels[1] = new StringBuilder("&1")
                                                                                                        .append(GameState.translate("DELETE")).toString();
                                                                                                GameState.showChoice(GameState.instance.playerUnit.label, choiceLabels, 2, 1980, 0, 20);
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
                                                                                        GameLoader.resetMatch();
                                                                                        changeScreen(0);
                                                                                        return action;
                                                                                    }
                                                                            }
                                                                    }
                                                                    // Only the boss branch of -82 arrives here. Every
                                                                    // other case returns or breaks to a label first.
                                                                    GameState.showConfirm(message, dialogId, 1, dialogArg);
                                                                    return action;
                                                                }
                                                                // Boost purchases and fighter unlocks save here
                                                                // before moving to screen 2.
                                                                GameLoader.saveProgress();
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
                                if (watchVideoItem.maxCount >= 0) {
                                    GameLoader.startPlayback();
                                    return action;
                                }
                            }
                            // Actions that were refused or only partly handled end with sound 55.
                            sound = 55;
                        }
                        GameLoader.playSound(sound);
                    } else {
                        GameState.showNotice(3002);
                    }
                    return action;
                case 10:
                    {
                        // A negative commandPage disables this screen's input entirely.
                        if (commandPage < 0) {
                            return 128;
                        }
                        MenuScreen menu;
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
                            MenuScreen list = GameMenu.activeMenu;
                            // The row comes from the offset below the list top, adjusted by scroll
                            // and divided by the row height. The int cast truncates toward zero,
                            // so a touch less than one row above the list still gives row 0.
                            int row = (int) ((y - list.top - list.scrollOffset) / list.rowHeight);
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
                                        Platform.rightScale = Platform.dragStart;
                                        Platform.leftScale = Platform.dragStart;
                                        Platform.padAlpha = 0.7F;
                                        Platform.padType = 0;
                                        fillPadSetupMenu();
                                        Platform.flushFrame();
                                    } else {
                                        // On other platforms, the current layout's key row is
                                        // overwritten with its default row and each mapped control
                                        // is relabelled.
                                        int[] keys = Platform.slotButtons[Platform.sideControllers[Platform.currentSide]];
                                        int[] defaults = Platform.slotDefaults[Platform.sideControllers[Platform.currentSide]];
                                        // The loop starts at target, which is still 1 on this
                                        // path.
                                        for (; target < defaults.length; target++) {
                                            keys[target] = defaults[target];
                                            controllerSetupItems[controlItemMap[target]].options[0].canonical = GameLoader.platform.keyName(defaults[target]);
                                        }
                                    }
                                    return 128;
                                }
                                if (!Platform.touchDevice) {
                                    GameLoader.platform.resetControls();
                                    // Layout 0 is pushed to index 2 when more than two columns
                                    // exist, and back to 0 when fewer than three exist.
                                    if (Platform.sideControllers[0] < 2 && Platform.controllerCount > 2) {
                                        Platform.sideControllers[0] = 2;
                                        controllerSetupItems[1].minCount = 2;
                                        Platform.currentSide = 0;
                                    } else if (Platform.sideControllers[0] > 1 && Platform.controllerCount < 3) {
                                        Platform.sideControllers[0] = 0;
                                        controllerSetupItems[1].minCount = 0;
                                        Platform.currentSide = 0;
                                    }
                                    if (Platform.sideControllers[1] < 2 && Platform.controllerCount > 3) {
                                        Platform.sideControllers[1] = 3;
                                    } else if (Platform.sideControllers[1] > 1 && Platform.controllerCount < 3) {
                                        int[] layout = Platform.sideControllers;
                                        // With fewer than three columns, layout 0 is always 0 or 1
                                        // by this point, so layout 1 takes the other value: 0
                                        // gives 1 and 1 gives 0.
                                        layout[1] = (layout[0] + 1) % 2;
                                    }
                                    refreshStageItems();
                                }
                                return 128;
                            }
                            return 128;
                        }
                        // On screen 12, back with a keyboard or gamepad in use goes to screen 26
                        // instead of leaving.
                        if (!Platform.touchDevice && (Platform.keyboardInput || GameLoader.platform.hasGamepad()) && currentScreen == 12) {
                            changeScreen(26);
                            return 128;
                        }
                        int mode = GameState.instance.gameMode;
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
                    GameLoader.playSound(1100);
                    return 128;
                case 18:
                    // Game over (the arcade or the journey ended): a confirm key or a touch goes
                    // on to the main menu.
                    if (input > 0 && input < 5 || input == 0 && x > 0.0F) {
                        changeScreen(1);
                    }
                    return 128;
                case 27:
                    {
                        MenuScreen menu;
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
                            MenuScreen list = GameMenu.activeMenu;
                            // Rows here are a fixed 20 units tall with a 4-unit offset, and only
                            // touches left of x = 180 select a row. An offset of 36 below the list
                            // top gives (36 + 4) / 20 = row 2.
                            int row = (int) ((y - list.top - list.scrollOffset + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < leaderboard.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        while (buttonIndex < 44) {
                            Sprite hit = Sprite.buttons[buttonIndex];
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
                                    request = new StringBuilder("LB|MY;").append(Math.max(0, ServerConnection.localPlayer.rankPoints - 11)).toString();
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
                        MenuScreen menu;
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
                            MenuScreen list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollOffset + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < replays.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        while (buttonIndex < 44) {
                            Sprite hit = Sprite.buttons[buttonIndex];
                            if (hit == null || !hit.hitTestInput(x, y, input)) {
                                buttonIndex++;
                                continue;
                            }
                            switch (buttonIndex) {
                                case 40:
                                    // The row is remembered before loading. The selection returns
                                    // to 0 only when loading succeeds.
                                    comboCount = GameMenu.activeMenu.selectedIndex;
                                    if (loadReplay(28, null)) {
                                        GameMenu.activeMenu.selectedIndex = 0;
                                    }
                                    break;
                                case 41:
                                    if (replays.size() > 0 && GameMenu.activeMenu.selectedIndex < replays.size()) {
                                        // substring(0, 15) requires replay labels of at least 15
                                        // characters. Inside that prefix, "&0" is replaced by
                                        // "&7".
                                        GameState.showConfirm(GameState.translate("Delete Replay ")
                                                + replays.get(GameMenu.activeMenu.selectedIndex).comment.substring(0, 15).replace("&0", "&7") + " ?", 1100,
                                                1, 0);
                                    }
                                    break;
                                case 42:
                                    comboCount = GameMenu.activeMenu.selectedIndex;
                                    // backParam keeps the row so the prompt result can be applied
                                    // to the same replay.
                                    // a match kept without a name starts an empty description
                                    if (replays.get(comboCount).name == null) replays.get(comboCount).name = "";
                                    GameState.showPrompt("Enter a Description", replays.get(comboCount).name, 4, 15);
                                    break;
                                case 43:
                                    // In mode 24576 with comboMode set, this button resets combo
                                    // states instead of uploading.
                                    if (GameState.instance.gameMode == 24576 && comboMode) {
                                        GameState.showConfirm(GameState.translate("Reset all combo completion states?"), 2150, 1, 35);
                                    } else if (!playerName.equals("") && ServerConfig.validateUsername(playerName) == null && !menuTextP.equals("")) {
                                        beginUpload(replays.get(GameMenu.activeMenu.selectedIndex));
                                    } else {
                                        changeScreen(11);
                                    }
                                    Sprite.obtain(buttonIndex, (String) null).state = -1;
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
                    if (onlineReplays.size() > 0) {
                        MenuScreen menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(onlineReplays.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            MenuScreen list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollOffset + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < onlineReplays.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                    }
                    while (buttonIndex < 44) {
                        Sprite hit = Sprite.buttons[buttonIndex];
                        if (hit == null || !hit.hitTestInput(x, y, input)) {
                            buttonIndex++;
                            continue;
                        }
                        String request;
                        switch (buttonIndex) {
                            case 40:
                                {
                                    if (GameMenu.activeMenu.selectedIndex >= onlineReplays.size()) {
                                        return 128;
                                    }
                                    int row = comboCount = GameMenu.activeMenu.selectedIndex;
                                    Chunk chosen = onlineReplays.get(row);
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
                                request = GameState.instance.gameMode == 24576 ? "REP|m;20" : "REP|c;20";
                                setLeaderboard(request);
                                break;
                            case 42:
                                request = GameState.instance.gameMode == 24576 ? "REP|M;20" : "REP|C;20";
                                setLeaderboard(request);
                                break;
                            case 43:
                                GameState.showPrompt(GameState.translate("SEARCH BY FIGHTERTAG:"), "", 4, 15);
                                break;
                            default:
                                return 128;
                        }
                        Sprite.obtain(buttonIndex, (String) null).state = -1;
                        return 128;
                    }
                    return 128;
                case 33:
                case 34:
                    {
                        MenuScreen menu;
                        int clamped;
                        if (input != 7) {
                            if (input == 8) {
                                menu = GameMenu.activeMenu;
                                clamped = Math.min(shopRows.size() - 1, GameMenu.activeMenu.selectedIndex + 1);
                                menu.selectedIndex = clamped;
                            }
                        } else {
                            menu = GameMenu.activeMenu;
                            clamped = Math.max(0, menu.selectedIndex - 1);
                            menu.selectedIndex = clamped;
                        }
                        if (input == 0) {
                            MenuScreen list = GameMenu.activeMenu;
                            int row = (int) ((y - list.top - list.scrollOffset + 4.0F) / 20.0F);
                            if (x < 180.0F && row >= 0 && row < shopRows.size()) {
                                GameMenu.activeMenu.selectedIndex = row;
                            }
                        }
                        int slot = 40;
                        while (slot < 44) {
                            Sprite hit = Sprite.buttons[slot];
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
                                if (GameState.instance.playerUnit.width > 1200) {
                                    prices = GameState.premiumShopPrices;
                                } else {
                                    prices = GameState.shopPrices;
                                }
                                // Each price table row has three ints; the first two are the item
                                // id and the price. Row 2 starts at offset 6.
                                int offset = GameMenu.activeMenu.selectedIndex * 3;
                                int itemId = prices[offset + 0];
                                int price = prices[offset + 1];
                                // An item id of 100 or more cannot be bought again while stats[5]
                                // already equals it. That case falls through to sound 55.
                                if (itemId < 100 || GameState.instance.playerUnit.slots[5] != itemId) {
                                    float cost = price;
                                    if (cost > GameState.gameState.credits) {
                                        GameLoader.playSound(55);
                                        showNotEnoughMedals(33);
                                        return 128;
                                    }
                                    // Items below 100 pass target (still 1 here) as the second
                                    // argument. Items of 100 and up pass 0. A negative result
                                    // means the item has reached its maximum.
                                    if (applyPowerUp(itemId, itemId >= 100 ? 0 : target) >= 0) {
                                        // A negative editOffset means no snapshot yet, so the
                                        // first successful purchase records the credits held
                                        // before paying.
                                        if (editOffset < 0.0F) {
                                            editOffset = GameState.gameState.credits;
                                        }
                                        GameLoader.playSound(25);
                                        GameState state = GameState.instance;
                                        state.credits -= cost;
                                        // Once 5000 or more has been spent since the snapshot, the
                                        // message shows on every purchase. For example, a snapshot
                                        // of 8000 with 2900 left means 5100 spent.
                                        if (editOffset - state.credits >= 5000.0F) {
                                            msgName = GameState.translate("FREE SAVE POINT EARNED!");
                                            msgTimer = 286;
                                        }
                                        return 128;
                                    }
                                    GameState.showDialog(GameState.translate("Reached MAX"), 10, 0);
                                }
                                GameLoader.playSound(55);
                            }
                            return 128;
                        }
                        return 128;
                    }
                default:
                    return 128;
            }
            // Only screens 1, 11, 14, 20, 35 and 36 reach the shared menu handler.
            handleTap(x, y, input, action);
        }
        return 128;
    }
    public static boolean bonusActive;
    public static boolean confirmPressed;
    public static Sprite leftButton;
    public static Sprite hoveredItem;
    public static int bgOffsetX;
    public static int controllerIndex;
    public static int pendingScreen;
    public static int bonusTimer;
    public static boolean menuFlagZ;
    public static MenuScreen mainMenu;
    public static MenuScreen optionsMenu;
    public static MenuScreen roomMenu;
    public static MenuScreen gameOptionsMenu;
    public static int currentScreen;
    public static int lastCommand;
    public static int[] menuSlotsJ;
    public static String playerName;
    public static Vector<Chunk> onlineReplays;
    public static ButtonGroup currentScene;
    // Grid cell (column, row) of each fighter and of RANDOM (10) on the fighter select screen:
    // four cells a row, in fighter order.
    public static int[] fighterColumns = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2};
    public static int[] fighterRows = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2};

    public static Sprite createLabeledButton(int index, String label, float[] color, int x, int y, boolean enabled, int fontId) {
        Sprite button = Sprite.pool[index];
        // Used as the step size of the slide animation. For example, x = 160 gives a step of 16,
        // and the button width is 160 * 132 / 160 = 132.
        int half = x / 10;
        Sprite.setTextId("menus", 0);
        // Slots below 42 belong to the left side: frame row 0 and sort order 1. Slots from 42 up
        // use row 4 and sort order -1.
        Sprite.obtain(index, 0, 520, 640, 92, x * 132 / 160, 22, index < 42 ? 0 : 4, 0);
        GameState.setColor(button.colorFilter, color);
        if (fontId > 0) Sprite.setText(index, label, fontId);
        else {
            button.textStyle = 0;
            button.texts[0] = label;
        }
        button.fontName = "mini";
        button.shortcut = 3;
        Sprite.obtainNamed(index, new StringBuilder().append("X0 A-").append(x).append(" Y").append(y).append(" SetFont(menu) (A+10 IX+17Y+7PT0Q)").append(half).append(" :L1 IX+17Y+7PT0Q If state(1) >>L1 (A-10 IX+17Y+7PT0Q)").append(half).append(" ...").toString()).zIndex = index < 42 ? 1 : -1;
        if (enabled) Sprite.pool[index < 42 ? 44 : 45].state = -1;
        return button;
    }

    public static Sprite createOptionButton(int index, boolean flag) {
        int order = 1;
        int side = index < 42 ? 0 : 1;
        GameState2 fighter = GameState.fighters[side];
        int sel = GameState.state.selections[side];
        String[] options = GameState.labelSets[sel];
        Sprite previous = Sprite.pool[index];
        Sprite option = Sprite.obtain(index, 0, 520, 640, 92, 150, 22, index < 42 ? 0 : 4, 0);
        // Odd and even slot indices control different bits of the same value. Even slots pick
        // options[0..1] from bit 0, and odd slots pick options[2..3] from bit 1.
        int moveIndex = index & 1;
        int value = fighter.kills;
        if (moveIndex == 0) {
            // toggle the low bit, keep bit 1
            if (flag) value = (value & 1 ^ 1) | value & 2;
            GameState.setColor(option.colorFilter, GameEngine.colorGray);
            option.texts[0] = options[value & 1].replace('\r', ' ');
        } else {
            // toggle bit 1, keep the low bit
            if (flag) value = ((value >> 1 ^ 1) << 1) | value & 1;
            GameState.setColor(option.colorFilter, GameEngine.colorNext);
            option.texts[0] = options[(value >> 1) + 2].replace('\r', ' ');
        }
        fighter.placement.copyFrom(GameState.placements[sel]);
        ActionEffects.setAnimationFrame(fighter, value);
        fighter.currentAction = moveIndex == 0 ? fighter.idleMode : fighter.guardMode;
        fighter.baseAction = fighter.currentAction;
        fighter.actionDone = false;
        fighter.queue = 0;
        // This records the fighter's side (0 or 1), which updatePlayerMode later uses as an index
        // into menuSlotsJ.
        fighter.slot = side;
        option.fontName = "mini";
        option.textStyle = 0;
        Sprite button = Sprite.obtainNamed(index, "X0 A-" + 150 + " Y" + (moveIndex == 0 ? 100 : 125) + " SetFont(game) (A+10 IX+17Y+8PT0Q)" + 15 + " :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-10 IX+17Y+8PT0Q)" + 15 + " ...");
        if (index >= 42) order = -1;
        button.zIndex = order;
        return option;
    }

    /**
     * Packs both selections, both kill counts, zone, both levels, stage and the mode/ready bits
     * into the shared clock chunk's header. The type code is set last.
     */
    public static void saveGameState(char type) {
        Chunk clock = ServerConnection.current;
        int sel1 = GameState.state.selections[0];
        int sel2 = GameState.state.selections[1];
        int chars1 = GameState.fighters[0].kills;
        int chars2 = GameState.fighters[1].kills;
        int zone = GameState.state.zone;
        // A level is sent as -1 when that fighter's zIndex is positive. Both lines test the same
        // thing, with the condition written the other way round.
        int level1 = GameState.fighters[0].zIndex > 0 ? -1 : GameState.state.levels[0];
        int level2 = GameState.fighters[1].zIndex <= 0 ? GameState.state.levels[1] : -1;
        int stage = GameState.state.stage;
        // both fighters' modes in the low bits, ready flags in bits 6 and 7
        int locale = GameState.fighters[0].controlMode | (GameState.fighters[1].controlMode << 3);
        locale |= GameState.fighters[0].ready ? 64 : 0;
        locale |= GameState.fighters[1].ready ? 128 : 0;
        clock.writeHeader(sel1, sel2, chars1, chars2, zone, level1, level2, stage, locale, 0);
        // The players: online their FighterTags (the G message), on this device their fighters.
        if (type == 'C' && ServerConnection.phase <= 0) {
            GameState.fighters[0].label = GameState.names[sel1];
            GameState.fighters[1].label = GameState.names[sel2];
        }
        // Only type 'C' records the creator, as "label0|label1". Other types keep whatever creator
        // the chunk already has.
        if (type == 'C') ServerConnection.current.creator = new StringBuilder().append(GameState.fighters[0].label).append("|").append(GameState.fighters[1].label).toString();
        ServerConnection.current.typeCode = type;
    }

    public static void addCoins(float delta, boolean active, boolean flag) {
        GameState.state.elapsed += delta;
        menuFlagZ = flag;
        bonusActive = active;
        // The bonus timer restarts on every call, shorter (110) once coins have been awarded.
        bonusTimer = coinsAwarded ? 110 : 200;
        confirmPressed = flag;
    }

    public static void buildPlayerMenu(int baseX, int selected, int baseY) {
        Sprite.setTextId("menus", 0);
        // Step size for the slide animation, for example baseX 150 gives "15". The selected == 0
        // row always uses a fixed 150 and step 10 instead.
        String tens = String.valueOf(baseX / 10);
        // The first three shortcuts depend on whether the last command was 14. Slots 43 to 45
        // always get fixed shortcuts.
        Sprite.obtain(40, 0, 520, 640, 92, selected == 0 ? 150 : baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 0 : 1);
        Sprite.obtain(41, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 1 : 3);
        Sprite.obtain(42, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = (char)(lastCommand == 14 ? 2 : 6);
        Sprite.obtain(43, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 4;
        Sprite.obtain(44, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 0;
        Sprite.obtain(45, 0, 520, 640, 92, baseX, 24, 4, 0).shortcut = 0;
        StringBuilder text = new StringBuilder();
        if (selected == 0) {
            text.append("X0 A-")
                .append(150)
                .append(" Y")
                .append(baseY + 14)
                .append(" SetFont(menu) (A+15 IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-15 IX+17Y+8PT0Q)10 ...");
        } else {
            text.append("X0 A-")
                .append(baseX)
                .append(" Y")
                .append(baseY + 14)
                .append(" SetFont(menu) (A+")
                .append(tens)
                .append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-")
                .append(tens)
                .append(" IX+17Y+8PT0Q)10 ...");
        }
        Sprite.obtainNamed(40, text.toString()).state = -1;
        Sprite.obtainNamed(41, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + 45).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(42, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + 76).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(43, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 7).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(44, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 38).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
        Sprite.obtainNamed(45, new StringBuilder().append("X0 A-").append(baseX).append(" Y").append(baseY + baseY + 64).append(" SetFont(menu) (A+").append(tens).append(" IX+17Y+8PT0Q)10 :L1 IX+17Y+8PT0Q If state(1) >>L1 (A-").append(tens).append(" IX+17Y+8PT0Q)10 ...").toString()).state = -1;
    }

    public static void setPlayerFromLoadout(int index, UnitRecord record, int value) {
        GameState2[] fighters = GameState.fighters;
        GameState2 fighter = fighters[index];
        float amount = value;
        fighter.speed = amount;
        fighters[index].posX = amount;
        fighters[index].scaleX = amount;
        fighters[index].kills = record.rank;
        fighters[index].controlMode = record.tier;
        GameState2 zTarget = fighters[index];
        int[] codes = record.slots;
        // Codes 107 and 108 force zIndex to 0 and select yIndex 2 or 3. Any other code takes
        // zIndex from values[6] and uses yIndex 0.
        zTarget.zIndex = codes[5] == 107 || codes[5] == 108 ? 0 : record.values[6];
        GameState2 yTarget = GameState.fighters[index];
        int[] typeCodes = record.slots;
        yTarget.yIndex = typeCodes[5] == 107 ? 2 : (typeCodes[5] == 108 ? 3 : 0);
        GameState state = GameState.instance;
        int[] levels = state.levels;
        int[] raw = record.values;
        levels[index] = raw[7];
        state.selections[index] = record.slot;
        // Stats come from values[0..5], zIndex from values[6] and the level from values[7].
        convertStats(state.statArrays[index], raw, 0);
    }

    public static void updateMoveInfo(int damage, Chunk move) {
        StringBuffer hud = hudText;
        // The same buffer builds both the comment and the origin string, so it is cleared before
        // each use.
        hud.setLength(0);
        if (damage > 0) {
            hudText.append("&3").append(damage).append(" &0");
        }
        else hudText.append("&0");
        hudText.append(move.name).append(" &1").append(move.offsetX).append(" ").append(GameState.translate("HITS")).append(" &2").append(move.spacing).append(" ").append(GameState.translate("DMG")).append(" &5").append(move.offsetY).append(" ").append("PTS");
        if (GameState.instance.linkReport.contains(move.timestamp)) {
            hudText.append(" &1").append(GameState.translate("OK!"));
        }
        move.comment = hudText.toString();
        hudText.setLength(0);
        for (int i = 0; i < move.extraLength; ++i) {
            // Masking with 255 maps negative bytes to 128-255, so only the listed codes add a
            // marker. If none appear, origin becomes null.
            int code = move.extraData[i] & 255;
            switch (code) {
                default: break;
                case 9: hudText.append("G"); break;
                case 10: hudText.append("K"); break;
                case 28: case 29: hudText.append("#"); break;
                case 30: case 31: hudText.append("$"); break;
                case 32: hudText.append("N"); break;
            }
        }
        move.origin = hudText.length() > 0 ? hudText.toString() : null;
    }

    public static void addActionButton(int index, String label, float[] color, int textId) {
        Sprite[] sprites = Sprite.pool;
        // Action button 0 uses sprite slot 40 and button 1 uses slot 41.
        int slot = index + 40;
        GameState.setColor(sprites[slot].colorFilter, color);
        Sprite.setText(slot, label, textId);
        Sprite.obtainNamed(slot, (String) null).zIndex = -1;
    }

    public static void setPendingScene(ButtonGroup scene, String name) {
        // An empty name releases the given scene, or the current one when scene is null, and
        // always clears currentScene. A null name would throw.
        if (name.length() == 0) {
            GameLoader.platform.releaseGroup(scene == null ? currentScene : scene);
            currentScene = null;
        }
        else {
            currentScene = scene;
            GameLoader.playSound(28);
            GameState.showPopup(name, 500, 1500);
        }
    }

    public static void saveCombo(Chunk combo) {
        int nextIndex = activeIndex + 1;
        PacketBuffer buffer = new PacketBuffer(4096);
        combo.timestamp = GameLoader.formatDate(System.currentTimeMillis(), "yyMMddkkmmss");
        combo.typeCode = 'M';
        combo.creator = GameState.state.recordText.toString();
        // Names are one-based ("Combo #1" for index 0), while the file slot uses the zero-based
        // index before it is incremented.
        combo.name = new StringBuilder().append("Combo #").append(nextIndex).toString();
        combo.writeTo(buffer);
        // Each combo gets its own 4096-byte slot, because activeIndex * 16384 / 4 is activeIndex *
        // 4096. For example, index 2 writes at byte 8192.
        GameLoader.platform.writeFile(StringUtils.builder("data/combo_").append(GameState.fighterPrefixes[GameState.instance.selections[activePlayer]]).toString(), buffer.data, 0, 4096, activeIndex * 16384 / 4);
        ++(activeIndex);
        comboSequences[0][0] = null;
    }

    public static void updatePlayerMode(GameState2 fighter, boolean flag) {
        Link link;
        if (flag) {
            if (GameEngine.touchMode) link = GameState.linkAlt;
            else link = GameState.linkNormal;
        }
        else link = GameState.linkDefault;
        // "Choose" leaves the mode at 5 and marks the side's slot -1. "On" gives mode 0 and
        // "Arcade" gives mode 6. Any other value gives mode 5 with slot 0.
        String value = link.options[link.minCount].text;
        boolean choose = value.equals("Choose");
        int mode = 5;
        // menuSlotsJ has two entries, so fighter.slot must be 0 or 1.
        if (choose) menuSlotsJ[fighter.slot] = -1;
        else {
            menuSlotsJ[fighter.slot] = 0;
            if (value.equals("On")) mode = 0;
            else if (value.equals("Arcade")) mode = 6;
        }
        fighter.controlMode = mode;
    }

    public static void parseSettings(String text, String key) {
        StringTokenizer tokenizer = new StringTokenizer(text, ":");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Tokens of four characters or fewer are ignored. If several tokens equal the key, the
            // last one decides the selected index.
            if (token.length() <= 4) continue;
            int value = addPlayerEntry(token, "ZZ1", 0);
            if (token.equals(key)) {
                roomMenu.selectedIndex = value;
            }
        }
    }

    public static void showBackground(boolean visible, int renderMode) {
        Sprite.setTextId(backgroundSprite, 0);
        Sprite.obtain(0, 0, 0, 512, 256, 160, 80, 0, 0).renderMode = renderMode;
        if (visible) {
            Sprite.obtainNamed(0, "SetAlpha(1) :L1 Q If state(1) >>L1 ( SetAlpha(-0.05) Q)20 ...");
            FloatRect b = Sprite.pool[0].frames[0];
            // The frame rectangle is only changed when the background is visible. A hidden call
            // keeps the previous frame.
            b.left = bgOffsetX;
            b.top = pendingScreen;
            b.right = 1024.0f;
            b.bottom = 1024.0f;
        }
    }

    /**
     * Reads raw[offset] through raw[offset + 5]. The first four values are percentages, so 50
     * becomes 0.5. Stat 4 is a multiplier starting at 1, so 20 becomes 1.3. Stat 5 uses
     * half-percent steps, so 100 becomes 0.5.
     */
    public static void convertStats(float[] stats, int[] raw, int offset) {
        stats[0] = raw[offset + 0] * 0.01f;
        stats[1] = raw[offset + 1] * 0.01f;
        stats[2] = raw[offset + 2] * 0.01f;
        stats[3] = raw[offset + 3] * 0.01f;
        stats[4] = raw[offset + 4] * 0.015f + 1f;
        stats[5] = raw[offset + 5] * 0.005f;
    }

    public static boolean hitTestHotspot(float touchX, float touchY, boolean pressed) {
        // Only cards whose endIndex matches the current screen can be hit. Cards after the hit one
        // are not reset, because the loop returns early.
        for (int i = 0; i < cardCount; ++i) {
            SpanInfo card = cardSlots[i];
            card.styleId = 0;
            if (currentScreen == card.endIndex) {
                float[] rect = card.colors;
                // The rectangle is x, y, width, height and is half-open, so a touch exactly on the
                // right or bottom edge misses.
                if (touchX >= rect[0] && touchY >= rect[1] && touchX < rect[0] + rect[2] && touchY < rect[1] + rect[3]) {
                    if (pressed) {
                        // short texts are command numbers, longer ones are messages
                        if (card.text.length() < 6) GameState.runCommand(Integer.parseInt(card.text));
                        else GameLoader.platform.showMessage(card.text.replace("$TAG$", playerName));
                        card.styleId = 0;
                    }
                    else {
                        card.styleId = 1;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void setSelectorVisible(int id, boolean visible) {
        int hidden = -1;
        switch (id) {
            default: break;
            case 29:
                // A maxCount of 0 shows the selector and -1 hides it.
                clearItem.maxCount = visible ? 0 : hidden;
                break;
            case 50:
                Link link = colorEditItem;
                link.maxCount = visible ? 0 : hidden;
                // A hidden item explains why. With a nonzero hardEndings it shows 10 minus the
                // number of set bits, for example three bits set gives "7 Insane Endings Left".
                // Otherwise it shows the unlock state. A visible item gets an empty name.
                link.name = !visible ? GameState.instance.hardEndings != 0 ? String.format(GameState.translate("%d Insane Endings Left"), 10 - GameLoader.bitCount(GameState.instance.hardEndings)) : GameState.translate(ButtonGroup.CEDIT.unlocked ? "Unlock" : "Locked") : "";
                break;
        }
    }

    public static void setupSelectorButtons(Link link, int choice) {
        leftButton = Sprite.pool[40];
        String label = GameState.translate(link.maxCount <= 0 ? "Select" : "Change");
        if (!GameEngine.touchMode) {
            addActionButton(0, label, GameEngine.colorIdle, 1);
            addActionButton(1, GameState.translate("Back"), GameEngine.colorNext, 2);
            hoveredItem = Sprite.pool[41];
        }
        else {
            int count = link.maxCount;
            Sprite hovered;
            // On touch, links with fewer than 3 options get a single select button and no hover
            // sprite.
            if (count < 3) {
                addActionButton(0, label, count != 0 ? GameEngine.colorSecondary : GameEngine.colorIdle, 1);
                Sprite.pool[41].state = -1;
                hovered = null;
            }
            else {
                // A negative choice adds both the Next and Previous buttons. 0 or 1 adds only one
                // of them.
                if (choice < 0 || choice == 0) addActionButton(0, GameState.translate("Next"), GameEngine.colorNext, 1);
                if (choice < 0 || choice == 1) addActionButton(1, GameState.translate("Previous"), GameEngine.colorPrevious, 2);
                hovered = Sprite.pool[41];
            }
            hoveredItem = hovered;
        }
    }

    public static void updateBoardButtons() {
        for (int i = 0; i < 10; ++i) {
            GameState state = GameState.instance;
            // Board markers appear only on stage 17, one for each set bit of bonusMask. Slots 50
            // to 59 map to bits 0 to 9.
            if ((state.bonusMask & 1 << i) != 0 && state.gameMode == 17) {
                int slot = i + 50;
                Sprite.obtain(slot, 940, 425, 80, 80, 40, 40, 3, 0);
                int column = fighterColumns[i];
                int row = fighterRows[i];
                SpriteState sprite = Sprite.pool[slot];
                // The grid cells are 32 units. For example, column 2, row 1 is placed at (208,
                // 114.5).
                sprite.posX = column * 32 + 144;
                sprite.posY = row * 32 + 82.5f;
            }
            else {
                Sprite.hide(i + 50);
            }
        }
    }

    public static void loadCombos(PacketBuffer buffer) {
        int section = buffer.findKey("DATA", 6);
        // With no DATA section the current list is left untouched.
        if (section < 0) {
            return;
        } else {
            buffer.position = section;
            Chunk[] previous = new Chunk[onlineReplays.size()];
            onlineReplays.toArray(previous);
            int previousCount = onlineReplays.size();
            onlineReplays.setSize(0);
            int count = buffer.readInt();

            for (int i = 0; i < count; ++i) {
                String timestamp = buffer.readString();
                String name = buffer.readString();
                String kind = buffer.readString();
                int headerA = buffer.readByte();
                int headerB = buffer.readByte();
                Chunk combo = null;

                // reuse the entry already loaded with the same timestamp
                for (int k = 0; k < previousCount; ++k) {
                    Chunk candidate = previous[k];
                    if (candidate.timestamp.equals(timestamp)) {
                        combo = candidate;
                        break;
                    }
                }

                if (combo == null) {
                    combo = new Chunk();
                    combo.writeHeader(headerA, headerB, 0, 0, 0, 0, 0, 0, 0, 0);
                }

                combo.timestamp = timestamp;
                combo.name = name;
                // Only "M" or "m" entries are move records (typeCode 77, 'M', as written by
                // saveCombo). Every other kind is a match record (67, 'C'), and the kind string
                // becomes the opponent title.
                if (!kind.equals("M") && !kind.equals("m")) {
                    combo.typeCode = 67;
                    combo.title = kind;
                    combo.versionMajor = buffer.readInt();
                    combo.sequence = buffer.readByte() & 255;
                    // Only the low four bits are kept. A value of 1 highlights the player's name
                    // with &1, and 2 highlights the opponent's title.
                    combo.firstByte = buffer.readByte() & 15;
                    buffer.readByte();
                    combo.comment = getRankString(combo.sequence) + (combo.firstByte == 1 ? " &1" : " &2") + combo.name + "&7 vs " + (combo.firstByte == 2 ? " &1" : " &2") + combo.title;
                    combo.origin = null;
                    combo.secondByte = GameState.instance.linkReport.contains(combo.timestamp) ? 1 : 0;
                    String message = GameState.translate(getComboMessage(combo.versionMajor));
                    if (message.length() > 0) {
                        combo.comment = combo.comment + " &0\"" + message + "\"";
                    }
                } else {
                    combo.typeCode = 77;
                    combo.title = "";
                    combo.firstByte = buffer.readByte();
                    combo.spacing = buffer.readInt();
                    combo.offsetX = buffer.readInt();
                    combo.offsetY = buffer.readInt();
                    combo.extraLength = buffer.readByte() & 255;

                    for (int k = 0; k < combo.extraLength; ++k) {
                        combo.extraData[k] = (byte) buffer.readByte();
                    }

                    updateMoveInfo(-1, combo);
                }

                // Every entry ends with one extra byte that is read and discarded. Without this
                // read the next entry would start one byte too early.
                buffer.readByte();
                onlineReplays.add(combo);
            }

            optionsMenu.resetScroll();
            // Each row is 20 units tall. For example, 12 entries with a height of 150 give a
            // maxScroll of 90. Short lists clamp to 0.
            optionsMenu.maxScroll = Math.max(0, count * 20 - activeMenu.height);
        }
    }

    public static void beginGame(boolean resume) {
        // Does nothing until the main menu and the first button row exist. Pause and loading are
        // cleared even when not resuming.
        if (mainMenu != null && mainMenuItems[0] != null) {
            GameEngine.paused = false;
            GameEngine.loading = false;
            if (resume) {
                confirmPressed = true;
                GameLoader.saveProgress();
            }
            setSelectorVisible(50, GameState.extraUnlocked);
            if (resume) initFighterList();
            if (isScreen(2) && resume) {
                showSlotHighlight(controllerIndex);
                refreshSlot2(controllerIndex, true);
                refreshSlot2(controllerIndex, true);
            }
            if (resume) {
                GameLoader.playSound(26);
                hoverText = "";
            }
        }
    }

    static {
        mainMenu = new MenuScreen(null, 120, 90, 80, 145, 20, 0.32f, 3);
        optionsMenu = new MenuScreen(null, 25, 50, 270, 150, 25, 0.5f, 3);
        roomMenu = new MenuScreen(null, 25, 25, 135, 200, 20, 0.3f, 2);
        gameOptionsMenu = new MenuScreen(GameState.label("GAME OPTIONS"), 25, 25, 190, 200, 25, 0.32f, 2);

        currentScreen = 0;
        lastCommand = -1;
        menuSlotsJ = new int[2];
        playerName = "";
    }

    public static boolean bossMode                       = false;

    public static float editOffset                       = 0.0F;

    public static int cursor                    = 0;
    public static int[]       currentPalette          = null;

    public static MenuScreen commandListMenu = new MenuScreen(GameState.label("COMMAND LISTS"), 25, 25, 200, 200, 25, 0.32F, 2);

    // cursor cell per player (column, row)
    public static int[]       cursorX  = new int[2];

    // controls entry waiting for a key press (-1 = none)
    public static int pendingKey                          = -1;

    public static Vector<Chunk> replays;

    // The list screen 28 opens: one empty row per kept replay, drawn by drawReplayList.
    public static MenuScreen replayListMenu = new MenuScreen(InternedName.intern("FIGHT LOG"), 10, 30, 170, 190, 20, 0.25F, 2);

    /**
     * Shows the kept replays on screen 28 (FIGHT LOG, COMBO LOG): the stored ones are read once
     * (loadReplays) and labelled (updateReplayList); the buttons are 40 watch, 41 delete, 42
     * description and 43 upload (in a combo challenge: reset), which handleTouch answers.
     */
    public static void showReplayList() {
        if (comboMode) {
            replayListMenu.title = InternedName.intern("COMBO CHALLENGE");
            loadChallengeCombos(GameState.instance.selectedFighters[activePlayer]);
        } else {
            replayListMenu.title = InternedName.intern(GameState.instance.gameMode == 24576 ? "COMBO LOG" : "FIGHT LOG");
            loadReplays();
        }
        updateReplayList(null);
        buildPlayerMenu(130, 1, 100);
        addActionButton(0, GameState.translate("WATCH"), GameEngine.colorIdle, 1);
        addActionButton(1, GameState.translate("DELETE"), GameEngine.colorSecondary, 3);
        addActionButton(2, GameState.translate("DESCRIPTION"), GameEngine.colorSecondary, 6);
        addActionButton(3, GameState.translate(comboMode ? "RESET" : "UPLOAD"), GameEngine.colorSecondary, 4);
        replayListMenu.setItems(28, new Link[replays.size()], replays.size());
        // Back returns to the screen that opened the list (changeScreen keeps it in optionCount);
        // back from a replay or a combo (screen 0) it keeps the one it had.
        if (optionCount != 0) {
            replayListMenu.backScreen = optionCount;
        }
    }

    /**
     * The challenge combos of fighter become the list of screen 28 (COMBO CHALLENGE): the asset
     * combo_<name>.bin holds up to ten 4096-byte combo records as saveCombo writes them, the same
     * file loadComboProgress takes the combo ids (timestamps) from.
     */
    public static void loadChallengeCombos(int fighter) {
        replays.clear();
        if (!GameLoader.openFile("combo_" + GameState.characterNames[fighter] + ".bin")) {
            return;
        }
        PacketBuffer buf = new PacketBuffer(4096);
        try {
            while (replays.size() < 10 && GameLoader.stream.read(buf.data, 0, 4096) > 0) {
                Chunk combo = new Chunk(-1);
                buf.position = 0;
                combo.readFrom(buf);
                replays.add(combo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameLoader.closeStream();
    }

    // The list screen 33 opens: one empty row per shop item (shopRows), drawn by drawShopList.
    public static MenuScreen shopMenu = new MenuScreen(InternedName.intern("UPGRADES"), 10, 30, 170, 160, 20, 0.25F, 2);

    /**
     * Screen 33, the journey upgrade shop: one row (shopRows) per item of the price table that
     * handleTouch buys from (shopPrices, premiumShopPrices above level 1200; rows of item id,
     * price, icon): ids below 100 are the four stats, 100 and up the perks. Buttons: 40 buy, 41
     * back to the journey menu (23).
     */
    public static void showShop() {
        int[] prices = GameState.instance.playerUnit.width > 1200 ? GameState.premiumShopPrices : GameState.shopPrices;
        shopRows.clear();
        for (int i = 0; i + 2 < prices.length; i += 3) {
            int item = prices[i];
            InternedName name = item < 100 ? GameState.statLabels[item] : GameState.perkLabels[item - 100];
            InternedName text = item < 100 ? GameState.statDescriptions[item] : GameState.perkDescriptions[item - 100];
            ButtonGroup row = new ButtonGroup("", false, name.canonical, text.canonical, 0);
            row.price = String.format(GameState.translate("%d Medals"), Integer.valueOf(prices[i + 1]));
            shopRows.add(row);
        }
        buildPlayerMenu(130, 1, 100);
        addActionButton(0, GameState.translate("BUY"), GameEngine.colorIdle, 1);
        addActionButton(1, GameState.translate("Back"), GameEngine.colorNext, 3);
        shopMenu.setItems(33, new Link[shopRows.size()], shopRows.size());
        shopMenu.backScreen = 23;
    }

    // Screen 30 beside its rows: the news of the version file and the description of the selected
    // item (processServerLines).
    public static void drawExtraContent() {
        MenuScreen list = extraContentMenu;
        float x = list.left + list.width + 8.0F;
        GameLoader.platform.selectSpriteIndex(menuRowFont);
        if (GameState.instance.news != null) {
            GameLoader.drawText(GameState.instance.news.canonical, GameState.textRect(x, list.top, 315.0F - x, 60.0F), Platform.colorYellow, 2, list.textScale);
        }
        Link item = list.itemAt(list.selectedIndex);
        if (item != null && item.description != null) {
            GameLoader.drawText(item.description, GameState.textRect(x, list.top + 70.0F, 315.0F - x, 120.0F), Platform.colorWhite, 2, list.textScale);
        }
    }

    // Draws the rows of screens 33 and 34 (the rows of handleTouch: 20 high from 4 above the list
    // top, left of x 180): item and price, and the description of the selected item under the list.
    public static void drawShopList() {
        MenuScreen list = activeMenu;
        float width = Math.min(list.width, 180.0F - list.left);
        float scale = shopMenu.textScale;
        GameLoader.platform.selectSpriteIndex(menuRowFont);
        for (int i = 0; i < shopRows.size(); i++) {
            float y = list.top + list.scrollOffset + i * 20.0F - 4.0F;
            if (y < list.top - 4.0F || y + 20.0F > list.top + list.height) {
                continue;
            }
            ButtonGroup row = shopRows.get(i);
            if (i == list.selectedIndex) {
                GameLoader.setRect(list.left, y, width, 20.0F, GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow * 0.15F + 0.1F));
            }
            GameLoader.drawText(row.title, GameState.textRect(list.left + 4.0F, y, width * 0.6F, 20.0F), i == list.selectedIndex ? Platform.colorLightBlue : Platform.colorWhite, 2, scale);
            GameLoader.drawText(row.price, GameState.textRect(list.left + width * 0.6F, y, width * 0.4F - 4.0F, 20.0F), Platform.colorYellow, 2, scale);
        }
        if (list.selectedIndex >= 0 && list.selectedIndex < shopRows.size()) {
            GameLoader.drawText(shopRows.get(list.selectedIndex).description, GameState.textRect(list.left, list.top + list.height + 8.0F, 300.0F, 40.0F), Platform.colorWhite, 2, scale);
        }
    }

    /**
     * A journey fight (Continue Journey, -82, opens screen 3): the player fights with the
     * journey's fighter (playerUnit.slot, the rest of the record was applied by FighterView on the
     * journey menu) against an opponent on a stage. The code that picked the journey's opponents
     * by level is not in the tree; the opponent and the stage are drawn at random, as the arcade
     * draws its next opponent (nextOpponent), but for a boss level's boss, the fighter of the
     * roster's row for the level (journeyRoster: the first ten its SHADOW BOSSES); the VS screen
     * then loads them (initStageData).
     */
    public static void setupJourneyFight() {
        GameState state = GameState.instance;
        // the journey fighter (selectedFighters), its health, look and stats from its record (resetGame
        // keeps that health)
        setPlayerFromLoadout(activePlayer, state.playerUnit, state.playerUnit.health);
        state.selectedFighters[playerSlot] = state.playerUnit.sequence > 0
                ? GameState.journeyRoster[state.playerUnit.width / 20 - 1][0] : GameLoader.randomRange(0, 9);
        // the computer fights it, as the arcade's opponent (handleInput)
        GameState.players[playerSlot].computerControlled = true;
        GameState.fighters[playerSlot].controlMode = 1;
        state.stageIndex = randomRange(0, GameState.stageList.count - 1);
    }

    /**
     * Screen 6, the ending of the fighter endingFighter (ENDING THEATRE, or an arcade cleared,
     * which updateBattle opens as screen 5, or 6 for fighter 8): its scene sprites are 2 and 9 to
     * 11, which a tap or key closes (handleTouch; not after the arcade, bestReached). The code has
     * no ending pictures or texts, so the scene is the fighter's name; it ends after 600 frames or
     * when closed, back to the menu of the ending theatre (20) or, after an arcade, the main menu.
     */
    public static void showEnding() {
        int back = (GameState.instance.gameMode & 0x8000) != 0 ? 20 : 1;
        Sprite.obtainSimple(9, 3, 0);
        Sprite.obtainNamed(9, "T0='" + GameState.fighterNames[endingFighter] + "' SetFont(red) Y0 X0 Sx10 T1=0 :L1 PT0Q T1+1 If T1>600 SetMenu(" + back
                + ") If state(1) >>L1 SetMenu(" + back + ") ...");
    }

    // Draws the rows of screen 28, 20 high from 4 above the list top as handleTouch reads them:
    // the replay's label and its markers (origin), the selected row highlighted.
    public static void drawReplayList() {
        MenuScreen list = replayListMenu;
        list.itemCount = replays.size();
        GameLoader.platform.selectSpriteIndex(menuRowFont);
        for (int i = 0; i < replays.size(); i++) {
            float y = list.top + list.scrollOffset + i * 20.0F - 4.0F;
            if (y < list.top - 4.0F || y + 20.0F > list.top + list.height) {
                continue;
            }
            Chunk entry = replays.get(i);
            if (i == list.selectedIndex) {
                GameLoader.setRect(list.left, y, list.width, 20.0F, GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow * 0.15F + 0.1F));
            }
            GameLoader.drawText(entry.comment, GameState.textRect(list.left + 4.0F, y, list.width - 8.0F, 20.0F), Platform.colorWhite, 2, list.textScale);
            if (entry.origin != null) {
                GameLoader.drawText(entry.origin, GameState.textRect(list.left + 4.0F, y, list.width - 8.0F, 20.0F), Platform.colorYellow, 3, list.textScale);
            }
        }
    }

    public static void initFighterList() {
        int count = 0;
        for (int i = 0; i < 10; i++) {
            if (GameState.isFighterUnlocked(i)) {
                count++;
            }
        }

        // menuItems needs count + 2 entries: the back item, one per unlocked fighter, and the back
        // button.
        menuItems[0] = basicsItem;

        // one menu entry per unlocked fighter
        int slot = 0;
        for (int i = 0; i < 10; i++) {
            if (GameState.isFighterUnlocked(i)) {
                rosterNames[slot] = InternedName.intern("FIGHTER_FULLNAMES" + i);
                rosterNames[slot].canonical = GameState.fighterNames[i];
                // The value stored is fighter id + 1210, so fighter 3 maps to 1213.
                rosterCodes[slot] = i + 1210;
                rosterFighters[slot] = i;
                // Locked fighters keep whatever slot they had before.
                fighterToSlot[i] = slot;
                menuItems[++slot] = new Link(rosterNames[slot - 1], GameState.fighterItemStyle, 0, -7);
            }
        }

        // back button at end
        menuItems[count + 1] = backButton;
        commandListMenu.setItems(9, menuItems, count + 2);

        // assign the roster to each fighter picker
        InternedName[] options = rosterNames;
        int[]       bannerIds  = rosterCodes;
        fighter1Item.options = options;
        fighter1Item.values = bannerIds;
        fighter1Item.maxCount = count;
        fighter1Item.currentCount = count;
        fighter2Item.options = options;
        fighter2Item.values = bannerIds;
        fighter2Item.maxCount = count;
        fighter2Item.currentCount = count;
        GameState.fighterPicker.options = rosterNames;
        GameState.fighterPicker.values = rosterCodes;
        GameState.fighterPicker.maxCount = count;
        GameState.favouriteOption.currentCount = count;
        // keep the picker's selection inside the roster
        if (GameState.fighterPicker.minCount < 0 || GameState.fighterPicker.minCount >= count) {
            GameState.fighterPicker.minCount = 0;
        }
        fighterTagLabels[0].canonical = playerName.length() == 0 ? GameState.localize("<Not Set>") : playerName;
        // fill the picker with the stage names
        if (GameState.stageList != null) {
            stageItem.options = InternedName.fromArray(GameState.stageList.names, GameState.stageList.count);
            stageItem.maxCount = GameState.stageList.count;
        }
    }

    public static int applyPowerUp(int statSlot, int cost) {
        int hpCap;
        // Below a width of 0x4b1 the caps are 25 for direct stat bonuses and 40 for slot 4. From
        // that width on, both caps are 99.
        if (GameState.instance.playerUnit.width < 0x4b1) {
            hpCap = 25;
        } else {
            hpCap = 99;
        }
        int baseCap;
        if (GameState.instance.playerUnit.width < 0x4b1) {
            baseCap = 40;
        } else {
            baseCap = 99;
        }
        int bonus = cost;
        int[] slots;
        // A positive cost is a bonus added to statSlot. Otherwise statSlot is an item code.
        // Returns -1 when a cap or the width limit is already reached, and 0 otherwise, including
        // for unknown codes.
        if (bonus > 0) {
            slots = GameState.instance.playerUnit.slots;
            if (slots[statSlot] >= hpCap) {
                GameState.instance.playerUnit.slots[statSlot] = hpCap;
                return -1;
            }
            slots[statSlot] = Math.min(hpCap, slots[statSlot] + bonus);
        } else {
            switch (statSlot) {
                case 100: {
                    StatBlock stats;
                    // Rejected when the increase would bring width to 1200 or more.
                    if ((stats = GameState.instance.playerUnit).width + 30 >= 1200) {
                        return -1;
                    }
                    stats.weight += 600.0F;
                    stats.ratio += 300.0F;
                    stats.width += 30;
                    showLevelProgress();
                }
                break;
                case 104:
                case 105:
                    // Slot 5 records the last applied item code.
                    GameState.instance.playerUnit.slots[5] = statSlot;
                    break;
                case 109:
                case 110:
                case 111:
                case 112:
                    GameState.instance.playerUnit.slots[5] = statSlot;
                    break;
                case 113:
                    StatBlock stats;
                    ++(stats = GameState.instance.playerUnit).count;
                    break;
                case 114:
                    GameState.instance.playerUnit.slots[5] = statSlot;
                    break;
                case 101:
                case 102:
                case 103:
                    // Codes 101, 102 and 103 add 5, 10 and 15 to slot 4, capped at baseCap.
                    bonus = (statSlot - 101 + 1) * 5;
                    slots = GameState.instance.playerUnit.slots;
                    if (slots[4] >= baseCap) {
                        GameState.instance.playerUnit.slots[4] = baseCap;
                        return -1;
                    }
                    slots[4] = Math.min(baseCap, slots[4] + bonus);
                    break;
                case 107:
                    slots = GameState.instance.playerUnit.slots;
                    // The compound assignment truncates back to int. For example, 25 becomes 18.
                    slots[0] *= 0.75F;
                    slots = GameState.instance.playerUnit.slots;
                    slots[1] *= 0.75F;
                    slots = GameState.instance.playerUnit.slots;
                    slots[2] *= 0.75F;
                    slots = GameState.instance.playerUnit.slots;
                    slots[3] *= 0.75F;
                    GameState.instance.playerUnit.slots[5] = 107;
                    break;
                case 108:
                    GameState.instance.playerUnit.slots[5] = 108;
                    break;
            }
        }
        return 0;
    }

    /**
     * Moves the player's cursor to the cell of the selected fighter, shows its portrait
     * and updates the name label.
     *
     * @param start also reset the color choice and apply the fighter's palette.
     */
    public static void refreshSlot2(int player, boolean start) {
        GameState game;
        int fighterId = (game = GameState.instance).selectedFighters[player];

        int slotX = fighterColumns[fighterId];
        int slotY = fighterRows[fighterId];
        SpriteState slot = Sprite.pool[32 + player];
        // Each cell is 35 by 34. Column 2, row 1 lands at (212, 114.5).
        slot.posX = slotX * 35 + 142;
        slot.posY = (float) (slotY * 34 + 80.5);
        // Widget ids are player * 10 + 10 + fighter id, for example 10 for player 0 and 22 for
        // player 1 with fighter 2.
        int baseId = player * 10 + 10;
        int widgetId = baseId + fighterId;
        fighterWidgetId = widgetId;
        SpriteState widget = Sprite.obtainNamed(widgetId, null);

        if (player == 1) {
            widget.zIndex = -1;
        }

        Sprite infoText = Sprite.obtainNamed(35 + player, null);
        infoText.text = game.gameMode == 0x411 && player == activePlayer
                ? GameState.instance.playerUnit.label
                : (fighterId == 10
                ? GameState.localize("RANDOM")
                : (!GameState.isFighterUnlocked(fighterId)
                ? "???????"
                : GameState.fighterNames[fighterId]));
        // shrink long names
        infoText.scaleX = 1.0F - Math.max(0.0F, (infoText.text.length() - 6) * 0.05F);
        infoText.scaleY = infoText.scaleX;
        cursorX[player] = slotX;
        cursorY[player] = slotY;
        if (start) {
            int packedAlpha = 0;
            if (GameState.instance.gameMode == 0x11 && bossMode) {
                packedAlpha = 1;
            }

            int paletteOut = GameState.getPaletteOffset(player, packedAlpha);
            if (!GameState.isFighterUnlocked(GameState.instance.selectedFighters[player])) {
                // zIndex is a 1-based custom palette index. A custom palette uses texture 0x1400 +
                // player * 0x100, the same id that loadPalette sets.
                paletteOut = 1024;
            } else if (GameState.players[player].zIndex > 0) {
                currentPalette = GameState.instance.customPalettes[GameState.instance.selectedFighters[player]][GameState.players[player].zIndex - 1];
                keyBindingIndex = 0;
                loadPalette(player);
                paletteOut = player * 0x100 + 0x1400;
            }

            // Starting a selection resets the color number and sets yIndex to 1 only for boss mode
            // in game mode 0x11.
            GameState.instance.colorIndices[player] = 0;
            GameState.players[player].yIndex = packedAlpha;
            Sprite.pool[baseId + GameState.instance.selectedFighters[player]].paletteTexId = paletteOut;
        }
    }

    public static void updateReplayList(PacketBuffer buf) {
        // keep at most 50 replays; otherwise append the new one to replays.bin
        if (replays.size() > 50) {
            while (replays.size() > 50) {
                replays.remove(replays.size() - 1);
            }
            saveReplays();
        } else if (buf != null) {
            try (OutputStream stream = GameLoader.platform.openOutput("replays.bin", true)) {
                stream.write(buf.data, 0, 0x4000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        int slotNumber = 1;
        // slotNumber counts every entry, 'M' entries included, so the displayed numbers match
        // positions in replays.
        for (int replayIdx = 1; replayIdx <= replays.size(); ++replayIdx) {
            Chunk entry = replays.get(replayIdx - 1);
            if (entry.typeCode == 'M') {
                updateMoveInfo(slotNumber, entry);
            } else {
                String p1Color = "";
                int v;
                // firstByte 1 puts &1 on the first name and 2 puts it on the second. 3 and 4 give
                // both names the same color, and any other value gives &2.
                if ((v = entry.firstByte) == 1) {
                    p1Color = " &1";
                } else if (v == 3) {
                    p1Color = " &3";
                } else if (v == 4) {
                    p1Color = " &9";
                } else {
                    p1Color = " &2";
                }

                String p2Color = "";
                if ((v = entry.firstByte) == 2) {
                    p2Color = "&1";
                } else if (v == 3) {
                    p2Color = "&3";
                } else if (v == 4) {
                    p2Color = "&9";
                } else {
                    p2Color = "&2";
                }

                // The players are the record's creator, "label0|label1" (saveGameState); a
                // description typed for the match (button 42) is its name, in the first one's place.
                String[] vsNames = new String[2];
                GameLoader.splitOn(vsNames, 2, entry.creator, '|');
                entry.comment = "&3" + slotNumber + " &0" + entry.timestamp.replace("_", "") +
                        p1Color + (entry.name != null ? entry.name : vsNames[0]) + "&4 vs " + p2Color +
                        (entry.title != null ? entry.title : vsNames[1]) + " " + getRankString(entry.sequence);
                entry.origin = null;
                entry.secondByte = GameState.instance.linkReport.contains(entry.timestamp) ? 1 : 0;
            }
            ++slotNumber;
        }
    }

    public static void loadOpList() {
        int count = ServerConnection.localPlayer.getIntOr("COUNT", 0);
        String currentSelectedName;
        Link[] lbl;
        // The selected name is read before the list is rebuilt, so selectedSlot must still index
        // roomButtons at this point.
        if ((lbl = roomButtons)[roomMenu.selectedIndex] == null) {
            currentSelectedName = "";
        } else {
            currentSelectedName = lbl[roomMenu.selectedIndex].ref.canonical;
        }

        roomMenu.itemCount = 0;
        for (int i = 0; i < count; ++i) {
            String slasherName = ServerConnection.localPlayer.getString("OP" + i, "Slasher" + i);
            int newIndex = addPlayerEntry(slasherName, ServerConnection.localPlayer
                    .getString("FLG" + i, "ZZ0"), ServerConnection.slotTable[i]);
            if (slasherName.equals(currentSelectedName)
                    || slasherName.contains(" ") && slasherName.equals(currentSelectedName + " ")) {
                roomMenu.selectedIndex = newIndex;
            }
        }

        parseSettings(ServerConnection.localPlayer.tag, currentSelectedName);
        parseSettings(ServerConnection.localPlayer.statusLine, currentSelectedName);
        parseSettings(ServerConnection.localPlayer.title, currentSelectedName);
        // The selection is clamped to the last item, but it is left unchanged when the list is
        // empty.
        if (roomMenu.selectedIndex >= roomMenu.itemCount && roomMenu.itemCount > 0) {
            roomMenu.selectedIndex = roomMenu.itemCount - 1;
        }
    }

    /**
     * Shows the outcome of the finished fight. The result message counts as a win when it
     * holds a '+' from its third character on, and as a loss when it holds a '-' there.
     */
    public static void showResult() {
        if (resultMessage.length() == 0) {
            return;
        }

        int plus = resultMessage.indexOf('+', 0);
        // Both indexOf results must be above 1, so a '+' or '-' in the first two characters is
        // ignored. When both signs appear, the win takes precedence.
        boolean aWins = plus > 1;
        boolean bWins = resultMessage.indexOf('-', 0) > 1;

        // score summary
        final int PT_SPRITE = 5;
        Sprite sb = Sprite.pool[PT_SPRITE];
        if (sb != null) {
            sb.texts[0] = buildScoreSummary();
            float[] tint = aWins ? Platform.winScoreColor : Platform.loseScoreColor;
            // Without a win, including when neither sign is present, the lose colors are used.
            GameState.copyColor(sb.colorFilter, tint);
            sb.state = 2;
        }

        // verdict text
        final int PT_RESULT_TXT = 3;
        Sprite rt = Sprite.pool[PT_RESULT_TXT];
        if (rt != null) {
            // When neither side wins, the last server error is shown only in tournaments.
            // Otherwise the text is empty.
            rt.texts[0] = aWins ? GameState.localize("YOU WIN")
                    : (bWins ? GameState.localize("YOU LOSE")
                    : (ServerConnection.tournamentFlag != 0
                    ? ServerConnection.lastError.toUpperCase()
                    : ""));
            float[] tint = aWins ? Platform.winTextColor : Platform.loseTextColor;
            GameState.copyColor(rt.colorFilter, tint);
            rt.state = 2;
        }

        Sprite br = Sprite.pool[2];
        if (br != null) {
            br.state = 2;
        }

        // Clearing the message makes a repeated call return early without touching the sprites.
        resultMessage = "";
    }

    public static void showUploadPrompt() {
        // colored answer labels
        choiceLabels[0] = StringUtils.builder("&1").append(GameState.localize("YES")).toString();
        choiceLabels[1] = StringUtils.builder("&2").append(GameState.localize("SAVE")).toString();
        choiceLabels[2] = StringUtils.builder("&4").append(GameState.localize("NO")).toString();
        // The label count 3 must match the number of entries filled in above.
        GameState.showChoiceDialog(GameState.localize("Upload this combo?"), choiceLabels, 3, 0x76c, 2, 15);
    }

    public static void handleKey(int event) {
        // key map of the active input mode
        int mode = Platform.currentSide;
        int[] modeRow = Platform.slotButtons[Platform.sideControllers[mode]];
        int hitboxIndex;
        // Event 0 binds nothing and only refreshes the label from the current binding. pendingKey
        // must be a valid entry (not -1) on every path.
        if (event != 27 && event != 0) {
            hitboxIndex = buttonOffsets[pendingKey];
            boolean accepted = true;
            // Index 0 of the key map is never scanned. When the pressed key is bound to another
            // entry, that entry takes over the old key of the entry being set, so the two bindings
            // swap.
            for (int scan = 1; scan < modeRow.length; ++scan) {
                if (modeRow[scan] == event) {
                    // key already bound elsewhere: swap the bindings unless that entry can't change
                    if (controllerSetupItems[controlItemMap[scan]].maxCount < 0) {
                        accepted = false;
                    } else {
                        modeRow[scan] = modeRow[hitboxIndex];
                        controllerSetupItems[controlItemMap[scan]].options[0].canonical = GameLoader.platform.keyName(modeRow[scan]);
                    }
                    break;
                }
            }

            // A rejected key returns before pendingKey is reset, so the entry keeps waiting for
            // another key press.
            if (!accepted) {
                playSound(55);
                return;
            }

            modeRow[hitboxIndex] = event;
        } else if (event == 27) {
            // escape clears the binding
            hitboxIndex = buttonOffsets[pendingKey];
            modeRow[hitboxIndex] = event = 0;
        } else {
            event = modeRow[buttonOffsets[pendingKey]];
        }

        controllerSetupItems[pendingKey].options[0].canonical = GameLoader.platform.keyName(event);
        pendingKey = -1;
    }

    public static boolean isAvailable(int id) {
        return true;
    }

    public static void onEvent(int event) {
    }

    public static void setLeaderboard(String text) {
        // isAvailable always returns true, so this check never returns early.
        if (!isAvailable(11)) {
            return;
        }
        // Text without the "LB|" prefix is ignored, and the previous data is kept.
        if (text.startsWith("LB|")) {
            leaderboardData = text;
        }
        // every request of the lists (LB, REP, LIKE) goes out on the server request channel
        ServerConnection.setCompressedData(playerName, menuTextP, text);
    }

    public static String getComboMessage(int packedFlag) {
        String message;
        // The first matching bit wins, in this fixed order. No match returns an empty string that
        // is not passed to localize.
        if ((packedFlag & 0x4000) != 0) {
            message = "Blockmaster here!";
        } else if ((packedFlag & 0x2000) != 0) {
            message = "What a Comeback!";
        } else if ((packedFlag & 0x8000) != 0) {
            message = "Nice Combo!";
        } else if ((packedFlag & 0x80000) != 0) {
            message = "Classy Finish!";
        } else if ((packedFlag & 0x40000) != 0) {
            message = "Pro Fight!";
        } else if ((packedFlag & 0x20000) != 0) {
            message = "A Hard Fight!";
        } else if ((packedFlag & 0x10000) != 0) {
            message = "A Quicky!";
        } else {
            return "";
        }

        return GameState.translate(message);
    }

    public static void joinRoomLobby(String name) {
        playerName = name;
        fighterTagLabels[0].canonical = name.length() == 0 ? GameState.localize("<Not Set>") : name;
    }

    /**
     * Maps a score to a letter rank with its color prefix.
     */
    public static String getRankString(int combo) {
        String classN;
        // Bands: under 35 is D, 45 to 49 is C, 70 to 84 is B+, 100 to 129 is A, and 160 or more is
        // S. For example, 72 gives "&8B+".
        if (combo < 35) {
            classN = StringUtils.builder("").append("&9D").toString();
        } else if (combo < 45) {
            classN = StringUtils.builder("").append("&4C-").toString();
        } else if (combo < 50) {
            classN = StringUtils.builder("").append("&4C").toString();
        } else if (combo < 60) {
            classN = StringUtils.builder("").append("&4C+").toString();
        } else if (combo < 65) {
            classN = StringUtils.builder("").append("&3B-").toString();
        } else if (combo < 70) {
            classN = StringUtils.builder("").append("&3B").toString();
        } else if (combo < 85) {
            classN = StringUtils.builder("").append("&8B+").toString();
        } else if (combo < 100) {
            classN = StringUtils.builder("").append("&8A-").toString();
        } else if (combo < 130) {
            classN = StringUtils.builder("").append("&1A").toString();
        } else if (combo < 160) {
            classN = StringUtils.builder("").append("&1A+").toString();
        } else {
            classN = StringUtils.builder("").append("&2S").toString();
        }
        return classN;
    }

    public static boolean isScreen(int index) {
        return currentScreen == index;
    }

    public static void updateColorLabel(int playerIndex) {
        // if selected fighter slot is empty, hide the label and return early
        if (!GameState.isFighterUnlocked(GameState.instance.selectedFighters[playerIndex])) {
            Sprite.toggleVisible(40 + playerIndex * 2);
        } else {
            String format = GameState.localize("Color %d");
            String label;
            if (GameState.players[playerIndex].yIndex > 0) {
                // Preset colors take precedence over custom ones, and only the preset's first word
                // is shown.
                label = GameState.colorPresets[GameState.players[playerIndex].yIndex].canonical;
                // keep only the first word
                if (label.contains(" ")) {
                    label = label.substring(0, label.indexOf(' ', 0));
                }
            } else if (GameState.players[playerIndex].zIndex > 0) {
                label = String.format(GameState.localize("Custom %d"), GameState.players[playerIndex].zIndex);
                keyBindingIndex = 0;
                loadPalette(playerIndex);
            } else {
                // colorIndices is 0-based, so index 0 is shown as "Color 1".
                label = String.format(format, GameState.instance.colorIndices[playerIndex] + 1);
            }

            // Label sprite ids are 40 for player 0 and 42 for player 1.
            Sprite button = createLabeledButton(40 + playerIndex * 2, label, Platform.labelColor,
                    130, 110, false, 3);
            button.glowRadius = 0.0F;
        }
    }

    public static void showNotEnoughMedals(int index) {
        optionsMenu.backScreen = index;
        playCue();

        // With cheats on, medals are granted but the toast is still shown. editOffset only grows
        // when it is already positive.
        if (GameState.cheatsEnabled) {
            GameState.instance.credits += 1000.0F;
            if (editOffset > 0.0F) {
                editOffset += 1000.0F;
            }
        }

        GameState.showToast(GameState.localize("Not Enough Medals!"), 20, 0);
    }

    public static void showSlotHighlight(int slotIndex) {
        // The seat of playerSlot is drawn in column 2. The x positions are 7, 87 and 167.
        int damageSlot = playerSlot == slotIndex ? 2 : slotIndex;
        Sprite seatSprite = Sprite.obtain(32 + slotIndex, damageSlot * 80 + 7, 280, 75, 80, 35, 37, 3, 0);
        seatSprite.glowRadius = 0.45F;
        Sprite.obtainNamed(32 + slotIndex, "SetAlpha(0) ( SetAlpha(+0.05) Q)20 :L1 Q If state(1) >>L1 SetAlpha(1) ( SetAlpha(-0.05) Q)20 ...");
        // Passing false keeps the current color choice and palette.
        refreshSlot2(slotIndex, false);
    }

    public static void changeStage(int direction) {
        if (direction < 0) {
            // Wrapping jumps to the opposite end rather than taking a modulo. Direction 0 only
            // redraws the thumbnail, without a sound.
            GameState.instance.stageIndex += direction;
            if (GameState.instance.stageIndex < 0) {
                GameState.instance.stageIndex = GameState.stageList.count - 1;
            }
            playSound(27);
        } else if (direction > 0) {
            GameState.instance.stageIndex += direction;
            if (GameState.instance.stageIndex >= GameState.stageList.count) {
                GameState.instance.stageIndex = 0;
            }
            playSound(27);
        }

        // Needs stageList to be set and to have at least one stage.
        int thumbnailIndex = stageThumbnails[GameState.instance.stageIndex];
        // pool[31]: stage thumbnail sprite on the stage-select screen
        final int PT_STAGE_THUMB = 31;
        // Thumbnails sit four per row in 256 by 96 cells. Index 6 gives srcX 512 and srcY 96.
        Sprite.pool[PT_STAGE_THUMB].frames[0].left = 256 * (thumbnailIndex & 3);
        Sprite.pool[PT_STAGE_THUMB].frames[0].top = 96 * (thumbnailIndex / 4);
        Sprite.pool[PT_STAGE_THUMB].text = GameState.stageList.names[GameState.instance.stageIndex];
        Sprite.pool[PT_STAGE_THUMB].offsetX = -50;
        Sprite.pool[PT_STAGE_THUMB].offsetY = 10;
    }

    public static void loadPalette(int player) {
        // Requires zIndex of at least 1, because zIndex - 1 indexes the fighter's custom palettes.
        currentPalette = GameState.instance.customPalettes[GameState.instance.selectedFighters[player]][GameState.players[player].zIndex - 1];
        float[] packedColor = GameState.instance.paletteColors[player];
        convertStats(packedColor, currentPalette, 0);
        int spriteOff = player * 10 + 10;
        if (Sprite.isVisible(GameState.instance.selectedFighters[player] + spriteOff)) {
            Sprite.pool[GameState.instance.selectedFighters[player] + spriteOff].paletteTexId = player * 256 + 5120;
            Sprite.pool[spriteOff + GameState.instance.selectedFighters[player]].tintColor = packedColor;
        }

        final int PV_SPR = 2;
        if (Sprite.isVisible(PV_SPR)) {
            Sprite.pool[PV_SPR].paletteTexId = 256 * player + 5120;
            Sprite.pool[PV_SPR].tintColor = packedColor;
            // The second preview sprite uses the texture range starting at 6400 instead of 5120.
            Sprite.pool[PV_SPR + 1].paletteTexId = 256 * player + 6400;
            Sprite.pool[PV_SPR + 1].tintColor = packedColor;
        }
    }

    /**
     * COLOR EDIT, the fighter picked: its custom palette 1 (currentPalette, which loadPalette takes)
     * on rows of its six values (colorAdjustLabels: Color Bias 1 to 4, Contrast, Saturation), each
     * 0 to 125 in steps of 5 as the profile keeps them (CUSTCL, a letter a value); onOptionChanged
     * takes a changed one.
     */
    public static void selectColor(int player) {
        loadPalette(player);
        if (colorEditValues == null) {
            colorEditValues = new InternedName[26];
            for (int i = 0; i < 26; i++) {
                colorEditValues[i] = InternedName.intern(String.valueOf(i * 5));
            }
        }
        for (int i = 0; i < 6; i++) {
            colorEditRows[i] = new Link(GameState.colorAdjustLabels[i], colorEditValues, 26, currentPalette[i] / 5);
        }
        colorEditMenu.setItems(-1, colorEditRows, 6);
        colorEditMenu.backScreen = activeMenu.backScreen;
        activeMenu = colorEditMenu;
    }

    public static MenuScreen colorEditMenu = new MenuScreen(null, 190, 60, 125, 150, 25, 0.3f, 2);
    public static Link[] colorEditRows = new Link[6];
    public static InternedName[] colorEditValues;

    // Assigned in the static block at the top of the class.
    public static int[][] fighterStats;
    public static float sceneScale;
    public static StatBlock upgradeSnapshot;
    public static int[] defaultParams;
    public static String selectedRegion;
    // Per region code (regionCodes[i]) the countries in it, each followed by a comma; loadStrings
    // picks the player's region and the Flag option list from it.
    public static String[] regionCountries;
    public static String[] regionCodes;
    public static String[] messageLines;
    public static Link[] extraMenuItems;
    public static String[] nameSlots;
    public static int[] slotOrder;
    public static int[] slotSides;
    public static int[] slotGroups;
    public static float[] slotWeights;
    public static int selectedIndex;
    public static int pageIndex;
    public static String inputText;
    public static Vector<Object> pendingItems;
    // The "flags/xx" names offered by the Flag option (flagItem), filled by loadStrings.
    public static Vector<InternedName> flagNames;

    // Slot of a keyboard/pad taken by the local player online; -1 while none is (Platform drops
    // that slot's own input and reads localSlot instead).
    public static int lockedSlot = -1;
    public static int localSlot;
    public static boolean pauseFlag;
    // Chat channel the lobby opens on.
    public static String defaultChannel = "Common";
    public static boolean battleFailed;
    public static int frameCounter;
    public static boolean demoRepeat;
    public static int stepIndex;
    // Speed of the tutorial course demo ('Z' setting of the course data), lowered after a miss.
    public static float textScale = 1.0F;
    public static boolean resetRequested;
    // E-mail typed in the e-mail prompt and not yet confirmed by the server.
    public static String pendingEmail = "";
    // Screen to open as soon as the menu accepts a change (see queueScreen).
    public static int queuedScreen = -1;
    private static boolean menusLaidOut;

    public static void nudgeScale(float delta) {
        textScale += delta;
    }

    // Opens screen as soon as changeScreen accepts it (menuTimer run out); MenuScreen.update
    // performs it.
    public static void queueScreen(int screen) {
        queuedScreen = screen;
    }

    /**
     * Keeps a replay in the list (newest first) and appends it to replays.bin through
     * updateReplayList. A downloaded replay that is already kept (same timestamp) is skipped and 1
     * is returned; 0 means added. A replay of this device's own match (downloaded false) also
     * becomes the one "Upload Last Match" sends.
     */
    public static int addSave(Chunk replay, boolean downloaded) {
        if (replay == null) {
            return 1;
        }
        for (int i = 0; i < replays.size(); i++) {
            if (replays.get(i).timestamp.equals(replay.timestamp) && replay.timestamp.length() > 0) {
                return 1;
            }
        }
        Chunk copy = new Chunk();
        copy.copyFrom(replay);
        // copyFrom takes the header fields only; the recorded body is shared, not changed.
        copy.data = replay.data;
        copy.dataOffset = replay.dataOffset;
        copy.position = replay.position;
        PacketBuffer buffer = new PacketBuffer(16384);
        copy.writeTo(buffer);
        Chunk entry = new Chunk(buffer.data, 0, 16384);
        buffer.position = 0;
        entry.readFrom(buffer);
        replays.add(0, entry);
        if (!downloaded) {
            pendingReplay = entry;
        }
        updateReplayList(buffer);
        return 0;
    }

    /**
     * Input on the fighter select screen (2) for the player who picks now (activePlayer), by the
     * player's step in menuSlotsJ: 0 choosing, 1 picked, 2 confirmed, 4 stage select. Choosing:
     * keys 5/6 step through the fighters and RANDOM (10), 7/8 by a row of the grid (four a row),
     * 1, 3 and 4 pick; a touch on a portrait moves there and a touch on the one already chosen
     * picks it. A locked fighter ("???????") cannot be picked; RANDOM picks one of the unlocked
     * fighters. Picked: 1, 3, 4 or a touch confirm the pick (confirmSelection). In 2 PLAYERS (10)
     * and VS COMPUTER (16400) the second fighter is then picked the same way; in the arcade (17)
     * the computer's fighter is the ladder's next (nextOpponent). Stage select: 5/6 change the
     * stage, 1, 3, 4 or a touch take it and open the VS screen (3). Returns 1 when the input did
     * something.
     */
    public static int handleInput(float x, float y, int input) {
        int player = activePlayer;
        int other = player ^ 1;
        int mode = GameState.instance.gameMode;
        boolean confirm = input == 0 || input == 1 || input == 3 || input == 4;
        if (menuSlotsJ[player] == 4) {
            if (input == 5 || input == 6) {
                changeStage(input == 5 ? -1 : 1);
            } else if (confirm) {
                menuSlotsJ[0] = menuSlotsJ[1] = 3;
                changeScreen(3);
            } else {
                return 0;
            }
            return 1;
        }
        if (menuSlotsJ[player] == 1) {
            if (!confirm) {
                return 0;
            }
            if (mode == 17 && menuSlotsJ[other] == 0) {
                nextOpponent();
                menuSlotsJ[other] = 2;
            }
            if (mode == 24576 && menuSlotsJ[other] == 0) {
                // Combo practice: the dummy keeps its fighter (the practice menu, screen 8,
                // changes it) and is ready at once.
                menuSlotsJ[other] = 2;
            }
            confirmSelection(player);
            if (menuSlotsJ[other] == 0 && (mode == 10 || mode == 16400)) {
                activePlayer = other;
                buildFighterSelect(other);
            } else if (mode == 10 || mode == 16400) {
                // Both picked: the player who picked first is the active one again.
                activePlayer = other;
            }
            return 1;
        }
        if (menuSlotsJ[player] != 0) {
            return 0;
        }
        int fighter = GameState.instance.selectedFighters[player];
        int target = fighter;
        if (input == 0) {
            for (int f = 0; f <= 10; f++) {
                Sprite portrait = Sprite.pool[player * 10 + 10 + f];
                if (portrait != null && portrait.state >= 0 && portrait.touching(x, y)) {
                    target = f;
                    break;
                }
            }
        } else if (input >= 5 && input <= 8) {
            int step = input == 5 ? -1 : input == 6 ? 1 : input == 7 ? -4 : 4;
            target = ((fighter + step) % 11 + 11) % 11;
        } else if (!confirm) {
            return 0;
        }
        if (target == fighter) {
            if (fighter == 10) {
                // RANDOM: a random unlocked fighter (fighter 0 is always among them).
                do {
                    fighter = GameLoader.randomRange(0, 9);
                } while (!GameState.isFighterUnlocked(fighter));
                GameState.instance.selectedFighters[player] = fighter;
            } else if (!GameState.isFighterUnlocked(fighter)) {
                GameLoader.playSound(55);
                return 1;
            }
            selectFighter(fighter, player, player);
            return 1;
        }
        GameState.instance.selectedFighters[player] = target;
        refreshSlot2(player, true);
        GameLoader.playSound(24);
        return 1;
    }

    /**
     * Lays out the fighter select screen (2) for player: a portrait widget per fighter and RANDOM
     * (sprite player * 10 + 10 + fighter: its name in its grid cell), the name label (35 + player)
     * and the cursor (showCpuSelect). Sprites 40 to 45 are the two players' choice buttons and the
     * banner (44: "POWER SELECT", "STAGE SELECT") that selectFighter and confirmSelection write.
     * The player starts choosing (menuSlotsJ 0).
     */
    public static void buildFighterSelect(int player) {
        for (int f = 0; f <= 10; f++) {
            int id = player * 10 + 10 + f;
            Sprite widget = Sprite.obtain(id, 0, 0, 0, 0, 34, 12, 3, 0);
            widget.fontName = "mini";
            widget.texts[0] = f == 10 ? GameState.localize("RANDOM") : GameState.isFighterUnlocked(f) ? GameState.fighterNames[f] : "???????";
            Sprite.obtainNamed(id, "X" + (fighterColumns[f] * 35 + 142) + " Y" + (fighterRows[f] * 34 + 80) + " PT0Q :L1 PT0Q If state(1) >>L1 ...");
        }
        Sprite.obtain(35 + player, 0, 0, 0, 0, 120, 20, 3, 0);
        Sprite.obtainNamed(35 + player, "X" + (60 + player * 200) + " Y40 :L1 Q If state(1) >>L1 ...");
        for (int i = 40; i < 46; i++) {
            if (Sprite.pool[i] == null || Sprite.pool[i].state < 0) {
                Sprite.obtain(i, 0, 0, 0, 0, 150, 22, 3, 0);
                Sprite.obtainNamed(i, "X160 Y" + (i == 44 ? 20 : 200 + (i & 1) * 20) + " :L1 PT0Q If state(1) >>L1 ...");
            }
        }
        menuSlotsJ[player] = 0;
        showCpuSelect(player, true);
    }

    /**
     * The versus-end menu (22) of a match on this device: the local vote is the choice at once (no
     * other vote to wait for). 1 Rematch: the same fighters and stage again (VS screen 3); 2 Change
     * Fighter: the fighter select (2); 3 End Versus Play: back to the menu the match was chosen from
     * (20). The vote is then spent.
     */
    public static void applyVersusVote() {
        int vote = ServerConnection.localPlayer.vote;
        ServerConnection.localPlayer.vote = 0;
        if (vote == 1) {
            changeScreen(3);
        } else if (vote == 2) {
            activePlayer = 0;
            changeScreen(2);
        } else if (vote == 3) {
            changeScreen(20);
        }
    }
    /**
     * Leaves the match result (screen 4; changeScreen keeps it up for its first 80 frames): in the
     * arcade (17) a win goes on to the next opponent on a random stage (VS screen 3), and a loss to
     * the continue menu (21); any other match goes back to the menu it was chosen from (20). The
     * arcade ladder: the opponent beaten is marked in progressFlags, as Skip & Continue marks the
     * one skipped, and kept in the profile (DEFEATED, offered for resume at the next start); the
     * next is drawn from the fighters not yet marked (nextOpponent).
     */
    public static void leaveResult() {
        GameState state = GameState.instance;
        // Only once: not while the result is still held (menuTimer) or already being left.
        if (menuTimer > 0 || lastCommand != currentScreen) {
            return;
        }
        if (state.gameMode != 17) {
            changeScreen(20);
        } else if (state.winner == activePlayer) {
            state.progressFlags |= 1 << state.selectedFighters[playerSlot];
            GameLoader.saveProgress();
            nextOpponent();
            changeScreen(3);
        } else {
            changeScreen(21);
        }
    }

    /**
     * The arcade's next opponent (playerSlot), played by the computer on a random stage: one of the
     * fighters the ladder (progressFlags) has not marked, and once all are, the boss (fighter 8 in
     * its boss form, active), whose KO clears the arcade (bestReached).
     */
    public static void nextOpponent() {
        GameState state = GameState.instance;
        GameState.players[playerSlot].computerControlled = true;
        GameState.fighters[playerSlot].controlMode = 1;
        boolean boss = (state.progressFlags | 1 << 8) == 1023;
        int next = 8;
        while (!boss && (next == 8 || (state.progressFlags & 1 << next) != 0)) {
            next = GameLoader.randomRange(0, 9);
        }
        state.selectedFighters[playerSlot] = next;
        GameState.players[playerSlot].active = boss;
        state.stageIndex = randomRange(0, GameState.stageList.count - 1);
    }
    /**
     * Makes the screen chosen by changeScreen (lastCommand) the current one: the menus are laid
     * out once, the screen's rows are built, and its menu opens as activeMenu (none on the fight
     * screen 0). Screens whose rows are filled elsewhere (sub-menus, room lists, replays...) open
     * the menu that setItems registered for them; the others get an empty list so that touches
     * and keys still reach handleTouch.
     */
    public static void resetScreen() {
        int screen = lastCommand;
        int previous = currentScreen;
        if (!menusLaidOut) {
            menusLaidOut = true;
            layoutMenus();
        }
        // Leaving the options, the pad/key setup or COLOR EDIT keeps the settings made there.
        if (currentScreen != screen && (currentScreen == 7 || currentScreen == 12 || currentScreen == 26
                || currentScreen == 2 && GameState.instance.gameMode == 2048)) {
            GameLoader.saveSettings();
        }
        currentScreen = screen;
        leftButton = null;
        rightButton = null;
        hoveredItem = null;
        MenuScreen menu = null;
        switch (screen) {
            case 0:
                activeMenu = null;
                return;
            case 2:
                // Both players' widgets exist (the arcade and VS COMPUTER show the computer's
                // cursor too); the one who picks first is built last, so its sprites are on top.
                buildFighterSelect(activePlayer ^ 1);
                buildFighterSelect(activePlayer);
                if (GameState.instance.gameMode == 2048) {
                    // COLOR EDIT: the editor's caption (selectFighter sets "EDIT COLOR"); 30 to 33
                    // are its pictures and palette.
                    Sprite.obtain(34, 0, 0, 0, 0, 150, 22, 3, 0);
                    Sprite.obtainNamed(34, "X160 Y40 :L1 PT0Q If state(1) >>L1 ...");
                    // The palette edited is custom palette 1 (action 11 took customColors[f][0]).
                    GameState.players[activePlayer].zIndex = 1;
                }
                break;
            case 3:
                // The VS screen: the match is set up (resetGame runs on the first fight frame)
                // and the fight screen opens as soon as the screen change is accepted. A match
                // played here starts its record (the replay header: fighters, stage, modes); a
                // replay (mode bit 0x1000) keeps the record it plays.
                if (GameState.instance.gameMode == 1041) {
                    setupJourneyFight();
                }
                if ((GameState.instance.gameMode & 0x1000) == 0) {
                    saveGameState('C');
                    ServerConnection.current.timestamp = GameLoader.formatDate(System.currentTimeMillis(), "yyMMddkkmmss");
                }
                // The stage and the two fighters of the match are loaded here, whichever menu
                // opened the VS screen (the journey's Continue comes without a fighter select).
                ActionEffects.initStageData();
                GameLoader.resetGame();
                queueScreen(0);
                break;
            case 1:
                mainMenu.setItems(1, mainMenuItems, mainMenuItems.length);
                menu = mainMenu;
                // A skin of the version file not picked yet (pendingSkin) marks EXTRA CONTENT new.
                extraContentItem.name = pendingSkin.length() > 0 ? GameState.translate("New") : null;
                // A pop-up notice of the version file (type P) shows once the main menu is up.
                processServerLines(false);
                break;
            case 7:
                {
                    // GAME OPTIONS: the profile rows (FighterTag, Gamepad Setup, Control Mode), then
                    // in the back-button slots the game-wide settings that no other menu lists (the
                    // tagged options kept under their pref keys, the frame rate and the language
                    // that onOptionChanged applies), the row handleTouch answers here that no other
                    // menu lists (restore, -25), then Back.
                    Link[] rows = profileMenuItems;
                    int count = 3;
                    rows[count++] = GameState.sfxVolumeOption;
                    rows[count++] = GameState.musicVolumeOption;
                    rows[count++] = GameState.difficultyOption;
                    rows[count++] = GameState.beginnerOption;
                    rows[count++] = frameRateItem;
                    rows[count++] = languageItem;
                    rows[count++] = restorePurchasesItem;
                    rows[count++] = backButton;
                    gameOptionsMenu.setItems(7, rows, count);
                    menu = gameOptionsMenu;
                    break;
                }
            case 8:
                // Combo practice (RECORD A COMBO, mode 24576) has its own rows. Coming from its
                // fighter select, the practice match is set up first, as TRAINING (action 4)
                // does before it opens this menu, and its first attempt records (restartPending:
                // enterState(0) turns record mode on). Its Fighter 1 / Fighter 2 rows, which the
                // practice match is set up from (applyFightSetup), show the fighters picked.
                if (GameState.instance.gameMode == 24576) {
                    if (previous == 2) {
                        GameLoader.resetGame();
                        GameState.restartPending = true;
                        fighter1Item.minCount = fighterToSlot[GameState.instance.selectedFighters[0]];
                        fighter2Item.minCount = fighterToSlot[GameState.instance.selectedFighters[1]];
                    }
                    trainingMenu.setItems(8, comboRecordItems, comboRecordItems.length);
                } else {
                    trainingMenu.setItems(8, trainingMenuItems, trainingMenuItems.length);
                }
                menu = trainingMenu;
                break;
            case 9:
                initFighterList();
                // Back returns to the menu that opened the list, not to a command page.
                if (previous != 10) {
                    commandListMenu.backScreen = previous;
                }
                menu = commandListMenu;
                break;
            case 10:
                showCommandList();
                // Opened straight from a fight (the arcade's KNOW YOUR MOVES tip), the page goes
                // back to the pause menu, as the pad setup does.
                if (previous == 0) {
                    commandPageMenu.backScreen = 13;
                }
                menu = commandPageMenu;
                break;
            case 5:
            case 6:
                showEnding();
                break;
            case 19:
                // Course 0 is always open; each later course opens once the one before it was
                // completed (unlockedCourses, set when a course ends).
                for (int course = 1; course < 6; course++) {
                    tutorialItems[course].maxCount = (GameState.instance.unlockedCourses & 1 << course - 1) != 0 ? 0 : -1;
                }
                menu = tutorialsMenu;
                break;
            case 28:
                showReplayList();
                menu = replayListMenu;
                break;
            case 12:
            case 26:
                {
                    Platform.touchDevice = Platform.touchMode && !Platform.keyboardInput && !GameLoader.platform.hasGamepad();
                    menu = screen == 26 ? controllerMenu : Platform.touchDevice ? gamepadSetupMenu : controllerSetupMenu;
                    if (menu == controllerSetupMenu) {
                        // The key setup opens on the shown side's controller and its keys.
                        controllerSetupItems[1].minCount = Platform.sideControllers[Platform.currentSide];
                        refreshStageItems();
                    }
                    // The back key leaves the setup where its Back row (-6) does: the key setup
                    // back to its menu (26) when keys or a pad are in use, else the options (7)
                    // in game mode 0, the pause menu (13) outside training, training (8).
                    int mode = GameState.instance.gameMode;
                    if (screen == 12 && !Platform.touchDevice && (Platform.keyboardInput || GameLoader.platform.hasGamepad())) {
                        menu.backScreen = 26;
                    } else {
                        menu.backScreen = mode == 0 ? 7 : (mode & 0x20) == 0 ? 13 : 8;
                    }
                    break;
                }
            case 13:
                if (GameState.instance.gameMode == 24576) {
                    optionsMenu.setItems(13, comboPauseItems, comboPauseItems.length);
                } else {
                    // A tutorial course can be left for the course list ("Select Course", -10
                    // opens 19); no menu lists that row otherwise.
                    pauseMenuItems[3] = GameState.instance.gameMode == 512 ? selectCourseItem : GameState.pauseSettingsItem;
                    optionsMenu.setItems(13, pauseMenuItems, 5);
                }
                menu = optionsMenu;
                break;
            case 15:
                {
                    // NET PLAY: the slots after Frame Delay repeat placeholders (Frame Delay five
                    // times, Back three times); they list the rows whose handlers the code has,
                    // then FIGHT LOG and Back (Register your E-mail is inert once registered).
                    Link[] rows = netplayItems;
                    int count = 7;
                    rows[count++] = onlineReplaysItem;
                    rows[count++] = winQuotesItem;
                    rows[count++] = emailButton;
                    rows[count++] = fightLogItem;
                    rows[count++] = backButton;
                    netplayMenu.setItems(15, rows, count);
                }
                menu = netplayMenu;
                break;
            case 27:
                leaderboardMenu.setItems(27, noItems, 0);
                leaderboardMenu.backScreen = previous;
                menu = leaderboardMenu;
                break;
            case 31:
                onlineReplayMenu.title = InternedName.intern(GameState.instance.gameMode == 24576 ? "ONLINE COMBOS" : "ONLINE REPLAYS");
                onlineReplayMenu.setItems(31, noItems, 0);
                // back from a replay played from the list (screen 0) it keeps the one it had
                if (previous != 0) onlineReplayMenu.backScreen = previous;
                menu = onlineReplayMenu;
                break;
            case 21:
                if (GameState.instance.gameMode == 1041 && GameState.instance.winner == activePlayer) {
                    buildUpgradeChoices();
                    menu = upgradeMenu;
                } else if (showContinueMenu()) {
                    menu = extraMenuZ;
                }
                break;
            case 23:
                showFighterMenu();
                // Back goes where the Back row (-6) of the journey menu goes: the main menu.
                actionMenu.backScreen = 1;
                menu = actionMenu;
                break;
            case 32:
                // A slot holding a fighter shows its name and level (deleteCurrentFighter puts
                // "<EMPTY SLOT>" back).
                for (int slot = 0; slot < 5; slot++) {
                    UnitRecord unit = GameState.instance.units[slot];
                    if (unit != null && unit.slot >= 0) {
                        slotItems[slot].ref = InternedName.intern((slot + 1) + ". " + unit.label + " " + String.format(GameState.translate("LEVEL %d"), Integer.valueOf(unit.width)));
                    }
                }
                actionMenu.setItems(32, slotItems, slotItems.length);
                // The slots are opened from the journey menu, and Back returns there.
                actionMenu.backScreen = 23;
                menu = actionMenu;
                break;
            case 33:
                // Entering the upgrade shop takes the snapshot that "Do you confirm all of your
                // upgrades?" keeps or undoes (runDialogAction 4010/4011).
                upgradeSnapshot.copyFrom(GameState.instance.playerUnit);
                editOffset = -1.0F;
                showShop();
                menu = shopMenu;
                break;
            case 29:
                // The games service's rows (achievements, leaderboards), which handleTouch hands to
                // the service.
                optionsMenu.setItems(29, achievementMenuItems, achievementMenuItems.length);
                optionsMenu.backScreen = previous;
                menu = optionsMenu;
                break;
            case 34:
                // The medal shop: one row per store product (sceneQueue, which button 40 buys with
                // optionsMenu's selection; shopRows bounds the selection as on screen 33, and
                // drawShopList draws it); button 41 goes back where the row that opened it says.
                sceneQueue.clear();
                for (ButtonGroup product : ButtonGroup.ALL_ITEMS) {
                    sceneQueue.add(product);
                }
                shopRows.clear();
                shopRows.addAll(sceneQueue);
                buildPlayerMenu(130, 1, 100);
                addActionButton(0, GameState.translate("BUY"), GameEngine.colorIdle, 1);
                addActionButton(1, GameState.translate("Back"), GameEngine.colorNext, 3);
                optionsMenu.setItems(34, new Link[shopRows.size()], shopRows.size());
                menu = optionsMenu;
                break;
            default:
                break;
        }
        // optionsMenu's rows are set above for its own screens (13, 29, 34): a screen it was given
        // for with no rows (the fighter select, the result) opens it empty, not with the last rows.
        if (menu == null && screen >= 0 && screen < MenuScreen.screens.length && MenuScreen.screens[screen] != optionsMenu) {
            menu = MenuScreen.screens[screen];
        }
        if (menu == null) {
            optionsMenu.setItems(screen, noItems, 0);
            menu = optionsMenu;
        }
        activeMenu = menu;
        if (screen != 2 && screen != 3 && screen != 6) {
            showBackground(true, 0);
        }
        if (screen == 11 || screen == 14 || screen == 27 || screen == 31 || screen == 35 || screen == 36) {
            showOnlineButtons(screen);
        }
    }

    /**
     * The action buttons (sprites 40..43, made by buildPlayerMenu) of the online screens, which
     * handleTap answers; a button's key is the shortcut buildPlayerMenu gives it. 11 lobby: 40
     * (named when a row is picked: CHALLENGE, SPECTATE or SEND MESSAGE), 41 QUICK MATCH, 42 the
     * match type, 43 OPTIONS. 36 room: 40, 41 and 43 by the row picked, 42 the match type. 14
     * match lobby: 41 READY (once the pings allow it), 42 CANCEL, 43 OPTIONS. 35 room list: 40
     * JOIN, 41 REFRESH. 27 leaderboard: 40 TOP, 41 MY RANK, 42 FAVOURITES; the board that opened
     * the screen is read from leaderboardPacket. 31 online replays: 40 WATCH, 41 NEWEST, 42 BEST,
     * 43 SEARCH.
     */
    // The lists of screens 27 (the leaderboard rows) and 31 (the online replays or combos), drawn
    // by drawOnlineList in the 20-unit rows that handleTouch picks.
    public static MenuScreen leaderboardMenu = new MenuScreen(InternedName.intern("LEADERBOARDS"), 10, 30, 170, 190, 20, 0.25F, 2);
    public static MenuScreen onlineReplayMenu = new MenuScreen(InternedName.intern("ONLINE"), 10, 30, 170, 190, 20, 0.25F, 2);

    public static void drawOnlineList() {
        MenuScreen list = activeMenu;
        boolean board = list == leaderboardMenu;
        list.itemCount = board ? leaderboard.size() : onlineReplays.size();
        GameLoader.platform.selectSpriteIndex(menuRowFont);
        for (int i = 0; i < list.itemCount; i++) {
            float y = list.top + list.scrollOffset + i * 20.0F - 4.0F;
            if (y < list.top - 4.0F || y + 20.0F > list.top + list.height) {
                continue;
            }
            if (i == list.selectedIndex) {
                GameLoader.setRect(list.left, y, list.width, 20.0F, GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow * 0.15F + 0.1F));
            }
            String row = board ? leaderboard.get(i).platform : onlineReplays.get(i).comment;
            GameLoader.drawText(row, GameState.textRect(list.left + 4.0F, y, list.width - 8.0F, 20.0F), Platform.colorWhite, 2, list.textScale);
        }
    }

    public static void showOnlineButtons(int screen) {
        buildPlayerMenu(130, 1, 100);
        int type = ServerConnection.localPlayer.accountLevel;
        switch (screen) {
            case 11:
                // the lobby, the room (whose Back asks "Leave the room?") and the room list share
                // roomMenu: each sets where its Back goes
                activeMenu.backScreen = 15;
                addActionButton(1, GameState.translate("QUICK MATCH"), GameEngine.challengeIcon, 3);
                addActionButton(2, GameState.matchTypes[type].canonical, GameState.matchTypeIcons[type], 6);
                addActionButton(3, GameState.translate("OPTIONS"), GameEngine.optionsIcon, 4);
                break;
            case 36:
                activeMenu.backScreen = 35;
                addActionButton(2, GameState.matchTypes[type].canonical, GameState.matchTypeIcons[type], 6);
                break;
            case 14:
                addActionButton(2, GameState.translate("CANCEL"), GameEngine.colorSecondary, 2);
                addActionButton(3, GameState.translate("OPTIONS"), GameEngine.optionsIcon, 4);
                break;
            case 35:
                activeMenu.backScreen = 20;
                addActionButton(0, GameState.translate("JOIN"), GameEngine.colorIdle, 1);
                addActionButton(1, GameState.translate("REFRESH"), GameEngine.colorSecondary, 3);
                break;
            case 27:
                loadLeaderboard(leaderboardPacket);
                addActionButton(0, GameState.translate("TOP"), GameEngine.colorIdle, 1);
                addActionButton(1, GameState.translate("MY RANK"), GameEngine.colorSecondary, 3);
                addActionButton(2, GameState.translate("FAVOURITES"), GameEngine.colorSecondary, 6);
                break;
            default:
                addActionButton(0, GameState.translate("WATCH"), GameEngine.colorIdle, 1);
                addActionButton(1, GameState.translate("NEWEST"), GameEngine.colorSecondary, 3);
                addActionButton(2, GameState.translate("BEST"), GameEngine.colorSecondary, 6);
                addActionButton(3, GameState.translate("SEARCH"), GameEngine.colorSecondary, 4);
                break;
        }
    }

    // Ends the journey reward step (screen 21) and returns to the fighter menu.
    public static void finishUpgrade() {
        GameLoader.saveProgress();
        changeScreen(23);
    }

    // Opens the medal shop (screen 34); its Back returns to the screen showing now.
    public static void openStore() {
        optionsMenu.backScreen = currentScreen;
        changeScreen(34);
    }

    // Tells the server a changed menu setting; setting 0, the only one sent (runDialogAction 500),
    // is the fight-request option, sent under its save tag (FREQ).
    public static void sendSetting(int index) {
        Link option = GameState.fightRequestOption;
        ServerConnection.sendValue(option.tag, option.minCount);
        ServerConnection.sendMenuState();
    }

    // Stops the running (attract) match before an arcade game is resumed: the picked fighters and
    // stage are loaded (as the VS screen does; none are at the title) and fighters, camera and
    // scores go back to round start.
    public static void stopMatch() {
        ActionEffects.initStageData();
        ActionEffects.resetGame(true);
    }

    // A match was found: the votes and the saved match of the previous room round are dropped.
    public static void clearRoomState() {
        ServerConnection.localPlayer.vote = 0;
        ServerConnection.opponent.vote = 0;
        pendingReplay = null;
    }

    // Asks again for a FighterTag, starting from tag (the text prompt of runDialogAction 3010).
    public static void startRegistration(String tag) {
        joinRoomLobby(tag);
        GameState.runDialogAction(3010);
    }

    // Title of the replay being played: "name vs title" (only name when title is empty; a record
    // read back has a null title where it kept an empty one, as PacketBuffer.readString gives).
    public static void setInfo(String name, String title) {
        GameState.instance.stageTitle = title != null && title.length() > 0 ? name + " vs " + title : name;
    }

    // Enables or disables one UI sprite button.
    public static void setButtonEnabled(int id, boolean enabled) {
        Sprite button = Sprite.pool[id];
        if (button != null) {
            button.enabled = enabled;
        }
    }

    // Shows the fighter select cursor of player (seat highlight and name); with selected the
    // player's colour choice is reset too.
    public static void showCpuSelect(int player, boolean selected) {
        showSlotHighlight(player);
        refreshSlot2(player, selected);
    }

    // VS COMPUTER: the fighter select cursor moves on to the computer's slot.
    public static void openOpponentSelect() {
        showSlotHighlight(playerSlot);
    }

    // Selects the computer opponent's slot with its palette applied.
    public static void selectOpponent(int player) {
        refreshSlot2(player, true);
    }

    // 2 PLAYERS: the second fighter is set up for human input like the first.
    public static void startSoloMode() {
        updatePlayerMode(GameState.fighters[1], true);
        GameState.fighters[1].computerControlled = false;
        GameState.fighters[0].computerControlled = false;
    }
}
