package unnamed;

/** Stand-in for the Flutter engine's handler of an event channel: Dart starts and stops listening. */
public interface StreamHandler {
    void onListen(Object arguments, EventSink sink);
    void onCancel(Object arguments);
}
