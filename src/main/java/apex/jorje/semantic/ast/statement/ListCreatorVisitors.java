/*
 * A single shared set of predicates that classify an expression. They detect a getSObjects call on
 * an SObject type, a Database query call with or without a leading System qualifier, and a read of
 * an aggregate SObject field, and they also read the code unit's version. Each predicate runs a
 * stateless AstVisitor over the expression through BooleanScope.evaluate, starting from false. The
 * visitEnd hooks overwrite the scope value rather than combine with it. The calls expect method
 * resolution to have happened, since they read the resolved method directly.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.base.MoreStrings;
import apex.common.collect.MoreIterables;
import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.Version;

import java.util.List;

class ListCreatorVisitors {
    /**
     * The only instance, because the constructor is private.
     */
    static final ListCreatorVisitors INSTANCE = new ListCreatorVisitors();

    /**
     * Sets true for a call to a method named getSObjects, in any letter case, whose defining type
     * has the SOBJECT basic type.
     */
    private static final AstVisitor<BooleanScope> IS_GET_SOBJECTS = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(MethodCallExpression node, BooleanScope scope) {
            MethodInfo method = node.getMethod().get();
            scope.setValue(
                method.getDefiningType().getBasicType() == BasicType.SOBJECT
                && method.getName().equalsIgnoreCase("getSObjects"));
        }
    };

    /**
     * Matches a query call on the DATABASE type only when the reference does not start with
     * System. For example, `Database.query(s)` matches, while `System.Database.query(s)` does not.
     */
    private static final AstVisitor<BooleanScope> IS_DATABASE_QUERY = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(MethodCallExpression node, BooleanScope scope) {
            MethodInfo method = node.getMethod().get();
            scope.setValue(
                TypeInfoEquivalence.isEquivalent(InternalTypeInfos.DATABASE, method.getDefiningType())
                && method.getName().equalsIgnoreCase("query")
                && !firstIdentifierIsSystem(node.getReferenceContext().getNames()));
        }
    };

    /**
     * The counterpart of the visitor above: it matches only the System-qualified form, such as
     * `System.Database.query(s)`.
     */
    private static final AstVisitor<BooleanScope> IS_SYSTEM_DATABASE_QUERY = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(MethodCallExpression node, BooleanScope scope) {
            MethodInfo method = node.getMethod().get();
            scope.setValue(
                TypeInfoEquivalence.isEquivalent(InternalTypeInfos.DATABASE, method.getDefiningType())
                && method.getName().equalsIgnoreCase("query")
                && firstIdentifierIsSystem(node.getReferenceContext().getNames()));
        }
    };

    private ListCreatorVisitors() {}

    /**
     * Compares the first name of the reference with the System namespace's global name, ignoring
     * case. For example, the names [system, Database] give true.
     */
    private static boolean firstIdentifierIsSystem(List<Identifier> names) {
        return MoreStrings.equalsIgnoreCase(MoreIterables.getFirst(names).getValue(), Namespaces.SYSTEM.getGlobal());
    }

    /**
     * Only an SObjectFieldInfo whose category is AGGREGATE yields true. Every other kind of
     * variable falls to the default and yields false.
     */
    private static final VariableVisitor<Boolean, Void> IS_AGGREGATE_FIELD = new VariableVisitor.Default<Boolean, Void>() {
        @Override
        public Boolean _default(Variable info, Void context) {
            return false;
        }

        @Override
        public Boolean visit(SObjectFieldInfo info, Void context) {
            return info.getCategory() == SObjectFieldInfo.Category.AGGREGATE;
        }
    };

    /**
     * Only reads (LOAD) are checked. A variable used in any other way leaves the scope value as it
     * was.
     */
    private static final AstVisitor<BooleanScope> IS_AGGREGATE_EXPRESSION = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(VariableExpression node, BooleanScope scope) {
            if (node.getReferenceType() == ReferenceType.LOAD) {
                scope.setValue(node.getVariable().accept(IS_AGGREGATE_FIELD, VariableVisitor.Context.NONE));
            }
        }
    };

    /**
     * The false passed in is the starting value, so an expression with no matching node answers
     * false.
     */
    boolean isGetSObjects(Expression expression) {
        return BooleanScope.evaluate(expression, IS_GET_SOBJECTS, false);
    }

    boolean isDatabaseQuery(Expression expression) {
        return BooleanScope.evaluate(expression, IS_DATABASE_QUERY, false);
    }

    boolean isSystemDatabaseQuery(Expression expression) {
        return BooleanScope.evaluate(expression, IS_SYSTEM_DATABASE_QUERY, false);
    }

    boolean isAggregateField(Expression expression) {
        return BooleanScope.evaluate(expression, IS_AGGREGATE_EXPRESSION, false);
    }

    /**
     * Returns the version recorded for the code unit of the type in which the expression is
     * defined.
     */
    Version getExpressionVersion(Expression expression) {
        return expression.getDefiningType().getCodeUnitDetails().getVersion();
    }
}
