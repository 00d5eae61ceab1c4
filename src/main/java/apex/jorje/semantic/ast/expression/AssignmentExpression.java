package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.Arrays;

import org.objectweb.asm.Opcodes;

/**
 * left op right. The target is a store expression; a compound operator (+= ...) also reads the
 * target through a separate load expression, evaluating the target's qualifier and index once.
 */
public class AssignmentExpression extends Expression {
  private final Expression left;
  private final Expression load;
  private final AssignmentOp op;
  private final Expression right;
  private BinaryExpression.Operation operation;

  public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr expr) {
    super(definingNode, expr.loc);
    this.left = AstNodes.get().createStore(this, expr.left);
    this.load =
        expr.op == AssignmentOp.EQUALS ? Expression.NOOP : AstNodes.get().create(this, expr.left);
    this.op = expr.op;
    this.right = AstNodes.get().create(this, expr.right);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      load.traverse(visitor, scope);
      right.traverse(visitor, scope);
      left.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();
    load.validate(symbols, scope);
    right.validate(symbols, scope);
    left.validate(symbols, scope);
    if (errors.isInvalid(load, right, left)) {
      errors.markInvalid(this);
      return;
    }
    if (!isStore(left)) {
      errors.markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
      return;
    }
    TypeInfo target = left.getType();
    if (op == AssignmentOp.EQUALS) {
      if (!PolymorphicTypes.isAssignable(getDefiningType(), right, target)) {
        errors.markInvalid(this,
            I18nSupport.getLabel("illegal.assignment", right.getType(), target));
        return;
      }
    } else {
      BinaryOp binaryOp = binaryOp(op);
      operation = BinaryExpression.Operation.of(binaryOp, load.getType(), right.getType());
      if (operation == null) {
        errors.markInvalid(this, I18nSupport.getLabel("invalid.operand.types",
            binaryOp, load.getType(), right.getType()));
        return;
      }
      if (!Distance.get().canAssign(getDefiningType(), operation.getType(), target)) {
        errors.markInvalid(this,
            I18nSupport.getLabel("illegal.assignment", operation.getType(), target));
        return;
      }
    }
    setType(target);
  }

  @Override
  public void emit(Emitter emitter) {
    TypeInfo valueType;
    int kept = 0;
    if (operation == null) {
      right.emit(emitter);
      valueType = right.getType();
    } else {
      kept = emitLoad(emitter, load);
      operation.emitLeft(getLoc(), emitter, load.getType());
      right.emit(emitter);
      operation.emitRight(getLoc(), emitter, right.getType());
      operation.emitOperation(getLoc(), emitter);
      valueType = operation.getType();
    }
    TypeConversion.emitOrCheckCast(getLoc(), emitter, valueType, getType());
    if (!isTopLevel()) {
      emitter.emit(getLoc(), dupBelow(kept));
    }
    emitStore(emitter, left, kept);
  }

  /**
   * Whether a target built by AstNodes.createStore can be written: a variable or a list element.
   */
  static boolean isStore(Expression store) {
    return store instanceof VariableExpression || store instanceof ArrayStoreExpression;
  }

  /**
   * Reads the target of a compound assignment, ++ or -- and keeps below the value read what its
   * store takes, so that the target's qualifier and index run once: the object of a member (one
   * slot) or the list and the index (two). The number of slots kept.
   */
  static int emitLoad(Emitter emitter, Expression load) {
    if (load instanceof ArrayLoadExpression array) {
      array.emitListAndIndex(emitter);
      emitter.emit(array.getLoc(), Opcodes.DUP2);
      array.emitGet(emitter);
      return 2;
    }
    VariableExpression variable = (VariableExpression) load;
    boolean shared = variable.getReferenceContext().getContext() == IdentifierContext.OBJECT;
    variable.emit(emitter, shared);
    return shared ? 1 : 0;
  }

  /**
   * The copy of the value on top that goes below the slots kept by emitLoad; every value is a
   * reference of one slot.
   */
  static int dupBelow(int kept) {
    return kept == 0 ? Opcodes.DUP : kept == 1 ? Opcodes.DUP_X1 : Opcodes.DUP_X2;
  }

  /**
   * Stores the value on top into the target, taking the slots kept by emitLoad from below it.
   */
  static void emitStore(Emitter emitter, Expression store, int kept) {
    if (kept == 2) {
      emitter.emit(store.getLoc(), ArrayExpression.LIST_SET);
    } else if (kept == 1) {
      ((VariableExpression) store).emit(emitter, true);
    } else {
      store.emit(emitter);
    }
  }

  /**
   * The operator of a compound assignment: += is +.
   */
  private static BinaryOp binaryOp(AssignmentOp op) {
    String text = op.toString().substring(0, op.toString().length() - 1);
    return Arrays.stream(BinaryOp.values())
        .filter(binaryOp -> binaryOp.toString().equals(text))
        .findFirst()
        .orElseThrow(() -> new UnexpectedCodePathException("no operator for " + op));
  }
}
