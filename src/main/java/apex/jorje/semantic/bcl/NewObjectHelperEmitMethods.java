/*
 * Holds fixed descriptors for static calls that generated bytecode makes on a runtime helper type
 * to create lists, maps, sets and SObjects, plus one static cast check on a second helper type.
 * Each descriptor is built once when the class loads, and a matching accessor hands it out
 * unchanged, so every caller shares the same instance. In every signature the first type is the
 * return type and the rest are the parameters. Each creator returns OBJECT and takes a STRING
 * first, followed by any size or source collection.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;

public class NewObjectHelperEmitMethods {
    private static final String TYPE_REF = "com/salesforce/api/interop/common/apex/api/sobject/PlatformInvokeSobjectHelper";
    private static final String RUNTIME_HELPER_TYPE_REF = "com/salesforce/api/interop/common/apex/api/runtime/RuntimeHelpers";

    /**
     * NEW_LIST and NEW_LIST_WITH_SIZE share the function name createList and differ only by the
     * extra INTEGER parameter, so the signature alone selects the overload on the helper type.
     */
    private static final AsmMethod NEW_LIST = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createList")
        .setSignature(OBJECT, STRING)
        .build();

    private static final AsmMethod NEW_LIST_WITH_SIZE = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createList")
        .setSignature(OBJECT, STRING, INTEGER)
        .build();

    private static final AsmMethod NEW_MAP = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createMap")
        .setSignature(OBJECT, STRING)
        .build();

    /**
     * createMapWithMap and createMapWithList both take (STRING, OBJECT), so unlike the list and
     * set overloads they need distinct function names to tell a map source from a list source.
     */
    private static final AsmMethod NEW_MAP_WITH_MAP = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createMapWithMap")
        .setSignature(OBJECT, STRING, OBJECT)
        .build();

    private static final AsmMethod NEW_MAP_WITH_LIST = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createMapWithList")
        .setSignature(OBJECT, STRING, OBJECT)
        .build();

    /**
     * The two createSet overloads differ only in the third parameter: INTEGER here, and OBJECT in
     * the collection form below.
     */
    private static final AsmMethod NEW_SET_WITH_SIZE = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createSet")
        .setSignature(OBJECT, STRING, INTEGER)
        .build();

    private static final AsmMethod NEW_SET_WITH_COLLECTION = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createSet")
        .setSignature(OBJECT, STRING, OBJECT)
        .build();

    private static final AsmMethod NEW_SOBJECT = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TYPE_REF)
        .setFunction("createSobject")
        .setSignature(OBJECT, STRING)
        .build();

    /**
     * Unlike the creators, this call is on RUNTIME_HELPER_TYPE_REF and takes an OBJECT and a
     * STRING, returning OBJECT.
     */
    private static final AsmMethod CHECK_CAST_HELPER = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(RUNTIME_HELPER_TYPE_REF)
        .setFunction("checkCast")
        .setSignature(OBJECT, OBJECT, STRING)
        .build();

    /**
     * Private so the class is used only through its static accessors.
     */
    private NewObjectHelperEmitMethods() {
    }

    public static AsmMethod newList() {
        return NEW_LIST;
    }

    public static AsmMethod newListWithSize() {
        return NEW_LIST_WITH_SIZE;
    }

    public static AsmMethod newMap() {
        return NEW_MAP;
    }

    public static AsmMethod newMapWithMap() {
        return NEW_MAP_WITH_MAP;
    }

    public static AsmMethod newMapWithList() {
        return NEW_MAP_WITH_LIST;
    }

    public static AsmMethod newSetWithSize() {
        return NEW_SET_WITH_SIZE;
    }

    public static AsmMethod newSetWithCollection() {
        return NEW_SET_WITH_COLLECTION;
    }

    public static AsmMethod newSObject() {
        return NEW_SOBJECT;
    }

    public static AsmMethod runtimeHelperCheckCast() {
        return CHECK_CAST_HELPER;
    }
}
