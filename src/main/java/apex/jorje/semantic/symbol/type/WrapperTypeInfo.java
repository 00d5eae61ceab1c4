/*
 * Marks a TypeInfo that also exposes a backing Java class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.SfdcCalled;

@SfdcCalled
public interface WrapperTypeInfo extends TypeInfo {

    public Class<?> getJavaType();
}
