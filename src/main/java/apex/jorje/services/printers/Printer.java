/*
 * Renders a value of type T as text, with access to a shared print context.
 */
package apex.jorje.services.printers;

public interface Printer<T> {
    String print(T el, PrintContext ctx);
}
