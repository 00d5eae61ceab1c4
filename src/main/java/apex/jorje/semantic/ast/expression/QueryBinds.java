/*
 * Walks a parsed SOQL Query or SOSL Search and appends the Apex expression of each bind to a
 * single list. Each instance serves one walk: of creates it, runs query or search, and returns the
 * list. The walk recurses into inner queries in select and where clauses, into compound, not and
 * nested conditions, and into distance functions, with values, having, order by, limit and offset.
 * resultList is a separate helper that builds the shared list type for a query's rows.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.Geolocation;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.sosl.DivisionValue;
import apex.jorje.data.sosl.FindValue;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Collects the Apex bind expressions (:expr) of a SOQL query or SOSL search, in source order.
 */
final class QueryBinds {
  /**
   * Filled in the order the walk visits the clauses, and returned directly by of.
   */
  private final List<Expr> binds = new ArrayList<>();

  private QueryBinds() {}

  /**
   * A new instance for each call keeps binds from different queries out of the same list.
   */
  static List<Expr> of(Query query) {
    QueryBinds binds = new QueryBinds();
    binds.query(query);
    return binds.binds;
  }

  static List<Expr> of(Search search) {
    QueryBinds binds = new QueryBinds();
    binds.search(search);
    return binds.binds;
  }

  /**
   * The list type of a query's rows, marked as a query result so that it may also be assigned to
   * a single row; one shared instance per row type.
   */
  static TypeInfo resultList(SymbolResolver symbols, TypeInfo row) {
    // Builds a resolved List of the row type, flagged as a query result.
    GenericTypeInfo list = GenericTypeInfo.builder()
        .setUnreifiedType(TypeInfos.LIST)
        .setTypeArguments(ImmutableList.of(row))
        .setQueryResultList(true)
        .buildResolved();
    // computeIfAbsent stores the first instance for each equivalent type and returns it on later
    // calls, discarding the new one. Two queries with the same row type therefore share one
    // TypeInfo.
    return symbols.getCompilerService().getCanonicalGenericsForQueryResultList()
        .computeIfAbsent(list.getEquivalenceWrapper(), key -> list);
  }

  private void query(Query query) {
    // Only a column selection can hold binds: inner queries are walked in full and distance
    // functions are read.
    if (query.select instanceof SelectClause.SelectColumns columns) {
      for (SelectExpr expr : columns.exprs) {
        if (expr instanceof SelectExpr.SelectInnerQuery inner) {
          query(inner.query);
        } else if (expr instanceof SelectExpr.SelectDistanceExpr distance) {
          distance(distance.expr);
        }
      }
    }
    // The clauses are visited as select, where, with and having, followed by order by, limit and
    // offset.
    query.where.ifPresent(where -> where(where.expr));
    query.with.ifPresent(with -> {
      // Only the WithValue form carries an expression.
      if (with instanceof WithClause.WithValue value) {
        queryExpr(value.expr);
      }
    });
    query.having.ifPresent(having -> where(having.expr));
    // limit and offset are unwrapped to their NumberClause before tail reads them.
    tail(query.orderBy, query.limit.map(x -> x.value), query.offset.map(x -> x.value));
  }

  private void search(Search search) {
    // The search term is a bind only when FIND uses an expression.
    if (search.find.search instanceof FindValue.FindExpr find) {
      colon(find.expr);
    }
    search.division.ifPresent(division -> {
      if (division.value instanceof DivisionValue.DivisionExpr expr) {
        colon(expr.expr);
      }
    });
    search.returning.ifPresent(returning -> {
      for (ReturningExpr expr : returning.exprs) {
        // Each returning object's optional select part contributes its where clause and then its
        // tail.
        expr.select.ifPresent(select -> {
          select.where.ifPresent(where -> where(where.expr));
          tail(select.orderBy, select.limit.map(x -> x.value), select.offset.map(x -> x.value));
        });
      }
    });
    // The search-level limit is read last.
    search.limit.ifPresent(limit -> number(limit.value));
  }

  /**
   * Shared by a query and by each returning select, so order by, limit and offset are collected
   * the same way in both.
   */
  private void tail(
      Optional<OrderByClause> orderBy,
      Optional<NumberClause> limit,
      Optional<NumberClause> offset) {
    orderBy.ifPresent(order -> {
      for (OrderByExpr expr : order.exprs) {
        // Among the order-by items, only distance ordering can hold binds.
        if (expr instanceof OrderByExpr.OrderByDistance distance) {
          distance(distance.distance);
        }
      }
    });
    limit.ifPresent(this::number);
    offset.ifPresent(this::number);
  }

  private void where(WhereExpr where) {
    // Compound, not and nested conditions recurse until they reach a leaf condition.
    if (where instanceof WhereExpr.WhereCompoundExpr compound) {
      compound.exprs.forEach(this::where);
    } else if (where instanceof WhereExpr.WhereNotExpr not) {
      where(not.expr);
    } else if (where instanceof WhereExpr.NestedWhereExpr nested) {
      where(nested.expr);
    } else if (where instanceof WhereExpr.WhereOpExpr op) {
      queryExpr(op.expr);
    } else if (where instanceof WhereExpr.WhereOpExprs ops) {
      ops.exprs.forEach(this::queryExpr);
    } else if (where instanceof WhereExpr.WhereInnerExpr inner) {
      // An inner query in a condition is walked as a full query.
      query(inner.inner);
    } else if (where instanceof WhereExpr.WhereDistanceExpr distance) {
      // The distance function's location is collected before the value it is compared with.
      distance(distance.distance);
      queryExpr(distance.expr);
    }
  }

  private void distance(DistanceFunctionExpr distance) {
    if (distance.location instanceof Geolocation.GeolocationExpr expr) {
      colon(expr.expr);
    } else if (distance.location instanceof Geolocation.GeolocationLiteral literal) {
      number(literal.latitude);
      number(literal.longitude);
    }
  }

  private void queryExpr(QueryExpr expr) {
    // Only ApexExpr holds a bind; other query values add nothing.
    if (expr instanceof QueryExpr.ApexExpr apex) {
      colon(apex.expr);
    }
  }

  private void number(NumberClause number) {
    // Only NumberExpr holds a bind; a written number adds nothing.
    if (number instanceof NumberClause.NumberExpr expr) {
      colon(expr.expr);
    }
  }

  private void colon(ColonExpr colon) {
    // The inner Apex expression is stored, not the ColonExpr that wraps it.
    binds.add(colon.expr);
  }
}
