package cn.dradaria.cloud.storage.common.utils;

/**
 * Cloud path helpers. Paths use "/" and carry no trailing "/" (except the root "/").
 */
public class FileUtil {

    /** Normalises a path: "\" becomes "/", repeated "/" collapse, a trailing "/" goes. */
    public static String genPath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/').replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static String genPath(String parent, String name) {
        return genPath(parent + "/" + name);
    }

    /** Last segment; "" for the root. */
    public static String getName(String path) {
        String p = genPath(path);
        return p == null ? null : p.substring(p.lastIndexOf('/') + 1);
    }

    /** Parent path; "/" for a top-level entry, null for the root or a bare name. */
    public static String getParent(String path) {
        String p = genPath(path);
        if (p == null || p.equals("/")) {
            return null;
        }
        int slash = p.lastIndexOf('/');
        return slash < 0 ? null : slash == 0 ? "/" : p.substring(0, slash);
    }

    /** Number of segments: 0 for "/", 1 for "/a", 2 for "/a/b". */
    public static int getDepth(String path) {
        String p = genPath(path);
        if (p == null || p.equals("/") || p.isEmpty()) {
            return 0;
        }
        int depth = 0;
        for (String segment : p.split("/")) {
            depth += segment.isEmpty() ? 0 : 1;
        }
        return depth;
    }

    /** The path with "(index)" before the name's extension: "/a/b.jpg", 2 gives "/a/b(2).jpg". */
    public static String autoRenamePath(String path, int index) {
        String p = genPath(path);
        String name = getName(p);
        String prefix = p.substring(0, p.length() - name.length());
        int dot = name.lastIndexOf('.');
        return dot > 0 ? prefix + name.substring(0, dot) + "(" + index + ")" + name.substring(dot)
                : prefix + name + "(" + index + ")";
    }
}
