// STAND-IN (issue 5): the app store's in-app billing, which is an outside service and is not rebuilt. GameRenderer
// hands purchases and purchase queries to this class. It answers as a store would for a player who has bought
// nothing: no item is owned and a purchase started here is never paid. Only a test may mark an item as paid, by
// calling markPaid itself; nothing in the game can.
package stubs;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    private static final Set<String> paid = new HashSet<>();
    /** The ids of the purchases asked for, in order, so that a test can see them. */
    public static final java.util.List<String> requested = new java.util.ArrayList<>();

    /** Starts a purchase of the item; the stand-in never completes it, so the item stays unpaid. */
    public static synchronized boolean purchase(String id) {
        requested.add(id);
        return paid.contains(id);
    }

    /** Whether the store reports the item as bought: false unless a test marked it paid. */
    public static synchronized boolean isPurchased(String id) {
        return paid.contains(id);
    }

    /** For tests only: records the item as paid, as the store would after a completed purchase. */
    public static synchronized void markPaid(String id) {
        paid.add(id);
    }

    /** For tests only: forgets every paid item and request. */
    public static synchronized void clear() {
        paid.clear();
        requested.clear();
    }
}
