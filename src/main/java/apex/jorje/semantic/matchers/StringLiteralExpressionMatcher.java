/*
 * Matches an Expression when it is a literal expression of string type whose literal value equals
 * the expected string. Each stage writes what it saw into the mismatch description before its
 * check, so the text shows how far the match got.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.LiteralExpression;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeDiagnosingMatcher;

/**
 * A matcher for a string literal expression. This will match if it's a literal string expression with the expected
 * value.
 */
public class StringLiteralExpressionMatcher extends TypeSafeDiagnosingMatcher<Expression> {
    private final String expectedString;

    private StringLiteralExpressionMatcher(String expectedString) {
        this.expectedString = expectedString;
    }

    public static StringLiteralExpressionMatcher stringLiteralExpression(String expectedString) {
        return new StringLiteralExpressionMatcher(expectedString);
    }

    @Override
    protected boolean matchesSafely(Expression actualExpression, Description description) {
        // Text is appended before each check, so a non-literal expression's mismatch holds only
        // its toString output; the pieces are concatenated without separators.
        description.appendText("Expression" + actualExpression.toString());
        // An expression that is not a literal fails at once, without reaching the literal type.
        if (!ExpressionUtil.isLiteralExpression(actualExpression)) {
            return false;
        }

        LiteralExpression actualLiteralExpression = ExpressionUtil.getLiteralExpression(actualExpression);
        description.appendText("Literal expression type: " + actualLiteralExpression.getLiteralType());
        // A literal of any type other than STRING fails even if its value would otherwise compare
        // equal.
        if (actualLiteralExpression.getLiteralType() != LiteralType.STRING) {
            return false;
        }

        description.appendText("Literal string: " + actualLiteralExpression.getLiteral());
        // Objects.equals puts the expected string first, so a null expected string matches only a
        // null literal value.
        return Objects.equals(expectedString, actualLiteralExpression.getLiteral());
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("Literal string: " + expectedString);
    }
}
