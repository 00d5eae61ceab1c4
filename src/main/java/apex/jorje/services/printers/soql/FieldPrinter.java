/*
 * Prints a selected field that may be wrapped in up to two function names. It picks a format
 * template according to which names are present and fills it with the two optional names and the
 * field.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.Optional;

public class FieldPrinter implements Printer<Field> {
    private static final Printer<Field> INSTANCE
        = new FieldPrinter(IdentifierPrinter.get(), FieldIdentifierPrinter.get());

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<Optional<Identifier>> optionalIdentifier;

    private FieldPrinter(
        Printer<Identifier> identifierPrinter,
        Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.optionalIdentifier = OptionalPrinter.create(identifierPrinter, "", "", "");
    }

    public static Printer<Field> get() {
        return INSTANCE;
    }

    @Override
    public String print(Field x, PrintContext ctx) {
        // With both names present, f1, f2 and field x give f1(f2(x)). With only function1, the
        // absent function2 prints empty, giving f1(x). When function1 is absent the template adds
        // no parentheses at all, and with both names absent only the field text remains.
        String template = x.function1.map(i1 -> x.function2.map(i2 -> "%s(%s(%s))").orElse("%s%s(%s)")).orElse("%s%s%s");
        return String.format(
            template,
            optionalIdentifier.print(x.function1, ctx),
            optionalIdentifier.print(x.function2, ctx),
            fieldIdentifierPrinter.print(x.field, ctx));
    }
}
