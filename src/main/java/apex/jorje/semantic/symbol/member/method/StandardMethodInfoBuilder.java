/*
 * Accumulates a method's parts through chained setters and hands itself to the StandardMethodInfo
 * constructor from build(), which reads it back through the package getters. The parameter setters
 * that take a defining type (copyParameters, setNamedParameterTypes, setParameterRefs) read
 * definingType at the moment they run, so setDefiningType has to come before them. The return type
 * starts as VOID. setReturnType(Optional) also marks the method a constructor when the Optional is
 * empty. The constructor flag, once set by either path, is never cleared.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterUtil;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

/**
 * Collects a method before its types are resolved. The return type is a reference that
 * Method.resolve resolves before build; parameters are made against the defining type, so it is
 * set first. A method without a return type returns void.
 */
public class StandardMethodInfoBuilder {
    private TypeInfo definingType;
    private Identifier name;
    /**
     * Already the resolved void reference, so a method that never sets a return type can be built
     * without a resolve step.
     */
    private TypeReference returnType = TypeReferences.VOID;
    /**
     * An empty list by default, so a method without parameters needs no parameter setter.
     */
    private List<Parameter> parameters = ImmutableList.of();
    private ModifierGroup modifiers;
    private Generated generated;
    private boolean isConstructor;
    private boolean isPropertyAccessor;
    private JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;

    StandardMethodInfoBuilder() {}

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        return setName(Identifiers.newIdentifier(name));
    }

    public StandardMethodInfoBuilder setName(Identifier name) {
        this.name = name;
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        // Wraps the type as already resolved, so compiler-made methods given a TypeInfo skip
        // resolution.
        this.returnType = TypeReferences.createResolved(returnType);
        return this;
    }

    /**
     * The declared return type; none means void, and a declaration without one is a constructor.
     */
    public StandardMethodInfoBuilder setReturnType(Optional<TypeRef> returnType) {
        // An empty Optional gives VOID, while a present one gives an unresolved reference that
        // must be resolved before build.
        this.returnType = returnType.map(TypeReferences::createResolvable).orElse(TypeReferences.VOID);
        // The or-assignment keeps a flag already set. Passing a present type after setConstructor,
        // or after an earlier empty Optional, still leaves the method a constructor.
        this.isConstructor |= !returnType.isPresent();
        return this;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        // Takes ready-made parameters and, unlike the other parameter setters, does not use
        // definingType.
        this.parameters = MoreLists.asImmutableList(parameters);
        return this;
    }

    /**
     * Copies of the given parameters, bound to the defining type.
     */
    public StandardMethodInfoBuilder copyParameters(List<Parameter> parameters) {
        // Uses definingType as it is now; if the defining type has not been set yet, null is what
        // gets passed.
        this.parameters = ParameterUtil.copy(definingType, parameters);
        return this;
    }

    /**
     * Parameters of these types, named arg0, arg1 and so on.
     */
    public StandardMethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        // Replaces any earlier parameters. For example, two types give parameters named arg0 and
        // arg1.
        this.parameters = ParameterUtil.toNamed(definingType, MoreLists.asImmutableList(parameterTypes));
        return this;
    }

    /**
     * Parameters as declared in source; invalid ones are dropped.
     */
    public StandardMethodInfoBuilder setParameterRefs(List<ParameterRef> parameters) {
        // Replaces any earlier parameters with those made from the source references against the
        // current definingType.
        this.parameters = ParameterUtil.toParameter(definingType, parameters);
        return this;
    }

    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        this.modifiers = modifiers;
        return this;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        this.generated = generated;
        return this;
    }

    public StandardMethodInfoBuilder setConstructor() {
        this.isConstructor = true;
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor() {
        this.isPropertyAccessor = true;
        return this;
    }

    public StandardMethodInfoBuilder setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation) {
        this.javaSfdcOnlyAnnotation = javaSfdcOnlyAnnotation;
        return this;
    }

    TypeInfo getDefiningType() {
        return definingType;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * Dereferences name, so calling it before setName throws a NullPointerException; the built
     * method's location comes from here.
     */
    public Location getLoc() {
        return name.getLoc();
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    Generated getGenerated() {
        return generated;
    }

    boolean isConstructor() {
        return isConstructor;
    }

    boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    /**
     * The return type must be resolved by now.
     */
    public MethodInfo build() {
        // The assert runs only when assertions are enabled. The return type and parameters are not
        // checked because both have defaults, but an unresolved return type fails later in the
        // constructor.
        assert definingType != null && name != null && modifiers != null && generated != null;
        return new StandardMethodInfo(this);
    }

    @Override
    public String toString() {
        // Dereferences name, so it fails with a NullPointerException before setName has been
        // called.
        return returnType + " " + definingType + "." + name.getValue() + parameters;
    }
}
