/*
 * Reads small system files whole, with a choice of how a failed read is reported.
 */
package app.collector;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

class FileUtils {

    /** The whole file as text, or "" when it cannot be read. */
    public static String readFile(String path) {
        String content = readFileOrNull(path);
        return content != null ? content : "";
    }

    /** The whole file as text, or null when it cannot be read. */
    public static String readFileOrNull(String path) {
        try (Scanner scanner = new Scanner(new File(path), "UTF-8")) {
            // \A matches only at the start of the input, so the single token next() returns is the
            // whole file.
            scanner.useDelimiter("\\A");
            // An empty file has no token and gives "", which keeps it apart from the null of a
            // failed read.
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
