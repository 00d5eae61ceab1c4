/*
 * Validates and emits a DML statement over one or more expressions, the first being the records.
 * The constructor turns each parsed expression into a child node, in order. Validate checks the
 * children first, then the record type, then whether the SObject type supports the operation, and
 * then any second operand. Emit pushes each expression's value and calls the runtime DML method
 * that matches the operation.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.MoreLists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * A DML statement (insert, update, upsert, delete, undelete, merge) on the records its expressions
 * give.
 */
public class DmlStatement extends Statement {
    private final Location loc;
    private final DmlOperation operation;
    /**
     * Kept in source order. Index 0 is the records and index 1, when present, is the second
     * operand (the upsert field or the merge targets). Validate and getRecords read index 0, so
     * the list must not be empty.
     */
    private final List<Expression> expressions;

    public DmlStatement(AstNode definingNode, Location loc, DmlOperation operation, List<Expr> exprs) {
        super(definingNode);
        this.loc = loc;
        this.operation = operation;
        this.expressions = exprs.stream()
                .map(expr -> AstNodes.get().create(this, expr))
                .collect(MoreLists.toImmutableList(exprs.size()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression expression : expressions) {
                expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * The records are an SObject or a list of SObjects whose type allows the operation. Merge
     * takes one record and one or a list of records of its type or ids; the upsert field is a
     * Schema.SObjectField.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        for (Expression expression : expressions) {
            expression.validate(symbols, scope);
        }
        // Stops at the first invalid child, so the type checks below only ever run on valid
        // children.
        if (errors.isInvalid(expressions)) {
            errors.markInvalid(this);
            return;
        }
        Expression records = expressions.get(0);
        TypeInfo type = records.getType();
        // A list is checked through its element type: for List<Account>, rowType is Account. Merge
        // rejects a list as its first operand, even a list of SObjects.
        boolean isList = SObjectTypeInfoUtil.isSObjectList(type);
        TypeInfo rowType = isList ? CollectionTypeInfoUtil.getElementType(type) : type;
        if (rowType.getBasicType() != BasicType.SOBJECT || operation == DmlOperation.MERGE && isList) {
            errors.markInvalid(this, records.getLoc(), I18nSupport.getLabel("invalid.dml.type", type));
            return;
        }
        SObjectTypeInfo sObjectType = SObjectTypeInfoUtil.getSObjectTypeInfoFromType(rowType);
        // Operation support is only checked when the SObject type and its metadata are both known;
        // otherwise any operation passes this step.
        if (sObjectType != null && sObjectType.getMetadata() != null
                && !sObjectType.getMetadata().getSupportedDml().contains(operation)) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.dml.operation", operation, rowType));
        } else if (expressions.size() > 1 && !isSecondOperandValid(rowType, expressions.get(1).getType())) {
            errors.markInvalid(this, expressions.get(1).getLoc(), I18nSupport.getLabel("illegal.assignment",
                    expressions.get(1).getType(),
                    operation == DmlOperation.UPSERT ? InternalTypeInfos.SCHEMA_SOBJECT_FIELD : rowType));
        }
    }

    /**
     * Upsert needs a type equivalent to Schema.SObjectField. Any other operation unwraps a list to
     * its element, then accepts an Id or an element assignable to the row type. For example,
     * merging an Account with a List<Account> or a List<Id> passes.
     */
    private boolean isSecondOperandValid(TypeInfo rowType, TypeInfo type) {
        if (operation == DmlOperation.UPSERT) {
            return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SCHEMA_SOBJECT_FIELD);
        }
        TypeInfo element = CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type) : type;
        return element.getBasicType() == BasicType.ID || Distance.get().canAssign(getDefiningType(), element, rowType);
    }

    /**
     * Calls the operation's DML method of the runtime with the values of the expressions; an
     * upsert without a field passes null for it.
     */
    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        for (Expression expression : expressions) {
            expression.emit(emitter);
        }
        // With only the records given, a null is pushed in place of the upsert field, so the DML
        // call gets the same operands as an upsert that names its field.
        if (operation == DmlOperation.UPSERT && expressions.size() == 1) {
            emitter.emit(loc, Opcodes.ACONST_NULL);
        }
        emitter.emit(loc, DatabaseEmitMethods.dml(operation));
    }

    public DmlOperation getOperation() {
        return operation;
    }

    /**
     * The record or records the operation works on (merge: the master record).
     */
    public Expression getRecords() {
        return expressions.get(0);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
