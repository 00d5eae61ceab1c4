package apex.jorje.stubs;

import apex.jorje.semantic.ast.modifier.rule.IsTypeDeprecated;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.MoreMaps;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the org's CompilerService: keeps the code units attached to it (by their type's
 * bytecode name) and the two canonical-generics maps, and hands out the project's own type
 * visitors. It has no stored sources, so attachSource finds nothing.
 */
public class StubCompilerService implements CompilerService {
    private final Map<String, CodeUnit> codeUnits = MoreMaps.newCaseInsensitiveMap();
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonicalGenerics = new HashMap<>();
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> queryResultListGenerics = new HashMap<>();

    @Override
    public TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit) {
        codeUnits.put(codeUnit.getType().getBytecodeName(), codeUnit);
        return codeUnit.getType();
    }

    @Override
    public TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile source, String fqcn) {
        return null;
    }

    @Override
    public CodeUnit getCodeUnit(TypeInfo typeInfo) {
        return codeUnits.get(typeInfo.getBytecodeName());
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics() {
        return canonicalGenerics;
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList() {
        return queryResultListGenerics;
    }

    @Override
    public TypeInfoVisitor<Boolean> getWebServiceVisitor() {
        return WebServiceContextRule.createVisitor();
    }

    /**
     * The code has no remote-action rule of its own; the web-service rule (global, serializable
     * types) is the closest it offers.
     */
    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor() {
        return WebServiceContextRule.createVisitor();
    }

    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor() {
        return WebServiceContextRule.createVisitor();
    }

    @Override
    public TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo typeInfo) {
        return new IsTypeDeprecated(typeInfo.getNamespace());
    }
}
