/*
 * Static helpers for sets: a case-insensitive TreeSet, and immutable sets built by ImmutableSet
 * either from a stream collector or by copying a collection.
 */
package com.google.common.collect;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * The project's set helpers.
 */
public final class MoreSets {
    private MoreSets() {
    }

    /**
     * A set of Strings that match whatever their case.
     */
    public static Set<String> newCaseInsensitiveSet() {
        // Strings equal but for case collapse into one entry: after adding "abc", adding "ABC"
        // changes nothing and contains("Abc") is true.
        return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    public static <T> Collector<T, ?, Set<T>> toImmutableSet() {
        return Collectors.collectingAndThen(ImmutableSet.<T>toImmutableSet(), set -> set);
    }

    public static <T> Set<T> toImmutableSet(Collection<? extends T> items) {
        return ImmutableSet.copyOf(items);
    }
}
