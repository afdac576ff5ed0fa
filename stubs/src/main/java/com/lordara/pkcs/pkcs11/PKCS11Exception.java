// Stand-in for the PKCS#11 library's exception, thrown by the HSM stand-ins (com.lordara.inibase.util).
package com.lordara.pkcs.pkcs11;

public class PKCS11Exception extends Exception {

    public PKCS11Exception(String message) {
        super(message);
    }
}
