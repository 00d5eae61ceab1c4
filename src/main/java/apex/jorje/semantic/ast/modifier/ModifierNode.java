/*
 * Wraps a declaration's ModifierGroup as a leaf node that validates and emits it. Validation picks
 * a context matching the declaring node and reports unresolved annotations and written modifiers
 * on the wrong kind of element. Only when none of those is found does it check forbidden
 * combinations and run each type's rule group, with the context pointing at that modifier's
 * location. Emitting writes keywords, annotation names and parameters as string arrays into the
 * annotation of the current emit target. The defining type may be given without a declaring node,
 * for emitting only.
 */
package apex.jorje.semantic.ast.modifier;

import static apex.jorje.semantic.ast.modifier.rule.Element.CLASS;
import static apex.jorje.semantic.ast.modifier.rule.Element.ENUM;
import static apex.jorje.semantic.ast.modifier.rule.Element.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.Element.INTERFACE;
import static apex.jorje.semantic.ast.modifier.rule.Element.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.Element.PROPERTY;
import static apex.jorje.semantic.ast.modifier.rule.Element.VARIABLE;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The modifiers of a declaration as a node of the tree: it resolves their annotations, checks
 * them against the declaration and writes them into the emitted class.
 */
public class ModifierNode implements AstNode {
    /**
     * Default places for a modifier absent from PLACES. VARIABLE is left out, so on a local
     * variable only FINAL among written modifiers passes the place check; `public` there, for
     * example, is reported.
     */
    private static final Set<Element> DECLARATIONS = EnumSet.of(CLASS, INTERFACE, ENUM, METHOD, FIELD, PROPERTY);
    /**
     * Access keywords; checkCombinations reports when more than one of these is written on one
     * declaration.
     */
    private static final Set<ModifierOrAnnotationTypeInfo> ACCESS = Set.of(ModifierTypeInfos.GLOBAL,
            ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE);

    /**
     * Where each modifier or annotation written in source may stand; one not listed stands on any
     * declaration. A rule group is only run on the elements it is allowed on, as the rules reject
     * the others.
     */
    private static final Map<ModifierOrAnnotationTypeInfo, Set<Element>> PLACES =
            ImmutableMap.<ModifierOrAnnotationTypeInfo, Set<Element>>builder()
                    .put(ModifierTypeInfos.STATIC, EnumSet.of(METHOD, FIELD, PROPERTY))
                    .put(ModifierTypeInfos.FINAL, EnumSet.of(FIELD, VARIABLE))
                    .put(ModifierTypeInfos.ABSTRACT, EnumSet.of(CLASS, METHOD))
                    .put(ModifierTypeInfos.VIRTUAL, EnumSet.of(CLASS, METHOD))
                    .put(ModifierTypeInfos.OVERRIDE, EnumSet.of(METHOD))
                    .put(ModifierTypeInfos.TRANSIENT, EnumSet.of(CLASS, INTERFACE, ENUM, FIELD, PROPERTY))
                    .put(ModifierTypeInfos.TEST_METHOD, EnumSet.of(METHOD))
                    .put(ModifierTypeInfos.WEB_SERVICE, EnumSet.of(METHOD, FIELD))
                    .put(ModifierTypeInfos.WITH_SHARING, EnumSet.of(CLASS))
                    .put(ModifierTypeInfos.WITHOUT_SHARING, EnumSet.of(CLASS))
                    .put(ModifierTypeInfos.INHERITED_SHARING, EnumSet.of(CLASS))
                    .put(AnnotationTypeInfos.FUTURE, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.HTTP_DELETE, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.HTTP_GET, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.HTTP_PATCH, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.HTTP_POST, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.HTTP_PUT, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.INVOCABLE_METHOD, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.INVOCABLE_VARIABLE, EnumSet.of(FIELD, PROPERTY))
                    .put(AnnotationTypeInfos.IS_TEST, EnumSet.of(CLASS, METHOD))
                    .put(AnnotationTypeInfos.TEST_SETUP, EnumSet.of(METHOD))
                    .put(AnnotationTypeInfos.REST_RESOURCE, EnumSet.of(CLASS))
                    .put(AnnotationTypeInfos.NAMESPACE_GUARD, EnumSet.of(CLASS, INTERFACE, ENUM))
                    .put(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX, EnumSet.of(CLASS, INTERFACE, ENUM))
                    .build();

    /**
     * Null when built for emitting only; validate then does nothing.
     */
    private final AstNode definingNode;
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;

    /**
     * definingNode must be non-null, as its defining type is read here.
     */
    public ModifierNode(AstNode definingNode, ModifierGroup modifiers) {
        this(definingNode, definingNode.getDefiningType(), modifiers);
    }

    /**
     * For emitting only: there is no declaring node.
     */
    public ModifierNode(TypeInfo definingType, ModifierGroup modifiers) {
        this(null, definingType, modifiers);
    }

    private ModifierNode(AstNode definingNode, TypeInfo definingType, ModifierGroup modifiers) {
        this.definingNode = definingNode;
        this.definingType = definingType;
        this.modifiers = modifiers;
    }

    /**
     * A leaf: the visitor gets visit and then visitEnd for this node, with no children in between.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    /**
     * Checks the modifiers written on a method, field, property, type or local variable; those of
     * a field declaration statement are checked on its fields, and those of generated methods on
     * what they were generated from. Unknown and misplaced ones are reported at their location,
     * then each remaining one's rule group runs on the declaration.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        AnnotationContext context;
        Consumer<ModifierOrAnnotationTypeInfo> rules;
        if (definingNode instanceof Method) {
            Method method = (Method) definingNode;
            // A method failing this test gets no place, combination or rule check at all.
            if (!method.getMethodInfo().getGenerated().isUserDefined()) {
                return;
            }
            MethodContext methodContext = new MethodContext(scope, method, method.getMethodInfo());
            context = methodContext;
            rules = type -> type.getRuleGroup().validate(methodContext);
        } else if (definingNode instanceof Field || definingNode instanceof Property) {
            // Fields and properties share FieldContext; the element passed tells the place check
            // which one it is, so STATIC passes on both but WEB_SERVICE only on FIELD.
            boolean isField = definingNode instanceof Field;
            FieldContext fieldContext = new FieldContext(scope, definingNode,
                    isField ? ((Field) definingNode).getFieldInfo() : ((Property) definingNode).getFieldInfo(),
                    isField ? FIELD : PROPERTY);
            context = fieldContext;
            rules = type -> type.getRuleGroup().validate(fieldContext);
        } else if (definingNode instanceof Compilation) {
            TypeContext typeContext = new TypeContext(scope, definingNode);
            context = typeContext;
            rules = type -> type.getRuleGroup().validate(typeContext);
        } else if (definingNode instanceof VariableDeclarationStatements) {
            // Local variables have no rule context, so only the place check runs and its result is
            // unused; combinations and rule groups never run for them.
            checkPlaces(scope, VARIABLE);
            return;
        } else {
            // Any other node, including the null one of an emit-only node, is not checked.
            return;
        }
        // A failed place check stops here, so rules never run on a misplaced modifier or on a
        // group with an unresolved annotation. Example: `final` on a method is outside FINAL's
        // places {FIELD, VARIABLE}, so one error is reported and no rule group runs.
        if (checkPlaces(scope, context.getElement())) {
            checkCombinations(context);
            // Keywords run first, then annotations, each in the order the group returns them.
            for (ModifierOrAnnotation modifier : modifiers.getModifiers()) {
                runRules(context, rules, modifier);
            }
            for (ModifierOrAnnotation annotation : modifiers.getAnnotations()) {
                runRules(context, rules, annotation);
            }
        }
    }

    private static void runRules(AnnotationContext context, Consumer<ModifierOrAnnotationTypeInfo> rules,
            ModifierOrAnnotation modifier) {
        // The location is set before and cleared after each rule group, so a rule's addError lands
        // on this modifier and nothing carries over to the next. A compiler-added keyword has a
        // null location, so its errors fall back to the node.
        context.setLoc(modifier.getLoc());
        rules.accept(modifier.getType());
        context.setLoc(null);
    }

    /**
     * Reports annotations of unknown types and source modifiers not allowed on element; keywords
     * the compiler added have no location and stand anywhere. False when any was reported.
     */
    private boolean checkPlaces(ValidationScope scope, Element element) {
        boolean valid = true;
        for (ModifierOrAnnotation annotation : modifiers.getAnnotations()) {
            // An unresolved annotation is reported by its source name and skips the place check.
            if (!annotation.getType().isResolved()) {
                scope.getErrors().markInvalid(definingNode, annotation.getLoc(),
                        I18nSupport.getLabel("invalid.unresolved.type", annotation.getName()));
                valid = false;
            } else {
                // The non-short-circuit &= still calls checkPlace after an earlier failure, so
                // every misplaced annotation is reported, not just the first.
                valid &= checkPlace(scope, element, annotation);
            }
        }
        for (ModifierOrAnnotation modifier : modifiers.getModifiers()) {
            // A null location short-circuits the ||, so a compiler-added keyword is never
            // place-checked; &= still evaluates each written keyword after a failure.
            valid &= modifier.getLoc() == null || checkPlace(scope, element, modifier);
        }
        return valid;
    }

    private boolean checkPlace(ValidationScope scope, Element element, ModifierOrAnnotation modifier) {
        // A type missing from PLACES may stand on any element in DECLARATIONS.
        if (PLACES.getOrDefault(modifier.getType(), DECLARATIONS).contains(element)) {
            return true;
        }
        scope.getErrors().markInvalid(definingNode, modifier.getLoc(),
                I18nSupport.getLabel("modifier.is.not.allowed", modifier.getType(), element));
        return false;
    }

    /**
     * At most one access keyword is written; a future method must be static; a web service member
     * must be in a global type.
     */
    private void checkCombinations(AnnotationContext context) {
        // Only written access keywords count, since compiler-added ones have no location. For
        // `public private`, one error names the first two in the order getModifiers returns them;
        // a third written keyword adds no further error.
        List<ModifierOrAnnotation> access = modifiers.getModifiers().stream()
                .filter(modifier -> modifier.getLoc() != null && ACCESS.contains(modifier.getType()))
                .collect(Collectors.toList());
        if (access.size() > 1) {
            context.addNodeError(I18nSupport.getLabel("modifier.conflict", access.get(0).getType(),
                    access.get(1).getType()));
        }
        // Reported at the node, not at the annotation's location, as are the other combination
        // errors.
        if (modifiers.has(AnnotationTypeInfos.FUTURE) && modifiers.not(ModifierTypeInfos.STATIC)) {
            context.addNodeError(I18nSupport.getLabel("modifier.requires.modifier", AnnotationTypeInfos.FUTURE,
                    context.getElement(), ModifierTypeInfos.STATIC));
        }
        // The global check reads the defining type's modifiers, not this declaration's, so a
        // webservice member of a non-global type is reported.
        if (modifiers.has(ModifierTypeInfos.WEB_SERVICE)
                && definingType.getModifiers().not(ModifierTypeInfos.GLOBAL)) {
            context.addNodeError(I18nSupport.getLabel("modifier.requires.global.type", ModifierTypeInfos.WEB_SERVICE));
        }
    }

    /**
     * Writes the keywords and the annotations with their parameters ("Name.parameter=value") into
     * the modifiers annotation of the current target, with the method's developer name if it has
     * one.
     */
    @Override
    public void emit(Emitter emitter) {
        // The current emit target is read before anything else, so one must be present even for an
        // empty group.
        String developerName = emitter.getAnnotationVisitor().get().getDeveloperName();
        // Returns before the target's annotation visitor is touched, so visitEnd is not called on
        // it here.
        if (modifiers.getModifiers().isEmpty() && modifiers.getAnnotations().isEmpty() && developerName == null) {
            return;
        }
        org.objectweb.asm.AnnotationVisitor annotation = emitter.getAnnotationVisitor().get().getAnnotationVisitor();
        if (developerName != null) {
            annotation.visit("developerName", developerName);
        }
        List<String> names = new ArrayList<>();
        List<String> parameters = new ArrayList<>();
        // Names come from the resolved type's Apex name, not the source spelling. Each parameter
        // becomes one string: annotation X with p = v gives "X.p=v", and the parameters of all
        // annotations share one flat list.
        for (ModifierOrAnnotation source : modifiers.getAnnotations()) {
            String name = source.getType().getApexName();
            names.add(name);
            for (AnnotationParameter parameter : source.getParameters()) {
                parameters.add(name + '.' + parameter.getName() + '=' + parameter.getValueAsString());
            }
        }
        // All three arrays are written, possibly empty, in this order, after the developer name.
        visitArray(annotation, "modifiers", modifiers.getModifiers().stream()
                .map(modifier -> modifier.getType().getApexName())
                .collect(Collectors.toList()));
        visitArray(annotation, "annotations", names);
        visitArray(annotation, "parameters", parameters);
        // Ends the target's annotation only after each array has been ended.
        annotation.visitEnd();
    }

    private static void visitArray(org.objectweb.asm.AnnotationVisitor annotation, String name, List<String> values) {
        org.objectweb.asm.AnnotationVisitor array = annotation.visitArray(name);
        // Array elements carry no names, so each value is visited with a null name.
        values.forEach(value -> array.visit(null, value));
        array.visitEnd();
    }

    public void resolve() {
        modifiers.resolve();
    }


    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    /**
     * The group's location, not the declaring node's.
     */
    @Override
    public Location getLoc() {
        return modifiers.getLoc();
    }
}
