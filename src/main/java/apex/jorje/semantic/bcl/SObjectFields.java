/*
 * Supplies an initializer for an SObject field table that holds one global field named Id of type
 * ID. The initializer runs per type, and the field's defining type is the type being initialized.
 * The field is added, any error reported by the add is raised through throwIfError, and the table
 * is resolved before it is returned.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class SObjectFields {
    public static Initializer<FieldTable, TypeInfo> get() {
        return Initializers.memoize((type) -> {
            FieldTable table = new StandardFieldTable();
            table.add(
                SObjectFieldInfo.builder()
                    .setName("Id")
                    .setModifiers(ModifierGroups.ONLY_GLOBAL)
                    .setDefiningType(type)
                    .setType(TypeInfos.ID)
                    .setCategory(SObjectFieldInfo.Category.REGULAR)
                    .build())
                .throwIfError();
            return table.resolve();
        });
    }
}
