/*
 * Mutable state shared by printers during one print run: the current entity, the count, aggregate
 * and for-update flags, a query nesting depth, and bound expressions paired with generated names.
 */
package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.List;

public interface PrintContext {

    FieldIdentifier getEntity();

    void setEntity(FieldIdentifier entity);

    boolean isCountQuery();

    void setIsCountQuery(boolean isCountQuery);

    String addBindExpr(Expr expr);

    List<BindExpr> getBindExprs();

    void checkAggregate(boolean isAggregate);

    boolean isAggregate();

    void pushQueryDepth();

    int getQueryDepth();

    void popQueryDepth();

    boolean isForUpdate();

    void setForUpdate(boolean forUpdate);

    /**
     * The constructor is package-private, so only this package creates name and expression pairs.
     */
    class BindExpr {
        public final String name;
        public final Expr expr;

        BindExpr(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }
}
