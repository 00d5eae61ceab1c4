package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A trigger context variable such as Trigger.new, read through the runtime's trigger context.
 */
public final class TriggerVariable {
    private final String name;
    private final TypeInfo type;

    public TriggerVariable(String name, TypeInfo type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public TypeInfo getType() {
        return type;
    }

    /**
     * The static call that loads the variable's value.
     */
    public AsmMethod getAsmMethod() {
        return TriggerEmitMethods.variable(name, type);
    }
}
