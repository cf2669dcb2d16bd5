// STAND-IN (issue 5): the achievements and leaderboards service (a signed-in games service), an outside service that is
// not rebuilt. GameRenderer hands achievement and score reports and the service's own screens to this class. The
// player is never signed in, so no overlay opens; reports are kept in memory only, so that a test can see them.
package stubs;

import java.util.HashMap;
import java.util.Map;

public class GameServices {
    public static final Map<Integer, Integer> achievements = new HashMap<>();
    public static final Map<Integer, Integer> scores = new HashMap<>();
    public static int overlaysAsked;
    public static int mode = -1;

    public static synchronized boolean isSignedIn() {
        return false;
    }

    /** Records the progress of an achievement; the highest progress reported is kept. */
    public static synchronized void reportAchievement(int id, int progress) {
        Integer old = achievements.get(id);
        if (old == null || progress > old) achievements.put(id, progress);
    }

    /** Records a score on a leaderboard; the highest score reported is kept. */
    public static synchronized void submitScore(int board, int score) {
        Integer old = scores.get(board);
        if (old == null || score > old) scores.put(board, score);
    }

    /** Asks for the service's own screen (achievements or leaderboards); without sign-in none opens. */
    public static synchronized boolean showOverlay(int which) {
        overlaysAsked++;
        mode = which;
        return isSignedIn();
    }
}
