/*
 * Builds reply maps that keep their entries in the order given.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers. */
public final class Maps {
    public static Map<String, Object> ofPairs(KeyValue[] pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A repeated key keeps its first position but takes the later value.
        for (KeyValue pair : pairs) map.put(pair.key, pair.value);
        return map;
    }
}
