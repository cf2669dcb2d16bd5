package app.render;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.save.ButtonGroup;
import game.ActionEffects;
import game.BattleRules;
import game.GameEngine;
import game.GameMenu;
import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import stubs.Ads;
import stubs.Billing;
import stubs.GameServices;

/**
 * The platform on Android: the GLSurfaceView's renderer, which starts the game and runs one game
 * frame per GL frame, plus keys, the system text field, sound (SoundPool), music and video
 * (MediaPlayer). Billing, ads and the achievement and leaderboard service are outside services;
 * they are handed to the stand-ins in the stubs package.
 *
 * Sounds are the assets sounds/ID.ogg, by the game's sound id; music is music/NAME.ogg, and
 * track N is music/N.ogg.
 */
public class GameRenderer extends GameEngine implements GLSurfaceView.Renderer {
    public static GameRenderer instance;
    public static TouchSurfaceView glView;
    public static MediaPlayer musicPlayer;
    public static MediaPlayer videoPlayer;
    public static SoundPool soundPool;
    public static String videoName;
    /**
     * Pixels at the top of the view left out of the game's screen.
     */
    public static int insetHeight;
    /**
     * The view a video plays in, while one does.
     */
    public static View videoView;

    public Activity activity;
    private FrameLayout layout;
    private EditText textField;
    private boolean gameStarted;
    // Work handed from the UI thread to the game, run at the start of the next frame.
    private final ArrayList<Runnable> events = new ArrayList<Runnable>();
    // Game sound id to SoundPool sound id; -1 when the sound has no asset.
    private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();
    private final HashSet<Integer> unloadedGroups = new HashSet<Integer>();
    private String musicName = "";
    private float soundVolume = 1.0f;
    private float musicVolume = 1.0f;

    /**
     * Starts the game on the activity: the key codes of the pads, the screen size, sound, and the
     * TouchSurfaceView with renderer drawing into it, shown as the activity's content. mode is the
     * frame mode (0 for 60 frames a second).
     */
    public void start(Activity activity, GameRenderer renderer, int mode) {
        this.activity = activity;
        context = activity;
        instance = renderer;
        keyLeft = KeyEvent.KEYCODE_DPAD_LEFT;
        keyRight = KeyEvent.KEYCODE_DPAD_RIGHT;
        keyUp = KeyEvent.KEYCODE_DPAD_UP;
        keyDown = KeyEvent.KEYCODE_DPAD_DOWN;
        keyButton1 = KeyEvent.KEYCODE_BUTTON_A;
        keyButton2 = KeyEvent.KEYCODE_BUTTON_B;
        keyButton3 = KeyEvent.KEYCODE_BUTTON_X;
        keyButton4 = KeyEvent.KEYCODE_BUTTON_Y;
        keyL1 = KeyEvent.KEYCODE_BUTTON_L1;
        keyR1 = KeyEvent.KEYCODE_BUTTON_R1;
        keyL2 = KeyEvent.KEYCODE_BUTTON_L2;
        keyR2 = KeyEvent.KEYCODE_BUTTON_R2;
        // The game's own codes for back and menu: 27 is what key bindings store for both.
        keyBack = 27;
        keyMenu = 32;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        dpi = metrics.densityDpi;
        highDensity = metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH;
        networkEnabled = hasNetwork();
        setFrameSkip(mode);
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        layout = new FrameLayout(activity);
        glView = new TouchSurfaceView(activity);
        glView.setRenderer(renderer);
        layout.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
    }

    // ---- the GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        surfaceLost();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glClearColor(0, 0, 0, 1);
        if (!gameStarted) {
            gameStarted = true;
            startGame();
        }
    }

    /**
     * The game's screen is the view below the top inset, 320 by 240 units with y downwards.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.gl = gl;
        gl.glViewport(0, 0, width, height - insetHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 320, 240, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Runs the work the UI thread handed over, then one game frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        this.gl = gl;
        Runnable[] pending;
        synchronized (events) {
            pending = events.toArray(new Runnable[events.size()]);
            events.clear();
        }
        for (Runnable event : pending) {
            event.run();
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        runFrame();
        // QUIT GAME opens screen 16, which has nothing to show: the app closes there.
        if (GameMenu.currentScreen == 16 && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * runFrame runs two steps a frame at frame rate 30 (more at the training speeds) and shows the
     * picture of the last one only (precompute): the steps before it draw nothing.
     */
    @Override
    public void renderFrame(boolean precompute) {
        GL10 frame = gl;
        gl = precompute ? frame : null;
        super.renderFrame(precompute);
        gl = frame;
    }

    /**
     * Reads the options and settings, lays out the touch pad, loads the fonts and the stage data,
     * and opens the title screen; the game's text and data then load over the next frames.
     */
    private void startGame() {
        initOptions();
        // The connected gamepads are counted first: the settings keep keys for each controller.
        resetControls();
        GameMenu.loadSettings();
        setVolumes(GameState.sfxVolumeOption.minCount, GameState.musicVolumeOption.minCount);
        layoutButtons();
        GameMenu.loadFonts();
        ActionEffects.initStageData();
        GameMenu.changeScreen(17);
    }

    private void queue(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
    }

    private void queueChar(final int c) {
        queue(new Runnable() {
            public void run() {
                BattleRules.typeChar(c);
            }
        });
    }

    // ---- keys, from the activity

    // The keyboards that keys came from, in the order of their first key: the first one is pad 0,
    // the second pad 1 (Platform.keyStates); a gamepad that resetControls found is pad 2 or 3, in
    // the order of gamepadIds. processInput gives pad n to the side whose Platform.sideControllers
    // entry is n (SIDE0/SIDE1), so a second keyboard or pad moves fighter 1.
    private final ArrayList<Integer> keyDevices = new ArrayList<Integer>();
    private int keyPad;

    /** The device of the key that the activity hands to handleKeyDown or handleKeyUp next. */
    public void keyDevice(int device) {
        for (int i = 0; i < gamepadIds.length && 2 + i < keyStates.length; i++) {
            if (gamepadIds[i] == device) {
                keyPad = 2 + i;
                return;
            }
        }
        if (!keyDevices.contains(device) && keyDevices.size() < 2) {
            keyDevices.add(device);
        }
        keyPad = Math.max(0, keyDevices.indexOf(device));
    }

    /**
     * While the game takes text, keys type: back and escape cancel (27), enter gives 10, delete 8,
     * and the rest their character. Otherwise a key the game uses is recorded as held. Back and
     * escape (and a pad's select) are the game's key 27, menu and a pad's start its key 32. Returns
     * whether the game took the key.
     */
    public boolean handleKeyDown(int keyCode) {
        if (GameState.inputMode != 0) {
            if (textField != null) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    queue(new GameTickTask(this));
                    return true;
                }
                return false;
            }
            int c = typedChar(keyCode);
            if (c != 0) {
                queueChar(c);
                return true;
            }
        }
        int code = gameKey(keyCode);
        // Menus read only the four buttons, not the back key: on a menu screen back (27) is
        // handed to the game as the action it means there (back, or closing a message), as the
        // touch close button does. While a key is being bound it stays a key.
        if (code == 27 && GameMenu.currentScreen != 0 && GameMenu.pendingKey < 0) {
            queue(new Runnable() {
                public void run() {
                    setButton(0, 27);
                }
            });
        }
        return code < 128 && setKeyState(code, keyPad, true);
    }

    public boolean handleKeyUp(int keyCode) {
        if (GameState.inputMode != 0) {
            if (textField != null) return false;
            if (typedChar(keyCode) != 0) return true;
        }
        int code = gameKey(keyCode);
        return code < 128 && setKeyState(code, keyPad, false);
    }

    private static int gameKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return 27;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_START:
                return 32;
            default:
                return keyCode;
        }
    }

    /** The meta state (shift, caps lock) of the key the activity hands on, so typed letters keep their case. */
    public static int metaState;

    private static int typedChar(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                return 27;
            case KeyEvent.KEYCODE_ENTER:
                return 10;
            case KeyEvent.KEYCODE_DEL:
                return 8;
            default:
                return KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).get(keyCode, metaState);
        }
    }

    // ---- the system text field

    /**
     * With the system keyboard in use (inputLocked), shows a text field over the given part of the
     * screen; what is typed there goes to the game as characters, Done as 10. Returns the field's
     * id, or -1 when the game draws its own keyboard.
     */
    @Override
    public int openTextField(final int x, final int y, final int width, final int height) {
        if (!inputLocked || activity == null) return -1;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (textField == null) {
                    textField = new EditText(activity);
                    textField.setSingleLine(true);
                    textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    textField.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            for (int i = 0; i < count; i++) queueChar(8);
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            for (int i = 0; i < count; i++) queueChar(s.charAt(start + i));
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });
                    textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                            queueChar(10);
                            return true;
                        }
                    });
                    layout.addView(textField);
                }
                float sx = glView.getWidth() / 320.0f;
                float sy = (glView.getHeight() - insetHeight) / 240.0f;
                FrameLayout.LayoutParams place = new FrameLayout.LayoutParams((int) (width * sx), (int) (height * sy));
                place.leftMargin = (int) (x * sx);
                place.topMargin = insetHeight + (int) (y * sy);
                textField.setLayoutParams(place);
                textField.setVisibility(View.VISIBLE);
                textField.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) keyboard.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return 1;
    }

    /**
     * Takes the system text field and keyboard away.
     */
    public void hideTextInput() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (textField == null) return;
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) keyboard.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                layout.removeView(textField);
                textField = null;
            }
        });
    }

    // ---- video

    /**
     * Stops the video that is playing, if any, and takes its view away.
     */
    public static void stopVideo() {
        MediaPlayer player = videoPlayer;
        videoPlayer = null;
        if (player != null) {
            player.release();
        }
        removeVideoView();
    }

    public static void removeVideoView() {
        final View view = videoView;
        videoView = null;
        if (view == null || instance == null || instance.activity == null) return;
        instance.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    // ---- sound and music

    /**
     * The SoundPool id of the game's sound (the asset sounds/ID.ogg), loaded on first use; -1 when
     * sounds are off, its group is unloaded, or there is no such asset.
     */
    public int findSound(int sound) {
        if (soundPool == null || soundVolume <= 0 || unloadedGroups.contains(sound / 1000)) return -1;
        Integer id = sounds.get(sound);
        if (id == null) {
            id = -1;
            try {
                AssetFileDescriptor file = context.getAssets().openFd("sounds/" + sound + ".ogg");
                id = soundPool.load(file, 1);
                // The pool holds its own copy of the descriptor: the sound stays loaded even when
                // closing ours fails (as it does under Robolectric on Java 17).
                file.close();
            } catch (Exception e) {
            }
            sounds.put(sound, id);
        }
        return id;
    }

    @Override
    public void stopChannel(int sound) {
        int id = findSound(sound);
        if (id >= 0) soundPool.stop(id);
    }

    @Override
    public void flushAudio() {
        if (soundPool != null) soundPool.autoPause();
    }

    @Override
    public void setGroupLoaded(int group, boolean loaded) {
        if (loaded) {
            unloadedGroups.remove(group);
            return;
        }
        unloadedGroups.add(group);
        Integer[] ids = sounds.keySet().toArray(new Integer[0]);
        for (Integer sound : ids) {
            if (sound / 1000 == group) {
                int id = sounds.remove(sound);
                if (id >= 0 && soundPool != null) soundPool.unload(id);
            }
        }
    }

    /**
     * Prepares music/NAME.ogg to loop; the music playing stops. An empty name only stops it.
     */
    @Override
    public void playMusic(String name) {
        if (name == null) name = "";
        if (name.equals(musicName) && musicPlayer != null) return;
        stopMusic();
        musicName = name;
        if (name.length() == 0 || context == null) return;
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getAssets().openFd("music/" + name + ".ogg");
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            player.setLooping(true);
            player.setVolume(musicVolume, musicVolume);
            player.prepare();
            musicPlayer = player;
        } catch (Exception e) {
            player.release();
            musicName = "";
        }
    }

    @Override
    public void startMusic() {
        if (musicPlayer != null && !musicPlayer.isPlaying() && musicVolume > 0) musicPlayer.start();
    }

    @Override
    public void setTrackState(int track, int state) {
        if (state == 2) {
            playMusic(String.valueOf(track));
            startMusic();
        } else if (state == 1 && musicName.equals(String.valueOf(track))) {
            stopMusic();
        }
    }

    private void stopMusic() {
        MediaPlayer player = musicPlayer;
        musicPlayer = null;
        musicName = "";
        if (player != null) player.release();
    }

    /**
     * Levels run from 0 (off) to 4 (full). Turning the sounds off stops those playing; turning the
     * music off pauses it, and turning it on again goes on with it.
     */
    @Override
    public void setVolumes(int sounds, int music) {
        soundVolume = sounds / 4.0f;
        musicVolume = music / 4.0f;
        if (soundVolume <= 0) flushAudio();
        if (musicPlayer != null) {
            musicPlayer.setVolume(musicVolume, musicVolume);
            if (musicVolume <= 0 && musicPlayer.isPlaying()) musicPlayer.pause();
            else startMusic();
        }
    }

    // ---- messages

    @Override
    public void showMessage(final String text) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ---- billing, ads and the games service, handed to their stand-ins

    /**
     * Starts buying the item; it counts as bought only when the store reports it paid.
     */
    @Override
    public void purchase(ButtonGroup item) {
        if (item == null) return;
        if (Billing.purchase(item.id)) {
            item.purchased = true;
            item.unlocked = true;
            rememberPurchase(item);
        }
    }

    /**
     * Whether the store reports the item paid; a paid item is marked bought and kept in the
     * preferences.
     */
    @Override
    public boolean applyOption(ButtonGroup item) {
        if (item == null || !Billing.isPurchased(item.id)) return false;
        item.purchased = true;
        item.unlocked = true;
        rememberPurchase(item);
        return true;
    }

    /**
     * Marks every item the store reports paid as bought; a newly bought one raises unlockNotice.
     */
    @Override
    public void checkUnlocks() {
        for (int i = 0; i < ButtonGroup.ALL_ITEMS.length; i++) {
            ButtonGroup item = ButtonGroup.ALL_ITEMS[i];
            if (!item.purchased && applyOption(item)) {
                unlockNotice = true;
            }
        }
    }

    /**
     * Action 0 asks the store again which items are paid.
     */
    @Override
    public void performAction(int action, int argument) {
        if (action == 0) {
            checkUnlocks();
        } else {
            log("performAction " + action + " " + argument);
        }
    }

    private void rememberPurchase(ButtonGroup item) {
        if (context == null) return;
        SharedPreferences store = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
        store.edit().putBoolean(item.id, true).apply();
    }

    /**
     * Shows an interstitial ad when one is ready; returns whether one was shown.
     */
    @Override
    public boolean configureDisplay(boolean rewarded, int kind) {
        return Ads.show(rewarded, kind);
    }

    @Override
    public void request(boolean rewarded, int kind) {
        Ads.show(rewarded, kind);
    }

    @Override
    public void refresh(boolean rewarded, int placement) {
        Ads.refresh(rewarded, placement);
    }

    @Override
    public void setAudioState(boolean on, int mode) {
        Ads.setAudioState(on, mode);
    }

    @Override
    public void reportAchievement(int id, int progress) {
        GameServices.reportAchievement(id, progress);
    }

    @Override
    public void submitScore(int board, int score) {
        GameServices.submitScore(board, score);
    }

    @Override
    public void showOverlay() {
        GameServices.showOverlay(-1);
    }

    /**
     * Opens the service's screen: 0 the achievements, 1 the leaderboards.
     */
    @Override
    public void selectMode(int mode) {
        GameServices.showOverlay(mode);
    }
}
