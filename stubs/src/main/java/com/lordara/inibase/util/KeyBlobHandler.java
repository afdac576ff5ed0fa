// Plain stand-in for the HSM (nForce) session key store. No HSM device is attached here:
// initialize() reports the device absent and the key operations throw IllegalStateException.
package com.lordara.inibase.util;

import com.lordara.pkcs.pkcs11.PKCS11Exception;

public class KeyBlobHandler {

    private final int slot;
    private final String libName;

    public KeyBlobHandler(int slot, String libName, String pin) {
        this.slot = slot;
        this.libName = libName;
    }

    public void initialize() throws PKCS11Exception {
        throw new PKCS11Exception("HSM device not available (slot " + slot + ", library " + libName + ")");
    }

    /** 키를 HSM 에 넣는다: 장치가 없으므로 예외. */
    public ResKeyBlob insertKeyBlob(byte[] key, String keyType, String keyAlg) {
        throw new IllegalStateException("HSM device not available (slot " + slot + ", library " + libName + ")");
    }

    /** HSM 의 키로 복호화: 장치가 없으므로 예외. */
    public ResKeyBlob decryptData(byte[] data, String keyType, String alg) {
        throw new IllegalStateException("HSM device not available (slot " + slot + ", library " + libName + ")");
    }
}
