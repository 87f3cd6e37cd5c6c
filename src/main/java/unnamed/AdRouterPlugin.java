/*
 * Connects a Flutter method channel and an event channel to full-screen splash and reward ads and
 * to banner views laid over the host activity's window. Calls arrive in onMethodCall on the
 * "com.cpapp.adrouter/ad" channel. init pre-starts the CSJ and GDT SDKs and, through
 * waitForCsjInit, answers when CSJ reports ready, when time runs out, or when CSJ is not needed.
 * Splash and reward calls register an AdRequest in the shared pendingRequests map and launch
 * AdActivity, and the request's AdCallback holds the channel result. Banner calls go through the
 * BannerManager of the current BannerHost, which is set by init or a config-change reattach and
 * cleared on any activity or engine detach.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cpapp.adrouter.AdActivity;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;

/** Entry point: bridges the Flutter method channel to {@link AdActivity} and the banner manager. */
public final class AdRouterPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    private static final String TAG = "AdRouterPlugin";
    public PluginChannel channel;
    public Activity activity;
    /**
     * Main-looper handler that runs the init polling; onDetachedFromEngine clears every callback
     * posted to it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init runs with an activity and reset to null on each detach; banner calls answer
     * with default values while it is null.
     */
    public BannerHost bannerHost;
    public BinaryMessenger messenger;

    @Override public void onAttachedToEngine(FlutterPluginBinding binding) {
        messenger = binding.binaryMessenger;
        channel = new PluginChannel(messenger, "com.cpapp.adrouter/ad", 1);
        channel.setMethodCallHandler(this);
        // While Flutter listens, the event sink is kept in the static Util.eventSink; it is
        // cleared again on cancel.
        new PluginChannel(messenger, "com.cpapp.adrouter/events", 0).setStreamHandler(new StreamHandler() {
            @Override public void onListen(Object arguments, EventSink sink) { Util.eventSink = sink; }
            @Override public void onCancel(Object arguments) { Util.eventSink = null; }
        });
    }

    /**
     * Tears down in this order: banners, the init poll, waiting init results (each gets
     * engine_detached), then open ad requests, and finally the method handler and event sink.
     */
    @Override public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (bannerHost != null) bannerHost.manager.hideAll();
        bannerHost = null;
        // Stop polling for SDK initialization
        mainHandler.removeCallbacksAndMessages(null);
        // Fail pending init requests
        for (MethodChannelResult pending : Collects.snapshot(pendingInits)) pending.error("engine_detached", "Engine detached during initialization", null);
        pendingInits.clear();
        // Finish unresolved ad requests
        for (String callId : Collects.snapshot(callIds)) {
            AdRequest request = pendingRequests.get(callId);
            if (request == null) continue;
            // A request whose ad has not loaded yet ends as a failure, and one whose ad already
            // loaded ends as an event; both carry the reason engine_detached.
            if (request.loadedAd == null) request.complete(new AdFailure(0, request, "engine_detached"));
            else request.complete(new AdEvent(request, "engine_detached", null, 0));
        }
        channel.setMethodCallHandler(null);
        Util.eventSink = null;
    }

    /**
     * Call ids started through this plugin instance; cancelWatch only acts on ids found here.
     */
    public final LinkedHashSet<String> callIds = new LinkedHashSet<>();
    /**
     * Static, so every plugin instance shares it, keyed by call id. Any entry at all makes a new
     * splash or reward call fail with ad_busy.
     */
    public static final LinkedHashMap<String, AdRequest> pendingRequests = new LinkedHashMap<>();
    /**
     * Init results still waiting on waitForCsjInit; removing one stops its polling at the next
     * tick.
     */
    public final LinkedHashSet<MethodChannelResult> pendingInits = new LinkedHashSet<>();

    @Override
    public void onMethodCall(MethodCall call, MethodChannelResult result) {
        switch (call.method) {
            case "getSupportedPlatforms":
                // A 64-bit process reports gdt and csj, a 32-bit one only gdt; the same test gates
                // CSJ init, ad routes and banner platforms below.
                result.success(android.os.Process.is64Bit() ? Arrays.asList("gdt", "csj") : Collections.singletonList("gdt"));
                break;
            case "init":
                if (activity != null) {
                    Log.d(TAG, "AdRouter initialized");
                    bannerHost = new BannerHost(activity);
                    // Pre-initialize the CSJ and GDT SDKs when app ids are given
                    Application application = (Application) activity.getApplicationContext();
                    String csjAppId = call.argument("csjAppId");
                    // CSJ is pre-initialized only in a 64-bit process and only when a non-empty
                    // app id is passed.
                    if ((android.os.Process.is64Bit() ? Arrays.asList("gdt", "csj") : Collections.singletonList("gdt")).contains("csj")
                            && csjAppId != null && !csjAppId.isEmpty()) {
                        CsjSdk.init(application, csjAppId);
                        Log.d(TAG, "CSJ SDK pre-initialized with appId=" + csjAppId);
                    }
                    String gdtAppId = call.argument("gdtAppId");
                    if (gdtAppId != null && !gdtAppId.isEmpty()) {
                        // If GDT init throws, init answers gdt_init_failed at once and skips the
                        // CSJ wait.
                        try {
                            GDTAdSdk.init(application, gdtAppId);
                            Log.d(TAG, "GDT SDK pre-initialized with appId=" + gdtAppId);
                        } catch (Exception e) {
                            result.error("gdt_init_failed", "GDT initialization failed", null);
                            return;
                        }
                    }
                }
                // Without an activity nothing was initialized and init fails. Otherwise the result
                // is parked in pendingInits and answered by waitForCsjInit within a 15 second
                // deadline on the uptime clock.
                if (activity == null) result.error("activity_missing", "Activity unavailable", null);
                else {
                    String csjAppId = call.argument("csjAppId");
                    long deadline = SystemClock.uptimeMillis() + 15000;
                    pendingInits.add(result);
                    waitForCsjInit(this, result, csjAppId, deadline);
                }
                break;
            case "showSplash":
            case "watchReward": {
                String callId = (String) call.argument("callId");
                // A missing callId gets a random UUID, and every reply below carries whichever id
                // is used.
                if (callId == null) callId = UUID.randomUUID().toString();
                List<Object> routes = call.argument("routes");
                if (routes == null) routes = Collections.emptyList();
                // Only the first route supplies the platform and posId used for validation; absent
                // values fall back to unknown and empty so the error reply can still name them.
                Map<String, ?> route = (Map<String, ?>) Collects.first(routes);
                String platform = route != null ? (String) route.get("platform") : null;
                if (platform == null) platform = "unknown";
                String posId = route != null ? (String) route.get("posId") : null;
                if (posId == null) posId = "";
                // Checks run in order: no activity, another request pending, then an invalid route
                // (missing route, blank posId or appId, or a platform this process cannot use).
                // Each answers with a notShown map rather than a channel error.
                if (activity == null) {
                    replyNotShown(result, callId, platform, posId, "activity_missing");
                    return;
                }
                if (!pendingRequests.isEmpty()) {
                    replyNotShown(result, callId, platform, posId, "ad_busy");
                    return;
                }
                if (route == null || Texts.isBlank(posId) || route.get("appId") == null
                        || Texts.isBlank((CharSequence) route.get("appId")) ||
                        !(android.os.Process.is64Bit() ? Arrays.asList("gdt", "csj") : Collections.singletonList("gdt")).contains(platform)) {
                    replyNotShown(result, callId, platform, posId, "invalid_ad_request");
                    return;
                }
                // Confirmation time is clamped to 1000–60000 ms, default 15000: 500 becomes 1000
                // and 90000 becomes 60000. The AdCallback keeps the channel result, so the success
                // path here never replies itself.
                AdRequest request = new AdRequest(callId, platform, posId,
                        call.method.equals("showSplash") ? "splash" : "reward",
                        Math.max(1000L, Math.min(60000L,
                                call.argument("confirmationMs") == null ? 15000 :
                                        ((Number) call.argument("confirmationMs")).longValue())),
                        new AdCallback(callId, this, result));
                // The request is registered before the activity starts, so it can be found by call
                // id as soon as the launch happens.
                pendingRequests.put(callId, request);
                callIds.add(callId);
                // Any banners are hidden before a full-screen ad is launched.
                if (bannerHost != null) bannerHost.manager.hideAll();
                try {
                    // AdActivity receives the whole routes list as JSON, not just the first route.
                    activity.startActivity(new Intent(activity, AdActivity.class)
                            .putExtra("routes_json", new JSONArray(routes).toString())
                            .putExtra("call_id", callId));
                } catch (Exception e) {
                    // If the launch throws, the request is completed as a failure with
                    // activity_start_failed.
                    request.complete(new AdFailure(0, request, "activity_start_failed"));
                }
                break;
            }
            case "cancelWatch": {
                String cancelCallId = (String) call.argument("callId");
                if (cancelCallId == null) cancelCallId = "";
                // Unknown ids are ignored, and the call succeeds with null either way.
                if (callIds.contains(cancelCallId)) {
                    AdRequest request = pendingRequests.get(cancelCallId);
                    // A found request completes as a cancelled event.
                    if (request != null) request.complete(new AdEvent(request, "cancelled", null, 0));
                }
                result.success(null);
                break;
            }
            // ── Banner bridge ──
            case "showBanner": {
                // Position and size arrive as dp doubles and default to 0 when absent.
                double x = call.argument("x") != null ? (Double) call.argument("x") : 0.0;
                double y = call.argument("y") != null ? (Double) call.argument("y") : 0.0;
                double width = call.argument("width") != null ? (Double) call.argument("width") : 0.0;
                double height = call.argument("height") != null ? (Double) call.argument("height") : 0.0;
                List<String> platforms = call.argument("platforms");
                // The default preference order is csj, then gdt; in a 32-bit process csj is
                // skipped, so gdt is chosen.
                if (platforms == null) platforms = Arrays.asList("csj", "gdt");
                Map<String, String> posIds = call.argument("posIds");
                if (posIds == null) posIds = Collections.emptyMap();
                // A reply of -1 means no banner was created.
                if (bannerHost == null) { result.success(-1); break; }
                BannerManager manager = bannerHost.manager;
                Activity host = manager.activity;
                // First requested platform that this device supports
                String bannerPlatform = null;
                for (String candidate : platforms) {
                    if ((android.os.Process.is64Bit() ? Arrays.asList("gdt", "csj") : Collections.singletonList("gdt")).contains(candidate)) {
                        bannerPlatform = candidate;
                        break;
                    }
                }
                int bannerId = -1;
                if (bannerPlatform != null) {
                    String bannerPosId = posIds.get(bannerPlatform);
                    // A blank posId counts as missing, so the call returns -1 and leaves existing
                    // banners untouched.
                    if (bannerPosId != null && Texts.isBlank(bannerPosId)) bannerPosId = null;
                    if (bannerPosId != null) {
                        // Existing banners are hidden before the new one is added.
                        manager.hideAll();
                        FrameLayout layout = new FrameLayout(host);
                        layout.setBackgroundColor(Color.TRANSPARENT);
                        // The container starts transparent and invisible, so isBannerActive
                        // reports false for it until something makes it visible.
                        layout.setVisibility(View.INVISIBLE);
                        // Ids come from a static counter, not from this manager.
                        int newId = BannerManager.nextId.getAndIncrement();
                        BannerEntry entry = new BannerEntry(newId, bannerPlatform, layout);
                        manager.banners.put(newId, entry);
                        ViewGroup decorView = (ViewGroup) host.getWindow().getDecorView();
                        // Sizes and positions arrive in dp
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (manager.density() * (float) width),
                                (int) (manager.density() * (float) height));
                        // At density 3, x = 10 dp gives a 30 px left margin, and a 320 x 50 dp
                        // banner becomes 960 x 150 px.
                        params.leftMargin = (int) (manager.density() * (float) x);
                        params.topMargin = (int) (manager.density() * (float) y);
                        decorView.addView(layout, params);
                        // Loading is posted to the container's queue, so it runs later on the main
                        // thread, after this reply. The load task gets the dp size, not pixels.
                        layout.post(new BannerLoadTask(manager, entry, bannerPlatform, bannerPosId, (float) width, (float) height));
                        bannerId = newId;
                    }
                }
                result.success(bannerId);
                break;
            }
            case "hideBanner":
                Integer hideBannerId = (Integer) call.argument("bannerId");
                // A missing id becomes -1, which is still passed on to hide.
                if (hideBannerId == null) hideBannerId = -1;
                if (bannerHost == null) { result.success(null); break; }
                bannerHost.manager.hide(hideBannerId);
                result.success(null);
                break;
            case "hideAllBanners":
                if (bannerHost == null) { result.success(null); break; }
                bannerHost.manager.hideAll();
                result.success(null);
                break;
            case "updateBannerPosition": {
                Integer bannerId = (Integer) call.argument("bannerId");
                if (bannerId == null) bannerId = -1;
                double y = call.argument("y") != null ? (Double) call.argument("y") : 0.0;
                if (bannerHost == null) { result.success(null); break; }
                BannerManager manager = bannerHost.manager;
                BannerEntry entry = manager.banners.get(bannerId);
                if (entry != null) {
                    View container = entry.container;
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams
                            ? (FrameLayout.LayoutParams) layoutParams : null;
                    // A container whose params are not FrameLayout params is left unchanged.
                    if (params != null) {
                        // Only vertical placement is applied: the left margin is reset to 0, and y
                        // in dp becomes the top margin, e.g. y = 100 at density 2.5 gives 250 px.
                        params.leftMargin = 0;
                        params.topMargin = (int) (manager.density() * (float) y);
                        container.setLayoutParams(params);
                    }
                }
                result.success(null);
                break;
            }
            case "getNavBarHeight": {
                if (bannerHost == null) { result.success(0.0); break; }
                BannerManager manager = bannerHost.manager;
                Context context = manager.activity;
                // Looks up the platform's navigation_bar_height dimension, and answers 0 when it
                // is absent; 126 px at density 3 is returned as 42 dp.
                int identifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // Height in dp
                result.success(identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) / manager.density() : 0.0F);
                break;
            }
            case "isBannerActive": {
                Integer activeId = (Integer) call.argument("bannerId");
                if (activeId == null) activeId = -1;
                if (bannerHost == null) { result.success(Boolean.FALSE); break; }
                BannerEntry entry = bannerHost.manager.banners.get(activeId);
                // Active means the container exists and is visible; an unknown id gives false.
                result.success(entry != null && entry.container.getVisibility() == View.VISIBLE);
                break;
            }
            case "switchTo":
                if (bannerHost == null) { result.success(null); break; }
                // Switching needs no work on this side
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Answers with a success result map rather than a channel error: outcome is notShown, closed
     * and success are false, and the given code appears in both reason and error.
     */
    public static void replyNotShown(MethodChannelResult result, String callId, String platform, String posId, String error) {
        result.success(Maps.ofPairs(new KeyValue[]{new KeyValue("callId", callId), new KeyValue("outcome", "notShown"), new KeyValue("closed", false), new KeyValue("platform", platform),
                new KeyValue("posId", posId), new KeyValue("reason", error), new KeyValue("success", false), new KeyValue("error", error)}));
    }

    /** Polls on the main thread until the CSJ SDK started in {@code init} is ready or the deadline passes. */
    public static void waitForCsjInit(AdRouterPlugin plugin, MethodChannelResult result, String csjAppId, long deadline) {
        // Returns silently once the result has left pendingInits, for example after
        // onDetachedFromEngine has already failed it.
        if (!plugin.pendingInits.contains(result)) return;
        // Succeeds at once when this process does not support CSJ, when no CSJ app id was passed,
        // or when SdkState reports CSJ initialized.
        if (!(android.os.Process.is64Bit() ? Arrays.asList("gdt", "csj") : Collections.singletonList("gdt")).contains("csj")
                || csjAppId == null || csjAppId.isEmpty() ||
                SdkState.initialized) {
            plugin.pendingInits.remove(result);
            result.success(null);
        } else if (SystemClock.uptimeMillis() >= deadline) {
            plugin.pendingInits.remove(result);
            result.error("sdk_init_timeout", "SDK initialization timed out", null);
        } else {
            // Otherwise it checks again every 100 ms, which is about 150 tries within the 15
            // second deadline.
            plugin.mainHandler.postDelayed(() -> waitForCsjInit(plugin, result, csjAppId, deadline), 100L);
        }
    }

    /**
     * Only stores the activity; the banner host is built in init.
     */
    @Override public void onAttachedToActivity(ActivityPluginBinding binding) { activity = ((EngineActivityBinding) binding).activity; }
    /**
     * When the activity goes away, banners are hidden and the host is dropped, so banner calls
     * answer with defaults.
     */
    @Override public void onDetachedFromActivity() { if (bannerHost != null) bannerHost.manager.hideAll(); bannerHost = null; activity = null; }
    /**
     * After a config change the host is rebuilt straight away, without waiting for init.
     */
    @Override public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) { activity = ((EngineActivityBinding) binding).activity; bannerHost = new BannerHost(Objects.requireNonNull(activity)); }
    @Override public void onDetachedFromActivityForConfigChanges() { if (bannerHost != null) bannerHost.manager.hideAll(); bannerHost = null; activity = null; }
}
