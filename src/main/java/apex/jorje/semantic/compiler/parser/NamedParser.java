/*
 * Stateless singleton that runs the parser's compilationUnit rule; the NAMED engine and both of
 * its cache loaders use it.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class NamedParser implements ParserWorker {

  /**
   * The only instance; the class has no fields, so every named parse shares this one object.
   */
  private static final NamedParser INSTANCE = new NamedParser();

  private NamedParser() {
    super();
  }

  static NamedParser get() {
    return INSTANCE;
  }

  @Override
  public CompilationUnit parse(ApexParser parser) {
    try {
      return parser.compilationUnit();
    } catch (RecognitionException e) {
      // These should've been collected in the parsers instance.
      throw new UnexpectedCodePathException();
    }
  }
}
