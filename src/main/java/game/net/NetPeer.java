package game.net;

import app.debug.PlayerInfo;

/**
 * A player on the other end of the session (NetSession.localPlayer, NetSession.opponent and the
 * room members are PlayerInfo records).
 */
public class NetPeer extends PlayerInfo {
}
