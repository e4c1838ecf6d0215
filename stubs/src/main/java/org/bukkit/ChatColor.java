/*
 * Stand-in for Paper's API: colour codes. A code is the section sign followed by one character.
 */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final String CODES = "0123456789abcdefklmnorx";
    private static final Pattern COLOR = Pattern.compile("(?i)\u00a7[" + CODES + "]");

    private ChatColor() {
    }

    /**
     * Turns altChar followed by a code character into a colour code, for example "&cBob" into
     * "\u00a7cBob"; other uses of altChar stay as they are.
     */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : COLOR.matcher(text).replaceAll("");
    }
}
