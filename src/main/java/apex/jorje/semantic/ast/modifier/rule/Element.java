package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.UnitType;

import java.util.Locale;

/**
 * The kind of declaration a modifier is written on; it prints as a lower-case word in messages.
 * VARIABLE is a local variable, which has no rule context.
 */
public enum Element {
    CLASS, INTERFACE, ENUM, TRIGGER, METHOD, FIELD, PROPERTY, VARIABLE;

    /**
     * The element of a type declaration; an anonymous block counts as a class.
     */
    static Element of(UnitType unitType) {
        switch (unitType) {
            case INTERFACE:
                return INTERFACE;
            case ENUM:
                return ENUM;
            case TRIGGER:
                return TRIGGER;
            default:
                return CLASS;
        }
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
