/*
 * Builds the parent table for a reified generic type. It takes the superclass and the direct
 * interfaces declared on the root unreified type and rewrites each one through the
 * argument-resolution map that ArgumentTypeInfoConverter derives from the reified type. The
 * resulting parents then refer to this type's own type arguments in place of the root's declared
 * ones.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.Map;

class ReifiedParentsInitializer implements Initializer<ParentTable, TypeInfo> {
    @Override
    public ParentTable get(TypeInfo inputType) {
        GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);

        // Checked only when assertions are enabled; otherwise execution goes straight on to the
        // root lookup.
        assert type.getUnreifiedType() != null : "using an unreified type for a reified table makes no sense";
        return createClonedParents(type, type.getRootUnreifiedType());
    }

    private ParentTable createClonedParents(GenericTypeInfo type, TypeInfo rootUnreifiedType) {
        // Built once per call from the reified type and its root, then reused for the superclass
        // and every interface.
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> unparameterizedToParameterized =
                ArgumentTypeInfoConverter.getResolutionMap(type, rootUnreifiedType);

        // A root with no superclass gives a null superclass; only a present one is converted.
        TypeInfo superType = rootUnreifiedType.parents().superType() == null ? null :
                ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, rootUnreifiedType.parents().superType());
        ImmutableList.Builder<TypeInfo> interfaces = ImmutableList.builder();
        // Interfaces are converted in the root's declared order and collected into an immutable
        // list.
        for (TypeInfo interfaceType : rootUnreifiedType.parents().immediateInterfaces()) {
            interfaces.add(ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, interfaceType));
        }
        return ParentTableFactory.create(superType, interfaces.build());
    }
}
