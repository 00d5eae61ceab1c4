/*
 * Picks a resolution strategy for each TypeRef kind through a visitor, then resolves the reference
 * into a TypeInfo. Array references resolve their held type and wrap it in a list type. Class
 * references resolve their dotted names first, then each type argument, and build a generic type
 * from both. Java references map to real Java classes only in trusted code units. The strategies
 * are stateless singletons, and the array and class ones recurse through
 * SymbolResolver.lookupTypeInfo, so nested arrays and generics resolve inner-first.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * Factory for resolving type references during symbol resolution.
 */
final class TypeRefResolvers {
  /**
   * Dispatches on the concrete TypeRef subclass. The returned singleton can be reused across calls
   * because none of them holds state.
   */
  public static TypeRefResolver get(TypeRef typeRef) {
    return typeRef.accept(GET_RESOLVER);
  }

  private static final TypeRef.Visitor<TypeRefResolver> GET_RESOLVER = new TypeRef.Visitor<TypeRefResolver>() {
    @Override
    public TypeRefResolver visit(TypeRefs.JavaTypeRef typeRef) {
      return JavaTypeResolver.INSTANCE;
    }

    @Override
    public TypeRefResolver visit(TypeRefs.ClassTypeRef typeRef) {
      return ClassTypeResolver.INSTANCE;
    }

    @Override
    public TypeRefResolver visit(TypeRefs.ArrayTypeRef typeRef) {
      return ArrayTypeResolver.INSTANCE;
    }
  };

  private static class ArrayTypeResolver implements TypeRefResolver {
    private static final ArrayTypeResolver INSTANCE = new ArrayTypeResolver();

    @Override
    public TypeInfo resolve(
        SymbolResolver resolver,
        TypeInfo type,
        TypeRef ref,
        ReferenceType referenceType
    ) {
      // The element type is resolved first, with the same referencing type and reference type. So
      // Integer[][] resolves Integer[] to a list of Integer, then wraps that result in another
      // list.
      TypeInfo heldType = resolver.lookupTypeInfo(type, ((TypeRefs.ArrayTypeRef) ref).getHeldType(), referenceType);
      return GenericTypeInfoFactory.createList(resolver, heldType);
    }
  }

  static class ClassTypeResolver implements TypeRefResolver {
    private static final ClassTypeResolver INSTANCE = new ClassTypeResolver();

    private ClassTypeResolver() {
      // Intentionally blank
    }

    static List<TypeInfo> getTypesFromTypeRefs(
        SymbolResolver resolver,
        TypeInfo type,
        List<TypeRef> refs,
        ReferenceType referenceType
    ) {
      // Sizes one through four build the list directly, and larger sizes go through a stream sized
      // to refs. An empty list throws, but resolve only calls this after returning early when
      // there are no type arguments.
      switch (refs.size()) {
        case 0:
          throw new UnexpectedCodePathException();
        case 1:
          return ImmutableList.of(
              resolver.lookupTypeInfo(type, refs.get(0), referenceType)
          );
        case 2:
          return ImmutableList.of(
              resolver.lookupTypeInfo(type, refs.get(0), referenceType),
              resolver.lookupTypeInfo(type, refs.get(1), referenceType)
          );
        case 3:
          return ImmutableList.of(
              resolver.lookupTypeInfo(type, refs.get(0), referenceType),
              resolver.lookupTypeInfo(type, refs.get(1), referenceType),
              resolver.lookupTypeInfo(type, refs.get(2), referenceType)
          );
        case 4:
          return ImmutableList.of(
              resolver.lookupTypeInfo(type, refs.get(0), referenceType),
              resolver.lookupTypeInfo(type, refs.get(1), referenceType),
              resolver.lookupTypeInfo(type, refs.get(2), referenceType),
              resolver.lookupTypeInfo(type, refs.get(3), referenceType)
          );
        default:
          return refs.stream()
              .map(value -> resolver.lookupTypeInfo(type, value, referenceType))
              .collect(MoreLists.toImmutableList(refs.size()));
      }
    }

    @Override
    public TypeInfo resolve(
        SymbolResolver resolver,
        TypeInfo type,
        TypeRef ref,
        ReferenceType referenceType
    ) {
      TypeInfo simpleType =
          resolver.lookupTypeInfoIdentifiers(type, ref.getNames(), referenceType);
      // With no type arguments, a type that is generic comes back wrapped as unresolved, while a
      // non-generic class is returned as is.
      if (ref.getTypeArguments().isEmpty()) {
        // A generic type without type arguments stays unresolved
        return GenericTypeInfoUtil.isGenericType(simpleType)
            ? UnresolvedTypeInfoFactory.create(simpleType)
            : simpleType;
      }

      // The middle condition always holds here, because the empty case returned above. Example: a
      // unit older than version 184 writing Foo<String> where Foo is not generic gets plain Foo,
      // and String is never resolved.
      boolean isUnparameterizedGenericType =
          // Only for code units older than version 184
          Version.V184.isGreaterThan(type.getCodeUnitDetails().getVersion())
              // Typeref's have type arguments specified
              && !ref.getTypeArguments().isEmpty()
              // The resolved type is not a generic type
              && !GenericTypeInfoUtil.isGenericType(simpleType);
      if (isUnparameterizedGenericType) {
        return simpleType;
      }

      // Newer units with a non-generic base type also reach this point. Each argument is resolved
      // recursively and handed to the factory together with the base type.
      List<TypeInfo> typeArguments =
          getTypesFromTypeRefs(resolver, type, ref.getTypeArguments(), referenceType);
      return GenericTypeInfoFactory.create(resolver, simpleType, typeArguments);
    }
  }

  private static class JavaTypeResolver implements TypeRefResolver {
    private static final JavaTypeResolver INSTANCE = new JavaTypeResolver();

    @Override
    public TypeInfo resolve(
        SymbolResolver resolver,
        TypeInfo type,
        TypeRef ref,
        ReferenceType referenceType
    ) {
      TypeInfo simpleType;
      // Only trusted code units may name Java classes. Every other unit gets an unresolved type
      // built from the names.
      if (type.getCodeUnitDetails().isTrusted()) {
        // Join all of the names back together and look up the Java class
        String simpleName = PrinterUtil.get().getFactory().dottedIdentifier().print(
            ref.getNames(), PrintContexts.empty()
        );

        // The names are joined with dots, so the parts java, util and List become java.util.List.
        // A null class falls back to an unresolved type.
        Class<?> clazz = JavaTypeInfoUtil.get().lookupClass(simpleName);
        simpleType = clazz == null
            ? UnresolvedTypeInfoFactory.createFromIdentifiers(ref.getNames())
            : JavaTypeInfoUtil.get().createJava(clazz);
      } else {
        simpleType = UnresolvedTypeInfoFactory.createFromIdentifiers(ref.getNames());
      }

      return simpleType;
    }
  }
}
