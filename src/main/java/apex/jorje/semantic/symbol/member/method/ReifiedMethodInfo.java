/*
 * Represents a method specialised to concrete types. It wraps the unreified method and supplies
 * its own defining type, return type, parameters and signature. Flags, modifiers, names, location
 * and validators come from the wrapped method. The constructor compares the new return type with
 * the original to set the conversion flag, and picks the emit signature. getAsmMethodBuilder then
 * stamps that emit signature onto the wrapped method's builder.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import java.util.List;
import java.util.Set;

public class ReifiedMethodInfo implements MethodInfo {
    /**
     * The original method; every delegating getter reads from it.
     */
    private final MethodInfo unreifiedMethod;
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final Signature signature;
    /**
     * Computed once in the constructor; callers read it through needsReturnTypeConversion().
     */
    private final boolean needsReturnTypeConversion;
    private final Signature emitSignature;


    public ReifiedMethodInfo(MethodInfo unreifiedMethod, TypeInfo returnType, List<Parameter> parameters, TypeInfo definingType) {
        this.unreifiedMethod = unreifiedMethod;
        this.returnType = returnType;
        this.parameters = parameters;
        this.definingType = definingType;
        // Pairs the original name with the reified defining type, return type and parameter types,
        // so lookups by this signature match the concrete types.
        this.signature = SignatureFactory.create(unreifiedMethod.getName(), definingType, returnType, Parameter.toType(parameters));
        this.needsReturnTypeConversion = !TypeInfoEquivalence.isEquivalent(returnType, unreifiedMethod.getReturnType());

        final Signature unreifiedSignature = unreifiedMethod.getEmitSignature();

        // When the return type changed and the original defining type is not a fast-call type, the
        // emit signature keeps the original name and parameter types but returns OBJECT. Otherwise
        // the original emit signature is reused. In both branches the emit parameter types are the
        // unreified ones.
        this.emitSignature = needsReturnTypeConversion && !TypeInfoUtil.isFastCallType(unreifiedMethod.getDefiningType())
            ? SignatureFactory.create(unreifiedSignature.getName(), TypeInfos.OBJECT, unreifiedSignature.getParameterTypes()) : unreifiedSignature;
    }


    @Override
    public List<TypeInfo> getParameterTypes() {
        // Read from the reified signature, not from the wrapped method.
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }



    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return unreifiedMethod.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return unreifiedMethod.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return unreifiedMethod.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return unreifiedMethod.isPropertyAccessor();
    }

    @Override
    public boolean isStaticInitialization() {
        return unreifiedMethod.isStaticInitialization();
        
    }

    @Override
    public String getCanonicalName() {
        return unreifiedMethod.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Writes through to the wrapped method, so the new name also shows on it and on any other
        // ReifiedMethodInfo wrapping the same method.
        unreifiedMethod.setCanonicalName(canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return unreifiedMethod.getMethodInterfaces();
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // Method interfaces come only from the wrapped method, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return unreifiedMethod.getGenerated();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Replaces the signature on the builder returned by the wrapped method with emitSignature.
        return unreifiedMethod.getAsmMethodBuilder().setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        // Built from getAsmMethodBuilder, so the result carries emitSignature.
        return getAsmMethodBuilder().build();
    }

    @Override
    public ProfilingType getProfilingType() {
        return unreifiedMethod.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return unreifiedMethod.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return unreifiedMethod.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return needsReturnTypeConversion;
    }

    @Override
    public DmlOperation getDmlOperation() {
        return unreifiedMethod.getDmlOperation();
    }

    @Override
    public String getName() {
        // Returns the original name, which is also the name inside getSignature().
        return unreifiedMethod.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        // Returns the defining type given to the constructor, not the wrapped method's.
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return unreifiedMethod.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return unreifiedMethod.getModifiers();
    }

    @Override
    public Location getLoc() {
        return unreifiedMethod.getLoc();
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }

    /**
     * Package-private; MethodUtil.getUnreifiedMethod reaches the wrapped method through it.
     */
    MethodInfo getUnreifiedMethod() {
        return unreifiedMethod;
    }
}
