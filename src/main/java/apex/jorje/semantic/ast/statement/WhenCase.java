/*
 * One case label of a `when` arm, exposing its type and value.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface WhenCase extends AstNode {
  TypeInfo getType();

  Object getValue();
}
