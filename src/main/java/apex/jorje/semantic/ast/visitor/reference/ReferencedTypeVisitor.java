/*
 * A stateless singleton visitor that answers true or false for each TypeInfo kind. Any kind
 * without its own override falls to _default and answers false. A standard type counts when its
 * code unit is user-sourced or when it is equivalent to the system label type. SObject and flow
 * interview types always count, and Visualforce component types count only when their id is
 * non-null. A generic type counts only when its basic type is APEX_OBJECT and its code unit is not
 * file-based.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Determines if a TypeInfo should be considered as a "relationship" with
 * some User code for the purpose of finding references to that type.
 */
class ReferencedTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
    private static final ReferencedTypeVisitor INSTANCE = new ReferencedTypeVisitor();

    private ReferencedTypeVisitor() {
    }

    public static ReferencedTypeVisitor get() {
        return INSTANCE;
    }

    @Override
    protected Boolean _default(TypeInfo type) {
        return false;
    }

    @Override
    public Boolean visit(StandardTypeInfo type) {
        return CodeUnitDetailsProvider.isUserSourced(type.getCodeUnitDetails())
                || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM_LABEL, type);
    }

    @Override
    public Boolean visit(GenericTypeInfo type) {
        // The assertion runs only when Java assertions are enabled, so callers must themselves
        // pass the unreified generic type rather than an instantiation of it.
        assert !GenericTypeInfoUtil.isReifiedType(type) : "This should be the unreified type foo<t>";

        switch (type.getBasicType()) {
            // The built-in collection generics answer false, the same result as the default
            // branch.
            case MAP:
            case LIST:
            case SET:
                return false;
            case APEX_OBJECT:
                return !type.getCodeUnitDetails().isFileBased();
            default:
                return false;
        }
    }

    @Override
    public Boolean visit(SObjectTypeInfo type) {
        return true;
    }

    @Override
    public Boolean visit(VfComponentTypeInfo type) {
        return type.getId() != null;
    }

    @Override
    public Boolean visit(FlowInterviewTypeInfo type) {
        return true;
    }
}
