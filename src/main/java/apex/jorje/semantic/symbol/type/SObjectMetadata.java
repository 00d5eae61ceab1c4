/*
 * Holds per-sObject facts used during semantic checks: the DML operations that apply, the
 * custom-entity kind, and flags for editability, triggerability and platform-event status. It also
 * holds two callbacks that are evaluated later against a field or a referencing type. Instances
 * are made only through Builder: its fields start with defaults, and the private constructor
 * copies them once into final fields. The functional members are stored as given and run on each
 * query.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.type.common.BiPredicates;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class SObjectMetadata {
    private final Set<DmlOperation> supportedDml;
    private final CustomEntitySObjectType customEntitySObjectType;
    private final boolean isCustomizableSetupEntity;
    private final boolean isEditable;
    private final boolean isPlatformEvent;
    private final boolean isTriggerable;
    /**
     * Run on every calculateIsAccessibleWhenUntrusted call rather than cached, so its answer can
     * vary with the referencing type.
     */
    private final Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator;
    private final TypeInfo unionParentType;
    private final BiPredicate<String, TypeInfo> isLookupField;

    private SObjectMetadata(Builder builder) {
        this.supportedDml = builder.supportedDml;
        this.isLookupField = builder.isLookupField;
        this.customEntitySObjectType = builder.customEntitySObjectType;
        this.isCustomizableSetupEntity = builder.isCustomizableSetupEntity;
        this.isPlatformEvent = builder.isPlatformEvent;
        this.isEditable = builder.isEditable;
        this.isTriggerable = builder.isTriggerable;
        this.accessibleWhenUntrustedCalculator = builder.accessibleWhenUntrustedCalculator;
        this.unionParentType = builder.unionParentType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<DmlOperation> getSupportedDml() {
        return supportedDml;
    }

    public BiPredicate<String, TypeInfo> getIsLookupField() {
        return isLookupField;
    }

    public boolean isCustomizableSetupEntity() {
        return isCustomizableSetupEntity;
    }

    public boolean isCustomMetadata() {
        // A null kind from the builder makes this method and isCustomSetting both return false,
        // the same as OTHER.
        return (customEntitySObjectType == SObjectMetadata.CustomEntitySObjectType.CUSTOM_METADATA_TYPE);
    }

    public boolean isCustomSetting() {
        return customEntitySObjectType == SObjectMetadata.CustomEntitySObjectType.HIERARCHY_CUSTOM_SETTING ||
                customEntitySObjectType == SObjectMetadata.CustomEntitySObjectType.LIST_CUSTOM_SETTING;
    }

    public CustomEntitySObjectType getCustomEntitySObjectType() {
        return customEntitySObjectType;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isTriggerable() {
        return isTriggerable;
    }

    /**
     * The calculator's Boolean is unboxed, so a calculator that yields null makes this throw
     * NullPointerException. With the builder default, every referencing type is accessible.
     */
    public boolean calculateIsAccessibleWhenUntrusted(TypeInfo referencingType) {
        return accessibleWhenUntrustedCalculator.apply(referencingType);
    }

    public boolean isPlatformEvent() {
        return isPlatformEvent;
    }

    /**
     * Falls back to the caller's type when no union parent was set. Example: with none set,
     * getUnionParentType(t) returns t; after setUnionParent(p), it returns p for any t.
     */
    public TypeInfo getUnionParentType(TypeInfo type) {
        return Optional.ofNullable(unionParentType).orElse(type);
    }

    public enum CustomEntitySObjectType {
        CUSTOM_METADATA_TYPE,
        HIERARCHY_CUSTOM_SETTING,
        LIST_CUSTOM_SETTING,
        OTHER
    }

    public static class Builder {
        private static final Function<TypeInfo, Boolean> ALWAYS_ACCESSIBLE = t -> true;
        /**
         * The defaults are all DML operations, no lookup fields and kind OTHER. The entity is
         * editable, not a platform event and not triggerable. It is not a customizable setup
         * entity (the boolean's zero value), it is accessible to every referencing type, and it
         * has no union parent.
         */
        private Set<DmlOperation> supportedDml = DmlOperation.ALL;
        private BiPredicate<String, TypeInfo> isLookupField = BiPredicates.alwaysFalse();
        private CustomEntitySObjectType customEntitySObjectType = CustomEntitySObjectType.OTHER;
        private boolean isCustomizableSetupEntity;
        private boolean isEditable = true;
        private boolean isPlatformEvent = false;
        private boolean isTriggerable = false;
        private Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator = ALWAYS_ACCESSIBLE;
        private TypeInfo unionParentType;

        private Builder() {
        }

        public Builder setSupportedDml(Set<DmlOperation> supportedDml) {
            // An empty input maps to the shared DmlOperation.EMPTY; anything else is copied into
            // an ImmutableSet, so later changes to the caller's set do not reach the metadata. A
            // null set throws NullPointerException on isEmpty.
            this.supportedDml = supportedDml.isEmpty() ? DmlOperation.EMPTY : ImmutableSet.copyOf(supportedDml);
            return this;
        }

        public Builder setLookupFieldPredicate(BiPredicate<String, TypeInfo> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public Builder setCustomEntitySObjectType(CustomEntitySObjectType customEntitySObjectType) {
            this.customEntitySObjectType = customEntitySObjectType;
            return this;
        }

        public Builder setCustomizableSetupEntity(boolean isCustomizableSetupEntity) {
            this.isCustomizableSetupEntity = isCustomizableSetupEntity;
            return this;
        }

        public Builder setEditable(boolean isEditable) {
            this.isEditable = isEditable;
            return this;
        }

        public Builder setPlatformEvent(boolean isPlatformEvent) {
            this.isPlatformEvent = isPlatformEvent;
            return this;
        }

        public Builder setTriggerable(boolean isTriggerable) {
            this.isTriggerable = isTriggerable;
            return this;
        }

        public Builder setAccessibleWhenUntrustedCalculator(Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator) {
            this.accessibleWhenUntrustedCalculator = accessibleWhenUntrustedCalculator;
            return this;
        }

        public Builder setUnionParent(TypeInfo unionParentType) {
            this.unionParentType = unionParentType;
            return this;
        }

        /**
         * May be called more than once; each result takes the builder's current values, and the
         * results share the same predicate, calculator and type objects.
         */
        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
