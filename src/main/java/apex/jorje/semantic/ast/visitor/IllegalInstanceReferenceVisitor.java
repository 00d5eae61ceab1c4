package apex.jorje.semantic.ast.visitor;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceContext;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

/**
 * Flags references to instance methods and variables inside a constructor: implicit {@code this} references to
 * non-static members, as well as any {@link ThisVariableExpression} or {@link SuperVariableExpression}.
 * Locals and static members are allowed.
 */
public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {

	/**
	 * Only LocalInfo counts as local; every other Variable kind goes through the non-local checks.
	 */
	private static final VariableVisitor<Boolean, Void> IS_LOCAL = new VariableVisitor.Default<Boolean, Void>() {
		@Override
		public Boolean _default(Variable info, Void context) {
			return false;
		}

		@Override
		public Boolean visit(LocalInfo info, Void context) {
			return true;
		}
	};

	private static final IllegalInstanceReferenceVisitor INSTANCE = new IllegalInstanceReferenceVisitor();

	private IllegalInstanceReferenceVisitor() {}

	public static IllegalInstanceReferenceVisitor get() {
		return INSTANCE;
	}

	/**
	 * Descends into every node type not handled below, so references anywhere under the traversed
	 * node are checked.
	 */
	@Override
	protected boolean defaultVisit() {
		return true;
	}

	/**
	 * getMethod() must hold a value. Returning false after an error
	 * keeps traversal out of the call's children, so a bare call is reported once.
	 */
	@Override
	public boolean visit(MethodCallExpression node, ValidationScope scope) {
		IdentifierContext context = getFirstContext(node.getReferenceContext());
		boolean isImplicitThis = context == IdentifierContext.NONE;

		// A bare call to a non-static method is an implicit this reference
		if (node.getReferenceContext().getVariables().isEmpty() && isImplicitThis
				&& !node.getMethod().get().getModifiers().has(ModifierTypeInfos.STATIC)) {
			scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.method.reference.in.constructor", node.getMethod().get()));
			return false;
		}

		// In a qualified chain only the first variable is checked, since later ones are reached
		// through it.
		if (!node.getReferenceContext().getVariables().isEmpty()) {
			visitVariable(node, node.getReferenceContext().getVariables().get(0), context, scope);
		}

		return true;
	}

	@Override
	public boolean visit(VariableExpression node, ValidationScope scope) {
		return visitVariable(node, getFirstVariable(node), getFirstContext(node.getReferenceContext()), scope);
	}

	/**
	 * Descent into the query's children depends on the defining type's version. Only versions at
	 * or above POST_RELEASE are checked inside.
	 */
	@Override
	public boolean visit(SoqlExpression node, ValidationScope scope) {
		return node.getDefiningType().getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.POST_RELEASE);
	}

	@Override
	public boolean visit(SoslExpression node, ValidationScope scope) {
		return node.getDefiningType().getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.POST_RELEASE);
	}

	/**
	 * Super variables are treated the same as implicit this - they're disallowed
	 */
	@Override
	public boolean visit(SuperVariableExpression node, ValidationScope scope) {
		scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "super"));
		return false;
	}

	/**
	 * This variables are disallowed
	 */
	@Override
	public boolean visit(ThisVariableExpression node, ValidationScope scope) {
		scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "this"));
		return false;
	}

	private Variable getFirstVariable(VariableExpression expression) {
		return MoreIterables.getFirst(expression.getReferenceContext().getVariables(), expression.getVariable());
	}

	/**
	 * The first segment's previous context tells whether the chain starts with a qualifier. With
	 * no segments, the reference's own context is used. NONE means an implicit this.
	 */
	private IdentifierContext getFirstContext(ReferenceContext reference) {
		return reference.getContexts().stream()
				.map(input -> input.previous)
				.findFirst()
				.orElse(reference.getContext());
	}

	/**
	 * Returns false, stopping descent, only when an error was marked.
	 */
	private boolean visitVariable(AstNode node, Variable variable, IdentifierContext context, ValidationScope scope) {
		boolean isLocal = variable.accept(IS_LOCAL, VariableVisitor.Context.NONE);
		boolean isImplicitThis = context == IdentifierContext.NONE;

		// Locals are allowed
		if (!isLocal) {
			// It's only implicit this that trigger the error
			if (isImplicitThis && !variable.getModifiers().has(ModifierTypeInfos.STATIC)) {
				scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", variable.getName()));
				return false;
			}
		}

		return true;
	}
}
