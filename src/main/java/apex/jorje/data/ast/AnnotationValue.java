/*
 * Models an annotation parameter value as a closed family of four variants. Each variant's match
 * calls the MatchBlock case for its own type, so a caller handles every kind by implementing four
 * cases instead of testing instanceof.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * The value of an annotation parameter: a literal or an identifier.
 */
public abstract class AnnotationValue extends Node {
    /**
     * Private, so only the nested classes can extend it; this keeps the four MatchBlock cases a
     * complete list.
     */
    private AnnotationValue(Location loc) {
        super(loc);
    }

    /**
     * Returns whatever the case for this value's runtime variant returns.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * A new variant needs a case here, which makes every implementation fail to compile until it
     * handles that variant.
     */
    public interface MatchBlock<R> {
        R _case(StringAnnotationValue x);
        R _case(NumberAnnotationValue x);
        R _case(BooleanAnnotationValue x);
        R _case(IdentifierAnnotationValue x);
    }

    /** A string; value is the text between the quotes, as written. */
    public static final class StringAnnotationValue extends AnnotationValue {
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        /**
         * Passing this with its exact static type picks this variant's overload without a cast;
         * each subclass repeats the same line for its own type.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** An Integer, Long or BigDecimal. */
    public static final class NumberAnnotationValue extends AnnotationValue {
        public final Number value;

        public NumberAnnotationValue(Location loc, Number value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** true or false */
    public static final class BooleanAnnotationValue extends AnnotationValue {
        public final boolean value;

        public BooleanAnnotationValue(Location loc, boolean value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class IdentifierAnnotationValue extends AnnotationValue {
        /**
         * The wrapped Identifier carries its own location as well as this node's loc.
         */
        public final Identifier value;

        public IdentifierAnnotationValue(Location loc, Identifier value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
