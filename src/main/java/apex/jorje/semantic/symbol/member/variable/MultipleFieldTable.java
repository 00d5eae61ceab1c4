/*
 * Field table that keeps instance and static fields in two case-insensitive maps. Fields are added
 * while the table is unresolved and read after resolve; the asserts check this order only when JVM
 * assertions are enabled.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.common.collect.MoreCollections;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Map;

public class MultipleFieldTable implements FieldTable {
    private final Map<String, FieldInfo> fields;
    private final Map<String, FieldInfo> staticFields;
    private boolean resolved;

    public MultipleFieldTable() {
        this.fields = MoreMaps.newCaseInsensitiveMap();
        this.staticFields = MoreMaps.newCaseInsensitiveMap();

        this.resolved = false;
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        assert !resolved : "can't add fields after field table is resolved";

        boolean isStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);
        // A static field is compared only with the static map, so it is accepted even when an
        // instance field of the same name already exists.
        Map<String, FieldInfo> table = isStatic ? staticFields : fields;

        // An instance field can't be added with the same name as an existing static field.
        if ((!isStatic && staticFields.containsKey(field.getName())) ||
            table.containsKey(field.getName())) {
            // A duplicate is reported as an error result rather than thrown, and the table is left
            // unchanged.
            return VoidResult.error(I18nSupport.getLabel("duplicate.field", field.getName()));
        }

        table.put(field.getName(), field);

        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        assert resolved : "can't get fields until field table is resolved";

        // Modes with staticsFirst consult only the static map and never fall back to instance
        // fields. Other modes prefer an instance field and fall back to a static field of the same
        // name.
        if (mode.areStaticsFirst()) {
            return this.staticFields.get(name);
        }

        FieldInfo field = this.fields.get(name);
        return field != null ? field : this.staticFields.get(name);
    }

    @Override
    public FieldTable resolve() {
        this.resolved = true;

        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<FieldInfo> all() {
        // Instance fields are listed before static ones.
        return MoreCollections.concatCollections(this.fields.values(), this.staticFields.values());
    }
}
