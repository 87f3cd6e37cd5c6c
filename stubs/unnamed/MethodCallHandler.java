package unnamed;

/** Stand-in for the Flutter engine's handler of calls on a method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodChannelResult result);
}
