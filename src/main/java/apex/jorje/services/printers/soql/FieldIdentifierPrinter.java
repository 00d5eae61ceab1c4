/*
 * Prints a possibly qualified field name by printing the optional entity part, followed by a dot
 * when that part is present, and then the field identifier.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.Optional;

public class FieldIdentifierPrinter implements Printer<FieldIdentifier> {
    private static final Printer<FieldIdentifier> INSTANCE
        = new FieldIdentifierPrinter(IdentifierPrinter.get());

    private final Printer<Identifier> identifierPrinter;
    private final Printer<Optional<FieldIdentifier>> optionalFieldIdentifier;

    private FieldIdentifierPrinter(
        Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
        // Passing this makes the printer recursive, because the entity is itself a
        // FieldIdentifier. An entity holding entity a and field b, with field c, prints a. then b.
        // then c, giving a.b.c, while an absent entity adds nothing.
        this.optionalFieldIdentifier = OptionalPrinter.create(this, "", "", ".");
    }

    public static Printer<FieldIdentifier> get() {
        return INSTANCE;
    }

    @Override
    public String print(FieldIdentifier x, PrintContext ctx) {
        return optionalFieldIdentifier.print(x.entity, ctx)
            + identifierPrinter.print(x.field, ctx);
    }
}
