/*
 * Checks declarations marked global. A method or field that is not itself deprecated gets an error
 * when its signature uses a type the compiler service's deprecation visitor flags. Method
 * signatures then also go through AnnotationRuleUtil.validate, with one visitor used for both
 * parameters and return type. That visitor accepts a type that has the global modifier. For a
 * collection it looks at the element type instead of the container, and for a map at both the key
 * and value types. Type contexts are accepted without checks.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

public class GlobalContextRule implements AnnotationContextRule {

    private static final AnnotationContextRule INSTANCE = new GlobalContextRule();

    /**
     * The same instance serves as both the parameter visitor and the return visitor in the method
     * check.
     */
    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return type.getModifiers().has(ModifierTypeInfos.GLOBAL);
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Only the direct element type's own modifiers are read, with no recursion. For a
            // List<List<X>>, the inner List<X> must itself carry the global modifier.
            if (CollectionTypeInfoUtil.isCollection(type)) {
                return CollectionTypeInfoUtil.getElementType(type).getModifiers().has(ModifierTypeInfos.GLOBAL);
            } else if (CollectionTypeInfoUtil.isMap(type)) {
                return CollectionTypeInfoUtil.getKeyType(type).getModifiers().has(ModifierTypeInfos.GLOBAL) &&
                    CollectionTypeInfoUtil.getValueType(type).getModifiers().has(ModifierTypeInfos.GLOBAL);
            } else {
                return type.getModifiers().has(ModifierTypeInfos.GLOBAL);
            }
        }
    };

    private GlobalContextRule() {}

    public static AnnotationContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Methods already carrying the deprecated annotation skip both deprecation checks. Each
        // deprecated parameter type adds its own error, so one method can collect several.
        if (method.getModifiers().not(AnnotationTypeInfos.DEPRECATED)) {
            TypeInfoVisitor<Boolean> isDeprecated
                = context.getSymbols().getCompilerService().getIsDeprecatedVisitor(context.getDefiningType());
            if (method.getReturnType().accept(isDeprecated)) {
                context.addNodeError(I18nSupport.getLabel("global.deprecate.if.return.deprecated", method.getReturnType()));
            }
            for (TypeInfo parameterType : method.getParameterTypes()) {
                if (parameterType.accept(isDeprecated)) {
                    context.addNodeError(I18nSupport.getLabel("global.deprecate.if.parameter.deprecated", parameterType));
                }
            }
        }

        // This runs even after deprecation errors were added, so one method can report both kinds
        // of error.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR, VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        TypeInfoVisitor<Boolean> isDeprecated = context.getSymbols().getCompilerService().getIsDeprecatedVisitor(
            context.getDefiningType());
        // All four conditions must hold. Enum-typed fields are exempt, and so are fields already
        // deprecated. A property is checked only when the defining type's code unit version is
        // greater than COMPILER_RELEASE, while plain fields are always checked. The deprecation
        // visitor comes last, so it only runs when the cheaper tests pass.
        if (field.getType().getUnitType() != UnitType.ENUM
            && !field.getModifiers().has(AnnotationTypeInfos.DEPRECATED)
            && (context.getElement() == Element.FIELD || field.getDefiningType().getCodeUnitDetails().getVersion().isGreaterThan(Version.COMPILER_RELEASE))
            && field.getType().accept(isDeprecated)) {
            context.addNodeError(I18nSupport.getLabel("global.deprecate.if.type.deprecated", field.getType()));
        }
    }

    @Override
    public void validate(TypeContext context) {

    }
}
