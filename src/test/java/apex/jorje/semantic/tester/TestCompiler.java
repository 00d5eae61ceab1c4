package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.stubs.Example;
import apex.jorje.stubs.SchemaSymbolProvider;

import com.google.common.collect.MoreLists;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicVerifier;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles Apex source strings through ApexCompiler with server settings (PARSE to EMIT, stopping
 * after the first stage that leaves an error; {@link #compileCollectingErrors} goes on) and the
 * host stand-ins of stubs/, for tests. Each string is one unit: a class, interface, enum or
 * trigger ({@link #compile}), or an anonymous block ({@link #compileAnonymous}); the optional
 * schema text describes the org's SObjects (format in SchemaSymbolProvider).
 * <pre>
 * TestCompiler c = TestCompiler.compile("public class A { Integer i; }");
 * assertThat(c.getErrors(), empty());
 * c.getUnit(0).getOutput(); c.getUnit(0).getReferences(); c.getClassFiles();
 * </pre>
 */
public final class TestCompiler {
    private final ApexCompiler compiler;

    private TestCompiler(ParserEngine.Type type, String schema, boolean trusted, String... sources) {
        this(ValidationSettings.getServerCompileSettings(), type, schema, trusted, sources);
    }

    private TestCompiler(ValidationSettings settings, ParserEngine.Type type, String schema, boolean trusted,
            String... sources) {
        this.compiler = Example.compile(type, new SchemaSymbolProvider(schema), Arrays.stream(sources)
            .map(source -> SourceFile.builder().setBody(source).setTrusted(trusted).build())
            .collect(MoreLists.toImmutableList()), settings);
    }

    /** Named units, no SObjects. */
    public static TestCompiler compile(String... sources) {
        return new TestCompiler(ParserEngine.Type.NAMED, "", false, sources);
    }

    /** Named units of trusted source, as the platform's own code; no SObjects. */
    public static TestCompiler compileTrusted(String... sources) {
        return new TestCompiler(ParserEngine.Type.NAMED, "", true, sources);
    }

    /** Named units with the SObjects of the schema text. */
    public static TestCompiler compileWithSchema(String schema, String... sources) {
        return new TestCompiler(ParserEngine.Type.NAMED, schema, false, sources);
    }

    /** Named units with the SObjects of the schema text, going on past errors as the example does. */
    public static TestCompiler compileCollectingErrors(String schema, String... sources) {
        return new TestCompiler(Example.ALL_ERRORS, ParserEngine.Type.NAMED, schema, false, sources);
    }

    /** Anonymous blocks with the SObjects of the schema text ("" for none). */
    public static TestCompiler compileAnonymous(String schema, String... sources) {
        return new TestCompiler(ParserEngine.Type.ANONYMOUS, schema, false, sources);
    }

    public ApexCompiler getCompiler() {
        return compiler;
    }

    /** The code unit of the i-th source: its errors, type, references and output. */
    public CodeUnit getUnit(int i) {
        return compiler.getCodeUnits().get(i);
    }

    /** The errors of all units, in source order. */
    public List<CompilationException> getErrors() {
        return compiler.getCodeUnits().stream()
            .flatMap(unit -> unit.getErrors().get().stream())
            .collect(MoreLists.toImmutableList());
    }

    /** The emitted class files of all units by bytecode name, inner classes included. */
    public Map<String, byte[]> getClassFiles() {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        compiler.getCodeUnits().forEach(unit -> classes.putAll(Example.classFiles(unit.getOutput())));
        return classes;
    }

    /**
     * The class files as getClassFiles, after running ASM's Analyzer with BasicVerifier over every
     * method of each; fails with an AssertionError naming the class and method otherwise.
     */
    public Map<String, byte[]> verifyClassFiles() {
        Map<String, byte[]> classes = getClassFiles();
        classes.values().forEach(bytes -> {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            for (MethodNode method : node.methods) {
                try {
                    new Analyzer<>(new BasicVerifier()).analyze(node.name, method);
                } catch (AnalyzerException e) {
                    throw new AssertionError(node.name + "." + method.name + method.desc + ": " + e.getMessage(), e);
                }
            }
        });
        return classes;
    }
}
