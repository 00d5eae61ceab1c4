package apex.jorje.data;

/**
 * Anything that can say where in the source it comes from; without a place of its own it answers
 * Locations.NONE (e.g. an internal error).
 */
public interface Locatable {
    default Location getLoc() {
        return Locations.NONE;
    }
}
