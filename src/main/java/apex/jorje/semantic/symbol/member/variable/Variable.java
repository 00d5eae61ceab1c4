package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named value: a local, a field or a property.
 */
public interface Variable extends Member {
    TypeInfo getType();

    <T, C> T accept(VariableVisitor<T, C> visitor, C context);
}
