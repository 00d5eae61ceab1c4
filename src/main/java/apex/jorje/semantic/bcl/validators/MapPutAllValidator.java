/*
 * Decides whether a Map putAll call may take its first argument, a list, and otherwise marks the
 * call invalid with both types in the message. The static check takes the referencing, map and
 * argument types directly, so it can be used apart from a call expression.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class MapPutAllValidator implements BuiltInMethodValidator {
    private static final MapPutAllValidator INSTANCE = new MapPutAllValidator();

    private MapPutAllValidator() {}

    public static boolean isInvalidMapInitializationFromList(TypeInfo referencingType, TypeInfo mapType, TypeInfo initType) {
        // A map whose values are not SObjects can never be filled from a list.
        if (CollectionTypeInfoUtil.getValueType(mapType).getBasicType() != BasicType.SOBJECT) {
            return true;
        } else if (TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType), TypeInfos.SOBJECT)
                && SObjectTypeInfoUtil.isSObjectList(initType)
                && Distance.get().canAssign(referencingType, TypeInfos.ID, CollectionTypeInfoUtil.getKeyType(mapType))) {
            return false;
        }

        // Otherwise three tests must all hold: the list must be of a concrete SObject, its element
        // type must equal the map value type, and Id must be assignable to the key type. For
        // example, Map<Id, Account> with List<Contact> fails the second test.
        return !SObjectTypeInfoUtil.isConcreteSObjectList(initType)
                || !TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType), CollectionTypeInfoUtil.getElementType(initType))
                || !Distance.get().canAssign(referencingType, TypeInfos.ID, CollectionTypeInfoUtil.getKeyType(mapType));
    }

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
        final TypeInfo mapType = expression.getMethod().get().getDefiningType();
        final TypeInfo initType = expression.getInputParameters().get(0).getType();

        if (isInvalidMapInitializationFromList(expression.getDefiningType(), mapType, initType)) {
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.map.putAll", initType, mapType));
        }
    }
}
