/*
 * Renders a new-object expression by matching on its variant: collection constructors with an
 * optional argument, collection literals in braces, key-value construction and standard
 * construction. The type arguments of every collection case go through one shared list printer
 * that wraps them in angle brackets. All nested expressions go through the factory's expression
 * printer.
 */
package apex.jorje.services.printers.ast;

import apex.common.base.MoreStrings;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class NewObjectPrinter implements Printer<NewObject> {
    private final PrinterFactory factory;
    private final Printer<Expr> exprPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Optional<Expr>> optionalExpr;
    private final Printer<List<TypeRef>> typeListPrinter;
    private final Printer<List<NameValueParameter>> sObjectParameterListPrinter;

    public NewObjectPrinter(PrinterFactory factory) {
        this.factory = factory;
        exprPrinter = factory.exprPrinter();
        typeRefPrinter = factory.typeRefPrinter();
        // The collection argument is optional, and the empty wrapping strings add nothing around
        // it because each case writes its own parentheses.
        optionalExpr = OptionalPrinter.create(exprPrinter, "", "", "");
        // Type arguments are joined with ", " inside angle brackets, so two types A and B become
        // "<A, B>".
        typeListPrinter = ListPrinter.create(typeRefPrinter, ", ", "<", ">");
        sObjectParameterListPrinter = ListPrinter.create(factory.nameValueParameter(), ", ", "(", ")");
    }

    @Override
    public String print(NewObject x, PrintContext ctx) {
        return x.match(new NewObject.MatchBlock<String>() {
            @Override
            public String _case(NewObject.NewListInit x) {
                // Example: a List of type A built from expression e prints as "List<A>(e)".
                return "List" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(NewObject.NewListLiteral x) {
                // The literal's values are printed by the factory's expression list printer and
                // wrapped in curly braces instead of parentheses.
                return "List" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values, ctx) + "}";
            }

            @Override
            public String _case(NewObject.NewSetInit x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(NewObject.NewSetLiteral x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values, ctx) + "}";
            }

            @Override
            public String _case(NewObject.NewMapInit x) {
                return "Map" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(NewObject.NewMapLiteral x) {
                // Each pair becomes "key => value", and the collector joins the pairs with a comma
                // and space inside curly braces, giving for example "Map<K, V>{a => 1, b => 2}".
                return "Map" + typeListPrinter.print(x.types, ctx) + x.pairs.stream().map(keyValue -> exprPrinter.print(keyValue.key, ctx) + " => " + exprPrinter.print(keyValue.value, ctx)).collect(MoreStrings.ON_COMMA_AND_SPACE_ENCLOSING_CURLY_BRACES);
            }

            @Override
            public String _case(NewObject.NewKeyValue x) {
                // The type is followed directly by parenthesized name = value pairs joined with ",
                // ", for example "T(a = 1, b = 2)".
                return typeRefPrinter.print(x.type, ctx) + sObjectParameterListPrinter.print(x.keyValues, ctx);
            }

            @Override
            public String _case(NewObject.NewStandard x) {
                // A standard constructor call writes the type and then the positional arguments
                // from the factory's expression list printer inside parentheses.
                return typeRefPrinter.print(x.type, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters, ctx) + ")";
            }

        });
    }
}
