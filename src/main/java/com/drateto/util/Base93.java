package com.drateto.util;

/**
 * Whole numbers written in base 93 with the characters '!' (0) to '}' (92), most significant
 * first; a leading '~' marks a negative number.
 */
public final class Base93 {
    private static final int BASE = 93;
    private static final char ZERO = '!';

    public static String encode(long value) {
        if (value < 0) {
            return "~" + encode(-value);
        }
        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, (char) (ZERO + value % BASE));
            value /= BASE;
        } while (value > 0);
        return sb.toString();
    }

    /** Throws NumberFormatException on a character outside the alphabet. */
    public static long decode(String text) {
        if (text.startsWith("~")) {
            return -decode(text.substring(1));
        }
        if (text.length() == 0) {
            throw new NumberFormatException("empty base93 number");
        }
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - ZERO;
            if (digit < 0 || digit >= BASE) {
                throw new NumberFormatException("not base93: " + text);
            }
            value = value * BASE + digit;
        }
        return value;
    }

    /** The decimal text of a base93 number, or "" when it is empty or malformed. */
    public static String getDecodeNumber(String text) {
        try {
            return Long.toString(decode(text));
        } catch (Exception e) {
            return "";
        }
    }
}
