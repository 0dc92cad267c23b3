/*
 * Null-tolerant checks on character sequences: empty, blank, and digits only.
 */
package com.rallero.library.util.common;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null, 空串或只有空白字符
     */
    public static boolean isBlank(CharSequence str) {
        // trim removes only characters up to U+0020, so other Unicode spaces still count as
        // content.
        return isEmpty(str) || str.toString().trim().length() == 0;
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not just 0-9; a sign or a
            // decimal point fails.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
