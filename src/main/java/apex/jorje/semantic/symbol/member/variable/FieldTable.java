/*
 * Contract for a type's field store: fields are added, the table is resolved, and fields are then
 * looked up by name under a LookupMode or listed. MultipleFieldTable checks this order with
 * assertions. DynamicFieldTable rejects add and all and reports itself resolved from the start.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.common.base.Result;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;

public interface FieldTable {

    /**
     * Wraps a single StandardFieldTable that is resolved when the interface is initialized, with
     * no fields added.
     */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardFieldTable().resolve());

    Result<Void> add(FieldInfo field);

    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode);

    FieldTable resolve();

    boolean isResolved();

    Collection<FieldInfo> all();

    /**
     * Different ways we might do lookups.
     *
     * Static versions search the static fields table first, instance versions always search the instance table first.
     *
     * LOCALS_OKAY versions allow access to local variables in the scope of the current field lookup.
     */
    enum LookupMode {
        /**
         * The constructor flags are, in order, staticsFirst, isLast and localsAllowed. The
         * REFERENCE modes clear isLast and the VARIABLE modes set it, and each LOCALS_OKAY mode
         * differs from its partner only in localsAllowed.
         */
        STATIC_REFERENCE(true, false, false),
        STATIC_REFERENCE_LOCALS_OKAY(true, false, true),
        INSTANCE_REFERENCE(false, false, false),
        INSTANCE_REFERENCE_LOCALS_OKAY(false, false, true),
        STATIC_VARIABLE(true, true, false),
        STATIC_VARIABLE_LOCALS_OKAY(true, true, true),
        INSTANCE_VARIABLE(false, true, false),
        INSTANCE_VARIABLE_LOCALS_OKAY(false, true, true);

        private final boolean staticsFirst;
        private final boolean isLast;
        private final boolean localsAllowed;

        LookupMode(boolean staticsFirst, boolean isLast, boolean localsAllowed) {
            this.staticsFirst = staticsFirst;
            this.isLast = isLast;
            this.localsAllowed = localsAllowed;
        }

        /**
         * Maps each mode to the static mode with the same isLast and localsAllowed flags, so
         * INSTANCE_VARIABLE_LOCALS_OKAY becomes STATIC_VARIABLE_LOCALS_OKAY and static modes
         * return themselves. A null mode fails at the switch with NullPointerException.
         */
        public static LookupMode switchToStatic(LookupMode mode) {
            switch (mode){
                case STATIC_REFERENCE:
                case INSTANCE_REFERENCE:
                    return STATIC_REFERENCE;
                case STATIC_REFERENCE_LOCALS_OKAY:
                case INSTANCE_REFERENCE_LOCALS_OKAY:
                    return STATIC_REFERENCE_LOCALS_OKAY;
                case STATIC_VARIABLE:
                case INSTANCE_VARIABLE:
                    return STATIC_VARIABLE;
                case STATIC_VARIABLE_LOCALS_OKAY:
                case INSTANCE_VARIABLE_LOCALS_OKAY:
                    return STATIC_VARIABLE_LOCALS_OKAY;

                default:
                    throw new UnsupportedOperationException("unknown mode: " + mode);
            }
        }

        public boolean areStaticsFirst() {
            return staticsFirst;
        }

        public boolean isLast() {
            return isLast;
        }

        public boolean areLocalsAllowed() {
            return localsAllowed;
        }
    }
}
