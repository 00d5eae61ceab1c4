/*
 * Checks the urlMapping parameter of a REST resource annotation on types and methods, and reports
 * the first problem it finds as a node error. Applying the rule to a field throws as an unexpected
 * path. The string check returns a localized message, or an empty string when the mapping is
 * acceptable. The context-level wrapper adds an error only when that message is not empty.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.net.MalformedURLException;
import java.net.URL;

public class RestResourceContextRule implements AnnotationContextRule {
    private static final RestResourceContextRule INSTANCE = new RestResourceContextRule();

    private RestResourceContextRule() {}

    public static RestResourceContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        validateUrl(context);
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        validateUrl(context);
    }

    private void validateUrl(AnnotationContext context) {
        // Assumes the REST resource annotation is present on the modifiers. When it has no
        // urlMapping parameter, nothing is checked.
        AnnotationParameter url = context.getModifiers().get(AnnotationTypeInfos.REST_RESOURCE).getParameter("urlMapping");
        if (url != null) {
            String message = validateUrl(url.getStringValue());
            if (!message.isEmpty()) {
                context.addNodeError(message);
            }
        }
    }

    @VisibleForTesting
    String validateUrl(String url) {
        if (Strings.isNullOrEmpty(url)) {
            return I18nSupport.getLabel("rest.resource.url.empty");
        } else if (url.length() > 255) {
            return I18nSupport.getLabel("rest.resource.url.too.long");
        } else if (!url.startsWith("/")) {
            return I18nSupport.getLabel("rest.resource.url.no.slash");
        }

        for (int i = 0; i < url.length(); i++) {
            char theChar = url.charAt(i);
            if (theChar == '*') {
                char prevChar = url.charAt(i - 1);
                if (prevChar != '/') {
                    return I18nSupport.getLabel("rest.resource.url.illegal.wildcard.predecessor");
                } else if (i != (url.length() - 1) && url.charAt(i + 1) != '/') {
                    return I18nSupport.getLabel("rest.resource.url.illegal.wildcard.successor");
                }
            }
        }

        // Last, the mapping is appended to a fixed base URL and parsed, and only a parse failure
        // is reported here.
        try {
            new URL("http://www.salesforce.com/services/apexrest" + url);
        } catch (MalformedURLException x) {
            return I18nSupport.getLabel("rest.resource.url.invalid.url");
        }
        return "";
    }
}
