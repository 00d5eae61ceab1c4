/*
 * Prints a whole SOSL search by concatenating, in a fixed order, the FIND clause and each optional
 * or repeated clause of the search tree. FIND is the one clause printed unconditionally. The IN,
 * RETURNING, division, data-category, USING, LIMIT and update-stats clauses go through optional
 * printers, and the WITH clauses go through a list printer. All delegates are shared singletons
 * obtained when the class loads, and each one is handed the same context.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SearchUsingClause;
import apex.jorje.data.sosl.SearchWithClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.soql.LimitPrinter;
import apex.jorje.services.printers.soql.UpdateStatsOptionsPrinter;

import java.util.List;
import java.util.Optional;

public class SearchPrinter implements Printer<Search> {
    private static final Printer<Search> INSTANCE = new SearchPrinter(
            FindPrinter.get(),
            InPrinter.get(),
            ReturningPrinter.get(),
            WithDivisionPrinter.get(),
            WithDataCategoryPrinter.get(),
            SearchWithPrinter.get(),
            SearchUsingPrinter.get(),
            LimitPrinter.get(),
            UpdateStatsOptionsPrinter.get());

    /**
     * The FIND text starts the output and begins with "FIND " and no leading space, unlike the
     * clauses that follow it.
     */
    private final Printer<FindClause> findPrinter;

    private final Printer<Optional<InClause>> optionalIn;
    private final Printer<Optional<ReturningClause>> optionalReturning;
    private final Printer<Optional<WithDivisionClause>> optionalWithDivision;
    private final Printer<Optional<WithDataCategoryClause>> optionalWithDataCategory;
    private final Printer<Optional<SearchUsingClause>> optionalUsing;
    private final Printer<Optional<LimitClause>> optionalLimit;
    private final Printer<Optional<UpdateStatsClause>> optionalUpdateStatsOption;

    private final Printer<List<SearchWithClause>> listWithClause;

    private SearchPrinter(
            Printer<FindClause> findPrinter,
            Printer<InClause> inClausePrinter,
            Printer<ReturningClause> returningPrinter,
            Printer<WithDivisionClause> withDivisionPrinter,
            Printer<WithDataCategoryClause> withDataCategoryPrinter,
            Printer<SearchWithClause> soslWithClausePrinter,
            Printer<SearchUsingClause> usingPrinter,
            Printer<LimitClause> limitClausePrinter,
            Printer<UpdateStatsClause> updateStatsClausePrinter) {

        this.findPrinter = findPrinter;

        // The " " given to each optional printer separates a clause from the text before it. This
        // is needed because clause printers such as InPrinter and ReturningPrinter start with
        // their keyword and no space.
        optionalIn = OptionalPrinter.create(inClausePrinter, "", " ", "");
        optionalReturning = OptionalPrinter.create(returningPrinter, "", " ", "");
        optionalWithDivision = OptionalPrinter.create(withDivisionPrinter, "", " ", "");
        optionalWithDataCategory = OptionalPrinter.create(withDataCategoryPrinter, "", " ", "");
        optionalUsing = OptionalPrinter.create(usingPrinter, "", " ", "");
        optionalLimit = OptionalPrinter.create(limitClausePrinter, "", " ", "");
        optionalUpdateStatsOption = OptionalPrinter.create(updateStatsClausePrinter, "", " ", "");

        // All strings are empty here because SearchWithPrinter begins each item with " WITH ". Two
        // clauses named a and b therefore print as " WITH a WITH b" with no extra separator.
        listWithClause = ListPrinter.create(soslWithClausePrinter, "", "", "");
    }

    public static Printer<Search> get() {
        return INSTANCE;
    }

    @Override
    public String print(Search x, PrintContext ctx) {
        // Output order follows this expression, not the field order above. For example, the WITH
        // clauses come after the data category clause and before USING, so reordering terms here
        // changes the printed search.
        return findPrinter.print(x.find, ctx) +
                optionalIn.print(x.in, ctx) +
                optionalReturning.print(x.returning, ctx) +
                optionalWithDivision.print(x.division, ctx) +
                optionalWithDataCategory.print(x.dataCategory, ctx) +
                listWithClause.print(x.withs, ctx) +
                optionalUsing.print(x.using, ctx) +
                optionalLimit.print(x.limit, ctx) +
                optionalUpdateStatsOption.print(x.updateStats, ctx);
    }
}
