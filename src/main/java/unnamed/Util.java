/*
 * Holds the static event sink that AdCallback.onEvent reads, along with equality and hashing
 * helpers that accept null.
 */
package unnamed;

import java.util.Objects;

/** Shared event sink and value helpers. */
public final class Util {
    /** Set while Dart listens on the events channel; ad events go through it. */
    public static EventSink eventSink;

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashOf(Object value) {
        // A null value gives 0.
        return Objects.hashCode(value);
    }
}
