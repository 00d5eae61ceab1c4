package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * The calls that an anonymous block's statements make while proxying is on, each to be emitted
 * as a proxy method of the anonymous class once all its members are emitted. Only methods that
 * are Generated.INTERNAL_PROXIED (property accessors) are called through a proxy: a static
 * synthetic method of the calling class taking the receiver, if any, and the arguments, and
 * returning what the target returns. Calls to the same target share one proxy.
 */
public class ProxyMethodTable {
    private final Emitter emitter;
    private final Map<String, Proxy> proxies = new LinkedHashMap<>();
    private boolean proxy;

    ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
    }

    /**
     * On while the statements of an anonymous block are emitted.
     */
    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    /**
     * The proxy a call of method goes through, recorded for emit; null when the call is made
     * directly: proxying is off or the method is not proxied.
     */
    Proxy get(MethodInfo method) {
        if (!proxy || method.getGenerated() != Generated.INTERNAL_PROXIED) {
            return null;
        }
        AsmMethod target = method.getAsmMethod();
        String owner = emitter.getTypeStack().peek().getType().getBytecodeName();
        String key = owner + ' ' + target.definingType + '.' + target.function + target.signature.getValue();
        return proxies.computeIfAbsent(key, k -> new Proxy(owner, "proxy$" + proxies.size(), target));
    }

    /**
     * Writes the proxies recorded for the class being emitted into it and forgets them.
     */
    public void emit() {
        TypeStack.TypeContext type = emitter.getTypeStack().peek();
        for (Iterator<Proxy> it = proxies.values().iterator(); it.hasNext(); ) {
            Proxy proxy = it.next();
            if (proxy.owner.equals(type.getType().getBytecodeName())) {
                GeneratorAdapter method = new GeneratorAdapter(
                    type.getClassWriter().visitMethod(Proxy.ACCESS, proxy.name, proxy.descriptor, null, null),
                    Proxy.ACCESS, proxy.name, proxy.descriptor);
                method.visitCode();
                method.loadArgs();
                method.visitMethodInsn(proxy.target.opcode, proxy.target.definingType, proxy.target.function,
                    proxy.target.signature.getValue(), proxy.target.definerInterface);
                method.returnValue();
                method.visitMaxs(0, 0);
                method.visitEnd();
                it.remove();
            }
        }
    }

    /**
     * A static method of owner that calls target with the receiver, if any, as first argument.
     */
    static final class Proxy {
        private static final int ACCESS = Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC;
        final String owner;
        final String name;
        final String descriptor;
        private final AsmMethod target;

        private Proxy(String owner, String name, AsmMethod target) {
            this.owner = owner;
            this.name = name;
            this.target = target;
            String descriptor = target.signature.getValue();
            this.descriptor = target.opcode == Opcodes.INVOKESTATIC
                ? descriptor : "(L" + target.definingType + ';' + descriptor.substring(1);
        }
    }
}
