/*
 * Exercises the plug-in end to end under Robolectric. setUp attaches the plug-in to a fake
 * messenger and a real Activity, then listens on the events channel so that pushed events land in
 * a list. Each test sends method calls straight to the ad channel's handler and advances the
 * paused main looper with idle to run posted work. Ad screens are opened by building AdActivity
 * from the intent the host activity started. Pending requests, SDK readiness and the GDT app id
 * are statics that outlive a test instance, so setUp resets them first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.cpapp.adrouter.AdActivity;

import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVMRuntime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs through the plug-in, joined to a host as the Flutter engine joins it. */
@RunWith(RobolectricTestRunner.class)
public class AdRouterPluginTest {
    /** Records the answers to one call. */
    static final class Reply implements MethodChannelResult {
        /**
         * Every callback adds one, so a test can check that a call was answered exactly once, or
         * not yet at all.
         */
        int answers;
        Object value;
        String error;
        boolean notImplemented;

        @Override public void success(Object result) { answers++; value = result; }
        /**
         * Keeps only the error code; the message and details are dropped.
         */
        @Override public void error(String code, String message, Object details) { answers++; error = code; }
        @Override public void notImplemented() { answers++; notImplemented = true; }
        /**
         * Assumes the success value is a map; any other value throws ClassCastException.
         */
        Object get(String key) { return ((Map<?, ?>) value).get(key); }
    }

    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
    final AdRouterPlugin plugin = new AdRouterPlugin();
    final List<Map<?, ?>> events = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        // These statics survive between tests, so a leftover request or ready flag would change
        // later results.
        AdRouterPlugin.pendingRequests.clear();
        SdkState.initialized = false;
        GDTAdSdk.appId = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(new EngineActivityBinding(activity));
        // The lambda serves as the EventSink; after this, Util.eventSink is set, which the
        // events-channel test checks.
        messenger.channels.get("com.cpapp.adrouter/events").streamHandler.onListen(null, event -> events.add((Map<?, ?>) event));
    }

    Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come as alternating keys and values; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        messenger.channels.get("com.cpapp.adrouter/ad").handler.onMethodCall(new MethodCall(method, args), reply);
        return reply;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, such as
        // CsjSdk's ready flag or the ad screen's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Map<String, Object> route(String platform, String posId) {
        return Map.of("platform", platform, "appId", "a1", "posId", posId);
    }

    Reply ad(String method, String callId, Object... routes) {
        return call(method, "callId", callId, "routes", List.of(routes), "confirmationMs", 500);
    }

    Reply banner(String platform, String posId) {
        // At xhdpi, density 2 turns x 10, y 20, width 320 and height 50 dp into margins 20 and 40
        // and a size of 640 by 100 px, as the placement test asserts.
        return call("showBanner", "x", 10.0, "y", 20.0, "width", 320.0, "height", 50.0, "platforms", List.of(platform), "posIds", Map.of(platform, posId));
    }

    /** The ad screen that the last ad call started, as Android would open it. */
    ActivityController<AdActivity> adScreen() {
        // Consumes the next started intent, so each ad call pairs with exactly one adScreen call.
        return Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void supportedPlatformsFollowProcessBitness() {
        // A 64-bit process offers both platforms, while a 32-bit one offers only gdt.
        assertEquals(List.of("gdt", "csj"), call("getSupportedPlatforms").value);
        ShadowVMRuntime.setIs64Bit(false);
        assertEquals(List.of("gdt"), call("getSupportedPlatforms").value);
    }

    @Test
    public void eventsChannelStoresAndClearsTheSink() {
        assertNotNull(Util.eventSink);
        messenger.channels.get("com.cpapp.adrouter/events").streamHandler.onCancel(null);
        assertNull(Util.eventSink);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        Reply reply = call("openStore");
        assertTrue(reply.notImplemented);
        assertEquals(1, reply.answers);
    }

    @Test
    public void initAnswersOnceCsjIsReady() {
        // The reply waits for CSJ to turn ready, which CsjSdk posts to the looper, so nothing
        // answers before idle runs.
        Reply reply = call("init", "csjAppId", "c1", "gdtAppId", "g1");
        assertEquals(0, reply.answers);
        idle(100);
        assertEquals(1, reply.answers);
        assertNull(reply.error);
        assertEquals("g1", GDTAdSdk.appId);
        // Once the SDK is ready, a repeated init answers at once, even without app ids.
        assertEquals(1, call("init").answers);
    }

    @Test
    public void initFailsWithoutActivityOrWhenCsjNeverTurnsReady() {
        plugin.onDetachedFromActivity();
        assertEquals("activity_missing", call("init", "csjAppId", "c1").error);
        Reply reply = new Reply();
        plugin.pendingInits.add(reply);
        // CSJ init was never started here, so the ready flag stays false. With a deadline 15000 ms
        // away, there is still no answer at 14900 ms and a timeout error by 15100 ms.
        AdRouterPlugin.waitForCsjInit(plugin, reply, "c1", SystemClock.uptimeMillis() + 15000);
        idle(14900);
        assertEquals(0, reply.answers);
        idle(200);
        assertEquals("sdk_init_timeout", reply.error);
    }

    @Test
    public void rewardedAdPlaysAndEndsClosed() {
        call("init", "csjAppId", "c1");
        idle(100);
        Reply reply = ad("watchReward", "r1", route("csj", "p1"));
        adScreen().setup();
        idle(5000);
        // Events arrive in order: loaded first, then rewarded.
        assertEquals("loaded", events.get(0).get("event"));
        assertEquals("rewarded", events.get(1).get("event"));
        // The key order comes from Maps.ofPairs; success is true because the ad rewarded before it
        // closed.
        assertEquals("{callId=r1, outcome=closed, closed=true, platform=csj, posId=p1, reason=null, success=true, error=null}", reply.value.toString());
    }

    @Test
    public void routesFallThroughUntilOneLoads() {
        call("init", "gdtAppId", "g1");
        // Only gdt is initialized, so a lone csj route fails and the request ends unshown with
        // that route's error message as reason.
        Reply failed = ad("showSplash", "s1", route("csj", "p1"));
        adScreen().setup();
        assertEquals("notShown", failed.get("outcome"));
        assertEquals("sdk_not_initialized", failed.get("reason"));
        ad("showSplash", "s2", route("csj", "p1"), route("gdt", "p2"));
        adScreen().setup();
        // platform is the request's own, while data and code name the route that actually loaded:
        // gdt at index 1.
        assertEquals("{callId=s2, event=loaded, platform=csj, posId=p1, data=gdt, code=1}", events.get(0).toString());
    }

    @Test
    public void pluginRefusesInvalidBusyAndActivitylessRequests() {
        // Both a whitespace-only posId and the ks platform count as invalid.
        assertEquals("invalid_ad_request", ad("watchReward", "r1", route("gdt", " ")).get("reason"));
        assertEquals("invalid_ad_request", ad("watchReward", "r1", route("ks", "p")).get("reason"));
        ad("watchReward", "r1", route("gdt", "p"));
        // r1 is still pending, so any new ad request is refused as busy.
        assertEquals("ad_busy", ad("showSplash", "s1", route("gdt", "p")).get("reason"));
        plugin.onDetachedFromActivity();
        assertEquals("activity_missing", ad("showSplash", "s1", route("gdt", "p")).get("reason"));
    }

    @Test
    public void nothingLoadedWithinConfirmationTimesOut() {
        Reply reply = ad("watchReward", "r1", route("gdt", "p"));
        // Created but never shown, so no ad loads; 500 ms is raised to 1000.
        adScreen().create();
        idle(999);
        assertEquals(0, reply.answers);
        idle(1);
        // At 1000 ms the ad screen's timer fires while loadedAd is still null, so the request
        // fails with reason timeout.
        assertEquals("timeout", reply.get("reason"));
    }

    @Test
    public void adScreenClosedEarlySucceedsOnlyForSplash() {
        call("init", "gdtAppId", "g1");
        Reply reward = ad("watchReward", "r1", route("gdt", "p"));
        adScreen().setup().destroy();
        // Destroying the screen reports Closed(null): closed, but not a success, because no reward
        // came.
        assertEquals(true, reward.get("closed"));
        assertEquals(false, reward.get("success"));
        Reply splash = ad("showSplash", "s1", route("gdt", "p"));
        adScreen().setup().destroy();
        // A splash closed the same way counts as a success.
        assertEquals(true, splash.get("success"));
    }

    @Test
    public void cancelWatchEndsOnlyItsOwnPendingRequest() {
        call("init", "gdtAppId", "g1");
        Reply reply = ad("watchReward", "r1", route("gdt", "p"));
        AdActivity screen = adScreen().setup().get();
        // Cancelling an unknown id still answers, but leaves r1 pending.
        assertEquals(1, call("cancelWatch", "callId", "other").answers);
        assertEquals(0, reply.answers);
        assertEquals(1, call("cancelWatch", "callId", "r1").answers);
        assertEquals("cancelled", reply.get("outcome"));
        // The screen finishes because complete finishes the activity recorded on the request.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void engineDetachEndsPendingInitsAndRequests() {
        Reply init = call("init", "csjAppId", "c1");
        Reply request = ad("watchReward", "r1", route("gdt", "p"));
        AdActivity screen = adScreen().create().get();
        plugin.onDetachedFromEngine(engine);
        assertEquals("engine_detached", init.error);
        assertEquals("notShown", request.get("outcome"));
        assertEquals("engine_detached", request.get("reason"));
        // create alone was enough for the screen to record itself on the request, so it is
        // finished as well.
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerShowsAtItsPlaceInDpAndReplacesTheLastOne() {
        call("init", "gdtAppId", "g1");
        banner("gdt", "b1");
        int id = (Integer) banner("gdt", "b2").value;
        // Runs the posted load, after which the container holds one child view.
        idle(0);
        FrameLayout container = plugin.bannerHost.manager.banners.get(id).container;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(List.of(20, 40, 640, 100), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(1, container.getChildCount());
        assertEquals(true, call("isBannerActive", "bannerId", id).value);
        // The second showBanner replaced the first, so only the second id remains registered.
        assertEquals(List.of(id), List.copyOf(plugin.bannerHost.manager.banners.keySet()));
    }

    @Test
    public void bannerRefusalsAndPlatformChoice() {
        assertEquals(-1, banner("gdt", "b1").value);
        call("init", "gdtAppId", "g1");
        assertEquals(-1, banner("gdt", " ").value);
        Map<String, String> posIds = Map.of("csj", "c1", "gdt", "b1");
        // With no platforms given, a 64-bit process picks csj.
        int csj = (Integer) call("showBanner", "posIds", posIds).value;
        assertEquals("csj", plugin.bannerHost.manager.banners.get(csj).platform);
        idle(0);
        // The csj load fails because only gdt was initialized, so BannerLoadTask hides the banner.
        assertEquals(false, call("isBannerActive", "bannerId", csj).value);
        ShadowVMRuntime.setIs64Bit(false);
        // On 32-bit only gdt is supported, so gdt is picked from the same posIds.
        int gdt = (Integer) call("showBanner", "posIds", posIds).value;
        assertEquals("gdt", plugin.bannerHost.manager.banners.get(gdt).platform);
    }

    @Test
    public void bannerMovesHidesAndReportsTheNavigationBar() {
        assertEquals(0.0, call("getNavBarHeight").value);
        call("init", "gdtAppId", "g1");
        assertEquals(48f, call("getNavBarHeight").value);
        int id = (Integer) banner("gdt", "b1").value;
        FrameLayout container = plugin.bannerHost.manager.banners.get(id).container;
        call("updateBannerPosition", "bannerId", id, "y", 100.0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Only y was given, so x falls back to 0, and at the default density of 1, 100 dp is 100
        // px.
        assertEquals(List.of(0, 100), List.of(params.leftMargin, params.topMargin));
        assertEquals(1, call("switchTo", "bannerId", id).answers);
        call("hideBanner", "bannerId", id);
        assertNull(container.getParent());
    }

    @Test
    public void configChangeRebuildsBannersAndPlainDetachDisablesThem() {
        call("init", "gdtAppId", "g1");
        FrameLayout old = plugin.bannerHost.manager.banners.get((Integer) banner("gdt", "b1").value).container;
        plugin.onDetachedFromActivityForConfigChanges();
        // A config-change detach takes the old activity's banners off its window.
        assertNull(old.getParent());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onReattachedToActivityForConfigChanges(new EngineActivityBinding(activity));
        int id = (Integer) banner("gdt", "b2").value;
        idle(0);
        // After reattaching, new banners go onto the new activity's window.
        assertEquals(activity.getWindow().getDecorView(), plugin.bannerHost.manager.banners.get(id).container.getParent());
        plugin.onDetachedFromActivity();
        assertEquals(false, call("isBannerActive", "bannerId", id).value);
        assertEquals(-1, banner("gdt", "b3").value);
    }
}
