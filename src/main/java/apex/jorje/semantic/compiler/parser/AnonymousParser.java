/*
 * Stateless singleton that runs the parser's anonymous-block rule and turns any
 * RecognitionException reaching it into an UnexpectedCodePathException.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class AnonymousParser implements ParserWorker {

  /**
   * The only instance; the class has no fields, so every anonymous parse shares this one object.
   */
  private static final AnonymousParser INSTANCE = new AnonymousParser();

  private AnonymousParser() {
    super();
  }

  static AnonymousParser get() {
    return INSTANCE;
  }

  @Override
  public CompilationUnit parse(ApexParser parser) {
    try {
      return parser.anonymousBlockUnit();
    } catch (RecognitionException e) {
      // These should've been collected in the parsers instance.
      throw new UnexpectedCodePathException();
    }
  }
}
