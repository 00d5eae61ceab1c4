/*
 * Base class for field symbols: an immutable holder of name, bytecode name, location, defining
 * type, resolved type, erased emit type, modifiers and constant initial value. Values come from a
 * self-typed Builder, and each subclass supplies creator(), which calls the constructor that
 * copies the builder's state. Building fills in derived values. It resolves the type from a
 * TypeRef when only a reference was given, which needs a SymbolResolver. It computes emitType
 * through TypeEraser and derives the bytecode name when none is set. Before building, the builder
 * needs a name, modifiers, a defining type, and either a type or a TypeRef.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.WeakStringInterner;
import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.base.MoreObjects;

import java.util.Optional;

public abstract class AbstractFieldInfo implements FieldInfo {
    /**
     * Prefix added to the bytecode names of static fields outside triggers and enums; for example,
     * static field count becomes "_static_count".
     */
    static final String STATIC_NAME_STRING = "_static_";

    private final String name;
    private final String bytecodeName;
    private final Location loc;
    private final TypeInfo definingType;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private final Object value;
    private final TypeInfo emitType;

    /**
     * Reached only through a subclass's creator(), after buildWorker has filled type, emitType and
     * bytecodeName; the location is taken from the name identifier.
     */
    AbstractFieldInfo(Builder<? extends Builder, ? extends AbstractFieldInfo> builder) {
        this.type = builder.type;
        this.name = WeakStringInterner.get().intern(builder.name.getValue());
        this.bytecodeName = WeakStringInterner.get().intern(builder.bytecodeName);
        this.loc = builder.name.getLoc();
        this.modifiers = builder.modifiers;
        this.value = builder.value;
        this.definingType = builder.definingType;
        this.emitType = builder.emitType;
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("bytecodeName", bytecodeName)
                .add("loc", loc)
                .add("definingType", definingType)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("value", value)
                .toString();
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
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getEmitType() {
        return emitType;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    /**
     * B is the concrete builder type, so the inherited setters return it and chained calls keep
     * subclass setters in reach; Field is the type that is built.
     */
    public abstract static class Builder<B extends Builder, Field extends AbstractFieldInfo> {
        private Identifier name;
        private String bytecodeName;
        private ModifierGroup modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        private Object value;
        private TypeInfo definingType;
        private TypeInfo emitType;

        public Location getLoc() {
            return this.name.getLoc();
        }

        public TypeRef getTypeRef() {
            return this.typeRef;
        }

        /**
         * type and typeRef exclude each other; each setter asserts the other is still unset.
         */
        public B setTypeRef(TypeRef typeRef) {
            assert this.type == null;
            this.typeRef = typeRef;
            return (B) this;
        }

        public B setName(String name) {
            return setName(Identifiers.newIdentifier(name));
        }

        public B setName(Identifier name) {
            this.name = name;
            return (B) this;
        }

        public B setType(TypeInfo type) {
            assert this.typeRef == null;
            this.type = type;
            return (B) this;
        }

        public ModifierGroup getModifiers() {
            return modifiers;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        /**
         * Keeps only the constant that ConstantValue extracts; an absent or non-constant
         * initializer leaves null.
         */
        public B setValue(Optional<Expr> assignment) {
            this.value = ConstantValue.get(assignment);
            return (B) this;
        }

        public B setDefiningType(TypeInfo classType) {
            this.definingType = classType;
            return (B) this;
        }

        /**
         * Without a resolver, this only works when setType was used, because resolving a TypeRef
         * needs a SymbolResolver.
         */
        public Field build() {
            return buildWorker(null);
        }

        public Field build(SymbolResolver symbols) {
            return buildWorker(symbols);
        }

        protected abstract Field creator();

        /**
         * Writes the resolved type, emitType and bytecodeName back into the builder's own fields,
         * so a later build on the same builder reuses them.
         */
        private Field buildWorker(SymbolResolver symbols) {
            assert this.type != null || this.typeRef != null : "type not set";
            assert this.name != null : "name not set";
            assert this.modifiers != null : "modifiers not set";
            assert this.definingType != null : "defining type not set";

            // Resolves the TypeRef in the context of the defining type, then keeps the result as
            // the type.
            if (this.type == null) {
                assert (symbols != null);
                this.type = symbols.lookupTypeInfo(this.definingType, typeRef);
            }

            // Recomputed on every build; symbols is null when build() was called without a
            // resolver.
            this.emitType = TypeEraser.eraseType(symbols, this.type);

            // Left alone when already set, for example by an earlier build on the same builder.
            if (this.bytecodeName == null) {
                switch (this.definingType.getUnitType()) {
                // Trigger and enum fields keep their plain name, even when static.
                case TRIGGER:
                case ENUM:
                    this.bytecodeName = name.getValue();
                    break;
                default:
                    // Elsewhere static fields get the prefix: static total becomes
                    // "_static_total", while an instance field total stays "total".
                    String calculatedBytecodeName = modifiers.has(ModifierTypeInfos.STATIC) ? (STATIC_NAME_STRING + name.getValue()) : name.getValue();
                    this.bytecodeName = WeakStringInterner.get().intern(calculatedBytecodeName);
                }
            }

            // Called last so that the constructor sees the completed builder state.
            return creator();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("bytecodeName", bytecodeName)
                    .add("name", name)
                    .add("modifiers", modifiers)
                    .add("type", type)
                    .add("typeRef", typeRef)
                    .add("value", value)
                    .add("definingType", definingType)
                    .add("emitType", emitType)
                    .toString();
        }
    }
}
