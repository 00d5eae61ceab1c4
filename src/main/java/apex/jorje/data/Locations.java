package apex.jorje.data;

import apex.common.tuple.IntPair;

/**
 * The synthetic locations and helpers over locations. Synthetic locations have no start index
 * (-1); locations are ordered by their start index.
 */
public final class Locations {
    /**
     * The location of generated code that has no place in the source.
     */
    public static final Location NONE = new Location(0, 0, -1, -1);
    /**
     * The location of the method generated to hold the statements of an anonymous block: line 1,
     * but synthetic.
     */
    public static final Location ANONYMOUS_BLOCK = new Location(1, 1, -1, -1);

    private Locations() {
    }

    /**
     * The location of a node, or NONE for a null node or a node without one.
     */
    public static Location from(Locatable node) {
        Location loc = node == null ? null : node.getLoc();
        return loc == null ? NONE : loc;
    }

    public static boolean isReal(Location loc) {
        return loc != null && loc.getStartIndex() >= 0;
    }

    public static boolean lessThan(Location a, Location b) {
        return a.getStartIndex() < b.getStartIndex();
    }

    public static boolean lessThanOrEqual(Location a, Location b) {
        return a.getStartIndex() <= b.getStartIndex();
    }

    /**
     * The (line, column) of a location.
     */
    public static IntPair toPair(Location loc) {
        return new IntPair(loc.getLine(), loc.getColumn());
    }
}
