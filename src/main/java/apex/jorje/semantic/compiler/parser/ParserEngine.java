/*
 * Turns a SourceFile's text into a ParserOutput by running the ANTLR lexer and parser, with the
 * grammar entry rule chosen by a ParserWorker. There are two fixed engines, anonymous and named,
 * selected through get(Type). Each parse builds a SourceVersion key from body, version and
 * hidden-token behavior. The named engine looks that key up in one of two static caches, chosen by
 * whether the source is file based, and the caches' loaders call back into getParseTree. The
 * anonymous engine parses afresh every time.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;
import apex.jorje.parser.impl.HiddenTokenDecorator;
import apex.jorje.parser.impl.TokenSourceDecorator;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Version;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

/**
 * A wrapper around the Antlr-based lexer and parser that produces a {@link ParserOutput} for a
 * {@link SourceFile}.
 */
public class ParserEngine {

  private static final ParserEngine ANONYMOUS = new ParserEngine(AnonymousParser.get());
  private static final ParserEngine NAMED = new ParserEngine(NamedParser.get());

  /**
   * Caches parse results of named compiles, keyed by source body, version and hidden token
   * behavior.
   */
  private static final LoadingCache<SourceVersion, ParserOutput> DATABASE_TREE_CACHE =
      CacheBuilder.newBuilder()
          .maximumSize(1000)
          .expireAfterAccess(1, TimeUnit.MINUTES)
          .build(
              new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(@Nonnull SourceVersion sourceVersion) {
                  return NAMED.getParseTree(sourceVersion);
                }
              });

  /**
   * Same limits and loader as the database cache; kept separate so that file-based and
   * non-file-based sources never share entries, even when their keys are equal.
   */
  private static final LoadingCache<SourceVersion, ParserOutput> FILE_BASED_TREE_CACHE =
      CacheBuilder.newBuilder()
          .maximumSize(1000)
          .expireAfterAccess(1, TimeUnit.MINUTES)
          .build(
              new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(@Nonnull SourceVersion sourceVersion) {
                  return NAMED.getParseTree(sourceVersion);
                }
              });

  private final ParserWorker worker;

  private ParserEngine(ParserWorker worker) {
    super();
    this.worker = worker;
  }

  /**
   * Switching on a null type throws NullPointerException; the default branch cannot be reached
   * with the two current constants.
   */
  public static ParserEngine get(Type type) {
    switch (type) {
      case ANONYMOUS:
        return ANONYMOUS;
      case NAMED:
        return NAMED;
      default:
        throw new UnexpectedCodePathException();
    }
  }

  public ParserOutput parse(SourceFile source) {
    // Uses IGNORE, so no HiddenTokenDecorator wraps the lexer.
    return parse(source, HiddenTokenBehavior.IGNORE);
  }

  public ParserOutput parse(SourceFile source, HiddenTokenBehavior hiddenTokenBehavior) {    
    SourceVersion sourceVersion = new SourceVersion(source.getBody(), source.getVersion(), hiddenTokenBehavior);
    // An identity check, so only the NAMED singleton caches. While an entry stays cached, equal
    // keys return the same ParserOutput instance. getUnchecked wraps any exception thrown by the
    // loader in an UncheckedExecutionException.
    if (this == NAMED) {
      return source.isFileBased()
          ? FILE_BASED_TREE_CACHE.getUnchecked(sourceVersion)
          : DATABASE_TREE_CACHE.getUnchecked(sourceVersion);
    }
    return getParseTree(sourceVersion);
  }

  private ParserOutput getParseTree(SourceVersion sourceVersion) {
    CharStream stream = CaseInsensitiveReaderStream.create(sourceVersion.sourceBody);
    ApexLexer lexer = new ApexLexer(stream);

    // With COLLECT_COMMENTS the lexer is wrapped in a HiddenTokenDecorator; otherwise the lexer
    // itself is the token source. In both cases the hidden-token map is read from that source
    // after parsing.
    final TokenSourceDecorator tokenSourceDecorator = 
        sourceVersion.hiddenTokenBehavior == HiddenTokenBehavior.COLLECT_COMMENTS ? 
            new HiddenTokenDecorator(lexer) : lexer;
    TokenStream tokenStream = new CommonTokenStream(tokenSourceDecorator);
    ApexParser parser = new ApexParser(tokenStream);
    // Set before the worker runs, so the whole parse uses the source's version.
    parser.setVersion(sourceVersion.version);

    CompilationUnit unit = worker.parse(parser);

    // The lexer is passed along with the parser so that errors from both stages reach the output.
    return ParserOutput.createFromAntlr(parser, lexer, unit, tokenSourceDecorator.getHiddenTokenMap());
  }

  /** A flag to capture whether this is an anonymous compile. */
  public enum Type {
    ANONYMOUS,
    NAMED
  }

  public enum HiddenTokenBehavior {
    COLLECT_COMMENTS,
    IGNORE
  }

  private static class SourceVersion {
    private final String sourceBody;
    private final Version version;
    private final HiddenTokenBehavior hiddenTokenBehavior;

    private SourceVersion(String sourceBody, Version version, HiddenTokenBehavior hiddenTokenBehavior) {
      this.sourceBody = sourceBody;
      this.version = version;
      this.hiddenTokenBehavior = hiddenTokenBehavior;
    }

    @Override
    public int hashCode() {
      return Objects.hash(sourceBody, version, hiddenTokenBehavior);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (!(o instanceof SourceVersion)) {
        return false;
      }

      SourceVersion sourceVersion = (SourceVersion) o;
      // The body is compared by content, while version and hidden-token behavior are compared by
      // identity. The same body parsed once with IGNORE and once with COLLECT_COMMENTS therefore
      // gets two cache entries.
      return Objects.equals(sourceVersion.sourceBody, sourceBody)
          && sourceVersion.version == version
          && sourceVersion.hiddenTokenBehavior == hiddenTokenBehavior;
    }
  }
}
