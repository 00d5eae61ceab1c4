/*
 * Holds two static checks shared by compilation units: turning a class writer into bytes while
 * reporting oversized metadata, and checking that a top-level type carries an allowed visibility.
 */
package apex.jorje.semantic.ast.compilation;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.ClassWriter;

class CompilationUtil {
  static byte[] getBytesOrAddTooLargeError(
          ClassWriter typeContextClassWriter,
          Compilation compilation,
          Errors errors) {
    byte[] bytes;
    try {
      // Any RuntimeException from serialising is treated as metadata being too large: the
      // compilation is marked invalid and an empty array is returned, so callers never get null.
      bytes = typeContextClassWriter.toByteArray();
    } catch (RuntimeException x) {
      errors.markInvalid(compilation, I18nSupport.getLabel("invalid.metadata.too.large"));
      bytes = new byte[0];
    }
    return bytes;
  }

  // Top-level types must be global, public or a test.
  static Result<Void> validateHasTopLevelModifiers(Compilation compilation) {
    // Nested types always pass; the check applies only when the defining type is top level.
    if (TypeInfoUtil.isTopLevel(compilation.getDefiningType())) {
      final ModifierGroup modifiers = compilation.getDefiningType().getModifiers();
      if (modifiers.has(ModifierTypeInfos.GLOBAL)
          || modifiers.has(ModifierTypeInfos.PUBLIC)
          || modifiers.has(AnnotationTypeInfos.IS_TEST)) {
        return VoidResult.of();
      } else {
        // Returns the error instead of recording it, leaving the caller to decide where to report
        // it.
        return VoidResult.error(I18nSupport.getLabel("toplevel.must.be.public.or.global"));
      }
    } else {
      return VoidResult.of();
    }
  }
}
