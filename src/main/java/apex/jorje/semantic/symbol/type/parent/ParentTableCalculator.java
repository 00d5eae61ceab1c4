/*
 * Works out, for one type, its super type and interfaces and stores them in the type's parent
 * table, recording any problems in an error multimap keyed by type. ParentTypeResolver turns the
 * declared references into types, and this class then walks up the hierarchy, resolving parents
 * before children. Super types are always settled before interfaces, and a super class's
 * interfaces before the type's own. Two visited sets and two sticky cycle flags are shared across
 * all recursive calls on one instance, so each calculator serves a single resolve run. Every path,
 * error or not, ends by marking the table resolved so the same type is not worked out twice.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MoreLists;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ParentTableCalculator {

    /**
     * Largest allowed count of super types, checked by validateSuperTypeDepth after the type's
     * super type is stored.
     */
    static final int MAX_EXTENDS_DEPTH = 10;

    // These types cannot ever be explicitly extended
    private static final Set<Equivalence.Wrapper<TypeInfo>> ILLEGAL_EXPLICIT_EXTEND_TYPES = ImmutableSet.of(
            InternalTypeInfos.APEX_OBJECT.getEquivalenceWrapper(),
            TypeInfos.OBJECT.getEquivalenceWrapper(),
            InternalTypeInfos.ENUM.getEquivalenceWrapper());

    // These types can only be explicitly extended by trusted source
    private static final Set<Equivalence.Wrapper<TypeInfo>> TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES = ImmutableSet.of(
            InternalTypeInfos.APEX_EXCEPTION.getEquivalenceWrapper());

    /**
     * Shared with ParentTypeResolver and filled by both; a key present here makes the resolve
     * methods fall back to partial results instead of the computed ones.
     */
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;
    /**
     * Types entered by resolveSuperTypes and resolveInterfaces on this instance; they are never
     * cleared, so a second entry for the same type counts as a cycle.
     */
    private final Set<TypeInfo> visitedSuperTypes;
    private final Set<TypeInfo> visitedInterfaces;
    private final ParentTypeResolver resolver;
    /**
     * Once set, these stay true for the rest of this calculator's run, so every later check of
     * them in resolveParentSuperType or resolveInterfaces(type, interfaceType) reports a circular
     * definition.
     */
    private boolean hasSuperTypeCycle;
    private boolean hasInterfaceCycle;

    ParentTableCalculator(
            Multimap<TypeInfo, CompilationException> errors,
            SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
        this.resolver = new ParentTypeResolver(errors, symbols);
        this.visitedSuperTypes = new HashSet<>();
        this.visitedInterfaces = new HashSet<>();
        this.hasSuperTypeCycle = false;
        this.hasInterfaceCycle = false;
    }

    /**
     * True only when the source names a super type; implied parents such as Object or the internal
     * enum type do not count.
     */
    private static boolean isExplicitExtend(TypeInfo type) {
        return type.getCodeUnitDetails().getSuperTypeRef().isPresent();
    }

    /**
     * The listed types may never be named in an extends clause, and APEX_EXCEPTION only from
     * file-based source, which is what the caller passes as the flag.
     */
    private static boolean isIllegalExplicitExtendType(TypeInfo superType, boolean isTrustedSource) {
        return ILLEGAL_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper())
                || (!isTrustedSource
                && TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()));
    }

    /**
     * Runs only when the super type proved valid, and checks the declared super type, not the
     * internal one it may have been mapped to. At most one error is added, since the three
     * branches exclude each other: naming checks win over the final-class check.
     */
    private static void calculateErrors(
            TypeInfo type,
            TypeInfo superType,
            boolean isSuperTypeValid,
            Multimap<TypeInfo, CompilationException> errors) {
        if (isSuperTypeValid) {
            // If that validates - now need to do more subclass specific validation
            if (ExceptionTypeInfoUtil.isException(type, superType)
                    && !TypeNameUtil.isException(type.getApexName())) {
                // The type sits in an exception hierarchy but its name fails
                // TypeNameUtil.isException.
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.exception.must.end.with.exception", type)));
            } else if (type.getUnitType() == UnitType.CLASS
                    && !ExceptionTypeInfoUtil.isException(type, superType)
                    && TypeNameUtil.isException(type.getApexName())) {
                // Classes named like exceptions must extend an exception
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.exception.must.extend.exception", superType)));
            } else {
                // Test if final class is being extended
                boolean isIllegalExtend = superType.getModifiers().none(ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.VIRTUAL)
                        && (superType.getUnitType() != UnitType.INTERFACE)
                        && !TypeInfoUtil.isInnerTypeOfAnonymous(superType)
                        && !TypeInfoUtil.isInnerTypeOfTrigger(superType)
                        && !type.getCodeUnitDetails().isMocked();
                // A super with neither ABSTRACT nor VIRTUAL, that is no interface, no inner type
                // of an anonymous block or trigger, extended by a non-mocked type, counts as
                // final; so does an explicit extend of a listed type.
                if (isIllegalExtend
                        || (isExplicitExtend(type)
                        && isIllegalExplicitExtendType(superType, type.getCodeUnitDetails().isFileBased()))) {
                    errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.final.super.type", superType)));
                }
            }
        }
    }

    /**
     * Sets the super type of one type, recursing into parents first. A type already in the visited
     * set is not resolved again here; instead the cycle flag is set and the caller decides what to
     * report.
     */
    void resolveSuperTypes(TypeInfo type) {
        if (visitedSuperTypes.contains(type)) {
            hasSuperTypeCycle = true;
            return;
        }
        visitedSuperTypes.add(type);

        // Already calculated
        if (type.parents().areSuperTypesResolved()) {
            return;
        }

        // Ensure that super type errors are not cached by marking them as having an extend error
        if (errors.containsKey(type)) {
            type.parents().resolveSuperTypes(TypeInfos.OBJECT);
            return;
        }

        TypeInfo superType = resolver.getSuperType(type);
        // Declared Exception maps to the internal APEX_EXCEPTION and a class's Object to
        // APEX_OBJECT; both stay unchanged when the type is that internal type itself.
        TypeInfo actualSuperType = calculateActualSuperType(type, superType);

        // An inner super type needs its enclosing type's parents first; the visited and resolved
        // checks keep this extra call from setting the cycle flag.
        if (TypeInfoUtil.isInnerType(actualSuperType)
                && !visitedSuperTypes.contains(actualSuperType.getEnclosingType())
                && !actualSuperType.getEnclosingType().parents().areSuperTypesResolved()) {
            resolveSuperTypes(actualSuperType.getEnclosingType());
        }

        boolean isSuperTypeValid = resolveParentSuperType(type, actualSuperType);
        // Errors from here and from the resolver both feed the containsKey check below.
        calculateErrors(type, superType, isSuperTypeValid, errors);

        if (isSuperTypeValid && !errors.containsKey(type)) {
            type.parents().resolveSuperTypes(actualSuperType);
            // The depth check runs after storing, because SuperTypeIterable walks the stored
            // parent tables.
            validateSuperTypeDepth(type);
        } else {
            // On failure the computed super type is kept only if it and its own super types are
            // already resolved; otherwise Object is used, so the table is always marked resolved.
            TypeInfo validSuperType = actualSuperType.isResolved() && actualSuperType.parents().areSuperTypesResolved()
                    ? actualSuperType
                    : TypeInfos.OBJECT;
            type.parents().resolveSuperTypes(validSuperType);
        }
    }

    /**
     * For example, a class declaring extends Exception gets the type looked up for APEX_EXCEPTION
     * from this type's scope; an interface declaring nothing keeps plain Object.
     */
    private TypeInfo calculateActualSuperType(TypeInfo type, TypeInfo superType) {
        TypeInfo actualSuperType;
        if (TypeInfoEquivalence.isEquivalent(superType, TypeInfos.EXCEPTION) && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_EXCEPTION)) {
            actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_EXCEPTION);
        } else if (type.getUnitType() == UnitType.CLASS
                && TypeInfoEquivalence.isEquivalent(superType, TypeInfos.OBJECT)
                && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT)) {
            actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_OBJECT);
        } else {
            actualSuperType = superType;
        }
        return actualSuperType;
    }

    /**
     * Sets a type's interfaces after making sure its super types, and the interfaces of its stored
     * super type, are resolved, so inherited interfaces are already known. Uses its own visited
     * set and cycle flag, separate from those for super types.
     */
    void resolveInterfaces(TypeInfo type) {
        if (visitedInterfaces.contains(type)) {
            hasInterfaceCycle = true;
            return;
        }
        visitedInterfaces.add(type);

        // Already calculated
        if (type.parents().areInterfacesResolved()) {
            return;
        }

        if (!type.parents().areSuperTypesResolved()) {
            resolveSuperTypes(type);
        }

        // Parent table will analyze the type's interfaces from top to bottom. If the super type didn't have these
        // interfaces resolved, then the map will not have those dependencies.
        if (type.parents().superType() != null && !type.parents().superType().parents().areInterfacesResolved()) {
            resolveInterfaces(type.parents().superType());
        }

        // Ensure that super type errors are not cached by marking them as having an extend error
        if (errors.containsKey(type)) {
            // Marks interfaces resolved with an empty list so a type that already has errors is
            // not processed again.
            type.parents().resolveInterfaces(ImmutableList.of());
            return;
        }

        // Calls the resolver only after the early exits, since it may add errors for unresolved or
        // invalid references.
        List<TypeInfo> interfaces = resolver.getInterfaceTypes(type);
        boolean areInterfacesValid = true;

        for (TypeInfo interfaceType : interfaces) {
            // The non-short-circuit &= makes each interface get resolved and its errors recorded,
            // even after one has failed.
            areInterfacesValid &= resolveInterfaces(type, interfaceType);

            if (requiresTopLevelType(type, interfaceType)) {
                errors.put(
                        type,
                        new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("type.must.be.top.level", interfaceType)));
            }
        }

        if (areInterfacesValid && !errors.containsKey(type)) {
            type.parents().resolveInterfaces(interfaces);
            // Runs only on full success, after the list is stored, passing the type and error map
            // to DuplicateGenericInterfaceCalculator.
            DuplicateGenericInterfaceCalculator.calculate(type, errors);
        } else {
            // Keeps only interfaces that are resolved and whose own interfaces are resolved, in
            // their original order, so the table is still marked resolved with a usable subset.
            List<TypeInfo> validInterfaces = interfaces
                    .stream()
                    .filter(candidate -> candidate.isResolved() && candidate.parents().areInterfacesResolved())
                    .collect(MoreLists.toImmutableList(interfaces.size()));
            type.parents().resolveInterfaces(validInterfaces);
        }
    }

    /**
     * True for an inner type whose interface, with any type arguments stripped via its root type,
     * is DATABASE_BATCHABLE or MESSAGING_INBOUND_EMAIL_HANDLER.
     */
    private boolean requiresTopLevelType(TypeInfo type, TypeInfo interfaceType) {
        TypeInfo rootInterfaceType = GenericTypeInfoUtil.getRootType(interfaceType);
        return TypeInfoUtil.isInnerType(type)
                && (TypeInfoEquivalence.isEquivalent(rootInterfaceType, InternalTypeInfos.DATABASE_BATCHABLE)
                || TypeInfoEquivalence.isEquivalent(
                rootInterfaceType,
                InternalTypeInfos.MESSAGING_INBOUND_EMAIL_HANDLER));
    }

    private void validateSuperTypeDepth(TypeInfo type) {
        // For example, if SuperTypeIterable yields 14 types the count ends at 11, which is over
        // MAX_EXTENDS_DEPTH and adds an error; 13 types give 10 and pass.
        int superTypeCount = -3;  // offset for the types always present in the hierarchy
        for (TypeInfo parent : new SuperTypeIterable(type)) {
            superTypeCount++;
        }

        if (superTypeCount > MAX_EXTENDS_DEPTH) {
            errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("maximum.type.depth.exceeded")));
        }
    }

    /**
     * Reports whether the computed super type can be used, resolving its root type first if
     * needed. A null parent is accepted as valid; an unresolved one is rejected without adding an
     * error here.
     */
    private boolean resolveParentSuperType(TypeInfo type, TypeInfo parentType) {
        if (parentType == null) {
            return true;
        }

        if (!parentType.isResolved()) {
            return false;
        }

        // A generic super type is checked through its root type, whose parent table holds the
        // hierarchy.
        TypeInfo rawSuperType = GenericTypeInfoUtil.getRootType(parentType);
        if (!rawSuperType.parents().areSuperTypesResolved()) {
            resolveSuperTypes(rawSuperType);

            // The flag may have been set by any earlier call in this run, not only this recursion.
            if (hasSuperTypeCycle) {
                errors.put(
                        type,
                        new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("circular.definition", parentType)));
                return false;
            }

            // Still unresolved after recursion means the parent's hierarchy could not be set, so
            // this type's super type is rejected.
            if (!rawSuperType.parents().areSuperTypesResolved()) {
                errors.put(
                        type,
                        new SemanticException(
                                type.getCodeUnitDetails().getLoc(),
                                I18nSupport.getLabel("invalid.super.type", parentType)));
                return false;
            }
        }

        return true;
    }

    /**
     * Same pattern as resolveParentSuperType, but for one interface: an unresolved interface
     * returns false with no error, and the root type's interfaces are resolved on demand before
     * the cycle and resolution checks.
     */
    private boolean resolveInterfaces(TypeInfo type, TypeInfo interfaceType) {
        if (!interfaceType.isResolved()) {
            return false;
        }

        TypeInfo rawInterfaceType = GenericTypeInfoUtil.getRootType(interfaceType);
        if (!rawInterfaceType.parents().areInterfacesResolved()) {
            resolveInterfaces(rawInterfaceType);

            // Uses the interface cycle flag, which covers every earlier call in this run.
            if (hasInterfaceCycle) {
                errors.put(
                        type,
                        new SemanticException(
                                type.getCodeUnitDetails().getLoc(),
                                I18nSupport.getLabel("circular.definition", interfaceType)));
                return false;
            }

            if (!rawInterfaceType.parents().areInterfacesResolved()) {
                errors.put(
                        type,
                        new SemanticException(
                                type.getCodeUnitDetails().getLoc(),
                                I18nSupport.getLabel("invalid.interface", interfaceType)));
                return false;
            }
        }

        return true;
    }
}
