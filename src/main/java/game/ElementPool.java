package game;

public class ElementPool {
    public DrawCall[] items;
    public int capacity;
    public int cursor;

    public ElementPool(int n) {
        items = new DrawCall[n];
        for (int i = 0; i < n; i++) {
            items[i] = new DrawCall();
            items[i].index = i;
        }
        cursor = 0;
        capacity = n;
    }

    // Hands out the items in turn, wrapping around to the first one.
    public DrawCall next() {
        // Items are reused after wrapping. With capacity 0 the array is empty and this throws.
        DrawCall drawCall = items[cursor++];
        if (cursor >= capacity) cursor = 0;
        return drawCall;
    }
}
