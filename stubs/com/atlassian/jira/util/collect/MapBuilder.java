// Stand-in of Jira's MapBuilder: only the builds that the plug-in calls.
package com.atlassian.jira.util.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Map<K, V> build(K key, V value) {
        Map<K, V> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> Map<K, V> build(K key1, V value1, K key2, V value2) {
        Map<K, V> map = build(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
