/*
 * Prints a name-value pair as the name's raw value, " = ", then the value rendered by the
 * factory's expression printer, as used for key-value constructor arguments.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class NameValueParameterPrinter implements Printer<NameValueParameter> {
    private final PrinterFactory factory;

    public NameValueParameterPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(NameValueParameter x, PrintContext ctx) {
        return x.name.getValue() + " = " + factory.exprPrinter().print(x.value, ctx);
    }
}
