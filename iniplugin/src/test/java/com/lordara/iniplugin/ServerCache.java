package com.lordara.iniplugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * 테스트 전용: 라이선스 검증을 통과한 뒤 loadServer 가 만들었을 설정을 IniPlugin 의 static
 * 캐시 serverWH 에 넣는다. searchServer 가 찾는 그대로, 설정 파일 경로를 키로 하고 lm_time 에
 * 파일의 lastModified() 를 둔다. 키, 인증서, CRL 은 IniPlugin 자신의 load 메소드로 읽는다.
 * 그 뒤의 init() 과 모든 작업은 프로그램 자신의 코드가 수행한다.
 */
public final class ServerCache {

    private ServerCache() {
    }

    /** file 의 설정을 캐시에 넣고 그 Properties 를 돌려준다. 경로 키는 file.getPath() 이다. */
    public static Properties fill(File file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        IniPlugin ip = new IniPlugin();
        String alg = p.getProperty("VerifyDataEncryptAlg", "RSA");
        p.put("Server_PrivateKey", ip.loadPrivateKey(p.getProperty("PrivateKeyFile").trim(),
                p.getProperty("PrivateKeyPassword").trim(), alg));

        X509Certificate[] ca = new X509Certificate[Integer.parseInt(p.getProperty("CACertNum", "0").trim())];
        for (int i = 0; i < ca.length; i++) {
            ca[i] = ip.loadX509(p.getProperty("CACert." + (i + 1)).trim());
        }
        p.put("Server_Certificate", ca);

        String crlNum = p.getProperty("CRLNum");
        X509CRL[] crl = null;
        if (crlNum != null) {
            crl = new X509CRL[Integer.parseInt(crlNum.trim())];
            for (int i = 0; i < crl.length; i++) {
                crl[i] = ip.loadCRL(p.getProperty("CRLname." + (i + 1)));
            }
        } else if (p.getProperty("CRLname") != null) {
            crl = new X509CRL[] { ip.loadCRL(p.getProperty("CRLname")) };
        }
        if (crl != null) {
            p.put("Server_Crl", crl);
        }

        if ("Yes".equals(p.getProperty("IsServerSigning"))) {
            p.put("Server_sign_privatekey", ip.loadPrivateKey(p.getProperty("SignPrivateKeyFile"),
                    p.getProperty("SignPrivateKeyPassword"), alg));
        }

        p.put("LogLevel", Integer.valueOf(p.getProperty("LogLevel", "0").trim()));
        p.put("TimeDifference", Long.valueOf(p.getProperty("TimeDifference", "100000").trim()));
        p.put("NotBeforeTime", Long.valueOf(p.getProperty("NotBeforeTime", "0").trim()));
        p.put("NotAfterTime", Long.valueOf(p.getProperty("NotAfterTime", "0").trim()));
        p.put("EncryptBase64Flag", p.getProperty("EncryptBase64Flag", "1"));
        p.put("lm_time", String.valueOf(file.lastModified()));

        serverWH().put(file.getPath(), p);
        return p;
    }

    /** 캐시에서 file 의 설정을 지운다: 다음 init() 은 loadServer 와 라이선스 검증을 거친다. */
    public static void clear(File file) throws Exception {
        serverWH().remove(file.getPath());
    }

    private static Properties serverWH() throws Exception {
        Field f = IniPlugin.class.getDeclaredField("serverWH");
        f.setAccessible(true);
        return (Properties) f.get(null);
    }
}
