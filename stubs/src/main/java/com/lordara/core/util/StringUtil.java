// Stand-in for the crypto core library's string helper.
package com.lordara.core.util;

public class StringUtil {

    /** src 안의 from 을 모두 to 로 바꾼다. */
    public static String replace(String src, String from, String to) {
        if (src == null || from == null || from.length() == 0 || to == null) {
            return src;
        }
        return src.replace(from, to);
    }

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
