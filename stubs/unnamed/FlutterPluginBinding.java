package unnamed;

/** Stand-in for what the Flutter engine hands a plug-in on attach. */
public final class FlutterPluginBinding {
    /**
     * Carries only the messenger; Flutter's binding also offers getApplicationContext.
     */
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(BinaryMessenger binaryMessenger) { this.binaryMessenger = binaryMessenger; }
}
