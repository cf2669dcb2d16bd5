package app.save;

import app.debug.ServerConnection;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

public class PacketSender
{
    public InetSocketAddress address;
    /** Messages to the server that have not been answered yet; they are sent again until then. */
    public int queued;

    // One datagram on the session's socket; false when it could not be sent.
    public final boolean send(InetSocketAddress socket, byte[] b, int off, int len)
    {
        try
        {
            ServerConnection.channel.send(new DatagramPacket(b, off, len, socket));
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

}
