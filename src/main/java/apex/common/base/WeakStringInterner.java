package apex.common.base;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/**
 * Shares equal strings without keeping them alive: a string no one else holds can be collected.
 */
public final class WeakStringInterner {
    private static final WeakStringInterner INSTANCE = new WeakStringInterner();

    private final Interner<String> interner = Interners.newWeakInterner();

    private WeakStringInterner() {
    }

    public static WeakStringInterner get() {
        return INSTANCE;
    }

    public String intern(String s) {
        return s == null ? null : interner.intern(s);
    }
}
