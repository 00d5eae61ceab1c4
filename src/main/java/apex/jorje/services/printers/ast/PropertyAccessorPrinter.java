/*
 * Prints a property's get or set accessor through one generic class: the two factory methods
 * supply the keyword and lambdas that read the accessor's modifiers and optional body, and print
 * puts indent, modifiers, keyword and body together.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Prints a property getter or setter on a line of its own at this factory's indent, e.g. "get;" or
 * "private set {" ... "}", ending with a newline.
 */
public class PropertyAccessorPrinter<T> implements Printer<T> {
    private final String indent;
    private final String keyword;
    private final Function<T, List<Modifier>> modifiers;
    private final Function<T, Optional<Stmnt>> stmnt;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Optional<Stmnt>> bodyPrinter;

    /**
     * Captures the factory's indent and printers once, so the printer prints at the level of the
     * factory that built it.
     */
    private PropertyAccessorPrinter(
            PrinterFactory factory,
            String keyword,
            Function<T, List<Modifier>> modifiers,
            Function<T, Optional<Stmnt>> stmnt) {
        this.indent = factory.indent();
        this.keyword = keyword;
        this.modifiers = modifiers;
        this.stmnt = stmnt;
        this.modifiersPrinter = factory.modifiersPrinter();
        this.bodyPrinter = factory.optionalNestedStmntPrinter();
    }

    public static Printer<PropertyGetter> getter(PrinterFactory factory) {
        return new PropertyAccessorPrinter<>(factory, "get", x -> x.modifiers, x -> x.stmnt);
    }

    public static Printer<PropertySetter> setter(PrinterFactory factory) {
        return new PropertyAccessorPrinter<>(factory, "set", x -> x.modifiers, x -> x.stmnt);
    }

    @Override
    public String print(T x, PrintContext ctx) {
        Optional<Stmnt> body = stmnt.apply(x);
        // The space goes in only before a present body, and the body's trailing space or newline
        // is stripped so exactly one newline ends the line; a getter with no modifiers and no body
        // at indent "  " prints "  get;\n".
        return indent
                + modifiersPrinter.print(modifiers.apply(x), ctx)
                + keyword
                + (body.isPresent() ? " " : "")
                + bodyPrinter.print(body, ctx).stripTrailing()
                + "\n";
    }
}
