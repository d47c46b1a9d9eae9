package de.galdebex.android.toolbox.core.utils;

public class StringUtils {

    /**
     * True for a string with at least one character.
     */
    public static boolean isValid(String value) {
        // Whitespace-only strings count as valid; only null and "" fail.
        return value != null && !value.isEmpty();
    }
}
