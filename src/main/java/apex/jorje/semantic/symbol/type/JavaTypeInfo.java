/*
 * Represents a type backed by a java.lang.Class, which it takes from its builder and returns
 * unchanged from getJavaType. Building applies the resolved defaults, and visitors dispatch on
 * this concrete type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A Java class named from trusted Apex code (JavaTypeInfoUtil.createJava).
 */
public class JavaTypeInfo extends AbstractTypeInfo {
    /**
     * Set only through Builder.setJavaType; it stays null when the builder never receives one, as
     * no default is given.
     */
    private final Class<?> javaType;

    private JavaTypeInfo(Builder builder) {
        super(builder);
        this.javaType = builder.javaType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, JavaTypeInfo> {
        private Class<?> javaType;

        private Builder() {}

        public Builder setJavaType(Class<?> javaType) {
            this.javaType = javaType;
            return this;
        }

        @Override
        public JavaTypeInfo build() {
            setResolvedDefaults();
            return new JavaTypeInfo(this);
        }
    }
}
