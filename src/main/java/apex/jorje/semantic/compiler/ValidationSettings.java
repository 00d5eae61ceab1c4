package apex.jorje.semantic.compiler;

public class ValidationSettings {

  /**
   * A single shared instance; it holds only one final field and has no setters.
   */
  private static final ValidationSettings SERVER_COMPILE = builder()
      .setValidationBehavior(ValidationBehavior.BREAK_ON_FIRST_ERROR)
      .build();

  private final ValidationBehavior validationBehavior;

  private ValidationSettings(Builder builder) {
    validationBehavior = builder.validationBehavior;
  }

  public static ValidationSettings getServerCompileSettings() {
    return SERVER_COMPILE;
  }

  public static Builder builder() {
    return new Builder();
  }

  public ValidationBehavior getValidationBehavior() {
    return validationBehavior;
  }

  /**
   * Do we want to stop parsing/validating after the first error was detected or do we want to
   * traverse the tree and collect as many errors as possible regardless of whether any errors may
   * be spurious (an error might cascade and cause failures down the line that otherwise would not
   * have occurred).
   */
  public enum ValidationBehavior {
    COLLECT_MULTIPLE_ERRORS,
    BREAK_ON_FIRST_ERROR,
  }

  public static class Builder {
    /**
     * Matches the server compile default, so builder().build() also stops at the first error.
     */
    private ValidationBehavior validationBehavior = ValidationBehavior.BREAK_ON_FIRST_ERROR;

    /**
     * Private, so instances come only from builder().
     */
    private Builder() {
      super();
    }

    public ValidationSettings build() {
      return new ValidationSettings(this);
    }

    public Builder setValidationBehavior(ValidationBehavior validationBehavior) {
      this.validationBehavior = validationBehavior;
      return this;
    }
  }
}
