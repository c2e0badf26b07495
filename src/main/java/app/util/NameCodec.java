/*
 * Static path helpers built on java.io.File, so they use the platform separator and do no file
 * system access.
 */
package app.util;

import java.io.File;
import java.util.Arrays;

/**
 * Splits and joins file paths and names: folder, name, extension.
 */
public abstract class NameCodec {

    public static String appendPath(String directory, String name) {
        return new File(directory, name).getPath();
    }

    public static String fileName(String path) {
        return new File(path).getName();
    }

    public static String parentPath(String path) {
        return new File(path).getParent();
    }

    public static boolean isSameDirectory(String path1, String path2) {
        // Compares absolute pathnames as text, with no canonicalizing, so a/../b and b are not
        // equal.
        return new File(path1).getAbsoluteFile().equals(new File(path2).getAbsoluteFile());
    }

    /**
     * The text after the last dot of the name, or "" when the name has none.
     */
    public static String extension(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The path without the extension of its name.
     */
    public static String stripExtension(String path) {
        int dot = path.lastIndexOf('.');
        // The dot counts only after the last separator: /x/memo.m4a gives /x/memo, while /a.b/c
        // stays unchanged.
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }

    /**
     * True when the extension of the name is one of the given ones.
     */
    public static boolean contains(String name, String[] extensions) {
        // Exact, case-sensitive match: memo.MP3 does not match mp3.
        return Arrays.asList(extensions).contains(extension(name));
    }
}
