package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter engine's messenger: the channels registered on it, by name. */
public final class BinaryMessenger {
    /**
     * Only records channels by name; unlike Flutter's BinaryMessenger, it sends no messages.
     */
    public final Map<String, PluginChannel> channels = new HashMap<>();
}
