package game.net;

import app.debug.ServerConnection;

/**
 * The match session as the fight flow reaches it: the same static state as ServerConnection, so
 * NetSession.x is ServerConnection.x.
 */
public class NetSession extends ServerConnection {
}
