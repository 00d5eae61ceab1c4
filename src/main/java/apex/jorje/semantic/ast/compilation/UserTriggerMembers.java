/*
 * Collects a trigger body's members into fields, methods, properties and inner types, and builds
 * two more methods for the trigger type: a void "invoke" method and an empty "<init>" constructor.
 * create passes each non-null block member to a Builder, which dispatches on the member kind.
 * Top-level statements, field declarations, property null-stores and inner-class markers are
 * queued in source order as the body of invoke, while declarations go into the member lists. After
 * the walk, invoke and the constructor are appended to the methods, and the private constructor
 * freezes every list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class UserTriggerMembers {

    private final List<Field> fields;
    /**
     * Holds the user-declared methods in source order, followed by the generated invoke method and
     * then the constructor, because create appends those two only after all members are visited.
     */
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    private UserTriggerMembers(Builder builder) {
        fields = builder.fieldBuilder.build();
        methods = builder.methodBuilder.build();
        properties = builder.propertyBuilder.build();
        innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * Builds the trigger's executable body as a void method named "invoke", marked as internally
     * generated and given the trigger type's modifiers; loc is used only for the leading
     * statement-executed marker.
     */
    private static Method invoke(UserTrigger node, TypeInfo triggerType, Location loc, List<AstNode> invokeStatements) {
        // The wrapper statement first emits one statement-executed marker at the body location,
        // then emits each queued statement in order, so field initializers, property resets and
        // plain statements run exactly as they were interleaved in source.
        Statement root = new MultiStatement(node, Locations.NONE, invokeStatements, emitter -> {
            emitter.emitStatementExecuted(loc, false, false);
            for (AstNode statement : invokeStatements) {
                statement.emit(emitter);
            }
        });

        return MethodFactory.create(
                node,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("invoke")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL),
                root);
    }

    private static Method emptyConstructor(UserTrigger node, TypeInfo triggerType) {
        // The constructor body emits nothing and is not returnable, so the generated "<init>" does
        // no work of its own.
        Statement root = new SimpleStatement(node, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
            }
        };

        return MethodFactory.create(
                node,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL),
                root);
    }

    public static UserTriggerMembers create(UserTrigger node, Errors errors, SourceFile source, TypeInfo triggerType, CompilationUnit.TriggerDeclUnit body) {
        Builder builder = new Builder(errors, source, node);
        // Null members are skipped; the rest are visited in order, and that order fixes the
        // statement order inside invoke.
        for (BlockMember member : AstNodes.filterNotNull(body.members)) {
            member._switch(builder);
        }

        // invoke must be built after the loop, since build() takes the statements queued so far;
        // adding it here also places both generated methods after every user method.
        builder.methodBuilder
                .add(invoke(node, triggerType, body.loc, builder.invokeStatementsBuilder.build()))
                .add(emptyConstructor(node, triggerType));

        return new UserTriggerMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fields", fields)
                .add("methods", methods)
                .add("properties", properties)
                .add("innerTypes", innerTypes)
                .toString();
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Compilation> getInnerTypes() {
        return innerTypes;
    }

    /**
     * Single-use visitor over block member kinds; it accumulates into five list builders and must
     * not be reused once create has built from it.
     */
    private static class Builder implements BlockMember.SwitchBlock {

        private final Errors errors;
        private final SourceFile source;
        private final UserTrigger node;

        private final ImmutableList.Builder<AstNode> invokeStatementsBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(Errors errors, SourceFile source, UserTrigger node) {
            this.errors = errors;
            this.source = source;
            this.node = node;

            this.invokeStatementsBuilder = ImmutableList.builder();
            this.fieldBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            // A top-level statement becomes an AST node and runs as part of invoke.
            this.invokeStatementsBuilder.add(AstNodes.get().create(node, x.stmnt));
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {
            // A static statement block in a trigger body has no handling here and fails with
            // UnexpectedCodePathException.
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.FieldMember field) {
            // A field member contributes twice: a declaration statement queued for invoke, so its
            // initializers run there, and Field members for the declared variables.
            FieldDeclarationStatements statement = AstNodes.get().create(node, field.variableDecls);
            this.invokeStatementsBuilder.add(statement);
            this.fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            this.methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
        }

        @Override
        public void _case(BlockMember.PropertyMember property) {
            // A property member whose declaration is null adds nothing at all, neither statements
            // nor a property.
            if (property.propertyDecl != null) {
                // For a property named p, three nodes are queued: a marker at p's location, a null
                // literal, and a store into p, so p is set to null when invoke reaches its
                // position.
                this.invokeStatementsBuilder.add(StatementExecuted.createSynthetic(node, property.propertyDecl.name.getLoc(), true, false));
                this.invokeStatementsBuilder.add(new LiteralExpression(node,
                        new Expr.LiteralExpr(property.propertyDecl.name.getLoc(), LiteralType.NULL, null)));
                this.invokeStatementsBuilder.add(VariableExpression.createStore(node,
                        JadtFactory.variableExpr(Optional.empty(), property.propertyDecl.name)));

                this.propertyBuilder.add(AstNodes.get().create(errors, node, property.propertyDecl));
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember innerClass) {
            // Only inner classes queue a statement-executed marker at their body location; inner
            // interfaces and enums below add no statement to invoke.
            this.invokeStatementsBuilder.add(StatementExecuted.createSynthetic(node, innerClass.body.loc, false, false));
            this.innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._ClassDeclUnit(innerClass.body)));
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
            this.innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
        }

        @Override
        public void _case(BlockMember.InnerEnumMember innerEnum) {
            this.innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._EnumDeclUnit(innerEnum.body)));
        }
    }
}
