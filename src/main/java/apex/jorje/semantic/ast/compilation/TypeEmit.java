package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * What the user types share: visiting and validating their member lists in order, and emitting
 * into a class of their own, with the output recorded even when emitting throws and a class too
 * large to write reported on the unit.
 */
final class TypeEmit {
  private TypeEmit() {
  }

  /**
   * Emits the class annotation, the members, then each inner type before it is recorded in output;
   * then the accessors of its private instance methods, the proxy method table is flushed once
   * everything is emitted, and additionalInfo emits last.
   */
  static void emit(Compilation node, Errors errors, Emitter emitter, CompilationOutput.Builder output,
      AdditionalInfo additionalInfo, Emit members, List<Compilation> innerTypes) {
    TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(node.getDefiningType()).build();
    emitter.getTypeStack().push(clazz);
    try {
      additionalInfo.emitAnnotation(emitter);
      members.emit(emitter);
      for (Compilation innerType : innerTypes) {
        innerType.emit(emitter);
        output.addInnerType(innerType);
      }
      emitter.getProxyMethodTable().emitAccessors();
      emitter.getProxyMethodTable().emit();
      additionalInfo.emit(emitter);
    } finally {
      emitter.getTypeStack().pop();
      node.setOutput(output
          .setBytes(CompilationUtil.getBytesOrAddTooLargeError(clazz.getClassWriter(), node, errors))
          .setLines(clazz.getKnownCodeLocations())
          .build());
    }
  }

  @SafeVarargs
  static <T extends Scope> void traverse(AstVisitor<T> visitor, T scope, List<? extends AstNode>... nodeLists) {
    for (List<? extends AstNode> nodes : nodeLists) {
      for (AstNode node : nodes) {
        node.traverse(visitor, scope);
      }
    }
  }

  @SafeVarargs
  static void validate(SymbolResolver symbols, ValidationScope scope, List<? extends AstNode>... nodeLists) {
    for (List<? extends AstNode> nodes : nodeLists) {
      for (AstNode node : nodes) {
        node.validate(symbols, scope);
      }
    }
  }

  @SafeVarargs
  static void emit(Emitter emitter, List<? extends AstNode>... nodeLists) {
    for (List<? extends AstNode> nodes : nodeLists) {
      for (AstNode node : nodes) {
        node.emit(emitter);
      }
    }
  }
}
