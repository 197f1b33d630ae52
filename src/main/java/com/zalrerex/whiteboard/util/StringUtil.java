package com.zalrerex.whiteboard.util;

/**
 * Lenient number parsing for command fields: text that is not a number reads as 0.
 */
public class StringUtil {

    public static int getInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float getFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
