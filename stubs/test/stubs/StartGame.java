// START RUNNER (issue 6): starts the game under Robolectric as a user opens the app (the launcher activity
// galridor.SlashersGPActivity), does the GL thread's part with FrameDriver and StubGL10, and plays actions read
// from a file or from standard input, one a line. After each action it prints what the screen shows: the screen
// number, the active menu's items and selection, any message or dialog text, a fight's health, places, rounds won, clock and
// winner, how many textures and quads the last frame drew, and the strings it wrote (each as the game's text
// drawing, GameEngine.drawText, got it).
// With -Dfiles=DIR the game's files are kept in DIR from one start to the next. With -Dgamepad=true the stand-in
// gamepad (Gamepad) is connected from the start, and key2's keys come from it. Actions:
//   tap X Y         a finger down and up at X,Y in the game's 320x240 coordinates, on the TouchSurfaceView
//   key NAME|CODE   a key pressed and released through the activity (key ENTER, key DPAD_UP, key BACK, key 66)
//   key2 NAME|CODE  the same from a second keyboard device (in 2 PLAYERS it moves fighter 1)
//   text STRING     typed text: into the text field if one is shown, else as key presses
//   done            the soft keyboard's Done key on the text field that is shown
//   wait N          N frames (about 60 a second)
//   pause, resume   the app leaves / comes back to the foreground (onPause, onResume, window focus)
//   show            print the screen again
//   peek CLASS.FIELD  print a static field of the game, and on through its fields and array indexes
//   server ACTION   with -Dserver=stub, a player the stand-in game server plays itself acts (see GameServer):
//                   server player NAME [CC] | server say NAME CHANNEL TEXT | server challenge NAME TO |
//                   server room NAME ROOMNAME [PASSWORD] | server join NAME OWNER [PASSWORD] (into OWNER's room) |
//                   server result WINNER LOSER (a match between two of its players) |
//                   server account NAME PASSWORD [EMAIL] (an account registered before)
// Blank lines and lines starting with # are skipped. Input: the file named by -Dinput=FILE or the first argument
// of main(); standard input when neither is given (or it is "-"). Display size: -Dqualifiers=... (Robolectric).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {
    /** Frames a finger or a key stays down. */
    static final int HOLD = 4;
    static final long FRAME_MS = 16;

    ActivityController<? extends Activity> controller;
    Activity activity;
    StubGL10 gl;
    FrameDriver driver;
    String lastToast;
    /** The stand-in game server, started by open() when -Dserver=stub is given (or by a test). */
    public GameServer server;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("input", args[0]);
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartGame.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String input = System.getProperty("input", "-");
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers);
        BufferedReader in = input.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Paths.get(input));
        try {
            open();
        } catch (RuntimeException | Error e) {
            crashed("start", e);
            throw e;
        }
        show("start");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                act(line);
            } catch (BadAction e) {
                System.out.println("> " + line + "\n? " + e.getMessage());
                continue;
            } catch (RuntimeException | Error e) {
                crashed(line, e);
                throw e;
            }
            show(line);
        }
        System.out.println("end");
    }

    /** Opens the app as a user does and draws its first frame. */
    public void open() throws Exception {
        keepFiles();
        if (Boolean.getBoolean("gamepad")) Gamepad.connect();
        // Robolectric's MediaPlayer plays only media it has been told of: here every file the game opens, each
        // a day long, as its looping doubles the pending playback events at each end of the file (its handler
        // schedules the next event after the restart that the end's event has scheduled already).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        controller = Robolectric.buildActivity(Class.forName("galridor.SlashersGPActivity").asSubclass(Activity.class)).setup();
        activity = controller.get();
        gl = new StubGL10();
        Class.forName("game.GameEngine").getField("textListener").set(null, (Consumer<String>) s -> gl.frame.texts.add(s));
        driver = new FrameDriver((GLSurfaceView.Renderer) get("galridor.SlashersGPActivity", "activeGame"),
                (View) get("app.render.GameRenderer", "glView"), gl);
        frames(1);
        if ("stub".equals(System.getProperty("server"))) startServer();
    }

    /**
     * With -Dfiles=DIR the app's files directory is DIR (made if missing), so the game reads there what an earlier
     * start saved and keeps there what this one saves: the directory Robolectric makes for each start is replaced
     * by a link to DIR (its clean-up at the end removes the link only).
     */
    static void keepFiles() throws Exception {
        String keep = System.getProperty("files");
        if (keep == null) return;
        Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        Path dir = Files.createDirectories(Paths.get(keep)).toAbsolutePath();
        if (Files.isSymbolicLink(files) && Files.readSymbolicLink(files).equals(dir)) return;
        Files.delete(files);
        Files.createSymbolicLink(files, dir);
    }

    /**
     * Starts the stand-in game server on a free port of 127.0.0.1 and points the game at it. The version check
     * (a thread the activity starts) sets the server port from the version file or its default first, so this
     * waits for it to end (GameEngine.loadFlags bit 0).
     */
    public GameServer startServer() throws Exception {
        server = GameServer.start(0);
        for (int i = 0; i < 500 && (((Number) get("game.GameEngine", "loadFlags")).intValue() & 1) != 0; i++) Thread.sleep(10);
        Class.forName("app.debug.ServerConfig").getField("defaultPort").setInt(null, server.port());
        return server;
    }

    /** Says that the game crashed on the action, and where; the run then ends with the exception. */
    static void crashed(String line, Throwable e) {
        System.out.println("> " + line + "\n! the game crashed: " + e + "\n    at " + e.getStackTrace()[0]);
    }

    public void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": {
                float[] xy = numbers(arg, 2, "tap X Y");
                tap(xy[0], xy[1]);
                break;
            }
            case "key":
                key(keyCode(arg));
                break;
            case "key2":
                key(keyCode(arg), SECOND_KEYBOARD);
                break;
            case "text":
                text(arg);
                break;
            case "done":
                done();
                break;
            case "wait":
                frames((int) numbers(arg, 1, "wait N")[0]);
                break;
            case "pause":
                controller.pause();
                controller.windowFocusChanged(false);
                frames(1);
                break;
            case "resume":
                controller.resume();
                controller.windowFocusChanged(true);
                frames(1);
                break;
            case "show":
                break;
            case "peek": {
                // peek CLASS.FIELD: print a static field of the game (e.g. peek game.GameState.menuState),
                // and on through fields and array indexes (peek game.GameState.fighters.1.ai.difficulty)
                String[] path = arg.trim().split("\\.");
                int k = path.length - 1;
                while (k > 1 && get(String.join(".", Arrays.copyOf(path, k)), path[k]) == null) k--;
                if (k < 1) throw new BadAction("usage: peek CLASS.FIELD[.FIELD|.INDEX...]");
                Object v = get(String.join(".", Arrays.copyOf(path, k)), path[k]);
                while (++k < path.length && v != null) {
                    v = v.getClass().isArray() ? Array.get(v, Integer.parseInt(path[k])) : get(v, path[k]);
                }
                System.out.println("peek " + arg.trim() + " = " + text(v));
                break;
            }
            case "server":
                serverAction(arg);
                frames(1);
                break;
            default:
                throw new BadAction("unknown action " + w[0] + " (tap, key, text, done, wait, pause, resume, show, server)");
        }
    }

    void serverAction(String arg) throws BadAction {
        if (server == null) throw new BadAction("no stand-in server (run with -Dserver=stub)");
        String[] w = arg.trim().split("\\s+", 4);
        try {
            switch (w[0]) {
                case "player":
                    server.addPlayer(w[1], w.length > 2 ? w[2] : "US");
                    return;
                case "say":
                    server.say(w[1], w[2], w[3]);
                    return;
                case "challenge":
                    server.challenge(w[1], w[2]);
                    return;
                case "room":
                    server.makeRoom(w[1], w[2], w.length > 3 ? w[3] : "");
                    return;
                case "join":
                    server.join(w[1], w[2], w.length > 3 ? w[3] : null);
                    return;
                case "result":
                    server.result(w[1], w[2]);
                    return;
                case "account":
                    server.register(w[1], w[2], w.length > 3 ? w[3] : "");
                    return;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            throw new BadAction("server " + arg + ": " + e);
        }
        throw new BadAction("usage: server player NAME [CC] | say NAME CHANNEL TEXT | challenge NAME TO | room NAME ROOMNAME [PASSWORD] | join NAME OWNER [PASSWORD] | result WINNER LOSER | account NAME PASSWORD [EMAIL]");
    }

    /** A line that is no action: reported, and the run goes on. */
    static class BadAction extends Exception {
        BadAction(String message) {
            super(message);
        }
    }

    static float[] numbers(String arg, int n, String usage) throws BadAction {
        String[] w = arg.trim().split("\\s+");
        if (w.length != n) throw new BadAction("usage: " + usage);
        float[] v = new float[n];
        try {
            for (int i = 0; i < n; i++) v[i] = Float.parseFloat(w[i]);
        } catch (NumberFormatException e) {
            throw new BadAction("usage: " + usage);
        }
        return v;
    }

    /** Runs n frames of the GL thread; the main thread's messages run alongside, as on a device. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            driver.frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    // ---- input as a user gives it

    /** TouchSurfaceView maps view x to x*320/width and view y to (y-inset)*240/(height-inset); this is its inverse. */
    void tap(float x, float y) throws Exception {
        View view = driver.view;
        float inset = ((Number) get("app.render.GameRenderer", "insetHeight")).floatValue();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float wx = at[0] + x * view.getWidth() / 320f;
        float wy = at[1] + inset + y * (view.getHeight() - inset) / 240f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, wx, wy);
        frames(HOLD);
        touch(down, MotionEvent.ACTION_UP, wx, wy);
        frames(1);
    }

    void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    static int keyCode(String name) throws BadAction {
        if (name.matches("\\d+")) return Integer.parseInt(name);
        String field = name.toUpperCase().startsWith("KEYCODE_") ? name.toUpperCase() : "KEYCODE_" + name.toUpperCase();
        try {
            return KeyEvent.class.getField(field).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new BadAction("no key " + name + " (a KeyEvent.KEYCODE_ name or a number)");
        }
    }

    /** The device id of key2's keyboard; key's events come from the virtual keyboard (-1). */
    static final int SECOND_KEYBOARD = 2;

    void key(int code, int device) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0, 0, device, 0));
        frames(HOLD);
        activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, device, 0));
        frames(1);
    }

    void key(int code) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        frames(HOLD);
        activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        frames(1);
    }

    /** The text field shown in the activity or in a dialog of it, or null. */
    EditText textField() {
        EditText field = findEditText(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (field == null && dialog != null && dialog.isShowing())
            field = findEditText(dialog.getWindow().getDecorView());
        return field;
    }

    void done() throws BadAction {
        EditText field = textField();
        if (field == null) throw new BadAction("no text field is shown");
        field.onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);
        frames(1);
    }

    /** Into a shown text field as a soft keyboard commits it; with none shown, as key presses. */
    void text(String s) {
        EditText field = textField();
        if (field != null) {
            field.requestFocus();
            field.onCreateInputConnection(new EditorInfo()).commitText(s, 1);
            frames(1);
            return;
        }
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(s.toCharArray());
        if (events == null) {
            activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), s, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
            frames(1);
            return;
        }
        for (KeyEvent e : events) {
            activity.dispatchKeyEvent(e);
            frames(1);
        }
    }

    static EditText findEditText(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    // ---- what the screen shows

    void show(String action) throws Exception {
        StringBuilder out = new StringBuilder();
        out.append("> ").append(action).append('\n');
        out.append("screen ").append(get("game.GameMenu", "currentScreen"));
        out.append(driver.hasSurface() ? "" : "   (no surface: the view is hidden, no frame is drawn)").append('\n');
        Object menu = get("game.GameMenu", "activeMenu");
        if (menu != null) menu(out, menu);
        Object dialogText = get("game.GameState", "dialogText");
        if (dialogText != null) {
            out.append("dialog: ").append(text(dialogText));
            Object buttons = get("game.GameState", "dialogButtonCount");
            if (buttons instanceof Number && ((Number) buttons).intValue() > 0) {
                out.append("   [").append(buttons).append(" buttons");
                Object labels = get("game.GameState", "menuLabels");
                for (int i = 0; labels != null && i < ((Number) buttons).intValue() && i < Array.getLength(labels); i++)
                    out.append(i == 0 ? ": " : " / ").append(text(Array.get(labels, i)));
                out.append(", selected ").append(get("game.GameState", "dialogSelection")).append(']');
            }
            out.append('\n');
        }
        line(out, "message: ", get("game.GameState", "statusMessage"));
        line(out, "status: ", get("app.debug.ServerConnection", "statusText"));
        Object state = get("game.GameState", "instance");
        if (state == null) state = get("game.GameState", "current");
        Object input = state == null ? null : get(state, "inputText");
        if (input == null && state != null) input = get(state, "chatText");
        if (input != null) out.append("text entry: ").append(text(get(state, "inputPrompt"))).append(" [").append(text(input)).append("]\n");
        buttons(out);
        fight(out);
        online(out);
        android(out);
        out.append("gl: frame ").append(gl.frameCount).append(": ").append(gl.lastFrame.quads()).append(" quads in ")
                .append(gl.lastFrame.drawCalls).append(" draw calls, ").append(gl.lastFrame.texturesDrawn.size()).append(" textures:");
        for (int name : gl.lastFrame.texturesDrawn) out.append(' ').append(textureName(name));
        out.append(" (").append(gl.textures.size()).append(" loaded)\n");
        if (!gl.lastFrame.texts.isEmpty()) {
            out.append("text:");
            for (String t : gl.lastFrame.texts) out.append(' ').append(text((Object) t));
            out.append('\n');
        }
        if (Boolean.getBoolean("glcalls")) out.append("gl calls: ").append(gl.lastFrame.calls).append('\n');
        if (Boolean.getBoolean("glcalls") && !gl.lastFrame.tints.isEmpty()) {
            out.append("gl tints:");
            for (Map.Entry<Integer, String> t : gl.lastFrame.tints.entrySet()) out.append(' ').append(textureName(t.getKey())).append(" (").append(t.getValue()).append(')');
            out.append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    /** The menu's title, items and selection. */
    void menu(StringBuilder out, Object menu) throws Exception {
        Object title = get(menu, "title");
        Object items = get(menu, "items");
        int count = intOf(get(menu, "itemCount"), items == null ? 0 : Array.getLength(items));
        int selected = intOf(get(menu, "selectedIndex"), -1);
        out.append("menu");
        if (title != null) out.append(' ').append(text(title));
        out.append(" (").append(count).append(" items, selected ").append(selected).append(")\n");
        for (int i = 0; items != null && i < count && i < Array.getLength(items); i++)
            out.append(i == selected ? "  > " : "    ").append(item(Array.get(items, i))).append('\n');
    }

    /**
     * A menu row (app.save.Link, as MenuScreen reads it): its label; with options (maxCount > 0) the chosen one,
     * minCount; a row with maxCount -1 is locked.
     */
    String item(Object link) throws Exception {
        if (link == null || field(link.getClass(), "ref") == null) return text(link);
        String label = text(get(link, "ref"));
        Object options = get(link, "options");
        int chosen = intOf(get(link, "minCount"), -1);
        int max = intOf(get(link, "maxCount"), 0);
        if (max > 0 && options != null && chosen >= 0 && chosen < Array.getLength(options))
            label += ": " + text(Array.get(options, chosen));
        if (max == -1) label += " (locked)";
        return label;
    }

    /**
     * The game's name of a GL texture: the renderer keeps the GL name of texture id in textureNames[id], and
     * Platform.glyphs[id] (app.save.Label) has its file name. Copies made for a colour transform show as "#name".
     */
    String textureName(int glName) throws Exception {
        Object names = get(driver.renderer, "textureNames");
        Object labels = get("game.Platform", "glyphs");
        for (int id = 0; names != null && labels != null && id < Array.getLength(names); id++) {
            Object label = Array.get(labels, id);
            if (Array.getInt(names, id) == glName && label != null && get(label, "name") != null) return String.valueOf(get(label, "name"));
        }
        return "#" + glName;
    }

    /** The action buttons (sprites 40..45) that are shown, with their labels: the list screens' buttons. */
    void buttons(StringBuilder out) throws Exception {
        Object pool = get("game.Sprite", "pool");
        StringBuilder b = new StringBuilder();
        for (int i = 40; pool != null && i < 46; i++) {
            Object sprite = Array.get(pool, i);
            if (sprite != null && intOf(get(sprite, "state"), -1) >= 0 && get(sprite, "text") != null)
                b.append(b.length() == 0 ? "" : " / ").append(i).append(' ').append(text(get(sprite, "text")));
        }
        if (b.length() > 0) out.append("buttons: ").append(b).append('\n');
    }

    /**
     * On the fight screen (0) and the match results (4, 22): each side's health, place and rounds won (the HUD draws these
     * as bars and stars, not as text), of how many, the clock, and the winner of the round or match once there is
     * one (2 is a draw).
     */
    void fight(StringBuilder out) throws Exception {
        int screen = intOf(get("game.GameMenu", "currentScreen"), -1);
        Object fighters = get("game.GameState", "fighters");
        Object state = get("game.GameState", "instance");
        if ((screen != 0 && screen != 4 && screen != 22) || fighters == null || state == null) return;
        Object f0 = Array.get(fighters, 0), f1 = Array.get(fighters, 1);
        out.append(String.format("fight: health %.0f / %.0f, at x %.0f / %.0f, rounds won %s / %s of %s, clock %.0f", get(f0, "speed"),
                get(f1, "speed"), get(Array.get(get(f0, "slots"), 0), "posX"), get(Array.get(get(f1, "slots"), 0), "posX"),
                get(f0, "rank1"), get(f1, "rank1"), get(state, "roundCount"), get(state, "hintValue")));
        if (intOf(get(state, "winner"), -1) >= 0) out.append(", winner ").append(get(state, "winner"));
        out.append('\n');
    }

    /** With a session open: the player's name and state (OFFLINE..SPECTATING), room mode, match phase, opponent. */
    void online(StringBuilder out) throws Exception {
        if (get("app.debug.ServerConnection", "transport") == null) return;
        Object me = get("app.debug.ServerConnection", "localPlayer");
        Object opponent = get("app.debug.ServerConnection", "opponent");
        int state = intOf(get(me, "rankGroup"), 0);
        String[] states = {"OFFLINE", "CONNECTING", "ONLINE", "CHALLENGED", "READY", "MATCH", "BUSY", "SPECTATING"};
        out.append("online: ").append(text(get(me, "name"))).append(' ').append(state >= 0 && state < states.length ? states[state] : "" + state)
                .append(", room mode ").append(get("app.debug.ServerConnection", "mode"))
                .append(", phase ").append(get("app.debug.ServerConnection", "phase"));
        if (get(opponent, "remoteAddress") != null) out.append(", opponent ").append(text(get(opponent, "name")));
        out.append('\n');
        // each chat channel with its newest line
        Object channels = get("game.GameState", "chatChannels");
        for (int i = 0; channels instanceof java.util.List && i < ((java.util.List<?>) channels).size(); i++) {
            Object channel = ((java.util.List<?>) channels).get(i);
            int lines = intOf(get(channel, "lineCount"), 0);
            if (lines > 0) out.append("chat ").append(text(get(channel, "name"))).append(": ")
                    .append(text(Array.get(get(channel, "lines"), lines - 1))).append('\n');
        }
    }

    /** Android's own dialogs and toasts, if the game shows any. */
    void android(StringBuilder out) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder t = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), t);
            out.append("android dialog:").append(t).append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("toast: ").append(toast).append('\n');
        lastToast = toast;
    }

    static void texts(View v, StringBuilder t) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) t.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), t);
    }

    static void line(StringBuilder out, String label, Object value) {
        if (value != null) out.append(label).append(text(value)).append('\n');
    }

    /** Game text on one line: its \r line breaks shown as " / ". Interned names show their (translated) text. */
    static String text(Object o) {
        if (o == null) return "-";
        if (!(o instanceof CharSequence)) {
            Object s = null;
            try {
                s = get(o, "canonical");
                if (s == null) s = get(o, "text");
            } catch (Exception e) {
                s = null;
            }
            if (s != null) o = s;
        }
        return '"' + o.toString().replace("\r\n", " / ").replace('\r', '\n').replace("\n", " / ") + '"';
    }

    static int intOf(Object o, int otherwise) {
        return o instanceof Number ? ((Number) o).intValue() : otherwise;
    }

    // ---- the game's fields, read by name: a missing one reads as null

    static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** A static field of the named class. */
    static Object get(String className, String name) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        Field f = field(c, name);
        return f == null ? null : f.get(null);
    }

    /** A field of an object. */
    static Object get(Object target, String name) throws Exception {
        Field f = field(target.getClass(), name);
        return f == null ? null : f.get(target);
    }
}
