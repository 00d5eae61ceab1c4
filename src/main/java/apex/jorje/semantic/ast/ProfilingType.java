package apex.jorje.semantic.ast;

/**
 * The kind of code a method is reported as when execution is profiled.
 */
public enum ProfilingType {
    METHOD,
    CONSTRUCTOR,
    PROPERTY
}
