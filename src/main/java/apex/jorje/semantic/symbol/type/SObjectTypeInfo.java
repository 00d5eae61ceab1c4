package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfoFactory;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete SObject of the org, such as Account, built by the host's SymbolProvider. It extends
 * the generic SObject type and holds SObject fields.
 */
public class SObjectTypeInfo extends AbstractTypeInfo {
    private final SObjectMetadata metadata;

    private SObjectTypeInfo(Builder builder) {
        super(builder);
        this.metadata = builder.metadata;
    }

    @SfdcCalled
    public static Builder builder() {
        return new Builder();
    }

    public SObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * The name of the entity that new rows of this type are created as.
     */
    public String getSubEntityBytecodeNameForCreation() {
        return getBytecodeName();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private final List<SObjectFieldInfo.Builder> fields = new ArrayList<>();
        private SObjectMetadata metadata = SObjectMetadata.builder().build();

        private Builder() {}

        /**
         * The SObject name as written in Apex, e.g. Account or ns__Thing__c.
         */
        public Builder setName(String name) {
            return setApexName(name).setBytecodeName(PackageNames.BUILT_IN_ENTITY + name);
        }

        /**
         * One field of the SObject; every field, Id included, is added this way. The defining type
         * is set when the table is built; fields without modifiers are global.
         */
        public Builder addField(SObjectFieldInfo.Builder field) {
            fields.add(field);
            return this;
        }

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        public SObjectTypeInfo build() {
            setBasicType(BasicType.SOBJECT);
            setUnitType(UnitType.CLASS);
            if (modifiers == null) {
                setModifiers(ModifierGroups.ONLY_GLOBAL);
            }
            setParents(type -> ParentTableFactory.create(TypeInfos.SOBJECT));
            setFields(this::createFields);
            setResolvedDefaults();
            return new SObjectTypeInfo(this);
        }

        /**
         * The fields, and as statics of the same names their Schema.SObjectField tokens
         * ({@code Account.Name}), the {@code Fields} that holds the tokens too
         * ({@code Account.Fields.Name}) and the {@code SObjectType} token.
         */
        private FieldTable createFields(TypeInfo type) {
            FieldTable table = new MultipleFieldTable();
            FieldTable tokens = new StandardFieldTable();
            for (SObjectFieldInfo.Builder field : fields) {
                if (field.getModifiers() == null) {
                    field.setModifiers(ModifierGroups.ONLY_GLOBAL);
                }
                FieldInfo info = field.setDefiningType(type).build();
                table.add(info).throwIfError();
                table.add(token(type, ModifierGroups.GLOBAL_STATIC, info.getName())).throwIfError();
                tokens.add(token(type, ModifierGroups.ONLY_GLOBAL, info.getName())).throwIfError();
            }
            TypeInfo fieldsType = StandardTypeInfoImpl.builder()
                .setApexName(InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS.getApexName())
                .setBytecodeName(InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS.getBytecodeName())
                .setNamespace(InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS.getNamespace())
                .setFields(tokens.resolve())
                .buildResolved();
            table.add(DynamicFieldInfoFactory.createNoValidationOrCodeGenNeededField(type, fieldsType, "Fields"));
            table.add(DynamicFieldInfoFactory.createSObjectTypeDescribe(
                type, InternalTypeInfos.SCHEMA_SOBJECT_TYPE, "SObjectType", type.getApexName()));
            return table.resolve();
        }

        private static FieldInfo token(TypeInfo type, ModifierGroup modifiers, String name) {
            return DynamicFieldInfoFactory.createSObjectFieldDescribe(
                type, InternalTypeInfos.SCHEMA_SOBJECT_FIELD, modifiers, name, type.getApexName(), name, null);
        }
    }
}
