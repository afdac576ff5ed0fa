// Stand-in for the crypto core library's secure random facade. Hands on to java.security.SecureRandom.
package com.lordara.core.crypto;

import java.security.SecureRandom;

public class INISecureRandom {

    private final SecureRandom random = new SecureRandom();

    /** n 바이트 난수. */
    public byte[] doSecureRandom(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
