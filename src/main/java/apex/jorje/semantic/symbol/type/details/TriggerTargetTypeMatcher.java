/*
 * Builds a resolvable reference to the type a trigger is declared on, as a class type reference
 * with no type arguments. Any unit that is not a trigger falls to the default and gets
 * TypeReferences.SOBJECT.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

final class TriggerTargetTypeMatcher
        extends CompilationUnit.MatchBlockWithDefault<TypeReference> {

    private static final TriggerTargetTypeMatcher INSTANCE = new TriggerTargetTypeMatcher();

    private TriggerTargetTypeMatcher() {
    }

    public static TriggerTargetTypeMatcher get() {
        return INSTANCE;
    }

    @Override
    public TypeReference _case(CompilationUnit.TriggerDeclUnit x) {
        // A one-part target such as Account becomes the two parts SCHEMA then Account, while a
        // target already written with two or more parts passes through unchanged.
        return TypeReferences.createResolvable(
                TypeRefs.newClassTypeRef(
                        // an unqualified target is prefixed with the schema namespace
                        x.target.size() == 1 ? MoreLists.prependList(Constants.SCHEMA, x.target) : x.target,
                        ImmutableList.of()));
    }

    @Override
    protected TypeReference _default(CompilationUnit x) {
        return TypeReferences.SOBJECT;
    }
}
