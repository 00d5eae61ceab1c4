package apex.jorje.stubs;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.CompilerInput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example: compiles Apex files with the stand-ins of this package, as a host would.
 * <pre>
 * Example [--schema FILE] [--out DIR] [--references] [--print] FILE...
 * </pre>
 * {@code .cls} files (classes, interfaces, enums) and {@code .trigger} files are compiled together,
 * then each {@code .apex} file (an anonymous block) on its own, seeing those classes when they
 * have no errors. Every stage runs, collecting as many errors as it finds; each is printed as
 * {@code file:line:column: message}. With {@code --out}, each emitted class, inner ones too, is
 * written there as a {@code .class} file (an anonymous block's under a folder named after its
 * file); {@code --references} lists what each error-free unit uses, once each, as
 * {@code file: references Type[.field] [DML operation]}. With {@code --print} the files are only
 * parsed and printed back as Apex source.
 */
public final class Example {
    public static final ValidationSettings ALL_ERRORS = ValidationSettings.builder()
        .setValidationBehavior(ValidationSettings.ValidationBehavior.COLLECT_MULTIPLE_ERRORS).build();

    private Example() {}

    public static void main(String[] args) throws IOException {
        String schema = "";
        Path out = null;
        boolean print = false;
        boolean references = false;
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--schema" -> schema = Files.readString(Path.of(args[++i]));
                case "--out" -> out = Path.of(args[++i]);
                case "--print" -> print = true;
                case "--references" -> references = true;
                default -> files.add(Path.of(args[i]));
            }
        }
        if (print) {
            for (Path file : files) {
                print(file, isAnonymous(file) ? ParserEngine.Type.ANONYMOUS : ParserEngine.Type.NAMED);
            }
            return;
        }
        List<Path> named = files.stream().filter(file -> !isAnonymous(file)).toList();
        SymbolResolver saved = null;
        if (!named.isEmpty()) {
            ApexCompiler compiler =
                compile(ParserEngine.Type.NAMED, new SchemaSymbolProvider(schema), sources(named), ALL_ERRORS);
            saved = report(named, compiler, out, references) ? compiler.getContext().getSymbolResolver() : null;
        }
        for (Path file : files.stream().filter(Example::isAnonymous).toList()) {
            report(List.of(file), compile(ParserEngine.Type.ANONYMOUS, new SchemaSymbolProvider(schema, saved),
                sources(List.of(file)), ALL_ERRORS), out == null ? null : out.resolve(baseName(file)), references);
        }
    }

    /**
     * Compiles the sources through every stage with the stand-ins, the SObjects given by the
     * schema text (see SchemaSymbolProvider), as a server does: stopping after the first stage
     * that leaves an error.
     */
    public static ApexCompiler compile(ParserEngine.Type type, String schema, List<SourceFile> sources) {
        return compile(type, new SchemaSymbolProvider(schema), sources, ValidationSettings.getServerCompileSettings());
    }

    public static ApexCompiler compile(ParserEngine.Type type, SymbolProvider symbolProvider,
        List<SourceFile> sources, ValidationSettings settings) {
        ApexCompiler compiler = ApexCompiler.builder()
            .setValidationSettings(settings)
            .setInput(CompilerInput.builder()
                .setSourceFiles(sources)
                .setType(type)
                .setSymbolProvider(symbolProvider)
                .setAccessEvaluator(new NoPermissionAccessEvaluator())
                .setQueryValidator(new FieldCheckingQueryValidator())
                .setCompilerService(new StubCompilerService())
                .setCompilerProgressCallback(new NoopProgressCallback())
                .build())
            .build();
        compiler.compile();
        return compiler;
    }

    /**
     * The class files of an output by bytecode name: the class itself, then its inner classes.
     */
    public static Map<String, byte[]> classFiles(CompilationOutput output) {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        classes.put(output.getType().getBytecodeName(), output.getBytes());
        output.getInnerOutputs().values().forEach(inner -> classes.putAll(classFiles(inner)));
        return classes;
    }

    private static List<SourceFile> sources(List<Path> files) throws IOException {
        List<SourceFile> sources = new ArrayList<>();
        for (Path file : files) {
            sources.add(SourceFile.builder().setBody(Files.readString(file)).setKnownName(baseName(file)).build());
        }
        return sources;
    }

    private static boolean isAnonymous(Path file) {
        return file.toString().endsWith(".apex");
    }

    private static String baseName(Path file) {
        String name = file.getFileName().toString();
        return name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
    }

    /**
     * Prints the errors (and references), and writes the class files when no unit has errors;
     * true when none has.
     */
    private static boolean report(List<Path> files, ApexCompiler compiler, Path out, boolean references)
        throws IOException {
        List<CodeUnit> units = compiler.getCodeUnits();
        for (int i = 0; i < units.size(); i++) {
            Path file = files.get(i);
            printErrors(file, units.get(i).getErrors().get());
            if (references && units.get(i).getReferences() != null) {
                units.get(i).getReferences().stream().map(Example::describe).distinct()
                    .forEach(reference -> System.out.println(file + ": references " + reference));
            }
        }
        boolean valid = units.stream().allMatch(unit -> unit.getErrors().isEmpty());
        for (CodeUnit unit : valid && out != null ? units : List.<CodeUnit>of()) {
            for (Map.Entry<String, byte[]> entry : classFiles(unit.getOutput()).entrySet()) {
                Path file = out.resolve(entry.getKey() + ".class");
                Files.createDirectories(file.getParent());
                Files.write(file, entry.getValue());
                System.out.println("wrote " + file);
            }
        }
        return valid;
    }

    private static String describe(ExternalDependency dependency) {
        return dependency.accept(new ExternalDependency.ExternalDependencyVisitor<>() {
            @Override
            public String visit(TypedExternalDependency typed) {
                Variable variable = typed.getReferenceInfo().getVariable();
                DmlOperation dml = typed.getReferenceInfo().getDmlOperation();
                return typed.getTypeInfo().getApexName() + (variable == null ? "" : "." + variable.getName())
                    + (dml == null ? "" : " " + dml);
            }

            @Override
            public String visit(UntypedExternalDependency untyped) {
                return untyped.getDependencyType() + " " + untyped.getDependencyValue();
            }
        });
    }

    private static void print(Path file, ParserEngine.Type type) throws IOException {
        ParserOutput output = ParserEngine.get(type)
            .parse(SourceFile.builder().setBody(Files.readString(file)).build());
        List<CompilationException> errors = new ArrayList<>(output.getInternalErrors());
        errors.addAll(output.getParseErrors());
        printErrors(file, errors);
        CompilationUnit unit = output.getUnit();
        if (errors.isEmpty() && unit != null) {
            System.out.println(PrinterUtil.get().getFactory().compilationUnitPrinter().print(unit, PrintContexts.standard()));
        }
    }

    private static void printErrors(Path file, List<? extends CompilationException> errors) {
        for (CompilationException error : errors) {
            System.out.println(file + ":" + error.getLoc().getLine() + ":" + error.getLoc().getColumn() + ": " + error.getError());
        }
    }
}
