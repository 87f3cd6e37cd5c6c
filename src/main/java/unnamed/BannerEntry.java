/*
 * Pairs a banner's unique id and platform with the container view that BannerManager attaches and
 * detaches.
 */
package unnamed;

import android.widget.FrameLayout;

/** One banner: its id, platform and the container over the app's window. */
public final class BannerEntry {
    public final int id;
    public final String platform;
    public final FrameLayout container;

    public BannerEntry(int id, String platform, FrameLayout container) {
        this.id = id;
        this.platform = platform;
        this.container = container;
    }
}
