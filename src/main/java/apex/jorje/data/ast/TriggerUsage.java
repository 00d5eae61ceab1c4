package apex.jorje.data.ast;

/**
 * A trigger event; toString gives its source text, e.g. "before insert".
 */
public enum TriggerUsage {
    BEFORE_INSERT("before insert"),
    BEFORE_UPDATE("before update"),
    BEFORE_DELETE("before delete"),
    BEFORE_UNDELETE("before undelete"),
    AFTER_INSERT("after insert"),
    AFTER_UPDATE("after update"),
    AFTER_DELETE("after delete"),
    AFTER_UNDELETE("after undelete");

    private final String text;

    TriggerUsage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
