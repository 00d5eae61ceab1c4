package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * An expression. Its type is set by validate; emit leaves its value on the operand stack unless
 * the expression is top level (it stands alone as a statement).
 */
public abstract class Expression implements AstNode {
  /**
   * Stands for an absent expression and is compared by identity. It traverses, validates and
   * emits nothing, and has no defining node.
   */
  public static final Expression NOOP =
      new Expression(null) {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {}

        @Override
        public void emit(Emitter emitter) {}
      };

  private final AstNode definingNode;
  private final TypeInfo definingType;
  private final Location loc;
  private TypeInfo type;
  private boolean topLevel;

  protected Expression(AstNode definingNode) {
    this(definingNode, Locations.NONE);
  }

  protected Expression(AstNode definingNode, Location loc) {
    this.definingNode = definingNode;
    // A null defining node (only NOOP) leaves the defining type null.
    this.definingType = definingNode == null ? null : definingNode.getDefiningType();
    this.loc = loc;
  }

  /**
   * The node this expression was created under; visitors walk upward through it.
   */
  public AstNode getDefiningNode() {
    return definingNode;
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  /**
   * Null until validate has set it.
   */
  public TypeInfo getType() {
    return type;
  }

  public void setType(TypeInfo type) {
    this.type = type;
  }

  /**
   * Marks the expression as a statement of its own, whose value is not left on the stack.
   */
  public void setTopLevel() {
    this.topLevel = true;
  }

  public boolean isTopLevel() {
    return topLevel;
  }
}
