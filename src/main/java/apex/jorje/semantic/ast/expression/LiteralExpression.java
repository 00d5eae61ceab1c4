/*
 * Types and emits a literal from the parse tree. validate maps the literal's kind to a fixed type,
 * and emit leaves the value on the operand stack as an object reference, casting the stored Object
 * to the Java class that matches the kind.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

import java.math.BigDecimal;

/**
 * A literal value: a String, number, Boolean or null.
 */
public class LiteralExpression extends Expression {
  private final LiteralType literalType;
  /**
   * Its Java class must match literalType (String, Integer, Long, Double or BigDecimal), because
   * the casts in emit rely on that pairing.
   */
  private final Object literal;

  public LiteralExpression(AstNode definingNode, Expr.LiteralExpr expr) {
    super(definingNode, expr.loc);
    this.literalType = expr.type;
    this.literal = expr.literal;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    switch (literalType) {
      case STRING:
        setType(TypeInfos.STRING);
        break;
      case INTEGER:
        setType(TypeInfos.INTEGER);
        break;
      case LONG:
        setType(TypeInfos.LONG);
        break;
      case DOUBLE:
        setType(TypeInfos.DOUBLE);
        break;
      case DECIMAL:
        setType(TypeInfos.DECIMAL);
        break;
      case TRUE:
      case FALSE:
        setType(TypeInfos.BOOLEAN);
        break;
      // Any kind not listed above, such as NULL, gets the internal null type.
      default:
        setType(InternalTypeInfos.NULL);
        break;
    }
  }

  /**
   * Strings and Booleans are constants, numbers are boxed from their primitive (a Decimal built
   * from its text), null is ACONST_NULL.
   */
  @Override
  public void emit(Emitter emitter) {
    Location loc = getLoc();
    switch (literalType) {
      case STRING:
        // A String is already an object, so it needs no boxing.
        emitter.push(loc, (String) literal);
        break;
      case INTEGER:
        emitter.push(loc, (Integer) literal);
        // Boxing turns the primitive into its wrapper object, so every literal leaves a reference
        // and not a primitive, e.g. 5 becomes an Integer.
        emitter.box(TypeInfos.INTEGER);
        break;
      case LONG:
        emitter.push(loc, (Long) literal);
        emitter.box(TypeInfos.LONG);
        break;
      case DOUBLE:
        emitter.push(loc, (Double) literal);
        emitter.box(TypeInfos.DOUBLE);
        break;
      case DECIMAL:
        // A Decimal is pushed as text for the valueOf call; BigDecimal.toString keeps the scale,
        // so 1.50 is pushed as "1.50", not "1.5".
        emitter.push(loc, ((BigDecimal) literal).toString());
        emitter.emit(loc, DecimalEmitMethods.VALUE_OF_BYTECODE);
        break;
      case TRUE:
      case FALSE:
        // The value comes from the kind, not from literal: true for TRUE and false for FALSE.
        emitter.push(loc, literalType == LiteralType.TRUE);
        emitter.box(TypeInfos.BOOLEAN);
        break;
      default:
        // Every other kind pushes a null reference.
        emitter.emit(loc, Opcodes.ACONST_NULL);
        break;
    }
  }

  public LiteralType getLiteralType() {
    return literalType;
  }

  /**
   * The value as Expr.LiteralExpr holds it: null for NULL.
   */
  public Object getLiteral() {
    return literal;
  }
}
