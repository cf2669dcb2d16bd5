// STAND-IN (issue 5): the advertising service (interstitials and rewarded videos), an outside service that is not
// rebuilt. GameRenderer hands ad requests to this class. It behaves like an ad network with nothing to serve: no ad
// is ever available, so no ad is shown and no reward is granted. It remembers what was asked so that a test can see it.
package stubs;

public class Ads {
    /** Number of requests made (show, reward, refresh, audio-state changes). */
    public static int requests;
    /** The last audio state the game reported around ads: true while sound may play. */
    public static boolean audioOn = true;
    public static int audioMode;

    /** Whether an ad of the given kind is ready to show: never. */
    public static synchronized boolean isAvailable(int kind) {
        requests++;
        return false;
    }

    /** Asks to show an ad of the given kind; returns whether one was shown: never. */
    public static synchronized boolean show(boolean rewarded, int kind) {
        requests++;
        return false;
    }

    /** Asks the network to refresh its offers for the given placement; nothing is ever found. */
    public static synchronized void refresh(boolean rewarded, int placement) {
        requests++;
    }

    /** The game tells the ad layer whether sound may play and in which mode. */
    public static synchronized void setAudioState(boolean on, int mode) {
        audioOn = on;
        audioMode = mode;
    }
}
