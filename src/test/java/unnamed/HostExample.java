/*
 * Drives the plug-in from a script, printing every pushed event as it arrives. Each non-blank line
 * of a JSON-lines file is either a host config change or a method call whose reply is printed; the
 * file comes from the calls system property, defaulting to example/calls.jsonl. After each call it
 * opens any ad screen the call started, then advances the main looper by the line's thenMs so that
 * timers and posted work run. At the end it detaches the plug-in from the activity first and then
 * from the engine.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cpapp.adrouter.AdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the Flutter engine's part (and Android's launching of activities) for the
 * plug-in, sending the calls of a JSON-lines file and printing every reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
        AdRouterPlugin plugin = new AdRouterPlugin();
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(new EngineActivityBinding(activity));
        messenger.channels.get("com.cpapp.adrouter/events").streamHandler.onListen(null, event -> System.out.println("event -> " + event));
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls", "example/calls.jsonl")))) {
            if (line.isBlank()) continue;
            JSONObject json = new JSONObject(line);
            // A host configChange line rebuilds the activity through the config-change detach and
            // reattach, and sends no method call.
            if (json.optString("host").equals("configChange")) {
                plugin.onDetachedFromActivityForConfigChanges();
                activity = Robolectric.buildActivity(Activity.class).setup().get();
                plugin.onReattachedToActivityForConfigChanges(new EngineActivityBinding(activity));
                continue;
            }
            String method = json.getString("method");
            // A line without args gives null here, so the call's arguments are null and every
            // argument lookup returns null.
            Map<String, Object> args = (Map<String, Object>) plain(json.optJSONObject("args"));
            messenger.channels.get("com.cpapp.adrouter/ad").handler.onMethodCall(new MethodCall(method, args), new MethodChannelResult() {
                @Override public void success(Object result) { System.out.println(method + " -> " + result); }
                @Override public void error(String code, String message, Object details) { System.out.println(method + " -> error " + code + ": " + message); }
                @Override public void notImplemented() { System.out.println(method + " -> notImplemented"); }
            });
            // Consuming the intent means each started ad screen is opened only once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) Robolectric.buildActivity(AdActivity.class, started).setup();
            // A missing thenMs reads as 0, which runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(json.optLong("thenMs")));
        }
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(engine);
    }

    /** JSON objects as Maps and arrays as Lists, as the Flutter engine hands them over. */
    static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            // keys() returns an Iterator; the method reference turns it into an Iterable so the
            // for loop can walk it.
            for (String key : (Iterable<String>) object::keys) map.put(key, plain(object.get(key)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).get(i)));
            return list;
        }
        // JSON null becomes Java null, while numbers, strings and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
