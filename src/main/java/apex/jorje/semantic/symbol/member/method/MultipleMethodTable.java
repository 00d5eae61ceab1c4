/*
 * Splits methods between two StandardMethodTables by the STATIC modifier: each add goes to one
 * table chosen by that modifier. Exact get and remove try the non-static table first, then the
 * static one. Approximate lookup searches the table that matches the mode. For STATICS and
 * INSTANCE it falls back to the other table; constructors are searched only in the non-static
 * table.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.common.collect.MoreCollections;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;
import java.util.List;

public class MultipleMethodTable extends MemoizingMethodTable {

    private final MethodTable nonStaticTable = new StandardMethodTable();
    private final MethodTable staticTable = new StandardMethodTable();

    // Looks in the table matching the mode first and falls back to the other one.
    @Override
    public Result<MethodInfo> getApproximate(TypeInfo referencingType, String methodName, List<TypeInfo> parametersTypes, MethodLookupMode mode) {
        switch (mode) {
            case STATICS:
                final Result<MethodInfo> maybeStaticMethod = staticTable.getApproximate(referencingType, methodName, parametersTypes, MethodLookupMode.STATICS);
                // If the static lookup finds nothing, it retries in the non-static table in
                // INSTANCE mode. That second result is returned as is, even if it is an error.
                return maybeStaticMethod.hasResult() ? maybeStaticMethod : nonStaticTable.getApproximate(referencingType, methodName, parametersTypes, MethodLookupMode.INSTANCE);
            case CONSTRUCTORS:
                return nonStaticTable.getApproximate(referencingType, methodName, parametersTypes, MethodLookupMode.CONSTRUCTORS);
            case INSTANCE:
                final Result<MethodInfo> maybeInstanceMethod = nonStaticTable.getApproximate(referencingType, methodName, parametersTypes, MethodLookupMode.INSTANCE);
                return maybeInstanceMethod.hasResult() ? maybeInstanceMethod : staticTable.getApproximate(referencingType, methodName, parametersTypes, MethodLookupMode.STATICS);
        }

        // Reached only for a mode that none of the cases above handles.
        throw new UnexpectedCodePathException("unexpected mode: " + mode);
    }

    @Override
    public MethodInfo get(Signature signature) {
        MethodInfo exactMethod;
        // If a signature is present in both tables, the non-static entry is the one returned.
        if ((exactMethod = nonStaticTable.get(signature)) != null) {
            return exactMethod;
        } else if ((exactMethod = staticTable.get(signature)) != null) {
            return exactMethod;
        } else {
            return null;
        }
    }

    @Override
    public MethodInfo remove(Signature signature) {
        MethodInfo exactMethod;
        // Removes from at most one table; the static table is left untouched when the non-static
        // one held the signature.
        if ((exactMethod = nonStaticTable.remove(signature)) != null) {
            return exactMethod;
        } else if ((exactMethod = staticTable.remove(signature)) != null) {
            return exactMethod;
        } else {
            return null;
        }
    }


    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        // Duplicate checks run per table, so a static method and a non-static method with the same
        // signature can both be added.
        return method.getModifiers().has(ModifierTypeInfos.STATIC) ? staticTable.addNoDuplicatesAllowed(method) : nonStaticTable.addNoDuplicatesAllowed(method);
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        return method.getModifiers().has(ModifierTypeInfos.STATIC) ? staticTable.addDuplicatesAllowed(method) : nonStaticTable.addDuplicatesAllowed(method);
    }

    @Override
    public MethodTable resolve() {
        staticTable.resolve();
        nonStaticTable.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        // Counts as resolved when either half is resolved; resolve() always resolves both halves
        // together.
        return staticTable.isResolved() || nonStaticTable.isResolved();
    }

    @Override
    public Collection<MethodInfo> all() {
        // Lists the static methods before the non-static ones.
        return MoreCollections.concatCollections(staticTable.all(), nonStaticTable.all());
    }
}
