/*
 * Bridges a method whose canonical name differs from its name. The generated method takes the
 * mangled name and keeps the original's return type, its modifiers (minus abstract) and its
 * parameters. Its body passes this and every argument to the mangled canonical name through
 * invokespecial. Emission asserts that the method is not static, so only instance methods are
 * handled.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class InheritanceBridge implements Bridge {
    private static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {
        // Enforce singleton
    }

    public static InheritanceBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // Applies only when the canonical name is not equal to the name and the method is declared
        // by this type; equal names, or an inherited method, give an empty list.
        if (!Objects.equals(methodInfo.getCanonicalName(), methodInfo.getName())
                && definingNode.getDefiningType() == methodInfo.getDefiningType()) {

            // Abstract is removed because the bridge has a body, and BRIDGE is added; other
            // modifiers, such as access level, carry over unchanged.
            ModifierGroup modifiers = methodInfo.getModifiers().copy()
                    .removeModifiers(ModifierTypeInfos.ABSTRACT)
                    .addModifiers(ModifierTypeInfos.BRIDGE)
                    .build();

            Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {
                @Override
                public void emit(Emitter emitter) {
                    assert !modifiers.has(ModifierTypeInfos.STATIC);

                    // Load 'this'
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);

                    // Load arguments
                    for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                        // Each argument is loaded with ALOAD from slot i + 1, so each parameter is
                        // treated as a reference taking one slot; for example, two parameters load
                        // slots 1 and 2.
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);
                    }

                    // invokespecial calls the target on the declaring type directly, without
                    // virtual dispatch, using the mangled canonical name and the original
                    // signature.
                    AsmMethod bridge = AsmMethod.builder()
                            .invokeSpecial()
                            .setDefiningTypeAsBytecodeMethodName(methodInfo.getDefiningType())
                            .setFunction(MethodNameMangler.getMangledCanonicalName(methodInfo))
                            .setSignature(methodInfo.getSignature())
                            .build();
                    emitter.emit(Locations.NONE, bridge);

                    // The return opcode depends on the method at the top of the emitter's method
                    // stack: ARETURN when it returns a value, RETURN when void.
                    MethodStack.MethodContext method = emitter.getMethodStack().peek();
                    emitter.emit(Locations.NONE,
                            MethodUtil.returnsNonVoid(method.getMethodInfo()) ? Opcodes.ARETURN : Opcodes.RETURN);
                }
            };

            return ImmutableList.of(
                    () -> {
                        // The bridge keeps the original return type and parameters but takes the
                        // mangled plain name, so a call by that name reaches the canonical-named
                        // implementation.
                        return MethodFactory.create(
                                definingNode,
                                StandardMethodInfo.builder()
                                        .setDefiningType(definingNode.getDefiningType())
                                        .setReturnType(methodInfo.getReturnType())
                                        .setName(MethodNameMangler.getMangledName(methodInfo))
                                        .setModifiers(modifiers)
                                        .setGenerated(Generated.BRIDGE)
                                        .copyParameters(methodInfo.getParameters()),
                                root);
                    }
            );
        }
        // Otherwise no bridge is produced.
        return ImmutableList.of();
    }
}
