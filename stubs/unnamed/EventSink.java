package unnamed;

/** Stand-in for the Flutter engine's sink that carries events to Dart. */
public interface EventSink {
    /**
     * Flutter's EventSink also declares error and endOfStream; this stub declares only success.
     */
    void success(Object event);
}
