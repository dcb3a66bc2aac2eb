package com.velrarel.utils;

import java.util.Comparator;

/**
 * Compares strings character by character in the order of the given alphabet. Characters outside
 * it come after those in it, in their natural order; a string that is a prefix of the other comes
 * first.
 */
public class StringComparator implements Comparator<String> {

    private final String alphabet;

    public StringComparator(String alphabet) {
        this.alphabet = alphabet;
    }

    @Override
    public int compare(String s1, String s2) {
        int length = Math.min(s1.length(), s2.length());
        for (int i = 0; i < length; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 == c2) {
                continue;
            }
            int i1 = alphabet.indexOf(c1);
            int i2 = alphabet.indexOf(c2);
            if (i1 >= 0 && i2 >= 0) {
                return i1 - i2;
            }
            if (i1 >= 0 || i2 >= 0) {
                return i1 >= 0 ? -1 : 1;
            }
            return c1 - c2;
        }
        return s1.length() - s2.length();
    }
}
