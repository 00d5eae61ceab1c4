package com.google.common.collect;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * The project's list helpers. Lists made here are unmodifiable; unlike Guava's immutable lists
 * they may hold nulls.
 */
public final class MoreLists {
    private MoreLists() {
    }

    @SafeVarargs
    public static <T> List<T> asImmutableList(T... items) {
        return items.length == 0 ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(items.clone()));
    }

    public static <T> List<T> toImmutableList(Collection<? extends T> items) {
        return items.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new java.util.ArrayList<>(items));
    }

    public static <T> Collector<T, ?, List<T>> toImmutableList() {
        return Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList);
    }

    public static <T> Collector<T, ?, List<T>> toImmutableList(int expectedSize) {
        return Collectors.collectingAndThen(
            Collectors.toCollection(() -> new java.util.ArrayList<T>(expectedSize)), Collections::unmodifiableList);
    }

    /**
     * The elements of a, then those of b.
     */
    public static <T> List<T> concatLists(List<? extends T> a, List<? extends T> b) {
        java.util.ArrayList<T> result = new java.util.ArrayList<>(a.size() + b.size());
        result.addAll(a);
        result.addAll(b);
        return Collections.unmodifiableList(result);
    }

    /**
     * The elements of the list followed by last.
     */
    public static <T> List<T> appendList(List<? extends T> list, T last) {
        java.util.ArrayList<T> result = new java.util.ArrayList<>(list.size() + 1);
        result.addAll(list);
        result.add(last);
        return Collections.unmodifiableList(result);
    }

    /**
     * first followed by the elements of the list.
     */
    public static <T> List<T> prependList(T first, List<? extends T> list) {
        java.util.ArrayList<T> result = new java.util.ArrayList<>(list.size() + 1);
        result.add(first);
        result.addAll(list);
        return Collections.unmodifiableList(result);
    }

    /**
     * All but the last element; empty for an empty list.
     */
    public static <T> List<T> removeLast(List<T> list) {
        return list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(list.subList(0, list.size() - 1));
    }
}
