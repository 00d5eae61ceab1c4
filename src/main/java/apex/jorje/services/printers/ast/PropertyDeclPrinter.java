/*
 * Renders a property declaration as indent, modifiers, type and name, followed by a braced body
 * holding the optional getter and setter. Printers for the header parts are cached from this
 * factory at construction. The accessors use printers built on each call from the nested factory.
 * This level's indent precedes the closing brace.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class PropertyDeclPrinter implements Printer<PropertyDecl> {
    private final PrinterFactory factory;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final String indent;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public PropertyDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        modifiersPrinter = factory.modifiersPrinter();
        indent = factory.indent();
        typeRefPrinter = factory.typeRefPrinter();
        identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(PropertyDecl x, PrintContext ctx) {
        // Getter and setter printers are rebuilt from the nested factory on each call, and the
        // empty wrapping strings add nothing around the accessor text, so line breaks come from
        // the accessor printers.
        Printer<Optional<PropertyGetter>> optionalGetterPrinter = OptionalPrinter
                .create(factory.nestedPrinterFactory().propertyGetterPrinter(), "", "", "");
        Printer<Optional<PropertySetter>> optionalSetterPrinter = OptionalPrinter
                .create(factory.nestedPrinterFactory().propertySetterPrinter(), "", "", "");

        return indent
                + modifiersPrinter.print(x.modifiers, ctx)
                + typeRefPrinter.print(x.type, ctx)
                + " "
                + identifierPrinter.print(x.name, ctx)
                + " {\n"
                + optionalGetterPrinter.print(x.getter, ctx)
                + optionalSetterPrinter.print(x.setter, ctx)
                + indent
                + "}";
    }
}
