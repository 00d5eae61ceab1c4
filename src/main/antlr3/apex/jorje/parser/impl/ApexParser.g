/*
 * Apex source to the syntax tree of apex.jorje.data. Every rule returns its node, located from its
 * first to its last token; a rule that could not be read returns null, which lists leave out.
 * Errors are recorded by BaseApexParser and parsing goes on. Words that are keywords only in some
 * places (trigger, on, get, set, switch, when, the SOQL and SOSL words, ...) are IDENTIFIERs told
 * apart by their text through isKw and kw.
 */
parser grammar ApexParser;

options {
    tokenVocab = ApexLexer;
    superClass = BaseApexParser;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.*;
import apex.jorje.data.soql.*;
import apex.jorje.data.sosl.*;
import apex.jorje.services.Version;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
}

// ---------------------------------------------------------------- units

compilationUnit returns [CompilationUnit value]
options { k = 1; }
@init { Token start = input.LT(1); }
    : {isKw("trigger")}?=> t=triggerDecl EOF { $value = $t.value; }
    | m=modifiers
      ( c=classDecl[$m.list, start] EOF { if ($c.value != null) $value = CompilationUnit._ClassDeclUnit($c.value); }
      | i=interfaceDecl[$m.list, start] EOF { if ($i.value != null) $value = CompilationUnit._InterfaceDeclUnit($i.value); }
      | e=enumDecl[$m.list, start] EOF { if ($e.value != null) $value = CompilationUnit._EnumDeclUnit($e.value); }
      )
    ;
    catch [RecognitionException re] { reportError(re); recover(input, re); }
    catch [RuntimeException failure] { internalError(failure); }
    finally { if ($value == null) $value = new CompilationUnit.InvalidDeclUnit(loc(start)); }

anonymousBlockUnit returns [CompilationUnit value]
@init { Token start = input.LT(1); List<BlockMember> members = new ArrayList<>(); }
    : ( b=blockMember { add(members, $b.value); } )* EOF
      { $value = new CompilationUnit.AnonymousBlockUnit(loc(start), members); }
    ;
    catch [RecognitionException re] { reportError(re); recover(input, re); }
    catch [RuntimeException failure] { internalError(failure); }
    finally { if ($value == null) $value = new CompilationUnit.InvalidDeclUnit(loc(start)); }

triggerDecl returns [CompilationUnit value]
@init { boolean bulk = false; List<Identifier> target = new ArrayList<>(); List<TriggerUsage> usages = new ArrayList<>();
        List<BlockMember> members = new ArrayList<>(); }
    : IDENTIFIER n=IDENTIFIER kw["on"] t=IDENTIFIER { target.add(id($t)); } ( DOT t=IDENTIFIER { target.add(id($t)); } )*
      ( {isKw("bulk")}?=> IDENTIFIER { bulk = true; } )?
      LPAREN u=triggerUsage { add(usages, $u.value); } ( COMMA u=triggerUsage { add(usages, $u.value); } )* RPAREN
      LBRACE ( b=blockMember { add(members, $b.value); } )* RBRACE
      { $value = new CompilationUnit.TriggerDeclUnit(loc($start), id($n), target, bulk, usages, members); }
    ;

triggerUsage returns [TriggerUsage value]
    : w=word e=word { $value = constant(TriggerUsage.values(), $w.token, $w.token.getText() + " " + $e.token.getText()); }
    ;

// ---------------------------------------------------------------- declarations

modifiers returns [List<Modifier> list]
@init { $list = new ArrayList<>(); }
    : ( m=modifier { add($list, $m.value); } )*
    ;

modifier returns [Modifier value]
    : a=annotation { $value = $a.value; }
    | PUBLIC { $value = new Modifier.PublicModifier(loc($start)); }
    | PRIVATE { $value = new Modifier.PrivateModifier(loc($start)); }
    | PROTECTED { $value = new Modifier.ProtectedModifier(loc($start)); }
    | GLOBAL { $value = new Modifier.GlobalModifier(loc($start)); }
    | STATIC { $value = new Modifier.StaticModifier(loc($start)); }
    | FINAL { $value = new Modifier.FinalModifier(loc($start)); }
    | ABSTRACT { $value = new Modifier.AbstractModifier(loc($start)); }
    | VIRTUAL { $value = new Modifier.VirtualModifier(loc($start)); }
    | OVERRIDE { $value = new Modifier.OverrideModifier(loc($start)); }
    | TRANSIENT { $value = new Modifier.TransientModifier(loc($start)); }
    | TESTMETHOD { $value = new Modifier.TestMethodModifier(loc($start)); }
    | WEBSERVICE { $value = new Modifier.WebServiceModifier(loc($start)); }
    | {isKw("with") && isKw(2, "sharing")}?=> IDENTIFIER IDENTIFIER
      { $value = new Modifier.WithSharingModifier(loc($start)); }
    | {isKw("without") && isKw(2, "sharing")}?=> IDENTIFIER IDENTIFIER
      { $value = new Modifier.WithoutSharingModifier(loc($start)); }
    | {isKw("inherited") && isKw(2, "sharing")}?=> IDENTIFIER IDENTIFIER
      { $value = new Modifier.InheritedSharingModifier(loc($start)); }
    ;

annotation returns [Modifier value]
@init { List<AnnotationParameter> parameters = new ArrayList<>(); }
    : AT n=IDENTIFIER
      ( LPAREN ( p=annotationParameter { add(parameters, $p.value); } ( COMMA? p=annotationParameter { add(parameters, $p.value); } )* )? RPAREN )?
      { $value = new Modifier.Annotation(loc($start), id($n), parameters); }
    ;

annotationParameter returns [AnnotationParameter value]
@init { Optional<Identifier> name = Optional.empty(); }
    : ( (IDENTIFIER ASSIGN) => n=IDENTIFIER ASSIGN { name = Optional.of(id($n)); } )? v=annotationValue
      { $value = new AnnotationParameter(loc($start), name, $v.value); }
    ;

annotationValue returns [AnnotationValue value]
    : s=STRING_LITERAL { $value = new AnnotationValue.StringAnnotationValue(loc($start), quoted($s)); }
    | TRUE { $value = new AnnotationValue.BooleanAnnotationValue(loc($start), true); }
    | FALSE { $value = new AnnotationValue.BooleanAnnotationValue(loc($start), false); }
    | n=signedNumber { $value = new AnnotationValue.NumberAnnotationValue(loc($start), $n.value); }
    | i=IDENTIFIER { $value = new AnnotationValue.IdentifierAnnotationValue(loc($start), id($i)); }
    ;

classDecl[List<Modifier> mods, Token start] returns [ClassDecl value]
@init { Optional<List<Identifier>> typeArguments = Optional.empty(); Optional<TypeRef> superClass = Optional.empty();
        List<TypeRef> interfaces = new ArrayList<>(); List<BlockMember> members = new ArrayList<>(); }
    : CLASS n=IDENTIFIER ( p=typeParameters { typeArguments = Optional.of($p.list); } )?
      ( EXTENDS s=type { superClass = Optional.ofNullable($s.value); } )?
      ( IMPLEMENTS t=type { add(interfaces, $t.value); } ( COMMA t=type { add(interfaces, $t.value); } )* )?
      LBRACE ( b=classMember { add(members, $b.value); } )* RBRACE
      { $value = new ClassDecl(loc(start), mods, id($n), typeArguments, superClass, interfaces, members); }
    ;

interfaceDecl[List<Modifier> mods, Token start] returns [InterfaceDecl value]
@init { Optional<List<Identifier>> typeArguments = Optional.empty(); Optional<TypeRef> superInterface = Optional.empty();
        List<BlockMember> members = new ArrayList<>(); }
    : INTERFACE n=IDENTIFIER ( p=typeParameters { typeArguments = Optional.of($p.list); } )?
      ( EXTENDS s=type { superInterface = Optional.ofNullable($s.value); } )?
      LBRACE ( b=classMember { add(members, $b.value); } )* RBRACE
      { $value = new InterfaceDecl(loc(start), mods, id($n), typeArguments, superInterface, members); }
    ;

enumDecl[List<Modifier> mods, Token start] returns [EnumDecl value]
@init { List<Identifier> values = new ArrayList<>(); }
    : ENUM n=IDENTIFIER LBRACE
      ( v=IDENTIFIER { values.add(id($v)); } ( COMMA v=IDENTIFIER { values.add(id($v)); } )* )? RBRACE
      { $value = new EnumDecl(loc(start), mods, id($n), values); }
    ;

typeParameters returns [List<Identifier> list]
@init { $list = new ArrayList<>(); }
    : LT n=IDENTIFIER { $list.add(id($n)); } ( COMMA n=IDENTIFIER { $list.add(id($n)); } )* GT
    ;

/** A member of a class or interface body. */
classMember returns [BlockMember value]
    : SEMI
    | (STATIC LBRACE) => STATIC b=block { $value = new BlockMember.StaticStmntBlockMember(loc($start), $b.value); }
    | b=block { $value = new BlockMember.StmntBlockMember(loc($start), $b.value); }
    | m=modifiers
      ( d=typeMember[$m.list, $start] { $value = $d.value; }
      | (IDENTIFIER LPAREN) => c=methodRest[$m.list, null, $start] { $value = $c.value; }
      | t=type
        ( options { k = 1; } : (IDENTIFIER LPAREN) => r=methodRest[$m.list, $t.value, $start] { $value = $r.value; }
        | (IDENTIFIER LBRACE) => p=propertyRest[$m.list, $t.value, $start] { $value = $p.value; }
        | f=fieldRest[$m.list, $t.value, $start] { $value = $f.value; }
        )
      )
    ;

/**
 * A member of a trigger or an anonymous block: a declaration or a statement (switch on x reads
 * like a field declaration, so it is told apart first).
 */
blockMember returns [BlockMember value]
    : (modifiers (CLASS | INTERFACE | ENUM)) => m=modifiers d=typeMember[$m.list, $start] { $value = $d.value; }
    | {isKw("switch") && isKw(2, "on")}?=> s=statement { $value = new BlockMember.StmntBlockMember(loc($start), $s.value); }
    | (modifiers type IDENTIFIER (LPAREN | LBRACE)) => m=modifiers t=type
      ( (IDENTIFIER LPAREN) => r=methodRest[$m.list, $t.value, $start] { $value = $r.value; }
      | p=propertyRest[$m.list, $t.value, $start] { $value = $p.value; }
      )
    | (modifiers type IDENTIFIER) => m=modifiers t=type f=fieldRest[$m.list, $t.value, $start] { $value = $f.value; }
    | s=statement { if ($s.value != null) $value = new BlockMember.StmntBlockMember(loc($start), $s.value); }
    ;

typeMember[List<Modifier> mods, Token start] returns [BlockMember value]
    : c=classDecl[mods, start] { $value = new BlockMember.InnerClassMember(loc(start), $c.value); }
    | i=interfaceDecl[mods, start] { $value = new BlockMember.InnerInterfaceMember(loc(start), $i.value); }
    | e=enumDecl[mods, start] { $value = new BlockMember.InnerEnumMember(loc(start), $e.value); }
    ;

/** A method after its type, or a constructor when type is null. */
methodRest[List<Modifier> mods, TypeRef type, Token start] returns [BlockMember value]
@init { Optional<Stmnt> body = Optional.empty(); List<ParameterRef> parameters = new ArrayList<>(); }
    : n=IDENTIFIER LPAREN ( p=parameter { add(parameters, $p.value); } ( COMMA p=parameter { add(parameters, $p.value); } )* )? RPAREN
      ( b=block { body = Optional.ofNullable($b.value); } | SEMI )
      { $value = new BlockMember.MethodMember(loc(start),
            new MethodDecl(loc(start), mods, Optional.ofNullable(type), id($n), parameters, body)); }
    ;

parameter returns [ParameterRef value]
    : m=modifiers t=type n=IDENTIFIER { $value = new ParameterRef(loc($start), $m.list, $t.value, id($n)); }
    ;

propertyRest[List<Modifier> mods, TypeRef type, Token start] returns [BlockMember value]
@init { Optional<PropertyGetter> getter = Optional.empty(); Optional<PropertySetter> setter = Optional.empty(); }
    : n=IDENTIFIER LBRACE
      ( a=propertyAccessor
        { if ($a.value instanceof PropertyGetter) getter = Optional.of((PropertyGetter) $a.value);
          else if ($a.value != null) setter = Optional.of((PropertySetter) $a.value); }
      )* RBRACE
      { $value = new BlockMember.PropertyMember(loc(start), new PropertyDecl(loc(start), mods, type, id($n), getter, setter)); }
    ;

/** get or set, with a body or a semicolon: a PropertyGetter or a PropertySetter. */
propertyAccessor returns [Object value]
@init { Optional<Stmnt> body = Optional.empty(); }
    : m=modifiers w=IDENTIFIER ( b=block { body = Optional.ofNullable($b.value); } | SEMI )
      { $value = accessor(loc($start), $m.list, $w, body); }
    ;

fieldRest[List<Modifier> mods, TypeRef type, Token start] returns [BlockMember value]
    : d=variableDecls[mods, type, start] SEMI { $value = new BlockMember.FieldMember(loc(start), $d.value); }
    ;

variableDecls[List<Modifier> mods, TypeRef type, Token start] returns [VariableDecls value]
@init { List<VariableDecl> decls = new ArrayList<>(); }
    : d=variableDecl { add(decls, $d.value); } ( COMMA d=variableDecl { add(decls, $d.value); } )*
      { $value = new VariableDecls(loc(start), mods, type, decls); }
    ;

variableDecl returns [VariableDecl value]
@init { Optional<Expr> assignment = Optional.empty(); }
    : n=IDENTIFIER ( ASSIGN e=expression { assignment = Optional.ofNullable($e.value); } )?
      { $value = new VariableDecl(loc($start), id($n), assignment); }
    ;

// ---------------------------------------------------------------- types

type returns [TypeRef value]
@init { List<Identifier> names = new ArrayList<>(); }
    : {isKw("java") && input.LA(2) == COLON}?=> IDENTIFIER COLON n=IDENTIFIER { names.add(id($n)); }
      ( DOT n=IDENTIFIER { names.add(id($n)); } )*
      { $value = new TypeRefs.JavaTypeRef(loc($start), names); }
    | c=classType { $value = $c.value; } ( LBRACK RBRACK { $value = new TypeRefs.ArrayTypeRef(loc($start), $value); } )*
    ;

classType returns [TypeRef value]
@init { List<Identifier> names = new ArrayList<>(); List<TypeRef> arguments = new ArrayList<>(); }
    : n=IDENTIFIER { names.add(id($n)); } ( DOT n=IDENTIFIER { names.add(id($n)); } )*
      ( (LT) => LT t=type { add(arguments, $t.value); } ( COMMA t=type { add(arguments, $t.value); } )* GT )?
      { $value = new TypeRefs.ClassTypeRef(loc($start), names, arguments); }
    ;

// ---------------------------------------------------------------- statements

block returns [Stmnt value]
@init { List<Stmnt> stmnts = new ArrayList<>(); }
    : LBRACE ( s=statement { add(stmnts, $s.value); } )* RBRACE { $value = new Stmnt.BlockStmnt(loc($start), stmnts); }
    ;

/** A statement, or an absent one for a lone semicolon. */
optionalStatement returns [Optional<Stmnt> value]
    : s=statement { $value = Optional.ofNullable($s.value); }
    ;

statement returns [Stmnt value]
@init { List<IfBlock> ifs = new ArrayList<>(); Optional<ElseBlock> elseBlock = Optional.empty();
        List<CatchBlock> catches = new ArrayList<>(); Optional<FinallyBlock> finallyBlock = Optional.empty();
        List<WhenBlock> whens = new ArrayList<>(); Optional<Expr> expr = Optional.empty(); }
    : b=block { $value = $b.value; }
    | SEMI
    | IF LPAREN c=expression RPAREN s=optionalStatement { ifs.add(new IfBlock(loc($start), $c.value, $s.value)); }
      ( options { greedy = true; } : (ELSE IF) => e=ELSE IF LPAREN c=expression RPAREN s=optionalStatement
        { ifs.add(new IfBlock(loc($e), $c.value, $s.value)); }
      )*
      ( options { greedy = true; } : e=ELSE s=optionalStatement { elseBlock = Optional.of(new ElseBlock(loc($e), $s.value.orElse(null))); } )?
      { $value = new Stmnt.IfElseBlock(loc($start), ifs, elseBlock); }
    | FOR LPAREN f=forControl RPAREN s=optionalStatement { $value = new Stmnt.ForLoop(loc($start), $f.value, $s.value); }
    | WHILE LPAREN c=expression RPAREN s=optionalStatement { $value = new Stmnt.WhileLoop(loc($start), $c.value, $s.value); }
    | DO d=statement WHILE LPAREN c=expression RPAREN SEMI { $value = new Stmnt.DoLoop(loc($start), $d.value, $c.value); }
    | TRY t=block
      ( c2=CATCH LPAREN p=parameter RPAREN cb=block { catches.add(new CatchBlock(loc($c2), $p.value, $cb.value)); } )*
      ( f2=FINALLY fb=block { finallyBlock = Optional.of(new FinallyBlock(loc($f2), $fb.value)); } )?
      { $value = new Stmnt.TryCatchFinallyBlock(loc($start), $t.value, catches, finallyBlock); }
    | RETURN ( r=expression { expr = Optional.ofNullable($r.value); } )? SEMI { $value = new Stmnt.ReturnStmnt(loc($start), expr); }
    | THROW r=expression SEMI { $value = new Stmnt.ThrowStmnt(loc($start), $r.value); }
    | BREAK SEMI { $value = new Stmnt.BreakStmnt(loc($start)); }
    | CONTINUE SEMI { $value = new Stmnt.ContinueStmnt(loc($start)); }
    | INSERT r=expression SEMI { $value = new Stmnt.DmlInsertStmnt(loc($start), $r.value); }
    | UPDATE r=expression SEMI { $value = new Stmnt.DmlUpdateStmnt(loc($start), $r.value); }
    | DELETE r=expression SEMI { $value = new Stmnt.DmlDeleteStmnt(loc($start), $r.value); }
    | UNDELETE r=expression SEMI { $value = new Stmnt.DmlUndeleteStmnt(loc($start), $r.value); }
    | UPSERT r=expression ( x=fieldReference { expr = Optional.ofNullable($x.value); } )? SEMI
      { $value = new Stmnt.DmlUpsertStmnt(loc($start), $r.value, expr); }
    | MERGE mp=primary r=expression SEMI { $value = new Stmnt.DmlMergeStmnt(loc($start), $mp.value, $r.value); }
    | {isKw("switch") && isKw(2, "on")}?=> IDENTIFIER IDENTIFIER r=expression
      LBRACE ( w=whenBlock { add(whens, $w.value); } )+ RBRACE { $value = new Stmnt.SwitchStmnt(loc($start), $r.value, whens); }
    | {isKw("system") && input.LA(2) == DOT && isKw(3, "runas") && input.LA(4) == LPAREN}?=>
      IDENTIFIER DOT IDENTIFIER LPAREN a=arguments RPAREN t=block { $value = new Stmnt.RunAsBlock(loc($start), $a.list, $t.value); }
    | (modifiers type IDENTIFIER) => m=modifiers t2=type v=variableDecls[$m.list, $t2.value, $start] SEMI
      { $value = new Stmnt.VariableDeclStmnt(loc($start), $v.value); }
    | r=expression SEMI { if ($r.value != null) $value = new Stmnt.ExpressionStmnt(loc($start), $r.value); }
    ;

/** The external id field of an upsert, e.g. Account.Fields.MyId__c. */
fieldReference returns [Expr value]
@init { List<Identifier> names = new ArrayList<>(); }
    : n=IDENTIFIER { names.add(id($n)); } ( DOT w=word { names.add(id($w.token)); } )*
      { $value = new Expr.VariableExpr(loc($start), Optional.empty(), false, names); }
    ;

forControl returns [ForControl value]
@init { Optional<ForInits> inits = Optional.empty(); Optional<Expr> condition = Optional.empty(); Optional<Expr> control = Optional.empty(); }
    : (type IDENTIFIER COLON) => t=type n=IDENTIFIER COLON e=expression
      { $value = new ForControl.EnhancedForControl(loc($start), $t.value,
            new ForInit(loc($n), List.of(id($n)), Optional.ofNullable($e.value))); }
    | ( i=forInits { inits = Optional.ofNullable($i.value); } )? SEMI
      ( e=expression { condition = Optional.ofNullable($e.value); } )? SEMI
      ( e=expression { control = Optional.ofNullable($e.value); } )?
      { $value = new ForControl.CStyleForControl(loc($start), inits, condition, control); }
    ;

forInits returns [ForInits value]
@init { Optional<TypeRef> type = Optional.empty(); List<ForInit> inits = new ArrayList<>(); }
    : ( (type IDENTIFIER) => t=type { type = Optional.ofNullable($t.value); } )?
      i=forInit { add(inits, $i.value); } ( COMMA i=forInit { add(inits, $i.value); } )*
      { $value = new ForInits(loc($start), type, inits); }
    ;

forInit returns [ForInit value]
@init { List<Identifier> names = new ArrayList<>(); Optional<Expr> expr = Optional.empty(); }
    : n=IDENTIFIER { names.add(id($n)); } ( DOT w=word { names.add(id($w.token)); } )*
      ( ASSIGN e=expression { expr = Optional.ofNullable($e.value); } )?
      { $value = new ForInit(loc($start), names, expr); }
    ;

whenBlock returns [WhenBlock value]
@init { List<WhenCase> cases = new ArrayList<>(); }
    : kw["when"]
      ( ELSE b=block { $value = new WhenBlock.ElseWhen(loc($start), $b.value); }
      | (type IDENTIFIER LBRACE) => t=type n=IDENTIFIER b=block { $value = new WhenBlock.TypeWhen(loc($start), $t.value, id($n), $b.value); }
      | c=whenCase { add(cases, $c.value); } ( COMMA c=whenCase { add(cases, $c.value); } )* b=block
        { $value = new WhenBlock.ValueWhen(loc($start), cases, $b.value); }
      )
    ;

whenCase returns [WhenCase value]
    : n=IDENTIFIER { $value = new WhenCase.EnumCase(loc($start), List.of(id($n))); }
    | MINUS l=literal { $value = new WhenCase.LiteralCase(loc($start), new Expr.PrefixExpr(loc($start), PrefixOp.NEGATIVE, $l.value)); }
    | l=literal { $value = new WhenCase.LiteralCase(loc($start), $l.value); }
    ;

// ---------------------------------------------------------------- expressions

expression returns [Expr value]
    : c=conditional { $value = $c.value; }
      ( o=assignmentOp r=expression { $value = new Expr.AssignmentExpr(loc($start), $value, $o.value, $r.value); } )?
    ;

assignmentOp returns [AssignmentOp value]
    : ASSIGN { $value = AssignmentOp.EQUALS; }
    | PLUS_ASSIGN { $value = AssignmentOp.ADDITION_EQUALS; }
    | MINUS_ASSIGN { $value = AssignmentOp.SUBTRACTION_EQUALS; }
    | STAR_ASSIGN { $value = AssignmentOp.MULTIPLICATION_EQUALS; }
    | SLASH_ASSIGN { $value = AssignmentOp.DIVISION_EQUALS; }
    | PERCENT_ASSIGN { $value = AssignmentOp.MODULO_EQUALS; }
    | AND_ASSIGN { $value = AssignmentOp.AND_EQUALS; }
    | OR_ASSIGN { $value = AssignmentOp.OR_EQUALS; }
    | XOR_ASSIGN { $value = AssignmentOp.XOR_EQUALS; }
    | LSHIFT_ASSIGN { $value = AssignmentOp.LEFT_SHIFT_EQUALS; }
    | RSHIFT_ASSIGN { $value = AssignmentOp.RIGHT_SHIFT_EQUALS; }
    | URSHIFT_ASSIGN { $value = AssignmentOp.UNSIGNED_RIGHT_SHIFT_EQUALS; }
    ;

conditional returns [Expr value]
    : c=coalescing { $value = $c.value; }
      ( QUESTION t=expression COLON f=conditional { $value = new Expr.TernaryExpr(loc($start), $value, $t.value, $f.value); } )?
    ;

/** ?? nests to the right, as ?: and assignment do; the binary operators nest to the left. */
coalescing returns [Expr value]
    : l=logicalOr { $value = $l.value; }
      ( o=COALESCE { since($o, Version.V248); } r=coalescing { $value = new Expr.NullCoalescingExpr(loc($start), $value, $r.value); } )?
    ;

logicalOr returns [Expr value]
    : l=logicalAnd { $value = $l.value; }
      ( OR r=logicalAnd { $value = new Expr.BooleanExpr(loc($start), $value, BooleanOp.OR, $r.value); } )*
    ;

logicalAnd returns [Expr value]
    : l=bitOr { $value = $l.value; }
      ( AND r=bitOr { $value = new Expr.BooleanExpr(loc($start), $value, BooleanOp.AND, $r.value); } )*
    ;

bitOr returns [Expr value]
    : l=bitXor { $value = $l.value; }
      ( BITOR r=bitXor { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.BITWISE_OR, $r.value); } )*
    ;

bitXor returns [Expr value]
    : l=bitAnd { $value = $l.value; }
      ( XOR r=bitAnd { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.BITWISE_XOR, $r.value); } )*
    ;

bitAnd returns [Expr value]
    : l=equality { $value = $l.value; }
      ( BITAND r=equality { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.BITWISE_AND, $r.value); } )*
    ;

equality returns [Expr value]
    : l=relational { $value = $l.value; }
      ( o=equalityOp r=relational { $value = new Expr.BooleanExpr(loc($start), $value, $o.value, $r.value); } )*
    ;

equalityOp returns [BooleanOp value]
    : EQUAL { $value = BooleanOp.DOUBLE_EQUAL; }
    | NOT_EQUAL { $value = BooleanOp.NOT_EQUAL; }
    | ALT_NOT_EQUAL { $value = BooleanOp.ALT_NOT_EQUAL; }
    | TRIPLE_EQUAL { $value = BooleanOp.TRIPLE_EQUAL; }
    | NOT_TRIPLE_EQUAL { $value = BooleanOp.NOT_TRIPLE_EQUAL; }
    ;

relational returns [Expr value]
@init { BooleanOp op = null; }
    : l=shift { $value = $l.value; }
      ( ( LT { op = BooleanOp.LESS_THAN; }
        | {gts(1)}?=> GT { op = BooleanOp.GREATER_THAN; }
        | LE { op = BooleanOp.LESS_THAN_EQUAL; }
        | GE { op = BooleanOp.GREATER_THAN_EQUAL; }
        ) r=shift { $value = new Expr.BooleanExpr(loc($start), $value, op, $r.value); }
      | INSTANCEOF t=type { $value = new Expr.InstanceOf(loc($start), $value, $t.value); }
      )*
    ;

/** >> and >>> are two and three adjacent '>' tokens. */
shift returns [Expr value]
@init { BinaryOp op = null; }
    : l=additive { $value = $l.value; }
      ( ( LSHIFT { op = BinaryOp.LEFT_SHIFT; }
        | {gts(3)}?=> GT GT GT { op = BinaryOp.UNSIGNED_RIGHT_SHIFT; }
        | {gts(2)}?=> GT GT { op = BinaryOp.RIGHT_SHIFT; }
        ) r=additive { $value = new Expr.BinaryExpr(loc($start), $value, op, $r.value); }
      )*
    ;

additive returns [Expr value]
    : l=multiplicative { $value = $l.value; }
      ( PLUS r=multiplicative { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.ADDITION, $r.value); }
      | MINUS r=multiplicative { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.SUBTRACTION, $r.value); }
      )*
    ;

multiplicative returns [Expr value]
    : l=unary { $value = $l.value; }
      ( STAR r=unary { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.MULTIPLICATION, $r.value); }
      | SLASH r=unary { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.DIVISION, $r.value); }
      | PERCENT r=unary { $value = new Expr.BinaryExpr(loc($start), $value, BinaryOp.MODULO, $r.value); }
      )*
    ;

unary returns [Expr value]
    : PLUS u=unary { $value = new Expr.PrefixExpr(loc($start), PrefixOp.POSITIVE, $u.value); }
    | MINUS u=unary { $value = new Expr.PrefixExpr(loc($start), PrefixOp.NEGATIVE, $u.value); }
    | NOT u=unary { $value = new Expr.PrefixExpr(loc($start), PrefixOp.NOT, $u.value); }
    | INC u=unary { $value = new Expr.PrefixExpr(loc($start), PrefixOp.INC, $u.value); }
    | DEC u=unary { $value = new Expr.PrefixExpr(loc($start), PrefixOp.DEC, $u.value); }
    | (LPAREN type RPAREN castOperandStart) => LPAREN t=type RPAREN u=unary { $value = new Expr.CastExpr(loc($start), $t.value, $u.value); }
    | p=primary { $value = $p.value; }
      ( (INC) => INC { $value = new Expr.PostfixExpr(loc($start), $value, PostfixOp.INC); }
      | (DEC) => DEC { $value = new Expr.PostfixExpr(loc($start), $value, PostfixOp.DEC); }
      )?
    ;

castOperandStart
    : IDENTIFIER | LPAREN | NOT | THIS | SUPER | NEW | NULL | TRUE | FALSE
    | {isKw(2, "select") || isKw(2, "find")}?=> LBRACK
    | STRING_LITERAL | INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL
    ;

/**
 * A first expression or name followed by names, calls and indexes, built left to right by a Chain.
 * A '[' before SELECT opens a query, not an index: merge a [SELECT ...] takes it as its second operand.
 */
primary returns [Expr value]
@init { Chain chain = null; }
    : ( {isKw("trigger") && input.LA(2) == DOT}?=> IDENTIFIER DOT w=word
        { chain = new Chain($start, new Expr.TriggerVariableExpr(loc($start), id($w.token))); }
      | {isKw("package") && input.LA(2) == DOT && isKw(3, "version") && input.LA(4) == DOT}?=> IDENTIFIER DOT IDENTIFIER DOT v=versionRef
        { chain = new Chain($start, new Expr.PackageVersionExpr(loc($start), $v.value)); }
      | {isKw("java") && input.LA(2) == COLON}?=> j=javaRef { chain = new Chain($start, $j.value); }
      | (type DOT CLASS) => t=type DOT CLASS { chain = new Chain($start, new Expr.ClassRefExpr(loc($start), $t.value)); }
      | n=IDENTIFIER { chain = new Chain($start, $n); }
      | a=atom { chain = new Chain($start, $a.value); }
      )
      ( DOT w=word { chain.name($w.token, false); }
      | o=SAFE_DOT { since($o, Version.V228); } w=word { chain.name($w.token, true); }
      | (LPAREN) => LPAREN a2=arguments RPAREN { chain.call($a2.list); }
      | {!isKw(2, "select")}?=> LBRACK i=expression RBRACK { chain.index($i.value); }
      )*
      { $value = chain.expr(); }
    ;

atom returns [Expr value]
    : l=literal { $value = $l.value; }
    | THIS { $value = new Expr.ThisVariableExpr(loc($start)); }
      ( (LPAREN) => LPAREN a=arguments RPAREN { $value = new Expr.ThisMethodCallExpr(loc($start), $a.list); } )?
    | SUPER { $value = new Expr.SuperVariableExpr(loc($start)); }
      ( (LPAREN) => LPAREN a=arguments RPAREN { $value = new Expr.SuperMethodCallExpr(loc($start), $a.list); } )?
    | LPAREN e=expression RPAREN { $value = new Expr.NestedExpr(loc($start), $e.value); }
    | NEW c=creator { $value = new Expr.NewExpr(loc($start), $c.value); }
    | LBRACK
      ( {isKw("find")}?=> s=search RBRACK { $value = new Expr.SoslExpr(loc($start), $s.value); }
      | q=query RBRACK { $value = new Expr.SoqlExpr(loc($start), $q.value); }
      )
    ;

versionRef returns [VersionRef value]
    : {isKw("request")}?=> IDENTIFIER { $value = new VersionRef.RequestVersion(loc($start)); }
    | d=DECIMAL_LITERAL { $value = structuredVersion($d); }
    ;

javaRef returns [Expr value]
@init { List<Identifier> names = new ArrayList<>(); }
    : IDENTIFIER COLON n=IDENTIFIER { names.add(id($n)); } ( (DOT) => DOT w=word { names.add(id($w.token)); } )*
      { $value = new Expr.JavaVariableExpr(loc($start), names); }
      ( (LPAREN) => LPAREN a=arguments RPAREN { $value = new Expr.JavaMethodCallExpr(loc($start), names, $a.list); } )?
    ;

literal returns [Expr value]
    : t=( STRING_LITERAL | INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL | TRUE | FALSE | NULL )
      { $value = literal($t); }
    ;

arguments returns [List<Expr> list]
@init { $list = new ArrayList<>(); }
    : ( e=expression { add($list, $e.value); } ( COMMA e=expression { add($list, $e.value); } )* )?
    ;

creator returns [NewObject value]
@init { List<Expr> values = new ArrayList<>(); List<MapLiteralKeyValue> pairs = new ArrayList<>();
        List<NameValueParameter> keyValues = new ArrayList<>(); List<TypeRef> types = new ArrayList<>(); }
    : t=classType { add(types, $t.value); }
      ( LBRACK
        ( RBRACK LBRACE ( e=expression { add(values, $e.value); } ( COMMA e=expression { add(values, $e.value); } )* )? RBRACE
          { $value = new NewObject.NewListLiteral(loc($start), types, values); }
        | e=expression RBRACK { $value = new NewObject.NewListInit(loc($start), types, Optional.ofNullable($e.value)); }
        )
      | LBRACE ( i=collectionItem[values, pairs] ( COMMA i=collectionItem[values, pairs] )* )? RBRACE
        { $value = collectionLiteral(loc($start), $t.value, values, pairs); }
      | (LPAREN IDENTIFIER ASSIGN) => LPAREN k=nameValue { add(keyValues, $k.value); } ( COMMA k=nameValue { add(keyValues, $k.value); } )* RPAREN
        { $value = new NewObject.NewKeyValue(loc($start), $t.value, keyValues); }
      | LPAREN a=arguments RPAREN { $value = newObject(loc($start), $t.value, $a.list); }
      )
    ;

/** A value of a list or set literal, or a key => value pair of a map literal. */
collectionItem[List<Expr> values, List<MapLiteralKeyValue> pairs]
    : k=expression
      ( ARROW v=expression { pairs.add(new MapLiteralKeyValue(loc($start), $k.value, $v.value)); }
      | { add(values, $k.value); }
      )
    ;

nameValue returns [NameValueParameter value]
    : n=IDENTIFIER ASSIGN e=expression { $value = new NameValueParameter(loc($start), id($n), $e.value); }
    ;

/**
 * Any word: identifiers and keywords alike, e.g. the names after a dot such as Trigger.new. Where
 * none is, the error is recorded and a missing IDENTIFIER stands in, as for a missing token.
 */
word returns [Token token]
    : t=( IDENTIFIER | ABSTRACT | BREAK | CATCH | CLASS | CONTINUE | DELETE | DO | ELSE | ENUM | EXTENDS | FALSE
        | FINAL | FINALLY | FOR | GLOBAL | IF | IMPLEMENTS | INSERT | INSTANCEOF | INTERFACE | MERGE | NEW | NULL
        | OVERRIDE | PRIVATE | PROTECTED | PUBLIC | RETURN | STATIC | SUPER | TESTMETHOD | THIS | THROW | TRANSIENT
        | TRUE | TRY | UNDELETE | UPDATE | UPSERT | VIRTUAL | WEBSERVICE | WHILE )
      { $token = $t; }
    ;
    catch [RecognitionException re] {
        reportError(re);
        $token = (Token) getMissingSymbol(input, re, IDENTIFIER, null);
        recover(input, re);
    }

/** A contextual keyword: an identifier that must be the given word; another one is an error. */
kw[String expected] returns [Token token]
    : t=IDENTIFIER { $token = $t; expectWord($token, expected); }
    ;

// ---------------------------------------------------------------- SOQL

query returns [Query value]
@init { Optional<QueryUsingClause> using = Optional.empty(); Optional<WhereClause> where = Optional.empty();
        Optional<WithClause> with = Optional.empty(); Optional<WithIdentifierClause> withIdentifier = Optional.empty();
        Optional<GroupByClause> groupBy = Optional.empty(); Optional<HavingClause> having = Optional.empty();
        Optional<OrderByClause> orderBy = Optional.empty(); Optional<LimitClause> limit = Optional.empty();
        Optional<OffsetClause> offset = Optional.empty(); Optional<TrackingType> tracking = Optional.empty();
        Optional<UpdateStatsClause> updateStats = Optional.empty(); Optional<QueryOption> option = Optional.empty(); }
    : kw["select"] s=selectClause kw["from"] f=fromClause
      ( {isKw("using")}?=> u=queryUsing { using = Optional.ofNullable($u.value); } )?
      ( {isKw("where")}?=> w=whereClause { where = Optional.ofNullable($w.value); } )?
      ( {isKw("with") && (isKw(2, "data") || withValueAhead())}?=> wc=withClause { with = Optional.ofNullable($wc.value); } )?
      ( {isKw("with")}?=> wi=withIdentifierClause { withIdentifier = Optional.ofNullable($wi.value); } )?
      ( {isKw("group")}?=> g=groupByClause { groupBy = Optional.ofNullable($g.value); } )?
      ( {isKw("having")}?=> h=IDENTIFIER e=whereExpr { having = Optional.of(new HavingClause(loc($h), $e.value)); } )?
      ( {isKw("order")}?=> o=orderByClause { orderBy = Optional.ofNullable($o.value); } )?
      ( {isKw("limit")}?=> l=IDENTIFIER n=numberClause { limit = Optional.of(new LimitClause(loc($l), $n.value)); } )?
      ( {isKw("offset")}?=> l=IDENTIFIER n=numberClause { offset = Optional.of(new OffsetClause(loc($l), $n.value)); } )?
      ( {isKw(2, "view") || isKw(2, "reference")}?=> FOR t=IDENTIFIER
        { tracking = Optional.of("view".equalsIgnoreCase($t.text) ? TrackingType.FOR_VIEW : TrackingType.FOR_REFERENCE); } )?
      ( u2=updateStatsClause { updateStats = Optional.ofNullable($u2.value); } )?
      ( FOR UPDATE { option = Optional.of(QueryOption.FOR_UPDATE); }
      | {isKw("all")}?=> IDENTIFIER kw["rows"] { option = Optional.of(QueryOption.ALL_ROWS); }
      )?
      { $value = new Query(loc($start), $s.value, $f.value, using, where, with, withIdentifier, groupBy, having, orderBy,
            limit, offset, tracking, updateStats, option); }
    ;

selectClause returns [SelectClause value]
@init { List<SelectExpr> exprs = new ArrayList<>(); }
    : {isKw("count") && input.LA(2) == LPAREN && input.LA(3) == RPAREN}?=> IDENTIFIER LPAREN RPAREN
      { $value = new SelectClause.SelectCount(loc($start)); }
    | e=selectExpr { add(exprs, $e.value); } ( COMMA e=selectExpr { add(exprs, $e.value); } )*
      { $value = new SelectClause.SelectColumns(loc($start), exprs); }
    ;

selectExpr returns [SelectExpr value]
    : LPAREN q=query RPAREN { $value = new SelectExpr.SelectInnerQuery(loc($start), $q.value); }
    | {isKw("typeof")}?=> c=caseExpr { $value = new SelectExpr.SelectCaseExpr(loc($start), $c.value); }
    | {isKw("distance") && input.LA(2) == LPAREN}?=> d=distance a=alias
      { $value = new SelectExpr.SelectDistanceExpr(loc($start), $d.value, $a.value); }
    | f=field a=alias { $value = new SelectExpr.SelectColumnExpr(loc($start), $f.value, $a.value); }
    ;

alias returns [Optional<Identifier> value]
    : {isAlias()}?=> a=IDENTIFIER { $value = Optional.of(id($a)); }
    | { $value = Optional.empty(); }
    ;

caseExpr returns [CaseExpr value]
@init { List<WhenExpr> whens = new ArrayList<>(); Optional<ElseExpr> elseBranch = Optional.empty(); }
    : IDENTIFIER o=fieldIdentifier
      ( {isKw("when")}?=> w=IDENTIFIER t=IDENTIFIER kw["then"] l=fieldIdentifiers { whens.add(new WhenExpr(loc($w), id($t), $l.list)); } )+
      ( e=ELSE l=fieldIdentifiers { elseBranch = Optional.of(new ElseExpr(loc($e), $l.list)); } )?
      kw["end"]
      { $value = new CaseExpr(loc($start), new CaseOp($o.value.loc, $o.value), whens, elseBranch); }
    ;

fieldIdentifiers returns [List<FieldIdentifier> list]
@init { $list = new ArrayList<>(); }
    : f=fieldIdentifier { add($list, $f.value); } ( COMMA f=fieldIdentifier { add($list, $f.value); } )*
    ;

distance returns [DistanceFunctionExpr value]
    : IDENTIFIER LPAREN f=fieldIdentifier COMMA g=geolocation COMMA u=STRING_LITERAL RPAREN
      { $value = new DistanceFunctionExpr(loc($start), $f.value, $g.value, quoted($u)); }
    ;

geolocation returns [Geolocation value]
@init { NumberClause longitude = null; }
    : c=colonExpr { $value = new Geolocation.GeolocationExpr(loc($start), $c.value); }
    | kw["geolocation"] LPAREN a=numberClause ( COMMA b=numberClause { longitude = $b.value; } )? RPAREN
      { $value = geolocation(loc($start), $a.value, longitude); }
    ;

/** field, function(field) or function(function(field)). */
field returns [Field value]
    : {input.LA(2) == LPAREN && input.LA(4) == LPAREN}?=> a=word LPAREN b=word LPAREN i=fieldIdentifier RPAREN RPAREN
      { $value = new Field(loc($start), Optional.of(id($a.token)), Optional.of(id($b.token)), $i.value); }
    | {input.LA(2) == LPAREN}?=> a=word LPAREN i=fieldIdentifier RPAREN
      { $value = new Field(loc($start), Optional.of(id($a.token)), Optional.empty(), $i.value); }
    | i=fieldIdentifier { $value = new Field(loc($start), Optional.empty(), Optional.empty(), $i.value); }
    ;

fieldIdentifier returns [FieldIdentifier value]
    : w=word { $value = new FieldIdentifier(loc($start), Optional.empty(), id($w.token)); }
      ( DOT w=word { $value = new FieldIdentifier(loc($start), Optional.of($value), id($w.token)); } )*
    ;

fromClause returns [FromClause value]
@init { List<FromExpr> exprs = new ArrayList<>(); }
    : e=fromExpr { add(exprs, $e.value); } ( COMMA e=fromExpr { add(exprs, $e.value); } )*
      { $value = new FromClause(loc($start), exprs); }
    ;

fromExpr returns [FromExpr value]
    : t=fieldIdentifier a=alias { $value = new FromExpr(loc($start), $t.value, $a.value); }
    ;

queryUsing returns [QueryUsingClause value]
@init { List<UsingExpr> exprs = new ArrayList<>(); }
    : IDENTIFIER e=usingExpr { add(exprs, $e.value); } ( COMMA e=usingExpr { add(exprs, $e.value); } )*
      { $value = new QueryUsingClause(loc($start), exprs); }
    ;

usingExpr returns [UsingExpr value]
    : {isKw("scope")}?=> IDENTIFIER s=word { $value = new UsingExpr.UsingScope(loc($start), id($s.token)); }
    | n=word ASSIGN v=word { $value = new UsingExpr.UsingEquals(loc($start), id($n.token), id($v.token)); }
    ;

whereClause returns [WhereClause value]
    : IDENTIFIER e=whereExpr { $value = new WhereClause(loc($start), $e.value); }
    ;

whereExpr returns [WhereExpr value]
@init { List<WhereExpr> exprs = new ArrayList<>(); }
    : a=whereAnd { add(exprs, $a.value); } ( {isKw("or")}?=> IDENTIFIER a=whereAnd { add(exprs, $a.value); } )*
      { $value = exprs.size() == 1 ? exprs.get(0) : new WhereExpr.WhereCompoundExpr(loc($start), WhereCompoundOp.OR, exprs); }
    ;

whereAnd returns [WhereExpr value]
@init { List<WhereExpr> exprs = new ArrayList<>(); }
    : a=whereNot { add(exprs, $a.value); } ( {isKw("and")}?=> IDENTIFIER a=whereNot { add(exprs, $a.value); } )*
      { $value = exprs.size() == 1 ? exprs.get(0) : new WhereExpr.WhereCompoundExpr(loc($start), WhereCompoundOp.AND, exprs); }
    ;

whereNot returns [WhereExpr value]
    : {isKw("not")}?=> IDENTIFIER n=whereNot { $value = new WhereExpr.WhereNotExpr(loc($start), $n.value); }
    | LPAREN e=whereExpr RPAREN { $value = new WhereExpr.NestedWhereExpr(loc($start), $e.value); }
    | {isKw("distance") && input.LA(2) == LPAREN}?=> d=distance o=queryOp q=queryExpr
      { $value = new WhereExpr.WhereDistanceExpr(loc($start), $d.value, $o.value, $q.value); }
    | f=field o=queryOp c=condition[$start, $f.value, $o.value] { $value = $c.value; }
    ;

condition[Token start, Field field, QueryOp op] returns [WhereExpr value]
@init { List<QueryExpr> exprs = new ArrayList<>(); }
    : {input.LA(1) == LPAREN && isKw(2, "select")}?=> LPAREN q=query RPAREN { $value = new WhereExpr.WhereInnerExpr(loc(start), field, op, $q.value); }
    | LPAREN e=queryExpr { add(exprs, $e.value); } ( COMMA e=queryExpr { add(exprs, $e.value); } )* RPAREN
      { $value = new WhereExpr.WhereOpExprs(loc(start), field, op, exprs); }
    | e=queryExpr { $value = new WhereExpr.WhereOpExpr(loc(start), field, op, $e.value); }
    ;

queryOp returns [QueryOp value]
    : ASSIGN { $value = QueryOp.EQUAL; }
    | NOT_EQUAL { $value = QueryOp.NOT_EQUAL; }
    | ALT_NOT_EQUAL { $value = QueryOp.ALT_NOT_EQUAL; }
    | LT { $value = QueryOp.LESS_THAN; }
    | LE { $value = QueryOp.LESS_THAN_EQUAL; }
    | GT { $value = QueryOp.GREATER_THAN; }
    | GE { $value = QueryOp.GREATER_THAN_EQUAL; }
    | {isKw("not")}?=> IDENTIFIER kw["in"] { $value = QueryOp.NOT_IN; }
    | w=IDENTIFIER { $value = constant(QueryOp.values(), $w, $w.text); }
    ;

queryExpr returns [QueryExpr value]
    : c=colonExpr { $value = new QueryExpr.ApexExpr(loc($start), $c.value); }
    | l=queryLiteral { $value = new QueryExpr.QueryLiteralExpr(loc($start), $l.value); }
    ;

colonExpr returns [ColonExpr value]
    : COLON e=expression { $value = new ColonExpr(loc($start), $e.value); }
    ;

queryLiteral returns [QueryLiteral value]
    : s=STRING_LITERAL { $value = new QueryLiteral.QueryString(loc($start), quoted($s)); }
    | n=signedNumber { $value = new QueryLiteral.QueryNumber(loc($start), $n.value); }
    | TRUE { $value = new QueryLiteral.QueryTrue(loc($start)); }
    | FALSE { $value = new QueryLiteral.QueryFalse(loc($start)); }
    | NULL { $value = new QueryLiteral.QueryNull(loc($start)); }
    | t=( DATE_LITERAL | DATETIME_LITERAL | TIME_LITERAL ) { $value = dateTime($t); }
    | {isCurrency()}?=> c=IDENTIFIER ( DOT INTEGER_LITERAL )? { $value = new QueryLiteral.QueryCurrency(loc($start), text($start)); }
    | d=IDENTIFIER ( COLON i=INTEGER_LITERAL )?
      { $value = new QueryLiteral.QueryDateFormula(loc($start), id($d), $i == null ? Optional.empty() : Optional.ofNullable(integer($i))); }
    ;

signedNumber returns [Number value]
@init { boolean negative = false; }
    : ( PLUS | MINUS { negative = true; } )?
      n=( INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL ) { $value = number(negative, $n); }
    ;

numberClause returns [NumberClause value]
    : c=colonExpr { $value = new NumberClause.NumberExpr(loc($start), $c.value); }
    | n=signedNumber { $value = new NumberClause.NumberLiteral(loc($start), $n.value); }
    ;

withClause returns [WithClause value]
@init { List<DataCategory> categories = new ArrayList<>(); }
    : IDENTIFIER
      ( {isKw("data")}?=> IDENTIFIER kw["category"] c=dataCategory { add(categories, $c.value); }
        ( {isKw("and")}?=> IDENTIFIER c=dataCategory { add(categories, $c.value); } )*
        { $value = new WithClause.WithDataCategories(loc($start), categories); }
      | n=fieldIdentifier ASSIGN e=queryExpr { $value = new WithClause.WithValue(loc($start), $n.value, $e.value); }
      )
    ;

dataCategory returns [DataCategory value]
@init { List<FieldIdentifier> categories = new ArrayList<>(); }
    : t=fieldIdentifier o=IDENTIFIER
      ( LPAREN l=fieldIdentifiers RPAREN { categories = $l.list; }
      | f=fieldIdentifier { add(categories, $f.value); }
      )
      { $value = new DataCategory(loc($start), $t.value, dataCategoryOperator($o), categories); }
    ;

withIdentifierClause returns [WithIdentifierClause value]
@init { List<WithKeyValue> values = new ArrayList<>(); }
    : IDENTIFIER i=IDENTIFIER { $value = new WithIdentifierClause.WithIdentifier(loc($start), id($i)); }
      ( LPAREN k=withKeyValue { add(values, $k.value); } ( COMMA k=withKeyValue { add(values, $k.value); } )* RPAREN
        { $value = new WithIdentifierClause.WithIdentifierTuple(loc($start), id($i), values); }
      )?
    ;

withKeyValue returns [WithKeyValue value]
    : i=IDENTIFIER ASSIGN
      ( s=STRING_LITERAL { $value = new WithKeyValue.StringKeyValue(loc($start), id($i), quoted($s)); }
      | n=signedNumber { $value = new WithKeyValue.NumberKeyValue(loc($start), id($i), $n.value); }
      | TRUE { $value = new WithKeyValue.BooleanKeyValue(loc($start), id($i), true); }
      | FALSE { $value = new WithKeyValue.BooleanKeyValue(loc($start), id($i), false); }
      )
    ;

groupByClause returns [GroupByClause value]
@init { Optional<GroupByType> type = Optional.empty(); }
    : IDENTIFIER kw["by"]
      ( {(isKw("rollup") || isKw("cube")) && input.LA(2) == LPAREN}?=> t=IDENTIFIER LPAREN f=fields RPAREN
        { type = Optional.of("rollup".equalsIgnoreCase($t.text) ? GroupByType.ROLLUP : GroupByType.CUBE); }
      | f=fields
      )
      { $value = new GroupByClause(loc($start), type, $f.list); }
    ;

fields returns [List<Field> list]
@init { $list = new ArrayList<>(); }
    : f=field { add($list, $f.value); } ( COMMA f=field { add($list, $f.value); } )*
    ;

orderByClause returns [OrderByClause value]
@init { List<OrderByExpr> exprs = new ArrayList<>(); }
    : IDENTIFIER kw["by"] e=orderByExpr { add(exprs, $e.value); } ( COMMA e=orderByExpr { add(exprs, $e.value); } )*
      { $value = new OrderByClause(loc($start), exprs); }
    ;

orderByExpr returns [OrderByExpr value]
@init { Optional<OrderDirection> direction = Optional.empty(); Optional<OrderNull> nulls = Optional.empty(); }
    : ( {isKw("distance") && input.LA(2) == LPAREN}?=> d=distance | f=field )
      ( {isKw("asc")}?=> IDENTIFIER { direction = Optional.of(OrderDirection.ASC); }
      | {isKw("desc")}?=> IDENTIFIER { direction = Optional.of(OrderDirection.DESC); }
      )?
      ( {isKw("nulls")}?=> IDENTIFIER
        ( {isKw("first")}?=> IDENTIFIER { nulls = Optional.of(OrderNull.NULLS_FIRST); }
        | kw["last"] { nulls = Optional.of(OrderNull.NULLS_LAST); }
        )
      )?
      { $value = $d.value != null ? new OrderByExpr.OrderByDistance(loc($start), $d.value, direction, nulls)
            : new OrderByExpr.OrderByValue(loc($start), $f.value, direction, nulls); }
    ;

updateStatsClause returns [UpdateStatsClause value]
@init { List<UpdateStatsOption> options = new ArrayList<>(); }
    : UPDATE o=IDENTIFIER { add(options, constant(UpdateStatsOption.values(), $o, $o.text)); } ( COMMA o=IDENTIFIER { add(options, constant(UpdateStatsOption.values(), $o, $o.text)); } )*
      { $value = new UpdateStatsClause(loc($start), options); }
    ;

// ---------------------------------------------------------------- SOSL

search returns [Search value]
@init { Optional<InClause> in = Optional.empty(); Optional<ReturningClause> returning = Optional.empty();
        Optional<WithDivisionClause> division = Optional.empty(); Optional<WithDataCategoryClause> dataCategory = Optional.empty();
        List<SearchWithClause> withs = new ArrayList<>(); Optional<SearchUsingClause> using = Optional.empty();
        Optional<LimitClause> limit = Optional.empty(); Optional<UpdateStatsClause> updateStats = Optional.empty();
        List<DataCategory> categories = new ArrayList<>(); FindClause find = null; }
    : IDENTIFIER f=findValue { find = new FindClause(loc($start), $f.value); }
      ( {isKw("in")}?=> i=IDENTIFIER s=word kw["fields"] { in = Optional.of(new InClause(loc($i), $s.token.getText())); } )?
      ( {isKw("returning")}?=> r=returningClause { returning = Optional.ofNullable($r.value); } )?
      ( {isKw("with") && isKw(2, "division")}?=> w=IDENTIFIER IDENTIFIER ASSIGN d=divisionValue
          { division = Optional.of(new WithDivisionClause(loc($w), $d.value)); }
      | {isKw("with") && isKw(2, "data")}?=> w=IDENTIFIER IDENTIFIER kw["category"] c=dataCategory { add(categories, $c.value); }
        ( {isKw("and")}?=> IDENTIFIER c=dataCategory { add(categories, $c.value); } )*
          { dataCategory = Optional.of(new WithDataCategoryClause(loc($w), categories)); }
      | {isKw("with")}?=> sw=searchWith { add(withs, $sw.value); }
      )*
      ( {isKw("using")}?=> u=IDENTIFIER t=IDENTIFIER ASSIGN? v=IDENTIFIER
        { using = Optional.of(new SearchUsingClause(loc($u), new UsingType(loc($t), id($t), id($v)))); } )?
      ( {isKw("limit")}?=> l=IDENTIFIER n=numberClause { limit = Optional.of(new LimitClause(loc($l), $n.value)); } )?
      ( us=updateStatsClause { updateStats = Optional.ofNullable($us.value); } )?
      { $value = new Search(loc($start), find, in, returning, division, dataCategory, withs,
            using, limit, updateStats); }
    ;

findValue returns [FindValue value]
    : s=STRING_LITERAL { $value = new FindValue.FindString(loc($start), quoted($s)); }
    | c=colonExpr { $value = new FindValue.FindExpr(loc($start), $c.value); }
    ;

divisionValue returns [DivisionValue value]
    : s=STRING_LITERAL { $value = new DivisionValue.DivisionLiteral(loc($start), quoted($s)); }
    | c=colonExpr { $value = new DivisionValue.DivisionExpr(loc($start), $c.value); }
    ;

returningClause returns [ReturningClause value]
@init { List<ReturningExpr> exprs = new ArrayList<>(); }
    : IDENTIFIER e=returningExpr { add(exprs, $e.value); } ( COMMA e=returningExpr { add(exprs, $e.value); } )*
      { $value = new ReturningClause(loc($start), exprs); }
    ;

returningExpr returns [ReturningExpr value]
@init { Optional<ReturningSelectExpr> select = Optional.empty(); }
    : n=IDENTIFIER ( LPAREN s=returningSelect RPAREN { select = Optional.ofNullable($s.value); } )?
      { $value = new ReturningExpr(loc($start), id($n), select); }
    ;

returningSelect returns [ReturningSelectExpr value]
@init { Optional<QueryUsingClause> using = Optional.empty(); Optional<WhereClause> where = Optional.empty();
        Optional<OrderByClause> orderBy = Optional.empty(); Optional<LimitClause> limit = Optional.empty();
        Optional<OffsetClause> offset = Optional.empty(); Optional<BindClause> bind = Optional.empty();
        List<BindExpr> binds = new ArrayList<>(); }
    : f=fields
      ( {isKw("using")}?=> u=queryUsing { using = Optional.ofNullable($u.value); } )?
      ( {isKw("where")}?=> w=whereClause { where = Optional.ofNullable($w.value); } )?
      ( {isKw("order")}?=> o=orderByClause { orderBy = Optional.ofNullable($o.value); } )?
      ( {isKw("limit")}?=> l=IDENTIFIER n=numberClause { limit = Optional.of(new LimitClause(loc($l), $n.value)); } )?
      ( {isKw("offset")}?=> l=IDENTIFIER n=numberClause { offset = Optional.of(new OffsetClause(loc($l), $n.value)); } )?
      ( {isKw("bind")}?=> b=IDENTIFIER e=bindExpr { add(binds, $e.value); } ( COMMA e=bindExpr { add(binds, $e.value); } )*
        { bind = Optional.of(new BindClause(loc($b), binds)); } )?
      { $value = new ReturningSelectExpr(loc($start), $f.list, using, where, orderBy, limit, offset, bind); }
    ;

bindExpr returns [BindExpr value]
    : f=fieldIdentifier ASSIGN l=queryLiteral { $value = new BindExpr(loc($start), $f.value, $l.value); }
    ;

searchWith returns [SearchWithClause value]
@init { Optional<SearchWithClauseValue> v = Optional.empty(); List<String> values = new ArrayList<>(); }
    : IDENTIFIER n=IDENTIFIER
      ( w=ASSIGN
        ( s=STRING_LITERAL { v = Optional.of(new SearchWithClauseValue.SearchWithStringValue(loc($w), quoted($s))); }
        | TRUE { v = Optional.of(new SearchWithClauseValue.SearchWithBooleanValue(loc($w), true)); }
        | FALSE { v = Optional.of(new SearchWithClauseValue.SearchWithBooleanValue(loc($w), false)); }
        )
      | {isKw("in")}?=> w=IDENTIFIER LPAREN s=STRING_LITERAL { values.add(quoted($s)); } ( COMMA s=STRING_LITERAL { values.add(quoted($s)); } )* RPAREN
        { v = Optional.of(new SearchWithClauseValue.SearchWithInValue(loc($w), values)); }
      | w=LPAREN t=IDENTIFIER ASSIGN m=signedNumber RPAREN
        { v = Optional.of(new SearchWithClauseValue.SearchWithTargetValue(loc($w), id($t), $m.value)); }
      )?
      { $value = new SearchWithClause(loc($start), id($n), v); }
    ;
