package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Questions about SObject types and lists of them.
 */
public final class SObjectTypeInfoUtil {
    private static final TypeInfoVisitor<SObjectTypeInfo> AS_SOBJECT = new TypeInfoVisitor.Default<SObjectTypeInfo>() {
        @Override
        protected SObjectTypeInfo _default(TypeInfo type) {
            return null;
        }

        @Override
        public SObjectTypeInfo visit(SObjectTypeInfo type) {
            return type;
        }
    };

    private SObjectTypeInfoUtil() {}

    /**
     * The concrete SObject type, or null for any other type, including the generic SObject.
     */
    public static SObjectTypeInfo getSObjectTypeInfoFromType(TypeInfo type) {
        return type.accept(AS_SOBJECT);
    }

    /**
     * An SObject of the org, such as Account, rather than the generic SObject.
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        return getSObjectTypeInfoFromType(type) != null;
    }

    public static boolean isSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type) && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type) && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }
}
