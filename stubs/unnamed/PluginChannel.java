package unnamed;

/** Stand-in for a Flutter method (type 1) or event (type 0) channel; the host calls its handlers. */
public final class PluginChannel {
    public MethodCallHandler handler;
    public StreamHandler streamHandler;

    /**
     * Registers here, ignoring type; Flutter channels register when handlers are set.
     */
    public PluginChannel(BinaryMessenger messenger, String name, int type) {
        messenger.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) { this.handler = handler; }

    public void setStreamHandler(StreamHandler streamHandler) { this.streamHandler = streamHandler; }
}
