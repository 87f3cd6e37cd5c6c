/*
 * Generic list helpers; snapshot backs BannerManager.hideAll.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collection helpers. */
public final class Collects {
    /** A copy, so the source may change while the copy is walked. */
    public static <T> List<T> snapshot(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static <T> T first(List<T> items) {
        // An empty list gives null, and so does a list whose first element is null.
        return items.isEmpty() ? null : items.get(0);
    }
}
