package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * What methods and variables share: a name, the type that declares them, modifiers and a location.
 */
public interface Member {
    String getName();

    TypeInfo getDefiningType();

    ModifierGroup getModifiers();

    Location getLoc();

    Type getMemberType();

    /**
     * The kinds of members, with the word messages use for each.
     */
    enum Type {
        FIELD("Field"),
        METHOD("Method"),
        PROPERTY("Property"),
        /** A field whose load and store code is supplied, such as an SObject token field. */
        DYNAMIC("Field"),
        /** A local variable or parameter. */
        LOCAL("Variable");

        private final String nameForMessage;

        Type(String nameForMessage) {
            this.nameForMessage = nameForMessage;
        }

        public String getNameForMessage() {
            return nameForMessage;
        }
    }
}
