package unnamed;

/** Stand-in for the Flutter engine's callbacks to a plug-in about the app's Activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);
    void onDetachedFromActivityForConfigChanges();
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);
    void onDetachedFromActivity();
}
