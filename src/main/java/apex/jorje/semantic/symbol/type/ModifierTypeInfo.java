package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

/**
 * A modifier keyword such as static or global, or one the compiler adds such as bridge.
 */
public class ModifierTypeInfo extends ModifierOrAnnotationTypeInfo {

    private ModifierTypeInfo(Builder builder) {
        super(builder);
    }

    static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static class Builder extends ModifierOrAnnotationTypeInfo.Builder<Builder, ModifierTypeInfo> {
        private Builder() {}

        @Override
        public ModifierTypeInfo build() {
            setResolvedDefaults();
            return new ModifierTypeInfo(this);
        }
    }
}
