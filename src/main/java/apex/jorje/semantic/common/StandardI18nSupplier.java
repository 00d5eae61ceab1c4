package apex.jorje.semantic.common;

import apex.jorje.services.I18nSupport;

/**
 * Looks up a label with its arguments through {@link I18nSupport} when asked, not before.
 */
public final class StandardI18nSupplier implements I18nSupplier {
    private final String key;
    private final Object[] args;

    private StandardI18nSupplier(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static I18nSupplier create(String key, Object... args) {
        return new StandardI18nSupplier(key, args);
    }

    @Override
    public String get() {
        return I18nSupport.getLabel(key, args);
    }
}
