/*
 * Bundles what one parse produced: internal errors, parse errors, the resulting compilation unit
 * and the hidden-token map, all fixed at construction. Only createFromAntlr builds instances,
 * merging the lexer's and parser's error lists. The named engine's caches can hand the same
 * instance to several callers.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.NavigableMap;

/**
 * The errors, compilation unit and hidden tokens produced by a parse.
 */
public class ParserOutput {

  private final List<InternalException> internalErrors;
  private final List<ParseException> parseErrors;
  private final CompilationUnit unit;
  /**
   * Taken as is from the token source: a HiddenTokenDecorator when comments were collected,
   * otherwise the lexer.
   */
  private final NavigableMap<Integer, HiddenToken> hiddenTokenMap;

  private ParserOutput(List<InternalException> internalErrors,
                       List<ParseException> parseErrors,
                       CompilationUnit unit,
                       NavigableMap<Integer, HiddenToken> hiddenTokenMap) {
    this.internalErrors = internalErrors;
    this.parseErrors = parseErrors;
    this.unit = unit;
    this.hiddenTokenMap = hiddenTokenMap;
  }

  static ParserOutput createFromAntlr(ApexParser parser, ApexLexer lexer, CompilationUnit unit,
      NavigableMap<Integer, HiddenToken> hiddenTokenMap) {
    // In each merged list, lexer errors come before parser errors, so lexical problems are
    // reported first.
    return new ParserOutput(MoreLists.concatLists(lexer.getInternalErrors(), parser.getInternalErrors()),
        MoreLists.concatLists(lexer.getParseErrors(), parser.getParseErrors()),
          unit, hiddenTokenMap);
  }

  public List<InternalException> getInternalErrors() {
    return internalErrors;
  }

  public List<ParseException> getParseErrors() {
    return parseErrors;
  }

  public CompilationUnit getUnit() {
    return unit;
  }
  
  public NavigableMap<Integer,HiddenToken> getHiddenTokenMap() {
    return hiddenTokenMap;
  }
}
