/*
 * Concrete annotation kind of ModifierOrAnnotationTypeInfo. Its builder adds nothing beyond the
 * rule group and the resolved defaults.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

/**
 * An annotation such as @IsTest, looked up by name when a modifier group is resolved.
 */
public class StandardAnnotationTypeInfo extends ModifierOrAnnotationTypeInfo {

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Routes the double dispatch to the annotation overload, so a visitor can tell annotations
     * apart from ModifierTypeInfo.
     */
    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends ModifierOrAnnotationTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {
        private Builder() {}

        @Override
        public StandardAnnotationTypeInfo build() {
            setResolvedDefaults();
            return new StandardAnnotationTypeInfo(this);
        }
    }
}
