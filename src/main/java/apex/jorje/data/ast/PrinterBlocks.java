/*
 * Turns modifiers, annotations included, back into Apex source text. print hands a Modifier to the
 * MODIFIER match block, whose annotation case prints each parameter value through
 * ANNOTATION_VALUE, and ANNOTATION_VALUE prints numbers through number so that decimals keep their
 * plain form. Both match blocks are stateless constants, and the single instance from get holds no
 * state of its own.
 */
package apex.jorje.data.ast;

import java.math.BigDecimal;
import java.util.stream.Collectors;

/**
 * Prints syntax nodes that carry no printer of their own back to Apex source.
 */
public final class PrinterBlocks {
    private static final PrinterBlocks INSTANCE = new PrinterBlocks();

    /**
     * Prints one annotation parameter value as it appears in source: strings in single quotes,
     * numbers through number, booleans as true or false, and identifiers bare.
     */
    private static final AnnotationValue.MatchBlock<String> ANNOTATION_VALUE =
            new AnnotationValue.MatchBlock<String>() {
        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            // The value goes between the quotes unchanged, e.g. abc prints as 'abc'.
            return "'" + x.value + "'";
        }

        @Override
        public String _case(AnnotationValue.NumberAnnotationValue x) {
            return number(x.value);
        }

        @Override
        public String _case(AnnotationValue.BooleanAnnotationValue x) {
            return String.valueOf(x.value);
        }

        @Override
        public String _case(AnnotationValue.IdentifierAnnotationValue x) {
            // An identifier value prints as its name with no quotes, so a constant name reads back
            // as a name and not as a string.
            return x.value.getValue();
        }
    };

    /**
     * Maps each modifier kind to its keyword. The sharing modifiers print as two words, and an
     * annotation is rebuilt from its name and parameters.
     */
    private static final Modifier.MatchBlock<String> MODIFIER = new Modifier.MatchBlock<String>() {
        @Override
        public String _case(Modifier.PublicModifier x) {
            return "public";
        }

        @Override
        public String _case(Modifier.PrivateModifier x) {
            return "private";
        }

        @Override
        public String _case(Modifier.ProtectedModifier x) {
            return "protected";
        }

        @Override
        public String _case(Modifier.GlobalModifier x) {
            return "global";
        }

        @Override
        public String _case(Modifier.StaticModifier x) {
            return "static";
        }

        @Override
        public String _case(Modifier.FinalModifier x) {
            return "final";
        }

        @Override
        public String _case(Modifier.AbstractModifier x) {
            return "abstract";
        }

        @Override
        public String _case(Modifier.VirtualModifier x) {
            return "virtual";
        }

        @Override
        public String _case(Modifier.OverrideModifier x) {
            return "override";
        }

        @Override
        public String _case(Modifier.TransientModifier x) {
            return "transient";
        }

        @Override
        public String _case(Modifier.TestMethodModifier x) {
            return "testMethod";
        }

        @Override
        public String _case(Modifier.WebServiceModifier x) {
            return "webService";
        }

        @Override
        public String _case(Modifier.WithSharingModifier x) {
            return "with sharing";
        }

        @Override
        public String _case(Modifier.WithoutSharingModifier x) {
            return "without sharing";
        }

        @Override
        public String _case(Modifier.InheritedSharingModifier x) {
            return "inherited sharing";
        }

        /**
         * Parameters are separated by spaces, e.g. "@InvocableMethod(label='x' description='y')".
         */
        @Override
        public String _case(Modifier.Annotation x) {
            // An empty parameter list adds nothing, so no empty parentheses appear. A parameter
            // without a name prints as its value alone; e.g. an annotation Foo with one unnamed
            // string parameter x prints as @Foo('x').
            return "@" + x.name.getValue() + (x.parameters.isEmpty() ? "" : x.parameters.stream()
                    .map(p -> p.name.map(name -> name.getValue() + "=").orElse("") + p.value.match(ANNOTATION_VALUE))
                    .collect(Collectors.joining(" ", "(", ")")));
        }
    };

    private PrinterBlocks() {
    }

    public static PrinterBlocks get() {
        return INSTANCE;
    }

    /**
     * A literal value as written: a decimal in plain notation with its scale (0.0000001, not
     * 1E-7, which would read back as a Double), anything else, null too, by String.valueOf.
     */
    public static String number(Object value) {
        // toPlainString never uses an exponent, e.g. new BigDecimal("1E+3") prints as 1000; every
        // other value goes through String.valueOf unchanged.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    /**
     * The modifier as written, e.g. "public", "with sharing", "@IsTest",
     * "@RestResource(urlMapping='/x')".
     */
    public String print(Modifier modifier) {
        // match calls the MODIFIER case for the modifier's own class, so the text depends on the
        // kind and not on the static type.
        return modifier.match(MODIFIER);
    }
}
