/*
 * Static helpers that classify MethodInfo objects. They unwrap reified methods, validate
 * constructor names and recognise generated trigger, anonymous and clone methods. They also build
 * the ambiguous-binding error and test for void returns. Most checks combine
 * getGenerated().isUserDefined() with the defining type's unit type or the method name.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Objects;

public final class MethodUtil {

    private MethodUtil() {
    }

    public static MethodInfo getUnreifiedMethod(MethodInfo methodInfo) {
        return isReifiedMethod(methodInfo) ? ((ReifiedMethodInfo)methodInfo).getUnreifiedMethod() : methodInfo;
    }

    public static boolean isReifiedMethod(MethodInfo methodInfo) {
        return methodInfo instanceof ReifiedMethodInfo;
    }

	/**
	 * Only user-defined constructors can have an illegal name. The comparison ignores case, so a
	 * constructor named foo in type Foo passes.
	 */
	public static boolean isIllegalConstructorName(TypeInfo definingType, MethodInfo method) {
		if (!method.isConstructor() || !method.getGenerated().isUserDefined()) {
			return false;
		}

		final String typeName = definingType.getCodeUnitDetails().getName();

        return !typeName.equalsIgnoreCase(getNameForValidation(method));
	}

	public static String getNameForValidation(MethodInfo method) {
		// For code units newer than COMPILER_RELEASE, the name is used as is.
		if (method.getDefiningType().getCodeUnitDetails().getVersion().isGreaterThan(Version.COMPILER_RELEASE)) {
			return method.getName();
		}

		final String name = method.getName();
		// For older code units, a constructor keeps only the part after the last dot, so
		// Outer.Inner becomes Inner. A name with no dot is kept whole, because lastIndexOf gives
		// -1 and substring(0) returns the full name.
		return method.isConstructor() ? name.substring(name.lastIndexOf(".") + 1) : name;
	}

	public static boolean isTriggerInvoke(MethodInfo method) {
		return !method.getGenerated().isUserDefined()
			&& method.getDefiningType().getUnitType() == UnitType.TRIGGER
            && Objects.equals(method.getName(), "invoke");

	}

	public static boolean isAnonymousExecute(MethodInfo method) {
		return !method.getGenerated().isUserDefined()
			&& method.getDefiningType().getUnitType() == UnitType.ANONYMOUS
            && Objects.equals(method.getName(), "execute");
	}

    public static boolean isInjectedCloneMethod(MethodInfo method) {
        return !method.getGenerated().isUserDefined()
            && Objects.equals(method.getName(), "clone");
    }

	/**
	 * A null method stands for an initialization block.
	 */
	public static boolean isInitializationBlock(MethodInfo info) {
		return info == null;
	}

	public static Result<MethodInfo> ambiguousBind(String name, List<TypeInfo> parameterTypes) {
		// The signature string in the message has no defining type and a void return type; only
		// the name and the parameter types come from the caller.
		return Result.error(I18nSupport.getLabel("ambiguous.method.signature",
			SignatureUtil.createStringRepresentation(null, name, TypeInfos.VOID, parameterTypes))
			);
	}

	public static boolean returnsVoid(MethodInfo methodInfo) {
		// Compares by type equivalence against TypeInfos.VOID, not by reference.
		return TypeInfoEquivalence.isEquivalent(methodInfo.getReturnType(), TypeInfos.VOID);
	}

	public static boolean returnsNonVoid(MethodInfo methodInfo) {
		return !returnsVoid(methodInfo);
	}

}
