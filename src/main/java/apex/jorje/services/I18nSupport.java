package apex.jorje.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * The compiler's messages, read from the labels resource beside this class. A label's text holds
 * {0}, {1}... where its arguments go; arguments are formatted with String.valueOf.
 */
public final class I18nSupport {
    private static final String RESOURCE = "labels.properties";
    private static final Properties LABELS = load();

    private I18nSupport() {
    }

    private static Properties load() {
        Properties labels = new Properties();
        try (InputStream in = I18nSupport.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + RESOURCE);
            }
            labels.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return labels;
    }

    /**
     * The text of the label with its arguments in place. An unknown key fails, since every key
     * the compiler passes must have a text.
     */
    public static String getLabel(String key, Object... args) {
        String text = LABELS.getProperty(key);
        if (text == null) {
            throw new IllegalArgumentException("no label for key " + key);
        }
        if (args == null || args.length == 0) {
            return text;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return new MessageFormat(text.replace("'", "''"), Locale.ROOT).format(values);
    }
}
