package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;

import com.google.common.collect.MoreLists;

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
 * It also writes the accessors of private instance methods (hasAccessor): static methods of the
 * same shape in the method's own class.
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
        AsmMethod target = emitter.getAsmMethod(method);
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
                write(type, Proxy.ACCESS, proxy.name, proxy.descriptor, proxy.target);
                it.remove();
            }
        }
    }

    /**
     * Whether method is called from other classes through its accessor, a static synthetic method
     * access$name of its class taking the receiver and the arguments: a private instance method,
     * with the private keyword or no access keyword, that is neither virtual, abstract nor an
     * override gets the JVM's private flag, so that no subclass's method of the same name
     * overrides it, and a version 1.6 class file lets no other class call it.
     */
    public static boolean hasAccessor(MethodInfo method) {
        return method.getInvocationType() == InvocationType.VIRTUAL
            && Visibility.AccessType.get(method.getModifiers(), false) == Visibility.AccessType.PRIVATE
            && method.getModifiers().none(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.OVERRIDE);
    }

    static AsmMethod accessor(MethodInfo method) {
        AsmMethod target = method.getAsmMethod();
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeName(target.definingType)
            .setFunction("access$" + target.function)
            .setSignature(target.signature.getReturnType(),
                MoreLists.prependList(method.getDefiningType(), target.signature.getParameterTypes()))
            .build();
    }

    /**
     * Writes the accessors of the methods of the class being emitted that have one.
     */
    public void emitAccessors() {
        TypeStack.TypeContext type = emitter.getTypeStack().peek();
        for (MethodInfo method : type.getType().methods().getInstance()) {
            if (hasAccessor(method)) {
                AsmMethod accessor = accessor(method);
                write(type, Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, accessor.function,
                    accessor.signature.getValue(), method.getAsmMethod());
            }
        }
    }

    private static void write(TypeStack.TypeContext type, int access, String name, String descriptor, AsmMethod target) {
        GeneratorAdapter method = new GeneratorAdapter(
            type.getClassWriter().visitMethod(access, name, descriptor, null, null), access, name, descriptor);
        method.visitCode();
        method.loadArgs();
        method.visitMethodInsn(target.opcode, target.definingType, target.function, target.signature.getValue(),
            target.definerInterface);
        method.returnValue();
        method.visitMaxs(0, 0);
        method.visitEnd();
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
