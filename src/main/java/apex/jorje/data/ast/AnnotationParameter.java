package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * One parameter of an annotation: name=value, or a bare value as in @SuppressWarnings('x').
 */
public final class AnnotationParameter extends Node {
    public final Optional<Identifier> name;
    public final AnnotationValue value;

    public AnnotationParameter(Location loc, Optional<Identifier> name, AnnotationValue value) {
        super(loc);
        this.name = name;
        this.value = value;
    }
}
