package unnamed;

/** Stand-in for the Flutter engine's plug-in interface: the engine attaches and detaches plug-ins. */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);
    void onDetachedFromEngine(FlutterPluginBinding binding);
}
