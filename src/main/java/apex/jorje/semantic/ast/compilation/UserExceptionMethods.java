package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;

/**
 * The constructors the compiler adds to a user exception class. They are made by createMethods,
 * once the class's parents are known.
 */
public class UserExceptionMethods extends GeneratedMethods {
  /**
   * Stores the default message into the exception on top of the stack, after its parent's
   * constructor ran.
   */
  public static final Emit PUT_DEFAULT_MESSAGE = emitter -> {
    throw new UnsupportedOperationException("TODO: store the exception type's default message into the"
        + " exception being constructed");
  };

  UserExceptionMethods(AstNode definingNode) {
    super(definingNode);
  }

  public void createMethods(Errors errors) {
    if (ExceptionTypeInfoUtil.isException(getDefiningType())) {
      throw new UnsupportedOperationException("TODO: add the constructors (), (String), (Exception) and"
          + " (String, Exception) the class does not declare, each calling its parent's and storing the message;"
          + " report in errors a declared constructor that cannot coexist with them");
    }
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      TypeEmit.traverse(visitor, scope, getMethods());
    }
    visitor.visitEnd(this, scope);
  }
}
