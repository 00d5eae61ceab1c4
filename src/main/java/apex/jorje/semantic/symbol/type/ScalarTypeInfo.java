/*
 * Scalar type node, built only through its own Builder and reported to visitors through the
 * ScalarTypeInfo overload of visit.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Represents scalar types.
 */
public class ScalarTypeInfo extends AbstractTypeInfo {

  private ScalarTypeInfo(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
    private Builder() {}

    @Override
    public ScalarTypeInfo build() {
      return new ScalarTypeInfo(this);
    }
  }
}
