/*
 * Apex source to the syntax tree of apex.jorje.data. Every rule returns its node; errors are
 * recorded by BaseApexParser and the rules go on with what they could read.
 */
parser grammar ApexParser;

options {
    tokenVocab = ApexLexer;
    superClass = BaseApexParser;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.*;
import apex.jorje.data.ast.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
}

compilationUnit returns [CompilationUnit value]
@init { Token start = input.LT(1); }
    : CLASS n=IDENTIFIER LBRACE RBRACE EOF
      { $value = new CompilationUnit.ClassDeclUnit(loc(start), new ClassDecl(loc(start), new ArrayList<>(), id($n),
            Optional.empty(), Optional.empty(), new ArrayList<>(), new ArrayList<>())); }
    ;
    finally { if ($value == null) $value = new CompilationUnit.InvalidDeclUnit(loc(start)); }

anonymousBlockUnit returns [CompilationUnit value]
@init { Token start = input.LT(1); }
    : EOF { $value = new CompilationUnit.AnonymousBlockUnit(loc(start), new ArrayList<>()); }
    ;
    finally { if ($value == null) $value = new CompilationUnit.InvalidDeclUnit(loc(start)); }
