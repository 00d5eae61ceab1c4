package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One modifier keyword or annotation of a ModifierGroup. An annotation finds its type by name in
 * TypeInfoTables.ANNOTATION_TYPES the first time it is asked for.
 */
public final class ModifierOrAnnotation {
    private final String name;
    private final Location loc;
    private final List<AnnotationParameter> parameters;
    private ModifierOrAnnotationTypeInfo type;

    private ModifierOrAnnotation(String name, Location loc, List<AnnotationParameter> parameters,
            ModifierOrAnnotationTypeInfo type) {
        this.name = name;
        this.loc = loc;
        this.parameters = parameters;
        this.type = type;
    }

    static ModifierOrAnnotation modifier(ModifierTypeInfo type, Location loc) {
        return new ModifierOrAnnotation(type.getApexName(), loc, ImmutableList.of(), type);
    }

    static ModifierOrAnnotation annotation(Modifier.Annotation annotation) {
        return new ModifierOrAnnotation(annotation.name.getValue(), annotation.getLoc(),
                AnnotationParameter.create(annotation.parameters), null);
    }

    public ModifierOrAnnotationTypeInfo getType() {
        if (type == null) {
            type = TypeInfoTables.ANNOTATION_TYPES.getOrDefault(name, UnresolvedTypeInfoFactory.getAnnotation());
        }
        return type;
    }

    /**
     * The name as written in source.
     */
    public String getName() {
        return name;
    }

    /**
     * Where it is written; null for a keyword added by the compiler.
     */
    public Location getLoc() {
        return loc;
    }

    public List<AnnotationParameter> getParameters() {
        return parameters;
    }

    /**
     * The parameter of that name, ignoring case, or null. A bare value is named "value".
     */
    public AnnotationParameter getParameter(String parameterName) {
        for (AnnotationParameter parameter : parameters) {
            if (parameter.getName().equalsIgnoreCase(parameterName)) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return parameters.isEmpty() ? name : name + parameters;
    }
}
