/*
 * Validates methods carrying one of the HTTP verb annotations. A GET or DELETE method with
 * parameters is rejected outright from V176 on. Otherwise two ContextRuleVisitor instances, one
 * for parameters and one for the return type, are passed to AnnotationRuleUtil.validate. Both
 * visitors share one cache from type to verdict, created per call and seeded with the REST request
 * and response types for older versions, so a standard type judged for a parameter is not walked
 * again for the return type. The visitor recursively walks the instance fields of standard types,
 * accepts lists and String-keyed maps of allowed types, and rejects sets and blobs. Field and type
 * contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpRequestContextRule implements AnnotationContextRule {
    /**
     * This is the verb annotation being validated, used in error labels and passed on to
     * AnnotationRuleUtil.
     */
    private final ModifierOrAnnotationTypeInfo modifier;

    public HttpRequestContextRule(ModifierOrAnnotationTypeInfo modifier) {
        // The check only takes effect when assertions are enabled; otherwise any annotation is
        // accepted silently.
        assert modifier == AnnotationTypeInfos.HTTP_DELETE || modifier == AnnotationTypeInfos.HTTP_GET || modifier == AnnotationTypeInfos.HTTP_PATCH || modifier == AnnotationTypeInfos.HTTP_POST || modifier == AnnotationTypeInfos.HTTP_PUT;
        this.modifier = modifier;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Created fresh on each call and shared by both visitors below, so verdicts are cached
        // only for this one method.
        Map<TypeInfo, Boolean> isHttpAllowed = new HashMap<>();
        // RestRequest and RestResponse are allowed in advance only when V174 is greater than or
        // equal to the context version. For newer code they go through the normal field walk like
        // any other standard type.
        if (Version.V174.isGreaterThanOrEqual(context.getVersion())) {
            TypeInfo restRequest = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_REST_REQUEST);
            TypeInfo restResponse = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_REST_RESPONSE);
            isHttpAllowed.put(restRequest, true);
            isHttpAllowed.put(restResponse, true);
        }

        // This tests the method's own annotations, not the rule's modifier. It applies only when
        // V176 is less than or equal to the context version, that is, for code at V176 or later.
        // Returning here skips all type checks for that method.
        if (method.getModifiers().some(AnnotationTypeInfos.HTTP_GET, AnnotationTypeInfos.HTTP_DELETE)
            && !method.getParameters().isEmpty() && Version.V176.isLessThanOrEqual(context.getVersion())) {
            context.addNodeError(I18nSupport.getLabel("invalid.method.with.parameters", modifier));
            return;
        }


        TypeInfoVisitor<Boolean> parameterVisitor
            = new ContextRuleVisitor(context.getSymbols().getAccessEvaluator(), isHttpAllowed, Mode.PARAMETER);
        TypeInfoVisitor<Boolean> returnVisitor
            = new ContextRuleVisitor(context.getSymbols().getAccessEvaluator(), isHttpAllowed, Mode.RETURN_TYPE);
        AnnotationRuleUtil.validate(context, modifier, parameterVisitor, returnVisitor);
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private enum Mode {
        PARAMETER, RETURN_TYPE
    }

    /**
     * Recursive visitor that decides whether a type may appear in an HTTP method signature. The
     * mode only changes how Connect API types are judged.
     */
    private static class ContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final AccessEvaluator evaluator;
        private final Map<TypeInfo, Boolean> isHttpAllowed;
        private final Mode mode;
        /**
         * Holds the standard types whose walk has started on this visitor instance, which stops
         * infinite recursion through cyclic field graphs.
         */
        private final Set<TypeInfo> visited;

        private ContextRuleVisitor(AccessEvaluator evaluator, Map<TypeInfo, Boolean> isHttpAllowed, Mode mode) {
            this.evaluator = evaluator;
            this.isHttpAllowed = isHttpAllowed;
            this.mode = mode;
            this.visited = new HashSet<>();
        }

        /**
         * A verdict is resolved in order: the cached value, then an in-progress type, then the
         * Connect API check, then the reserved namespace check, then the field walk. Example: a
         * class A with a field of type A marks A as visited, and the inner visit of A returns
         * true, so A passes if its other fields do.
         */
        private Boolean visitStandard(TypeInfo type) {
            Boolean allowed = isHttpAllowed.get(type);
            if (allowed != null) {
                return allowed;
            } else if (visited.contains(type)) {
                // A type still being walked is optimistically allowed. Its real verdict comes from
                // the outer walk and is cached there.
                return true;
            }

            visited.add(type);
            // The Connect API verdict depends on the mode (deserializer for parameters, serializer
            // for return types), so it is not written to the shared cache.
            if (AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)) {
                boolean hasAnnotation;
                switch (mode) {
                    case PARAMETER:
                        hasAnnotation = AnnotationRuleUtil.hasConnectDeserializer(evaluator, type);
                        break;
                    case RETURN_TYPE:
                        hasAnnotation = AnnotationRuleUtil.hasConnectSerializer(type);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
                return hasAnnotation;
            } else if (evaluator.isReservedNamespace(type.getNamespace(), true)) {
                // Types in a reserved namespace are rejected without walking their fields, and the
                // rejection is cached.
                isHttpAllowed.put(type, false);
                return false;
            }

            for (FieldInfo field : type.fields().all()) {
                // Static and transient fields are skipped. The first field whose type fails makes
                // the whole type fail, and that failure is cached.
                if (field.getModifiers().none(ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT) && !field.getType().accept(this)) {
                    isHttpAllowed.put(type, false);
                    return false;
                }
            }
            isHttpAllowed.put(type, true);
            return true;

        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandard(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Blob is rejected and the SObject basic type is accepted. Any other basic type passes
            // when isScalarOrVoid holds.
            switch (type.getBasicType()) {
                case BLOB:
                    return false;
                case SOBJECT:
                    return true;
                default:
                    return type.getBasicType().isScalarOrVoid();
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            if (CollectionTypeInfoUtil.isList(type)) {
                return CollectionTypeInfoUtil.getElementType(type).accept(this);
            } else if (CollectionTypeInfoUtil.isMap(type)) {
                // Only maps keyed by String are accepted, and only the value type is visited. For
                // example, Map<String, Account> passes but Map<Id, String> fails.
                return CollectionTypeInfoUtil.getKeyType(type).getBasicType() == BasicType.STRING &&
                    CollectionTypeInfoUtil.getValueType(type).accept(this);
            } else if (!CollectionTypeInfoUtil.isSet(type)) {
                // Other generic types that are not sets pass only when the unreified root type
                // passes as a standard type and every type argument passes.
                return visitStandard(type.getRootUnreifiedType()) &&
                    MoreIterables.ensureNone(type.getTypeArguments(), argumentType -> !argumentType.accept(this));
            } else {
                // Sets are always rejected.
                return false;
            }
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    }
}
