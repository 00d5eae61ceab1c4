/*
 * Holds the compiler-made methods of a type, empty until setMethods replaces the list, and passes
 * validation and emission of that list through TypeEmit in list order; the defining type is asked
 * of the node given at construction.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Methods the compiler adds to a type during the member pass; none until they are made.
 */
abstract class GeneratedMethods implements AstNode {
  private final AstNode definingNode;
  /**
   * Starts as an empty immutable list, so validate and emit do nothing until methods are set.
   */
  private List<Method> methods = ImmutableList.of();

  GeneratedMethods(AstNode definingNode) {
    this.definingNode = definingNode;
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    TypeEmit.validate(symbols, scope, methods);
  }

  @Override
  public void emit(Emitter emitter) {
    TypeEmit.emit(emitter, methods);
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingNode.getDefiningType();
  }

  AstNode getDefiningNode() {
    return definingNode;
  }

  List<Method> getMethods() {
    return methods;
  }

  /**
   * Replaces the whole list; nothing is appended.
   */
  void setMethods(List<Method> methods) {
    this.methods = methods;
  }
}
