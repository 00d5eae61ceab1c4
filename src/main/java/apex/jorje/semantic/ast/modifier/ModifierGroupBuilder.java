/*
 * Gathers modifier keywords and annotations for a ModifierGroup through chained calls that each
 * return the builder, then hands both to the group in build. Keywords live in an insertion-ordered
 * map keyed by their type, so each type appears once and a repeat keeps the first entry and its
 * location. Annotations go into a list in arrival order, repeats included. Keywords added by type
 * carry no location, while those read from source keep theirs.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a ModifierGroup. Adding a keyword that is already there keeps the first one.
 */
public class ModifierGroupBuilder {
    /**
     * Turns each source keyword node into its type. Annotations map to null, and addAstModifiers
     * relies on that null to send them to the annotation list, which is also what makes its cast
     * hold.
     */
    private static final Modifier.MatchBlock<ModifierTypeInfo> KEYWORDS = new Modifier.MatchBlock<ModifierTypeInfo>() {
        @Override public ModifierTypeInfo _case(Modifier.PublicModifier x) { return ModifierTypeInfos.PUBLIC; }
        @Override public ModifierTypeInfo _case(Modifier.PrivateModifier x) { return ModifierTypeInfos.PRIVATE; }
        @Override public ModifierTypeInfo _case(Modifier.ProtectedModifier x) { return ModifierTypeInfos.PROTECTED; }
        @Override public ModifierTypeInfo _case(Modifier.GlobalModifier x) { return ModifierTypeInfos.GLOBAL; }
        @Override public ModifierTypeInfo _case(Modifier.StaticModifier x) { return ModifierTypeInfos.STATIC; }
        @Override public ModifierTypeInfo _case(Modifier.FinalModifier x) { return ModifierTypeInfos.FINAL; }
        @Override public ModifierTypeInfo _case(Modifier.AbstractModifier x) { return ModifierTypeInfos.ABSTRACT; }
        @Override public ModifierTypeInfo _case(Modifier.VirtualModifier x) { return ModifierTypeInfos.VIRTUAL; }
        @Override public ModifierTypeInfo _case(Modifier.OverrideModifier x) { return ModifierTypeInfos.OVERRIDE; }
        @Override public ModifierTypeInfo _case(Modifier.TransientModifier x) { return ModifierTypeInfos.TRANSIENT; }
        @Override public ModifierTypeInfo _case(Modifier.TestMethodModifier x) { return ModifierTypeInfos.TEST_METHOD; }
        @Override public ModifierTypeInfo _case(Modifier.WebServiceModifier x) { return ModifierTypeInfos.WEB_SERVICE; }
        @Override public ModifierTypeInfo _case(Modifier.WithSharingModifier x) { return ModifierTypeInfos.WITH_SHARING; }
        @Override public ModifierTypeInfo _case(Modifier.WithoutSharingModifier x) { return ModifierTypeInfos.WITHOUT_SHARING; }
        @Override public ModifierTypeInfo _case(Modifier.InheritedSharingModifier x) { return ModifierTypeInfos.INHERITED_SHARING; }
        @Override public ModifierTypeInfo _case(Modifier.Annotation x) { return null; }
    };

    private Location loc;
    private final Map<ModifierTypeInfo, ModifierOrAnnotation> modifiers;
    private final List<ModifierOrAnnotation> annotations;

    ModifierGroupBuilder() {
        this.loc = Locations.NONE;
        this.modifiers = new LinkedHashMap<>();
        this.annotations = new ArrayList<>();
    }

    /**
     * Copies the given map and collection into new ones, so adding or removing here leaves the
     * caller's collections untouched.
     */
    ModifierGroupBuilder(Location loc, Map<ModifierTypeInfo, ModifierOrAnnotation> modifiers,
            Collection<ModifierOrAnnotation> annotations) {
        this.loc = loc;
        this.modifiers = new LinkedHashMap<>(modifiers);
        this.annotations = new ArrayList<>(annotations);
    }

    /**
     * The location of the group, which stands for the keywords added without one of their own.
     */
    public ModifierGroupBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo... types) {
        for (ModifierTypeInfo type : types) {
            // The null location marks the keyword as added by the compiler. Because putIfAbsent
            // keeps the first entry, adding STATIC after a source `static` leaves the source
            // entry, with its location, in place.
            modifiers.putIfAbsent(type, ModifierOrAnnotation.modifier(type, null));
        }
        return this;
    }

    public ModifierGroupBuilder removeModifiers(ModifierTypeInfo... types) {
        for (ModifierTypeInfo type : types) {
            // A type that is not present is ignored.
            modifiers.remove(type);
        }
        return this;
    }

    /**
     * Adds the keywords and annotations written in source, each at its own location.
     */
    public ModifierGroupBuilder addAstModifiers(List<Modifier> astModifiers) {
        for (Modifier modifier : astModifiers) {
            // Null entries in the source list are skipped.
            if (modifier == null) {
                continue;
            }
            ModifierTypeInfo type = modifier.match(KEYWORDS);
            if (type != null) {
                modifiers.putIfAbsent(type, ModifierOrAnnotation.modifier(type, modifier.getLoc()));
            } else {
                // Annotations are not merged: writing the same one twice gives two entries.
                annotations.add(ModifierOrAnnotation.annotation((Modifier.Annotation) modifier));
            }
        }
        return this;
    }

    public ModifierGroup build() {
        // The group gets this builder's current map and list along with its location.
        return new ModifierGroup(loc, modifiers, annotations);
    }
}
