/*
 * Chooses which grammar rule runs on a prepared parser to produce a CompilationUnit.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

interface ParserWorker {

  CompilationUnit parse(ApexParser parser);
}
