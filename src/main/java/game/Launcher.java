package game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens addresses outside the game, such as web pages, in the app that handles them.
 */
public class Launcher {

    /**
     * Hands url to the system as a view request; an empty or null url, or one no app can open, is
     * ignored.
     */
    public static void open(String url) {
        if (url == null || url.length() == 0 || GameLoader.platform == null) return;
        Context context = GameLoader.platform.context;
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            GameLoader.platform.log("No app opens " + url);
        }
    }
}
