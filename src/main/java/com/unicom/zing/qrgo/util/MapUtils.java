package com.unicom.zing.qrgo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe reads of string values from maps, and a map from key/value pairs.
 */
public final class MapUtils {
    /** The value as text, or null when the map or the value is missing. */
    public static String getStr(Map<String, ?> map, String key) {
        return getStr(map, key, null);
    }

    public static String getStr(Map<String, ?> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Values that are not strings come back through toString, so Integer 5 gives "5".
        return value == null ? defaultValue : value.toString();
    }

    /** The value as text, or "" when missing. */
    public static String getStrDefault(Map<String, ?> map, String key) {
        return getStr(map, key, "");
    }

    /** asMap("k1", v1, "k2", v2, ...). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map asMap(Object... keyValues) {
        Map map = new HashMap();
        // Pairs are read in order. An odd last argument has no value and is dropped, and a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
