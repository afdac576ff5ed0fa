// Stand-in for the base library's crypto helper. SEED-CBC is handed on to the core stand-in (BouncyCastle).
package com.lordara.inibase.helper;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import com.lordara.core.crypto.INICipher;

public class INICryptoHelper {

    /** SEED/CBC/PKCS5Padding 복호화. */
    public static byte[] seedDecrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        return new INICipher().Symmetric_decrypt(new SecretKeySpec(key, "SEED"), iv, "SEED/CBC/PKCS5Padding", data);
    }
}
