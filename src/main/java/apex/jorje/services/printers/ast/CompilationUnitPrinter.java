package apex.jorje.services.printers.ast;

import apex.common.base.MoreStrings;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;

/**
 * Dispatches on the kind of unit. Only triggers are laid out here; declaration units delegate to
 * the matching type printer.
 */
public class CompilationUnitPrinter implements Printer<CompilationUnit> {
    private final PrinterFactory factory;

    private final Printer<Identifier> identifierPrinter;

    public CompilationUnitPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(CompilationUnit x, PrintContext ctx) {
        return x.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                StringBuilder builder = new StringBuilder();
                builder.append(factory.indent());
                builder.append("trigger ");
                builder.append(identifierPrinter.print(x.name, ctx));
                builder.append(" on ");
                builder.append(factory.identifiersPrinter().print(x.target, ctx));
                builder.append(" ");
                // "bulk " goes after the target and before the usages, as in "trigger T on X bulk
                // (...)".
                builder.append(x.isBulk ? "bulk " : "");
                // Usages are rendered with their own toString, not through a printer.
                builder.append(
                        x.usages.stream().map(Object::toString).collect(MoreStrings.ON_COMMA_AND_SPACE_ENCLOSING_PARENTHESISES)
                );
                builder.append(" {\n");

                // Trigger members are separated by a single newline, unlike class members, which
                // get a blank line between them.
                Printer<List<BlockMember>> listMemberPrinter =
                        ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "", "\n");
                builder.append(listMemberPrinter.print(x.members, ctx));
                builder.append(factory.indent());
                builder.append("}");
                return builder.toString();
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit x) {
                // Uses the current-level factory rather than the nested one. There are no braces
                // or indent around the block and no trailing newline.
                return ListPrinter.create(factory.blockMemberPrinter(), "\n", "", "").print(x.members, ctx);
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InvalidDeclUnit x) {
                // A fixed placeholder is written in place of any source text.
                return "invalid decl unit";
            }
        });
    }
}
