/*
 * Field table that builds fields on demand: get asks a FieldSupplier for any name not yet cached
 * and keeps each non-null answer. It cannot add or list fields, counts as resolved from
 * construction, and ignores the lookup mode.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Result;
import apex.common.tuple.MultiKeyPair;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DynamicFieldTable implements FieldTable {
    private final FieldSupplier supplier;
    private final Map<MultiKeyPair, FieldInfo> fields;

    public DynamicFieldTable(FieldSupplier supplier) {
        this.supplier = supplier;
        this.fields = new HashMap<>();
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        final String lowerCaseFieldName = name.toLowerCase();

        // The key pairs the lower-cased name with the referencing type's bytecode name, so "Foo"
        // and "foo" share an entry, but each referencing type gets its own.
        MultiKeyPair key = MultiKeyPair.multiKey(lowerCaseFieldName, referencingType.getBytecodeName());
        FieldInfo field = fields.get(key);

        // A null from the supplier is not cached, so a missing name asks the supplier again on
        // every lookup; the supplier receives the name in its original case.
        if (field == null) {
            field = supplier.get(symbols, referencingType, name);
            if (field != null) {
                fields.put(key, field);
            }
        }

        return field;
    }

    @Override
    public FieldTable resolve() {
        return this;
    }

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public Collection<FieldInfo> all() {
        throw new UnsupportedOperationException();
    }
}
