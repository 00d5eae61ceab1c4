package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerInput;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.MoreMaps;

import java.util.List;
import java.util.Map;

/**
 * The symbol resolver of one compiler. It keeps the types of the units being compiled by bytecode
 * name (ignoring case), takes the host interfaces from the compiler input, and reads the variable,
 * static and field contexts from the top local context of the compiler's context.
 */
public class StandardSymbolResolver implements SymbolResolver {
  private final ApexCompiler compiler;
  private final CompilerInput input;
  private final Map<String, TypeInfo> types = MoreMaps.newCaseInsensitiveMap();

  /**
   * Built while the compiler builds its context, so the context is only read later, on use.
   */
  public StandardSymbolResolver(ApexCompiler compiler) {
    this.compiler = compiler;
    this.input = compiler.getInput();
  }

  @Override
  public TypeInfo lookupTypeInfo(TypeInfo compilingType, InternalTypeInfo unit) {
    throw new UnsupportedOperationException("TODO: give the internal type as compilingType's version sees it");
  }

  @Override
  public TypeInfo lookupInjectedTypeInfo(TypeInfo compilingType, String namespace) {
    throw new UnsupportedOperationException("TODO: resolve a namespace-qualified type name injected by the host");
  }

  @Override
  public TypeInfo lookupTypeInfo(TypeInfo compilingType, TypeRef type) {
    return lookupTypeInfo(compilingType, type, ReferenceType.NONE);
  }

  @Override
  public TypeInfo lookupTypeInfo(TypeInfo compilingType, TypeRef type, ReferenceType referenceType) {
    return TypeRefResolvers.get(type).resolve(this, compilingType, type, referenceType);
  }

  @Override
  public TypeInfo lookupTypeInfoIdentifiers(TypeInfo compilingType, List<Identifier> parts) {
    return lookupTypeInfoIdentifiers(compilingType, parts, ReferenceType.NONE);
  }

  @Override
  public TypeInfo lookupTypeInfo(TypeInfo compilingType, List<String> parts) {
    throw new UnsupportedOperationException("TODO: resolve a 1-4 part type name through the type name rules, or give an unresolved type");
  }

  @Override
  public TypeInfo lookupTypeInfoIdentifiers(
      TypeInfo compilingType, List<Identifier> parts, ReferenceType referenceType) {
    throw new UnsupportedOperationException("TODO: resolve the dotted identifiers as a type name, or give an unresolved type built from them");
  }

  @Override
  public Result<MethodInfo> lookupMethodInfo(
      TypeInfo referencingType,
      IdentifierContext context,
      TypeInfo type,
      String name,
      List<TypeInfo> parameters) {
    return new MethodResolver(referencingType).lookup(context, type, name, parameters);
  }

  @Override
  public Variable lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo typeInfo,
      Identifier part) {
    throw new UnsupportedOperationException("TODO: find the local, field or property named part on typeInfo (or in scope when context is NONE), or null");
  }

  @Override
  public List<Variable> lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo type,
      List<Identifier> parts) {
    throw new UnsupportedOperationException("TODO: resolve each dotted part in turn as a variable of the previous one's type");
  }

  @Override
  public VariableResolver.StaticResult lookupStaticVariableInfo(
      TypeInfo compilingType, ReferenceType referenceType, List<Identifier> parts) {
    throw new UnsupportedOperationException("TODO: bind the longest type-name prefix of parts and resolve the rest as static variables");
  }

  /**
   * True when a type of the same bytecode name is already known; the first one is kept.
   */
  @Override
  public boolean add(TypeInfo type) {
    return types.putIfAbsent(type.getBytecodeName(), type) != null;
  }

  @Override
  public TypeInfo get(String name) {
    return types.get(name);
  }

  @Override
  public LocalVariableTable variables() {
    return compiler.getContext().variables();
  }

  @Override
  public StaticContext staticContext() {
    return compiler.getContext().staticContext();
  }

  @Override
  public FieldContext fields() {
    return compiler.getContext().fieldContext();
  }

  @Override
  public SymbolProvider getSymbolProvider() {
    return input.getSymbolProvider();
  }

  @Override
  public AccessEvaluator getAccessEvaluator() {
    return input.getAccessEvaluator();
  }

  @Override
  public QueryValidator getQueryValidator() {
    return input.getQueryValidator();
  }

  @Override
  public CompilerService getCompilerService() {
    return input.getCompilerService();
  }

  @Override
  public TriggerVariable getTriggerVariable(TypeInfo scalarBinding, String name) {
    throw new UnsupportedOperationException("TODO: give the trigger context variable name (new, old, newMap, ...) typed for the SObject scalarBinding");
  }

  @Override
  public TypeInfo getLabelTypeInfo(Namespace ns) {
    throw new UnsupportedOperationException("TODO: give the System.Label type whose fields are the labels of namespace ns");
  }

  @Override
  public TypeInfo getPageTypeInfo() {
    throw new UnsupportedOperationException("TODO: give the Page type whose fields are the org's page references");
  }

  /**
   * Finds a type by its full bytecode name (lower case, as the type name rules build it) among
   * the compiled, built-in and host types.
   */
  public TypeInfo find(TypeInfo referencingType, String name) {
    throw new UnsupportedOperationException("TODO: look the name up in the compiled types, the built-in tables and the symbol provider; null when unknown");
  }
}
