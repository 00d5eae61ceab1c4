package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.MoreLists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Routes a variable reference by the kind of its defining type. Holds no state, so it is used as a
 * singleton.
 */
class VariableReferenceUtil {
    private static final VariableReferenceUtil INSTANCE = new VariableReferenceUtil();
    /**
     * Member kinds whose references are tracked. Any other member type is skipped.
     */
    private static final Set<Member.Type> TRACKABLE_VARIABLE_TYPES = Sets.immutableEnumSet(
            Member.Type.FIELD, Member.Type.PROPERTY, Member.Type.DYNAMIC);

    private VariableReferenceUtil() {
    }

    static VariableReferenceUtil get() {
        return INSTANCE;
    }

    void variableVisit(
            ReferenceVisitor referenceVisitor,
            Variable variable,
            ReferenceContext referenceContext,
            ReferenceType referenceType,
            boolean isReferencedViaForeignKey,
            boolean isLast) {
        TypeInfo variableDefiningType = variable.getDefiningType();
        // SObject fields are tracked whether or not they are static. Other members count only when
        // static and fully qualified.
        if (variableDefiningType.getBasicType() == BasicType.SOBJECT) {
            handleSObjectFieldReferences(referenceVisitor, variable, referenceType, isReferencedViaForeignKey, isLast);
        } else {
            handleNonSObjectFieldReferences(variable, referenceContext, referenceVisitor);
        }
    }

    private void handleNonSObjectFieldReferences(Variable variable, ReferenceContext referenceContext, ReferenceVisitor referenceVisitor) {
        // If the field is not static, it cannot be valid.
        if (!variable.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return;
        }

        TypeInfo variableDefiningType = variable.getDefiningType();
        boolean isFullyQualified = TypeNameFactory.isFullyQualified(
                referenceContext.getStaticNumberOfNamesBound(),
                referenceVisitor.getReferencingType(),
                variableDefiningType
        );
        // A name that is not fully qualified against the referencing type records nothing.
        if (!isFullyQualified) {
            return;
        }

        // Same kinds as TRACKABLE_VARIABLE_TYPES; keep the two in step.
        if (variable.getMemberType() == Member.Type.FIELD || variable.getMemberType() == Member.Type.PROPERTY || variable.getMemberType() == Member.Type.DYNAMIC) {
            // STATIC already holds here, so the branch turns on whether the defining type is
            // inner.
            if (variable.getModifiers().has(ModifierTypeInfos.STATIC) && TypeInfoUtil.isInnerType(variableDefiningType)) {
                // Static fields should track their references to only include the top level class.
                // That is, an inner class is not counted as a relationship for the field.
                // Consequently, this is why we must carefully consider the "fully qualified bound" so that
                // we're only counting the strictly static reference - not the static reference to the field's
                // parent.
                List<Identifier> allNamesMinusLast = MoreLists.removeLast(referenceContext.getNames());
                TypeInfo enclosingType = referenceVisitor.getSymbols().lookupTypeInfoIdentifiers(
                        referenceVisitor.getReferencingType(),
                        allNamesMinusLast,
                        ReferenceType.NONE // especially here .. cannot treat as edit/store.
                );

                // If a property member is contained inside a top level class, a property must be accessed through
                // a PropertyExpression which contains a static reference to the member's parent - the real type to
                // be tracked. (The type being accessed via the static reference.).
                TypeInfo typeToReference = enclosingType.isResolved()
                        && TypeInfoUtil.isTopLevel(enclosingType)
                        && enclosingType != variableDefiningType.getEnclosingType()
                        ? enclosingType : variableDefiningType;

                referenceVisitor.checkAndAddVariableRelationship(typeToReference, variable.getLoc(),
                        ReferenceInfo.builder()
                                .setVariable(variable)
                                .setReferencedViaForeignKey(false)
                                .build()
                );
            } else {
                referenceVisitor.checkAndAddVariableRelationship(variableDefiningType, variable.getLoc(),
                        ReferenceInfo.builder()
                                .setVariable(variable)
                                .setReferencedViaForeignKey(false)
                                .build()
                );
            }
        }
    }

    @VisibleForTesting
    void handleSObjectFieldReferences(ReferenceVisitor referenceVisitor, Variable variable, ReferenceType referenceType, boolean isReferencedViaForeignKey, boolean isLast) {
        TypeInfo variableDefiningType = variable.getDefiningType();
        if (TypeInfoEquivalence.isEquivalent(variable.getType(), InternalTypeInfos.SCHEMA_SOBJECT_ROW_CAUSE)) {
            // if the type is a row cause, short circuit; these fields are always dynamic - not actual relationships to the SObject.
            return;
        }

        if (TRACKABLE_VARIABLE_TYPES.contains(variable.getMemberType())) {
            // A STORE reference asks getEditingDmlOperation for the write case; any other reference type asks
            // for the read case.
            DmlOperation dmlOperation = referenceVisitor.getEditingDmlOperation(variable, referenceType == ReferenceType.STORE);
            // Don't track the ReferenceInfo of SObjectTypes; we need to figure those out via SObjectReferenceUtil
            ReferenceInfo referenceInfo = isSObjectTypeVariable(variable)
                    ? ReferenceInfo.empty()
                    : ReferenceInfo.builder()
                    .setVariable(variable)
                    .setReferencedViaForeignKey(isReferencedViaForeignKey)
                    .setDmlOperation(dmlOperation)
                    .setLast(isLast)
                    .build();
            // SObjectType variables still record a relationship, but with empty info.
            referenceVisitor.checkAndAddVariableRelationship(variableDefiningType, variable.getLoc(), referenceInfo);
        }
    }

    /**
     * Only dynamic members typed as Schema SObjectType qualify.
     */
    private boolean isSObjectTypeVariable(Variable variable) {
        return TypeInfoEquivalence.isEquivalent(variable.getType(), InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                && variable.getMemberType() == Member.Type.DYNAMIC;
    }

}
