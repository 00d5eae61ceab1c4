package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Stateless singleton that prints an identifier's raw value. The dotted and comma list printers
 * are built once from it.
 */
public class IdentifierPrinter implements Printer<Identifier> {

    private static final Printer<Identifier> INSTANCE = new IdentifierPrinter();
    private static final Printer<List<Identifier>> DOTTED_INSTANCE = ListPrinter.create(INSTANCE, ".", "", "");
    private static final Printer<List<Identifier>> COMMA_INSTANCE = ListPrinter.create(INSTANCE, ", ", "", "");

    /**
     * The constructor is private; obtain the instances through get(), getDotted() or getComma().
     */
    private IdentifierPrinter() {
    }

    public static Printer<Identifier> get() {
        return INSTANCE;
    }

    public static Printer<List<Identifier>> getDotted() {
        return DOTTED_INSTANCE;
    }

    public static Printer<List<Identifier>> getComma() {
        return COMMA_INSTANCE;
    }

    @Override
    public String print(Identifier x, PrintContext ctx) {
        return x.getValue();
    }
}
