/*
 * Models a component type whose names, basic type and members are derived in the builder from a
 * namespace and a component name. On build, the builder installs memoized initializers. The method
 * table extends the supertype's virtual methods with one global built-in constructor. The field
 * table holds "expressions" and "facets" properties, whose types carry field tables derived from
 * this component. The finished instance answers id and facet lookups from builder values.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.PropertyFactory;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class VfComponentTypeInfo extends AbstractTypeInfo {
    /**
     * Facet names from the builder; an empty set unless setFacets was called.
     */
    private final Set<String> facets;
    private final String id;

    private VfComponentTypeInfo(VfComponentTypeInfo.Builder builder) {
        super(builder);
        // build() never sets parents, so the caller must supply a parent table whose supertype is
        // the apex pages component type.
        assert TypeInfoEquivalence.isEquivalent(this.parents().superType(), InternalTypeInfos.APEX_PAGES_COMPONENT);

        this.facets = builder.facets;
        this.id = builder.id;
    }

    public static VfComponentTypeInfo.Builder builder() {
        return new VfComponentTypeInfo.Builder();
    }

    /**
     * Makes a new type with the shared expressions type's names but fields derived from this
     * component, so each component gets its own members.
     */
    private static TypeInfo createExpressionsType(VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder().setApexName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getApexName()).setBytecodeName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getBytecodeName()).setNamespace(Namespaces.APEX_PAGES).setFields(DynamicFieldTables.createExpressionsTable(type)).buildResolved();
    }

    private static TypeInfo createFacetsType(VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder().setApexName(InternalTypeInfos.APEX_PAGES_FACETS.getApexName()).setBytecodeName(InternalTypeInfos.APEX_PAGES_FACETS.getBytecodeName()).setNamespace(Namespaces.APEX_PAGES).setFields(DynamicFieldTables.createFacetsTable(type)).buildResolved();
    }

    @SfdcCalled
    public String getId() {
        return this.id;
    }

    public boolean hasFacet(String name) {
        // With no facets set, this is false for every name.
        return this.facets.contains(name);
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<VfComponentTypeInfo.Builder, VfComponentTypeInfo> {
        private String vfComponentName;
        private Set<String> facets;
        private String id;

        private Builder() {
            // Defaults to an empty set, so hasFacet works even if setFacets is never called.
            this.facets = ImmutableSet.of();
        }

        public VfComponentTypeInfo.Builder setFacets(Set<String> facets) {
            // Stored as given; a null here makes hasFacet throw.
            this.facets = facets;
            return this;
        }

        public VfComponentTypeInfo.Builder setVfComponentName(String vfComponentName) {
            this.vfComponentName = vfComponentName;
            return this;
        }

        @SfdcCalled
        public VfComponentTypeInfo.Builder setId(String id) {
            this.id = id;
            return this;
        }

        public VfComponentTypeInfo build() {
            // Both generated names are derived from this value; the check runs only with
            // assertions enabled.
            assert this.vfComponentName != null : "vf component name must be defined";

            // Memoized so the supertype lookup and constructor creation happen once, on first
            // access, after the type exists.
            Initializer<MethodTable, TypeInfo> methods = Initializers.memoize((type) -> {
                return MethodTableFactory.newMethodTableWithSuperTypeVirtualMethodTable(type.parents().superType(), StandardMethodInfo.builder().setDefiningType(type).setName("<init>").setConstructor().setGenerated(Generated.BUILT_IN).setModifiers(ModifierGroups.ONLY_GLOBAL).build());
            });
            // The namespace must be set before build, since both names read it here.
            this.setApexName(DynamicTypeNameFactory.createVfComponentApexName(this.getNamespace(), this.vfComponentName));
            this.setBytecodeName(DynamicTypeNameFactory.createVfComponentBytecodeName(this.getNamespace(), this.vfComponentName));
            this.setBasicType(BasicType.VF_COMPONENT);
            this.setUnitType(UnitType.CLASS);
            this.setModifiers(ModifierGroups.ONLY_GLOBAL);
            this.setMethods(methods);
            // The field table is also built lazily and receives the finished type.
            this.setFields(Initializers.memoize(VfComponentTypeInfo.Builder::createFieldTable));
            return new VfComponentTypeInfo(this);
        }

        private static FieldTable createFieldTable(TypeInfo type) {
            // This initializer is installed only by this builder, so the cast holds.
            assert type instanceof VfComponentTypeInfo;

            FieldTable table = new StandardFieldTable();
            VfComponentTypeInfo vfComponentType = (VfComponentTypeInfo) type;
            // Both properties use the same three modifier groups and the same declaring type; only
            // the property type differs.
            table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT, createExpressionsType(vfComponentType), "expressions", ModifierGroups.ONLY_GLOBAL, ModifierGroups.ONLY_GLOBAL, ModifierGroups.ONLY_PRIVATE));
            table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT, createFacetsType(vfComponentType), "facets", ModifierGroups.ONLY_GLOBAL, ModifierGroups.ONLY_GLOBAL, ModifierGroups.ONLY_PRIVATE));
            return table;
        }
    }
}
