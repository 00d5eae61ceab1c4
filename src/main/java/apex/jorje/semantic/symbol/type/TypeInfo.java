package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.List;
import java.util.function.Function;

/**
 * Represents the data structure we need for semantic analysis, names, fields, methods,
 * inheritance hierarchy
 */
public interface TypeInfo extends TypeNameProvider {

  // convenience fns to use with map/reduce...
  Function<TypeNameProvider, String> TO_APEX_NAME = TypeNameProvider::getApexName;
  /**
   * Method reference that maps any name provider to its bytecode name, for use with streams and
   * map/reduce.
   */
  Function<TypeNameProvider, String> TO_BYTECODE_NAME = TypeNameProvider::getBytecodeName;

  BasicType getBasicType();

  String getBytecodeMethodName();

  Namespace getNamespace();

  UnitType getUnitType();

  /** Methods table is common for all types. */
  MethodTable methods();

  /** Methods of this type that can be overridden. */
  MethodTable virtualMethods();

  /** Fields table is common for all types. */
  FieldTable fields();

  /** Parents table is common for all types. */
  ParentTable parents();

  <T> T accept(TypeInfoVisitor<T> visitor);

  ModifierGroup getModifiers();

  List<TypeInfo> getTypeArguments();

  TypeInfo getEnclosingType();

  /**
   * Used as the key when types are stored in maps and sets, such as the resolution map used to
   * reify parents.
   */
  Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper();

  /**
   * TypeInfoEquivalence treats a resolved type and an unresolved type as never equivalent.
   */
  boolean isResolved();

  CodeUnitDetails getCodeUnitDetails();
}
