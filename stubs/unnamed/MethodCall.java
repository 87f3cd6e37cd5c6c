package unnamed;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: a name and a map of arguments from Dart. */
public final class MethodCall {
    public final String method;
    /**
     * Only a Map here; Flutter's argument() also reads JSONObject arguments.
     */
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
