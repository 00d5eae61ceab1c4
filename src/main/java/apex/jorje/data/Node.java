package apex.jorje.data;

/**
 * Base of every syntax tree node: the location the parser gave it (Locations.NONE for a generated
 * node).
 */
public abstract class Node implements Locatable {
    public final Location loc;

    protected Node(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
