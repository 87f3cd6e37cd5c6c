/*
 * Opens a full-screen container for a pending splash or rewarded ad request and tries the
 * request's routes in order until one loads. A route failure starts the next route, and a failure
 * on the last route ends the request with an AdFailure. The request is found by call id in
 * AdRouterPlugin.pendingRequests and is shared state: this screen records itself, the loaded ad
 * and the reward on it. Every ending goes through AdRequest.complete, which keeps only the first
 * outcome and also finishes this screen.
 */
package com.cpapp.adrouter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEvent;
import unnamed.AdFailure;
import unnamed.AdRequest;
import unnamed.AdRouterPlugin;
import unnamed.Closed;
import unnamed.StandInAd;

/** Shows a splash or rewarded ad full screen, trying the request's routes in order. */
public class AdActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = AdRouterPlugin.pendingRequests.get(getIntent().getStringExtra("call_id"));
        // If no pending request is stored under the intent's call id, the screen closes without
        // loading anything.
        if (request == null) {
            finish();
            return;
        }
        // Lets AdRequest.complete finish this screen when the request ends from elsewhere, such as
        // a cancel or the timeout below.
        request.activity = this;
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        try {
            load(new JSONArray(getIntent().getStringExtra("routes_json")), 0, container);
        } catch (JSONException e) {
            // The plugin writes routes_json itself, so it always parses.
            throw new IllegalStateException(e);
        }
        // Nothing loaded in time ends the request.
        handler.postDelayed(() -> {
            // complete ignores this if the request has already ended another way, and onDestroy
            // removes this callback so it cannot run after the screen is gone.
            if (request.loadedAd == null) request.complete(new AdFailure(0, request, "timeout"));
        }, request.confirmationMs);
    }

    /** Loads route index; on failure the next one, and after the last the request fails. */
    private void load(JSONArray routes, int index, FrameLayout container) {
        JSONObject route = routes.optJSONObject(index);
        String platform = route.optString("platform");
        StandInAd.load(platform, request.type, route.optString("posId"), container, 0, 0, new StandInAd.Listener() {
            @Override public void onLoaded(Object ad) {
                request.loadedAd = ad;
                // data is the platform of the route that loaded and code is its index, while the
                // pushed platform stays the request's own. Example: with routes csj then gdt, a
                // csj error and a gdt load push platform csj, data gdt and code 1.
                request.callback.onEvent(new AdEvent(request, "loaded", platform, index));
            }
            @Override public void onReward() {
                request.rewarded = true;
                request.callback.onEvent(new AdEvent(request, "rewarded", null, 0));
            }
            @Override public void onClosed() { request.complete(new Closed(null)); }
            @Override public void onError(int code, String message) {
                // Each error starts the next route's load from inside this callback; only the last
                // route's code and message become the failure.
                if (index + 1 < routes.length()) load(routes, index + 1, container);
                else request.complete(new AdFailure(code, request, message));
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Destroying the screen before any other ending reports Closed(null); after another
        // ending, complete ignores it.
        if (request != null) request.complete(new Closed(null));
        super.onDestroy();
    }
}
