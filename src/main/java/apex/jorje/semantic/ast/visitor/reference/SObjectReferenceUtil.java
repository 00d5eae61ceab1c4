package apex.jorje.semantic.ast.visitor.reference;

import apex.common.base.MoreStrings;
import apex.common.collect.MoreIterables;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ReferenceContext;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

/**
 * Holds no state, so it is used as a singleton.
 */
class SObjectReferenceUtil {
    private static final SObjectReferenceUtil INSTANCE = new SObjectReferenceUtil();

    private SObjectReferenceUtil() {
    }

    static SObjectReferenceUtil get() {
        return INSTANCE;
    }

    /**
     * Compares the name from the user code to the name of the SObject in question. This is usually the
     * SObject name, however references made via the namespace-prefixed name count as well.
     * ex: ABC__demo vs demo.
     */
    private static boolean isSameName(String firstNameFromUser, TypeInfo sObjectType) {
        // Case-insensitive match. Example: user writes "demo", namespace "ABC", apex name
        // "ABC__demo"; "ABC" + "__" + "demo" matches.
        return MoreStrings.equalsIgnoreCase(firstNameFromUser, sObjectType.getApexName())
                || MoreStrings.equalsIgnoreCase(sObjectType.getNamespace() + "__"
                + firstNameFromUser, sObjectType.getApexName());
    }

    /**
     * Records a reference to an SObject type when the expression's first name is that type, used
     * statically.
     */
    void addSObjectTypeIfStaticReference(ReferenceExpression node, ReferenceVisitor referenceVisitor) {
        // Short circuit; There's something before this SObject. So we can't be a static reference
        // to the SObject itself.
        if (node.getDottedExpression() != Expression.NOOP) {
            return;
        }

        TypeInfo firstType;
        // The type to test comes from the special static's defining type, else the first
        // variable's defining type (static members only), else the node's own type.
        if (node.getSpecialStatic() == null) {
            if (node.getVariables().isEmpty()) {
                // No variables; use the expression's own type.
                firstType = node.getType();
            } else {
                Variable variable = MoreIterables.getFirst(node.getVariables());
                // short circuit, these are always dynamic - not actual relationships to the SObject.
                if (TypeInfoEquivalence.isEquivalent(variable.getType(), InternalTypeInfos.SCHEMA_SOBJECT_ROW_CAUSE)) {
                    return;
                }

                // Short circuit; If the variable is not static the name cannot be a reference
                if (!variable.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    return;
                }

                firstType = variable.getDefiningType();
            }
        } else {
            firstType = node.getSpecialStatic().getDefiningType();
        }

        // Only concrete SObject types are recorded; anything else is ignored.
        if (SObjectTypeInfoUtil.isConcreteSObject(firstType)) {
            get().addSObjectTypeIfStaticReference(
                    node,
                    SObjectTypeInfoUtil.getSObjectTypeInfoFromType(firstType),
                    referenceVisitor
            );
        }
    }

    private void addSObjectTypeIfStaticReference(
            ReferenceContext referenceContext,
            SObjectTypeInfo sObjectType,
            ReferenceVisitor referenceVisitor
    ) {
        // Only the first name is compared against the SObject name.
        String firstNameFromUser = MoreIterables.getFirst(referenceContext.getNames()).getValue();
        if (isSameName(firstNameFromUser, sObjectType)) {
            referenceVisitor.checkAndAddVariableRelationship(sObjectType, referenceContext.getExpression().getLoc(), ReferenceInfo.empty());
        }
    }
}
