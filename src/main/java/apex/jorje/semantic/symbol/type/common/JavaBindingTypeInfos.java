/*
 * Holds three resolved InternalTypeInfo constants, each pairing a runtime bytecode class name with
 * the short Apex name it goes by. The class is package-private and cannot be instantiated, so only
 * code in this package reads them.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;

import java.util.Map;

final class JavaBindingTypeInfos {
    private JavaBindingTypeInfos() {

    }

    static final InternalTypeInfo RUNTIME_SOBJECT_ROW =
        InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/interop/common/apex/runtime/SObjectRow")
            .setApexName("SObjectRow")
            .buildResolved();

    static final InternalTypeInfo RUNTIME_SOBJECT_LIST =
        InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/interop/common/apex/runtime/impl/SObjectList")
            .setApexName("SObjectRows")
            .buildResolved();

    static final InternalTypeInfo RUNTIME_MAP =
        InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/interop/" + TypeNameFactory.toBytecodeName(Map.class))
            .setApexName("IMapValue")
            .buildResolved();
}
