/*
 * A trigger context variable node. validate picks the SObject type that applies (the trigger's own
 * when the top-level unit is a trigger, otherwise SObject), looks the name up for that type and
 * takes its type; emit calls the method the variable maps to.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * A trigger context variable (Trigger.new, Trigger.isInsert ...).
 */
public class TriggerVariableExpression extends Expression {
  private final Identifier variable;
  /**
   * Set by validate; emit reads it, so emit needs a successful validate first.
   */
  private TriggerVariable triggerVariable;

  public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr expr) {
    super(definingNode, expr.loc);
    this.variable = expr.variable;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  /**
   * The variable is typed for the trigger's SObject; outside a trigger, for SObject.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The top-level unit decides, so code nested inside a trigger also sees the trigger's SObject.
    TypeInfo unit = TypeInfoUtil.getTopLevel(getDefiningType());
    TypeInfo binding =
        unit.getUnitType() == UnitType.TRIGGER
            ? unit.getCodeUnitDetails().getTriggerType().resolve(symbols, unit)
            : TypeInfos.SOBJECT;
    // A null result means the name is not a trigger variable for that type.
    triggerVariable = symbols.getTriggerVariable(binding, variable.getValue());
    if (triggerVariable == null) {
      scope
          .getErrors()
          .markInvalid(
              this, I18nSupport.getLabel("variable.does.not.exist", "Trigger." + variable.getValue()));
      return;
    }
    setType(triggerVariable.getType());
  }

  @Override
  public void emit(Emitter emitter) {
    // The value comes from a method call alone; no receiver is pushed first.
    emitter.emit(getLoc(), triggerVariable.getAsmMethod());
  }
}
