/*
 * Adds the standard exception constructors a user exception class lacks. createMethods compares
 * each of four fixed parameter lists with the constructors already on the type. It creates the
 * missing ones and reports those declared in source. The result replaces the list through
 * setMethods, and traverse visits it. Each created constructor's body only copies its arguments
 * into the message and the cause.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ThrowableEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * The constructors the compiler adds to a user exception class. They are made by createMethods,
 * once the class's parents are known.
 */
public class UserExceptionMethods extends GeneratedMethods {
  /**
   * The message of an exception made without one.
   */
  static final String DEFAULT_MESSAGE = "Script-thrown exception";

  /**
   * One public modifier group shared by every generated constructor.
   */
  private static final ModifierGroup MODIFIERS = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC).build();

  /**
   * A virtual call to setMessage(String) on the Exception type; it returns void, so nothing is
   * left on the stack.
   */
  private static final AsmMethod SET_MESSAGE = AsmMethod.builder()
      .invokeVirtual()
      .setDefiningTypeAsBytecodeMethodName(TypeInfos.EXCEPTION)
      .setFunction("setMessage")
      .setSignature(TypeInfos.VOID, TypeInfos.STRING)
      .build();

  /**
   * The parameter lists of the constructors every exception has.
   */
  private static final List<List<TypeInfo>> CONSTRUCTORS = ImmutableList.of(
      ImmutableList.of(),
      ImmutableList.of(TypeInfos.STRING),
      ImmutableList.of(TypeInfos.EXCEPTION),
      ImmutableList.of(TypeInfos.STRING, TypeInfos.EXCEPTION));

  /**
   * Stores the default message into the exception being constructed ('this'), after its parent's
   * constructor ran.
   */
  public static final Emit PUT_DEFAULT_MESSAGE = emitter -> {
    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
    emitter.push(Locations.NONE, DEFAULT_MESSAGE);
    emitter.emit(Locations.NONE, SET_MESSAGE);
  };

  UserExceptionMethods(AstNode definingNode) {
    super(definingNode);
  }

  /**
   * Adds the constructors (), (String), (Exception) and (String, Exception) the class has not got
   * yet. Their preamble calls the parent's constructor and stores the default message; then they
   * store the message and the cause given. Declaring one of them is an error.
   */
  public void createMethods(Errors errors) {
    TypeInfo type = getDefiningType();
    // For a non-exception type, setMethods is not called, so the method list is left unchanged.
    if (!ExceptionTypeInfoUtil.isException(type)) {
      return;
    }
    ImmutableList.Builder<Method> methods = ImmutableList.builder();
    for (List<TypeInfo> parameterTypes : CONSTRUCTORS) {
      // Constructors match by equivalent parameter types; only the first match is taken.
      MethodInfo existing = type.methods().getConstructors().stream()
          .filter(constructor -> TypeInfoEquivalence.isEquivalent(constructor.getParameterTypes(), parameterTypes))
          .findFirst()
          .orElse(null);
      if (existing == null) {
        methods.add(create(type, parameterTypes));
      } else if (Locations.isReal(existing.getLoc())) {
        errors.markInvalid(this, existing.getLoc(),
            I18nSupport.getLabel("exception.constructor.already.defined",
                type.getCodeUnitDetails().getName() + parameterTypes.toString().replace('[', '(').replace(']', ')')));
      }
    }
    setMethods(methods.build());
  }

  private Method create(TypeInfo type, List<TypeInfo> parameterTypes) {
    return MethodFactory.create(getDefiningNode(),
        StandardMethodInfo.builder()
            .setDefiningType(type)
            .setConstructor()
            .setName(type.getCodeUnitDetails().getName())
            .setModifiers(MODIFIERS)
            .setGenerated(Generated.USER)
            .setNamedParameterTypes(parameterTypes.toArray(new TypeInfo[0])),
        new SimpleStatement(getDefiningNode(), SimpleStatement.Returnable.NO) {
          @Override
          public void emit(Emitter emitter) {
            // Parameter i sits in local i + 1 because local 0 is this. For (String, Exception),
            // the body calls setMessage with local 1, then initCause with local 2 and pops its
            // result.
            for (int i = 0; i < parameterTypes.size(); i++) {
              emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
              emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);
              // Identity comparison with TypeInfos.STRING: only a String parameter sets the
              // message, and every other one is passed to initCause.
              if (parameterTypes.get(i) == TypeInfos.STRING) {
                emitter.emit(Locations.NONE, SET_MESSAGE);
              } else {
                emitter.emit(Locations.NONE, ThrowableEmitMethods.INIT_CAUSE);
                emitter.emit(Locations.NONE, Opcodes.POP);
              }
            }
          }
        });
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      TypeEmit.traverse(visitor, scope, getMethods());
    }
    visitor.visitEnd(this, scope);
  }
}
