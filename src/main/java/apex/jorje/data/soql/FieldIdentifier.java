/*
 * A recursive field path in which entity is the path before the last dot and field is the last
 * name, so Account.Owner.Name nests as entity Account.Owner and field Name, and a bare name has an
 * empty entity.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * A field path entity.field, e.g. Account.Owner.Name.
 */
public final class FieldIdentifier extends Node {
    public final Optional<FieldIdentifier> entity;
    public final Identifier field;

    public FieldIdentifier(Location loc, Optional<FieldIdentifier> entity, Identifier field) {
        super(loc);
        this.entity = entity;
        this.field = field;
    }
}
