/*
 * Prints a list by passing each element to a single element printer with the same context, then
 * joining the results with a separator, a leading string and a trailing string.
 */
package apex.jorje.services.printers;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class ListPrinter<T> implements Printer<List<T>> {
    private final Printer<T> elementPrinter;
    private final Collector<CharSequence, ?, String> joiner;

    private ListPrinter(Printer<T> elementPrinter, String separator, String nonEmptyPredecessor, String nonEmptyTrailer) {
        this.elementPrinter = elementPrinter;
        this.joiner = Collectors.joining(separator, nonEmptyPredecessor, nonEmptyTrailer);
    }

    public static <T> Printer<List<T>> create(Printer<T> elementPrinter, String separator, String nonEmptyPredecessor, String nonEmptyTrailer) {
        return new ListPrinter<>(elementPrinter, separator, nonEmptyPredecessor, nonEmptyTrailer);
    }

    @Override
    public String print(List<T> elements, PrintContext ctx) {
        // An empty list returns "" instead of the bare prefix and suffix that Collectors.joining
        // would give. With separator ", ", prefix "(" and suffix ")", [a, b] prints as (a, b) and
        // [] prints as nothing.
        return !elements.isEmpty() ?
                elements.stream()
                        .map(e -> elementPrinter.print(e, ctx))
                        .collect(joiner)
                : "";
    }
}
