/*
 * A Variable that also exposes its emit type, bytecode name and value.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

public interface FieldInfo extends Variable {

    TypeInfo getEmitType();

    String getBytecodeName();

    Object getValue();
}
