/*
 * Declares what a type's parent record offers: its super type, the interfaces it names directly,
 * all interfaces it inherits, an equivalence-keyed set of those interfaces, and separate setters
 * and flags for resolving super types and interfaces.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ParentTable {
    TypeInfo superType();

    List<TypeInfo> immediateInterfaces();

    Collection<TypeInfo> allInterfaces();

    Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces();

    void resolveSuperTypes(TypeInfo superType);

    void resolveInterfaces(List<TypeInfo> interfaces);

    boolean areSuperTypesResolved();

    boolean areInterfacesResolved();

    boolean isResolved();
}
