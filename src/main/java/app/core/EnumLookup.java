/*
 * Finds the constant of an enum whose hasText accepts the given string, checking constants in
 * declaration order and returning the first match, or null when none match.
 */
package app.core;

public class EnumLookup {

    public static <T extends TextMatchable> T findByText(Class<T> enumClass, String txt) {
        T[] enums = enumClass.getEnumConstants();
        for (T en : enums) {
            if (en.hasText(txt)) {
                return en;
            }
        }
        return null;
    }

    public interface TextMatchable {
        boolean hasText(String txt);
    }
}
