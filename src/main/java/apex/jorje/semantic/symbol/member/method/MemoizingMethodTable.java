/*
 * Implements MethodTable's filtered views on top of the subclass's all() and isResolved(). Each
 * getter names a View, and the View's predicate selects matching methods from all() into an
 * ImmutableList. That list is cached in an EnumMap only if isResolved() is true at the time of the
 * call. Views asked for while the table is still being filled are therefore recomputed on every
 * call and include methods added since. Once cached, a view is returned as is, even if all() would
 * now give something else.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Locations;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Derives the views by kind (constructors, statics, instance methods) from all(). A view is kept
 * once the table is resolved and cannot change any more; before that it is computed anew.
 */
public abstract class MemoizingMethodTable implements MethodTable {
    private final Map<View, Collection<MethodInfo>> views = new EnumMap<>(View.class);

    /**
     * The collected list is never null, so a null from the map always means the view has not been
     * cached yet.
     */
    private Collection<MethodInfo> view(View view) {
        Collection<MethodInfo> methods = views.get(view);
        if (methods == null) {
            methods = all().stream().filter(view.predicate).collect(ImmutableList.toImmutableList());
            // The resolution check happens at each call. A view first computed before resolution
            // gets cached on the first call made after it.
            if (isResolved()) {
                views.put(view, methods);
            }
        }
        return methods;
    }

    @Override
    public Collection<MethodInfo> getConstructors() {
        return view(View.CONSTRUCTORS);
    }

    @Override
    public Collection<MethodInfo> getUserConstructors() {
        return view(View.USER_CONSTRUCTORS);
    }

    @Override
    public Collection<MethodInfo> getSystemConstructors() {
        return view(View.SYSTEM_CONSTRUCTORS);
    }

    @Override
    public boolean hasConstructors() {
        // Goes through the CONSTRUCTORS view, so once the table is resolved this reuses the cached
        // list instead of filtering again.
        return !getConstructors().isEmpty();
    }

    @Override
    public Collection<MethodInfo> getStatics() {
        return view(View.STATICS);
    }

    @Override
    public Collection<MethodInfo> getInstance() {
        return view(View.INSTANCE);
    }

    @Override
    public Collection<MethodInfo> getStaticsAndInstance() {
        return view(View.STATICS_AND_INSTANCE);
    }

    private enum View {
        CONSTRUCTORS(MethodInfo::isConstructor),
        // Declared in source: the constructors the compiler adds have no location.
        USER_CONSTRUCTORS(m -> m.isConstructor() && m.getGenerated().isUserDefined() && Locations.isReal(m.getLoc())),
        /**
         * The two constructor subsets do not cover every constructor. A user-defined constructor
         * whose location is not real matches neither, and appears only in CONSTRUCTORS.
         */
        SYSTEM_CONSTRUCTORS(m -> m.isConstructor() && !m.getGenerated().isUserDefined()),
        STATICS(m -> !m.isConstructor() && m.getModifiers().has(ModifierTypeInfos.STATIC)),
        INSTANCE(m -> !m.isConstructor() && m.getModifiers().not(ModifierTypeInfos.STATIC)),
        STATICS_AND_INSTANCE(m -> !m.isConstructor());

        private final Predicate<MethodInfo> predicate;

        View(Predicate<MethodInfo> predicate) {
            this.predicate = predicate;
        }
    }
}
