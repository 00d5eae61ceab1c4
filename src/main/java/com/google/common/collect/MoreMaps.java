package com.google.common.collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The project's map helpers, chiefly maps keyed by names whose case does not matter.
 */
public final class MoreMaps {
    private MoreMaps() {
    }

    /**
     * A sorted map whose String keys match whatever their case.
     */
    public static <V> Map<String, V> newCaseInsensitiveMap() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * A map whose String keys match whatever their case and that iterates in insertion order.
     */
    public static <V> Map<String, V> newLinkedCaseInsensitiveMap() {
        return new LinkedCaseInsensitiveMap<>();
    }

    /**
     * The map itself, or an empty map for null.
     */
    public static <K, V> Map<K, V> toEmptyMap(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    /**
     * An unmodifiable copy that keeps the map's ordering and so its case-insensitive lookup.
     */
    public static <K, V> Map<K, V> toImmutableMap(Map<K, V> map) {
        if (map instanceof SortedMap) {
            return Collections.unmodifiableSortedMap(new TreeMap<>((SortedMap<K, V>) map));
        }
        return ImmutableMap.copyOf(map);
    }

    /**
     * Keys are stored lower-cased, so lookups ignore case; iteration keeps insertion order.
     */
    private static final class LinkedCaseInsensitiveMap<V> extends LinkedHashMap<String, V> {
        private static String lower(Object key) {
            return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : null;
        }

        @Override
        public V put(String key, V value) {
            return super.put(lower(key), value);
        }

        @Override
        public V get(Object key) {
            return super.get(lower(key));
        }

        @Override
        public boolean containsKey(Object key) {
            return super.containsKey(lower(key));
        }

        @Override
        public V remove(Object key) {
            return super.remove(lower(key));
        }
    }
}
