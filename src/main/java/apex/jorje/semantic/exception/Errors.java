/*
 * Collects compilation errors and separately tracks the AST nodes marked invalid. The markInvalid
 * overloads that take both a node and a message append a SemanticException and record the node.
 * The overloads without a node only append an error, and markInvalid(AstNode) only records the
 * node. The addIfError methods turn a failed or absent Result into such an entry and report
 * whether they did. isInvalid reads only the node set, so an error added without a node never
 * makes a node invalid.
 */
package apex.jorje.semantic.exception;

import apex.common.base.MoreStrings;
import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.MoreLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Errors {
    /**
     * Kept in insertion order; get returns this same list object, so callers see later additions.
     */
    private final List<CompilationException> errors = new ArrayList<>();
    /**
     * Nodes that have been marked invalid; as a HashSet it collapses duplicates, and lookups rely
     * on AstNode equals and hashCode.
     */
    private final Set<AstNode> invalidNodes = new HashSet<>();

    private Errors() {
    }

    public static Errors createErrors() {
        return new Errors();
    }

    public void clear() {
        this.errors.clear();
        this.invalidNodes.clear();
    }

    public void addAll(Collection<? extends CompilationException> errors) {
        this.errors.addAll(errors);
    }

    public List<CompilationException> get() {
        return this.errors;
    }

    @SfdcCalled
    public CompilationException getFirst() {
        // Throws IndexOutOfBoundsException when nothing has been added, so check isEmpty first.
        return this.errors.get(0);
    }

    public boolean isEmpty() {
        return this.errors.isEmpty();
    }

    public void markInvalid(CompilationException exception) {
        this.errors.add(exception);
    }

    public void markInvalid(String message) {
        this.markInvalid(Locations.NONE, message);
    }

    @SfdcCalled
    public void markInvalid(Location loc, String message) {
        // The message-only overloads wrap the text in a SemanticException but record no node, so
        // isInvalid stays false for every node.
        this.errors.add(new SemanticException(loc, message));
    }

    public void markInvalid(AstNode node) {
        this.invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String message) {
        this.markInvalid(node, node.getLoc(), message);
    }

    public void markInvalid(AstNode node, String message, Throwable cause) {
        SemanticException error = new SemanticException(node.getLoc(), message, cause);
        this.errors.add(error);
        this.markInvalid(node);
    }

    public void markInvalid(AstNode node, Location loc, String message) {
        SemanticException error = new SemanticException(loc, message);
        this.errors.add(error);
        this.markInvalid(node);
    }

    public void markInvalid(AstNode node, List<String> messages) {
        // Every message gets the node's own location, and the resulting list is then handled like
        // any other error collection.
        List<SemanticException> errors = messages.stream().map((message) -> {
            return new SemanticException(node.getLoc(), message);
        }).collect(MoreLists.toImmutableList(messages.size()));
        this.markInvalid(node, errors);
    }

    public void markInvalid(AstNode node, Collection<? extends CompilationException> errors) {
        // An empty collection adds nothing and leaves the node unmarked, so passing no messages
        // does not invalidate the node.
        if (!errors.isEmpty()) {
            this.errors.addAll(errors);
            this.markInvalid(node);
        }

    }

    public boolean addIfError(AstNode node, Result<?> result) {
        return this.addIfError(node, node.getLoc(), result);
    }

    /**
     * Only the error case acts here; an absent result without an error counts as success and
     * returns false.
     */
    public boolean addIfError(AstNode node, Location loc, Result<?> result) {
        if (result.hasError()) {
            this.markInvalid(node, loc, result.getError());
            return true;
        } else {
            return false;
        }
    }

    public boolean addIfError(AstNode node, Result<?> result, I18nSupplier absentMessageSupplier) {
        return this.addIfError(node, node.getLoc(), result, absentMessageSupplier);
    }

    private boolean addIfError(AstNode node, Location loc, Result<?> result, I18nSupplier absentMessageSupplier) {
        if (result.hasError()) {
            this.markInvalid(node, loc, result.getError());
            return true;
        } else if (result.absent()) {
            this.markInvalid(node, loc, absentMessageSupplier.get());
            return true;
        } else {
            return false;
        }
    }

    public boolean isInvalid(AstNode node) {
        return this.invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode node1, AstNode node2) {
        return this.isInvalid(node1) || this.isInvalid(node2);
    }

    public boolean isInvalid(AstNode node1, AstNode node2, AstNode node3) {
        // Each arity delegates to the next smaller one and stops at the first invalid node.
        return this.isInvalid(node1) || this.isInvalid(node2, node3);
    }

    public boolean isInvalid(AstNode node1, AstNode node2, AstNode node3, AstNode node4) {
        return this.isInvalid(node1) || this.isInvalid(node2, node3, node4);
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
        Iterator<T> iterator = nodes.iterator();

        AstNode n;
        // The loop returns false when the iterator runs out and falls through to true when it
        // stops on a marked node, so an empty collection yields false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            n = iterator.next();
        } while(!this.invalidNodes.contains(n));

        return true;
    }

    public String toString() {
        // Joins the getError texts with MoreStrings.ON_NEW_LINE and prints "None" when no error
        // has been added.
        return this.errors.isEmpty() ? "None" : this.errors.stream().map(CompilationException::getError).collect(MoreStrings.ON_NEW_LINE);
    }
}
