package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.services.Version;

/**
 * The version of the code unit that a node belongs to or that is being emitted.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(AstNode node) {
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }

    public static Version get(Emitter emitter) {
        return emitter.getType().getCodeUnitDetails().getVersion();
    }
}
