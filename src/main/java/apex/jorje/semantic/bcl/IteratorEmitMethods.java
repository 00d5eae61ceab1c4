/*
 * Builds interface-call descriptors for hasNext and next on a given iterator type, so a loop can
 * emit both calls against the same owner. hasNext reuses one shared signature, while next takes
 * its return type from the supplied element type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.signature.EmitSignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class IteratorEmitMethods {

    private static final Signature HAS_NEXT_SIGNATURE =
            EmitSignatureFactory.create(TypeInfos.BOOLEAN);

    /**
     * invokeInterface is called explicitly, so the opcode is INVOKEINTERFACE and definerInterface
     * is true even for Java interface types, which the automatic check skips.
     */
    public static AsmMethod hasNext(TypeInfo iteratorType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(iteratorType)
                .setFunction("hasNext")
                .setSignature(HAS_NEXT_SIGNATURE)
                .invokeInterface()
                .build();
    }

    /**
     * The signature has only a return type, the element type itself, so the call's declared result
     * is that type rather than a general Object.
     */
    public static AsmMethod next(TypeInfo iteratorType, TypeInfo iteratorElementType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(iteratorType)
                .setFunction("next")
                .setSignature(iteratorElementType)
                .invokeInterface()
                .build();
    }
}
