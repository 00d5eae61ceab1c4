package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A node of the semantic tree. It is traversed by visitors, validated once against the symbols
 * and emitted as bytecode. Nodes are compared by identity (Errors keeps the invalid ones in a set).
 */
public interface AstNode extends Emit {
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    void validate(SymbolResolver symbols, ValidationScope scope);

    /**
     * The type whose code this node belongs to.
     */
    TypeInfo getDefiningType();

    /**
     * Where errors on this node are reported; generated nodes have no place in the source.
     */
    default Location getLoc() {
        return Locations.NONE;
    }
}
