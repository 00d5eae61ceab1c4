/*
 * Classifies a TypeInfo into one of ten kinds by double dispatch. fromTypeInfo passes one shared
 * visitor to the type's accept, and the overload chosen by the type's own class returns the
 * constant. TypeInfoEquivalence switches on these constants to pick its comparison rule.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Tracks the specific kind of TypeInfo implementation, determined through a visitor
 * instead of instanceof checks.
 */
public enum TypeInfoType {

    STANDARD, SCALAR, MODIFIER, GENERIC, INTERNAL, ARGUMENT, JAVA, SOBJECT, VF, FLOW;

    /**
     * Holds no state, so one instance serves every call. Example: ScalarTypeInfo.accept calls
     * visitor.visit(this), which resolves to the ScalarTypeInfo overload and yields SCALAR.
     */
    private static final TypeInfoVisitor<TypeInfoType> GET_TYPE =
            new TypeInfoVisitor<TypeInfoType>() {
                @Override
                public TypeInfoType visit(StandardTypeInfo type) {
                    return STANDARD;
                }

                @Override
                public TypeInfoType visit(ScalarTypeInfo type) {
                    return SCALAR;
                }

                // Modifier and annotation types share this overload and therefore both get the
                // MODIFIER kind.
                @Override
                public TypeInfoType visit(ModifierOrAnnotationTypeInfo type) {
                    return MODIFIER;
                }

                @Override
                public TypeInfoType visit(GenericTypeInfo type) {
                    return GENERIC;
                }

                @Override
                public TypeInfoType visit(InternalTypeInfo type) {
                    return INTERNAL;
                }

                @Override
                public TypeInfoType visit(ArgumentTypeInfo type) {
                    return ARGUMENT;
                }

                @Override
                public TypeInfoType visit(JavaTypeInfo type) {
                    return JAVA;
                }

                @Override
                public TypeInfoType visit(SObjectTypeInfo type) {
                    return SOBJECT;
                }

                @Override
                public TypeInfoType visit(VfComponentTypeInfo type) {
                    return VF;
                }

                @Override
                public TypeInfoType visit(FlowInterviewTypeInfo type) {
                    return FLOW;
                }
            };

    public static TypeInfoType fromTypeInfo(TypeInfo type) {
        return type.accept(GET_TYPE);
    }
}
