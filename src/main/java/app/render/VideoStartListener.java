/*
 * Starts playback once the media player reports it is prepared, then logs the video name.
 */
package app.render;

import android.media.MediaPlayer;
import android.util.Log;

public final class VideoStartListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer p) {
        p.start();
        Log.v("Slashers", "VIDEO STARTED:" + GameRenderer.videoName);
    }
}
