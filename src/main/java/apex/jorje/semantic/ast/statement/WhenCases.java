/*
 * Turns a parsed when value into its semantic node by matching on its kind: an enum value becomes
 * an EnumWhenCase and a literal a LiteralWhenCase, each tied to the enclosing switch.
 */
package apex.jorje.semantic.ast.statement;

/**
 * Makes the semantic node of a when value.
 */
final class WhenCases {
    private WhenCases() {
    }

    static WhenCase create(SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase whenCase) {
        return whenCase.match(new apex.jorje.data.ast.WhenCase.MatchBlock<WhenCase>() {
            @Override
            public WhenCase _case(apex.jorje.data.ast.WhenCase.EnumCase x) {
                return new EnumWhenCase(switchStatement, x);
            }

            @Override
            public WhenCase _case(apex.jorje.data.ast.WhenCase.LiteralCase x) {
                return new LiteralWhenCase(switchStatement, x);
            }
        });
    }
}
