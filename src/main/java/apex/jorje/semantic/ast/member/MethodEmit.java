/*
 * Turns one resolved method into a JVM method. It opens the method on the current class writer
 * with its mangled name, signature and access flags, and pushes a method context for the duration.
 * It then emits annotations from the modifiers and the caller-supplied body, and closes the
 * method. The body runs with the new method context on top of the emitter's method stack.
 */
package apex.jorje.semantic.ast.member;

import static org.objectweb.asm.Opcodes.ACC_PRIVATE;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.JSR;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.context.ProxyMethodTable;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.GeneratorAdapter;

public class MethodEmit implements Emit {

  private final MethodInfo method;
  private final Emit body;

  public MethodEmit(MethodInfo method, Emit body) {
    this.method = method;
    this.body = body;
  }

  @Override
  public void emit(Emitter emitter) {
    // The developer-facing name goes to the annotation visitor only when the method's name was
    // mangled; otherwise it is null.
    String developerName =
        MethodNameMangler.isMangledName(method) ? method.getCanonicalName() : null;
    TypeStack.TypeContext typeContext = emitter.getTypeStack().peek();
    // Only a private instance method that can't be overridden gets the JVM's private flag, so that
    // no subclass's method of the same name takes its calls; other classes call it through its
    // accessor (ProxyMethodTable.hasAccessor). Any other private method or constructor is package
    // private, so that the other classes of its top-level type, and tests, can call it.
    int access = method.getModifiers().getJavaModifiers() & ~ACC_PRIVATE;
    if (ProxyMethodTable.hasAccessor(method)) {
      access |= ACC_PRIVATE;
    }
    MethodVisitor methodVisitor =
        typeContext
            .getClassWriter()
            .visitMethod(
                access,
                MethodNameMangler.getMangledCanonicalName(method),
                method.getEmitSignature().getValue(),
                null,
                null);
    // The class writer receives the mangled name, while the adapter is given the canonical name.
    GeneratorAdapter generatorAdapter =
        new GeneratorAdapter(
            methodVisitor,
            access,
            method.getCanonicalName(),
            method.getEmitSignature().getValue());
    MethodStack.MethodContext methodContext = new MethodStack.MethodContext(method, generatorAdapter);

    emitter.getMethodStack().push(methodContext);
    generatorAdapter.visitCode();
    try {
      // The annotation visitor points at this method only while the modifiers emit, and is unset
      // before the body runs.
      emitter.getAnnotationVisitor().set(methodVisitor, developerName);
      new ModifierNode(method.getDefiningType(), method.getModifiers()).emit(emitter);
      emitter.getAnnotationVisitor().unset();
      body.emit(emitter);

      // When the JSR count recorded for this method is a nonzero multiple of 32 (32 or 64, but not
      // 0 or 33), the body is followed by a GOTO to the next instruction, a JSR to the one after
      // it, and a thrown null.
      if (methodContext.getJsrCount() != 0 && methodContext.getJsrCount() % 32 == 0) {
        Label gotoLabel = new Label();
        emitter.emitJump(Locations.NONE, GOTO, gotoLabel);
        emitter.emit(gotoLabel);
        Label jsrLabel = new Label();
        emitter.emitJump(Locations.NONE, JSR, jsrLabel);
        emitter.emit(jsrLabel);
        emitter.emit(Locations.NONE, ACONST_NULL);
        emitter.emit(Locations.NONE, ATHROW);
      }
    } finally {
      // Closing in finally ends the method and pops its context even if emitting the body throws,
      // so the method stack stays balanced for the next method.
      generatorAdapter.visitMaxs(0, 0);
      generatorAdapter.visitEnd();
      emitter.getMethodStack().pop();
    }
  }
}
