package app.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import app.debug.ServerConnection;
import game.BattleAi;
import game.GameState2;
import game.GameEngine;
import game.GameLoader;
import game.GameMenu;
import game.GameState;
import game.MenuScreen;
import game.TrainingHud;

// Surface view that translates Android touch events into GameEngine button states.
public class TouchSurfaceView extends GLSurfaceView {

    static {
        // MotionEvent action names, indexed by action code (unused).
        String[] actionNames = { "DOWN", "UP", "MOVE", "3", "4", "POINTER_DOWN", "POINTER_UP" };
    }

    public TouchSurfaceView(Context context) {
        super(context);
        GameLoader.platform = GameRenderer.instance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scaledX;
        float scaledY;
        // The low byte is the action code; masking drops the pointer index that POINTER_DOWN and
        // POINTER_UP carry above it.
        int touchAction = event.getAction() & 0xFF;

        // Only DOWN, UP, MOVE, POINTER_DOWN and POINTER_UP are handled; CANCEL and any other
        // action are left unconsumed.
        if (touchAction != 5 &&
            touchAction != 6 &&
            touchAction != 0 &&
            touchAction != 1 &&
            touchAction != 2) {
            return false;
        }

        // Swallow touches while BattleAi.comboPending is set on menu screen 0.
        if (BattleAi.comboPending && GameMenu.currentScreen == 0) {
            return true;
        }

        // Decode event type into: isUp, changedIndex
        boolean isUp = false;
        int changedIndex = -1;
        // changedIndex is the pointer that went down or up; the first and last touch always use
        // index 0, and MOVE leaves it at -1.
        if (touchAction == 5) {
            changedIndex = event.getActionIndex();
        } else if (touchAction == 6) {
            isUp = true;
            changedIndex = event.getActionIndex();
        } else if (touchAction == 1) {
            isUp = true;
            changedIndex = 0;
        } else if (touchAction == 0) {
            changedIndex = 0;
            if (GameRenderer.videoPlayer != null) {
                // Any first touch interrupts a playing video.
                GameRenderer.stopVideo();
            }
        }

        // Convert pointer coordinates to game space and store in engine's pointer arrays.
        int pointerCount = event.getPointerCount();
        for (int p = 0; p < pointerCount; p++) {
            // Maps into a 320x240 space, with y measured below the top inset. Example: width 960
            // and x 480 give 160; height 720, inset 120 and y 360 give 96.
            scaledX = (event.getX(p) * 320.0f) / (float) getWidth();
            scaledY = ((event.getY(p) - (float) GameRenderer.insetHeight) * 240.0f)
                    / (float) (getHeight() - GameRenderer.insetHeight);
            // Pointer ids wrap into 16 slots, so touchX, touchY and slotOwners need at least
            // 16 entries.
            int slot = event.getPointerId(p) & 0x0F;
            GameEngine.touchIds[p] = slot;
            // On release the slot keeps its last position.
            if (!isUp) {
                GameEngine.touchX[slot] = scaledX;
                GameEngine.touchY[slot] = scaledY;
            }
        }

        // Derive press / release flags from the action.
        int pressHandled = 0;
        int releaseHandled = 0;
        if (touchAction == 5) {
            pressHandled = 1;
        } else if (touchAction == 6) {
            releaseHandled = 1;
        } else if (touchAction == 1) {
            releaseHandled = 1;
            changedIndex = 0;
        } else if (touchAction == 0) {
            pressHandled = 1;
            changedIndex = 0;
        }

        scaledX = GameEngine.touchX[GameEngine.touchIds[0]];
        scaledY = GameEngine.touchY[GameEngine.touchIds[0]];

        int touchSlot = 0;

        // Scrollbar drag: right-side strip (x > 280) near the slider thumb.
        if (GameState.menuState == 1 && scaledX > 280.0f) {
            float sliderY = GameEngine.hudY;
            // The thumb is 90 units tall; dragging inside it sets the grab offset from its top and
            // consumes the event. Example: top 50 and y 80 give 30.
            if (scaledY > sliderY && scaledY < sliderY + 90.0f && releaseHandled == 0) {
                GameEngine.hudOffset = scaledY - sliderY;
                return true;
            }
        }

        // On press or release, latch event type, index and pointer count.
        if (pressHandled != 0 || releaseHandled != 0) {
            // MOVE never overwrites the latched press or release.
            GameEngine.touchAction = touchAction;
            GameEngine.touchPointer = changedIndex;
            GameEngine.touchPointerCount = pointerCount;
        }

        // Only MOVE events reach this block.
        if (releaseHandled == 0 && pressHandled == 0 && !GameMenu.isScreen(0)) {
            // Dragging scrolls the active menu.
            if (GameState.scrollEnabled && GameMenu.activeMenu != null && ServerConnection.statusText == null) {
                MenuScreen menu = GameMenu.activeMenu;
                // prevTouchY lags two samples, so velocity is half the change over two moves: y
                // 100, 110, 120 gives 10.
                menu.scrollVelocity = (int) ((scaledY - menu.prevTouchY) * 0.5f);
                float range = menu.maxScroll;
                if (range > 0.0f) {
                    // The offset stays within -1.1 × range and 0, allowing 10% overscroll; range
                    // 200 permits down to -220. With no range the offset is left unchanged.
                    menu.scrollOffset = Math.min(Math.max(menu.scrollOffset + menu.scrollVelocity, -range * 11.0f / 10.0f), 0.0f);
                } else {
                    menu.scrollVelocity = 0.0f;
                }
                menu.prevTouchY = menu.touchY;
                menu.touchY = scaledY;
            }
            // Moves stop here unless menu 12 is selected, in which case they go on to the button
            // hit test.
            if (!GameMenu.isScreen(12)) {
                return true;
            }
        }

        int localPlayerIdx = 0;
        // Offline the local fighter is 0; a negative online index skips all button handling but
        // still consumes the event.
        if (ServerConnection.phase > 0) {
            localPlayerIdx = ServerConnection.localPlayer.slot;
        }

        if (localPlayerIdx >= 0) {
            GameState2 player = GameState.fighters[localPlayerIdx];

            // Hit-test the HUD strip in the local player's half of the screen.
            if (GameEngine.touchMode && player != null && !player.active &&
                    scaledX > (float)(localPlayerIdx * 160) && scaledX < (float)((localPlayerIdx + 1) * 160)) {
                // Player 0 owns x 0 to 160 and player 1 owns 160 to 320; the strip is 28 units
                // tall from baseY.
                int y = TrainingHud.baseY;
                if (scaledY > (float) y && scaledY < (float) (y + 0x1C)) {
                    GameEngine.buttonFlags[0] = 0;
                    // Any touch in the strip clears the buttons; only a press with a negative page
                    // sets a combo. Example: comboSlot 3 gives 0xB | 0x4 = 0xF.
                    if (pressHandled != 0 && player.page < 0) {
                        // Bitmask encoding: 0xB | (1 << (comboSlot-1))
                        GameEngine.buttonFlags[0] = 0xB | (1 << (player.comboSlot - 1));
                    }
                    return true;
                }
            }

            // Multi-touch hit-test of the on-screen buttons.
            float hitScale = GameEngine.sizeScaleX * GameEngine.uiScale;
            for (int p = 0; p < pointerCount; p++) {
                int slot = GameEngine.touchIds[p] & 0x0F;
                scaledX = GameEngine.touchX[slot];
                scaledY = GameEngine.touchY[slot];
                int hit0 = 0;
                int hit1 = 0;
                int hit2 = 0;
                if (!isUp && GameEngine.touchMode) {
                    // Hit boxes are tested relative to the vertical centre, y 120.
                    float relY = scaledY - 120.0f;
                    hit0 = GameEngine.findHitBox(scaledX, relY, hitScale, 0);
                    hit1 = GameEngine.findHitBox(scaledX, relY, hitScale, 1);
                    hit2 = GameEngine.findHitBox(scaledX, relY, hitScale, 2);
                }

                // hit0 replaces the 0xF0 group and hit1 the 0x0F group; slotOwners records which
                // group a pointer owns, -1 for none. A free pointer claims group 0 before group 1.
                // Once owned, the group follows the pointer even after it slides off, where a hit
                // of 0 empties it. hit2 overwrites the whole state.
                if (!isUp) {
                    if (hit2 > 0) {
                        GameEngine.buttonFlags[0] = hit2;
                    } else if (GameEngine.slotOwners[slot] < 0 && hit0 > 0) {
                        GameEngine.slotOwners[slot] = 0;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] & ~0xF0;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] | hit0;
                    } else if (GameEngine.slotOwners[slot] == 0) {
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] & ~0xF0;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] | hit0;
                    } else if (GameEngine.slotOwners[slot] < 0 && hit1 > 0) {
                        GameEngine.slotOwners[slot] = 1;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] & ~0x0F;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] | hit1;
                    } else if (GameEngine.slotOwners[slot] == 1) {
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] & ~0x0F;
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] | hit1;
                    }
                } else if (p == changedIndex) {
                    int btn = GameEngine.slotOwners[slot];
                    if (btn >= 0) {
                        // -241 is ~0xF0 and -16 is ~0x0F, so the lifted pointer clears only the
                        // group it owned, then frees its slot.
                        GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot]
                                & (btn == 0 ? -241 : -16);
                        GameEngine.slotOwners[slot] = -1;
                    }
                    // -769 is ~0x300, so bits 8 and 9 clear whenever the changed pointer lifts,
                    // whether or not it owned a group.
                    GameEngine.buttonFlags[touchSlot] = GameEngine.buttonFlags[touchSlot] & -769;
                }
            }

            return true;
        }

        return true;
    }
}
