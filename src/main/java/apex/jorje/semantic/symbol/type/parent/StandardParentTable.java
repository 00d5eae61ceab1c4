/*
 * Stores a type's super type and immediate interfaces, each set by its own resolve call that also
 * raises a flag; the table counts as resolved only after both calls. Until then the super type is
 * null and the interface list empty. allEquivalentInterfaces recomputes the transitive set on
 * every call by walking the parents' tables.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A parent table filled once per half: the super type, then the interfaces. The inherited
 * interfaces are gathered from the tables of the parents on each request.
 */
public class StandardParentTable implements ParentTable {
    private TypeInfo superType;
    /**
     * Starts empty so interface walks work before resolveInterfaces runs.
     */
    private List<TypeInfo> interfaces = ImmutableList.of();
    private boolean superTypesResolved;
    private boolean interfacesResolved;

    @Override
    public TypeInfo superType() {
        return superType;
    }

    @Override
    public List<TypeInfo> immediateInterfaces() {
        return interfaces;
    }

    /**
     * The immediate interfaces, the interfaces they extend, then those of the super types, each
     * once.
     */
    @Override
    public Collection<TypeInfo> allInterfaces() {
        return TypeInfoEquivalence.unwrapAll(allEquivalentInterfaces());
    }

    @Override
    public Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces() {
        Set<Equivalence.Wrapper<TypeInfo>> all = new LinkedHashSet<>();
        for (TypeInfo interfaceType : interfaces) {
            all.add(interfaceType.getEquivalenceWrapper());
            all.addAll(interfaceType.parents().allEquivalentInterfaces());
        }
        if (superType != null) {
            all.addAll(superType.parents().allEquivalentInterfaces());
        }
        return all;
    }

    @Override
    public void resolveSuperTypes(TypeInfo superType) {
        // The flag is set even for a null super type, so a type without one still counts as
        // resolved.
        this.superType = superType;
        this.superTypesResolved = true;
    }

    @Override
    public void resolveInterfaces(List<TypeInfo> interfaces) {
        this.interfaces = MoreLists.toImmutableList(interfaces);
        this.interfacesResolved = true;
    }

    @Override
    public boolean areSuperTypesResolved() {
        return superTypesResolved;
    }

    @Override
    public boolean areInterfacesResolved() {
        return interfacesResolved;
    }

    @Override
    public boolean isResolved() {
        return superTypesResolved && interfacesResolved;
    }
}
