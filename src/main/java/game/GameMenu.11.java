package game;

import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConfig;
import app.debug.ServerConnection;
import app.save.Chunk;
import app.save.PacketBuffer;
import java.util.Vector;

public class GameMenu extends Engine {
   public static int menuTimer;
   public static boolean menuTimerFlag;
   public static boolean bossMode;
   public static Animation selectedRoom;
   public static Menu activeMenu;
   public static int comboCount;
   public static int countdown;
   public static Menu roomMenu = new Menu((Menu)null, 25, 25, 135, 200, 20, 0.3F, 2);
   public static int currentScreen = 0;
   public static int[] menuSlotsJ = new int[2];
   public static String playerName = "";
   public static Vector<Chunk> replays;
   public static String hostName;
   public static int activePlayer;
   public static int playerSlot;
   public static String[] optionLabels;

   public static void applyRoundState() {
      int active;
      // Apply the round state.
      Game.session.state = 17;
      int timer;
      GameMenu.activePlayer = active = Game.session.activeSide; // Who is the active player
      // This assumes activeSide is 0 or 1.
      GameMenu.playerSlot = 1 ^ active; // The other player's index
      if (Game.session.linkedSlot < 0) {
         menuSlotsJ[active] = -1;
         timer = 15000;
      } else {
         Game.players[activePlayer].linkedSlot = Game.session.linkedSlot;
         menuSlotsJ[activePlayer] = 0;
         timer = 30000;
      }
      GameMenu.countdown = timer;

      // Copy the session's setup into the active player.
      Game.session.characters[GameMenu.activePlayer] = Game.session.character;
      Game.session.colors[GameMenu.activePlayer] = Game.session.color;
      Game.players[GameMenu.activePlayer].zIndex = Game.session.zIndex;
      Game.players[GameMenu.activePlayer].yIndex = Game.session.yIndex;

      GameMenu.bossMode = Game.session.bossFlag != 0;

      // Make the active player the current one.
      Game.currentPlayer = GameMenu.activePlayer;
      // This runs after the active slot is set, so only the other player's slot is reset here.
      menuSlotsJ[1 ^ GameMenu.activePlayer] = 0;
   }

   public static void loadSelectedName() {
      int selected = activeMenu.selectedIndex;
      // An out-of-range selection is treated as no item instead of being passed to itemAt.
      if ((selected < GameMenu.roomMenu.itemCount ? GameMenu.roomMenu.itemAt(selected) : null) == null) {
         GameMenu.hostName = "";
      } else {
         GameMenu.hostName = GameMenu.roomMenu.itemAt(activeMenu.selectedIndex).label.text;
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
      Game.selectedName = GameMenu.hostName; // Write the player name to the global.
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
            Game.session.state = 4352;
            return;
         }
         GameMenu.comboCount = (GameMenu.comboCount + 1) % numReplays; // Either way, advance to the next replay.
      }
      // No usable replay: set up a random match.
      Game.session.characters[0] = randomInt(0, 9);
      Game.session.characters[1] = randomInt(0, 9);
      Game.session.colors[0] = randomInt(0, 1);
      // When both sides pick the same character, the second side gets the opposite colour so they
      // can be told apart; for example, colour 0 gives 1.
      Game.session.colors[1] = Game.session.characters[0] == Game.session.characters[1] ? 1 - Game.session.colors[0] : randomInt(0, 1);
      Game.players[0].aiLevel = randomInt(0, 3);
      Game.players[1].aiLevel = randomInt(0, 3);
      Game.session.state = 256;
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
      GameMenu.optionLabels[0] = new StringBuilder().append("&1").append(Game.translate(ServerConnection.localPlayer.tag.contains(stringBuilder) ? "UNFAVOURITE" : "FAVOURITE")).toString();
      if (ServerConnection.mode == 1) {
         // KICK is offered only when the local player is the first member and the target is
         // someone else.
         if (GameMenu.selectedRoom.members[0] != null && GameMenu.playerName.equals(GameMenu.selectedRoom.members[0].name) && !GameMenu.hostName.equals(GameMenu.playerName)) {
            GameMenu.optionLabels[i++] = new StringBuilder().append("&4").append(Game.translate("KICK")).toString();
         }
      } else {
         GameMenu.optionLabels[i++] = new StringBuilder().append("&2").append(Game.translate(ServerConnection.localPlayer.statusLine.contains(stringBuilder) ? "UNIGNORE" : "IGNORE")).toString();
      }
      GameMenu.optionLabels[i++] = new StringBuilder().append("&3").append(Game.translate(ServerConnection.localPlayer.title.contains(stringBuilder) ? "UNMUTE" : "MUTE")).toString();
      // i is the label count passed on; optionLabels needs at least 4 slots.
      GameMenu.optionLabels[i++] = Game.translate("CANCEL");
      Game.showOptions(GameMenu.hostName, GameMenu.optionLabels, i, 7500, 0, 10);
   }

   public static void restartMenuTimer() {
      Engine.resetInput();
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
         if (Engine.countChar(ServerConnection.localPlayer.title, ':') / 2 >= 10) {
            Game.showMessage(String.format(Game.translate("YOU CAN'T MUTE\rMORE THAN %d GAMERS!"), 10), 10, 0);
            return;
         }
         final PlayerInfo localPlayer2 = ServerConnection.localPlayer;
         localPlayer2.title = new StringBuilder().append(localPlayer2.title).append(stringBuilder).toString();
      }
      // Rebuild the visible list so it reflects the new mute state.
      if (ServerConnection.mode == 0) {
         loadOpList();
      } else {
         populateRooms((PacketBuffer)null);
      }
   }
}
