package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.stream.Collectors;

public class EnumDeclPrinter implements Printer<EnumDecl> {
    private final PrinterFactory factory;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Identifier> identifierPrinter;

    public EnumDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.modifiersPrinter = factory.modifiersPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(EnumDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(factory.indent());
        builder.append(modifiersPrinter.print(x.modifiers, ctx)).append("enum ").append(identifierPrinter.print(x.name, ctx))
                .append(" {\n");
        // Each constant goes on its own line at the nested indent. Joining with ",\n" leaves no
        // comma after the last one, e.g. "  A,\n  B".
        String enums = x.members.stream()
                .map(identifier -> factory.nestedPrinterFactory().indent() + factory.identifierPrinter().print(identifier, ctx))
                .collect(Collectors.joining(",\n"));
        // The newline is added only when there are constants, so an empty enum closes directly as
        // "enum E {\n}".
        builder.append(enums).append(enums.isEmpty() ? "" : "\n");
        builder.append(factory.indent());
        builder.append("}");


        return builder.toString();
    }
}
