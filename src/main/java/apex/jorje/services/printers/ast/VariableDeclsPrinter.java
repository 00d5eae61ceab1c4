/*
 * Prints a variable declaration statement: indent, modifiers, the shared type, a space, the
 * declared variables joined by commas, and a final semicolon.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;

public class VariableDeclsPrinter implements Printer<VariableDecls> {
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final PrinterFactory factory;

    public VariableDeclsPrinter(PrinterFactory factory) {
        this.factory = factory;
        modifiersPrinter = factory.modifiersPrinter();
        typeRefPrinter = factory.typeRefPrinter();
    }

    @Override
    public String print(VariableDecls x, PrintContext ctx) {
        // Built on each call from the factory's variable declaration printer. Declarators are
        // joined with ", " and share the single type, so two declarators x and y under type T give
        // "T x, y;" after the indent and modifiers.
        Printer<List<VariableDecl>> variableDeclListPrinter = ListPrinter
                .create(factory.variableDeclPrinter(), ", ", "", "");
        return factory.indent()
                + modifiersPrinter.print(x.modifiers, ctx)
                + typeRefPrinter.print(x.type, ctx)
                + " "
                + variableDeclListPrinter.print(x.decls, ctx)
                + ";";
    }
}
