package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_BOOLEAN;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_INTEGER;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SOBJECT_USER;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.THROWABLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Static runtime hooks of the System helper class that emitted code calls.
 */
public final class SystemEmitMethods {
    private static final String SYSTEM_METHODS = PackageNames.BCL_PACKAGE + "SystemMethods";

    /**
     * Takes a boxed flag telling whether the method itself is a test; called first in test code.
     */
    public static final AsmMethod ENSURE_TEST_CONTEXT = create("ensureTestContext", VOID, BOOLEAN);

    /**
     * Takes the namespace and the label name, both in lower case, and returns the label text.
     */
    public static final AsmMethod GET_EXTERNAL_LABEL = create("getExternalLabel", STRING, STRING, STRING);

    /**
     * Takes a value and an erased bytecode type name and returns a boxed Boolean.
     */
    public static final AsmMethod INSTANCE_OF = create("instanceOf", BOOLEAN, OBJECT, STRING);

    /**
     * Takes a caught exception and returns a boxed Boolean: false for exceptions that Apex code
     * must never catch.
     */
    public static final AsmMethod IS_CATCHABLE_EXCEPTION = create("isCatchableException", BOOLEAN, THROWABLE);

    public static final AsmMethod PUSH_TRANSPARENT_FRAME = create("pushTransparentFrame", VOID);

    public static final AsmMethod POP_TRANSPARENT_FRAME = create("popTransparentFrame", VOID);

    /**
     * The setups take the runAs argument and return a token; the matching cleanup takes it back.
     */
    public static final AsmMethod RUN_AS_USER_SETUP = create("runAsUserSetup", OBJECT, SOBJECT_USER);

    public static final AsmMethod RUN_AS_USER_CLEANUP = create("runAsUserCleanup", VOID, OBJECT);

    /**
     * The argument is a System.Version or a Package.Version.
     */
    public static final AsmMethod RUN_AS_VERSION_SETUP = create("runAsVersionSetup", OBJECT, OBJECT);

    public static final AsmMethod RUN_AS_VERSION_CLEANUP = create("runAsVersionCleanup", VOID, OBJECT);

    /**
     * Takes a source line and whether the statement there counts as executed by itself.
     */
    public static final AsmMethod STATEMENT_EXECUTED =
            create("statementExecuted", VOID, PRIMITIVE_INTEGER, PRIMITIVE_BOOLEAN);

    /**
     * Called at the start of a user method, before it enters its execution mode.
     */
    public static final AsmMethod SETUP_TEST_LIMITS = create("setupTestLimits", VOID);

    /**
     * Takes the bytecode name of the type whose code starts running and returns a token; the exit
     * takes it back when that code is left, however it ends.
     */
    public static final AsmMethod ENTER_EXECUTION_MODE = create("enterExecutionMode", OBJECT, STRING);

    public static final AsmMethod EXIT_EXECUTION_MODE = create("exitExecutionMode", VOID, OBJECT);

    /**
     * Takes a package namespace and a major.minor version text, null for the version the request
     * asked for, and returns that Package.Version.
     */
    public static final AsmMethod PACKAGE_VERSION = create("packageVersion", InternalTypeInfos.PACKAGE_VERSION, STRING, STRING);

    private SystemEmitMethods() {
    }

    private static AsmMethod create(String function, TypeInfo returnType, TypeInfo... paramTypes) {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(SYSTEM_METHODS)
                .setFunction(function)
                .setSignature(returnType, paramTypes)
                .build();
    }
}
