package galridor;

import static org.junit.Assert.*;

import app.debug.Animation;
import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RoomsTest {
	// J14: CREATE A ROOM (form 37: Room Name and Room Password typed in, CREATE) makes a room and goes into
	// it (36), which others join with its password only; the owner's player menu KICKs a
	// member; Back asks "Leave the room?" and leaves to the net play menu (15). JOIN A ROOM (20), SEARCH lists the
	// rooms (35, a locked one with the lock badge); JOIN asks the room password and goes into the room.
	@Test
	public void createKickLeaveAndJoinWithPassword() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("rival", "US");
		OnlineSteps.logIn(g, "tester", "secret");
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);

		// create: the form's first row is CREATE; the name (by default the player's and state) and the
		// password rows take typed text
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 37, 120);
		assertEquals("CREATE A ROOM", GameMenu.activeMenu.title.canonical);
		assertEquals("tester ONLINE", GameMenu.roomNameInput[0].canonical);
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		assertEquals("Room Name", GameState.instance.inputPrompt);
		g.act("text dojo");
		g.act("key ENTER");
		assertEquals("dojo", GameMenu.activeMenu.itemAt(1).options[0].canonical);
		while (GameMenu.activeMenu.selectedIndex < 8) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		assertEquals("Room Password", GameState.instance.inputPrompt);
		g.act("text pw2");
		g.act("key ENTER");
		while (GameMenu.activeMenu.selectedIndex != 0) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 36, 300);
		assertEquals(1, ServerConnection.mode);
		assertEquals(1, server.rooms.size());
		assertEquals("dojo", server.rooms.get(0).name);
		assertEquals("1. tester", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals("2. <EMPTY>", GameMenu.roomMenu.itemAt(1).ref.canonical);

		// another player comes in, with the room's password only; the owner kicks him from the
		// player menu (FAVOURITE / KICK / MUTE / CANCEL)
		server.join("rival", "tester", "pw1");
		assertNull(server.player("rival").room);
		server.join("rival", "tester", "pw2");
		OnlineSteps.waitFor(g, () -> "2. rival".equals(GameMenu.roomMenu.itemAt(1).ref.canonical), 300);
		OnlineSteps.closeMessage(g);
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		assertEquals("FIGHT", OnlineSteps.button(40));
		g.act("key BUTTON_Y");
		assertEquals("rival", GameState.dialogText);
		assertEquals("&4KICK", GameState.menuLabels[1]);
		g.act("wait 12");
		g.act("key DPAD_RIGHT");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> "2. <EMPTY>".equals(GameMenu.roomMenu.itemAt(1).ref.canonical), 300);
		assertEquals(1, server.rooms.get(0).members.size());
		assertNull(server.player("rival").room);

		// leave: Back asks first
		g.act("key BUTTON_B");
		assertEquals("Leave the room?", GameState.dialogText);
		assertEquals(1, GameState.dialogSelection);
		g.act("wait 25");
		g.act("key DPAD_LEFT");
		assertEquals(0, GameState.dialogSelection);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);
		OnlineSteps.waitFor(g, () -> server.rooms.isEmpty(), 600);

		// join a locked room from the room list
		server.makeRoom("rival", "Arena", "pw1");
		while (GameMenu.activeMenu.selectedIndex < 2) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 20, 120);
		assertEquals("SEARCH", GameMenu.activeMenu.itemAt(0).ref.canonical);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 35, 300);
		assertEquals(1, GameMenu.roomList.size());
		assertEquals("Arena", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals(6, GameMenu.roomMenu.itemAt(0).delay);
		assertEquals("JOIN", OnlineSteps.button(40));
		g.act("key BUTTON_A");
		assertEquals("Enter Room Password", GameState.instance.inputPrompt);
		g.act("text pw1");
		g.act("key ENTER");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 36, 300);
		assertEquals("1. rival", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals("2. tester", GameMenu.roomMenu.itemAt(1).ref.canonical);
		assertEquals(2, server.player("rival").room.members.size());
	}

	// A room's record with its members (T RM, as Animation.encode(true) writes it) reads back field for
	// field, a member's empty field (here the avatar) as "".
	@Test
	public void roomRecordWithAnEmptyFieldReadsBack() {
		Animation room = new Animation();
		room.fighterCount = 2;
		PlayerInfo member = room.fighters[0] = new PlayerInfo();
		member.name = "rival";
		member.wins = 3;
		member.rankGroup = 2;
		member.regionCode = 1000;
		member.location = "US";
		Animation copy = new Animation();
		copy.parse(room.encode(true));
		assertEquals(2, copy.fighterCount);
		assertEquals("rival", copy.fighters[0].name);
		assertEquals(3, copy.fighters[0].wins);
		assertEquals("", copy.fighters[0].avatarUrl);
		assertEquals(2, copy.fighters[0].rankGroup);
		assertEquals(1000, copy.fighters[0].regionCode);
		assertEquals("US", copy.fighters[0].location);
		assertNull(copy.fighters[1]);
	}
}
