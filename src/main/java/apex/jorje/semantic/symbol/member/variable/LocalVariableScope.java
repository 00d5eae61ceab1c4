/*
 * Holds one block's local variables in a case-insensitive map that keeps insertion order, together
 * with the local currently being declared. lookup refuses a local used at a location before its
 * declaration, or inside its own declaration, or flags it when lazy declaration is allowed. The
 * in-declaration check applies only between setDeclaration and clearDeclaration.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.WeakStringInterner;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Map;

public class LocalVariableScope {

    @VisibleForTesting
    static final Map<String, LocalInfo> EMPTY_MAP = ImmutableMap.of();

    /**
     * Starts as the shared immutable EMPTY_MAP; createLocalsMap compares by identity and swaps in
     * a real map on the first add, so a scope with no locals allocates no map.
     */
    private Map<String, LocalInfo> locals = EMPTY_MAP;
    private LocalInfo declaration = null;

    public Collection<LocalInfo> all() {
        return locals.values();
    }

    void add(LocalInfo local) {
        createLocalsMap();
        if (local.getName() == null) {
            // An unnamed local gets an interned key built from the current size, so one added to a
            // map of two entries is stored as "++null++2" and several unnamed locals do not
            // overwrite one another.
            locals.put(WeakStringInterner.get().intern("++null++" + locals.size()), local);
            return;
        }

        locals.put(local.getName(), local);
    }

    private void createLocalsMap() {
        if (locals == EMPTY_MAP) {
            locals = MoreMaps.newLinkedCaseInsensitiveMap();
        }
    }

    LocalInfo get(String name) {
        return name == null ? null : locals.get(name);
    }

    LocalInfo lookup(String name, Location loc, boolean allowLazyDeclaration) {
        LocalInfo local = locals.get(name);
        if (local == null) {
            return null;
        } else if (isCalledBeforeDeclared(local, loc)) {
            if (allowLazyDeclaration) {
                local.setUsedBeforeDefined();
                return local;
            } else  {
                return null;
            }
        }

        return local;
    }

    private boolean isCalledBeforeDeclared(LocalInfo local, Location loc) {
        // If lessThanOrEqual(declared location, use location) is false, the use comes first; the
        // declaration name is matched ignoring case, like the map.
        return !Locations.lessThanOrEqual(local.getLoc(), loc) || isDeclaration(local);
    }

    private boolean isDeclaration(LocalInfo local) {
        return declaration != null && declaration.getName().equalsIgnoreCase(local.getName());
    }

    int size() {
        return locals.size();
    }

    public void setDeclaration(LocalInfo declaration) {
        this.declaration = declaration;
    }

    public void clearDeclaration() {
        this.declaration = null;
    }

    @VisibleForTesting
    Map<String, LocalInfo> getLocals() {
        return locals;
    }
}
