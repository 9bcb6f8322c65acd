/*
 * Builds mutable HashSets and HashMaps from varargs.
 */
package com.brisatix.data.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

    @SafeVarargs
    public static <T> Set<T> hashSet(T... values) {
        return new HashSet<T>(Arrays.asList(values));
    }

    /**
     * Takes keys and values in turn: hashMap("id", id, "deleted", true).
     */
    public static Map<String, Object> hashMap(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Pairs are read two at a time, so an odd trailing key is dropped: hashMap("a", 1, "b")
        // gives {a=1}; a repeated key keeps its last value and a non-String key fails the cast.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
