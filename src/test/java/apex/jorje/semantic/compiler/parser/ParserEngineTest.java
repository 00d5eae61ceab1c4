/*
 * Parses Apex source with ParserEngine, as named units or anonymous blocks, and checks the
 * resulting tree, the collected comments, printing and parse errors. parse builds a SourceFile
 * from the text and runs the engine of the given type. print renders a parsed unit with the
 * standard print context after asserting that it parsed without errors. Several tests print a
 * parse, parse the print again and require the same text, so printing and parsing must agree on
 * every construct used.
 */
package apex.jorje.semantic.compiler.parser;

import static apex.jorje.semantic.matchers.IsCompilationException.error;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import org.junit.Test;

public class ParserEngineTest {
    /**
     * Touches many syntax forms: a property with a private setter, a constructor, a line comment,
     * a two-variable for, SOQL with binds, LIKE, ORDER BY and LIMIT, while, switch,
     * try/catch/finally, a FIND search, a ternary and an inner class. Its members are, in order,
     * property, constructor, find and Page, which the first test indexes by position.
     */
    private static final String CLASS = "public with sharing class Acc {\n"
            + "    public String label { get; private set; }\n"
            + "    public Acc(String label) { this.label = label; }\n"
            + "    // finds accounts\n"
            + "    public List<Account> find(Set<Id> ids, Integer n) {\n"
            + "        List<Account> found = new List<Account>();\n"
            + "        for (Integer i = 0, j = 1; i < n; i++) { j += i * 2; }\n"
            + "        for (Account a : [SELECT Id, Name FROM Account WHERE Id IN :ids AND Name LIKE 'a%' ORDER BY Name LIMIT :n]) {\n"
            + "            found.add(a);\n"
            + "        }\n"
            + "        while (n > 0) { n--; }\n"
            + "        switch on n { when 1, 2 { n = 0; } when else { n = -1; } }\n"
            + "        try { insert found; } catch (DmlException e) { throw e; } finally { n = 0; }\n"
            + "        List<List<SObject>> hits = [FIND 'acme*' IN ALL FIELDS RETURNING Account(Id, Name), Contact];\n"
            + "        return found.isEmpty() ? null : found;\n"
            + "    }\n"
            + "    public class Page { Integer size = 10; }\n"
            + "}";
    /**
     * A trigger, parsed with the NAMED type like a class.
     */
    private static final String TRIGGER = "trigger AccTrigger on Account (before insert, after update) {\n"
            + "    for (Account a : Trigger.new) { a.Name = a.Name + '!'; }\n"
            + "}";
    /**
     * Statements with no enclosing class, which need the ANONYMOUS type.
     */
    private static final String ANONYMOUS = "Integer total = 0;\n"
            + "for (Account a : [SELECT Id FROM Account LIMIT 5]) { total++; }\n"
            + "switch on total { when 5 { total = 0; } }\n"
            + "System.debug(total);";

    @Test
    public void parsesUnitsAndCollectsComments() {
        // COLLECT_COMMENTS keeps hidden tokens, so the only comment in CLASS is expected as the
        // first entry of the hidden token map.
        ParserOutput output = parse(ParserEngine.Type.NAMED, CLASS, ParserEngine.HiddenTokenBehavior.COLLECT_COMMENTS);
        assertThat(output.getParseErrors(), empty());
        // A class source parses to a ClassDeclUnit whose body is the declaration; the cast fails
        // for any other unit kind.
        ClassDecl decl = ((CompilationUnit.ClassDeclUnit) output.getUnit()).body;
        assertEquals("Acc", decl.name.getValue());
        assertThat(decl.members.get(0), instanceOf(BlockMember.PropertyMember.class));
        // Index 3 is Page, after the property, the constructor and find.
        assertThat(decl.members.get(3), instanceOf(BlockMember.InnerClassMember.class));
        assertEquals("// finds accounts", output.getHiddenTokenMap().firstEntry().getValue().text);

        // The same NAMED type also accepts a trigger, returning a TriggerDeclUnit.
        assertThat(parse(ParserEngine.Type.NAMED, TRIGGER).getUnit(), instanceOf(CompilationUnit.TriggerDeclUnit.class));
        assertThat(parse(ParserEngine.Type.ANONYMOUS, ANONYMOUS).getUnit(),
                instanceOf(CompilationUnit.AnonymousBlockUnit.class));
    }

    @Test
    public void printedTreeParsesToTheSamePrint() {
        for (String source : new String[] {CLASS, TRIGGER, ANONYMOUS}) {
            // The == compares references: the array holds the ANONYMOUS constant itself, so only
            // that entry is parsed as an anonymous block.
            ParserEngine.Type type = source == ANONYMOUS ? ParserEngine.Type.ANONYMOUS : ParserEngine.Type.NAMED;
            String printed = print(parse(type, source));
            // The print of the print must equal the first print, not the source, so the first
            // print may format the input differently.
            assertEquals(printed, print(parse(type, printed)));
        }
    }

    /** An empty statement as the body of an else or a do prints as ";". */
    @Test
    public void printsEmptyBodies() {
        String printed = print(parse(ParserEngine.Type.ANONYMOUS, "Boolean c = true; if (c) ; else ; do ; while (c);"));
        // Statements are separated by single newlines with no trailing newline.
        assertEquals("Boolean c = true;\nif (c) ;\nelse ;\ndo ;\nwhile (c);", printed);
        assertEquals(printed, print(parse(ParserEngine.Type.ANONYMOUS, printed)));
    }

    /** Parentheses that the printer adds print as written ones do, so the print prints the same again. */
    @Test
    public void printsAddedParenthesesAsWritten() {
        String printed = print(parse(ParserEngine.Type.ANONYMOUS, "Integer r = b ? i = 1 : 2; Object o = i < 2 instanceof Boolean;"));
        // Parentheses are added around the assignment in the true branch of ?: and around the
        // comparison left of instanceof, with a space inside each bracket.
        assertEquals("Integer r = b ? ( i = 1 ) : 2;\nObject o = ( i < 2 ) instanceof Boolean;", printed);
        assertEquals(printed, print(parse(ParserEngine.Type.ANONYMOUS, printed)));
    }

    /** Decimals print in plain notation, a query reads a whole number past Integer, merge takes a query. */
    @Test
    public void printsNumbersAndMergeAsWritten() {
        String source = "Decimal d = 0.0000001;\n"
                + "Object o = [SELECT Id FROM Account WHERE NumberOfEmployees > 3000000000 AND AnnualRevenue < 0.50];\n"
                + "merge a [SELECT Id FROM Account LIMIT 1];";
        // The print must equal the source exactly: 0.0000001 stays in plain notation, 3000000000
        // is past the Integer maximum of 2147483647, and merge takes a query as its second
        // operand.
        assertEquals(source, print(parse(ParserEngine.Type.ANONYMOUS, source)));
    }

    /** Each fault gives one error at its place, with the message of the error printers. */
    @Test
    public void reportsOneLocatedErrorPerFault() {
        assertThat(parse(ParserEngine.Type.ANONYMOUS, "Integer x = 5\nInteger y = 6;").getParseErrors(),
                contains(error(new Location(2, 1, 14, 21), I18nSupport.getLabel("missing.syntax", "'Integer'", "';'"))));
        assertThat(parse(ParserEngine.Type.ANONYMOUS, "String s = 'abc;\nInteger y = 6;").getParseErrors(),
                contains(error(new Location(1, 12, 11, 16), I18nSupport.getLabel("missing.closing.quote", "'"))));
        // A SOQL date with month 13 and day 45 is reported over its ten characters, offsets 45 to
        // 55, with the date.string label nested in the message.
        assertThat(parse(ParserEngine.Type.ANONYMOUS, "Object o = [SELECT Id FROM Account WHERE d = 2020-13-45];")
                .getParseErrors(), contains(error(new Location(1, 46, 45, 55),
                        I18nSupport.getLabel("invalid.date", "2020-13-45", I18nSupport.getLabel("date.string")))));
        ParserOutput dots = parse(ParserEngine.Type.ANONYMOUS, "a..b = 1;");
        // No internal errors means the doubled dot is handled by normal syntax recovery; the error
        // is the second dot, offset 2, column 3.
        assertThat(dots.getInternalErrors(), empty());
        assertThat(dots.getParseErrors(),
                contains(error(new Location(1, 3, 2, 3), I18nSupport.getLabel("unexpected.token", "'.'"))));
        // Without its ( the trigger reports the token as missing before before, at column 22.
        assertThat(parse(ParserEngine.Type.NAMED, "trigger T on Account before insert) {}").getParseErrors(),
                contains(error(new Location(1, 22, 21, 27), I18nSupport.getLabel("missing.syntax", "'before'", "'('"))));
        ParserOutput broken = parse(ParserEngine.Type.ANONYMOUS, "for (Account : a) { }\nString s = new )();");
        assertThat(broken.getInternalErrors(), empty());
        assertThat(broken.getParseErrors(), contains(
                error(new Location(1, 14, 13, 14), I18nSupport.getLabel("unexpected.token", "':'")),
                error(new Location(2, 16, 37, 38), I18nSupport.getLabel("mismatched.syntax", "')'", "IDENTIFIER"))));
        // After the missing ; before c, parsing resumes and the keyword insert in the argument
        // list is the next and last error.
        assertThat(parse(ParserEngine.Type.ANONYMOUS, "a b c d(e insert);").getParseErrors(), contains(
                error(new Location(1, 5, 4, 5), I18nSupport.getLabel("missing.syntax", "'c'", "';'")),
                error(new Location(1, 11, 10, 16), I18nSupport.getLabel("unexpected.token", "'insert'"))));
    }

    private static ParserOutput parse(ParserEngine.Type type, String body) {
        // Comments are not collected.
        return parse(type, body, ParserEngine.HiddenTokenBehavior.IGNORE);
    }

    private static ParserOutput parse(ParserEngine.Type type, String body, ParserEngine.HiddenTokenBehavior behavior) {
        // Each call fetches the engine for its type and parses a SourceFile holding only the body
        // text.
        return ParserEngine.get(type).parse(SourceFile.builder().setBody(body).build(), behavior);
    }

    private static String print(ParserOutput output) {
        // A parse that failed stops here, before its unit is printed.
        assertThat(output.getParseErrors(), empty());
        // The unit is printed with the compilation unit printer from PrinterUtil's factory and the
        // standard context.
        return PrinterUtil.get().getFactory().compilationUnitPrinter().print(output.getUnit(), PrintContexts.standard());
    }
}
