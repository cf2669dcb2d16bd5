// STAND-IN (issue 5): the Bluetooth link between two devices for local two-player games, an outside facility that is
// not rebuilt. GameEngine.controller (the link: leave, reset) and GameEngine.connector (the search for the other
// device: refresh) are this object. It behaves like a phone that finds no partner: a search finds nothing, so no
// link is ever made, and leaving or resetting drops the (absent) link. It counts the calls so that a test can see them.
package stubs;

public class Bluetooth {
    public boolean connected;
    public int devicesFound;
    public int searches;
    public int resets;
    public int leaves;

    /** Looks for the other device; none is ever found. */
    public synchronized void refresh() {
        searches++;
        devicesFound = 0;
        connected = false;
    }

    /** Ends the game over the link and drops it. */
    public synchronized void leave() {
        leaves++;
        connected = false;
    }

    /** Drops the link and forgets any device found. */
    public synchronized void reset() {
        resets++;
        connected = false;
        devicesFound = 0;
    }
}
