package apex.jorje.parser.impl;

import java.util.NavigableMap;

import org.antlr.runtime.TokenSource;

/**
 * A token source that also gives the hidden tokens it kept, keyed by their start index in the
 * source.
 */
public interface TokenSourceDecorator extends TokenSource {
    NavigableMap<Integer, HiddenToken> getHiddenTokenMap();
}
