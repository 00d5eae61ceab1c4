/*
 * Builds each shared group once, when the class is first loaded, from keywords added by type, so
 * none of their keywords carries a source location and place checks skip them.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Shared groups for built-in types and members.
 */
public final class ModifierGroups {
    public static final ModifierGroup ONLY_GLOBAL =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL).build();
    public static final ModifierGroup ONLY_PRIVATE =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build();
    public static final ModifierGroup GLOBAL_STATIC =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC).build();
    public static final ModifierGroup GLOBAL_VIRTUAL =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.VIRTUAL).build();
    public static final ModifierGroup GLOBAL_HIDDEN =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.HIDDEN).build();

    /**
     * No instances; only the constants are used.
     */
    private ModifierGroups() {
    }
}
