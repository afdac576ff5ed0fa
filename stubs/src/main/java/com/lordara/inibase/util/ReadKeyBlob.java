// Plain stand-in for the HSM (nForce) key blob reader. No HSM device is attached here:
// construction reports the device absent, so the caller takes its own error or HSMBackupMode path.
package com.lordara.inibase.util;

import com.lordara.pkcs.pkcs11.PKCS11Exception;

public class ReadKeyBlob {

    public ReadKeyBlob(int slot, String libName, String pin) throws PKCS11Exception {
        this(slot, libName, pin, null);
    }

    public ReadKeyBlob(int slot, String libName, String pin, String keyLabel) throws PKCS11Exception {
        throw new PKCS11Exception("HSM device not available (slot " + slot + ", library " + libName + ")");
    }

    /** HSM 의 개인키로 복호화: 장치가 없으므로 예외. */
    public byte[] decrypt(byte[] data) throws PKCS11Exception {
        throw new PKCS11Exception("HSM device not available");
    }
}
