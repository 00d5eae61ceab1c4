/*
 * Stateless singleton printer for a single modifier, plus a shared list printer that joins several
 * modifiers with spaces; each modifier's text comes from PrinterBlocks.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PrinterBlocks;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class ModifierPrinter implements Printer<Modifier> {
    private static final Printer<Modifier> MODIFIER_PRINTER = new ModifierPrinter();
    /**
     * Declared after MODIFIER_PRINTER, so static initialization order hands it an already built
     * instance; the trailing " " argument keeps the last modifier apart from the following text.
     */
    private static final Printer<List<Modifier>> MODIFIERS_PRINTER = ListPrinter
            .create(MODIFIER_PRINTER, " ", "", " ");

    private ModifierPrinter() {
    }

    public static Printer<Modifier> getModifier() {
        return MODIFIER_PRINTER;
    }

    public static Printer<List<Modifier>> getModifiers() {
        return MODIFIERS_PRINTER;
    }

    @Override
    public String print(Modifier x, PrintContext ctx) {
        return PrinterBlocks.get().print(x);
    }
}
