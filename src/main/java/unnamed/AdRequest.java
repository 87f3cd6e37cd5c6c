/*
 * Tracks one ad request from its Dart call to its end. It holds what the ad screen learns (the
 * loaded ad and the reward) and ends exactly once through complete.
 */
package unnamed;

import android.app.Activity;

/** One splash or rewarded ad request, pending in {@link AdRouterPlugin#pendingRequests} until it ends. */
public final class AdRequest {
    public final String callId;
    public final String platform;
    public final String posId;
    /** "splash" or "reward". */
    public final String type;
    public final long confirmationMs;
    public final AdCallback callback;
    public Object loadedAd;
    public boolean rewarded;
    /** The screen that shows the ad, once it has opened. */
    public Activity activity;

    public AdRequest(String callId, String platform, String posId, String type, long confirmationMs, AdCallback callback) {
        this.callId = callId;
        this.platform = platform;
        this.posId = posId;
        this.type = type;
        this.confirmationMs = confirmationMs;
        this.callback = callback;
    }

    /** Ends the request; only the first outcome counts. */
    public void complete(Outcome outcome) {
        // The two-argument remove succeeds only while the call id still maps to this exact
        // request. Repeated calls therefore do nothing, and so does a stale request whose id now
        // maps to another request.
        if (!AdRouterPlugin.pendingRequests.remove(callId, this)) return;
        callback.onOutcome(this, outcome);
        if (activity != null) activity.finish();
    }
}
