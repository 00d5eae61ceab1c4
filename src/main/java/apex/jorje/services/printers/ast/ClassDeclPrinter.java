package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

/**
 * Prints a class header, then its members, then a closing brace at the same indent as the header.
 */
public class ClassDeclPrinter implements Printer<ClassDecl> {
    private final String indent;
    private final PrinterFactory factory;

    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Optional<List<Identifier>>> typeArgumentsPrinter;
    private final Printer<Identifier> identifierPrinter;
    private final Printer<Optional<TypeRef>> optionalSuperClassPrinter;
    private final Printer<List<TypeRef>> listInterfacePrinter;

    public ClassDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.indent = factory.indent();

        this.modifiersPrinter = factory.modifiersPrinter();
        this.typeArgumentsPrinter = factory.optionalIdentifiersPrinter();
        this.identifierPrinter = factory.identifierPrinter();
        // The " extends " and " implements " prefixes belong to the wrapping printers, so they are
        // emitted only alongside the superclass or interface text.
        this.optionalSuperClassPrinter = OptionalPrinter.create(factory.typeRefPrinter(), "", " extends ", "");
        this.listInterfacePrinter = ListPrinter.create(factory.typeRefPrinter(), ", ", " implements ", "");
    }

    @Override
    public String print(ClassDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(indent);
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("class");
        builder.append(" ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(typeArgumentsPrinter.print(x.typeArguments, ctx));
        builder.append(optionalSuperClassPrinter.print(x.superClass, ctx));
        builder.append(listInterfacePrinter.print(x.interfaces, ctx));
        builder.append(" {\n");

        // Members print through the nested factory, so they sit one level deeper than the braces.
        // "\n\n" leaves a blank line between members, and the "\n" suffix ends the last member
        // before the closing brace. This printer is rebuilt on every call.
        Printer<List<BlockMember>> listMemberPrinter =
                ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        builder.append(listMemberPrinter.print(x.members, ctx));
        builder.append(indent);
        builder.append("}");
        return builder.toString();
    }
}
