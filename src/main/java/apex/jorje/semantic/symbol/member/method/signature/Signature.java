/*
 * Represents a method's identity as a name, an optional defining type, a return type and an
 * ordered list of parameter types, created through SignatureFactory. Two strings are derived from
 * it: getValue gives the erased descriptor from TypeEraser, and toString gives the readable form
 * built by SignatureUtil.createStringRepresentation. Each is wrapped with Initializers.memoize in
 * the constructor. equals and hashCode use the name, the return type and the parameter types under
 * TypeInfoEquivalence. They ignore the defining type, so two signatures that differ only in
 * defining type are equal.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.common.base.ObjectHash;
import apex.common.base.WeakStringInterner;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;

public class Signature {
    /**
     * This function holds no state and is shared by all instances; the constructor wraps it per
     * instance, and the signature is passed in at each get call.
     */
    private static final Initializer<String, Signature> CREATE_APEX_NAME = s -> SignatureUtil
            .createStringRepresentation(s.definingType, s.name, s.returnType, s.parameterTypes);


    private static final Initializer<String, Signature> CREATE_TYPE_DESCRIPTOR =
            (s) -> TypeEraser.eraseSignature(s);

    private final String name;
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;
    private final Initializer<String, Signature> typeDescriptor;
    private final Initializer<String, Signature> apexSignature;

    Signature(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        // Rejects the super and this pseudo-names, which are not method names; the check only runs
        // when assertions are enabled.
        assert !Constants.isSuper(name) && !Constants.isThis(name);
        // Interned through WeakStringInterner so signatures with the same name can share one
        // String.
        this.name = WeakStringInterner.get().intern(name);
        this.definingType = definingType;
        this.returnType = returnType;
        // getParameterTypes hands out this list directly, so it is kept in MoreLists' immutable
        // form.
        this.parameterTypes = MoreLists.toImmutableList(parameterTypes);
        this.typeDescriptor = Initializers.memoize(CREATE_TYPE_DESCRIPTOR);
        this.apexSignature = Initializers.memoize(CREATE_APEX_NAME);
    }


    public String getName() {
        return name;
    }

    /**
     * Constructors carry the name "<init>"; see SignatureUtil.isConstructor.
     */
    public boolean isConstructor() {
        return SignatureUtil.isConstructor(name);
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    /**
     * Returns the erased descriptor from TypeEraser.eraseSignature, held by the memoizing wrapper.
     */
    public String getValue() {
        return this.typeDescriptor.get(this);
    }

    @Override
    public int hashCode() {
        // Uses the same three parts and the same parameter equivalence as equals, which keeps hash
        // and equality consistent.
        return ObjectHash.hash(name, returnType, TypeInfoEquivalence.doHash(parameterTypes));
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        Signature thatSignature = (Signature) that;

        // Names are compared case-sensitively here, unlike SignatureEquivalence, which ignores
        // case and return type.
        return Objects.equals(this.name, thatSignature.name) &&
                TypeInfoEquivalence.isEquivalent(this.returnType, thatSignature.returnType) &&
                TypeInfoEquivalence.isEquivalent(this.parameterTypes, thatSignature.parameterTypes);
    }

    @Override
    public String toString() {
        return this.apexSignature.get(this);
    }
}
