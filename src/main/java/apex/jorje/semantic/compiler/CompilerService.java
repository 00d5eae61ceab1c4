/*
 * Declares what the compiler needs from its surrounding service: attaching code units or source
 * files to a symbol resolver to get their TypeInfo, finding the code unit for a type, supplying
 * canonical generic-type maps keyed by TypeInfo equivalence wrappers, and providing boolean type
 * visitors for web-service, remote-action and deprecation checks.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Map;

public interface CompilerService {
    TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit);

    TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile source, String fqcn);

    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics();

    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList();

    TypeInfoVisitor<Boolean> getWebServiceVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor();

    TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo typeInfo);

    CodeUnit getCodeUnit(TypeInfo typeInfo);
}
