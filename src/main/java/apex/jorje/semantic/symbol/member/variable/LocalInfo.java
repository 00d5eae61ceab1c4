/*
 * Holds a local's name, source location, types and modifiers, all fixed when built, plus two
 * pieces of mutable state: the use-before-definition flag and the lazily allocated slot. The emit
 * visitors load and store through getPosition, so every later load and store of the same LocalInfo
 * shares one slot.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A local variable or parameter. Its JVM slot is taken from the method being emitted the first
 * time it is asked for.
 */
public class LocalInfo implements Variable {
    private final String name;
    private final Location loc;
    private final TypeInfo definingType;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private boolean usedBeforeDefined;
    /**
     * -1 means no slot has been allocated yet; any value of zero or more is a real slot.
     */
    private int position = -1;

    private LocalInfo(Builder builder) {
        // setName must be called before build(), since both the name and the location are read
        // from its Identifier.
        this.name = builder.name.getValue();
        this.loc = builder.name.getLoc();
        this.definingType = builder.definingType;
        this.type = builder.type;
        this.modifiers = builder.modifiers;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.LOCAL;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    /**
     * The local's slot in the method being emitted, allocated on the first call.
     */
    public int getPosition(Emitter emitter) {
        if (position < 0) {
            // The slot comes from the method on top of the emitter's method stack, so the first
            // call must happen while the local's own method is being emitted. Later calls return
            // the cached slot even if another method is on top by then.
            position = emitter.getMethodStack().peek().getLocalVariables().add();
        }
        return position;
    }

    /**
     * True when the local was referenced before its declaration, so it must be initialized at the
     * start of the method.
     */
    public boolean isUsedBeforeDefined() {
        return usedBeforeDefined;
    }

    public void setUsedBeforeDefined() {
        // Only ever sets the flag; the class has no way to clear it.
        this.usedBeforeDefined = true;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Builder {
        private Identifier name;
        private TypeInfo definingType;
        private TypeInfo type;
        private ModifierGroup modifiers;

        /**
         * Private, so builders come only from LocalInfo.builder().
         */
        private Builder() {}

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public LocalInfo build() {
            return new LocalInfo(this);
        }
    }
}
