package app.save;

import java.net.InetSocketAddress;

public class PacketSender
{
    public InetSocketAddress address;

    public final boolean send(InetSocketAddress socket, byte[] b, int off, int len)
    {
        throw null;
    }

}
