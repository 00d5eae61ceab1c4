/*
 * Decides whether method signatures and fields may carry the webservice modifier by running a
 * Boolean type visitor over their types. The rule takes the visitor from the compiler service and
 * hands it to AnnotationRuleUtil, while createVisitor builds a fresh Visitor whose two caches
 * start empty. The visitor accepts the listed scalar types, SObjects, lists and qualifying
 * standard or generic types, and it recurses through the webservice fields of standard types.
 * Applying the rule to a whole type throws as an unexpected path.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements AnnotationContextRule {
    private static final WebServiceContextRule INSTANCE = new WebServiceContextRule();

    private WebServiceContextRule() {}

    public static WebServiceContextRule get() {
        return INSTANCE;
    }

    /**
     * Each call returns a new visitor, so answers cached by one instance are not seen by another.
     */
    public static TypeInfoVisitor<Boolean> createVisitor() {
        return new Visitor();
    }

    @Override
    public void validate(MethodContext context) {
        TypeInfoVisitor<Boolean> visitor = context.getSymbols().getCompilerService().getWebServiceVisitor();
        // The same visitor instance fills both visitor arguments of AnnotationRuleUtil.validate.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, visitor, visitor);
    }

    /**
     * The field's own type must pass the web service visitor. Separately, a field whose type is
     * deprecated gets an error unless the field is deprecated too.
     */
    @Override
    public void validate(FieldContext context) {
        TypeInfoVisitor<Boolean> visitor = context.getSymbols().getCompilerService().getWebServiceVisitor();

        FieldInfo field = context.getFieldInfo();

        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, visitor);

        if (field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)
            && !field.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.addNodeError(I18nSupport.getLabel("webservice.deprecate.if.type.deprecated", field.getType()));
        }
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private static class Visitor extends TypeInfoVisitor.Default<Boolean> {
        /**
         * Holds types that visitStandardType has entered, compared with equals, so a type that
         * refers back to itself does not recurse forever.
         */
        private final Set<TypeInfo> visited = new HashSet<>();
        /**
         * Holds final answers per type, keyed by object identity rather than equals, so only the
         * same TypeInfo instance hits this cache.
         */
        private final Map<TypeInfo, Boolean> isWebService = new IdentityHashMap<>();

        /**
         * A type already decided answers its cached result. One entered but not yet decided answers
         * true, which ends recursion when field types refer back to it. Types with the fixed API
         * bytecode prefix fail, as do non-global classes, interfaces, exceptions and types matched
         * by isConnectApiAndNotBatchResult. Otherwise, every webservice field's type must pass.
         */
        private Boolean visitStandardType(TypeInfo type) {
            if (isWebService.containsKey(type)) {
                return isWebService.get(type);
            } else if (visited.contains(type)) {
                return true;
            }

            if (type.getBytecodeName().startsWith("com/salesforce/api/") ||
                (type.getUnitType() == UnitType.CLASS && !type.getModifiers().has(ModifierTypeInfos.GLOBAL)) ||
                type.getUnitType() == UnitType.INTERFACE ||
                AnnotationRuleUtil.isConnectApiAndNotBatchResult(type) ||
                ExceptionTypeInfoUtil.isException(type)) {
                isWebService.put(type, false);
                return false;
            }

            visited.add(type);

            // Only fields with the webservice modifier are checked, and the first failing one
            // caches false and stops the scan. Example: for a type A whose webservice field has
            // type A, the nested visit finds A in visited and answers true, so A is cached true.
            for (FieldInfo field : type.fields().all()) {
                if (field.getModifiers().has(ModifierTypeInfos.WEB_SERVICE) &&
                    !field.getType().accept(this)) {
                    isWebService.put(type, false);
                    return false;
                }
            }

            isWebService.put(type, true);
            return true;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandardType(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Basic types not listed here fall to the default branch and fail.
            switch (type.getBasicType()) {
                case INTEGER:
                case LONG:
                case DOUBLE:
                case DECIMAL:
                case BOOLEAN:
                case STRING:
                case ID:
                case BLOB:
                case VOID:
                case TIME:
                case DATE:
                case DATE_TIME:
                case SOBJECT:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Sets and maps always fail. A list passes when its type arguments pass, and any other
            // generic must also pass the standard-type check. For example, List<Integer> is
            // accepted, while Map<String, Integer> and List<Set<String>> are rejected.
            return !CollectionTypeInfoUtil.isSet(type) &&
                   !CollectionTypeInfoUtil.isMap(type) &&
                   (CollectionTypeInfoUtil.isList(type) || visitStandardType(type)) &&
                   type.andArguments(this);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Meeting an internal type here throws instead of answering.
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    }
}
