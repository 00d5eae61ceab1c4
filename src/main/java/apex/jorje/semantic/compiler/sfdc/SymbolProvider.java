/*
 * Declares lookups that map a name, seen from a referencing type and sometimes a namespace, to a
 * TypeInfo, a string or a boolean. Three lookups also take a SymbolResolver, while the others work
 * from the referencing type alone. Two overloads test whether a namespace string, optionally
 * paired with a name, counts as a dynamic type namespace.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface SymbolProvider {
    TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String name);

    TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    TypeInfo getSObjectType(TypeInfo referencingType, String name);

    TypeInfo getAggregateResultType(TypeInfo referencingType);

    String getPageReference(TypeInfo referencingType, String name);

    boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name);

    String getQuickAction(TypeInfo referencingType, String sObjectName, String actionName);

    boolean isDynamicTypeNamespace(String namespace);

    boolean isDynamicTypeNamespace(String namespace, String name);
}
