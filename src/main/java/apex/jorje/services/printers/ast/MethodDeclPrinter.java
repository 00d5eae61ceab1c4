/*
 * Renders a method declaration as indent, modifiers, optional return type, name and parenthesized
 * parameters, followed by whatever the factory's optional nested statement printer produces for
 * the body.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class MethodDeclPrinter implements Printer<MethodDecl> {
    private final PrinterFactory factory;
    private final Printer<Optional<TypeRef>> optionalTypeRefPrinter;

    public MethodDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        // The return type is optional, and the " " argument keeps a present type apart from the
        // method name that follows it.
        optionalTypeRefPrinter = OptionalPrinter.create(factory.typeRefPrinter(), "", "", " ");
    }

    @Override
    public String print(MethodDecl x, PrintContext ctx) {
        return factory.indent()
                + factory.modifiersPrinter().print(x.modifiers, ctx)
                + optionalTypeRefPrinter.print(x.type, ctx)
                + factory.identifierPrinter().print(x.name, ctx)
                + "("
                + factory.parameterRefsPrinter().print(x.parameters, ctx)
                + ")"
                + factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
    }
}
