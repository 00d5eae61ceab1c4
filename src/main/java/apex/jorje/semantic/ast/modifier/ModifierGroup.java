package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Opcodes;

/**
 * The immutable modifiers and annotations of a declaration. Modifier keywords are known when the
 * group is built; annotations written in source are looked up by name on resolve, or on the first
 * question about an annotation. An unknown annotation name resolves to the unresolved annotation.
 */
public final class ModifierGroup {
    private final Location loc;
    private final Map<ModifierTypeInfo, ModifierOrAnnotation> modifiers;
    private final List<ModifierOrAnnotation> annotations;

    ModifierGroup(Location loc, Map<ModifierTypeInfo, ModifierOrAnnotation> modifiers,
            List<ModifierOrAnnotation> annotations) {
        this.loc = loc;
        this.modifiers = ImmutableMap.copyOf(modifiers);
        this.annotations = ImmutableList.copyOf(annotations);
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    /**
     * A builder holding this group's location, modifiers and annotations.
     */
    public ModifierGroupBuilder copy() {
        return new ModifierGroupBuilder(loc, modifiers, annotations);
    }

    /**
     * Looks up the type of every annotation and returns this group.
     */
    public ModifierGroup resolve() {
        annotations.forEach(ModifierOrAnnotation::getType);
        return this;
    }

    public Location getLoc() {
        return loc;
    }

    public boolean has(ModifierOrAnnotationTypeInfo type) {
        return get(type) != null;
    }

    public boolean not(ModifierOrAnnotationTypeInfo type) {
        return !has(type);
    }

    public boolean none(ModifierOrAnnotationTypeInfo... types) {
        return !some(types);
    }

    public boolean some(ModifierOrAnnotationTypeInfo... types) {
        for (ModifierOrAnnotationTypeInfo type : types) {
            if (has(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The modifier or annotation of the given type, or null when the group has none.
     */
    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo type) {
        ModifierOrAnnotation modifier = modifiers.get(type);
        if (modifier != null) {
            return modifier;
        }
        for (ModifierOrAnnotation annotation : annotations) {
            if (annotation.getType().equals(type)) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * The keywords, in the order they were added.
     */
    public Collection<ModifierOrAnnotation> getModifiers() {
        return modifiers.values();
    }

    /**
     * The annotations, in source order.
     */
    public Collection<ModifierOrAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * A test method or class: testMethod or @IsTest.
     */
    public boolean isTest() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    public boolean isTestOrTestSetup() {
        return isTest() || has(AnnotationTypeInfos.TEST_SETUP);
    }

    /**
     * The JVM access flags of the keywords: global and public give ACC_PUBLIC; bridge gives
     * ACC_BRIDGE and ACC_SYNTHETIC; keywords without a JVM counterpart give nothing.
     */
    public int getJavaModifiers() {
        int access = 0;
        for (ModifierTypeInfo modifier : modifiers.keySet()) {
            access |= toJava(modifier);
        }
        return access;
    }

    private static int toJava(ModifierTypeInfo modifier) {
        if (modifier == ModifierTypeInfos.GLOBAL || modifier == ModifierTypeInfos.PUBLIC) {
            return Opcodes.ACC_PUBLIC;
        } else if (modifier == ModifierTypeInfos.PROTECTED) {
            return Opcodes.ACC_PROTECTED;
        } else if (modifier == ModifierTypeInfos.PRIVATE) {
            return Opcodes.ACC_PRIVATE;
        } else if (modifier == ModifierTypeInfos.STATIC) {
            return Opcodes.ACC_STATIC;
        } else if (modifier == ModifierTypeInfos.FINAL) {
            return Opcodes.ACC_FINAL;
        } else if (modifier == ModifierTypeInfos.ABSTRACT) {
            return Opcodes.ACC_ABSTRACT;
        } else if (modifier == ModifierTypeInfos.TRANSIENT) {
            return Opcodes.ACC_TRANSIENT;
        } else if (modifier == ModifierTypeInfos.BRIDGE) {
            return Opcodes.ACC_BRIDGE | Opcodes.ACC_SYNTHETIC;
        }
        return 0;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("modifiers", modifiers.keySet())
                .add("annotations", annotations)
                .toString();
    }
}
