/*
 * Splits text into chunks of a fixed size.
 */
package com.allefen.sdk.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Cuts the value into pieces of at most size characters, in order; an empty value gives none.
     */
    public static String[] split(String value, int size) {
        // This is ceiling division: abcde with size 2 gives count 3 and the pieces ab, cd and e.
        int count = (value.length() + size - 1) / size;
        String[] pieces = new String[count];
        for (int i = 0; i < count; i++) {
            pieces[i] = value.substring(i * size, Math.min(value.length(), (i + 1) * size));
        }
        return pieces;
    }
}
