/*
 * Builds a property for a type from two internal proxied accessor methods, a getter and a setter,
 * created under one hidden name. The pair is exposed through an anonymous PropertyDescriptor
 * attached to the returned StandardPropertyInfo. The property, getter and setter each take their
 * own modifier group.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.AccessorFactory;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class PropertyFactory {
    private PropertyFactory() {
    }

    public static StandardPropertyInfo create(
        TypeInfo definingType,
        TypeInfo propertyType,
        String name,
        ModifierGroup propertyModifiers,
        ModifierGroup getModifiers,
        ModifierGroup setModifiers) {
        // The getter and setter share this derived name and differ only in signature: the getter
        // takes no parameters and returns propertyType, while the setter takes one propertyType
        // parameter and returns VOID.
        final String hiddenName = AccessorFactory.name(name);

        final MethodInfo getMethod = StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setName(hiddenName)
            .setReturnType(propertyType)
            .setModifiers(getModifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor()
            .build();

        final MethodInfo setMethod = StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setName(hiddenName)
            .setNamedParameterTypes(propertyType)
            .setReturnType(TypeInfos.VOID)
            .setModifiers(setModifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor()
            .build();

        return StandardPropertyInfo.builder()
            .setName(name)
            .setDefiningType(definingType)
            .setModifiers(propertyModifiers)
            .setType(propertyType)
            .setProperty(new PropertyDescriptor() {
                @Override
                public MethodInfo getGetter() {
                    return getMethod;
                }

                @Override
                public MethodInfo getSetter() {
                    return setMethod;
                }
            })
            .build();
    }
}
