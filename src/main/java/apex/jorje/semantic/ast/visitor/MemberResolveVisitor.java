package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

/**
 * Resolve visitor that only resolves {@link Field}s, {@link ModifierNode}s, {@link Property}s, {@link Method}s, and
 * {@link Parameter}s, and registers the resulting fields and methods on their defining types.
 */
public class MemberResolveVisitor extends AstVisitor<SymbolScope> {
	@Override
	public boolean visit(AnonymousClass node, SymbolScope scope) {
		return true; // Member resolve must traverse anonymous classes
	}

	@Override
	public void visitEnd(AnonymousClass node, SymbolScope scope) {
		visitEndCompilation(node);
	}

	@Override
	public boolean visit(UserClass node, SymbolScope scope) {
		return true; // Member resolve must traverse user classes
	}

	@Override
	public void visitEnd(UserClass node, SymbolScope scope) {
		visitEndCompilation(node);
	}

	@Override
	public boolean visit(UserEnum node, SymbolScope scope) {
		return true; // Member resolve must traverse user enums
	}

	@Override
	public void visitEnd(UserEnum node, SymbolScope scope) {
		visitEndCompilation(node);
	}

	@Override
	public boolean visit(UserInterface node, SymbolScope scope) {
		return true; // Member resolve must traverse user interfaces
	}

	@Override
	public void visitEnd(UserInterface node, SymbolScope scope) {
		visitEndCompilation(node);
	}

	@Override
	public boolean visit(UserTrigger node, SymbolScope scope) {
		return true; // Member resolve must traverse user triggers
	}

	@Override
	public void visitEnd(UserTrigger node, SymbolScope scope) {
		visitEndCompilation(node);
	}

	/**
	 * Properties are added without the invalid and hidden checks applied to fields. An add error
	 * is reported at the field's location. The field info is added once resolved, before the
	 * accessors are traversed, so the accessors of a refused property are not added as methods. Nor
	 * are those of a property whose type doesn't resolve, which its validate reports once.
	 */
	@Override
	public boolean visit(Property node, SymbolScope scope) {
		node.resolve(scope.getSymbols());
		TypeInfo definingType = node.getDefiningType();
		return !scope.getErrors().addIfError(node, node.getFieldInfo().getLoc(), definingType.fields().add(node.getFieldInfo()))
				&& node.getFieldInfo().getType().isResolved();
	}

	@Override
	public boolean visit(Field node, SymbolScope scope) {
		node.resolve(scope.getSymbols());
		return true; // Member resolve must traverse fields
	}

	@Override
	public void visitEnd(Field node, SymbolScope scope) {
		TypeInfo definingType = node.getDefiningType();
		// Invalid fields and hidden fields are not added to the defining type, so that
		// later resolution does not pick them up
		if (!scope.getErrors().isInvalid(node) && !node.getFieldInfo().getModifiers().has(ModifierTypeInfos.HIDDEN)) {
			scope.getErrors().addIfError(node, node.getFieldInfo().getLoc(),
					definingType.fields().add(node.getFieldInfo()));
		}
	}

	@Override
	public boolean visit(Parameter node, SymbolScope scope) {
		node.resolve(scope.getSymbols());
		return true; // Member resolve must traverse method parameters
	}

	@Override
	public boolean visit(Method node, SymbolScope scope) {
		return true; // Member resolve must traverse methods
	}

	/**
	 * Resolving in visitEnd rather than visit lets child nodes, such as parameters, resolve first.
	 */
	@Override
	public void visitEnd(Method node, SymbolScope scope) {
		node.resolve(scope.getSymbols());

		TypeInfo definingType = node.getDefiningType();

		// An unresolved return type marks the method invalid, which keeps it out of the method
		// table below.
		if (!node.getMethodInfo().getReturnType().isResolved()) {
			assert node.getReturnTypeRef() != TypeReferences.GENERATED_TYPE_REF : "If we couldn't resolve it then it should have had a type ref. Internal types are the only types that should be missing typeRefs.";
			scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(node.getMethodInfo().getReturnType()));
		}
		// Internal generated methods are never registered. A duplicate is reported through
		// addIfError rather than silently added.
		if (!scope.getErrors().isInvalid(node) && !node.getMethodInfo().getGenerated().isInternal()) {
			scope.getErrors().addIfError(node, definingType.methods().addNoDuplicatesAllowed(node.getMethodInfo()));
		}
	}

	/**
	 * Methods are created before this node's children are traversed.
	 */
	@Override
	public boolean visit(UserClassMethods node, SymbolScope scope) {
		node.createMethods();
		return true;
	}

	@Override
	public boolean visit(UserExceptionMethods node, SymbolScope scope) {
		node.createMethods(scope.getErrors());
		return true;
	}

	/**
	 * Modifiers resolve only after their own children have been visited.
	 */
	@Override
	public void visitEnd(ModifierNode node, SymbolScope scope) {
		node.resolve();
	}

	/**
	 * Runs after every member of the type has been visited and added, so both tables resolve over
	 * the complete member set.
	 */
	private void visitEndCompilation(Compilation node) {
		node.getDefiningType().fields().resolve();
		node.getDefiningType().methods().resolve();
	}

}
