/*
 * Prints a DISTANCE call made of the field, a GEOLOCATION argument and the unit in single quotes.
 * The location is either a latitude and longitude pair or a colon bind expression. A pair has each
 * value printed by the number printer and the two joined by a comma. A bind expression goes
 * through the colon printer and is therefore registered with the print context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Geolocation;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class DistanceFunctionExprPrinter implements Printer<DistanceFunctionExpr> {
    private static final Printer<DistanceFunctionExpr> INSTANCE
        = new DistanceFunctionExprPrinter(FieldIdentifierPrinter.get(), NumberClausePrinter.get(), ColonExprPrinter.get());

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<NumberClause> numberClausePrinter;
    private final Printer<ColonExpr> colonExprPrinter;

    private DistanceFunctionExprPrinter(
        Printer<FieldIdentifier> fieldIdentifierPrinter,
        Printer<NumberClause> numberClausePrinter,
        Printer<ColonExpr> colonExprPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.numberClausePrinter = numberClausePrinter;
        this.colonExprPrinter = colonExprPrinter;
    }

    public static Printer<DistanceFunctionExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(DistanceFunctionExpr x, PrintContext ctx) {
        // The match block is created per call so that its cases can reach ctx.
        String location = x.location.match(new Geolocation.MatchBlock<String>() {
            @Override
            public String _case(Geolocation.GeolocationLiteral x) {
                return (numberClausePrinter.print(x.latitude, ctx) + ", " + numberClausePrinter.print(x.longitude, ctx));
            }

            @Override
            public String _case(Geolocation.GeolocationExpr x) {
                return colonExprPrinter.print(x.expr, ctx);
            }
        });
        // If the field prints as f, the latitude and longitude as 1 and 2, and the unit is mi, the
        // output is DISTANCE(f, GEOLOCATION(1, 2), 'mi'); the unit is placed between the quotes as
        // is.
        return "DISTANCE("
            + fieldIdentifierPrinter.print(x.field, ctx) + ", "
            + "GEOLOCATION(" + location + "), "
            + "'" + x.unit + "')";
    }
}
