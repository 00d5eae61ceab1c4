/*
 * A switch `when` arm that exposes the statement it runs.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;

interface WhenBlock extends AstNode {
  Statement getBlock();
}
