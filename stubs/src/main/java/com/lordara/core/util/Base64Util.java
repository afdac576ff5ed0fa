// Stand-in for the crypto core library's Base64 helper. Hands on to java.util.Base64 (MIME form).
package com.lordara.core.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {

    /** Base64 인코딩. MIME 형식으로 76 자마다 "\n" 으로 줄을 나눈다. */
    public static byte[] encode(byte[] data) throws IOException {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data);
    }

    /** Base64 디코딩. 줄바꿈 등 Base64 문자가 아닌 것은 건너뛴다. */
    public static byte[] decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
