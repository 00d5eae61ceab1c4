package apex.jorje.semantic.ast.expression;

/**
 * What precedes a name in a reference: nothing (a local, or a member of the current type through
 * an implicit this), a type name, or an object expression.
 */
public enum IdentifierContext {
  NONE,
  STATIC,
  OBJECT
}
