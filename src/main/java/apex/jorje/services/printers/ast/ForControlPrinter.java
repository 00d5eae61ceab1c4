package apex.jorje.services.printers.ast;

import apex.common.base.MoreStrings;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class ForControlPrinter implements Printer<ForControl> {
    private final PrinterFactory factory;
    private final Printer<TypeRef> typeRefPrinter;

    public ForControlPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.typeRefPrinter = factory.typeRefPrinter();
    }

    @Override
    public String print(ForControl x, PrintContext ctx) {
        // The " " prefix gives the spacing after each semicolon, e.g. "Integer i = 0; i < n; i++".
        Printer<Optional<Expr>> optionalExpr = OptionalPrinter.create(factory.exprPrinter(), "", " ", "");
        return x.match(new ForControl.MatchBlock<String>() {
            @Override
            public String _case(ForControl.EnhancedForControl x) {
                StringBuilder builder = new StringBuilder();
                builder.append(typeRefPrinter.print(x.type, ctx)).append(" ");
                // The assert only fires with assertions enabled. Otherwise get() on an empty expr
                // throws NoSuchElementException.
                assert x.init.expr.isPresent() : "this should not be empty";
                builder.append(factory.identifiersPrinter().print(x.init.name, ctx))
                        .append(" : ").append(factory.exprPrinter().print(x.init.expr.get(), ctx));
                return builder.toString();
            }

            @Override
            public String _case(ForControl.CStyleForControl x) {
                StringBuilder builder = new StringBuilder();
                // Initialisers take a " = " prefix, so the output is "name = value".
                Printer<Optional<Expr>> assignmentOptionalExpr = OptionalPrinter.create(factory.exprPrinter(), "", " = ", "");
                // A declared type is written once and shared by all initialisers, which are joined
                // by commas.
                x.inits.ifPresent( value -> {
                    value.type.ifPresent(type ->
                            builder.append(typeRefPrinter.print(type, ctx)).append(" ")
                    );
                    builder.append(value.inits.stream().map( init -> {
                        return factory.identifiersPrinter().print(init.name, ctx)
                                + assignmentOptionalExpr.print(init.expr, ctx);
                    }).collect(MoreStrings.ON_COMMA_AND_SPACE));
                });

                // Both semicolons are always written, whatever parts are absent. Neither the "for"
                // keyword nor the parentheses are printed here.
                builder.append(";");
                builder.append(optionalExpr.print(x.condition, ctx));
                builder.append(";");
                builder.append(optionalExpr.print(x.control, ctx));
                return builder.toString();
            }
        });
    }
}
