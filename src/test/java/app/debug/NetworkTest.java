/*
 * Tests ServerConnection's UDP client against a DatagramSocket on the loopback address that plays
 * the server. setUp points ServerConnection.host and defaultPort at that socket, and tearDown
 * disconnects before closing it. receive reads one datagram into a PacketBuffer so the test can
 * look up fields by key and reply to the sender. The tests cover resending the login until it is
 * answered, replacing a value inside a sync turn, and the frame bits a larger frame delay sets.
 */
package app.debug;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.render.GameRenderer;
import app.save.PacketBuffer;
import game.GameLoader;
import game.GameState;

public class NetworkTest {
	DatagramSocket server;

	@Before
	public void setUp() throws Exception {
		GameLoader.platform = new GameRenderer();
		// Port 0 lets the system choose a free port. The 2 s timeout makes a packet that never
		// comes fail the test instead of hanging it.
		server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(2000);
		ServerConnection.host = "127.0.0.1";
		ServerConnection.defaultPort = server.getLocalPort();
	}

	@After
	public void tearDown() throws Exception {
		ServerConnection.disconnect();
		// Waits at most 50 × 20 ms, about one second, for the transport to close before its peer
		// socket goes away.
		for (int i = 0; i < 50 && ServerConnection.transport != null; i++) {
			Thread.sleep(20);
		}
		server.close();
	}

	PacketBuffer receive() throws Exception {
		PacketBuffer in = new PacketBuffer(1300);
		DatagramPacket datagram = new DatagramPacket(in.data, in.data.length);
		server.receive(datagram);
		// Setting limit to the datagram's real length keeps key lookups from reading stale bytes
		// past it.
		in.limit = datagram.getLength();
		in.address = (java.net.InetSocketAddress) datagram.getSocketAddress();
		return in;
	}

	// The login goes out on the next frame and again each second until the server answers it.
	@Test
	public void loginIsSentUntilTheServerEchoesItsNumber() throws Exception {
		ServerConnection.login("Tester", "secret", false);
		ServerConnection.sendInput(0);
		PacketBuffer login = receive();
		// The command string starts at offset 4, after a one-byte length, so its first character
		// is at byte 5.
		assertEquals('l', (char) login.data[5]);
		assertEquals("Tester", login.getString("NAME", null));
		assertEquals(ServerConnection.clientVersion, login.getString("VER", null));
		assertEquals(0, login.getInt("NEW", -1, 6));
		// The default "secret" would make this fail, so PWD must be present and must differ from
		// the plain password.
		assertNotEquals("secret", login.getString("PWD", "secret"));

		// Sleeping past one second lets the resend interval pass.
		Thread.sleep(1100);
		ServerConnection.sendInput(0);
		PacketBuffer again = receive();
		assertArrayEquals(java.util.Arrays.copyOf(login.data, login.limit), java.util.Arrays.copyOf(again.data, again.limit));

		// The answer carries the login's number; a message without a hint is shown.
		PacketBuffer answer = new PacketBuffer(1300);
		answer.beginMessage("M", 0L);
		answer.writeString("MSG");
		answer.writeString("Welcome");
		// Bytes 0–3 hold the message number. Copying the login's number makes this datagram the
		// answer to it.
		answer.writeIntAt(0, login.readIntAt(0));
		server.send(new DatagramPacket(answer.data, answer.position, login.address));
		// Polls for at most 100 × 20 ms until nothing is left queued.
		for (int i = 0; i < 100 && ServerConnection.transport.queued > 0; i++) {
			Thread.sleep(20);
			ServerConnection.sendInput(0);
		}
		assertEquals(0, ServerConnection.transport.queued);
		assertEquals("Welcome", GameState.dialogText);
		Thread.sleep(1100);
		ServerConnection.sendInput(0);
		// Here a timeout is the expected result, so a shorter wait is enough.
		server.setSoTimeout(300);
		try {
			receive();
			fail("an answered message is not sent again");
		} catch (java.net.SocketTimeoutException expected) {
		}
	}

	// A sync turn's value replaced (SYTM each step) keeps the entries after it (FDLY).
	@Test
	public void replacedTurnValueKeepsLaterEntries() {
		ServerConnection.send(3, -1, true);
		ServerConnection.sendValue("SYTM", 1);
		ServerConnection.appendIntField(3, "FDLY", 4);
		ServerConnection.sendValue("SYTM", 2);
		// the turn goes out up to position
		ServerConnection.outBuffer.limit = ServerConnection.outBuffer.position;
		assertEquals(2, ServerConnection.getIntFromBuffer(0, "SYTM"));
		assertEquals("4", ServerConnection.getStringFromBuffer(0, "FDLY"));
	}

	// A larger frame delay marks the local records from turnIndex + readyFrames on as ready.
	@Test
	public void raisedFrameDelayMarksTheNextRecords() {
		ServerConnection.clearFrames();
		ServerConnection.turnIndex = 3;
		// With turnIndex 3 and a delay of 4, records 5 and 6 get their flag (byte 4 of each 5-byte
		// record), and record 7 stays clear.
		assertEquals(4, ServerConnection.setFrameDelay(4));
		byte[] bits = ServerConnection.frameBits[ServerConnection.localPlayer.slot];
		assertEquals(1, bits[(3 + 2) * 5 + 4]);
		assertEquals(1, bits[(3 + 3) * 5 + 4]);
		assertEquals(0, bits[(3 + 4) * 5 + 4]);
	}
}
