package game;

import app.save.InternedName;
import app.save.Link;

/**
 * One menu list on the 320x240 screen: a titled box of rows (app.save.Link items), a selection, a
 * vertical scroll and the touch/key handling that turns a row into its action id. The open one is
 * GameMenu.activeMenu; Platform.renderFrame calls its update() once per frame while a menu screen
 * is up, which scrolls, draws the UI sprites, the rows and the server banners of the screen. Rows follow Link: maxCount > 0 means
 * the row has options and minCount is the chosen one; otherwise minCount is the action id, and the
 * row acts while maxCount is 0 or -1 (-1 is a locked row whose action shows why).
 */
public class MenuScreen {
    // The menu last given items for each screen id by setItems; GameMenu.resetScreen opens it.
    public static MenuScreen[] screens = new MenuScreen[40];

    public InternedName title;
    public float left;
    public float top;
    public float width;
    public float height;
    public float rowHeight;
    public float textScale;
    // Text alignment passed to the text drawer: 2 keeps rows left, 3 centres them.
    public int align;

    public Link[] items;
    public int itemCount;
    public int selectedIndex;
    public int lastSelected;
    // Screen that the Back row (-6) opens: the screen that was showing when the items were set.
    public int backScreen = 1;

    // Scroll offset of the rows, 0 at the top and down to -maxScroll.
    public float scrollOffset;
    public float scrollVelocity;
    public float maxScroll;

    // Touch state: Platform writes the press (startX/startY/lastY) and clears it on release,
    // TouchSurfaceView moves touchY while dragging; dragDistance tells a tap from a drag.
    public float touchX;
    public float touchY;
    public float prevTouchY;
    public float startX;
    public float startY;
    public float lastY;
    public float dragDistance;
    private boolean pressed;

    public MenuScreen(InternedName title, int x, int y, int w, int h, int rowHeight, float textScale, int align) {
        this.title = title;
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.rowHeight = rowHeight;
        this.textScale = textScale;
        this.align = align;
        this.items = new Link[0];
    }

    /**
     * Shows count rows of list on the given screen. The selection is kept when it still fits,
     * the scroll range follows the rows, and Back returns to the screen showing now (the main menu
     * when that is the title screen).
     */
    public void setItems(int screen, Link[] list, int count) {
        items = list;
        itemCount = count;
        if (selectedIndex < 0 || selectedIndex >= count) {
            selectedIndex = 0;
        }
        maxScroll = Math.max(0.0F, count * rowHeight - height);
        scrollOffset = Math.max(-maxScroll, Math.min(0.0F, scrollOffset));
        if (screen >= 0 && screen < screens.length) {
            screens[screen] = this;
        }
        // Items set while the title screen (17) shows, as loading does, go back to the main menu.
        // A menu that is showing keeps its Back when its rows are filled again (the room's menu,
        // roomMenu, is refilled under screen 11 by populateRooms).
        if (GameMenu.currentScreen != screen && GameMenu.currentScreen > 0 && GameMenu.currentScreen != 17 && this != GameMenu.activeMenu) {
            backScreen = GameMenu.currentScreen;
        }
    }

    public Link itemAt(int index) {
        if (items == null || index < 0 || index >= itemCount || index >= items.length) {
            return null;
        }
        return items[index];
    }

    // The first row whose label key starts with name ("Pad" finds "Pad Size").
    public Link findItemByName(String name) {
        for (int i = 0; i < itemCount; i++) {
            Link item = itemAt(i);
            if (item != null && item.ref != null && item.ref.text != null && item.ref.text.startsWith(name)) {
                return item;
            }
        }
        return null;
    }

    // The shown text of the chosen option of the named row, or "" without one.
    public String currentValue(String name) {
        Link item = findItemByName(name);
        if (item == null || item.options == null || item.minCount < 0 || item.minCount >= item.options.length) {
            return "";
        }
        return item.options[item.minCount].canonical;
    }

    // Chooses the option of the named row whose text is value; nothing changes when none matches.
    public void setValue(String name, String value) {
        Link item = findItemByName(name);
        if (item == null || item.options == null) {
            return;
        }
        for (int i = 0; i < item.options.length; i++) {
            if (item.options[i] != null && value.equals(item.options[i].text)) {
                item.minCount = i;
                return;
            }
        }
    }

    public void resetScroll() {
        scrollOffset = 0.0F;
        scrollVelocity = 0.0F;
    }

    /**
     * Moves the option of the selected row by direction (wrapping) and reports the change to
     * GameMenu.onOptionChanged; returns 128. A row without options instead answers its action id,
     * so the Select button runs it; rows below -1 are inert and answer 128.
     */
    public int adjustValue(int direction) {
        Link item = itemAt(selectedIndex);
        if (item == null) {
            return 128;
        }
        if (item.maxCount <= 0) {
            return item.maxCount < -1 ? 128 : item.minCount;
        }
        int count = item.currentCount > 0 && item.currentCount <= item.maxCount ? item.currentCount : item.maxCount;
        item.minCount = ((item.minCount + direction) % count + count) % count;
        GameMenu.onOptionChanged(item, item.minCount);
        return 128;
    }

    /**
     * input 0 is a touch at (x, y): the row under it becomes selected and a row without options
     * answers its action id; a row with options answers -1000 (selected, no action). Keys: 7/8
     * move the selection up/down, 5/6 change the option of the selected row, 1, 3 and 4 confirm
     * it. 128 means nothing to do.
     */
    public int handleTouch(float x, float y, int input) {
        Link item;
        if (input == 0) {
            touchX = x;
            touchY = y;
            if (x < left || x > left + width || y < top || y > top + height) {
                return 128;
            }
            int row = (int) ((y - top - scrollOffset) / rowHeight);
            item = itemAt(row);
            if (item == null) {
                return 128;
            }
            lastSelected = selectedIndex;
            selectedIndex = row;
            if (item.maxCount > 0) {
                return -1000;
            }
            return item.maxCount < -1 ? 128 : item.minCount;
        }
        if (input == 7 || input == 8) {
            moveSelection(input == 7 ? -1 : 1);
            return 128;
        }
        item = itemAt(selectedIndex);
        if (item == null) {
            return 128;
        }
        if (input == 5 || input == 6) {
            return item.maxCount > 0 ? adjustValue(input == 6 ? 1 : -1) : 128;
        }
        if (input >= 1 && input <= 4) {
            return item.maxCount > 0 ? adjustValue(1) : item.maxCount < -1 ? 128 : item.minCount;
        }
        return 128;
    }

    // Steps to the next row that exists, wrapping round, and scrolls it into view.
    private void moveSelection(int step) {
        if (itemCount <= 0) {
            return;
        }
        int index = selectedIndex;
        for (int n = 0; n < itemCount; n++) {
            index = ((index + step) % itemCount + itemCount) % itemCount;
            if (itemAt(index) != null) {
                break;
            }
        }
        lastSelected = selectedIndex;
        selectedIndex = index;
        float rowTop = index * rowHeight + scrollOffset;
        if (rowTop < 0.0F) {
            scrollOffset = -index * rowHeight;
        } else if (rowTop + rowHeight > height) {
            scrollOffset = height - (index + 1) * rowHeight;
        }
        scrollOffset = Math.max(-maxScroll, Math.min(0.0F, scrollOffset));
        scrollVelocity = 0.0F;
        GameLoader.playSound(24);
    }

    /**
     * Per frame: follows the drag, lets a released list glide and settle inside its range, then
     * draws the UI sprites behind the list, the box, title and rows, and the buttons over them.
     */
    public void update() {
        // changeScreen fades the old screen out under a 10-frame input lock (fighterSlot); the
        // new screen is built once that lock has run out.
        if (GameMenu.lastCommand != GameMenu.currentScreen && GameMenu.fighterSlot <= 0) {
            GameMenu.resetScreen();
            return;
        }
        if (GameMenu.queuedScreen >= 0 && GameMenu.menuTimer <= 0) {
            int screen = GameMenu.queuedScreen;
            GameMenu.queuedScreen = -1;
            GameMenu.changeScreen(screen);
        }
        boolean down = startX != 0.0F || startY != 0.0F;
        if (down) {
            if (!pressed) {
                prevTouchY = touchY = lastY;
            }
            dragDistance += Math.abs(touchY - lastY);
            lastY = touchY;
        } else if (scrollVelocity != 0.0F) {
            scrollOffset += scrollVelocity;
            scrollVelocity *= 0.9F;
            if (Math.abs(scrollVelocity) < 0.5F) {
                scrollVelocity = 0.0F;
            }
        }
        pressed = down;
        if (!down) {
            scrollOffset = Math.max(-maxScroll, Math.min(0.0F, scrollOffset));
        }
        if (selectedIndex >= itemCount) {
            selectedIndex = itemCount > 0 ? itemCount - 1 : 0;
        }

        Sprite.drawRange(0, 39, true);
        draw();
        if (this == GameMenu.commandPageMenu) {
            GameMenu.drawCommandList();
        } else if (this == GameMenu.replayListMenu) {
            GameMenu.drawReplayList();
        } else if (this == GameMenu.shopMenu || GameMenu.currentScreen == 34) {
            GameMenu.drawShopList();
        } else if (this == GameMenu.extraContentMenu) {
            GameMenu.drawExtraContent();
        } else if (this == GameMenu.leaderboardMenu || this == GameMenu.onlineReplayMenu) {
            GameMenu.drawOnlineList();
        }
        GameMenu.writeEntries();
        Sprite.drawRange(40, 63, true);
    }

    private void draw() {
        if (title == null && itemCount <= 0) {
            return;
        }
        GameLoader.setRect(left - 4.0F, top - 4.0F, width + 8.0F, height + 8.0F, GameState.colorOf(0.0F, 0.0F, 0.0F, 0.6F));
        if (title != null) {
            GameLoader.platform.selectSpriteIndex(GameMenu.arialFont);
            GameLoader.drawText(title.canonical, GameState.textRect(left, Math.max(0.0F, top - 24.0F), width, 20.0F), Platform.colorLightBlue, align, textScale);
        }
        GameLoader.platform.selectSpriteIndex(GameMenu.menuRowFont);
        for (int i = 0; i < itemCount; i++) {
            Link item = itemAt(i);
            float y = top + scrollOffset + i * rowHeight;
            if (item == null || y + rowHeight <= top || y >= top + height) {
                continue;
            }
            boolean selected = i == selectedIndex;
            if (selected) {
                GameLoader.setRect(left, y, width, rowHeight, GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow * 0.15F + 0.1F));
            }
            float[] color = item.maxCount < 0 ? Platform.colorGray : selected ? Platform.colorLightBlue : Platform.colorWhite;
            String label = item.ref != null ? item.ref.canonical : "";
            if (item.maxCount > 0 && item.options != null && item.minCount >= 0 && item.minCount < item.options.length && item.options[item.minCount] != null) {
                String value = item.options[item.minCount].canonical;
                if (align == 3) {
                    GameLoader.drawText(label + ": < " + value + " >", GameState.textRect(left, y, width, rowHeight), color, align, textScale);
                } else {
                    GameLoader.drawText(label, GameState.textRect(left + 4.0F, y, width * 0.55F, rowHeight), color, align, textScale);
                    GameLoader.drawText(value, GameState.textRect(left + width * 0.55F, y, width * 0.45F - 4.0F, rowHeight), Platform.colorYellow, align, textScale);
                }
            } else {
                GameLoader.drawText(label, GameState.textRect(left + 4.0F, y, width - 8.0F, rowHeight), color, align, textScale);
            }
            if (item.name != null && item.name.length() > 0) {
                GameLoader.drawText(item.name, GameState.textRect(left + width * 0.6F, y, width * 0.4F - 4.0F, rowHeight), Platform.colorYellow, 2, textScale * 0.8F);
            }
        }
    }
}
