/*
 * Closed family of nodes for what follows new, dispatched through match the same way as the
 * expression nodes. Collection creation is split by container and by form: an Init kind holds an
 * optional argument in parentheses, and a Literal kind holds the elements in braces. NewKeyValue
 * and NewStandard cover creating one object of a type, either with named field assignments or with
 * positional constructor arguments. Type arguments are kept as a list of TypeRef in each
 * collection kind.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * What follows new.
 */
public abstract class NewObject extends Node {
    /**
     * Private, so only the nested kinds exist and MatchBlock's eight cases stay exhaustive.
     */
    private NewObject(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(NewListInit x);
        R _case(NewListLiteral x);
        R _case(NewSetInit x);
        R _case(NewSetLiteral x);
        R _case(NewMapInit x);
        R _case(NewMapLiteral x);
        R _case(NewKeyValue x);
        R _case(NewStandard x);
    }

    /** List<types>(expr), or types[expr]. */
    public static final class NewListInit extends NewObject {
        /**
         * No field records whether List<...>(...) or the array syntax was written, so the two
         * forms look alike in the tree.
         */
        public final List<TypeRef> types;
        /**
         * Empty when nothing is passed; present for types[n] or for a single constructor argument.
         */
        public final Optional<Expr> expr;

        public NewListInit(Location loc, List<TypeRef> types, Optional<Expr> expr) {
            super(loc);
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** List<types>{values}, or types[]{values}. */
    public static final class NewListLiteral extends NewObject {
        /**
         * Each element is an Expr, so a nested creation appears as a NewExpr value.
         */
        public final List<TypeRef> types;
        public final List<Expr> values;

        public NewListLiteral(Location loc, List<TypeRef> types, List<Expr> values) {
            super(loc);
            this.types = types;
            this.values = values;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Set<types>(expr) */
    public static final class NewSetInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewSetInit(Location loc, List<TypeRef> types, Optional<Expr> expr) {
            super(loc);
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Set<types>{values} */
    public static final class NewSetLiteral extends NewObject {
        public final List<TypeRef> types;
        public final List<Expr> values;

        public NewSetLiteral(Location loc, List<TypeRef> types, List<Expr> values) {
            super(loc);
            this.types = types;
            this.values = values;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Map<types>(expr) */
    public static final class NewMapInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewMapInit(Location loc, List<TypeRef> types, Optional<Expr> expr) {
            super(loc);
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Map<types>{key => value, ..} */
    public static final class NewMapLiteral extends NewObject {
        public final List<TypeRef> types;
        /**
         * Each pair keeps its own location through MapLiteralKeyValue, so a single entry can be
         * reported on its own.
         */
        public final List<MapLiteralKeyValue> pairs;

        public NewMapLiteral(Location loc, List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
            super(loc);
            this.types = types;
            this.pairs = pairs;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** An SObject with field values: type(Name = 'x', ..). */
    public static final class NewKeyValue extends NewObject {
        public final TypeRef type;
        /**
         * Named field assignments, unlike NewStandard, whose arguments are positional Exprs.
         */
        public final List<NameValueParameter> keyValues;

        public NewKeyValue(Location loc, TypeRef type, List<NameValueParameter> keyValues) {
            super(loc);
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** type(inputParameters) */
    public static final class NewStandard extends NewObject {
        public final TypeRef type;
        /**
         * Positional constructor arguments, in source order.
         */
        public final List<Expr> inputParameters;

        public NewStandard(Location loc, TypeRef type, List<Expr> inputParameters) {
            super(loc);
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
