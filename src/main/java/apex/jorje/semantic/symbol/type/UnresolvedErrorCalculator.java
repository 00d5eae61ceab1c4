/*
 * Turns an unresolved TypeInfo into readable error labels. The public entry points hand each
 * unresolved type to one shared visitor. Most type kinds get a single "invalid.unresolved.type"
 * label. Generic types are checked in order: unreified type, arguments present, argument count,
 * nesting depth, void key. Unresolved type arguments go back through getErrors. Only unresolved
 * types may be passed to the single-type method.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class UnresolvedErrorCalculator {
    /**
     * Stateless visitor shared by every call; single-error paths return immutable lists,
     * accumulating paths return a mutable list.
     */
    private static final TypeInfoVisitor.Default<List<String>> GET_ERRORS = new TypeInfoVisitor.Default<List<String>>() {
        protected List<String> _default(TypeInfo type) {
            return ImmutableList.of(I18nSupport.getLabel("invalid.unresolved.type", type));
        }

        public List<String> visit(GenericTypeInfo type) {
            TypeInfo unreifiedType = type.getUnreifiedType();
            if (unreifiedType == null) {
                // With no unreified type, placeholders in the arguments mean the generic itself
                // was not found; otherwise arguments were given to a type that takes none.
                return ImmutableList.of(TypeInfoUtil.containsPlaceholders(type.getTypeArguments()) ?
                        I18nSupport.getLabel("invalid.unresolved.type", type.getApexName()) :
                        I18nSupport.getLabel("type.arguments.for.non.parameterized.type", type.getRootUnreifiedType().getApexName()));
            } else {
                List<String> errors = new ArrayList<>();
                if (!unreifiedType.isResolved()) {
                    // An unresolved base type would mask argument problems, so only its own errors
                    // are reported.
                    return UnresolvedErrorCalculator.getErrors(unreifiedType);
                } else {
                    if (type.getTypeArguments().isEmpty()) {
                        assert !unreifiedType.getTypeArguments().isEmpty() : "we created an unresolved type that was resolved";

                        // The base is resolved and declares parameters, but this use supplied no
                        // arguments.
                        errors.add(I18nSupport.getLabel("no.type.arguments.for.parameterized.type", type));
                    } else {
                        int argumentCount = unreifiedType.getTypeArguments().size();
                        if (argumentCount == 0) {
                            errors.add(I18nSupport.getLabel("type.arguments.for.non.parameterized.type", type.getRootUnreifiedType().getApexName()));
                        } else if (argumentCount != type.getTypeArguments().size()) {
                            // Example: a base declaring 2 parameters used with 1 argument gives a
                            // label with 2 and 1.
                            errors.add(I18nSupport.getLabel("invalid.parameterized.type.count", type.getRootUnreifiedType().getApexName(), argumentCount, type.getTypeArguments().size()));
                        } else {
                            int depth = GenericTypeInfoDepthCalculator.calculate(type);
                            if (depth > GenericTypeInfo.MAX_SIZE) {
                                // Excess depth returns at once and drops any errors already
                                // collected.
                                return ImmutableList.of(I18nSupport.getLabel("parameterized.type.too.deep", type, depth));
                            }

                            BasicType basicType = type.getBasicType();
                            // Only the first argument is compared with void, so for a map only the
                            // key type is rejected here.
                            if ((basicType == BasicType.MAP || basicType == BasicType.SET) && TypeInfoEquivalence.isEquivalent(type.getTypeArguments().get(0), TypeInfos.VOID)) {
                                errors.add(I18nSupport.getLabel("invalid.parameterized.type", TypeInfos.VOID));
                            }

                            // Each unresolved argument adds its own errors, so nested failures end
                            // up in one flat list.
                            for (TypeInfo argumentType : type.getTypeArguments()) {
                                if (!argumentType.isResolved()) {
                                    errors.addAll(UnresolvedErrorCalculator.getErrors(argumentType));
                                }
                            }
                        }
                    }

                    assert !errors.isEmpty() : "we are not resolved but there were no errors";

                    return errors;
                }
            }
        }
    };

    /**
     * Resolved entries are skipped, so a list with no unresolved types yields an empty list; error
     * order follows input order.
     */
    public static List<String> getErrors(List<TypeInfo> types) {
        List<String> errors = new ArrayList<>();

        for (TypeInfo type : types) {
            if (!type.isResolved()) {
                errors.addAll(getErrors(type));
            }
        }

        return errors;
    }

    public static List<String> getErrors(TypeInfo type) {
        assert !type.isResolved() : "asking for unresolved errors on a resolved type";
        return type.accept(GET_ERRORS);
    }
}
