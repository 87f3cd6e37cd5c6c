/*
 * Owns the BannerManager built for the activity it is given.
 */
package unnamed;

import android.app.Activity;

/** Holds the banners of one activity. */
public final class BannerHost {
    public final BannerManager manager;

    public BannerHost(Activity activity) {
        manager = new BannerManager(activity);
    }
}
