package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.ReifiedMethodInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Map;

/**
 * A type with type arguments. A generic root such as List has placeholders for arguments and no
 * unreified type; a reified instance such as List&lt;String&gt; names its unreified type and
 * takes everything but its names, arguments, methods and parents from the root.
 */
public class GenericTypeInfo extends AbstractTypeInfo {
    /**
     * The deepest nesting of type arguments allowed, e.g. List&lt;List&lt;List&lt;List&lt;List&lt;
     * String&gt;&gt;&gt;&gt;&gt; has depth 5.
     */
    public static final int MAX_SIZE = 5;

    private final TypeInfo unreifiedType;
    private final boolean isQueryResultList;

    private GenericTypeInfo(Builder builder) {
        super(builder);
        this.unreifiedType = builder.unreifiedType;
        this.isQueryResultList = builder.isQueryResultList;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The generic type this one was made from; null for a generic root.
     */
    public TypeInfo getUnreifiedType() {
        return unreifiedType;
    }

    /**
     * The generic root at the end of the unreified chain; this type when it is a root.
     */
    public TypeInfo getRootUnreifiedType() {
        return unreifiedType == null ? this : rootOf(unreifiedType);
    }

    private static TypeInfo rootOf(TypeInfo type) {
        return type instanceof GenericTypeInfo ? ((GenericTypeInfo) type).getRootUnreifiedType() : type;
    }

    /**
     * A list made by a query, which may be used where a single row is expected.
     */
    public boolean isQueryResultList() {
        return isQueryResultList;
    }

    /**
     * Methods are called on the root's class.
     */
    @Override
    public String getBytecodeMethodName() {
        return unreifiedType == null ? getBytecodeName() : getRootUnreifiedType().getBytecodeMethodName();
    }

    /**
     * True when every type argument is accepted by the visitor.
     */
    public boolean andArguments(TypeInfoVisitor<Boolean> visitor) {
        for (TypeInfo argument : getTypeArguments()) {
            if (!argument.accept(visitor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some type argument is accepted by the visitor.
     */
    public boolean orArguments(TypeInfoVisitor<Boolean> visitor) {
        for (TypeInfo argument : getTypeArguments()) {
            if (argument.accept(visitor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * The root's methods as ReifiedMethodInfo, with the root's type parameters replaced by the
     * type's arguments in return and parameter types.
     */
    private static MethodTable reifyMethods(GenericTypeInfo type, TypeInfo root) {
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> arguments = ArgumentTypeInfoConverter.getResolutionMap(type, root);
        MethodTable table = new MultipleMethodTable();
        for (MethodInfo method : root.methods().all()) {
            List<Parameter> parameters = method.getParameters().stream()
                    .map(parameter -> Parameter.builder()
                            .setDefiningType(type)
                            .setName(parameter.getName())
                            .setType(ArgumentTypeInfoConverter.convertType(arguments, parameter.getType()))
                            .setModifiers(parameter.getModifierInfo())
                            .build())
                    .collect(MoreLists.toImmutableList(method.getParameters().size()));
            table.addNoDuplicatesAllowed(new ReifiedMethodInfo(method,
                    ArgumentTypeInfoConverter.convertType(arguments, method.getReturnType()), parameters, type));
        }
        return table.resolve();
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        private TypeInfo unreifiedType;
        private boolean isQueryResultList;

        private Builder() {}

        public Builder setUnreifiedType(TypeInfo unreifiedType) {
            this.unreifiedType = unreifiedType;
            return this;
        }

        public Builder setQueryResultList(boolean isQueryResultList) {
            this.isQueryResultList = isQueryResultList;
            return this;
        }

        public GenericTypeInfo buildUnresolved() {
            setResolved(false);
            return build();
        }

        /**
         * A type with an unreified type gets its names from the root and its arguments, and the
         * rest of its values from the root, with parents reified through the arguments.
         */
        @Override
        public GenericTypeInfo build() {
            if (unreifiedType != null) {
                TypeInfo root = rootOf(unreifiedType);
                if (apexName == null) {
                    setApexName(TypeNameUtil.createApexName(root, typeArguments));
                    setBytecodeName(TypeNameUtil.createBytecodeName(root, typeArguments));
                }
                setNamespace(root.getNamespace());
                setBasicType(root.getBasicType());
                setUnitType(root.getUnitType());
                setModifiers(root.getModifiers());
                setEnclosingType(root.getEnclosingType());
                codeUnitDetails = type -> root.getCodeUnitDetails();
                setFields(type -> root.fields());
                if (resolved) {
                    setParents(new ReifiedParentsInitializer());
                    setMethods(type -> reifyMethods((GenericTypeInfo) type, root));
                }
            }
            setResolvedDefaults();
            return new GenericTypeInfo(this);
        }
    }
}
