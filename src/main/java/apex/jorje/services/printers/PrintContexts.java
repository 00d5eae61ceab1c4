/*
 * Supplies the two PrintContext implementations. The empty context is one shared, stateless
 * instance: its setters and depth changes do nothing, its entity is null, its depth is 0, and its
 * other getters and addBindExpr throw UnsupportedOperationException. The standard context is
 * created fresh on every call and accumulates entity, flags, depth and bound expressions as
 * printers call into it.
 */
package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.ArrayList;
import java.util.List;

public final class PrintContexts {

    private PrintContexts() {
    }

    public static PrintContext empty() {
        // Every caller gets the same instance, which is possible because it keeps no state.
        return Empty.INSTANCE;
    }

    public static PrintContext standard() {
        // A new instance on every call, because bound expressions and flags pile up across one
        // print run and would leak into the next if shared.
        return new Standard();
    }

    /**
     * Writes are ignored, so a value set here is never read back, and only getEntity and
     * getQueryDepth answer without throwing.
     */
    private static final class Empty implements PrintContext {
        private static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public FieldIdentifier getEntity() {
            return null;
        }

        @Override
        public void setEntity(FieldIdentifier entity) {

        }

        @Override
        public boolean isCountQuery() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setIsCountQuery(boolean isCountQuery) {

        }

        @Override
        public String addBindExpr(Expr expr) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<BindExpr> getBindExprs() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkAggregate(boolean isAggregate) {

        }

        @Override
        public boolean isAggregate() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void pushQueryDepth() {

        }

        @Override
        public int getQueryDepth() {
            // Always 0, because pushQueryDepth and popQueryDepth do nothing here.
            return 0;
        }

        @Override
        public void popQueryDepth() {

        }

        @Override
        public boolean isForUpdate() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setForUpdate(boolean forUpdate) {

        }
    }

    private static class Standard implements PrintContext {
        private final List<BindExpr> bindExprs;
        private FieldIdentifier entity;
        private boolean isAggregate;
        private boolean forUpdate;
        private boolean isCountQuery;
        private int queryDepth;

        private Standard() {
            this.bindExprs = new ArrayList<>();
            this.isCountQuery = false;
            this.entity = null;
            this.isAggregate = false;
            this.queryDepth = 0;
            this.forUpdate = false;
        }

        @Override
        public FieldIdentifier getEntity() {
            return entity;
        }

        @Override
        public void setEntity(FieldIdentifier entity) {
            this.entity = entity;
        }

        @Override
        public boolean isCountQuery() {
            return isCountQuery;
        }

        @Override
        public void setIsCountQuery(boolean isCountQuery) {
            this.isCountQuery = isCountQuery;
        }

        @Override
        public String addBindExpr(Expr expr) {
            // Names are numbered from 1 in insertion order: the first expression added becomes
            // tmpVar1, the second tmpVar2, and so on.
            String name = "tmpVar" + (bindExprs.size() + 1);
            bindExprs.add(new BindExpr(name, expr));
            return name;
        }

        @Override
        public List<BindExpr> getBindExprs() {
            // Returns the internal list itself, so any change a caller makes to it changes this
            // context's bound expressions.
            return bindExprs;
        }

        @Override
        public void checkAggregate(boolean isAggregate) {
            // The flag only accumulates: once any call passes true it stays true, and later false
            // calls cannot clear it.
            this.isAggregate |= isAggregate;
        }

        @Override
        public boolean isAggregate() {
            return isAggregate;
        }

        @Override
        public void pushQueryDepth() {
            // Calls should be paired with popQueryDepth around each nested query; depth is not
            // checked against zero, so an extra pop makes it negative.
            queryDepth++;
        }

        @Override
        public int getQueryDepth() {
            return queryDepth;
        }

        @Override
        public void popQueryDepth() {
            queryDepth--;
        }

        @Override
        public boolean isForUpdate() {
            return forUpdate;
        }

        @Override
        public void setForUpdate(boolean forUpdate) {
            this.forUpdate = forUpdate;
        }
    }
}
