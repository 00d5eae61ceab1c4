/*
 * Represents one value-matching `when` arm of a switch: a list of case values and the statement
 * that runs when any of them matches. The constructor turns the parse node's non-null cases into
 * WhenCase nodes and builds the body under the owning SwitchStatement. Traversal and validation
 * handle the cases before the body. Emission reloads the switch value from the switch's local slot
 * for each case and jumps to one shared label on the first match. It relies on SwitchStatement for
 * that slot, the switch expression type and the exit label.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.semantic.ast.AstNodes.filterNotNull;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.NULL;
import static apex.jorje.semantic.symbol.type.TypeInfoEquivalence.isEquivalent;
import static com.google.common.collect.MoreLists.toImmutableList;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFNONNULL;
import static org.objectweb.asm.Opcodes.IFNULL;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Comparison;
import apex.jorje.semantic.ast.expression.Comparisons;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

import org.objectweb.asm.Label;

public class ValueWhenBlock implements WhenBlock {
  private final SwitchStatement switchStatement;

  private final List<WhenCase> whenCases;
  private final Statement statement;

  ValueWhenBlock(SwitchStatement switchStatement, apex.jorje.data.ast.WhenBlock.ValueWhen valueWhen) {
    this.switchStatement = switchStatement;
    this.whenCases =
        filterNotNull(valueWhen.whenCases)
            .stream()
            .map(x -> WhenCases.create(switchStatement, x))
            .collect(toImmutableList());
    this.statement = AstNodes.get().create(switchStatement, valueWhen.stmnt);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (WhenCase whenCase : whenCases) {
        whenCase.traverse(visitor, scope);
      }
      statement.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();
    for (WhenCase whenCase : whenCases) {
      whenCase.validate(symbols, scope);
    }
    statement.validate(symbols, scope);
    // Runs after every child has been validated, so an invalid case or body marks the whole arm
    // invalid without stopping validation of its siblings.
    if (errors.isInvalid(whenCases) || errors.isInvalid(statement)) {
      errors.markInvalid(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // All cases share this target, so a match on any case reaches the same single copy of the
    // body.
    Label trueLabel = new Label();

    TypeInfo switchType = switchStatement.getExpressionType();
    // Each case's failure jumps to a fresh label that is placed at the start of the next case's
    // test. With two cases, a miss on case 0 lands at the test for case 1, and a miss on case 1
    // lands after the body.
    Label condFail = new Label();
    for (int i = 0; i < whenCases.size(); i++) {
      if (i != 0) {
        emitter.emit(condFail);
        condFail = new Label();
      }

      WhenCase whenCase = whenCases.get(i);
      TypeInfo whenType = whenCase.getType();
      Location loc = whenCase.getLoc();
      // Both operands are converted to this common type before comparing, so a switch type and a
      // case type that differ are still compared on one type.
      TypeInfo commonType =
          Distance.get().getCommonType(getDefiningType(), switchType, whenType);

      Comparison comparison;
      if (commonType.getBasicType() == BasicType.STRING) {
        // Switch statements always use case sensitive comparisons
        comparison = Comparisons.CASE_SENSITIVE_STRING_COMPARISON;
      } else {
        comparison = Comparisons.get(commonType, BooleanOp.DOUBLE_EQUAL);
      }

      // A null case matches only when the switch value is null, so no comparison object is used.
      if (isEquivalent(whenType, NULL)) {
        emitter.emitVar(loc, ALOAD, switchStatement.getVarIndex());
        emitter.emitJump(loc, IFNONNULL, condFail);
        emitter.emitJump(loc, GOTO, trueLabel);
      } else {
        // The switch expression itself needs to be tested for null before we try to cast it.
        emitter.emitVar(loc, ALOAD, switchStatement.getVarIndex());
        // A null switch value fails a non-null case here, before the cast and unbox below could
        // run on null.
        emitter.emitJump(loc, IFNULL, condFail);

        emitter.emitVar(loc, ALOAD, switchStatement.getVarIndex());
        TypeConversion.emit(loc, emitter, switchType, commonType);
        // The comparison's unbox step leaves each operand in the form that emitComparison expects
        // for the common type.
        comparison.emitUnbox(emitter, commonType);

        whenCase.emit(emitter);
        TypeConversion.emit(loc, emitter, whenType, commonType);
        comparison.emitUnbox(emitter, commonType);

        // Falls through to the GOTO only when the values are equal; otherwise it jumps to this
        // case's condFail.
        comparison.emitComparison(loc, emitter, condFail);
        emitter.emitJump(loc, GOTO, trueLabel);
      }
    }

    emitter.emit(trueLabel);
    statement.emit(emitter);
    // A body that cannot return must jump to the switch exit, or control would run on into the
    // code emitted after this arm's final condFail.
    if (!statement.isReturnable()) {
      emitter.emitJump(switchStatement.getLoc(), GOTO, switchStatement.getExit());
    }
    // The last case's failure label lands past the body, where whatever the switch emits next
    // begins.
    emitter.emit(condFail);
  }

  @Override
  public TypeInfo getDefiningType() {
    return switchStatement.getDefiningType();
  }

  @Override
  public Location getLoc() {
    return switchStatement.getLoc();
  }

  @Override
  public Statement getBlock() {
    return statement;
  }

  public List<WhenCase> getWhenCases() {
    return whenCases;
  }
}
