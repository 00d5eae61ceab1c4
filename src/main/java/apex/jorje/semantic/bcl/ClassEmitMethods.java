/*
 * Describes a static forName call on the CLASS type's bytecode method name, taking a String and
 * returning a CLASS-typed value.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class ClassEmitMethods {

    public static final AsmMethod FOR_NAME =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.CLASS)
                    .setFunction("forName")
                    .setSignature(InternalTypeInfos.CLASS, TypeInfos.STRING)
                    .build();
}
