/*
 * Declares the lookups the semantic pass relies on to turn type references, dotted names, method
 * calls and variable names into TypeInfo, MethodInfo and Variable results. It also exposes shared
 * per-file state (local variables, static context, field context) and the compiler-side services
 * used during checking. Type lookup comes in several overloads, taking a TypeRef, identifiers or
 * plain strings, some with a ReferenceType. The TypeRefResolvers strategies call back into these
 * overloads for element and argument types, so nested references resolve by recursion through this
 * interface.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.SfdcCalled;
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

import java.util.List;

/** A stateful resolver that does symbol resolution within a source file. */
public interface SymbolResolver {

  TypeInfo lookupTypeInfo(TypeInfo compilingType, InternalTypeInfo unit);

  @SfdcCalled
  TypeInfo lookupInjectedTypeInfo(TypeInfo compilingType, String typeName);

  TypeInfo lookupTypeInfo(TypeInfo compilingType, TypeRef type);

  /**
   * The array and class strategies in TypeRefResolvers call this form for held types and type
   * arguments, passing the same compiling type and reference type down each level.
   */
  TypeInfo lookupTypeInfo(TypeInfo compilingType, TypeRef type, ReferenceType referenceType);

  TypeInfo lookupTypeInfoIdentifiers(TypeInfo compilingType, List<Identifier> parts);

  TypeInfo lookupTypeInfo(TypeInfo compilingType, List<String> parts);

  /**
   * ClassTypeResolver resolves a class reference's dotted names through this overload before
   * applying any type arguments.
   */
  TypeInfo lookupTypeInfoIdentifiers(
      TypeInfo compilingType, List<Identifier> parts, ReferenceType referenceType);

  /**
   * The arguments mirror MethodResolver: referencingType matches its constructor, and the rest
   * match its lookup.
   */
  Result<MethodInfo> lookupMethodInfo(
      TypeInfo referencingType,
      IdentifierContext context,
      TypeInfo type,
      String name,
      List<TypeInfo> parameters);

  Variable lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo typeInfo,
      Identifier part);

  List<Variable> lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo type,
      List<Identifier> parts);

  VariableResolver.StaticResult lookupStaticVariableInfo(
      TypeInfo compilingType, ReferenceType referenceType, List<Identifier> parts);

  boolean add(TypeInfo type);

  TypeInfo get(String name);

  LocalVariableTable variables();

  StaticContext staticContext();

  /**
   * Returns a FieldContext, whose declaration and assignment markers drive
   * isIllegalForwardReference and are reset together by clear().
   */
  FieldContext fields();

  SymbolProvider getSymbolProvider();

  AccessEvaluator getAccessEvaluator();

  QueryValidator getQueryValidator();

  CompilerService getCompilerService();

  TriggerVariable getTriggerVariable(TypeInfo scalarBinding, String name);

  TypeInfo getLabelTypeInfo(Namespace ns);

  TypeInfo getPageTypeInfo();
}
