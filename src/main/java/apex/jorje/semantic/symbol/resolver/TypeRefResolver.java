/*
 * Strategy turning one kind of TypeRef into a TypeInfo, using the resolver and the referencing
 * type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

interface TypeRefResolver {
  TypeInfo resolve(
      SymbolResolver resolver,
      TypeInfo type,
      TypeRef ref,
      ReferenceType referenceType
  );
}
