/*
 * Validates methods that carry the future annotation by handing a parameter check and a
 * return-type check to AnnotationRuleUtil.validate. A parameter passes when it is one of a fixed
 * set of scalar types, or a map or collection whose type arguments all come from that set. The
 * return type passes only when it equals VOID. One shared instance is used, and field or type
 * contexts throw because this rule applies only to methods.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.Sets;

import java.util.Set;

public class FutureContextRule implements AnnotationContextRule {
    private static final FutureContextRule INSTANCE = new FutureContextRule();

    /**
     * Each type is wrapped in a TypeInfoEquivalence wrapper, so membership is decided by type
     * equivalence rather than by object identity. The visitors look types up by their own
     * equivalence wrapper.
     */
    private static final Set<Equivalence.Wrapper<TypeInfo>> SUPPORTED_TYPES = TypeInfoEquivalence.wrapAll(Sets.newHashSet(
        TypeInfos.INTEGER,
        TypeInfos.LONG,
        TypeInfos.DOUBLE,
        TypeInfos.DECIMAL,
        TypeInfos.TIME,
        TypeInfos.DATE,
        TypeInfos.DATE_TIME,
        TypeInfos.BOOLEAN,
        TypeInfos.STRING,
        TypeInfos.ID,
        TypeInfos.BLOB));

    /**
     * Any type kind without an override here, such as a standard class or an SObject, falls to
     * _default and is rejected.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>(){
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return SUPPORTED_TYPES.contains(type.getEquivalenceWrapper());
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Arguments are checked one level deep only. For a List<Integer>, the argument Integer
            // is in the set, so it passes. For a List<List<Integer>>, the argument List<Integer>
            // is not in the set, so it fails. For a map, both the key and the value must be
            // supported.
            return CollectionTypeInfoUtil.isMapOrCollection(type) &&
                MoreIterables.ensureNone(type.getTypeArguments(), argumentType -> !SUPPORTED_TYPES.contains(argumentType.getEquivalenceWrapper()));
        }
    };
    /**
     * No visit is overridden, so every type kind reaches _default, and only a type equal to
     * TypeInfos.VOID is an accepted return type.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>(){
        @Override
        protected Boolean _default(TypeInfo type) {
            return type.equals(TypeInfos.VOID);
        }
    };

    private FutureContextRule() {}

    public static FutureContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.FUTURE, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        // Reaching this with a field or type context is treated as an impossible path, so callers
        // must route only method contexts here.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
