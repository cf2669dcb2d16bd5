/*
 * Hosts the game. onCreate builds the GameRenderer, resets the mute, pause and FPS flags, and
 * loads version info on a background thread while starting the renderer. Key events go to the
 * renderer with their device id, and fall back to default handling when it does not handle them.
 * onPause hides the GL view, pauses music and releases any video; regaining window focus makes the
 * view visible again.
 */
package galridor;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.debug.ServerConnection;
import app.render.GameRenderer;
import game.GameEngine;
import game.GameState;

public class SlashersGPActivity extends Activity 
{
    public static GameRenderer activeGame;

    @Override
    public void onPause()
    {
        GameRenderer.glView.setVisibility(View.GONE);
        super.onPause();
        if ((GameRenderer.musicPlayer != null) && GameRenderer.musicPlayer.isPlaying())
        {
            GameRenderer.musicPlayer.pause();
        }

        if (GameRenderer.videoPlayer != null) 
        {
            GameRenderer.videoPlayer.release(); 
            GameRenderer.videoPlayer = null;
        }

        if (ServerConnection.phase != 0)
        {
	        // While a server connection phase is active, the last-event time is reset to the
	        // current time.
	        ServerConnection.lastEventMillis = ServerConnection.nowMillis;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        activeGame = new GameRenderer();

        GameState.muted = false;
        GameEngine.paused = false;
        GameState.showFps = false;

        // Bit 0 of loadFlags is set before the background thread starts and cleared by that thread
        // once version info has loaded, so it marks the load as pending.
        GameEngine.loadFlags = (byte)(GameEngine.loadFlags | 1);
		
      new Thread(new Runnable(){public void run(){ServerConnection.loadVersionInfo(); GameEngine.loadFlags = (byte)(GameEngine.loadFlags & 0xFFFFFFFE);}}).start(); 

        // Start the game on this activity
        activeGame.start(this, activeGame, 0);

        // application options
        GameEngine.applyOptionFlags("MT");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        GameRenderer.metaState = event.getMetaState();
        // The device id is recorded before the key code is handled.
        activeGame.keyDevice(event.getDeviceId());
        if (activeGame.handleKeyDown(keyCode) == true)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        activeGame.keyDevice(event.getDeviceId());
        if (activeGame.handleKeyUp(keyCode) == true)
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            if (GameRenderer.glView.getVisibility() == View.GONE)
            {
                GameRenderer.glView.setVisibility(View.VISIBLE);
            }
        }
    }
}
