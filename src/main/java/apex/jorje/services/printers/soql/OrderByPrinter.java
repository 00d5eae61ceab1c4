/*
 * Renders an ORDER BY clause by printing each entry with the sub-printer for its kind and
 * appending that entry's optional direction and nulls order. A field goes to the field printer and
 * a DISTANCE call to the distance printer. The entries are then joined with commas after the
 * keyword. Both sub-printers are fixed when the instance is built, and both entry kinds share the
 * static order helper, so their suffixes print identically.
 */
package apex.jorje.services.printers.soql;

import apex.common.base.MoreStrings;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.OrderDirection;
import apex.jorje.data.soql.OrderNull;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints "ORDER BY" and its entries joined by ", ", each with an optional direction and nulls
 * order, e.g. "ORDER BY Name DESC NULLS LAST, Id".
 */
public class OrderByPrinter implements Printer<OrderByClause> {
    private static final Printer<OrderByClause> INSTANCE =
            new OrderByPrinter(FieldPrinter.get(), DistanceFunctionExprPrinter.get());

    private final Printer<Field> fieldPrinter;
    private final Printer<DistanceFunctionExpr> distancePrinter;

    private OrderByPrinter(Printer<Field> fieldPrinter, Printer<DistanceFunctionExpr> distancePrinter) {
        this.fieldPrinter = fieldPrinter;
        this.distancePrinter = distancePrinter;
    }

    public static Printer<OrderByClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(OrderByClause x, PrintContext ctx) {
        // A new match block is made per entry so that its cases can capture ctx for the
        // sub-printers.
        return "ORDER BY " + x.exprs.stream().map(expr -> expr.match(new OrderByExpr.MatchBlock<String>() {
            @Override
            public String _case(OrderByExpr.OrderByValue x) {
                return fieldPrinter.print(x.field, ctx) + order(x.direction, x.nulls);
            }

            @Override
            public String _case(OrderByExpr.OrderByDistance x) {
                return distancePrinter.print(x.distance, ctx) + order(x.direction, x.nulls);
            }
        })).collect(MoreStrings.ON_COMMA_AND_SPACE);
    }

    /**
     * Each present part is printed in its string form after one space, and an absent part adds
     * nothing. Direction DESC with no nulls order gives " DESC", and both absent give "".
     */
    private static String order(Optional<OrderDirection> direction, Optional<OrderNull> nulls) {
        return direction.map(d -> " " + d).orElse("") + nulls.map(n -> " " + n).orElse("");
    }
}
