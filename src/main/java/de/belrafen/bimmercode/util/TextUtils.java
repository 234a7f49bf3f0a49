/*
 * Gives callers one place to turn data-file text into display text; decode returns its argument
 * unchanged, null included.
 */
package de.belrafen.bimmercode.util;

/**
 * Display text of the texts stored in the data files. The app's own data stores them as plain
 * text, so they are handed on as they are (null stays null).
 */
public class TextUtils {
    public static String decode(String text) {
        return text;
    }
}
