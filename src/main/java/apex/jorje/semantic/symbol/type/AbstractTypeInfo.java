/*
 * Holds a type's values, copied once from a Builder into final fields, and hands out its method,
 * field, parent and details tables through initializers that are called with the finished type. A
 * concrete builder sets names and tables, from source through setViaSource or one by one, then
 * calls setResolvedDefaults, which fills whatever is still null and is the only place the virtual
 * method initializer is assigned. Table lookups are lazy. virtualMethods() in turn reads
 * parents(), methods() and the super type's virtualMethods(), so the whole chain up the hierarchy
 * is computed on first use and then reused where the initializer is memoized.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.method.VirtualMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * The common state of a type: names, kinds, namespace, modifiers and the lazily built method,
 * field and parent tables. Subclasses only add their own data and the visitor dispatch.
 */
public abstract class AbstractTypeInfo implements TypeInfo {
    /**
     * One shared equivalence serves every type; each instance keeps its own wrapper made from it.
     */
    private static final TypeInfoEquivalence EQUIVALENCE = new TypeInfoEquivalence();
    /**
     * Shared empty group that setResolvedDefaults gives to types whose modifiers were never set.
     */
    private static final ModifierGroup NO_MODIFIERS = ModifierGroup.builder().build();

    private final String apexName;
    private final String bytecodeName;
    private final String typeSignature;
    private final Namespace namespace;
    private final BasicType basicType;
    private final UnitType unitType;
    private final ModifierGroup modifiers;
    private final TypeInfo enclosingType;
    private final List<TypeInfo> typeArguments;
    private final boolean resolved;
    /**
     * Each table is kept as an initializer rather than a value, and is asked for with this type as
     * its argument. A memoized one computes on the first call and returns the same table
     * afterwards.
     */
    private final Initializer<MethodTable, TypeInfo> methods;
    private final Initializer<MethodTable, TypeInfo> virtualMethods;
    private final Initializer<FieldTable, TypeInfo> fields;
    private final Initializer<ParentTable, TypeInfo> parents;
    private final Initializer<CodeUnitDetails, TypeInfo> codeUnitDetails;
    private final Equivalence.Wrapper<TypeInfo> equivalenceWrapper;

    protected AbstractTypeInfo(Builder<?, ?> builder) {
        this.apexName = builder.apexName;
        this.bytecodeName = builder.bytecodeName;
        // Worked out once, here, from the builder's bytecode name. The bytecode name must
        // therefore be set before build, and later builder changes do not reach this type.
        this.typeSignature = builder.typeSignature != null
                ? builder.typeSignature
                : TypeNameUtil.createTypeSignature(builder.bytecodeName);
        this.namespace = builder.namespace;
        this.basicType = builder.basicType;
        this.unitType = builder.unitType;
        this.modifiers = builder.modifiers;
        this.enclosingType = builder.enclosingType;
        this.typeArguments = builder.typeArguments;
        this.resolved = builder.resolved;
        this.methods = builder.methods;
        this.virtualMethods = builder.virtualMethods;
        this.fields = builder.fields;
        this.parents = builder.parents;
        this.codeUnitDetails = builder.codeUnitDetails;
        // Made once per instance, so getEquivalenceWrapper returns the same wrapper object on
        // every call.
        this.equivalenceWrapper = EQUIVALENCE.wrap(this);
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    /**
     * The owner name of calls to this type's methods; the bytecode name unless a subclass differs.
     */
    @Override
    public String getBytecodeMethodName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        // Passes this type to the initializer so the table it builds can refer back to the type
        // that owns it.
        return methods.get(this);
    }

    @Override
    public MethodTable virtualMethods() {
        return virtualMethods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public ParentTable parents() {
        return parents.get(this);
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper() {
        return equivalenceWrapper;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnitDetails.get(this);
    }

    /**
     * The instance methods callable on a value of the type: the super type's overridden by the
     * type's own, plus, for abstract classes and interfaces, the interface methods not implemented
     * here; a concrete class inherits no interface method, it must implement them. Inherited ones
     * are wrapped, so their canonical names and implemented interfaces are this type's own.
     */
    private static MethodTable createVirtualMethods(TypeInfo type) {
        MethodTable table = new StandardMethodTable();
        // Interfaces count as abstract here, so they also keep inherited interface methods and
        // gather those of their own super interfaces.
        boolean isAbstract = type.getUnitType() == UnitType.INTERFACE || type.getModifiers().has(ModifierTypeInfos.ABSTRACT);
        // Null only at a hierarchy root. A type given default parents has Object as its super
        // type.
        TypeInfo superType = type.parents().superType();
        if (superType != null) {
            for (MethodInfo method : superType.virtualMethods().all()) {
                // Keeps every inherited method whose defining type is not an interface. An
                // abstract type also keeps the inherited interface methods, which a concrete type
                // must supply itself.
                if (isAbstract || method.getDefiningType().getUnitType() != UnitType.INTERFACE) {
                    table.addNoDuplicatesAllowed(VirtualMethodInfo.create(method));
                }
            }
        }
        for (MethodInfo method : type.methods().getInstance()) {
            // Removing first lets the type's own method take the place of an inherited one with
            // the same signature, instead of meeting it as a duplicate. For example, an own
            // toString() replaces the wrapped toString() inherited from the super type.
            table.remove(method.getSignature());
            table.addNoDuplicatesAllowed(method);
        }
        if (isAbstract) {
            // Runs after the own methods, so an interface method whose signature is already in the
            // table does not displace the implementation added above.
            for (TypeInfo interfaceType : type.parents().allInterfaces()) {
                for (MethodInfo method : interfaceType.methods().getInstance()) {
                    table.addNoDuplicatesAllowed(VirtualMethodInfo.create(method));
                }
            }
        }
        // The table is only returned once resolved. The empty default method table at
        // setResolvedDefaults is resolved the same way.
        return table.resolve();
    }

    /**
     * The Apex name, which is how types appear in messages.
     */
    @Override
    public String toString() {
        return apexName;
    }

    /**
     * Collects the values of a type. Tables are given as initializers that receive the finished
     * type, because a table's members refer back to it; each one is memoized when set.
     */
    public abstract static class Builder<B extends Builder<B, T>, T extends TypeInfo> {
        /**
         * Maps each kind of parsed unit to its unit type. An invalid declaration is treated as a
         * class so that later passes still have a kind to work with.
         */
        private static final CompilationUnit.MatchBlock<UnitType> UNIT_TYPE = new CompilationUnit.MatchBlock<UnitType>() {
            @Override public UnitType _case(CompilationUnit.TriggerDeclUnit x) { return UnitType.TRIGGER; }
            @Override public UnitType _case(CompilationUnit.AnonymousBlockUnit x) { return UnitType.ANONYMOUS; }
            @Override public UnitType _case(CompilationUnit.EnumDeclUnit x) { return UnitType.ENUM; }
            @Override public UnitType _case(CompilationUnit.ClassDeclUnit x) { return UnitType.CLASS; }
            @Override public UnitType _case(CompilationUnit.InterfaceDeclUnit x) { return UnitType.INTERFACE; }
            @Override public UnitType _case(CompilationUnit.InvalidDeclUnit x) { return UnitType.CLASS; }
        };

        /**
         * Only enum, class and interface units carry a modifier list. Triggers, anonymous blocks
         * and invalid units get an empty one.
         */
        private static final CompilationUnit.MatchBlock<List<Modifier>> MODIFIERS = new CompilationUnit.MatchBlockWithDefault<List<Modifier>>() {
            @Override protected List<Modifier> _default(CompilationUnit x) { return ImmutableList.of(); }
            @Override public List<Modifier> _case(CompilationUnit.EnumDeclUnit x) { return x.body.modifiers; }
            @Override public List<Modifier> _case(CompilationUnit.ClassDeclUnit x) { return x.body.modifiers; }
            @Override public List<Modifier> _case(CompilationUnit.InterfaceDeclUnit x) { return x.body.modifiers; }
        };

        String apexName;
        String bytecodeName;
        String typeSignature;
        Namespace namespace;
        BasicType basicType;
        UnitType unitType;
        ModifierGroup modifiers;
        TypeInfo enclosingType;
        List<TypeInfo> typeArguments;
        /**
         * Starts true, so a type counts as resolved unless setResolved(false) is called.
         */
        boolean resolved = true;
        Initializer<MethodTable, TypeInfo> methods;
        Initializer<MethodTable, TypeInfo> virtualMethods;
        Initializer<FieldTable, TypeInfo> fields;
        Initializer<ParentTable, TypeInfo> parents;
        Initializer<CodeUnitDetails, TypeInfo> codeUnitDetails;

        protected Builder() {}

        /**
         * The cast holds when each subclass passes itself as B, as ArgumentTypeInfo.Builder and
         * FlowInterviewTypeInfo.Builder do, which keeps chained setters on the subclass type.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return self();
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return self();
        }

        /**
         * Sets both names to the same text, for types that have no separate bytecode form.
         */
        public B setApexBytecodeName(String name) {
            return setApexName(name).setBytecodeName(name);
        }

        /**
         * Only for types whose descriptor is not "L" + bytecode name + ";", such as primitives.
         */
        public B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return self();
        }

        public Namespace getNamespace() {
            return namespace;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return self();
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return self();
        }

        public B setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return self();
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return self();
        }

        public B setEnclosingType(TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return self();
        }

        public B setTypeArguments(List<TypeInfo> typeArguments) {
            this.typeArguments = MoreLists.toImmutableList(typeArguments);
            return self();
        }

        public B setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(MoreLists.asImmutableList(typeArguments));
        }

        public B setMethods(Initializer<MethodTable, TypeInfo> methods) {
            // Memoized, so the function runs at most once per type, on the first methods() call,
            // and not while the builder is still being filled.
            this.methods = Initializers.memoize(methods);
            return self();
        }

        public B setFields(Initializer<FieldTable, TypeInfo> fields) {
            this.fields = Initializers.memoize(fields);
            return self();
        }

        public B setFields(FieldTable fields) {
            // A ready table is returned as it is, for every call.
            this.fields = Initializers.ofInstance(fields);
            return self();
        }

        public B setParents(Initializer<ParentTable, TypeInfo> parents) {
            this.parents = Initializers.memoize(parents);
            return self();
        }

        /**
         * Already resolved parents; a null super type marks a root of the hierarchy.
         */
        public B setParents(TypeInfo superType, TypeInfo... interfaces) {
            // The given type argument is ignored: the parents are the captured superType and
            // interfaces, which the caller has already resolved.
            return setParents(type -> ParentTableFactory.create(superType, MoreLists.asImmutableList(interfaces)));
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            return self();
        }

        /**
         * Takes names, kind, namespace, modifiers and details from a parsed top-level unit, and
         * gives the type empty member tables and unresolved parents, filled by the later passes.
         */
        public B setViaSource(SourceFile source, CompilationUnit unit) {
            return setViaSource(source, null, unit);
        }

        /**
         * As above for a unit declared inside enclosingType (null for a top-level unit).
         */
        public B setViaSource(SourceFile source, TypeInfo enclosingType, CompilationUnit unit) {
            // Built first because the names below take the declared name from it, and it becomes
            // the type's details unchanged.
            CodeUnitDetails details = new CodeUnitDetailsProvider.SourceCodeUnitDetails(source, unit);
            this.enclosingType = enclosingType;
            // The namespace must be assigned before the two name calls, which read this field.
            this.namespace = source.getNamespace();
            this.unitType = unit.match(UNIT_TYPE);
            this.basicType = BasicType.APEX_OBJECT;
            this.apexName = TypeNameFactory.createApexName(namespace, enclosingType, unitType, details.getName());
            this.bytecodeName = TypeNameFactory.createBytecodeName(namespace, enclosingType, unitType, details.getName());
            this.modifiers = ModifierGroup.builder()
                    .setLoc(Locations.from(unit))
                    .addAstModifiers(unit.match(MODIFIERS))
                    .build();
            // Kept as the instance itself, since the details are already complete here and need no
            // deferred building.
            this.codeUnitDetails = Initializers.ofInstance(details);
            setMethods(type -> new MultipleMethodTable());
            setFields(type -> new MultipleFieldTable());
            return setParents(type -> new StandardParentTable());
        }

        /**
         * Fills every value not set yet with the value of a resolved built-in type: an Apex class
         * in no namespace without modifiers or members, extending Object.
         */
        public B setResolvedDefaults() {
            // Each default applies only to a value still null, so anything set earlier, for
            // example by setViaSource or a subclass build, is kept.
            if (namespace == null) {
                namespace = Namespaces.EMPTY;
            }
            if (basicType == null) {
                basicType = BasicType.APEX_OBJECT;
            }
            if (unitType == null) {
                unitType = UnitType.CLASS;
            }
            if (modifiers == null) {
                modifiers = NO_MODIFIERS;
            }
            if (typeArguments == null) {
                typeArguments = ImmutableList.of();
            }
            if (methods == null) {
                // An empty, already resolved method table. It is memoized like any initializer
                // passed to setMethods.
                setMethods(type -> new StandardMethodTable().resolve());
            }
            if (fields == null) {
                fields = FieldTable.EMPTY;
            }
            if (parents == null) {
                // The default parent table has Object as super type and no interfaces, so a
                // default type inherits Object's virtual methods.
                setParents(type -> ParentTableFactory.create(TypeInfos.OBJECT));
            }
            if (codeUnitDetails == null) {
                codeUnitDetails = Initializers.memoize(CodeUnitDetailsProvider.NONE);
            }
            if (virtualMethods == null) {
                // Always created when absent and never supplied by the other setters. Every type
                // built through setResolvedDefaults therefore derives its virtual methods with
                // createVirtualMethods on first use.
                virtualMethods = Initializers.memoize(AbstractTypeInfo::createVirtualMethods);
            }
            return self();
        }

        public abstract T build();

        /**
         * Builds the type; whether it counts as resolved is decided by setResolved alone.
         */
        public T buildResolved() {
            return build();
        }
    }
}
