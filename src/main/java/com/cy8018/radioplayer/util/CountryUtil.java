/*
 * Turns a two-letter uppercase country code into a flag emoji by shifting each letter from 'A'
 * onto the Unicode regional indicator range.
 */
package com.cy8018.radioplayer.util;

public class CountryUtil {
    public static String getCountryEmoji(String countryCode) {
        // For "US", 'U' (0x55) minus 0x41 gives 20, and adding 0x1F1E6 yields 0x1F1FA.
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }
}
