package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.List;
import java.util.function.Supplier;

/**
 * One kind of bridge method: for a method of the defining type, the bridges it needs, built when
 * the suppliers are called; none when the method needs no such bridge.
 */
public interface Bridge {
    List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo);
}
