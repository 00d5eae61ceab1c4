/*
 * Finds classpath resources as filesystem paths and reads or deletes them. It works through one
 * shared instance whose base directory is the class loader's root location, worked out once when
 * the class is initialised.
 */
package apex.jorje.semantic.common.util;

import apex.jorje.services.exception.UnhandledException;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtil {

    /**
     * This is built eagerly during class initialisation, so if the base directory cannot be found,
     * the error surfaces the first time FileUtil is used.
     */
    private static final FileUtil INSTANCE = new FileUtil();

    private final Path base;

    private FileUtil() {
        try {
            // Going through toURI makes percent-encoded characters in the resource URL become
            // ordinary path characters.
            this.base = Paths.get(getClass().getClassLoader().getResource("").toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("file util not loaded", x);
        }
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    public Path resolve(String name) {
        return base.resolve(name);
    }

    public Path loadFile(String fileName) {
        try {
            URL url = getClass().getClassLoader().getResource(fileName);

            // A missing resource fails here with a NullPointerException that names the file,
            // rather than later at url.toURI().
            Preconditions.checkNotNull(url, "Unable to load: " + fileName);

            return Paths.get(url.toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("Unable to load: " + fileName, x);
        }
    }

    public String readFile(Path path) {
        try {
            // readAllLines splits on \n, \r or \r\n and drops the terminators, so "a\r\nb\n" comes
            // back as "a\nb" with no trailing newline.
            return String.join("\n", Files.readAllLines(path, StandardCharsets.UTF_8));
        } catch (IOException x) {
            throw new UnhandledException("Unable to read: " + path.toAbsolutePath().toString(), x);
        }
    }

    public String readFile(String fileName) {
        return readFile(loadFile(fileName));
    }

    public boolean deleteFile(String fileName) {
        return deleteFile(loadFile(fileName));
    }

    boolean deleteFile(Path path) {
        try {
            // This returns false rather than failing when the file is already gone; any other
            // failure is rethrown with the absolute path in the message.
            return Files.deleteIfExists(path);
        } catch (Exception x) {
            throw new UnhandledException("Unable to delete: " + path.toAbsolutePath().toString(), x);
        }
    }

    public Path getBasePath() {
        return base;
    }

}
