/*
 * Loads a banner for one registered entry. When StandInAd reports the ad loaded, the container is
 * made visible. On an error, the entry is unregistered and detached through BannerManager.hide.
 */
package unnamed;

import android.view.View;

/** Loads a banner into its container: shown once loaded, hidden again on failure. */
public final class BannerLoadTask implements Runnable {
    public final BannerManager manager;
    public final BannerEntry entry;
    public final String platform;
    public final String posId;
    public final float width;
    public final float height;

    public BannerLoadTask(BannerManager manager, BannerEntry entry, String platform, String posId, float width, float height) {
        this.manager = manager;
        this.entry = entry;
        this.platform = platform;
        this.posId = posId;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // A banner hidden before it loads stays hidden.
        if (manager.banners.get(entry.id) != entry) return;
        StandInAd.load(platform, "banner", posId, entry.container, width, height, new StandInAd.Listener() {
            @Override public void onLoaded(Object ad) { entry.container.setVisibility(View.VISIBLE); }
            @Override public void onReward() { }
            @Override public void onClosed() { }
            // After this, the banner is no longer registered; the tests then see isBannerActive
            // report false.
            @Override public void onError(int code, String message) { manager.hide(entry.id); }
        });
    }
}
