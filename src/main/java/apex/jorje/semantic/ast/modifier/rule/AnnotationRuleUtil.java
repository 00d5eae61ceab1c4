package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * Signature checks shared by the rules: each type the visitor rejects adds a node error naming
 * the modifier.
 */
final class AnnotationRuleUtil {
    private static final String CONNECT_API = "ConnectApi";

    private AnnotationRuleUtil() {
    }

    static void validate(MethodContext context, ModifierOrAnnotationTypeInfo modifier,
            TypeInfoVisitor<Boolean> parameterVisitor, TypeInfoVisitor<Boolean> returnVisitor) {
        MethodInfo method = context.getMethodInfo();
        for (TypeInfo parameterType : method.getParameterTypes()) {
            if (!parameterType.accept(parameterVisitor)) {
                context.addNodeError(
                        I18nSupport.getLabel("method.does.not.support.parameter.type", modifier, parameterType));
            }
        }
        if (!method.getReturnType().accept(returnVisitor)) {
            context.addNodeError(
                    I18nSupport.getLabel("method.does.not.support.return.type", modifier, method.getReturnType()));
        }
    }

    static void validate(FieldContext context, ModifierOrAnnotationTypeInfo modifier,
            TypeInfoVisitor<Boolean> visitor) {
        TypeInfo type = context.getFieldInfo().getType();
        if (!type.accept(visitor)) {
            context.addNodeError(I18nSupport.getLabel("field.does.not.support.type", modifier, type));
        }
    }

    /**
     * A type of the ConnectApi namespace other than ConnectApi.BatchResult.
     */
    static boolean isConnectApiAndNotBatchResult(TypeInfo type) {
        return type.getNamespace() != null
                && CONNECT_API.equalsIgnoreCase(type.getNamespace().getGlobal())
                && !(CONNECT_API + ".BatchResult").equalsIgnoreCase(type.getApexName());
    }

    static boolean hasConnectDeserializer(AccessEvaluator evaluator, TypeInfo type) {
        return evaluator.hasConnectDeserializer(type);
    }

    /**
     * ConnectApi classes and enums are written out as they are; an interface has no shape of its
     * own to write.
     */
    static boolean hasConnectSerializer(TypeInfo type) {
        return type.getUnitType() != UnitType.INTERFACE;
    }
}
