// Stand-in for the crypto core library's entry class (versions, modes, the "Lordara" JCA provider).
// The provider named "Lordara" offers BouncyCastle's services under that name and is registered when this class loads.
package com.lordara.core;

import java.security.Provider;
import java.security.Security;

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
        return "READY";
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
