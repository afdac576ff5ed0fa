// Stand-in for the crypto core library's secret (session) key type: a javax.crypto.SecretKey over the raw key bytes.
package com.lordara.core.wrapper.crypto;

import javax.crypto.spec.SecretKeySpec;

public class SecretKey extends SecretKeySpec {

    public SecretKey(byte[] key, String algorithm) {
        super(key, algorithm);
    }
}
