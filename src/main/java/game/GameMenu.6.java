package game;

import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import app.save.Chunk;
import app.save.InternedName;
import app.save.Link;
import game.save.MenuTarget;
import java.util.Vector;

/**
 * Holds the menu screens and their shared state as statics, and turns taps and menu actions into
 * screen changes and match setup.
 */
public class GameMenu extends GameLoader {

    public static boolean comboMode;
    public static boolean bonusMode;
    public static boolean challengeMode;
    public static boolean bossMode;
    public static int comboCursor;
    public static int pendingInput;
    public static Animation selectedRoom;
    public static int fallbackAction;
    public static MenuScreen activeMenu;
    public static int courseIndex;
    public static int[] currentPalette;
    public static int keyBindingIndex;
    public static int hintId;
    public static int countdown;
    public static MenuScreen mainMenu = new MenuScreen( null, 120, 90, 80, 145, 20, 8.0f / 25.0f, 3 );
    public static MenuScreen optionsMenu = new MenuScreen( null, 25, 50, 270, 150, 25, 0.5f, 3 );
    public static MenuScreen roomMenu = new MenuScreen( null, 25, 25, 135, 200, 20, 0.3f, 2 );
    public static MenuScreen actionMenu = new MenuScreen( GameState.translateTitle( "MENU" ), 25, 25, 160, 200, 24, 0.3f, 2 );
    public static int currentScreen = 0;
    public static int[] menuSlots = new int[2];
    public static String playerName = "";
    public static String playerPassword = "";

    public static Vector<Animation> roomList;
    public static Vector<Chunk> replays;

    public static String hostName;
    public static String lastMessage;
    public static int activePlayer;
    public static int playerSlot;
    public static int lastSlot;
    public static int[] buttonValues;

    public static Link[] menuItems;

    public static Link platformItem;
    public static Link backButton;

    public static Link arcadeItem;
    public static Link bossBattleItem;
    public static Link arenaButton;
    public static Link journeyButton;
    public static Link exitButton;
    public static Link journeyItem;
    public static Link player1SideItem;
    public static Link player2SideItem;
    public static Link combosItem;
    public static Link comboChallengeItem;
    public static Link comboButton2;
    public static Link challengeButton;

    public static Link[] mainMenuItems;
    public static Link[] subMenuItems;
    public static Link[] backMenuItems;
    public static Link[] comboItems;

    public static int resetTimer;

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
            if ( actionButton == null || !actionButton.hitTest( x, y, count ) ) {
                continue;
            }

            if ( currentScreen == 11 || currentScreen == 36 ) {
                switch ( buttonId ) {
                    case 40: {
                        if ( currentScreen == 36 ) {
                            PlayerInfo player = selectedRoom.players[ activeMenu.selectedIndex ];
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
                            GameLoader.playSound( 55 );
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
                            PlayerInfo player = selectedRoom.players[ activeMenu.selectedIndex ];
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
                            ServerConnection.statusText = GameState.translate( "Searching Opponent..." );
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
                            addActionButton( 2, GameState.matchTypes[ServerConnection.localPlayer.accountLevel].label, GameState.matchTypeIcons[ServerConnection.localPlayer.accountLevel], 6 );
                        } else {
                            PlayerInfo player = ServerConnection.localPlayer;
                            player.accountLevel += 1;
                            ServerConnection.localPlayer.accountLevel %= 3;
                            GameState.instance.matchType = ServerConnection.localPlayer.accountLevel;
                            addActionButton( 2, GameState.matchTypes[ServerConnection.localPlayer.accountLevel].label, GameState.matchTypeIcons[ServerConnection.localPlayer.accountLevel], 6 );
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
                        if ( ServerConnection.connectionState == 0 ) {
                            ServerConnection.sendReady();
                            addActionButton( 1, GameState.translate( "READY" ), GameEngine.readyIcon, 1 );
                        }
                        break;

                    case 42:
                        if ( ServerConnection.connectionState == 0 ) {
                            ServerConnection.sendMessage( "" );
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
                                ServerConnection.connectTo( playerName, playerPassword, String.valueOf( selectedRoom.id ), "" );
                            }
                        }
                        break;
                    }

                    case 41:
                        // Same request as action -10 apart from the value after the bar.
                        ServerConnection.setCompressedData( playerName, playerPassword, "ROOML|1" );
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
            if ( item.status > 0 || item.status < -1 ) {
                return 0x80;
            }
            action = item.action;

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
                if ( item.status > 0 || item.status < -1 ) {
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
            if ( action == 9 && GameState.instance.progress.level == 0 ) {
                GameState.instance.progress.begin();
            }
            GameState.instance.stageTitle = String.format( GameState.translate( "LEVEL %d" ), new Object[] { Integer.valueOf( GameState.instance.progress.level ) } );
            GameState.instance.roundIndex = 0;
            GameState.players[0].computerControlled = GameEngine.cpuDefault;
            GameState.players[1].computerControlled = GameEngine.cpuDefault;
            GameState.players[0].roundWins = GameState.players[1].roundWins = 0;
            GameState.players[0].challengeFlag = GameState.players[1].challengeFlag = 0;
            menuSlots[0] = menuSlots[1] = 0;
            countdown = -1;
        }

        switch ( action ) {
            case -99:
                updateTimerLabel();
                if ( platformItem.status >= 0 ) {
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
                if ( GameState.instance.arcadeCleared == 0 ) {
                    String choice = "Finish Arcade Mode to Unlock";
                    GameState.showMessage( GameState.translate( choice ), 30, 0 );
                    GameLoader.playSound( 55 );
                    break;
                }
                GameMenu.activePlayer = 0;
                GameMenu.playerSlot = -1;
                menuSlots[0] = menuSlots[1] = 0;
                // This mode is only reachable once arcadeCleared is non-zero.
                GameState.instance.gameMode = 32768;
                changeScreen( 2 );
                break;

            case -88:
                openTarget( MenuTarget.EXTERNAL, "" );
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
                    if ( bossBattleItem.status < 0 ) {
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

                GameState.instance.controlType = menuSlots[GameMenu.activePlayer] < 0 ? -1 : GameState.players[GameMenu.activePlayer].controlMode;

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
                if ( GameState.instance.gameMode == 17 && GameState.hintSetting.value != 0 ) {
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
                GameState.players[0].roundWins = GameState.players[1].roundWins = 0;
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
                actionMenu.footerLabel = mainMenuItems[activeMenu.selectedIndex].ref;

                changeScreen( 20 );
                GameEngine.connector.refresh();
                break;

            case -111:
                subMenuItems[0] = journeyButton;
                subMenuItems[1] = exitButton;
                subMenuItems[2] = backButton;
                actionMenu.setItems( 20, subMenuItems, 3 );
                actionMenu.footerLabel = mainMenuItems[activeMenu.selectedIndex].ref;
                changeScreen( 20 );
                break;

            case 4:
                int servingSlot = 0;
                GameState.controlledPlayer = servingSlot;
                GameMenu.activePlayer = servingSlot;

                GameMenu.playerSlot = 1;
                GameState.instance.gameMode = 32;
                GameState.instance.stageIndex = 0;
                GameState.players[GameMenu.playerSlot].controlMode = 1;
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
                subMenuItems[5] = exitButton;
                comboChallengeItem.caption = GameState.translate( "New" );

                bossBattleItem.caption = "";
                bossBattleItem.status = 0;
                // Boss battle stays locked if any of the first ten entries is 0; the loop does not
                // stop early, but it only ever sets the locked state.
                for ( int slotIdx = 0; slotIdx < 10; slotIdx++ ) {
                    if ( GameState.shadowBossesBeaten[slotIdx] == 0 ) {
                        bossBattleItem.caption = GameState.translate( "Locked" );
                        bossBattleItem.status = -1;
                    }
                }

                subMenuItems[6] = arenaButton;

                // Arena is gated on arcadeCleared, the same test action 17 uses before starting.
                if ( GameState.instance.arcadeCleared == 0 ) {
                    arenaButton.caption = GameState.translate( "Locked" );
                    arenaButton.status = -1;
                } else {
                    arenaButton.caption = "";

                    arenaButton.status = 0;
                }
                subMenuItems[7] = backButton;
                GameLoader.playCue();

                // Eight entries, matching indices 0..7 filled above.
                actionMenu.setItems( 20, subMenuItems, 8 );
                actionMenu.footerLabel = mainMenuItems[activeMenu.selectedIndex].ref;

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
                // serverSetting.value is used as an index, so it must stay within buttonValues.
                ServerConnection.localPlayer.wins = buttonValues[GameState.serverSetting.value];
                // The room list is emptied before the new list is requested.
                roomMenu.setItems( 35, backMenuItems, 0 );
                ServerConnection.setCompressedData( playerName, playerPassword, "ROOML|0" );
                break;

            case 3:
                GameMenu.playerSlot = -1;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                ServerConnection.lastHint = null;
                changeScreen( 15 );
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
                if ( GameState.instance.introCount < 3 ) {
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
                GameState.players[GameMenu.playerSlot].controlMode = 1;
                GameState.players[GameMenu.playerSlot].computerControlled = true;
                updatePlayerMode( GameState.players[GameMenu.activePlayer], true );
                menuSlots[GameMenu.playerSlot] = 0;
                GameState.instance.scores[0] = GameState.instance.scores[1] = 0;
                countdown = -1;
                changeScreen( 2 );
                break;

            case 11:
                if ( !GameState.insaneUnlocked ) {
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
                GameState.players[0].roundWins = 0;
                GameState.players[0].challengeFlag = 1;
                // Palette row 0 of player 0's current fighter.
                currentPalette = GameState.instance.palettes[GameState.instance.fighters[0]][0];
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
                GameState.players[GameMenu.activePlayer].controlMode = 5;
                GameState.players[GameMenu.playerSlot].controlMode = 5;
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
                comboItems[0] = comboButton2;
                comboItems[1] = challengeButton;
                comboItems[2] = backButton;
                actionMenu.setItems( 20, comboItems, 3 );
                changeScreen( 20 );
                break;

            case 210:
                GameMenu.activePlayer = GameEngine.playerSide;
                GameMenu.playerSlot = GameMenu.activePlayer ^ 1;
                GameState.controlledPlayer = GameMenu.activePlayer;
                GameState.instance.gameMode = 24576;
                GameState.players[GameMenu.activePlayer].controlMode = 5;
                GameState.players[GameMenu.playerSlot].controlMode = 5;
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
                updateComboStatus();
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
                    GameState game = GameState.instance;
                    // Actions 220..231 map to fighters 0..11; for example 225 selects fighter 5.
                    game.fighters[GameMenu.activePlayer] = action - 220;
                    game.arenaIndex = GameLoader.randomRange( 0, GameState.arenas.count - 1 );
                    GameLoader.resetGame();
                    resetTimer = 7000;
                    changeScreen( 28 );
                    GameState.players[0].challengeFlag = GameState.players[1].challengeFlag = 0;
                    GameState.players[0].roundWins = GameState.players[1].roundWins = 0;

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
                        PlayerInfo pTemp = selectedRoom.players[action - 20];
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
            Sprite.obtainNamed( 5, "SetAlpha(1) ( SetAlpha(-0.05) Q)20 ..." );
        }

        return action;
    }

}
