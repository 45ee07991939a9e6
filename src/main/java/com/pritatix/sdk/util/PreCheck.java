/*
 * Varargs blank checks that stop at the first value found blank.
 */
package com.pritatix.sdk.util;

public class PreCheck {

    public static boolean isAnyBlank(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        // With no arguments nothing is blank, so the result is false.
        return false;
    }

    /**
     * 空白或文本"null"都算空
     */
    public static boolean isAnyBlankOrNull(String... values) {
        for (String value : values) {
            // isAnyBlank catches null first, so trim never runs on null; " null " and "NULL" both
            // count as empty.
            if (isAnyBlank(value) || "null".equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlankOrNull(String... values) {
        return !isAnyBlankOrNull(values);
    }
}
