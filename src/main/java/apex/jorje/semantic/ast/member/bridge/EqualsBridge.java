/*
 * Supplies a public equals(Object) that returns primitive boolean for a class that declares its
 * own equals taking Object and returning Boolean. The generated body loads this and the argument
 * and calls the declared equals through the method built by ObjectEmitMethods.equalsBridge. It
 * then unboxes the Boolean and returns it.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.function.Supplier;

/**
 * Stateless singleton; all per-method data comes from the arguments to create.
 */
public class EqualsBridge implements Bridge {
    private static final EqualsBridge INSTANCE = new EqualsBridge();

    /**
     * Shared by every generated equals bridge.
     */
    private static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(
                    ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                    ModifierTypeInfos.PUBLIC,
                    ModifierTypeInfos.BRIDGE
            )
            .build();

    private EqualsBridge() {
        // Enforce singleton
    }

    public static EqualsBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // All six checks must hold. The name is matched case-insensitively, so Equals also
        // qualifies. The return type must be equivalent to Boolean, with exactly one parameter
        // equivalent to Object. The unit must be a class, and the method must be declared by this
        // type rather than inherited. Example: an interface, or an equals(Foo), gets no bridge.
        if (methodInfo.getName().equalsIgnoreCase("equals")
                && TypeInfoEquivalence.isEquivalent(methodInfo.getReturnType(), TypeInfos.BOOLEAN)
                && methodInfo.getParameterTypes().size() == 1
                && TypeInfoEquivalence.isEquivalent(methodInfo.getParameterTypes().get(0), TypeInfos.OBJECT)
                && definingNode.getDefiningType().getUnitType() == UnitType.CLASS
                && definingNode.getDefiningType() == methodInfo.getDefiningType()) {

            // The body is emitted by hand; slot 0 is this and slot 1 the single parameter, which
            // matches the one-parameter check above.
            Statement root = new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    // Load 'this'
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    // Load first arg
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                    // Invoke .equals with that object
                    emitter.emit(Locations.NONE,
                            ObjectEmitMethods.equalsBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                    // Convert result of .equals to primitive bool
                    emitter.emit(Locations.NONE, BooleanEmitMethods.BOOLEAN_VALUE);
                    // IRETURN because the bridge returns primitive boolean, which the JVM returns
                    // as an int.
                    emitter.emit(Locations.NONE, Opcodes.IRETURN);
                }
            };

            // A single supplier, so MethodFactory.create runs only when BridgeMethodCreator asks
            // for the method.
            return ImmutableList.of(
                    () -> {
                        // The name is fixed as lowercase equals whatever spelling the source used;
                        // the parameter is typed Object, with its defining type set to the
                        // declaring type of the original method.
                        return MethodFactory.create(
                                definingNode,
                                StandardMethodInfo.builder()
                                        .setDefiningType(definingNode.getDefiningType())
                                        .setReturnType(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                                        .setName("equals")
                                        .setModifiers(MODIFIERS)
                                        .setGenerated(Generated.BRIDGE)
                                        .setParameters(
                                                Parameter.builder()
                                                        .setName("object")
                                                        .setType(TypeInfos.OBJECT)
                                                        .setDefiningType(methodInfo.getDefiningType())
                                                        .build()),
                                root);
                    }
            );
        }
        // Methods that fail any check get no bridge.
        return ImmutableList.of();
    }
}
