/*
 * Joins a folder and a name through java.io.File, so "a" and "b" give "a/b".
 */
package util;

import java.io.File;

public class PathUtil {
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
