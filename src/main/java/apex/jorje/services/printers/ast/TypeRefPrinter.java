/*
 * Singleton printer that renders a type reference through String.valueOf, so the output is the
 * TypeRef's toString result and a null reference prints as "null".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class TypeRefPrinter implements Printer<TypeRef> {
    private static final Printer<TypeRef> INSTANCE = new TypeRefPrinter();

    private TypeRefPrinter() {
    }

    public static Printer<TypeRef> get() {
        return INSTANCE;
    }

    @Override
    public String print(TypeRef typeRef, PrintContext ctx) {
        return String.valueOf(typeRef);
    }
}
