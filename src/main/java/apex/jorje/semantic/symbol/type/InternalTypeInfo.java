package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A system or runtime type known to the compiler by name. The symbol resolver maps it to the
 * type it stands for (SymbolResolver.lookupTypeInfo); unset values take the resolved defaults.
 */
public class InternalTypeInfo extends AbstractTypeInfo {

    private InternalTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {
        private Builder() {}

        @Override
        public InternalTypeInfo build() {
            setResolvedDefaults();
            return new InternalTypeInfo(this);
        }
    }
}
