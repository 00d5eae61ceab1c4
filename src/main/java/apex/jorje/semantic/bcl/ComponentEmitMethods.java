/*
 * Factories for virtual call descriptors that read or write a field through its defining type. The
 * VF pair uses the fixed names getValue and setValue with string arguments. The flow-interview
 * pair derives the name from the field. All four share static Signature constants and call
 * invokeVirtual last, which overrides any INVOKEINTERFACE set by the defining-type check.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.signature.EmitSignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class ComponentEmitMethods {

    /**
     * The getter and setter for one field get the same name, for example field amount becomes
     * __sfdc_dynamic_amount, and are told apart only by their signatures.
     */
    private static final String FLOW_PREFIX = "__sfdc_dynamic_";

    /**
     * The first type is the return type and the rest are parameters. The getter is (String,
     * String) returning Object; the setter below is (Object, String) returning void.
     */
    private static final Signature VF_PROPERTY_GETTER_SIGNATURE =
            EmitSignatureFactory.create(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING);

    private static final Signature VF_PROPERTY_SETTER_SIGNATURE =
            EmitSignatureFactory.create(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING);

    /**
     * The flow getter takes no arguments and returns Object. The setter below takes the Object
     * value and returns void.
     */
    private static final Signature FLOW_INTERVIEW_PROPERTY_GETTER_SIGNATURE =
            EmitSignatureFactory.create(TypeInfos.OBJECT);

    private static final Signature FLOW_INTERVIEW_PROPERTY_SETTER_SIGNATURE =
            EmitSignatureFactory.create(TypeInfos.VOID, TypeInfos.OBJECT);

    /**
     * invokeVirtual comes after the defining type, so the opcode always ends as INVOKEVIRTUAL even
     * when the field's defining type is a non-Java interface.
     */
    public static AsmMethod vfPropGetter(FieldInfo info) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(info.getDefiningType())
                .setFunction("getValue")
                .setSignature(VF_PROPERTY_GETTER_SIGNATURE)
                .invokeVirtual()
                .build();
    }

    public static AsmMethod vfPropSetter(FieldInfo info) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(info.getDefiningType())
                .setFunction("setValue")
                .setSignature(VF_PROPERTY_SETTER_SIGNATURE)
                .invokeVirtual()
                .build();
    }

    /**
     * The function name depends on info.getName(), so each call returns a new descriptor rather
     * than a shared constant.
     */
    public static AsmMethod flowInterviewPropGetter(FieldInfo info) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(info.getDefiningType())
                .setFunction(FLOW_PREFIX + info.getName())
                .setSignature(FLOW_INTERVIEW_PROPERTY_GETTER_SIGNATURE)
                .invokeVirtual()
                .build();
    }

    public static AsmMethod flowInterviewPropSetter(FieldInfo info) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(info.getDefiningType())
                .setFunction(FLOW_PREFIX + info.getName())
                .setSignature(FLOW_INTERVIEW_PROPERTY_SETTER_SIGNATURE)
                .invokeVirtual()
                .build();
    }
}
