// Stand-in for the crypto core library's hex dump helper (for logs).
package com.lordara.core.wrapper.util;

public class Hex {

    /** 바이트 배열을 16진수 문자열로 (대문자, 구분자 없음). null 이면 "null". */
    public static String dumpHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }
}
