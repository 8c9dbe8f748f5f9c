/*
 * Joins a prefix and a number into a key.
 */
package util;

public final class StringUtil {
    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
