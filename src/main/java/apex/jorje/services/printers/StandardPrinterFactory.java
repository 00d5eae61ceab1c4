/*
 * Hands out the printers that turn the syntax tree back into source text at one indent depth.
 * Printers that take the factory, such as the statement and property accessor printers, read its
 * indent and fetch their sub-printers from it when constructed, so each prints at the depth of the
 * factory that built it. Deeper code is printed with the factory from nestedPrinterFactory, which
 * keeps the indent character and adds one repetition. Printers from static get methods are shared
 * by every depth, and a few composite printers are assembled here from other printers of the same
 * factory.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.ast.WhenCase;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.sosl.Search;
import apex.jorje.services.printers.ast.BlockMemberPrinter;
import apex.jorje.services.printers.ast.CatchBlockPrinter;
import apex.jorje.services.printers.ast.ClassDeclPrinter;
import apex.jorje.services.printers.ast.CompilationUnitPrinter;
import apex.jorje.services.printers.ast.ElseBlockPrinter;
import apex.jorje.services.printers.ast.EnumDeclPrinter;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.FinallyBlockPrinter;
import apex.jorje.services.printers.ast.ForControlPrinter;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.IfBlockPrinter;
import apex.jorje.services.printers.ast.InterfaceDeclPrinter;
import apex.jorje.services.printers.ast.MethodDeclPrinter;
import apex.jorje.services.printers.ast.ModifierPrinter;
import apex.jorje.services.printers.ast.NameValueParameterPrinter;
import apex.jorje.services.printers.ast.NewObjectPrinter;
import apex.jorje.services.printers.ast.OptionalNestedStatementPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.ast.ParameterRefPrinter;
import apex.jorje.services.printers.ast.PropertyAccessorPrinter;
import apex.jorje.services.printers.ast.PropertyDeclPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;
import apex.jorje.services.printers.ast.TypeRefPrinter;
import apex.jorje.services.printers.ast.VariableDeclPrinter;
import apex.jorje.services.printers.ast.VariableDeclsPrinter;
import apex.jorje.services.printers.ast.WhenBlockPrinter;
import apex.jorje.services.printers.ast.WhenCasePrinter;
import apex.jorje.services.printers.errors.LexicalErrorPrinter;
import apex.jorje.services.printers.errors.SyntaxErrorPrinter;
import apex.jorje.services.printers.errors.UserErrorPrinter;
import apex.jorje.services.printers.location.LocPrinter;
import apex.jorje.services.printers.soql.FieldIdentifierPrinter;
import apex.jorje.services.printers.soql.FieldPrinter;
import apex.jorje.services.printers.soql.QueryPrinter;
import apex.jorje.services.printers.sosl.SearchPrinter;

import java.util.List;
import java.util.Optional;

/**
 * The printers for one indent level: the indent is the indent character repeated level times.
 * Printers that depend on the level are built anew on each call; stateless ones are singletons.
 */
public class StandardPrinterFactory implements PrinterFactory {
    /**
     * Number of times the indent character is repeated; String.repeat throws
     * IllegalArgumentException if it is negative, and 0 gives an empty indent.
     */
    private final int level;
    /**
     * Kept so nestedPrinterFactory can build the next level with the same unit.
     */
    private final String indentCharacter;
    /**
     * Computed once; every printer built here that reads indent() gets this same string.
     */
    private final String indent;

    StandardPrinterFactory(int level, String indentCharacter) {
        this.level = level;
        this.indentCharacter = indentCharacter;
        // For example level 2 with a tab gives two tabs, and level 3 with two spaces gives six
        // spaces.
        this.indent = indentCharacter.repeat(level);
    }

    @Override
    public PrinterFactory nestedPrinterFactory() {
        // Returns a new factory rather than changing this one, so printers already built keep
        // their indent; from level 1 with a tab the result indents with two tabs.
        return new StandardPrinterFactory(level + 1, indentCharacter);
    }

    @Override
    public String indent() {
        return indent;
    }

    @Override
    public Printer<List<Identifier>> dottedIdentifier() {
        return IdentifierPrinter.getDotted();
    }

    @Override
    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter() {
        // Bound to this factory, not a nested one; StmntPrinter, IfBlockPrinter,
        // FinallyBlockPrinter and PropertyAccessorPrinter all take their body printer from here.
        return new OptionalNestedStatementPrinter(this);
    }

    @Override
    public Printer<Stmnt> stmntPrinter() {
        // Built anew on each call because the statement printer stores this factory's indent and
        // pulls ten sub-printers from it in its constructor.
        return new StmntPrinter(this);
    }

    @Override
    public Printer<MethodDecl> methodDeclPrinter() {
        return new MethodDeclPrinter(this);
    }

    @Override
    public Printer<PropertyDecl> propertyDeclPrinter() {
        return new PropertyDeclPrinter(this);
    }

    @Override
    public Printer<PropertySetter> propertySetterPrinter() {
        // The accessor printer captures this factory's indent when built, so setters print at this
        // level; the getter below works the same way with the keyword get.
        return PropertyAccessorPrinter.setter(this);
    }

    @Override
    public Printer<PropertyGetter> propertyGetterPrinter() {
        return PropertyAccessorPrinter.getter(this);
    }

    @Override
    public Printer<ClassDecl> classDeclPrinter() {
        return new ClassDeclPrinter(this);
    }

    @Override
    public Printer<InterfaceDecl> interfaceDeclPrinter() {
        return new InterfaceDeclPrinter(this);
    }

    @Override
    public Printer<Expr> exprPrinter() {
        // A new expression printer on each call; exprListPrinter, variableDeclPrinter and
        // whenCasePrinter each call this again and so get their own instance.
        return new ExprPrinter(this);
    }

    @Override
    public Printer<TypeRef> typeRefPrinter() {
        // Type references print the same at every depth, so one shared printer serves all
        // factories; the same holds for the other get() printers below.
        return TypeRefPrinter.get();
    }

    @Override
    public Printer<EnumDecl> enumDeclPrinter() {
        return new EnumDeclPrinter(this);
    }

    @Override
    public Printer<VariableDecls> variableDeclsPrinter() {
        return new VariableDeclsPrinter(this);
    }

    @Override
    public Printer<VariableDecl> variableDeclPrinter() {
        // Composed from this factory's identifier printer and a fresh expression printer; the
        // value part appears only when the declarator has an assignment.
        return new VariableDeclPrinter(identifierPrinter(), exprPrinter());
    }

    @Override
    public Printer<BlockMember> blockMemberPrinter() {
        return new BlockMemberPrinter(this);
    }

    @Override
    public Printer<List<Modifier>> modifiersPrinter() {
        // Shared printer for a whole modifier list, distinct from the single-modifier printer that
        // modifierPrinter returns.
        return ModifierPrinter.getModifiers();
    }

    @Override
    public Printer<CompilationUnit> compilationUnitPrinter() {
        return new CompilationUnitPrinter(this);
    }

    /**
     * Type parameters, e.g. "<K, V>"; absent ones print nothing.
     */
    @Override
    public Printer<Optional<List<Identifier>>> optionalIdentifiersPrinter() {
        // The comma printer, not the dotted one, joins the names inside the angle brackets.
        return OptionalPrinter.create(IdentifierPrinter.getComma(), "", "<", ">");
    }

    /**
     * A qualified name, e.g. a trigger's target or a for loop variable, joined by dots.
     */
    @Override
    public Printer<List<Identifier>> identifiersPrinter() {
        // Returns the same shared instance as dottedIdentifier.
        return IdentifierPrinter.getDotted();
    }

    @Override
    public Printer<List<Expr>> exprListPrinter() {
        // Each call wraps a fresh expression printer; StmntPrinter uses the result for the
        // arguments of System.runAs.
        return ListPrinter.create(exprPrinter(), ", ", "", "");
    }

    @Override
    public Printer<List<ParameterRef>> parameterRefsPrinter() {
        // Each element goes through a fresh parameter printer from parameterRefPrinter.
        return ListPrinter.create(parameterRefPrinter(), ", ", "", "");
    }

    @Override
    public Printer<ParameterRef> parameterRefPrinter() {
        // Assembled from the shared modifiers, type reference and identifier printers, none of
        // which read the indent.
        return new ParameterRefPrinter(modifiersPrinter(), typeRefPrinter(), identifierPrinter());
    }

    @Override
    public Printer<Identifier> identifierPrinter() {
        return IdentifierPrinter.get();
    }

    @Override
    public Printer<Modifier> modifierPrinter() {
        return ModifierPrinter.getModifier();
    }

    @Override
    public Printer<WhenBlock> whenBlockPrinter() {
        return new WhenBlockPrinter(this);
    }

    @Override
    public Printer<WhenCase> whenCasePrinter() {
        // Composed from this factory's identifier printer and a fresh expression printer rather
        // than from the factory itself.
        return new WhenCasePrinter(identifierPrinter(), exprPrinter());
    }

    @Override
    public Printer<Query> queryPrinter() {
        return QueryPrinter.get();
    }

    @Override
    public Printer<Field> fieldPrinter() {
        return FieldPrinter.get();
    }

    @Override
    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return FieldIdentifierPrinter.get();
    }

    @Override
    public Printer<Search> searchPrinter() {
        return SearchPrinter.get();
    }

    @Override
    public Printer<Location> loc() {
        // Unlike the other stateless printers, a new location printer is created on each call; it
        // takes no arguments, so the indent does not reach it.
        return new LocPrinter();
    }

    @Override
    public Printer<LexicalError> lexicalErrorPrinter() {
        return LexicalErrorPrinter.get();
    }

    @Override
    public Printer<SyntaxError> syntaxErrorPrinter() {
        return SyntaxErrorPrinter.get();
    }

    @Override
    public Printer<UserError> userErrorPrinter() {
        return UserErrorPrinter.get();
    }

    @Override
    public Printer<ForControl> forControlPrinter() {
        // The for-control printer also takes the factory; StmntPrinter prints its result between
        // "for (" and ") ".
        return new ForControlPrinter(this);
    }

    @Override
    public Printer<NameValueParameter> nameValueParameter() {
        return new NameValueParameterPrinter(this);
    }

    @Override
    public Printer<IfBlock> ifBlockPrinter() {
        return new IfBlockPrinter(this);
    }

    @Override
    public Printer<ElseBlock> elseBlockPrinter() {
        return new ElseBlockPrinter(this);
    }

    @Override
    public Printer<CatchBlock> catchBlockPrinter() {
        return new CatchBlockPrinter(this);
    }

    @Override
    public Printer<FinallyBlock> finallyBlockPrinter() {
        return new FinallyBlockPrinter(this);
    }

    @Override
    public Printer<NewObject> newObjectPrinter() {
        return new NewObjectPrinter(this);
    }
}
