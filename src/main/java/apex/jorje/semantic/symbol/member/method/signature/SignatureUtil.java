/*
 * String helpers for method signatures: rendering parameter lists, building the full readable
 * signature and recognising the constructor name.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.common.base.WeakStringInterner;
import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Objects;

public class SignatureUtil {
    public static String parameterTypesToString(List<TypeInfo> parameterTypes) {
        return LessStrings.toStringWithSizing(parameterTypes, TypeInfo.TO_APEX_NAME, ", ", "(", ")");
    }

    public static String createStringRepresentation(TypeInfo definingType, String methodName, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        // With a null defining type only the name is used; otherwise the defining type's string, a
        // dot and the name.
        String definingTypePlusName = definingType == null ? methodName : (definingType + "." + methodName);
        // Produces the return type, a space, the name part and "(", then each parameter's
        // TO_APEX_NAME joined by ", ", then ")".
        String apexSignature = LessStrings.toStringWithSizing(
                parameterTypes, TypeInfo.TO_APEX_NAME, ", ",
                returnType + " " + definingTypePlusName + "(", ")");
        // Interned so equal readable signatures can share one String.
        return WeakStringInterner.get().intern(apexSignature);
    }

    public static boolean isConstructor(String methodName) {
        // Exact, null-safe comparison; a null name is not a constructor.
        return Objects.equals("<init>", methodName);
    }
}
