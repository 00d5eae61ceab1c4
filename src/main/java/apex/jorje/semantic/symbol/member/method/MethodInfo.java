package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Set;

/**
 * A method or constructor: its Apex signature, how it is emitted and called, and what kind of
 * method the compiler made it as.
 */
public interface MethodInfo extends Member {
    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    /**
     * The Apex signature: name, return and parameter types.
     */
    Signature getSignature();

    /**
     * The signature of the JVM method, whose descriptor is its value.
     */
    Signature getEmitSignature();

    InvocationType getInvocationType();

    /**
     * Visibility flags of a built-in method restricted to internal callers; null when none.
     */
    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    /**
     * True for the static initializer of a type.
     */
    boolean isStaticInitialization();

    /**
     * The name the method is emitted under, shared by a method and those it overrides.
     */
    String getCanonicalName();

    void setCanonicalName(String canonicalName);

    /**
     * The interface methods this method implements.
     */
    Set<MethodInfo> getMethodInterfaces();

    void setMethodInterfaces(Set<MethodInfo> methodInterfaces);

    Generated getGenerated();

    /**
     * A new builder of the call to this method, for callers that change parts of it.
     */
    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    ProfilingType getProfilingType();

    /**
     * True when calls are bound by name at runtime rather than by signature.
     */
    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    /**
     * True when the emitted call returns a more general type than the Apex return type.
     */
    boolean needsReturnTypeConversion();

    /**
     * The DML operation the method performs; null for other methods.
     */
    DmlOperation getDmlOperation();
}
