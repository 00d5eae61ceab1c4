/*
 * Turns one statement node into source text: print dispatches on the statement kind through an
 * anonymous match block, each case builds text from sub-printers fetched from the factory in the
 * constructor, and the result is prefixed with the indent and stripped of trailing whitespace.
 * Statements made of several parts, such as if and else or try, catch and finally, are glued with
 * join, which re-indents a part that follows a finished line.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Prints one statement at this factory's indent, with no trailing newline: the enclosing block
 * ends the line. Bodies go through the nested statement printer, one level deeper.
 */
public class StmntPrinter implements Printer<Stmnt> {
    /**
     * Captured from the factory at construction; it starts the statement, re-indents continuation
     * parts in join and precedes the closing brace of a switch.
     */
    private final String indent;
    private final Printer<Expr> exprPrinter;
    /**
     * An absent expression prints nothing and a present one gets a leading space: "return;" versus
     * "return x;", and likewise the optional field of an upsert.
     */
    private final Printer<Optional<Expr>> optionalExprPrinter;
    private final Printer<List<Expr>> exprListPrinter;
    private final Printer<Optional<Stmnt>> bodyPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<ForControl> forControlPrinter;
    private final Printer<IfBlock> ifBlockPrinter;
    private final Printer<ElseBlock> elseBlockPrinter;
    private final Printer<CatchBlock> catchBlockPrinter;
    private final Printer<FinallyBlock> finallyBlockPrinter;
    private final Printer<WhenBlock> whenBlockPrinter;

    public StmntPrinter(PrinterFactory factory) {
        this.indent = factory.indent();
        this.exprPrinter = factory.exprPrinter();
        this.optionalExprPrinter = OptionalPrinter.create(exprPrinter, "", " ", "");
        this.exprListPrinter = factory.exprListPrinter();
        this.bodyPrinter = factory.optionalNestedStmntPrinter();
        this.variableDeclsPrinter = factory.variableDeclsPrinter();
        this.forControlPrinter = factory.forControlPrinter();
        this.ifBlockPrinter = factory.ifBlockPrinter();
        this.elseBlockPrinter = factory.elseBlockPrinter();
        this.catchBlockPrinter = factory.catchBlockPrinter();
        this.finallyBlockPrinter = factory.finallyBlockPrinter();
        this.whenBlockPrinter = factory.whenBlockPrinter();
    }

    @Override
    public String print(Stmnt x, PrintContext ctx) {
        // Bodies end in "} ", "\n" or ";\n"; the statement's own end is trimmed of them.
        return indent + x.match(new Stmnt.MatchBlock<String>() {
            @Override
            public String _case(Stmnt.BlockStmnt x) {
                // The block itself is the body, so it prints through the same nested printer as
                // loop bodies.
                return body(x, ctx);
            }

            @Override
            public String _case(Stmnt.IfElseBlock x) {
                // The if blocks are chained with "else ": "if (a) x;\n" and "if (b) y;\n" become
                // "if (a) x;\n" + indent + "else if (b) y;\n", while after a body ending "} " the
                // else follows on the same line.
                String ifs = join(x.ifBlocks.stream().map(ifBlock -> ifBlockPrinter.print(ifBlock, ctx)), "else ");
                // An else block is appended with no separator; join supplies the indent if the
                // last if body ended its line.
                return x.elseBlock
                        .map(elseBlock -> join(Stream.of(ifs, elseBlockPrinter.print(elseBlock, ctx)), ""))
                        .orElse(ifs);
            }

            @Override
            public String _case(Stmnt.TryCatchFinallyBlock x) {
                Stream<String> catches = x.catchBlocks.stream().map(c -> "catch " + catchBlockPrinter.print(c, ctx));
                // Optional.stream gives zero or one finally part; each catch part gets its "catch
                // " keyword here rather than from its printer.
                Stream<String> finallyBlock = x.finallyBlock.stream().map(f -> finallyBlockPrinter.print(f, ctx));
                // The try body comes first, then the catches in order, then the finally, all
                // joined with no separator.
                return join(Stream.concat(Stream.of("try " + body(x.tryBlock, ctx)), Stream.concat(catches, finallyBlock)), "");
            }

            @Override
            public String _case(Stmnt.RunAsBlock x) {
                // The runAs arguments go through the factory's expression list printer.
                return "System.runAs(" + exprListPrinter.print(x.inputParameters, ctx) + ") " + body(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.DoLoop x) {
                // A null body is an empty statement, "do ; while (c);".
                return join(Stream.of("do " + bodyPrinter.print(Optional.ofNullable(x.stmnt), ctx),
                        "while (" + exprPrinter.print(x.condition, ctx) + ");"), "");
            }

            @Override
            public String _case(Stmnt.WhileLoop x) {
                // Already optional, so it goes to the body printer unwrapped, unlike the do loop's
                // nullable body.
                return "while (" + exprPrinter.print(x.condition, ctx) + ") " + bodyPrinter.print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.ForLoop x) {
                return "for (" + forControlPrinter.print(x.forControl, ctx) + ") " + bodyPrinter.print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.SwitchStmnt x) {
                // The when blocks print their own deeper indent.
                return "switch on " + exprPrinter.print(x.expr, ctx) + " {\n"
                        + x.whenBlocks.stream()
                                .map(whenBlock -> whenBlockPrinter.print(whenBlock, ctx).stripTrailing() + "\n")
                                .collect(Collectors.joining())
                        + indent + "}";
            }

            @Override
            public String _case(Stmnt.ReturnStmnt x) {
                return "return" + optionalExprPrinter.print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ThrowStmnt x) {
                return ended("throw ", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.BreakStmnt x) {
                return "break;";
            }

            @Override
            public String _case(Stmnt.ContinueStmnt x) {
                return "continue;";
            }

            @Override
            public String _case(Stmnt.VariableDeclStmnt x) {
                // The declarations printer writes the indent itself.
                return variableDeclsPrinter.print(x.variableDecls, ctx).stripLeading();
            }

            @Override
            public String _case(Stmnt.ExpressionStmnt x) {
                // No keyword: an expression statement is the expression plus ";".
                return ended("", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.DmlInsertStmnt x) {
                return ended("insert ", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.DmlUpdateStmnt x) {
                return ended("update ", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.DmlUpsertStmnt x) {
                // With a field this gives "upsert accs extId;", without one "upsert accs;".
                return "upsert " + exprPrinter.print(x.expr, ctx) + optionalExprPrinter.print(x.field, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlDeleteStmnt x) {
                return ended("delete ", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.DmlUndeleteStmnt x) {
                return ended("undelete ", x.expr, ctx);
            }

            @Override
            public String _case(Stmnt.DmlMergeStmnt x) {
                // Both expressions are printed with one space between them and no comma.
                return "merge " + exprPrinter.print(x.expr1, ctx) + " " + exprPrinter.print(x.expr2, ctx) + ";";
            }
        }).stripTrailing();
    }

    /**
     * A keyword, an expression and the closing ";", e.g. "insert accounts;".
     */
    private String ended(String keyword, Expr expr, PrintContext ctx) {
        return keyword + exprPrinter.print(expr, ctx) + ";";
    }

    /**
     * Wraps a statement that must be present; Optional.of throws NullPointerException if it is
     * null. Used for blocks, try bodies and runAs bodies.
     */
    private String body(Stmnt stmnt, PrintContext ctx) {
        return bodyPrinter.print(Optional.of(stmnt), ctx);
    }

    /**
     * Joins the parts of one statement, such as an if block and its else. A part that follows a
     * body ending its line starts at this indent, as in "x;\n" + indent + "else ...".
     */
    private String join(Stream<String> parts, String separator) {
        // reduce folds left, so each check looks at the end of the text built so far; an empty
        // stream gives "" and a single part is returned unchanged.
        return parts.reduce((a, b) -> (a.endsWith("\n") ? a + indent : a) + separator + b).orElse("");
    }
}
