package apex.jorje.services.printers.ast;

import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints a present value between a prefix and a suffix, and a fixed text for an absent one. With
 * "", " extends " and "", an absent superclass prints nothing and Foo prints " extends Foo".
 */
public class OptionalPrinter<T> implements Printer<Optional<T>> {
    private final Printer<T> printer;
    private final String whenAbsent;
    private final String prefix;
    private final String suffix;

    private OptionalPrinter(Printer<T> printer, String whenAbsent, String prefix, String suffix) {
        this.printer = printer;
        this.whenAbsent = whenAbsent;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> Printer<Optional<T>> create(Printer<T> printer, String whenAbsent, String prefix, String suffix) {
        return new OptionalPrinter<>(printer, whenAbsent, prefix, suffix);
    }

    @Override
    public String print(Optional<T> x, PrintContext ctx) {
        return x.map(value -> prefix + printer.print(value, ctx) + suffix).orElse(whenAbsent);
    }
}
