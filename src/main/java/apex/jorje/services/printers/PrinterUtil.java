/*
 * Single shared entry point that builds printer factories, with a tab as the default indentation
 * and level 0 as the default depth.
 */
package apex.jorje.services.printers;

public class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil("\t");

    private final String indentCharacter;

    private PrinterUtil(String indentCharacter) {
        this.indentCharacter = indentCharacter;
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return getFactory(0);
    }

    public PrinterFactory getFactory(int indentLevel) {
        return getFactory(indentLevel, indentCharacter);
    }

    public PrinterFactory getFactory(int indentLevel, String indentCharacter) {
        // Builds a new factory on every call, always starting at level 0 and nesting once per
        // requested level. Level 2 is the base factory nested twice, and a level of 0 or below
        // returns the base factory.
        PrinterFactory factory = new StandardPrinterFactory(0, indentCharacter);

        while (indentLevel > 0) {
            indentLevel--;
            factory = factory.nestedPrinterFactory();
        }

        return factory;
    }
}
