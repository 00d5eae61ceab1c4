/*
 * Gives a method its own changeable canonical name and method interface set. A new wrapper starts
 * with the wrapped method's current canonical name and an empty interface set. All other queries,
 * including the signatures, the ASM method and the modifiers, go straight to the wrapped method.
 * Instances come only from create, which unwraps an existing wrapper, so wrappers never nest.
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
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

// Wraps a method with its own canonical name and method interfaces; everything else delegates to the wrapped method.
public class VirtualMethodInfo implements MethodInfo {
    /**
     * Never itself a VirtualMethodInfo: create unwraps one level, and every instance is built
     * through create.
     */
    private final MethodInfo method;
    /**
     * Copied from the wrapped method once at construction. Later changes on either side do not
     * reach the other.
     */
    private String canonicalName;
    private Set<MethodInfo> methodInterfaces;

    private VirtualMethodInfo(MethodInfo method) {
        this.method = method;
        this.canonicalName = method.getCanonicalName();
        // Starts empty instead of copying the wrapped method's interfaces.
        this.methodInterfaces = ImmutableSet.of();
    }

    public static VirtualMethodInfo create(MethodInfo method) {
        // Wrapping a VirtualMethodInfo wraps its inner method instead. The new wrapper then takes
        // the inner method's canonical name, not the outer wrapper's changed one, and it starts
        // with no method interfaces.
        return method instanceof VirtualMethodInfo ? new VirtualMethodInfo(((VirtualMethodInfo) method).method) : new VirtualMethodInfo(method);
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return method.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return method.getReturnType();
    }

    @Override
    public Signature getSignature() {
        return method.getSignature();
    }

    @Override
    public Signature getEmitSignature() {
        return method.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return method.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return method.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return method.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return method.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return method.isPropertyAccessor();
    }

    @Override
    public boolean isStaticInitialization() {
        return method.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Only this wrapper's name changes; the wrapped method keeps its own.
        this.canonicalName = canonicalName;
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInterfaces;
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // Stores the given set as is, replacing the empty default.
        this.methodInterfaces = methodInterfaces;
    }

    @Override
    public Generated getGenerated() {
        return method.getGenerated();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        return method.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return method.getAsmMethod();
    }

    @Override
    public ProfilingType getProfilingType() {
        return method.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return method.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return method.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return method.needsReturnTypeConversion();
    }

    @Override
    public DmlOperation getDmlOperation() {
        return method.getDmlOperation();
    }

    @Override
    public String getName() {
        return method.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    @Override
    public Member.Type getMemberType() {
        return method.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public Location getLoc() {
        return method.getLoc();
    }

    @Override
    public String toString() {
        // Prints the wrapped method's signature, so a changed canonical name does not appear here.
        return getSignature().toString();
    }
}
