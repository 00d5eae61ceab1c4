/*
 * Concrete StandardTypeInfo that can be created only through its Builder; accept routes visitors
 * to the StandardTypeInfo overload, which TypeInfoType maps to STANDARD.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class StandardTypeInfoImpl extends AbstractTypeInfo implements StandardTypeInfo {

  private StandardTypeInfoImpl(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardTypeInfoImpl> {
    private Builder() {}

    @Override
    public StandardTypeInfoImpl build() {
      // Runs before the constructor, so the new instance reads the resolved defaults from the
      // builder.
      this.setResolvedDefaults();
      return new StandardTypeInfoImpl(this);
    }
  }
}
