package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The placeholder for a type parameter, such as T in List&lt;T&gt;. It is named by the parameter
 * and erases to Object in signatures.
 */
public class ArgumentTypeInfo extends AbstractTypeInfo {

    private ArgumentTypeInfo(Builder builder) {
        super(builder);
    }

    public static TypeInfo create(String name) {
        return new Builder().setApexBytecodeName(name).setTypeSignature("Ljava/lang/Object;").build();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {
        @Override
        public ArgumentTypeInfo build() {
            setResolvedDefaults();
            return new ArgumentTypeInfo(this);
        }
    }
}
