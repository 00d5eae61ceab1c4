/*
 * Builds and holds the bridge methods for one type. createMethods runs every virtual and static
 * method of the defining type through each configured Bridge, resolves each generated Method, and
 * stores the results as an immutable list. The node then passes traversal, validation and emission
 * on to those methods, so createMethods has to run first. traverse skips the children while the
 * list is still null.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

// Generates bridge methods for the methods of the defining type
public class BridgeMethodCreator implements AstNode {
    /**
     * Default strategies used by the public constructor; each returns the Method suppliers it
     * wants for a given method.
     */
    private static final Set<Bridge> BRIDGES = ImmutableSet.of(
            HashCodeBridge.get(),
            EqualsBridge.get(),
            InheritanceBridge.get(),
            InterfaceBridge.get(),
            InterfaceErasedBridge.get());

    private final Set<Bridge> bridges;
    private final TypeInfo definingType;
    /**
     * Null until createMethods runs; after that an immutable list, possibly empty.
     */
    private List<Method> bridgeMethods;

    public BridgeMethodCreator(AstNode definingNode) {
        this(definingNode, BRIDGES);
    }

    /**
     * Package-private so a caller can pass its own set of bridges in place of BRIDGES.
     */
    BridgeMethodCreator(AstNode definingNode, Set<Bridge> bridges) {
        this.definingType = definingNode.getDefiningType();
        this.bridges = bridges;
    }

    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();

        Stream.concat(
                definingType.virtualMethods().all().stream(),
                definingType.methods().getStatics().stream()
        )
                .filter(method -> {
                    // Example: a SYSTEM method inherited from a parent is skipped, but the same
                    // method overridden here passes because its defining type is this type. Note
                    // that == compares TypeInfo identity, not equality.
                    return method.getGenerated().isUserDefined()
                            // Do not do any bridges on system methods unless they are explicitly overridden in the defining type
                            && (definingType == method.getDefiningType() || method.getGenerated() != Generated.SYSTEM);
                })
                .forEach(method -> {
                    bridges.forEach(bridge -> {
                        bridge.create(this, method).forEach(methodSupplier -> {
                            // Suppliers put off building the Method until here, after the bridge
                            // has decided it applies; each one is resolved against symbols as soon
                            // as it is built.
                            Method bridgeMethod = methodSupplier.get();
                            bridgeMethod.resolve(symbols);
                            builder.add(bridgeMethod);
                        });
                    });
                });

        this.bridgeMethods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // When createMethods has not run, the visitor still sees this node and visitEnd, but no
        // children.
        if (visitor.visit(this, scope) && bridgeMethods != null) {
            for (Method method : bridgeMethods) {
                method.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Needs createMethods to have run; unlike traverse there is no null check, so a null list
        // throws NullPointerException.
        for (Method method : bridgeMethods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert bridgeMethods != null;
        for (Method method : bridgeMethods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    /**
     * Returns null before createMethods.
     */
    List<Method> getMethods() {
        return bridgeMethods;
    }
}
