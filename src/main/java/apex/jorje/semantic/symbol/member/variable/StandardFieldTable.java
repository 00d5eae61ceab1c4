/*
 * Keeps one type's fields in a case-insensitive map that preserves insertion order, so all()
 * returns them in the order added. resolve() only sets a flag and checks nothing.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Fields by name, ignoring case, in the order added; a second field of one name is an error. The
 * lookup mode does not matter here.
 */
public class StandardFieldTable implements FieldTable {
    private final Map<String, FieldInfo> fields = MoreMaps.newLinkedCaseInsensitiveMap();
    private boolean resolved;

    @Override
    public Result<Void> add(FieldInfo field) {
        // Because the map ignores case, adding count after Count is reported as a duplicate, and
        // the first field stays.
        if (fields.containsKey(field.getName())) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.field", field.getName()));
        }
        fields.put(field.getName(), field);
        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        // symbols, referencingType and mode are not used; an unknown name gives null.
        return fields.get(name);
    }

    @Override
    public FieldTable resolve() {
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<FieldInfo> all() {
        // A read-only view, not a copy, so fields added later show through it.
        return Collections.unmodifiableCollection(fields.values());
    }
}
