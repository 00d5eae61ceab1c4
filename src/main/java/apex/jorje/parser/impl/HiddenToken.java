package apex.jorje.parser.impl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * A comment, as written, with its location.
 */
public final class HiddenToken extends Node {
    public final String text;

    public HiddenToken(Location loc, String text) {
        super(loc);
        this.text = text;
    }
}
