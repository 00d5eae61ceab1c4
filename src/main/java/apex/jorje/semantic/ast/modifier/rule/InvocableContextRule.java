/*
 * Validates the invocable method and invocable variable annotations. For methods, it first reports
 * a disallowed annotation mix, then checks parameter count, that a parameter is a list, and that
 * the return type is a list or void. It stops after a parameter or return-type error. Otherwise it
 * passes METHOD_VISITOR to AnnotationRuleUtil.validate for both parameters and return type. Fields
 * use FIELD_VISITOR. Both visitors accept SObjects, scalar and SObject basic types, and lists
 * nested at most two deep. They differ on standard types: the method visitor needs Apex source,
 * global or public visibility and at least one invocable-variable field, while the field visitor
 * needs only Apex source.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;

public class InvocableContextRule implements AnnotationContextRule {
    static final TypeInfoVisitor<Boolean> METHOD_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            // Standard types that are not built from Apex source, such as platform classes, are
            // rejected.
            if (!type.getCodeUnitDetails().isApexSourceBased()) {
                return false;
            }
            else if (!type.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                for (FieldInfo field : type.fields().all()) {
                    if (field.getModifiers().has(AnnotationTypeInfos.INVOCABLE_VARIABLE)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Any generic that is not a list, such as a map or set, is rejected here.
            return isAtMostTwoNestedLists(type, this);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Internal types throw instead of answering, so they must never be passed to this
            // visitor.
            throw new UnsupportedOperationException();
        }
    };

    static final TypeInfoVisitor<Boolean> FIELD_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            // Unlike the method visitor, neither visibility nor invocable-variable fields are
            // required here.
            return type.getCodeUnitDetails().isApexSourceBased();
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            return isAtMostTwoNestedLists(type, this);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }
    };
    private static final InvocableContextRule INSTANCE = new InvocableContextRule();

    private InvocableContextRule() {}

    /**
     * Unwraps up to two list levels and applies the visitor to the innermost type. Example:
     * List<List<String>> visits String and passes, List<List<List<String>>> fails outright, and a
     * non-list type fails. A non-list generic element, such as a Map, goes back through the
     * visitor and so fails as well.
     */
    static boolean isAtMostTwoNestedLists(TypeInfo type, TypeInfoVisitor<Boolean> visitor) {
        if (CollectionTypeInfoUtil.isList(type)) {
            TypeInfo elementType = CollectionTypeInfoUtil.getElementType(type);
            if (CollectionTypeInfoUtil.isList(elementType)) {
                TypeInfo elementsElementType = CollectionTypeInfoUtil.getElementType(elementType);
                if (CollectionTypeInfoUtil.isList(elementsElementType)) {
                    return false;
                } else {
                    return elementsElementType.accept(visitor);
                }
            } else {
                return elementType.accept(visitor);
            }
        } else {
            return false;
        }
    }

    public static InvocableContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // The invocable annotation may be paired only with the deprecated annotation. Two
        // annotations where the method is not deprecated, more than two annotations, or a test
        // method all report the error. Validation still continues afterwards.
        if (method.getModifiers().getAnnotations().size() == 2 && method.getModifiers().not(AnnotationTypeInfos.DEPRECATED) ||
            method.getModifiers().getAnnotations().size() > 2 || method.getModifiers().isTest()) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.can.only.have.deprecated"));
        }

        // Zero parameters are allowed. More than one parameter, or a single parameter whose basic
        // type is not LIST, reports an error and stops.
        if (!method.getParameters().isEmpty()) {
            if (method.getParameters().size() > 1) {
                context.addNodeError(I18nSupport.getLabel("invocable.method.single.param"));
                return;
            } else if (method.getParameters().get(0).getType().getBasicType() != BasicType.LIST) {
                context.addNodeError(
                    I18nSupport.getLabel("invocable.method.non.list.parameter", method.getParameters().get(0).getType()));
                return;
            }
        }

        // Only list or void return types reach the per-type visitor check.
        if (method.getReturnType().getBasicType() != BasicType.LIST && method.getReturnType().getBasicType() != BasicType.VOID) {
            context.addNodeError(I18nSupport.getLabel("method.does.not.support.return.type", AnnotationTypeInfos.INVOCABLE_METHOD, method.getReturnType()));
            return;
        }

        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_METHOD, METHOD_VISITOR, METHOD_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        // Fields get a single visitor because only their declared type is checked.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_VARIABLE, FIELD_VISITOR);
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    @VisibleForTesting
    public static TypeInfoVisitor<Boolean> getFieldReturnVisitor() {
        return FIELD_VISITOR;
    }

    @VisibleForTesting
    public static TypeInfoVisitor<Boolean> getMethodReturnVisitor() {
        return METHOD_VISITOR;
    }
}
