/*
 * Both entry points gather field paths and semi-join subqueries from a query's clauses and pass
 * them to check. Check resolves each path from the queried SObject one name at a time through its
 * field table, requires each name but the last to be a foreign key, and moves on to that field's
 * type. It then reruns validate on each semi-join, and the first error found ends the whole run.
 */
package apex.jorje.stubs;

import apex.jorje.data.Identifier;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Stands in for the org's QueryValidator, which checks queries against the org's data model: each
 * field that a SOQL query names (select list, WHERE, GROUP BY, HAVING, ORDER BY, semi-joins too) or
 * a SOSL RETURNING object names, and each such object, must exist as the SymbolProvider serves the
 * SObjects; a path follows relationship (foreign key) fields and may start with the queried
 * object's name or alias. Otherwise the answer is a message naming the field and its object (null:
 * no error). What the schema cannot describe is accepted: child relationship subqueries, TYPEOF,
 * FIELDS(..), and SOQL on an unknown object (the compiler reports that one itself).
 */
public class FieldCheckingQueryValidator implements QueryValidator {
    @Override
    public String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression expression) {
        return validate(symbols, expression.getDefiningType(), expression.getQuery());
    }

    @Override
    public String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression expression) {
        List<ReturningExpr> returned = expression.getSearch().returning.map(clause -> clause.exprs).orElse(List.of());
        for (ReturningExpr object : returned) {
            TypeInfo sObject = symbols.getSymbolProvider().getSObjectType(expression.getDefiningType(), object.name.getValue());
            if (sObject == null) {
                return I18nSupport.getLabel("invalid.unresolved.type", object.name.getValue());
            }
            List<FieldIdentifier> paths = new ArrayList<>();
            List<Query> semiJoins = new ArrayList<>();
            object.select.ifPresent(select -> {
                select.fields.forEach(field -> add(field, paths));
                select.where.ifPresent(where -> collect(where.expr, paths, semiJoins));
                select.orderBy.ifPresent(orderBy -> collect(orderBy, paths));
            });
            String error = check(symbols, expression.getDefiningType(), sObject, Set.of(object.name.getValue().toLowerCase()),
                paths, semiJoins);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    private static String validate(SymbolResolver symbols, TypeInfo referencingType, Query query) {
        // Only the first FROM entry sets the object and its prefixes.
        FieldIdentifier table = query.from.exprs.get(0).table;
        String name = PrinterUtil.get().getFactory().fieldIdentifierPrinter().print(table, PrintContexts.empty());
        TypeInfo sObject = symbols.getSymbolProvider().getSObjectType(referencingType, name);
        // An unresolved FROM object gives null, so a semi-join on such an object also passes
        // without its fields being checked.
        if (sObject == null) {
            return null;
        }
        List<FieldIdentifier> paths = new ArrayList<>();
        List<Query> semiJoins = new ArrayList<>();
        if (query.select instanceof SelectClause.SelectColumns columns) {
            for (SelectExpr expr : columns.exprs) {
                if (expr instanceof SelectExpr.SelectColumnExpr column) {
                    add(column.field, paths);
                } else if (expr instanceof SelectExpr.SelectDistanceExpr distance) {
                    paths.add(distance.expr.field);
                }
            }
        }
        query.where.ifPresent(where -> collect(where.expr, paths, semiJoins));
        query.groupBy.ifPresent(groupBy -> groupBy.fields.forEach(field -> add(field, paths)));
        query.having.ifPresent(having -> collect(having.expr, paths, semiJoins));
        query.orderBy.ifPresent(orderBy -> collect(orderBy, paths));
        Set<String> prefixes = query.from.exprs.get(0).alias
            .map(alias -> Set.of(name.toLowerCase(), alias.getValue().toLowerCase())).orElse(Set.of(name.toLowerCase()));
        return check(symbols, referencingType, sObject, prefixes, paths, semiJoins);
    }

    /**
     * The first error of the paths on sObject, then of the semi-join queries; null when none.
     */
    private static String check(SymbolResolver symbols, TypeInfo referencingType, TypeInfo sObject, Set<String> prefixes,
        List<FieldIdentifier> paths, List<Query> semiJoins) {
        for (FieldIdentifier path : paths) {
            List<Identifier> names = new ArrayList<>();
            for (Optional<FieldIdentifier> part = Optional.of(path); part.isPresent(); part = part.get().entity) {
                names.add(0, part.get().field);
            }
            TypeInfo type = sObject;
            // A leading object name or alias is skipped only when more names follow: with FROM
            // Account a, the path a.Owner.Name resolves Owner and then Name starting from Account,
            // while a bare Name is looked up as a field.
            int first = names.size() > 1 && prefixes.contains(names.get(0).getValue().toLowerCase()) ? 1 : 0;
            for (int i = first; i < names.size(); i++) {
                String name = names.get(i).getValue();
                FieldInfo field = type.fields().get(symbols, referencingType, name, FieldTable.LookupMode.INSTANCE_VARIABLE);
                if (field == null) {
                    return I18nSupport.getLabel("field.does.not.exist", name, type.getApexName());
                }
                if (i < names.size() - 1 && !(field instanceof SObjectFieldInfo sObjectField
                    && sObjectField.getCategory() == SObjectFieldInfo.Category.FOREIGN_KEY)) {
                    return I18nSupport.getLabel("illegal.non.foreign.key.reference", name, type.getApexName());
                }
                type = field.getType();
            }
        }
        for (Query semiJoin : semiJoins) {
            String error = validate(symbols, referencingType, semiJoin);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    /**
     * The field's path, unless it is FIELDS(ALL | STANDARD | CUSTOM).
     */
    private static void add(Field field, List<FieldIdentifier> paths) {
        if (!field.function1.map(function -> function.getValue().equalsIgnoreCase("fields")).orElse(false)) {
            paths.add(field.field);
        }
    }

    private static void collect(OrderByClause orderBy, List<FieldIdentifier> paths) {
        for (OrderByExpr expr : orderBy.exprs) {
            if (expr instanceof OrderByExpr.OrderByValue value) {
                add(value.field, paths);
            } else if (expr instanceof OrderByExpr.OrderByDistance distance) {
                paths.add(distance.distance.field);
            }
        }
    }

    private static void collect(WhereExpr where, List<FieldIdentifier> paths, List<Query> semiJoins) {
        if (where instanceof WhereExpr.WhereCompoundExpr compound) {
            compound.exprs.forEach(expr -> collect(expr, paths, semiJoins));
        } else if (where instanceof WhereExpr.WhereNotExpr not) {
            collect(not.expr, paths, semiJoins);
        } else if (where instanceof WhereExpr.NestedWhereExpr nested) {
            collect(nested.expr, paths, semiJoins);
        } else if (where instanceof WhereExpr.WhereOpExpr op) {
            add(op.field, paths);
        } else if (where instanceof WhereExpr.WhereOpExprs ops) {
            add(ops.field, paths);
        } else if (where instanceof WhereExpr.WhereInnerExpr inner) {
            add(inner.field, paths);
            semiJoins.add(inner.inner);
        } else if (where instanceof WhereExpr.WhereDistanceExpr distance) {
            paths.add(distance.distance.field);
        }
    }
}
