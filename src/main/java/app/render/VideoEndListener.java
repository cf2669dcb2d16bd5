/*
 * Tears down the shared video player when playback finishes: releases it, clears
 * GameRenderer.videoPlayer and removes the video view.
 */
package app.render;

import android.media.MediaPlayer;
import android.util.Log;

public final class VideoEndListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer p) {
        MediaPlayer player = GameRenderer.videoPlayer;
        player.release();
        GameRenderer.videoPlayer = null;
        GameRenderer.removeVideoView();
        Log.v("Slashers", "VIDEO ENDED:" + GameRenderer.videoName);
    }
}
