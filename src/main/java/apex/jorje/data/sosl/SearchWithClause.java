package apex.jorje.data.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * WITH name value, e.g. WITH SNIPPET(target_length=120), WITH NETWORK = 'x', WITH HIGHLIGHT.
 */
public final class SearchWithClause extends Node {
    public final Identifier name;
    public final Optional<SearchWithClauseValue> value;

    public SearchWithClause(Location loc, Identifier name, Optional<SearchWithClauseValue> value) {
        super(loc);
        this.name = name;
        this.value = value;
    }
}
