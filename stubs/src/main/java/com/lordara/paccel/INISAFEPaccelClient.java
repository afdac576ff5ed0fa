// Stand-in for the network HSM client. No such device is reachable here: checkServer() answers false
// and the device operations throw, so the caller takes its own error or backup path.
package com.lordara.paccel;

import java.security.PublicKey;

public class INISAFEPaccelClient {

    public boolean execeptionThrowFlag;

    public INISAFEPaccelClient(String[] addresses, int encryptMode, String user, String password) {
    }

    public static void changeNonProvenPacketCipherAlgMode() {
    }

    public boolean checkServer() {
        return false;
    }

    public byte[] privateDecrypt(int algId, String keyId, byte[] data) {
        throw new IllegalStateException("network HSM absent");
    }

    public byte[] blockDecrypt(int algId, byte[] key, byte[] iv, byte[] data) {
        throw new IllegalStateException("network HSM absent");
    }

    public boolean verify(int algId, PublicKey key, byte[] data, byte[] sig) {
        throw new IllegalStateException("network HSM absent");
    }
}
