/*
 * Renders an interface declaration node back to source text: indent, modifiers, the interface
 * keyword, name, type arguments and an optional extends clause, then the body members and a
 * closing brace. Header printers are fetched from the factory once, at construction. The member
 * printer comes from the factory's nested printer factory rather than this one and is built on
 * each call.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class InterfaceDeclPrinter implements Printer<InterfaceDecl> {
    /**
     * Indent of this factory's level, written before the header and again before the closing brace
     * so both start at the same column.
     */
    private final String indent;
    private final PrinterFactory factory;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Optional<List<Identifier>>> typeArgumentsPrinter;
    private final Printer<Identifier> identifierPrinter;
    private final Printer<Optional<TypeRef>> optionalSuperInterfacePrinter;

    public InterfaceDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        indent = factory.indent();
        modifiersPrinter = factory.modifiersPrinter();
        typeArgumentsPrinter = factory.optionalIdentifiersPrinter();
        identifierPrinter = factory.identifierPrinter();
        // The super interface is optional, and the " extends " argument supplies the keyword that
        // introduces it when present.
        optionalSuperInterfacePrinter = OptionalPrinter
                .create(factory.typeRefPrinter(), "", " extends ", "");
    }

    @Override
    public String print(InterfaceDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(indent);
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("interface");
        builder.append(" ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(typeArgumentsPrinter.print(x.typeArguments, ctx));
        builder.append(optionalSuperInterfacePrinter.print(x.superInterface, ctx));
        builder.append(" {\n");

        // Members are printed by the nested factory's block member printer, with "\n\n" passed as
        // the text between members so consecutive members are split by a blank line.
        Printer<List<BlockMember>> listMemberPrinter = ListPrinter
                .create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        builder.append(listMemberPrinter.print(x.members, ctx));
        // Re-applies this level's indent so the closing brace lines up with the interface header.
        builder.append(indent);

        builder.append("}");
        return builder.toString();
    }
}
