/*
 * Builds placeholder TypeInfo objects marked unresolved, either from dotted name parts or by
 * wrapping a base type with type arguments. It also hands out two shared sentinels, one for an
 * unresolved type and one for an unresolved annotation. All name-based overloads end in
 * create(String).
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;

import com.google.common.collect.MoreLists;

import java.util.List;

public class UnresolvedTypeInfoFactory {
    /**
     * Built once at class load; get() returns this same instance on every call.
     */
    private static final TypeInfo UNRESOLVED = create("!Unresolved!");
    private static final ModifierOrAnnotationTypeInfo ANNOTATION_UNRESOLVED;

    private UnresolvedTypeInfoFactory() {
    }

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, MoreLists.asImmutableList(typeArguments));
    }

    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        // Built through buildUnresolved, so the result is unresolved whatever the arguments are.
        return GenericTypeInfo.builder().setUnreifiedType(type).setTypeArguments(typeArguments).buildUnresolved();
    }

    public static TypeInfo createFromIdentifiers(List<Identifier> className) {
        // Example: identifiers Foo and Bar become the name "Foo.Bar".
        return create(className.stream().map(Identifier::getValue).collect(MoreLists.toImmutableList(className.size())));
    }

    public static TypeInfo create(String... names) {
        return create(MoreLists.asImmutableList(names));
    }

    public static TypeInfo create(List<String> names) {
        return create(String.join(".", names));
    }

    public static TypeInfo create(String name) {
        // Despite buildResolved, setResolved(false) marks the result unresolved; the joined name
        // becomes the bytecode name.
        return StandardTypeInfoImpl.builder().setApexBytecodeName(name).setResolved(false).buildResolved();
    }

    public static TypeInfo get() {
        return UNRESOLVED;
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION_UNRESOLVED;
    }

    static {
        // Same sentinel name as the plain type, built as an annotation type with the empty rule
        // group.
        ANNOTATION_UNRESOLVED = StandardAnnotationTypeInfo.builder().setApexBytecodeName("!Unresolved!").setResolved(false).setRuleGroup(AnnotationRuleGroup.EMPTY).buildResolved();
    }
}
