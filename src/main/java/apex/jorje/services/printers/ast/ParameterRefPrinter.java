/*
 * Prints one formal parameter as modifiers, type, a space and the name, using printers injected
 * through the constructor rather than taken from a factory.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class ParameterRefPrinter implements Printer<ParameterRef> {
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public ParameterRefPrinter(Printer<List<Modifier>> modifiersPrinter, Printer<TypeRef> typeRefPrinter, Printer<Identifier> identifierPrinter) {
        this.typeRefPrinter = typeRefPrinter;
        this.modifiersPrinter = modifiersPrinter;
        this.identifierPrinter = identifierPrinter;
    }

    @Override
    public String print(ParameterRef x, PrintContext ctx) {
        // No space is added between the modifiers and the type here, so any separation must come
        // from the modifiers printer; the shared list in ModifierPrinter passes a trailing " " for
        // this.
        return modifiersPrinter.print(x.getModifiers(), ctx)
                + typeRefPrinter.print(x.getType(), ctx)
                + " "
                + identifierPrinter.print(x.getName(), ctx);
    }
}
