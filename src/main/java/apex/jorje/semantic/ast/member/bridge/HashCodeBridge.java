/*
 * Does for hashCode what the equals bridge does for equals. For a class declaring its own hashCode
 * with no arguments that returns Integer, it supplies a public hashCode returning primitive int.
 * Its body calls the declared method, unboxes the Integer and returns it.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class HashCodeBridge implements Bridge {
    private static final HashCodeBridge INSTANCE = new HashCodeBridge();

    private static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(
                    ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                    ModifierTypeInfos.PUBLIC,
                    ModifierTypeInfos.BRIDGE
            )
            .build();

    private HashCodeBridge() {
        // Enforce singleton
    }

    public static HashCodeBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // The return type is compared with Objects.equals, not with the equivalence check
        // EqualsBridge uses, so only a TypeInfo equal to TypeInfos.INTEGER matches. The name is
        // matched case-insensitively, the parameter list must be empty, and the method must be
        // declared by this class.
        if (methodInfo.getName().equalsIgnoreCase("hashCode")
                && Objects.equals(methodInfo.getReturnType(), TypeInfos.INTEGER)
                && methodInfo.getParameterTypes().isEmpty()
                && definingNode.getDefiningType().getUnitType() == UnitType.CLASS
                && definingNode.getDefiningType() == methodInfo.getDefiningType()) {

            // The method takes no arguments, so only this in slot 0 is pushed.
            Statement root = new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    // Load 'this'
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    // Invoke .hashCode
                    emitter.emit(Locations.NONE,
                            ObjectEmitMethods.hashCodeBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                    // Unboxes the Integer result so that IRETURN can return a primitive int.
                    emitter.emit(Locations.NONE, IntegerEmitMethods.INT_VALUE);
                    emitter.emit(Locations.NONE, Opcodes.IRETURN);
                }
            };

            return ImmutableList.of(
                    () -> {
                        // No parameters are set, which matches the empty-parameter check; the name
                        // is fixed as hashCode.
                        return MethodFactory.create(
                                definingNode,
                                StandardMethodInfo.builder()
                                        .setDefiningType(definingNode.getDefiningType())
                                        .setReturnType(InternalTypeInfos.PRIMITIVE_INTEGER)
                                        .setName("hashCode")
                                        .setModifiers(MODIFIERS)
                                        .setGenerated(Generated.BRIDGE),
                                root);
                    }
            );
        }
        // Any other method yields no bridge.
        return ImmutableList.of();
    }
}
