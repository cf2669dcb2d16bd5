// STAND-IN (issue 22): a gamepad, a device these machines lack. connect() registers with Android's InputManager
// (Robolectric's shadow of it) an input device with a gamepad source, under the device id of the start runner's
// second keyboard (StartGame.SECOND_KEYBOARD), so that the keys key2 sends come from a gamepad. It has no sticks and
// sends nothing by itself; the game finds it as a device finds a connected pad (InputDevice.getDeviceIds). The start
// runner connects it before the app starts with -Dgamepad=true; a test may connect it at any time.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import org.robolectric.RuntimeEnvironment;

public class Gamepad {
    /** Connects the pad; its keys are those of key2's device id. */
    public static InputDevice connect() {
        InputDevice pad = new InputDevice.Builder().setId(StartGame.SECOND_KEYBOARD).setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
        return pad;
    }
}
