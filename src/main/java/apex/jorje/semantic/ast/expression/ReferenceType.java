package apex.jorje.semantic.ast.expression;

/**
 * How a referenced name is used: read, written, called as a method, or only named (e.g. a type
 * looked up by its parts).
 */
public enum ReferenceType {
  LOAD,
  STORE,
  METHOD,
  NONE
}
