/*
 * Prints an UPDATE clause from the options' enum constant names in list order, e.g. "UPDATE
 * VIEWSTAT" for a single option.
 */
package apex.jorje.services.printers.soql;

import apex.common.base.MoreStrings;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints "UPDATE" and the options joined by ", ", e.g. "UPDATE TRACKING, VIEWSTAT".
 */
public class UpdateStatsOptionsPrinter implements Printer<UpdateStatsClause> {
    private static final Printer<UpdateStatsClause> INSTANCE = new UpdateStatsOptionsPrinter();

    private UpdateStatsOptionsPrinter() {
    }

    public static Printer<UpdateStatsClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(UpdateStatsClause x, PrintContext ctx) {
        // Enum::name is final, unlike toString, so the printed word is always the constant as
        // declared.
        return "UPDATE " + x.options.stream().map(Enum::name).collect(MoreStrings.ON_COMMA_AND_SPACE);
    }
}
