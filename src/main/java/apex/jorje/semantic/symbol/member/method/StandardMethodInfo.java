/*
 * Holds one method's data, fixed when built from a StandardMethodInfoBuilder. The exceptions are
 * the canonical name and the set of interface methods, which later passes may replace through
 * their setters. The constructor derives the Apex signature from the canonical name, defining
 * type, return type and parameter types, and then derives the emit signature from it.
 * getAsmMethodBuilder combines the invocation type, defining type, mangled canonical name and emit
 * signature into a fresh AsmMethod.Builder. The builder's return type must already be resolved,
 * because the constructor calls get() on the reference.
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
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * A method declared in source or made by the compiler, built by StandardMethodInfoBuilder. It is
 * emitted under its mangled canonical name with its own signature (getEmitSignature).
 */
public class StandardMethodInfo implements MethodInfo {
    private final TypeInfo definingType;
    private final String name;
    private final Location loc;
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final ModifierGroup modifiers;
    private final Generated generated;
    private final boolean isConstructor;
    private final boolean isPropertyAccessor;
    private final JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private final Signature signature;
    private final Signature emitSignature;
    private String canonicalName;
    private Set<MethodInfo> methodInterfaces = ImmutableSet.of();

    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.name = builder.getName().getValue();
        this.loc = builder.getLoc();
        // Takes the type out of the builder's reference; StandardMethodInfoBuilder.build documents
        // that this reference must be resolved before building.
        this.returnType = builder.getReturnType().get();
        this.parameters = builder.getParameters();
        this.modifiers = builder.getModifiers();
        this.generated = builder.getGenerated();
        this.isConstructor = builder.isConstructor();
        this.isPropertyAccessor = builder.isPropertyAccessor();
        this.javaSfdcOnlyAnnotation = builder.getJavaSfdcOnlyAnnotation();
        // A constructor keeps its declared name, but is looked up and called by the JVM's name.
        this.canonicalName = isConstructor ? AsmMethod.INIT : name;
        // Built from canonicalName, so a constructor's signature carries AsmMethod.INIT rather
        // than its declared name.
        this.signature = SignatureFactory.create(canonicalName, definingType, returnType, Parameter.toType(parameters));
        // A return type holding a type parameter (List<T> of a generic interface) is emitted as
        // Object, as the calls through its reified types are (ReifiedMethodInfo).
        this.emitSignature = GenericTypeInfoUtil.isReifiedType(returnType) || TypeInfoUtil.isFastCallType(definingType)
            ? signature : SignatureFactory.create(canonicalName, TypeInfos.OBJECT, signature.getParameterTypes());
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    /**
     * Reads from the signature rather than the parameters list, so it returns the types the
     * signature was created with.
     */
    @Override
    public List<TypeInfo> getParameterTypes() {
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
        // Static wins over constructor. A static method gives STATIC, a non-static constructor
        // gives SPECIAL, and every other method gives VIRTUAL.
        if (modifiers.has(ModifierTypeInfos.STATIC)) {
            return InvocationType.STATIC;
        }
        return isConstructor ? InvocationType.SPECIAL : InvocationType.VIRTUAL;
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return isConstructor;
    }

    @Override
    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    @Override
    public boolean isStaticInitialization() {
        // Compares the declared name, not the canonical one, so renaming through setCanonicalName
        // does not change the answer.
        return AsmMethod.STATIC_INIT.equals(name);
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Leaves signature and emitSignature as they are; both were built from the canonical name
        // held at construction.
        this.canonicalName = canonicalName;
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInterfaces;
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // Stores the given set itself; until this is called the set is empty, not null.
        this.methodInterfaces = methodInterfaces;
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Returns a new builder on each call, so a caller that changes its copy does not affect
        // other callers. The function name comes from MethodNameMangler applied to this method.
        return AsmMethod.builder()
                .invoke(getInvocationType())
                .setDefiningTypeAsBytecodeMethodName(definingType)
                .setFunction(MethodNameMangler.getMangledCanonicalName(this))
                .setSignature(getEmitSignature());
    }

    @Override
    public AsmMethod getAsmMethod() {
        // Builds from a fresh builder each time, so repeated calls produce separate AsmMethod
        // objects.
        return getAsmMethodBuilder().build();
    }

    @Override
    public ProfilingType getProfilingType() {
        // Checked in order: a method flagged as both constructor and property accessor profiles as
        // CONSTRUCTOR.
        return isConstructor ? ProfilingType.CONSTRUCTOR
                : isPropertyAccessor ? ProfilingType.PROPERTY : ProfilingType.METHOD;
    }

    /**
     * Methods made here are always bound by signature.
     */
    @Override
    public boolean isDuckTyped() {
        return false;
    }

    /**
     * No method made here has built-in validators.
     */
    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return ImmutableList.of();
    }

    /**
     * The emitted signature is the Apex one, so the return value needs no conversion.
     */
    @Override
    public boolean needsReturnTypeConversion() {
        return false;
    }

    /**
     * No method made here is a DML operation.
     */
    @Override
    public DmlOperation getDmlOperation() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public String toString() {
        // Shows the Apex signature, so it prints the canonical name, which for a constructor is
        // AsmMethod.INIT.
        return signature.toString();
    }
}
