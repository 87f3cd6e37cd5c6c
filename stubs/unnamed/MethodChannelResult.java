package unnamed;

/** Stand-in for the Flutter engine's answer to one method call. */
public interface MethodChannelResult {
    void success(Object result);
    void error(String code, String message, Object details);
    void notImplemented();
}
