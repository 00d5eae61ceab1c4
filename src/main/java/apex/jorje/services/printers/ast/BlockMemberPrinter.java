package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints one member of a class, trigger or anonymous block by dispatching on its variant. The
 * method, field and property printers are fetched once in the constructor; the others are looked
 * up from the factory on each call.
 */
public class BlockMemberPrinter implements Printer<BlockMember> {
    private final PrinterFactory factory;

    private final Printer<MethodDecl> methodDeclPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<PropertyDecl> propertyDeclPrinter;

    public BlockMemberPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.methodDeclPrinter = factory.methodDeclPrinter();
        this.variableDeclsPrinter = factory.variableDeclsPrinter();
        this.propertyDeclPrinter = factory.propertyDeclPrinter();
    }

    @Override
    public String print(BlockMember x, PrintContext ctx) {
        return x.match(new BlockMember.MatchBlock<String>() {
            @Override
            public String _case(BlockMember.StmntBlockMember x) {
                return factory.stmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(BlockMember.StaticStmntBlockMember x) {
                // Only static blocks get the indent and "static " prefix here. Optional.of throws
                // on a null stmnt, so a static block must carry a body.
                return factory.indent() + "static " +
                        factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(BlockMember.FieldMember x) {
                return variableDeclsPrinter.print(x.variableDecls, ctx);
            }

            @Override
            public String _case(BlockMember.MethodMember x) {
                return methodDeclPrinter.print(x.methodDecl, ctx);
            }

            @Override
            public String _case(BlockMember.PropertyMember x) {
                return propertyDeclPrinter.print(x.propertyDecl, ctx);
            }

            // Inner types print through this printer's own factory, so their depth follows
            // whichever factory built this printer. ClassDeclPrinter passes members a nested
            // factory.
            @Override
            public String _case(BlockMember.InnerClassMember x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerInterfaceMember x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerEnumMember x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }
        });
    }
}
