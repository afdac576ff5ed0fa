// Stand-in for the crypto core library's entry class (versions, modes, the "Lordara" JCA provider).
// The provider named "Lordara" offers BouncyCastle's services under that name and is registered when this class loads.
// getCryptoStatus() answers "READY" only when "Lordara" is registered and a SEED/CBC cipher made from it gives back one
// block that it encrypted; otherwise it answers "ERROR" with the cause.
package com.lordara.core;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.inibase.logger.Logger;

public class INISAFECore {

    private static final Provider PROVIDER = new Provider("Lordara", 1.0, "BouncyCastle services under the name Lordara") {
        {
            putAll(new BouncyCastleProvider());
        }
    };

    static {
        Security.addProvider(PROVIDER);
    }

    public static String getCryptoVersion() {
        return "4.0.4";
    }

    public static String getPKIVersion() {
        return "1.1.4";
    }

    public static String getVersion() {
        return "2.1.3";
    }

    public static String getCryptoStatus() {
        try {
            if (Security.getProvider("Lordara") == null) {
                return "ERROR: provider Lordara is not registered";
            }
            SecretKeySpec key = new SecretKeySpec(new byte[16], "SEED");
            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            byte[] block = "0123456789abcdef".getBytes("US-ASCII");
            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(block);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return Arrays.equals(block, cipher.doFinal(encrypted)) ? "READY" : "ERROR: SEED self-test mismatch";
        } catch (Exception e) {
            return "ERROR: " + e;
        }
    }

    public static Provider getLordaraProvider() {
        return PROVIDER;
    }

    /** 암호 모듈 검증 모드 전환: 이 stand-in 에는 전환할 모드가 없다. */
    public static void setChangeMode(boolean mode) {
    }

    /** 코어 로그를 호출자의 logger 로 보낸다: 이 stand-in 은 자체 로그가 없다. */
    public static void setCoreLogger(Logger logger) {
    }

    /** NTP 시간 동기화: 이 stand-in 은 시스템 시간을 쓴다. */
    public static void INISAFECoreNTPInit(String host, int port) {
    }
}
