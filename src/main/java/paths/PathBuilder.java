/*
 * Builds an API path around a numeric id.
 */
package paths;

public final class PathBuilder {
    public static String join(int id, String prefix, String suffix) {
        return prefix + id + suffix;
    }
}
