/*
 * Checks that a user class implements the instance methods of each visible versioned interface,
 * and records which interface methods each implementing method satisfies. For each interface
 * method it finds an approximate match, then checks the match's return type assignability,
 * visibility and deprecation. Abstract classes get none of these errors but still get mappings for
 * the methods they match. The returned multimap goes from implementation to interface methods, and
 * the same sets are written onto each implementing MethodInfo.
 */
package apex.jorje.semantic.ast.visitor;

import apex.common.base.Result;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.common.StandardI18nSupplier;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.MoreSets;

import java.util.List;

class InterfaceImplementationValidator {
	private static final InterfaceImplementationValidator INSTANCE = new InterfaceImplementationValidator();

	private InterfaceImplementationValidator() {
	}

	static InterfaceImplementationValidator get() {
		return INSTANCE;
	}

	HashMultimap<MethodInfo, MethodInfo> validateInterfaceImplementations(UserClass userClass, SymbolScope scope) {
		HashMultimap<MethodInfo, MethodInfo> implementations = HashMultimap.create();
		final TypeInfo definingType = userClass.getDefiningType();
		final boolean isAbstract = definingType.getModifiers().has(ModifierTypeInfos.ABSTRACT);

		for (TypeInfo _interface : ParentTableFactory.getVersionedInterfaces(definingType, definingType)) {
			// Invisible interfaces are treated as if they were non-existent
			boolean isVisible = Visibility.isTypeVisible(scope.getSymbols().getAccessEvaluator(), definingType,
					_interface, Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES);

			if (!isVisible) {
				continue;
			}

			for (MethodInfo methodInterface : _interface.methods().getInstance()) {
				Result<MethodInfo> result = getApproximate(definingType, methodInterface.getSignature().getName(), methodInterface.getSignature().getParameterTypes());
				// Both an error result and an absent result count as a missing implementation;
				// either way the interface method gets no mapping.
				if (result.hasError() || result.absent()) {
					if (!isAbstract) {
						scope.getErrors().addIfError(userClass, result,
								StandardI18nSupplier.create("interface.implementation.missing.method", definingType, methodInterface));
					}
					continue;
				}

				MethodInfo methodImpl = result.get();

				// A return type not assignable to the interface's is reported with the
				// missing-method label; for an abstract class the mismatch is ignored and the pair
				// is still recorded.
				if (!Distance.get().canAssign(definingType, methodImpl.getReturnType(), methodInterface.getReturnType()) && !isAbstract) {
					scope.getErrors().markInvalid(userClass,
							I18nSupport.getLabel("interface.implementation.missing.method", definingType, methodInterface));
					continue;
				}

				// Don't throw errors over interface usage if we're abstract
				// Eventually the subclass will need to define the interface
				if (!isAbstract) {
					if (methodImpl.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
						scope.getErrors().markInvalid(userClass,
								I18nSupport.getLabel("interface.implementation.method.not.visible", definingType, methodInterface, _interface));
					}

					if (methodImpl.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
						scope.getErrors().markInvalid(userClass,
								I18nSupport.getLabel("interface.implementation.method.deprecated", methodInterface));
					}
				}

				// One implementation can map to several interface methods, as when two visible
				// interfaces each declare a method it matches.
				implementations.put(methodImpl, methodInterface);
			}
		}

		// Set the interfaces implemented by any given method info while we're here
		// Not everybody is guaranteed to be in the bucket since not everybody is required to implement interface methods
		for (MethodInfo methodImpl : implementations.keys()) {
			// keys() yields a method once per mapped interface method, so a method with two
			// mappings is given the same full set twice.
			methodImpl.setMethodInterfaces(MoreSets.toImmutableSet(implementations.get(methodImpl)));
		}

		return implementations;
	}

	private Result<MethodInfo> getApproximate(TypeInfo type, String methodName, List<TypeInfo> parameterTypes) {
		Result<MethodInfo> result =
				type.virtualMethods().getApproximate(type, methodName, parameterTypes, MethodLookupMode.INSTANCE);
		// Virtual instance lookup is tried first; only when it has no result does static lookup in
		// the type's own methods run, and that second result, error or not, is returned.
		return result.hasResult()
				? result
				: type.methods().getApproximate(type, methodName, parameterTypes, MethodLookupMode.STATICS);
	}
}
