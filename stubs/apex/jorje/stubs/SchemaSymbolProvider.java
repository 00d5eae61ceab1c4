package apex.jorje.stubs;

import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.MoreMaps;

import java.util.Map;

/**
 * Stands in for the org's SymbolProvider: serves the SObject types, pages and custom labels of a
 * schema text, AggregateResult (the rows of aggregate queries, without fields), and the classes of
 * an earlier compile as the org serves its saved classes, and answers not-found (null or false) for
 * everything else (VF components, flows, quick actions, dynamic namespaces, labels of namespaces).
 * <p>
 * Schema text: one SObject a line, {@code Name: Field Type, Field Type, ...}, e.g.
 * {@code Account: Name String, AnnualRevenue Decimal}. A field type is a built-in type name
 * (String, Integer, Long, Double, Decimal, Boolean, Id, Date, Datetime, Time, Blob) or an SObject
 * named on an earlier line (a relationship field). Every SObject gets an {@code Id} field unless it
 * lists one. The lines {@code Page: Name, Name, ...} and {@code Label: Name, Name, ...} list the
 * org's pages and labels. Blank lines and lines starting with {@code #} are skipped.
 */
public class SchemaSymbolProvider implements SymbolProvider {
    private static final String AGGREGATE_RESULT = "AggregateResult";
    private final Map<String, SObjectTypeInfo> sObjects = MoreMaps.newCaseInsensitiveMap();
    private final Map<String, String> pages = MoreMaps.newCaseInsensitiveMap();
    private final Map<String, String> labels = MoreMaps.newCaseInsensitiveMap();
    private final SymbolResolver savedClasses;

    public SchemaSymbolProvider(String schema) {
        this(schema, null);
    }

    /**
     * savedClasses: the symbols of an earlier compile whose types this one may use, or null.
     */
    public SchemaSymbolProvider(String schema, SymbolResolver savedClasses) {
        this.savedClasses = savedClasses;
        sObjects.put(AGGREGATE_RESULT, SObjectTypeInfo.builder().setName(AGGREGATE_RESULT).build());
        schema.lines().map(String::strip).filter(line -> !line.isEmpty() && !line.startsWith("#"))
            .forEach(this::addSObject);
    }

    private void addSObject(String line) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("schema line without ':': " + line);
        }
        String name = line.substring(0, colon).strip();
        if (name.equalsIgnoreCase("Page") || name.equalsIgnoreCase("Label")) {
            for (String entry : line.substring(colon + 1).split(",")) {
                if (!entry.isBlank()) {
                    (name.equalsIgnoreCase("Page") ? pages : labels).put(entry.strip(), entry.strip());
                }
            }
            return;
        }
        SObjectTypeInfo.Builder builder = SObjectTypeInfo.builder().setName(name)
            .setMetadata(SObjectMetadata.builder().setTriggerable(true).build());
        boolean hasId = false;
        for (String field : line.substring(colon + 1).split(",")) {
            if (field.isBlank()) {
                continue;
            }
            String[] parts = field.strip().split("\\s+");
            if (parts.length != 2) {
                throw new IllegalArgumentException("schema field not 'Name Type': " + field);
            }
            TypeInfo sObject = sObjects.get(parts[1]);
            TypeInfo type = sObject != null ? sObject : TypeInfoTables.TYPES_BY_APEX_NAME.get(parts[1]);
            if (type == null) {
                throw new IllegalArgumentException("unknown type " + parts[1] + " of " + name + "." + parts[0]);
            }
            builder.addField(SObjectFieldInfo.builder().setName(parts[0]).setType(type)
                .setCategory(sObject != null ? SObjectFieldInfo.Category.FOREIGN_KEY : SObjectFieldInfo.Category.REGULAR));
            hasId |= parts[0].equalsIgnoreCase("Id");
        }
        if (!hasId) {
            builder.addField(SObjectFieldInfo.builder().setName("Id").setType(TypeInfos.ID));
        }
        sObjects.put(name, builder.build());
    }

    /**
     * The schema's SObject named {@code Account}, {@code Schema.Account}, or by its bytecode name, in
     * any case; else null.
     */
    private TypeInfo sObject(String name) {
        String lower = name.toLowerCase();
        for (String prefix : new String[] {PackageNames.BUILT_IN_ENTITY, "schema.", "schema/"}) {
            if (lower.startsWith(prefix)) {
                return sObjects.get(name.substring(prefix.length()));
            }
        }
        return sObjects.get(name);
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String name) {
        TypeInfo sObject = sObject(name);
        return sObject != null || savedClasses == null ? sObject : savedClasses.get(name);
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo referencingType, String name) {
        return sObject(name);
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name) {
        return null;
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name) {
        return null;
    }

    @Override
    public TypeInfo getAggregateResultType(TypeInfo referencingType) {
        return sObjects.get(AGGREGATE_RESULT);
    }

    @Override
    public String getPageReference(TypeInfo referencingType, String name) {
        return pages.get(name);
    }

    @Override
    public boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name) {
        return Namespace.isEmptyOrNull(namespace) && labels.containsKey(name);
    }

    @Override
    public String getQuickAction(TypeInfo referencingType, String sObjectName, String actionName) {
        return null;
    }

    @Override
    public boolean isDynamicTypeNamespace(String namespace) {
        return false;
    }

    @Override
    public boolean isDynamicTypeNamespace(String namespace, String name) {
        return false;
    }
}
