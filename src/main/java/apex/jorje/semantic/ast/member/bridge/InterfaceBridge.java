package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.List;
import java.util.function.Supplier;

/**
 * Bridges from the interface methods a method implements (getMethodInterfaces) to the method, for
 * each interface method whose emitted name or signature differs from the method's.
 */
public final class InterfaceBridge implements Bridge {
    private static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {
    }

    public static InterfaceBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        throw new UnsupportedOperationException("TODO: for each of methodInfo.getMethodInterfaces() emitted under"
                + " another name or signature, a BRIDGE method with that name and signature that loads this and the"
                + " arguments (cast to the implementation's types), invokes the method and returns its result");
    }
}
