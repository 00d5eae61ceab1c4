package apex.jorje.semantic.common;

import java.util.function.Supplier;

/**
 * A message that is only looked up when it is needed.
 */
public interface I18nSupplier extends Supplier<String> {
}
