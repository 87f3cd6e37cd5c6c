package unnamed;

/** Stand-in for the Flutter engine's binding of a plug-in to the app's Activity. */
public interface ActivityPluginBinding {
}
