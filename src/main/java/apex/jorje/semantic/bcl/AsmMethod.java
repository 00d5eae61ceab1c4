/*
 * AsmMethod is an immutable description of one bytecode method call: the opcode, the owner's
 * internal name, the method name, the signature, and whether the owner is an interface. Values can
 * only be made through Builder, which accepts its setters in any order and checks in build() that
 * the four required values were set. Setting the defining type from a TypeInfo can switch the
 * opcode to INVOKEINTERFACE, so call order matters. An invoke* call made after that setter
 * replaces the opcode. An invokeBootstrap call made before it keeps the bootstrap marker.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.signature.EmitSignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class AsmMethod {

    /**
     * JVM-reserved names for the static initializer and for constructors.
     */
    public static final String STATIC_INIT = "<clinit>";
    public static final String INIT = "<init>";
    /**
     * Sentinel outside the JVM opcode range (0 to 255) that marks a call to be bound through a
     * bootstrap rather than a real invoke instruction.
     */
    public static final int INVOKE_BOOTSTRAP = -1;

    public final int opcode;
    public final String definingType;
    public final String function;
    public final Signature signature;
    /**
     * True only when invokeInterface ran on the builder; later opcode changes do not reset it.
     */
    public final boolean definerInterface;

    private AsmMethod(Builder builder) {
        this.opcode = builder.opcode;
        this.definingType = builder.definingType;
        this.function = builder.function;
        this.signature = builder.signature;
        this.definerInterface = builder.definerInterface;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * definerInterface is not part of the printed form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("opcode", opcode)
                .add("definingType", definingType)
                .add("function", function)
                .add("signature", signature)
                .toString();
    }

    public static class Builder {
        private int opcode;
        private String definingType;
        private String function;
        private Signature signature;
        /**
         * Set to true only by invokeInterface; setOpcode and the other invoke* methods never clear
         * it.
         */
        private boolean definerInterface = false;

        private Builder() {}

        /**
         * Takes the owner from the type's bytecode method name, unlike
         * setDefiningTypeAsBytecodeName below, and then applies the interface check.
         */
        public Builder setDefiningTypeAsBytecodeMethodName(TypeInfo definingType) {
            this.definingType = definingType.getBytecodeMethodName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        public Builder setDefiningTypeAsBytecodeName(TypeInfo definingType) {
            this.definingType = definingType.getBytecodeName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        /**
         * A raw name carries no type information, so no interface check runs and the opcode is
         * left untouched.
         */
        public Builder setDefiningTypeName(String definingType) {
            this.definingType = definingType;
            return this;
        }

        // Non-Java interface types are called through invokeinterface unless a bootstrap call was chosen.
        private void updateInvocationIfInterface(TypeInfo definingType) {
            // The opcode is read at the time of this call, so it only sees invoke* calls made
            // earlier. For example, invokeStatic followed by a non-Java interface type gives
            // INVOKEINTERFACE. Calling invokeStatic afterwards gives INVOKESTATIC again, with
            // definerInterface still true.
            if (definingType.getUnitType() == UnitType.INTERFACE) {
                if (definingType.getBasicType() != BasicType.JAVA) {
                    if (opcode != INVOKE_BOOTSTRAP) {
                        this.invokeInterface();
                    }
                }
            }
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        /**
         * Every setSignature overload that takes TypeInfo values ends in the List form, which
         * builds the signature through EmitSignatureFactory.create. This one wraps a single
         * parameter in a one-element list.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo paramTypes) {
            return setSignature(returnType, ImmutableList.of(paramTypes));
        }

        /**
         * No parameter types gives an empty list, for example a no-argument getter.
         */
        public Builder setSignature(TypeInfo returnType) {
            return setSignature(returnType, ImmutableList.of());
        }

        /**
         * The varargs array is turned into an immutable list before the signature is built.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo... paramTypes) {
            return setSignature(returnType, MoreLists.asImmutableList(paramTypes));
        }

        public Builder setSignature(TypeInfo returnType, List<TypeInfo> paramTypes) {
            this.signature = EmitSignatureFactory.create(returnType, paramTypes);
            return this;
        }

        /**
         * A prebuilt signature is stored as given, which lets callers share one Signature constant
         * across many descriptors.
         */
        public Builder setSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Takes the raw value without checks. Leaving it at the default 0 makes build's first
         * assertion fail.
         */
        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        /**
         * Any InvocationType constant other than these four throws UnsupportedOperationException.
         */
        public Builder invoke(InvocationType invocationType) {
            switch (invocationType) {
                case STATIC:
                    return invokeStatic();
                case VIRTUAL:
                    return invokeVirtual();
                case SPECIAL:
                    return invokeSpecial();
                case BOOTSTRAP:
                    return invokeBootstrap();
                default:
                    throw new UnsupportedOperationException(
                            "invalid invocationType: " + invocationType);
            }
        }

        public Builder invokeVirtual() {
            return setOpcode(Opcodes.INVOKEVIRTUAL);
        }

        public Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        /**
         * Sets both the flag and the opcode. This is the only way definerInterface becomes true.
         */
        public Builder invokeInterface() {
            definerInterface = true;
            return setOpcode(Opcodes.INVOKEINTERFACE);
        }

        public Builder invokeBootstrap() {
            return setOpcode(INVOKE_BOOTSTRAP);
        }

        public AsmMethod build() {
            // These checks run only when assertions are enabled. Without them, build accepts unset
            // fields, and an opcode of 0 means no opcode was ever chosen.
            assert opcode != 0;
            assert definingType != null;
            assert function != null;
            assert signature != null;

            return new AsmMethod(this);
        }
    }
}
