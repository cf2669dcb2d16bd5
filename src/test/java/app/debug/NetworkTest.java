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
		server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(2000);
		ServerConnection.host = "127.0.0.1";
		ServerConnection.defaultPort = server.getLocalPort();
	}

	@After
	public void tearDown() throws Exception {
		ServerConnection.disconnect();
		for (int i = 0; i < 50 && ServerConnection.transport != null; i++) {
			Thread.sleep(20);
		}
		server.close();
	}

	PacketBuffer receive() throws Exception {
		PacketBuffer in = new PacketBuffer(1300);
		DatagramPacket datagram = new DatagramPacket(in.data, in.data.length);
		server.receive(datagram);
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
		assertEquals('l', (char) login.data[5]);
		assertEquals("Tester", login.getString("NAME", null));
		assertEquals(ServerConnection.clientVersion, login.getString("VER", null));
		assertEquals(0, login.getInt("NEW", -1, 6));
		assertNotEquals("secret", login.getString("PWD", "secret"));

		Thread.sleep(1100);
		ServerConnection.sendInput(0);
		PacketBuffer again = receive();
		assertArrayEquals(java.util.Arrays.copyOf(login.data, login.limit), java.util.Arrays.copyOf(again.data, again.limit));

		// The answer carries the login's number; a message without a hint is shown.
		PacketBuffer answer = new PacketBuffer(1300);
		answer.beginMessage("M", 0L);
		answer.writeString("MSG");
		answer.writeString("Welcome");
		answer.writeIntAt(0, login.readIntAt(0));
		server.send(new DatagramPacket(answer.data, answer.position, login.address));
		for (int i = 0; i < 100 && ServerConnection.transport.queued > 0; i++) {
			Thread.sleep(20);
			ServerConnection.sendInput(0);
		}
		assertEquals(0, ServerConnection.transport.queued);
		assertEquals("Welcome", GameState.dialogText);
		Thread.sleep(1100);
		ServerConnection.sendInput(0);
		server.setSoTimeout(300);
		try {
			receive();
			fail("an answered message is not sent again");
		} catch (java.net.SocketTimeoutException expected) {
		}
	}
}
