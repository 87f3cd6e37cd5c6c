package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        int answers;
        Object value;
        String error;
        boolean notImplemented;

        @Override public void success(Object result) { answers++; value = result; }
        @Override public void error(String code, String message, Object details) { answers++; error = code; }
        @Override public void notImplemented() { answers++; notImplemented = true; }
        Object get(String key) { return ((Map<?, ?>) value).get(key); }
    }

    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
    final AdRouterPlugin plugin = new AdRouterPlugin();
    final List<Map<?, ?>> events = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        AdRouterPlugin.pendingRequests.clear();
        SdkState.initialized = false;
        GDTAdSdk.appId = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(new EngineActivityBinding(activity));
        messenger.channels.get("com.cpapp.adrouter/events").streamHandler.onListen(null, event -> events.add((Map<?, ?>) event));
    }

    Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        messenger.channels.get("com.cpapp.adrouter/ad").handler.onMethodCall(new MethodCall(method, args), reply);
        return reply;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void supportedPlatformsFollowProcessBitness() {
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
}
