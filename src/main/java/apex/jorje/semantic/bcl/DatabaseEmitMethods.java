package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

/**
 * Static calls of the runtime database helper: schema tokens by name, SOQL queries, SOSL
 * searches and DML.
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

    /**
     * Takes the text of a SOQL query or SOSL search, its binds written as :name, and returns the
     * query to bind and run.
     */
    public static final AsmMethod CREATE_QUERY = create("createQuery", TypeInfos.OBJECT, TypeInfos.STRING);

    /**
     * Takes the query, a bind name and its value, and returns the query.
     */
    public static final AsmMethod BIND = create("bind", TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.OBJECT);

    /**
     * Runs a SOQL query: its list of rows, or the Integer of a count query.
     */
    public static final AsmMethod QUERY = create("query", TypeInfos.OBJECT, TypeInfos.OBJECT);

    /**
     * Runs a SOSL search: a list of SObject lists, one per returned SObject type.
     */
    public static final AsmMethod SEARCH = create("search", TypeInfos.OBJECT, TypeInfos.OBJECT);

    /**
     * One DML call per operation, named after it in lower case, taking the record or list of
     * records; upsert also takes the external id field token (or null), merge the master record
     * then the records or ids merged into it.
     */
    private static final Map<DmlOperation, AsmMethod> DML = Maps.toMap(DmlOperation.ALL,
            operation -> operation == DmlOperation.UPSERT || operation == DmlOperation.MERGE
                    ? create(operation.name().toLowerCase(Locale.ROOT), TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.OBJECT)
                    : create(operation.name().toLowerCase(Locale.ROOT), TypeInfos.VOID, TypeInfos.OBJECT));

    private DatabaseEmitMethods() {
    }

    public static AsmMethod dml(DmlOperation operation) {
        return DML.get(operation);
    }

    private static AsmMethod create(String function, TypeInfo returnType, TypeInfo... paramTypes) {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_METHODS)
                .setFunction(function)
                .setSignature(returnType, paramTypes)
                .build();
    }
}
