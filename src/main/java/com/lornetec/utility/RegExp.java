package com.lornetec.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a sample name such as "Sample 12" into its text ("Sample ") and its trailing number ("12").
 */
public class RegExp {
    private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$", Pattern.DOTALL);

    private RegExp() {
    }

    /**
     * @return the text without its trailing number; the whole text when it does not end in digits
     */
    public static String findMatch(String text) {
        Matcher matcher = TRAILING_NUMBER.matcher(text);
        return matcher.matches() ? matcher.group(1) : text;
    }

    /**
     * @return the trailing digits of the text, or "" when it does not end in digits
     */
    public static String findMatchNumber(String text) {
        Matcher matcher = TRAILING_NUMBER.matcher(text);
        return matcher.matches() ? matcher.group(2) : "";
    }
}
