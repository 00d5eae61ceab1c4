package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.List;
import java.util.function.Supplier;

/**
 * Bridges from the erased signature of a generic interface method to the method implementing it,
 * for each interface method whose erased signature differs from the method's.
 */
public final class InterfaceErasedBridge implements Bridge {
    private static final InterfaceErasedBridge INSTANCE = new InterfaceErasedBridge();

    private InterfaceErasedBridge() {
    }

    public static InterfaceErasedBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        return InterfaceBridge.create(definingNode, methodInfo, true);
    }
}
