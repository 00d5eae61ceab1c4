package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerInput;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.interceptors.LegacyEarlyBindInterceptors;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.Version;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The symbol resolver of one compiler. It keeps the types of the units being compiled by bytecode
 * name (ignoring case), takes the host interfaces from the compiler input, and reads the variable,
 * static and field contexts from the top local context of the compiler's context.
 */
public class StandardSymbolResolver implements SymbolResolver {
  private final ApexCompiler compiler;
  private final CompilerInput input;
  private final Map<String, TypeInfo> types = MoreMaps.newCaseInsensitiveMap();
  private final Map<Namespace, TypeInfo> labelTypes = new HashMap<>();
  private TypeInfo pageType;

  /**
   * Built while the compiler builds its context, so the context is only read later, on use.
   */
  public StandardSymbolResolver(ApexCompiler compiler) {
    this.compiler = compiler;
    this.input = compiler.getInput();
  }

  /**
   * Internal types are the same for every version.
   */
  @Override
  public TypeInfo lookupTypeInfo(TypeInfo compilingType, InternalTypeInfo unit) {
    return unit;
  }

  /**
   * Resolves a dotted type name the host hands in, e.g. ns.Outer.Inner.
   */
  @Override
  public TypeInfo lookupInjectedTypeInfo(TypeInfo compilingType, String typeName) {
    return lookupTypeInfo(compilingType, Splitter.on('.').splitToList(typeName));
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
    TypeInfo type = resolveTypeName(compilingType, parts);
    return type != null ? type : UnresolvedTypeInfoFactory.create(parts);
  }

  @Override
  public TypeInfo lookupTypeInfoIdentifiers(
      TypeInfo compilingType, List<Identifier> parts, ReferenceType referenceType) {
    TypeInfo type = resolveTypeName(compilingType, names(parts));
    return type != null ? type : UnresolvedTypeInfoFactory.createFromIdentifiers(parts);
  }

  /**
   * The type the name parts give through the type name rules, or null.
   */
  private TypeInfo resolveTypeName(TypeInfo compilingType, List<String> parts) {
    return TypeNameResolveRules.lookup(
        this, compilingType, parts.stream().map(String::toLowerCase).collect(Collectors.toList()));
  }

  private static List<String> names(List<Identifier> parts) {
    return parts.stream().map(Identifier::getValue).collect(Collectors.toList());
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

  /**
   * The variable a last name binds to, or null. With context NONE: a local in scope, else a field
   * or property of typeInfo or its super types, else a static one of an enclosing type (or of
   * its super types). With STATIC statics are looked up first, with OBJECT instance fields;
   * either finds the other kind too, so that the validators can report the wrong context.
   */
  @Override
  public Variable lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo typeInfo,
      Identifier part) {
    return lookupVariable(compilingType, context, typeInfo, part, true);
  }

  /**
   * Binds the first part like a last name, then each next part as a field of the previous
   * variable's type. Stops at the first part that binds to nothing, so a shorter list than parts
   * tells which part failed.
   */
  @Override
  public List<Variable> lookupVariableInfo(
      TypeInfo compilingType,
      ReferenceType referenceType,
      IdentifierContext context,
      TypeInfo type,
      List<Identifier> parts) {
    List<Variable> variables = new ArrayList<>(parts.size());
    IdentifierContext previous = context;
    TypeInfo previousType = type;
    for (Identifier part : parts) {
      Variable variable = lookupVariable(compilingType, previous, previousType, part, false);
      if (variable == null) {
        break;
      }
      variables.add(variable);
      previous = IdentifierContext.OBJECT;
      previousType = variable.getType();
    }
    return ImmutableList.copyOf(variables);
  }

  /**
   * Binds the longest prefix of parts (at most four, and leaving the last part, which the caller
   * binds) that names a type. For code of the legacy versions (up to the compiler release) a
   * prefix naming an SObject whose further parts the legacy interceptor rejects is passed over.
   * The names after the prefix are left to the caller; with no prefix naming a type, the result
   * has no type and zero names.
   */
  @Override
  public VariableResolver.StaticResult lookupStaticVariableInfo(
      TypeInfo compilingType, ReferenceType referenceType, List<Identifier> parts) {
    boolean legacy = compilingType.getCodeUnitDetails().getVersion().isLessThanOrEqual(Version.COMPILER_RELEASE);
    for (int count = Math.min(parts.size() - 1, 4); count > 0; count--) {
      TypeInfo type = resolveTypeName(compilingType, names(parts.subList(0, count)));
      if (type != null && !(legacy && LegacyEarlyBindInterceptors.SObjectEarlyBindInterceptor.get()
          .applies(referenceType, parts.subList(count, parts.size()), type))) {
        return new VariableResolver.StaticResult(type, count);
      }
    }
    return new VariableResolver.StaticResult(null, 0);
  }

  private Variable lookupVariable(
      TypeInfo compilingType, IdentifierContext context, TypeInfo type, Identifier part, boolean isLast) {
    String name = part.getValue();
    if (context != IdentifierContext.NONE) {
      return lookupField(compilingType, type, name, context == IdentifierContext.STATIC, isLast, false);
    }
    Variable local = variables().lookup(name, part.getLoc(), false);
    if (local != null) {
      return local;
    }
    FieldInfo field = lookupField(compilingType, type, name, staticContext().get(), isLast, true);
    for (TypeInfo outer = type.getEnclosingType(); field == null && outer != null; outer = outer.getEnclosingType()) {
      field = lookupFields(compilingType, outer, name, mode(true, isLast, true));
    }
    return field;
  }

  /**
   * Statics first looks for a static field, then for any; otherwise for an instance field, then a
   * static one. Each searches the type, then its super types.
   */
  private FieldInfo lookupField(
      TypeInfo compilingType, TypeInfo type, String name, boolean staticsFirst, boolean isLast, boolean locals) {
    FieldInfo field = lookupFields(compilingType, type, name, mode(staticsFirst, isLast, locals));
    return field != null || !staticsFirst ? field : lookupFields(compilingType, type, name, mode(false, isLast, locals));
  }

  private FieldInfo lookupFields(TypeInfo compilingType, TypeInfo type, String name, FieldTable.LookupMode mode) {
    for (TypeInfo current : new SuperTypeIterable(type)) {
      FieldInfo field = current.fields().get(this, compilingType, name, mode);
      if (field != null) {
        return field;
      }
    }
    return null;
  }

  private static FieldTable.LookupMode mode(boolean staticsFirst, boolean isLast, boolean locals) {
    FieldTable.LookupMode mode = isLast
        ? (locals ? FieldTable.LookupMode.INSTANCE_VARIABLE_LOCALS_OKAY : FieldTable.LookupMode.INSTANCE_VARIABLE)
        : (locals ? FieldTable.LookupMode.INSTANCE_REFERENCE_LOCALS_OKAY : FieldTable.LookupMode.INSTANCE_REFERENCE);
    return staticsFirst ? FieldTable.LookupMode.switchToStatic(mode) : mode;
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

  /**
   * The trigger context variable of that name, ignoring case: new and old are lists of the
   * trigger's SObject, newMap and oldMap map Ids to it, size is an Integer and the is* flags are
   * Booleans. Null for any other name.
   */
  @Override
  public TriggerVariable getTriggerVariable(TypeInfo scalarBinding, String name) {
    switch (name.toLowerCase()) {
      case "new":
      case "old":
        return new TriggerVariable(name.toLowerCase(), GenericTypeInfoFactory.createList(this, scalarBinding));
      case "newmap":
        return new TriggerVariable("newMap", createIdMap(scalarBinding));
      case "oldmap":
        return new TriggerVariable("oldMap", createIdMap(scalarBinding));
      case "size":
        return new TriggerVariable("size", TypeInfos.INTEGER);
      case "isinsert":
      case "isupdate":
      case "isdelete":
      case "isundelete":
      case "isbefore":
      case "isafter":
      case "isexecuting":
        return new TriggerVariable("is" + Character.toUpperCase(name.charAt(2)) + name.substring(3).toLowerCase(),
            TypeInfos.BOOLEAN);
      default:
        return null;
    }
  }

  private TypeInfo createIdMap(TypeInfo valueType) {
    return GenericTypeInfoFactory.create(this, TypeInfos.MAP, ImmutableList.of(TypeInfos.ID, valueType));
  }

  /**
   * One System.Label type per namespace; its static String fields are the host's labels of that
   * namespace (the referencing type's own for the empty namespace).
   */
  @Override
  public TypeInfo getLabelTypeInfo(Namespace ns) {
    return labelTypes.computeIfAbsent(ns, key -> createSystemType(
        InternalTypeInfos.SYSTEM_LABEL.getApexName(), InternalTypeInfos.SYSTEM_LABEL.getBytecodeName())
        .setFields(DynamicFieldTables.createLabelTable(key))
        .buildResolved());
  }

  /**
   * The Page type; its static fields are the org's pages, each a PageReference.
   */
  @Override
  public TypeInfo getPageTypeInfo() {
    if (pageType == null) {
      pageType = createSystemType("Page", PackageNames.BUILT_IN + "Page")
          .setFields(DynamicFieldTables.createPageTable())
          .buildResolved();
    }
    return pageType;
  }

  private static InternalTypeInfo.Builder createSystemType(String apexName, String bytecodeName) {
    return InternalTypeInfo.builder()
        .setApexName(apexName)
        .setBytecodeName(bytecodeName)
        .setNamespace(Namespaces.SYSTEM)
        .setModifiers(ModifierGroups.ONLY_GLOBAL);
  }

  /**
   * Finds a type by its full bytecode name (lower case, as the type name rules build it) among
   * the compiled, built-in and host types; null when unknown.
   */
  public TypeInfo find(TypeInfo referencingType, String name) {
    TypeInfo type = types.get(name);
    if (type == null) {
      type = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(name);
    }
    return type != null ? type : getSymbolProvider().find(this, referencingType, name);
  }
}
