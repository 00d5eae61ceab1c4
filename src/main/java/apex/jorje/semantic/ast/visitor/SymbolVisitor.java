/*
 * Registers the defining type of each class, anonymous class, enum, interface and trigger with the
 * scope's symbol resolver. Each visit shares one routine that reports three problems on the node:
 * a name already registered, an inner type whose name matches its top-level type, and type
 * arguments the access evaluator does not permit. Enum and interface visits return false and the
 * other three return true.
 */
package apex.jorje.semantic.ast.visitor;

import apex.common.base.MoreStrings;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * Registers every defining type with the resolver and reports type-name clashes and type
 * parameters the org does not allow.
 */
public class SymbolVisitor extends AstVisitor<SymbolScope> {

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        visitCompilation(node, scope);
        return false;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        visitCompilation(node, scope);
        return false;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    private void visitCompilation(Compilation node, SymbolScope scope) {
        TypeInfo definingType = node.getDefiningType();
        // The resolver's add returns true when a type with this name is already registered, so
        // true here means a clash.
        boolean duplicateName = scope.getSymbols().add(definingType);

        if (duplicateName) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.type.name", definingType));
        } else if (TypeInfoUtil.isInnerType(definingType)) {

            TypeInfo topLevelType = TypeInfoUtil.getTopLevel(definingType);
            // a top-level trigger never conflicts with the names of its inner types
            boolean topLevelNameConflict = topLevelType.getUnitType() != UnitType.TRIGGER
                    && MoreStrings.equalsIgnoreCase(topLevelType.getCodeUnitDetails().getName(),
                                                    definingType.getCodeUnitDetails().getName());
            if (topLevelNameConflict) {
                // If the inner type is named the same as the top-level type, mark it invalid.
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.type.name", topLevelType));
            }
        }
        // Only types that declare type arguments are checked. Whether they are allowed depends on
        // the access evaluator's hasApexParameterizedTypes flag, evaluated on each call.
        if (!definingType.getTypeArguments().isEmpty() && !GenericTypeInfoUtil.typeParametersAllowed(
                scope.getSymbols().getAccessEvaluator().hasApexParameterizedTypes(), definingType)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.parameters.not.allowed", definingType));
        }
    }
}
