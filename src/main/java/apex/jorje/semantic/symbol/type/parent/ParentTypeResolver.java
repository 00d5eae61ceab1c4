/*
 * Turns a type's declared extends and implements references into types, by unit type, recording
 * problems in the shared error map. Both methods look each reference up through SymbolResolver
 * from the type's own scope and accept only resolved, non-Java types of the right kind. Array
 * references, wrong kinds and unresolved lookups each add errors at the reference's location. On
 * failure getSuperType returns the unresolved type from UnresolvedTypeInfoFactory, while
 * getInterfaceTypes returns a list holding it for interfaces or skips the bad entry for classes.
 * ParentTableCalculator then decides validity from what is returned and from whether the type has
 * errors.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

class ParentTypeResolver {

    /**
     * One shared list holding the unresolved type, returned when an interface's extended interface
     * cannot be used.
     */
    private static final List<TypeInfo> UNRESOLVED_INTERFACES = ImmutableList.of(UnresolvedTypeInfoFactory.get());
    /**
     * Trigger types always get exactly this interface; they declare none of their own.
     */
    private static final List<TypeInfo> TRIGGER_INTERFACES = ImmutableList.of(InternalTypeInfos.TRIGGER);

    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;

    ParentTypeResolver(
            Multimap<TypeInfo, CompilationException> errors,
            SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
    }

    /**
     * Returns the super type implied by the unit type or named in the source; unit types outside
     * the five listed throw UnexpectedCodePathException.
     */
    TypeInfo getSuperType(TypeInfo type) {
        switch (type.getUnitType()) {
            case ENUM:
                return InternalTypeInfos.ENUM;
            case CLASS:
                return type.getCodeUnitDetails().getSuperTypeRef().map((superRef) -> {
                    if (superRef == null) {
                        return UnresolvedTypeInfoFactory.get();
                    } else if (TypeRefs.isArrayRef(superRef)) {
                        // An array reference only records an error and then drops through to the
                        // unresolved result below.
                        errors.put(
                                type,
                                new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("array.ref.not.allowed", String.valueOf(superRef))));
                    } else {
                        TypeInfo foundType = symbols.lookupTypeInfo(type, superRef);

                        if (foundType.isResolved()) {
                            // We will disallow resolving to Java and interfaces.
                            if (foundType.getUnitType() == UnitType.CLASS && foundType.getBasicType() != BasicType.JAVA) {
                                return foundType;
                            }

                            errors.put(
                                    type,
                                    new SemanticException(
                                            Locations.from(superRef),
                                            I18nSupport.getLabel("invalid.class", String.valueOf(superRef))));
                        } else {
                            // Lookup failures are turned into errors by UnresolvedErrorCalculator,
                            // all placed at the reference's location.
                            errors.putAll(
                                    type,
                                    SemanticException.create(
                                            Locations.from(superRef),
                                            UnresolvedErrorCalculator.getErrors(foundType)));
                        }
                    }

                    return UnresolvedTypeInfoFactory.get();
                }).orElseGet(() -> {
                    if (TypeNameUtil.isException(type.getApexName())) {
                        errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                                I18nSupport.getLabel("invalid.exception.must.extend.exception", type)));
                        return UnresolvedTypeInfoFactory.get();
                    } else {
                        return TypeInfos.OBJECT;
                    }
                });
            // Interfaces, anonymous blocks and triggers have no super type of their own and get
            // Object.
            case INTERFACE:
                return TypeInfos.OBJECT;
            case ANONYMOUS:
                return TypeInfos.OBJECT;
            case TRIGGER:
                return TypeInfos.OBJECT;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Returns the interfaces a type names, in source order. The size is used only as the list
     * capacity for classes.
     */
    List<TypeInfo> getInterfaceTypes(TypeInfo type) {
        final int size = type.getCodeUnitDetails().getInterfaceTypeRefs().size();
        switch (type.getUnitType()) {
            case ENUM:
                return ImmutableList.of();
            case INTERFACE:
                // The assert runs only when assertions are enabled; otherwise any extra references
                // past the first are ignored.
                assert type.getCodeUnitDetails().getInterfaceTypeRefs().size() <= 1 : "extending multiple interfaces";
                return type.getCodeUnitDetails().getInterfaceTypeRefs().stream().findFirst().map((superRef) -> {
                    if (superRef == null) {
                        return UNRESOLVED_INTERFACES;
                    } else if (TypeRefs.isArrayRef(superRef)) {
                        errors.put(
                                type,
                                new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("array.ref.not.allowed", String.valueOf(superRef))));
                    } else {
                        TypeInfo foundType = symbols.lookupTypeInfo(type, superRef);

                        if (foundType.isResolved()) {
                            // An interface may only extend a resolved, non-Java interface;
                            // anything else records invalid.interface and returns the unresolved
                            // list.
                            if (foundType.getUnitType() == UnitType.INTERFACE && foundType.getBasicType() != BasicType.JAVA) {
                                return ImmutableList.of(foundType);
                            } else {
                                errors.put(
                                        type,
                                        new SemanticException(
                                                Locations.from(superRef),
                                                I18nSupport.getLabel("invalid.interface", String.valueOf(superRef))));
                            }
                        } else {
                            errors.putAll(
                                    type,
                                    SemanticException.create(
                                            Locations.from(superRef),
                                            UnresolvedErrorCalculator.getErrors(foundType)));
                        }
                    }

                    return UNRESOLVED_INTERFACES;
                }).orElse(ImmutableList.of());
            // Each implements reference is checked on its own, so one bad entry is skipped while
            // the rest are still returned.
            case CLASS: {
                List<TypeInfo> builder = new ArrayList<>(size);
                for (TypeRef interfaceRef : type.getCodeUnitDetails().getInterfaceTypeRefs()) {
                    if (interfaceRef == null) {
                        continue;
                    } else if (TypeRefs.isArrayRef(interfaceRef)) {
                        errors.put(
                                type,
                                new SemanticException(
                                        Locations.from(interfaceRef),
                                        I18nSupport.getLabel("array.ref.not.allowed", String.valueOf(interfaceRef))));
                        continue;
                    }

                    TypeInfo interfaceType = symbols.lookupTypeInfo(type, interfaceRef);

                    if (interfaceType.isResolved()) {
                        if (interfaceType.getUnitType() == UnitType.INTERFACE
                                && interfaceType.getBasicType() != BasicType.JAVA) {
                            // A second reference resolving to an equal type records
                            // interface.already.implemented at that reference and is not added
                            // again.
                            if (builder.contains(interfaceType)) {
                                errors.put(
                                        type,
                                        new SemanticException(
                                                Locations.from(interfaceRef),
                                                I18nSupport.getLabel("interface.already.implemented", String.valueOf(interfaceRef))));
                            } else {
                                builder.add(interfaceType);
                            }
                        } else {
                            errors.put(
                                    type,
                                    new SemanticException(
                                            Locations.from(interfaceRef),
                                            I18nSupport.getLabel("invalid.interface", String.valueOf(interfaceRef))));
                        }
                    } else {
                        errors.putAll(
                                type,
                                SemanticException.create(
                                        Locations.from(interfaceRef),
                                        UnresolvedErrorCalculator.getErrors(interfaceType)));
                    }
                }

                // Only valid, distinct interfaces reach the result; an empty list comes back if
                // none pass.
                return MoreLists.toImmutableList(builder);
            }
            // Anonymous blocks declare no interfaces, just like enums.
            case ANONYMOUS:
                return ImmutableList.of();
            case TRIGGER:
                return TRIGGER_INTERFACES;
            default:
                throw new UnexpectedCodePathException();
        }
    }
}
