/*
 * Models one key=value setting inside WITH identifier(..), typed by the kind of value written:
 * string, number or boolean. Each kind keeps the key as an identifier and the value in a matching
 * Java type. A caller passes a MatchBlock to match, which calls the case for the object's own
 * type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * identifier=value inside WITH identifier(..).
 */
public abstract class WithKeyValue extends Node {
    /**
     * Private, so only the three nested classes extend it.
     */
    private WithKeyValue(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(StringKeyValue x);
        R _case(NumberKeyValue x);
        R _case(BooleanKeyValue x);
    }

    /** value is the text between the quotes. */
    public static final class StringKeyValue extends WithKeyValue {
        public final Identifier identifier;
        public final String value;

        public StringKeyValue(Location loc, Identifier identifier, String value) {
            super(loc);
            this.identifier = identifier;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class NumberKeyValue extends WithKeyValue {
        public final Identifier identifier;
        /**
         * Declared as Number, so integer and decimal values fit one field; callers must check the
         * runtime type before converting.
         */
        public final Number value;

        public NumberKeyValue(Location loc, Identifier identifier, Number value) {
            super(loc);
            this.identifier = identifier;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class BooleanKeyValue extends WithKeyValue {
        public final Identifier identifier;
        /**
         * A primitive, so unlike the other two kinds this value can never be null.
         */
        public final boolean value;

        public BooleanKeyValue(Location loc, Identifier identifier, boolean value) {
            super(loc);
            this.identifier = identifier;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
