/*
 * Holds fixed virtual-call descriptors that generated code uses to resolve schema information at
 * run time. The calls chain together. A field or an sObject type yields its describe result
 * through getDescribe. The sObject describe result yields a fields container or a field-sets
 * container, and each container looks up a member by its STRING name.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_DESCRIBE_FIELD_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_FIELD_SET;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_FIELD;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELD_SETS;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;

public final class SObjectDynamicEmitMethods {
    /**
     * Like VfComponentEmitMethods, these descriptors use setDefiningTypeAsBytecodeName, while the
     * Object, SObject and Throwable descriptors use setDefiningTypeAsBytecodeMethodName.
     */
    public static final AsmMethod GET_FIELD_DESCRIBE = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_FIELD)
        .setFunction("getDescribe")
        .setSignature(SCHEMA_DESCRIBE_FIELD_RESULT)
        .build();

    public static final AsmMethod GET_TYPE_DESCRIBE = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE)
        .setFunction("getDescribe")
        .setSignature(SCHEMA_DESCRIBE_SOBJECT_RESULT)
        .build();

    /**
     * getFields and getFieldSets are declared on BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT, whereas
     * GET_TYPE_DESCRIBE is declared to return SCHEMA_DESCRIBE_SOBJECT_RESULT.
     */
    public static final AsmMethod GET_FIELDS = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT)
        .setFunction("getFields")
        .setSignature(SCHEMA_SOBJECT_TYPE_FIELDS)
        .build();

    public static final AsmMethod GET_FIELD_SETS = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT)
        .setFunction("getFieldSets")
        .setSignature(SCHEMA_SOBJECT_TYPE_FIELD_SETS)
        .build();

    /**
     * Takes the field name as a STRING and returns a SCHEMA_SOBJECT_FIELD, which
     * GET_FIELD_DESCRIBE can then describe.
     */
    public static final AsmMethod GET_FIELD_TYPE = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE_FIELDS)
        .setFunction("getFieldType")
        .setSignature(SCHEMA_SOBJECT_FIELD, STRING)
        .build();

    public static final AsmMethod GET_FIELD_SET_TYPE = AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE_FIELD_SETS)
        .setFunction("getFieldSetType")
        .setSignature(SCHEMA_FIELD_SET, STRING)
        .build();
}
