package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.objectweb.asm.Opcodes;

/**
 * Bridges from the interface methods a method implements (getMethodInterfaces) to the method, for
 * each interface method whose emitted name or signature differs from the method's.
 */
public final class InterfaceBridge implements Bridge {
    private static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.BRIDGE)
            .build();

    private InterfaceBridge() {
    }

    public static InterfaceBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        return create(definingNode, methodInfo, false);
    }

    /**
     * The bridges to methodInfo from the interface methods it implements that are declared on a
     * generic interface (genericInterfaces) or on a plain one, each emitted name and descriptor
     * once. None where the method itself, or its inheritance bridge, is emitted the same way.
     */
    static List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo,
            boolean genericInterfaces) {
        String descriptor = methodInfo.getEmitSignature().getValue();
        Set<String> emitted = new HashSet<>();
        emitted.add(MethodNameMangler.getMangledCanonicalName(methodInfo) + descriptor);
        emitted.add(MethodNameMangler.getMangledName(methodInfo) + descriptor);
        ImmutableList.Builder<Supplier<Method>> bridges = ImmutableList.builder();
        for (MethodInfo methodInterface : methodInfo.getMethodInterfaces()) {
            // Named and typed as the calls through the interface are (those through a generic
            // one keep the unreified name: ReifiedMethodInfo).
            AsmMethod target = methodInterface.getAsmMethod();
            Signature signature = target.signature;
            String name = target.function;
            if (GenericTypeInfoUtil.isGenericType(methodInterface.getDefiningType()) == genericInterfaces
                    && emitted.add(name + signature.getValue())) {
                bridges.add(() -> MethodFactory.create(definingNode,
                        StandardMethodInfo.builder()
                                .setDefiningType(definingNode.getDefiningType())
                                .setReturnType(signature.getReturnType())
                                .setName(name)
                                .setModifiers(MODIFIERS)
                                .setGenerated(Generated.BRIDGE)
                                .setNamedParameterTypes(signature.getParameterTypes().toArray(new TypeInfo[0])),
                        new SimpleStatement(definingNode) {
                            @Override
                            public void emit(Emitter emitter) {
                                emitCall(emitter, signature, methodInfo);
                            }
                        }));
            }
        }
        return bridges.build();
    }

    /**
     * Loads this and the arguments, cast where the method takes another type than the bridge,
     * calls the method and returns what it returns.
     */
    private static void emitCall(Emitter emitter, Signature bridge, MethodInfo methodInfo) {
        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
        List<TypeInfo> parameterTypes = methodInfo.getEmitSignature().getParameterTypes();
        for (int i = 0; i < parameterTypes.size(); i++) {
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);
            if (!TypeEraser.eraseTypeSignature(parameterTypes.get(i))
                    .equals(TypeEraser.eraseTypeSignature(bridge.getParameterTypes().get(i)))) {
                emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, parameterTypes.get(i));
            }
        }
        emitter.emit(Locations.NONE, methodInfo.getAsmMethod());
        emitter.emit(Locations.NONE, MethodUtil.returnsVoid(methodInfo) ? Opcodes.RETURN : Opcodes.ARETURN);
    }
}
