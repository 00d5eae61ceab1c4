package apex.common.collect;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class MoreCollections {
    private MoreCollections() {
    }

    /**
     * An immutable collection of the elements of a, then those of b.
     */
    public static <T> Collection<T> concatCollections(Collection<? extends T> a, Collection<? extends T> b) {
        return ImmutableList.<T>builderWithExpectedSize(a.size() + b.size()).addAll(a).addAll(b).build();
    }
}
