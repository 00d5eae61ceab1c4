/*
 * Binds the qualifier of a variable or method reference during validate and loads it during emit.
 * validate picks a starting point (the dotted expression's type, the defining type, a variable
 * named by the first name, a label, or a type resolved statically from the leading names) and then
 * walks the remaining names through Binding. Binding holds the current type and the preceding
 * context, and records one variable and one visitor context per bound name. Only when every name
 * binds does validate copy those lists, the last context, the peel flag and the first SObject type
 * into the node and set its type; after an error, variables, contexts, context and type keep their
 * defaults. emit depends on that recorded state, on a variable visitor the parent pushed, and, for
 * ?., on the parent being ShortCircuitable.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The qualifier of a variable or method reference (dotted?.a.b before the last name). Validation
 * binds the names to a type, a label or a chain of variables; its type is the type the last name
 * is looked up in.
 */
public class ReferenceExpression extends Expression implements ReferenceContext {
  /**
   * How the parent uses the last name; METHOD changes both the query-row check and how a label is
   * bound.
   */
  private final ReferenceType referenceType;
  private final Expression dottedExpression;
  private final boolean isSafeNav;
  private final List<Identifier> names;
  private final Identifier lastName;

  /**
   * Set only by bindLabel, and only for a non-method reference whose label takes every qualifying
   * name.
   */
  private Variable specialStatic;
  /**
   * These defaults are what the getters return while validation has not succeeded.
   */
  private List<Variable> variables = ImmutableList.of();
  private List<VariableVisitor.Context> contexts = ImmutableList.of();
  private IdentifierContext context = IdentifierContext.NONE;
  private TypeInfo firstSObjectTypeInfo;
  private boolean shouldPeelSObject;
  /**
   * How many leading names the static type lookup consumed; it stays 0 on every other path.
   */
  private int staticNumberOfNamesBound;

  private ReferenceExpression(
      AstNode parentExpr,
      ReferenceType referenceType,
      Optional<Expr> dottedExpr,
      boolean isSafeNav,
      List<Identifier> names,
      Identifier lastName) {
    // Located where the qualifier starts: the dotted expression, else the first name.
    super(
        parentExpr,
        dottedExpr
            .map(Locations::from)
            .orElseGet(() -> names.isEmpty() ? lastName.getLoc() : names.get(0).getLoc()));
    this.referenceType = referenceType;
    this.isSafeNav = isSafeNav;
    this.names = names;
    this.lastName = lastName;
    // NOOP stands for no dotted expression, and validate tests for it by identity.
    this.dottedExpression =
        dottedExpr.map(x -> AstNodes.get().create(this, x)).orElse(Expression.NOOP);
  }

  /**
   * The qualifier of lastName in parentExpr, which is a variable or method reference.
   */
  public static ReferenceContext create(
      AstNode parentExpr,
      ReferenceType referenceType,
      Optional<Expr> dottedExpr,
      boolean isSafeNav,
      List<Identifier> qualifierNames,
      Identifier lastName) {
    return new ReferenceExpression(
        parentExpr, referenceType, dottedExpr, isSafeNav, qualifierNames, lastName);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are visited only when the visitor asks for them, but visitEnd always runs.
    if (visitor.visit(this, scope)) {
      dottedExpression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    dottedExpression.validate(symbols, scope);
    // A bad dotted expression stops binding, so the type stays unset.
    if (scope.getErrors().isInvalid(dottedExpression)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    TypeInfo definingType = getDefiningType();
    Binding binding = new Binding(symbols, scope);
    int next = 0;
    // There are four starting points: the dotted value, a bare last name, a first name bound as a
    // variable, and a label or static type path.
    if (dottedExpression != Expression.NOOP) {
      binding.start(dottedExpression.getType(), IdentifierContext.OBJECT);
      // A query result used as a single row: its names are looked up in the row's type.
      if (CollectionTypeInfoUtil.isQueryResultList(dottedExpression.getType())
          && (referenceType != ReferenceType.METHOD || !names.isEmpty())) {
        binding.start(CollectionTypeInfoUtil.getElementType(dottedExpression.getType()),
            IdentifierContext.OBJECT);
        // Only the first variable bound after this start sees the peel flag, because bind clears
        // it.
        binding.peel = true;
      }
    } else if (names.isEmpty()) {
      // With no names and no dotted value, the last name is looked up in the defining type itself.
      binding.start(definingType, IdentifierContext.NONE);
    } else {
      Variable first =
          symbols.lookupVariableInfo(
              definingType, ReferenceType.LOAD, IdentifierContext.NONE, definingType, names.get(0));
      // Started before bind, so the first variable's context records the defining type and NONE.
      binding.start(definingType, IdentifierContext.NONE);
      if (first != null) {
        if (!binding.bind(first, names.get(0))) {
          return;
        }
        // next counts the names already consumed, so the loop below skips them.
        next = 1;
      } else if ((next = bindLabel(scope, binding)) < 0) {
        return;
      } else if (next == 0) {
        // The names plus the last name are resolved as a static path. For names [A, B, C], if one
        // name is bound as a type, B and C are then bound as variables starting from A's type.
        VariableResolver.StaticResult result =
            symbols.lookupStaticVariableInfo(
                definingType, referenceType, MoreLists.appendList(names, lastName));
        // A failed static lookup is reported at the first name.
        if (result.getType() == null) {
          binding.notFound(names.get(0));
          return;
        }
        staticNumberOfNamesBound = next = result.getNumberOfNamesBound();
        // STATIC tells the next lookup that it follows a type name, not a value.
        binding.start(result.getType(), IdentifierContext.STATIC);
      }
    }

    for (int i = next; i < names.size(); i++) {
      // Each name is looked up as a load in the current type, after the context the previous step
      // left behind.
      Variable variable =
          symbols.lookupVariableInfo(
              definingType, ReferenceType.LOAD, binding.previous, binding.type, names.get(i));
      if (variable == null) {
        binding.notFound(names.get(i));
        return;
      } else if (!binding.bind(variable, names.get(i))) {
        return;
      }
    }

    // The lists are copied only here, after every name has bound, so a partial binding is never
    // exposed.
    variables = ImmutableList.copyOf(binding.variables);
    contexts = ImmutableList.copyOf(binding.contexts);
    context = binding.previous;
    shouldPeelSObject = binding.peel;
    firstSObjectTypeInfo = binding.firstSObjectTypeInfo;
    // This is the type the last name is looked up in; for a bare name it is the defining type.
    setType(binding.type);
  }

  /**
   * Binds Label.x forms: as the special static when they take all names up to the last, as the
   * first variable when a method is called on the label. The number of names taken (0 when none),
   * or -1 after an error.
   */
  private int bindLabel(ValidationScope scope, Binding binding) {
    boolean isMethod = referenceType == ReferenceType.METHOD;
    // For a method call, the last qualifying name is the label and the method runs on it. For
    // example, names [Label, x] with METHOD give size 1 and label name x; names [Label] with last
    // name x under LOAD also give size 1 and label x.
    int size = isMethod ? names.size() - 1 : names.size();
    if (size < 1) {
      return 0;
    }
    Identifier labelName = isMethod ? names.get(size) : lastName;
    Variable label =
        StaticLabelBind.bindToLabel(scope, this, getDefiningType(), names, labelName, size);
    // bindToLabel reports failures by marking this node, so an invalid mark means stop.
    if (scope.getErrors().isInvalid(this)) {
      return -1;
    } else if (label == null) {
      return 0;
    }
    // Later lookups follow the label's defining type as a static reference.
    binding.start(label.getDefiningType(), IdentifierContext.STATIC);
    if (!isMethod) {
      // A non-method label is kept whole as the special static, and no variable is recorded for
      // it.
      specialStatic = label;
      return names.size();
    }
    // For a method call the label is bound as the first variable, so emit loads it before the
    // call.
    return binding.bind(label, labelName) ? names.size() : -1;
  }

  /**
   * Loads the target of the last name: the dotted value, null-checked to the parent's
   * short-circuit label for ?., then each bound variable through the variable visitor the parent
   * pushed.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void emit(Emitter emitter) {
    // The dotted value goes on the stack first, because the variable loads below work on it.
    dottedExpression.emit(emitter);
    if (isSafeNav) {
      // DUP keeps one copy, since IFNULL consumes one. A null target jumps to the parent's label
      // with the null copy still on the stack.
      emitter.emit(getLoc(), Opcodes.DUP);
      emitter.emitJump(
          getLoc(),
          Opcodes.IFNULL,
          ((ShortCircuitable) getDefiningNode()).getShortCircuitLabel().get());
    }
    if (!variables.isEmpty()) {
      // The visitor is peeked, not popped, because the parent pushed it and owns it.
      VariableVisitor<?, VariableVisitor.Context> visitor =
          (VariableVisitor<?, VariableVisitor.Context>) emitter.getVariableVisitors().peek();
      for (int i = 0; i < variables.size(); i++) {
        // contexts lines up with variables index by index, because bind adds to both together.
        variables.get(i).accept(visitor, contexts.get(i));
      }
    }
  }

  /**
   * The state of binding the names one after another: the type the next name is looked up in and
   * what precedes it.
   */
  private final class Binding {
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final List<Variable> variables = new ArrayList<>();
    private final List<VariableVisitor.Context> contexts = new ArrayList<>();
    /**
     * The type the next name is looked up in.
     */
    private TypeInfo type;
    /**
     * What precedes the next name: NONE, STATIC or OBJECT.
     */
    private IdentifierContext previous;
    /**
     * The first SObject type any start reaches; once set it is never replaced.
     */
    private TypeInfo firstSObjectTypeInfo;
    /**
     * Whether the next bound variable should be read from a single query row.
     */
    private boolean peel;

    private Binding(SymbolResolver symbols, ValidationScope scope) {
      this.symbols = symbols;
      this.scope = scope;
    }

    private void start(TypeInfo type, IdentifierContext previous) {
      this.type = type;
      this.previous = previous;
      // Only the first SObject type is kept; later starts cannot override it.
      if (firstSObjectTypeInfo == null && type.getBasicType() == BasicType.SOBJECT) {
        firstSObjectTypeInfo = type;
      }
    }

    /**
     * Validates the load of a qualifying variable; false after an error.
     */
    private boolean bind(Variable variable, Identifier name) {
      // The context captures the state before this bind moves the type forward.
      VariableVisitor.Context context = new VariableVisitor.Context(name.getLoc());
      context.previous = previous;
      context.referenceType = ReferenceType.LOAD;
      context.firstSObjectTypeInfo = firstSObjectTypeInfo;
      context.shouldPeelSObject = peel;
      // A peel goes through safe navigation only when the reference itself used ?.
      context.shouldPeelWithSafeNavigation = peel && isSafeNav;
      // The defining node is cast to Expression, so it must be one.
      context.definingExpression = (Expression) getDefiningNode();
      // Cleared here so that only the first variable after a query result peels.
      peel = false;
      // API visibility is checked only for resolved types; addIfError returns true when it
      // recorded an error.
      if (variable.getType().isResolved()
          && scope.getErrors().addIfError(
              ReferenceExpression.this,
              name.getLoc(),
              VisibleApiVersionUtil.checkApiVisible(
                  symbols.getAccessEvaluator(),
                  getDefiningType(),
                  variable.getName(),
                  variable.getModifiers(),
                  variable.getMemberType()))) {
        return false;
      }
      if (!variable.accept(
          VariableValidateLoadVisitor.create(symbols, scope, ReferenceExpression.this), context)) {
        // The visitor reports a failed load as false, and the node is then marked invalid.
        scope.getErrors().markInvalid(ReferenceExpression.this);
        return false;
      }
      variables.add(variable);
      contexts.add(context);
      // The next name is a member of this variable's value.
      start(variable.getType(), IdentifierContext.OBJECT);
      return true;
    }

    private void notFound(Identifier name) {
      // The message is built from the type the name was looked up in, so it reflects how far
      // binding got.
      scope
          .getErrors()
          .markInvalid(
              ReferenceExpression.this,
              name.getLoc(),
              VariableErrorMessageOverride.get(symbols, getDefiningType(), type, name.getValue()));
    }
  }

  @Override
  public Expression getExpression() {
    return this;
  }

  @Override
  public Expression getDottedExpression() {
    return dottedExpression;
  }

  @Override
  public Variable getSpecialStatic() {
    return specialStatic;
  }

  @Override
  public List<Variable> getVariables() {
    return variables;
  }

  @Override
  public IdentifierContext getContext() {
    return context;
  }

  @Override
  public List<VariableVisitor.Context> getContexts() {
    return contexts;
  }

  /**
   * The bound type, or for a bare name the referencing node's own defining type.
   */
  @Override
  public TypeInfo getType(AstNode node) {
    return getType() == null ? node.getDefiningType() : getType();
  }

  @Override
  public TypeInfo getFirstSObjectTypeInfo() {
    return firstSObjectTypeInfo;
  }

  @Override
  public boolean shouldPeelSObject() {
    return shouldPeelSObject;
  }

  @Override
  public boolean isSafeNav() {
    return isSafeNav;
  }

  @Override
  public List<Identifier> getNames() {
    return names;
  }

  @Override
  public int getStaticNumberOfNamesBound() {
    return staticNumberOfNamesBound;
  }
}
