package apex.common.tuple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one shared instance per pair of ints, made by the factory on first request.
 */
public final class IntPairInterner<T> {
    /**
     * Makes the instance for a pair.
     */
    @FunctionalInterface
    public interface Factory<T> {
        T create(int first, int second);
    }

    private final Factory<T> factory;
    private final Map<IntPair, T> instances = new ConcurrentHashMap<>();

    public IntPairInterner(Factory<T> factory) {
        this.factory = factory;
    }

    public T intern(int first, int second) {
        return instances.computeIfAbsent(new IntPair(first, second), pair -> factory.create(first, second));
    }
}
