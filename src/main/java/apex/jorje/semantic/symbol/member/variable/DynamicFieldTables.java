/*
 * Creates DynamicFieldTable instances for four kinds of dynamic field: facets and expressions of a
 * VfComponentTypeInfo, labels of a namespace, and pages. Each passes a FieldSupplier lambda that
 * first checks whether the name exists, through the component type or the symbol provider. It then
 * returns a DynamicFieldInfo with a load emitter and sometimes a store emitter, or returns null so
 * the table reports no field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.bcl.VfComponentEmitMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Strings;

import org.objectweb.asm.Opcodes;

public final class DynamicFieldTables {
    private DynamicFieldTables() {}

    /**
     * A name that hasFacet accepts becomes an ONLY_GLOBAL field of type APEX_PAGES_COMPONENT
     * stored under its lower-cased name. Load and store pass that lower-cased name to the getFacet
     * and setFacet methods chosen for the defining component type.
     */
    public static DynamicFieldTable createFacetsTable(VfComponentTypeInfo type) {
        return new DynamicFieldTable((symbols, referencingType, name) -> {
            if (type.hasFacet(name)) {
                return DynamicFieldInfo.builder()
                    .setDefiningType(type)
                    .setType(InternalTypeInfos.APEX_PAGES_COMPONENT)
                    .setModifiers(ModifierGroups.ONLY_GLOBAL)
                    .setName(name.toLowerCase())
                    .setLoadEmitter(
                        (emitter, info, context) ->  {
                            emitter.push(context.loc, info.getName());
                            emitter.emit(context.loc, VfComponentEmitMethods.getFacet(info.getDefiningType()));
                        })
                    .setStoreEmitter(
                        (emitter, info, context) -> {
                            // SWAP exchanges the two values already on the stack before the facet
                            // name is pushed for setFacet.
                            emitter.emit(context.loc, Opcodes.SWAP);
                            emitter.push(context.loc, info.getName());
                            emitter.emit(context.loc, VfComponentEmitMethods.setFacet(info.getDefiningType()));
                        })
                    .build();
            }
            return null;
        });
    }

    /**
     * Re-exposes fields of the component type as String-typed expression fields that keep the
     * original field's modifiers and name.
     */
    public static DynamicFieldTable createExpressionsTable(final VfComponentTypeInfo type) {
        return new DynamicFieldTable((symbols, referencingType, name) -> {
            // Looks the name up in the component's own field table in INSTANCE_VARIABLE mode. A
            // result that is null, is not a DynamicFieldInfo, or was built without
            // isAllowedInVfExpressions yields null.
            FieldInfo field = type.fields().get(symbols, referencingType, name, FieldTable.LookupMode.INSTANCE_VARIABLE);
            if (field instanceof DynamicFieldInfo) {
                DynamicFieldInfo dynamicField = (DynamicFieldInfo)field;
                if (!dynamicField.isAllowedInVfExpressions()) {
                    return null;
                }

                return DynamicFieldInfo.builder()
                    .setDefiningType(type)
                    .setType(TypeInfos.STRING)
                    .setModifiers(field.getModifiers())
                    .setName(field.getName())
                    .setLoadEmitter(
                        (emitter, info, context) -> {
                            emitter.push(context.loc, info.getName());
                            emitter.emit(
                                context.loc,
                                VfComponentEmitMethods.getExpression(info.getDefiningType()));
                        })
                    .setStoreEmitter(
                        (emitter, info, context) -> {
                            emitter.emit(context.loc, Opcodes.SWAP);
                            emitter.push(context.loc, info.getName());
                            emitter.emit(
                                context.loc,
                                VfComponentEmitMethods.setExpression(info.getDefiningType()));
                        })
                    .build();
            }
            return null;
        });
    }

    /**
     * Returns an Initializer, not a table: Initializers.memoize wraps the per-type factory. Each
     * resulting table uses the TypeInfo it was built for as the defining type, while the namespace
     * is the one given here.
     */
    public static Initializer<FieldTable, TypeInfo> createLabelTable(final Namespace namespace) {
        return Initializers.memoize((TypeInfo type) ->
            new DynamicFieldTable((symbols, referencingType, name) -> {
                // The symbol provider decides whether the label exists, based on the referencing
                // type, the namespace and the name.
                if (symbols.getSymbolProvider().hasLabelField(referencingType, namespace, name)) {
                    return DynamicFieldInfo.builder()
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setNamespace(Namespace.isEmptyOrNull(namespace) ? referencingType.getNamespace() : namespace)
                        .setName(name)
                        .setLoadEmitter((emitter, info, context) -> {
                            // Both strings are lower-cased before GET_EXTERNAL_LABEL, so the call
                            // gets the same key whatever case the source used.
                            emitter.push(context.loc, info.getNamespace().getNameLower());
                            emitter.push(context.loc, info.getName().toLowerCase());
                            emitter.emit(context.loc, SystemEmitMethods.GET_EXTERNAL_LABEL);
                        })
                        .build();
                }
                return null;
        }));
    }

    /**
     * Pages resolve through getPageReference, where a null or empty reference means no field.
     * Otherwise the field is named after the returned reference rather than after the name asked
     * for.
     */
    public static DynamicFieldTable createPageTable() {
        return new DynamicFieldTable((symbols, referencingType, name) -> {
            String pageReference = symbols.getSymbolProvider().getPageReference(referencingType, name);
            if (!Strings.isNullOrEmpty(pageReference)){
                // The field's type is SYSTEM_PAGE_REFERENCE as seen from the referencing type.
                TypeInfo pageReferenceType = symbols.lookupTypeInfo(referencingType, InternalTypeInfos.SYSTEM_PAGE_REFERENCE);
                return DynamicFieldInfo.builder()
                    .setDefiningType(symbols.getPageTypeInfo())
                    .setType(pageReferenceType)
                    .setModifiers(ModifierGroups.GLOBAL_STATIC)
                    .setName(pageReference)
                    .setLoadEmitter((emitter, info, context) -> {
                        // JVM object construction: NEW allocates the object, and DUP keeps a
                        // second reference because the constructor call consumes one. The
                        // reference string is then the constructor's single String argument, which
                        // leaves the new object on the stack.
                        emitter.emitType(context.loc, Opcodes.NEW, info.getType());
                        emitter.emit(context.loc, Opcodes.DUP);
                        emitter.push(context.loc, info.getName());
                        emitter.emit(context.loc, ObjectEmitMethods.constructor(info.getType(), TypeInfos.STRING));
                    })
                    .build();
            }

            return null;
        });
    }
}
