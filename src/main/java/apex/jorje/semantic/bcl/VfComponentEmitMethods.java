/*
 * Builds virtual-call descriptors for a component type's facets and expressions, each built fresh
 * per call and bound to the type passed in. The four shared signatures fix their shapes: getFacet
 * takes a STRING and returns OBJECT, and setFacet takes an OBJECT and then a STRING. getExpression
 * takes a STRING and returns a STRING, setExpression takes two STRINGs, and both setters return
 * VOID.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.signature.EmitSignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

public final class VfComponentEmitMethods {
    private static final Signature GET_EXPRESSION_SIGNATURE = EmitSignatureFactory.create(STRING, STRING);
    private static final Signature SET_FACET_SIGNATURE = EmitSignatureFactory.create(VOID, OBJECT, STRING);
    private static final Signature GET_FACET_SIGNATURE = EmitSignatureFactory.create(OBJECT, STRING);
    private static final Signature SET_EXPRESSION_SIGNATURE = EmitSignatureFactory.create(VOID, STRING, STRING);

    /**
     * Only the defining type varies between calls; the function name and signature are the same
     * for every type.
     */
    public static AsmMethod getFacet(TypeInfo type) {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeName(type)
            .setFunction("getFacet")
            .setSignature(GET_FACET_SIGNATURE)
            .build();
    }

    public static AsmMethod setFacet(TypeInfo type) {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeName(type)
            .setFunction("setFacet")
            .setSignature(SET_FACET_SIGNATURE)
            .build();
    }

    public static AsmMethod getExpression(TypeInfo type) {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeName(type)
            .setFunction("getExpression")
            .setSignature(GET_EXPRESSION_SIGNATURE)
            .build();
    }

    public static AsmMethod setExpression(TypeInfo type) {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeName(type)
            .setFunction("setExpression")
            .setSignature(SET_EXPRESSION_SIGNATURE)
            .build();
    }
}
