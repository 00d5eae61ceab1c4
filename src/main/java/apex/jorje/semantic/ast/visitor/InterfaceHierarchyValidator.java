/*
 * Checks a user interface for methods that clash across its inheritance: one method table is
 * filled with the interface's own methods, then every method of each parent interface is added,
 * and each failed add marks the node invalid with the table's error.
 */
package apex.jorje.semantic.ast.visitor;

import apex.common.base.Result;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

class InterfaceHierarchyValidator {
	private static final InterfaceHierarchyValidator INSTANCE = new InterfaceHierarchyValidator();

	private InterfaceHierarchyValidator() {
	}

	static InterfaceHierarchyValidator get() {
		return INSTANCE;
	}

	void validate(UserInterface node, Errors errors) {
		final TypeInfo interfaceType = node.getDefiningType();
		// Make sure all parents don't define the same method
		MethodTable implementedMethods = new StandardMethodTable();
		// Add results for the interface's own methods are ignored; they only form the baseline
		// that parent methods are checked against.
		for (MethodInfo method : interfaceType.methods().all()) {
			implementedMethods.addDuplicatesAllowed(method);
		}
		interfaceType.parents().allInterfaces().forEach(parentInterface -> {
			parentInterface.methods().all().forEach(parentInterfaceMethod -> {
				Result<Void> result = implementedMethods.addDuplicatesAllowed(parentInterfaceMethod);
				if (result.hasError()) {
					errors.markInvalid(node, result.getError());
				}
			});
		});
	}
}
