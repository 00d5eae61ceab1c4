package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Static runtime lookups of schema tokens by name.
 */
public final class DatabaseEmitMethods {
    private static final String DATABASE_METHODS = PackageNames.BCL_PACKAGE + "DatabaseMethods";

    /**
     * Takes an SObject name and returns its Schema.SObjectType token as an Object.
     */
    public static final AsmMethod GET_SOBJECT_TYPE = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeName(DATABASE_METHODS)
            .setFunction("getSObjectType")
            .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
            .build();

    /**
     * Takes the SObject name, the field name and the field namespace and returns the field token.
     */
    public static final AsmMethod GET_APEX_FIELD_TOKEN = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeName(DATABASE_METHODS)
            .setFunction("getApexFieldToken")
            .setSignature(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING)
            .build();

    private DatabaseEmitMethods() {
    }
}
