/*
 * The tokens of Apex. The stream shows the lexer lower-case letters (CaseInsensitiveReaderStream),
 * so every literal here is written in lower case and matches in any case; token text keeps the
 * source as written. Words that are keywords only in some places (get, set, when, SOQL and SOSL
 * words, ...) are IDENTIFIERs that the parser tells apart by their text.
 */
lexer grammar ApexLexer;

options {
    superClass = BaseApexLexer;
}

tokens {
    INTEGER_LITERAL;
    LONG_LITERAL;
    DOUBLE_LITERAL;
    DECIMAL_LITERAL;
    DATE_LITERAL;
    DATETIME_LITERAL;
    TIME_LITERAL;
    GE;
    RSHIFT_ASSIGN;
    URSHIFT_ASSIGN;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.errors.LexicalError;
}

ABSTRACT : 'abstract' ;
BREAK : 'break' ;
CATCH : 'catch' ;
CLASS : 'class' ;
CONTINUE : 'continue' ;
DELETE : 'delete' ;
DO : 'do' ;
ELSE : 'else' ;
ENUM : 'enum' ;
EXTENDS : 'extends' ;
FALSE : 'false' ;
FINAL : 'final' ;
FINALLY : 'finally' ;
FOR : 'for' ;
GLOBAL : 'global' ;
IF : 'if' ;
IMPLEMENTS : 'implements' ;
INSERT : 'insert' ;
INSTANCEOF : 'instanceof' ;
INTERFACE : 'interface' ;
MERGE : 'merge' ;
NEW : 'new' ;
NULL : 'null' ;
OVERRIDE : 'override' ;
PRIVATE : 'private' ;
PROTECTED : 'protected' ;
PUBLIC : 'public' ;
RETURN : 'return' ;
STATIC : 'static' ;
SUPER : 'super' ;
TESTMETHOD : 'testmethod' ;
THIS : 'this' ;
THROW : 'throw' ;
TRANSIENT : 'transient' ;
TRUE : 'true' ;
TRY : 'try' ;
UNDELETE : 'undelete' ;
UPDATE : 'update' ;
UPSERT : 'upsert' ;
VIRTUAL : 'virtual' ;
WEBSERVICE : 'webservice' ;
WHILE : 'while' ;

LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
LBRACK : '[' ;
RBRACK : ']' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
SAFE_DOT : '?.' ;
COALESCE : '??' ;
QUESTION : '?' ;
COLON : ':' ;
AT : '@' ;
ARROW : '=>' ;
TRIPLE_EQUAL : '===' ;
EQUAL : '==' ;
ASSIGN : '=' ;
NOT_TRIPLE_EQUAL : '!==' ;
NOT_EQUAL : '!=' ;
ALT_NOT_EQUAL : '<>' ;
NOT : '!' ;
LSHIFT_ASSIGN : '<<=' ;
LSHIFT : '<<' ;
LE : '<=' ;
LT : '<' ;
/**
 * A lone '>' is GT: the shifts are two or three adjacent ones, so that List<List<String>> closes.
 * '>=', '>>=' and '>>>=' are tokens of their own.
 */
GT
    : '>'
      ( ('>' '>' '=') => '>' '>' '=' { $type = URSHIFT_ASSIGN; }
      | ('>' '=') => '>' '=' { $type = RSHIFT_ASSIGN; }
      | '=' { $type = GE; }
      |
      )
    ;
AND : '&&' ;
AND_ASSIGN : '&=' ;
BITAND : '&' ;
OR : '||' ;
OR_ASSIGN : '|=' ;
BITOR : '|' ;
XOR_ASSIGN : '^=' ;
XOR : '^' ;
INC : '++' ;
PLUS_ASSIGN : '+=' ;
PLUS : '+' ;
DEC : '--' ;
MINUS_ASSIGN : '-=' ;
MINUS : '-' ;
STAR_ASSIGN : '*=' ;
STAR : '*' ;
SLASH_ASSIGN : '/=' ;
SLASH : '/' ;
PERCENT_ASSIGN : '%=' ;
PERCENT : '%' ;

fragment DIGIT : '0'..'9' ;

fragment TIME_PART
    : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT
      ( ('.' DIGIT) => '.' DIGIT+ )?
      ( 'z' | (('+' | '-') DIGIT) => ('+' | '-') DIGIT DIGIT (':'? DIGIT DIGIT)? )?
    ;

/** Numbers, and the date, date-time and time literals of queries, checked by DateTimeFormats. */
NUMBER
    : (DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT) =>
      DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT
      ( ('t' DIGIT) => 't' TIME_PART { $type = DATETIME_LITERAL; checkDateTime(); }
      | { $type = DATE_LITERAL; checkDate(); }
      )
    | (DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT) => TIME_PART { $type = TIME_LITERAL; checkTime(); }
    | DIGIT+ { $type = INTEGER_LITERAL; }
      ( ('.' DIGIT) => '.' DIGIT+ { $type = DECIMAL_LITERAL; } )?
      ( ('e' ('+' | '-')? DIGIT) => 'e' ('+' | '-')? DIGIT+ { $type = DOUBLE_LITERAL; } )?
      ( 'l' { $type = LONG_LITERAL; } | 'd' { $type = DOUBLE_LITERAL; } )?
    ;

STRING_LITERAL
    : '\'' ( '\\' ~('\n' | '\r') | ~('\\' | '\'' | '\n' | '\r') )*
      ( '\'' | { tokenError(new LexicalError.UnterminatedString("'")); } )
    ;

IDENTIFIER
    : ('a'..'z' | '_') ('a'..'z' | '0'..'9' | '_')*
      { if (getText().startsWith("_")) tokenError(new LexicalError.InvalidIdentifier(getText())); }
    ;

WS : (' ' | '\t' | '\n' | '\r' | '\f')+ { $channel = HIDDEN; } ;

COMMENT
    : ( '/*' ( ~'*' | ('*' ~'/') => '*' )*
        ( ('*/') => '*/' | { tokenError(new LexicalError.UnterminatedComment("*/")); } )
      | '//' ~('\n' | '\r')*
      ) { $channel = HIDDEN; }
    ;
