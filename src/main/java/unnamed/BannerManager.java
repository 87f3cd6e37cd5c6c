/*
 * Keeps one activity's banners by id in insertion order, and removes them from the window either
 * one at a time or all together.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The banners shown over one activity's window, by id. */
public final class BannerManager {
    /** Ids are unique across activities, starting at 1. */
    public static final AtomicInteger nextId = new AtomicInteger(1);
    public final Activity activity;
    public final Map<Integer, BannerEntry> banners = new LinkedHashMap<>();

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public float density() {
        // Pixels per dp; xhdpi gives 2, so 10 dp becomes 20 px.
        return activity.getResources().getDisplayMetrics().density;
    }

    /** Unregisters the banner and takes its container off the window. */
    public void hide(int id) {
        // An unknown or already hidden id removes nothing and leaves the window unchanged.
        BannerEntry entry = banners.remove(id);
        if (entry != null && entry.container.getParent() instanceof ViewGroup) {
            ((ViewGroup) entry.container.getParent()).removeView(entry.container);
        }
    }

    public void hideAll() {
        // Walks a copy because hide removes from banners during the loop, which would make the
        // live key set's iterator throw ConcurrentModificationException.
        for (Integer id : Collects.snapshot(banners.keySet())) hide(id);
    }
}
