/*
 * Represents a read or write of the variable named last in a dotted name. Construction splits the
 * names into the final identifier and a reference context built from the qualifiers. A Load or
 * Store strategy supplies the reference type, the validate and emit visitors, and extra context
 * fields. validate must run before emit. It resolves the variable and builds the context, which
 * emit passes back to the variable's accept together with an emit visitor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

public class VariableExpression extends Expression implements ShortCircuitable {
  private final ReferenceContext reference;
  private final Identifier name;
  private final Type type;
  /**
   * Read only by Store.additionalContextSetup; loads pass false.
   */
  private final boolean initialStore;
  /**
   * Set by validate together with variable and left null if the lookup fails. emit dereferences
   * both, so it needs a successful validate first.
   */
  private VariableVisitor.Context context;
  private Variable variable;
  /**
   * Exposed through ShortCircuitable and placed by emit after the variable access.
   */
  private final LazyLabel shortCircuitLabel;

  private VariableExpression(
      AstNode definingNode, Expr.VariableExpr expr, Type type, boolean initialStore) {
    super(definingNode);
    this.type = type;
    this.initialStore = initialStore;
    // For a.b.c the name is c, and [a, b] becomes the qualifier handed to
    // ReferenceExpression.create.
    this.name = Iterables.getLast(expr.names);
    this.reference =
        ReferenceExpression.create(
            this,
            type.getReferenceType(),
            expr.dottedExpr,
            expr.isSafeNav,
            MoreLists.removeLast(expr.names),
            name);
    this.shortCircuitLabel = new LazyLabel();
  }

  /**
   * The initial-store flag comes from the defining node and later reaches the context through
   * Store.additionalContextSetup.
   */
  public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr expr) {
    return new VariableExpression(
        definingNode, expr, Store.INSTANCE, ExpressionUtil.isInitialStore(definingNode));
  }

  public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr expr) {
    return new VariableExpression(definingNode, expr, Load.INSTANCE, false);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are skipped when visit returns false, but visitEnd still runs.
    if (visitor.visit(this, scope)) {
      this.reference.getExpression().traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The qualifier is validated first because its type and context decide where the name is
    // looked up.
    reference.getExpression().validate(symbols, scope);

    // The qualifier's error is not repeated here; this node is only marked invalid so that later
    // checks stop.
    if (scope.getErrors().isInvalid(reference.getExpression())) {
      // The error was already reported on the reference expression.
      scope.getErrors().markInvalid(this);
      return;
    }

    // A special static found by the reference wins. Otherwise the lookup is keyed on the defining
    // type, load or store, the reference's identifier context and the reference's type.
    variable =
        reference.getSpecialStatic() != null
            ? reference.getSpecialStatic()
            : symbols.lookupVariableInfo(
                getDefiningType(),
                type.getReferenceType(),
                reference.getContext(),
                reference.getType(this),
                name);

    // Returning here leaves context null and the type unset.
    if (variable == null) {
      scope
          .getErrors()
          .markInvalid(
              this,
              VariableErrorMessageOverride.get(
                  symbols, getDefiningType(), reference.getType(this), name.getValue()));
      return;
    }

    // API visibility is checked only when the variable's type is resolved.
    if (variable.getType().isResolved()) {
      scope
          .getErrors()
          .addIfError(
              this,
              getLoc(),
              VisibleApiVersionUtil.checkApiVisible(
                  symbols.getAccessEvaluator(),
                  getDefiningType(),
                  variable.getName(),
                  variable.getModifiers(),
                  variable.getMemberType()));
    }

    setType(variable.getType());

    // The context marks this as the last link of the chain and inherits the reference's context,
    // its first SObject type and its peeling flags. The strategy then adds emitLast for loads or
    // isInitialStore for stores.
    context = new VariableVisitor.Context(name.getLoc());
    context.previous = reference.getContext();
    context.firstSObjectTypeInfo = reference.getFirstSObjectTypeInfo();
    context.isLast = true;
    context.shouldPeelSObject = reference.shouldPeelSObject();
    context.shouldPeelWithSafeNavigation = reference.isSafeNav();
    context.definingExpression = this;
    type.additionalContextSetup(this, context);

    VariableVisitor<?, VariableVisitor.Context> visitor =
        type.createValidateVisitor(symbols, scope, this);
    variable.accept(visitor, context);

    // Runs after the validate visitor. A store is rejected when its qualifier is a SOQL or SOSL
    // query or is not assignable.
    if (type.getReferenceType() == ReferenceType.STORE
        && (ExpressionUtil.isSoqlOrSosl(reference.getDottedExpression())
            || !ExpressionUtil.isAssignableExpression(reference.getDottedExpression()))) {
      scope
          .getErrors()
          .markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    emit(emitter, false);
  }

  /**
   * Emits the access. In a compound assignment, ++ or -- the object of a member
   * (IdentifierContext.OBJECT) is shared so that its qualifier runs once: the load keeps a copy of
   * it below the value read, and the store takes that copy from below the value.
   */
  void emit(Emitter emitter, boolean shared) {
    // A load visitor is pushed for every load, and for a store that has qualifier variables.
    // Load.createEmitVisitor peeks this entry, so a load always finds its own visitor on top.
    boolean shouldPopVisitor = false;
    try {
      if (!reference.getVariables().isEmpty() || type.getReferenceType() == ReferenceType.LOAD) {
        emitter.getVariableVisitors().push(new VariableEmitLoadVisitor(this, emitter));
        shouldPopVisitor = true;
      }

      // Trace for x.f += 1 (shared). The load emits x and DUP, giving [x, x], and reads f, giving
      // [x, v]. After the add the stack is [x, v']. The store's SWAP then gives [v', x] before the
      // store visitor writes.
      if (!shared) {
        reference.getExpression().emit(emitter);
      } else if (type.getReferenceType() == ReferenceType.LOAD) {
        reference.getExpression().emit(emitter);
        emitter.emit(getLoc(), Opcodes.DUP);
      } else {
        // The store visitors take the object from above the value.
        emitter.emit(getLoc(), Opcodes.SWAP);
      }

      VariableVisitor<?, VariableVisitor.Context> visitor =
          type.createEmitVisitor(emitter, this);

      // Triggers whatever actions the type needs to emit on the variable
      variable.accept(visitor, context);

      // Target label for safe-navigation short-circuit jumps
      shortCircuitLabel.emit(emitter);
    } finally {
      // Popped in finally so that a failure during emission cannot leave this visitor on the
      // emitter's shared stack for later expressions.
      if (shouldPopVisitor) {
        emitter.getVariableVisitors().pop();
      }
    }
  }

  /**
   * Errors point at the final identifier, not at the whole dotted expression.
   */
  @Override
  public Location getLoc() {
    return name.getLoc();
  }

  public Variable getVariable() {
    return variable;
  }

  public VariableVisitor.Context getContext() {
    return context;
  }

  public ReferenceContext getReferenceContext() {
    return reference;
  }

  public Identifier getIdentifier() {
    return name;
  }

  public ReferenceType getReferenceType() {
    return type.getReferenceType();
  }

  @Override
  public LazyLabel getShortCircuitLabel() {
    return shortCircuitLabel;
  }

  /**
   * Load builds no emit visitor of its own; it reuses the one emit pushed, so it depends on that
   * push happening first.
   */
  private static class Load implements Type {
    private static final Load INSTANCE = new Load();

    @Override
    public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
      return VariableValidateLoadVisitor.create(symbols, scope, node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(
        Emitter emitter, VariableExpression expression) {
      return (VariableVisitor<?, VariableVisitor.Context>) emitter.getVariableVisitors().peek();
    }

    @Override
    public void additionalContextSetup(
        VariableExpression expression, VariableVisitor.Context context) {
      context.emitLast = true;
      context.referenceType = getReferenceType();
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.LOAD;
    }
  }

  /**
   * Store creates a new store visitor on each emit and passes it straight to accept without
   * pushing it. Any load visitor pushed for the qualifiers stays beneath it.
   */
  private static class Store implements Type {
    private static final Store INSTANCE = new Store();

    @Override
    public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
      return VariableValidateStoreVisitor.create(symbols, scope, node);
    }

    @Override
    public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(
        Emitter emitter, VariableExpression expression) {
      return new VariableEmitStoreVisitor(expression, emitter);
    }

    @Override
    public void additionalContextSetup(
        VariableExpression expression, VariableVisitor.Context context) {
      context.isInitialStore = expression.initialStore;
      context.referenceType = getReferenceType();
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.STORE;
    }
  }

  /**
   * Separates load behaviour from store behaviour. Both implementations have no state and are
   * shared through INSTANCE.
   */
  private interface Type {
    VariableVisitor<?, VariableVisitor.Context> createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node);

    VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(
        Emitter emitter, VariableExpression expression);

    void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);

    ReferenceType getReferenceType();
  }
}
