package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibilityUtil;
import apex.jorje.services.I18nSupport;

import java.util.Locale;
import java.util.Set;

/**
 * Checks methods against the class methods they inherit: an abstract method only in an abstract
 * class; override exactly where a visible virtual, abstract or override method of a class from
 * source has the same name and parameter types, and then its return type and no lower visibility;
 * no method over another visible one but a private one; and no inherited abstract method left in a
 * concrete class.
 * Interface methods are InterfaceImplementationValidator's; methods of system classes are not
 * checked.
 */
final class OverrideValidator {
    /**
     * The methods of every object that a class may declare with override.
     */
    private static final Set<String> OBJECT_METHODS = Set.of("equals", "hashcode", "tostring");

    private OverrideValidator() {
    }

    static void validate(Method node, SymbolScope scope) {
        MethodInfo method = node.getMethodInfo();
        TypeInfo type = method.getDefiningType();
        if (!method.getGenerated().isUserDefined() || method.isConstructor() || type.getUnitType() != UnitType.CLASS
                || method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return;
        }
        if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT) && type.getModifiers().not(ModifierTypeInfos.ABSTRACT)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("abstract.method.in.concrete.class", method));
            return;
        }
        TypeInfo superType = type.parents().superType();
        MethodInfo inherited = superType == null ? null : superType.virtualMethods().get(method.getSignature());
        boolean isOverride = method.getModifiers().has(ModifierTypeInfos.OVERRIDE);
        boolean isVirtual = inherited != null && !inherited.getModifiers().none(ModifierTypeInfos.VIRTUAL,
                ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.OVERRIDE);
        if (inherited == null || !isVirtual && inherited.getModifiers().has(ModifierTypeInfos.PRIVATE)
                || !Visibility.isMethodVisible(scope.getSymbols().getAccessEvaluator(), type, inherited,
                    Visibility.ReferencedFromTestMethod.NO)) {
            if (isOverride && !OBJECT_METHODS.contains(method.getName().toLowerCase(Locale.ROOT))) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("method.does.not.override", method));
            }
        } else if (isChecked(inherited)) {
            String error = !isVirtual ? I18nSupport.getLabel("non.virtual.method.override", inherited)
                : !isOverride ? I18nSupport.getLabel("method.must.use.override", method)
                : !TypeInfoEquivalence.isEquivalent(method.getReturnType(), inherited.getReturnType())
                    ? I18nSupport.getLabel("method.override.return.type", method, inherited.getReturnType())
                : VisibilityUtil.isLowerForOverride(inherited.getModifiers(), method.getModifiers())
                    ? I18nSupport.getLabel("method.override.lower.visibility", method)
                : null;
            if (error != null) {
                scope.getErrors().markInvalid(node, error);
            }
        }
    }

    static void validate(UserClass node, SymbolScope scope) {
        TypeInfo type = node.getDefiningType();
        if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            return;
        }
        for (MethodInfo method : type.virtualMethods().all()) {
            if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT) && isChecked(method)
                    && method.getDefiningType() != type) {
                scope.getErrors().markInvalid(node,
                        I18nSupport.getLabel("class.must.implement.abstract.method", type, method));
            }
        }
    }

    /**
     * A method of a class from source; interface and system methods are left to other checks.
     */
    private static boolean isChecked(MethodInfo method) {
        return method.getGenerated().isUserDefined() && method.getDefiningType().getUnitType() == UnitType.CLASS
                && method.getDefiningType().getCodeUnitDetails().isApexSourceBased();
    }
}
