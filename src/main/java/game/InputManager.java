package game;

import android.view.InputDevice;

import java.util.Arrays;

/**
 * Looks at the input devices attached to the system.
 */
public class InputManager {

    /**
     * The number of connected game controllers: devices that report gamepad or joystick input.
     */
    public static int connectedCount() {
        return gamepadIds().length;
    }

    /**
     * The device ids of the connected game controllers, in the system's order.
     */
    public static int[] gamepadIds() {
        int count = 0;
        int[] ids = InputDevice.getDeviceIds();
        int[] found = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if (device == null) continue;
            int sources = device.getSources();
            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                found[count++] = ids[i];
            }
        }
        return Arrays.copyOf(found, count);
    }
}
