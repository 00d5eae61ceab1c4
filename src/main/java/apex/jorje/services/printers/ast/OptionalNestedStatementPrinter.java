/*
 * Prints the body that follows a header such as a method signature. A block is opened on the same
 * line, and its statements are written one per line with the next level's statement printer. Any
 * other statement is put on a line of its own, and an absent body becomes ";\n".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class OptionalNestedStatementPrinter implements Printer<Optional<Stmnt>> {
    private final String indent;
    private final PrinterFactory currentLevelPrinterFactory;

    public OptionalNestedStatementPrinter(PrinterFactory factory) {
        this.currentLevelPrinterFactory = factory;
        this.indent = factory.indent();
    }

    @Override
    public String print(Optional<Stmnt> stmnt, PrintContext ctx) {
        return stmnt.map(value -> {
            // Fetched only when a statement is present; the nested factory supplies the printer
            // for the deeper level.
            Printer<Stmnt> nextLevelPrinter = currentLevelPrinterFactory.nestedPrinterFactory().stmntPrinter();
            return value.match(new Stmnt.MatchBlockWithDefault<String>() {

                @Override
                public String _case(Stmnt.BlockStmnt x) {
                    StringBuilder builder = new StringBuilder("{\n");
                    for (Stmnt stmnt : x.stmnts) {
                        builder.append(nextLevelPrinter.print(stmnt, ctx));
                        builder.append("\n");
                    }
                    // The closing brace uses this level's indent so it aligns with the header, and
                    // it keeps a trailing space.
                    builder.append(indent).append("} ");
                    return builder.toString();
                }

                @Override
                protected String _default(Stmnt x) {
                    return "\n" + nextLevelPrinter.print(x, ctx) + "\n";
                }
            });
        }).orElse(";\n");
    }
}
