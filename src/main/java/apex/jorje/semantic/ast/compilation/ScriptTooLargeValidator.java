package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * Limits the length of an anonymous script, comments included. The caller may ask for a small
 * limit for tests.
 */
final class ScriptTooLargeValidator {
  static final int MAX_LENGTH = 20_000;
  static final int TEST_MAX_LENGTH = 1_000;

  private ScriptTooLargeValidator() {
  }

  static boolean isScriptTooLarge(TypeInfo classType, AccessEvaluator accessEvaluator) {
    int limit = accessEvaluator.useTestValueForAnonymousScriptLengthLimit() ? TEST_MAX_LENGTH : MAX_LENGTH;
    return classType.getCodeUnitDetails().getSource().getLengthWithComments() > limit;
  }

  static String createScriptTooLargeError(SourceFile source) {
    return I18nSupport.getLabel("script.too.large", source.getLengthWithComments());
  }
}
