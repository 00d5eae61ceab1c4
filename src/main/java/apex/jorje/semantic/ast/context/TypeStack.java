package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * The types being emitted, innermost on top.
 */
public class TypeStack {
    private final Deque<TypeContext> contexts = new ArrayDeque<>();

    public void push(TypeContext context) {
        contexts.push(context);
    }

    public void pop() {
        contexts.pop();
    }

    public TypeContext peek() {
        return contexts.peek();
    }

    /**
     * The innermost context of the type with the given bytecode name, or null.
     */
    TypeContext find(String bytecodeName) {
        return contexts.stream().filter(c -> c.type.getBytecodeName().equals(bytecodeName)).findFirst().orElse(null);
    }

    /**
     * One type being emitted: its class writer, already given the class header, and the source
     * lines that hold code.
     */
    public static class TypeContext {
        private final TypeInfo type;
        private final ClassWriter classWriter;
        private final BitSet knownCodeLocations = new BitSet();

        /**
         * Class files are version 1.6, so finally blocks may use JSR/RET, and get no stack map
         * frames (COMPUTE_MAXS). Interfaces extend java/lang/Object; a class without a super type
         * extends the Apex object root.
         */
        private TypeContext(TypeInfo type) {
            this.type = type;
            this.classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            boolean isInterface = type.getUnitType() == UnitType.INTERFACE;
            int access = Opcodes.ACC_PUBLIC | (isInterface
                ? Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT
                : Opcodes.ACC_SUPER | (type.getModifiers().getJavaModifiers() & Opcodes.ACC_ABSTRACT));
            TypeInfo superType = type.parents().superType();
            String superName = isInterface
                ? "java/lang/Object"
                : TypeEraser.eraseBytecodeName(superType == null ? InternalTypeInfos.APEX_OBJECT : superType);
            classWriter.visit(Opcodes.V1_6, access, type.getBytecodeName(), null, superName,
                TypeEraser.eraseBytecodeNames(type.parents().immediateInterfaces()));
        }

        public static Builder builder() {
            return new Builder();
        }

        public TypeInfo getType() {
            return type;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        /**
         * The lines with code, by line number.
         */
        public BitSet getKnownCodeLocations() {
            return knownCodeLocations;
        }

        public Location getLoc() {
            return type.getCodeUnitDetails().getLoc();
        }

        public CodeUnitDetails getCodeUnitDetails() {
            return type.getCodeUnitDetails();
        }

        public static class Builder {
            private TypeInfo type;

            private Builder() {
            }

            public Builder setType(TypeInfo type) {
                this.type = type;
                return this;
            }

            public TypeContext build() {
                return new TypeContext(type);
            }
        }
    }
}
