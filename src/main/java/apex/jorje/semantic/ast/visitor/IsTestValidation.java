/*
 * Checks that the IsTest seeAllData and isParallel flags of a class and its methods don't clash
 * with test setup or each other, adding node errors to the type context. One scan over all static
 * and instance methods ORs together whether any method sets seeAllData true and whether any has
 * TestSetup. The class flags also count the enclosing top-level type's annotation when the class
 * is inner.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;

final class IsTestValidation {
	private IsTestValidation() {
	}

	static void validate(TypeContext context, UserClass node) {
		final TypeInfo definingType = node.getDefiningType();
		boolean methodHasTestSetup = false;
		boolean methodHasSeeAllData = false;
		for (MethodInfo m : definingType.methods().getStaticsAndInstance()) {
			methodHasSeeAllData |= hasParameter(m.getModifiers(), "seeAllData");
			methodHasTestSetup |= m.getModifiers().has(AnnotationTypeInfos.TEST_SETUP);

			// Both flags accumulate, so this fires once some method has seeAllData and some
			// method, possibly another one, has TestSetup; the early return skips the class-level
			// checks.
			if (methodHasSeeAllData && methodHasTestSetup) {
				context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.see.all.data"));
				return;
			}
		}

		boolean classHasSeeAllData = definingTypeHasParameter(definingType, "seeAllData");
		boolean classHasIsParallel = definingTypeHasParameter(definingType, "isParallel");

		if (classHasSeeAllData && methodHasTestSetup) {
			context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.defining.type.see.all.data"));
		}

		if (classHasIsParallel && classHasSeeAllData) {
			context.addNodeError(I18nSupport.getLabel("parallel.test.class.cannot.have.see.all.data"));
		}

		if (classHasIsParallel && methodHasSeeAllData) {
			context.addNodeError(I18nSupport.getLabel("parallel.test.method.cannot.have.see.all.data"));
		}
	}

	private static boolean hasParameter(ModifierGroup modifiers, String parameterName) {
		if (modifiers.has(AnnotationTypeInfos.IS_TEST)) {
			AnnotationParameter param = modifiers.get(AnnotationTypeInfos.IS_TEST).getParameter(parameterName);
			// Only a present, non-null parameter on an IsTest annotation counts, and its boolean
			// value is returned, so seeAllData=false reads the same as absent.
			if (param != null && param.getValue() != null) {
				return param.getBooleanValue();
			}
		}
		return false;
	}

	@VisibleForTesting
	static boolean definingTypeHasParameter(TypeInfo definingType, String parameterName) {
		// && binds tighter than ||, so the top-level type is consulted only for inner types; an
		// inner class of an isParallel=true class counts as parallel.
		return hasParameter(definingType.getModifiers(), parameterName)
				|| TypeInfoUtil.isInnerType(definingType) && hasParameter(TypeInfoUtil.getTopLevel(definingType).getModifiers(), parameterName);
	}
}
