package apex.jorje.semantic.symbol.type;

/**
 * The broad kind of a type, which decides conversions, boxing and the rules of built-in
 * operations.
 */
public enum BasicType {
    APEX_OBJECT,
    BLOB,
    BOOLEAN,
    DATE,
    DATE_TIME,
    DECIMAL,
    DOUBLE,
    FLOW_INTERVIEW,
    ID,
    INTEGER,
    JAVA,
    LIST,
    LIST_ITERATOR,
    LONG,
    MAP,
    SET,
    SOBJECT,
    STRING,
    TIME,
    VF_COMPONENT,
    VOID;

    /**
     * Classes, interfaces and enums, whether written in Apex or built in.
     */
    public boolean isApexObject() {
        return this == APEX_OBJECT;
    }

    /**
     * The primitive value kinds (numbers, text, ids, dates, times, blobs, booleans) and void.
     */
    public boolean isScalarOrVoid() {
        switch (this) {
            case BLOB:
            case BOOLEAN:
            case DATE:
            case DATE_TIME:
            case DECIMAL:
            case DOUBLE:
            case ID:
            case INTEGER:
            case LONG:
            case STRING:
            case TIME:
            case VOID:
                return true;
            default:
                return false;
        }
    }
}
