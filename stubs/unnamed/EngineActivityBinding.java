package unnamed;

import android.app.Activity;

/** Stand-in for the Flutter engine's activity binding: the Activity it hands the plug-in. */
public final class EngineActivityBinding implements ActivityPluginBinding {
    public final Activity activity;

    public EngineActivityBinding(Activity activity) { this.activity = activity; }
}
