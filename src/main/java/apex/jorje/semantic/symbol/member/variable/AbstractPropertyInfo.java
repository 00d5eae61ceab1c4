/*
 * Adds a PropertyDescriptor to the field data kept by AbstractFieldInfo and reports the member as
 * a property. Concrete subclasses supply the builder's creator, which passes the builder to this
 * constructor.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property: a variable read and written through its getter and setter methods.
 */
public abstract class AbstractPropertyInfo extends AbstractFieldInfo {
    private final PropertyDescriptor property;

    AbstractPropertyInfo(Builder<?, ?> builder) {
        super(builder);
        // Copied once from the builder; it stays null if setProperty was never called.
        this.property = builder.property;
    }

    /**
     * The getter and setter.
     */
    public PropertyDescriptor getProperty() {
        return property;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    public abstract static class Builder<B extends Builder, P extends AbstractPropertyInfo>
            extends AbstractFieldInfo.Builder<B, P> {
        private PropertyDescriptor property;

        public B setProperty(PropertyDescriptor property) {
            this.property = property;
            // The unchecked cast lets chained setters return the concrete builder type; it holds
            // while each subclass names itself as B.
            return (B) this;
        }
    }
}
