/*
 * Node for a TYPEOF expression: the field after TYPEOF, one WhenExpr per WHEN branch, and an ELSE
 * branch that is an empty Optional when the query has none.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * TYPEOF op whenBranches elseBranch END
 */
public final class CaseExpr extends Node {
    public final CaseOp op;
    public final List<WhenExpr> whenBranches;
    public final Optional<ElseExpr> elseBranch;

    public CaseExpr(Location loc, CaseOp op, List<WhenExpr> whenBranches, Optional<ElseExpr> elseBranch) {
        super(loc);
        this.op = op;
        this.whenBranches = whenBranches;
        this.elseBranch = elseBranch;
    }
}
