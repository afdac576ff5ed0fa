/*
 * Builds the server configuration through IniPlugin setters instead of a written properties file.
 * configured runs the setters and lets init() stop at the licence check. It then reads the private
 * confProp by reflection, stores it as a properties file and loads that file into ServerCache. A
 * page IniPlugin given that path then handles requests with the same settings. One test checks
 * parameter-name decoding, missing parameters and client authentication. The other expects the
 * paccel settings to end the request with DecryptDataException.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * setLicenseFile 다음 setter 들로 설정한다. init() 은 그 설정을 loadServer 에 넘기고 라이선스 검증에서
 * 멈춘다. 검증 뒤에서는 같은 설정 (파일로 써서 캐시에 넣은 것) 으로 요청을 푼다.
 */
public class SetterConfigTest extends PageTest {

    static File configured(String name, Consumer<IniPlugin> setters) throws Exception {
        IniPlugin ip = new IniPlugin("vf=10", (HttpServletResponse) null);
        ip.setLicenseFile(new File(pki.dir, "license.key").getPath());
        setters.accept(ip);
        try {
            // init() must throw LicenseException, and confProp already holds the setter values by
            // then. If the licence check passes, the test fails.
            ip.init();
            fail("licence passed");
        } catch (LicenseException e) {
            // 라이선스 stand-in 은 언제나 거부한다
        }
        // confProp is private, so only reflection can reach the Properties that init() built.
        Field f = IniPlugin.class.getDeclaredField("confProp");
        f.setAccessible(true);
        File file = new File(pki.dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            ((Properties) f.get(ip)).store(out, null);
        }
        // Without this step, the page's IniPlugin built from this path would not get the settings
        // made here.
        ServerCache.fill(file);
        return file;
    }

    @Test
    public void settersConfigureTheRequestBehindTheLicenceCheck() throws Exception {
        page.confPath = configured("w12.properties", ip -> {
            ip.setPrivateKeyFile(pki.keyFile.getPath());
            ip.setPrivateKeyPassword(TestPki.KEY_PASSWORD);
            ip.setSessionKeyEncryptAlgorithm("RSA");
            ip.setVerifyDataEncryptAlgorithm("RSA");
            ip.setDataEncryptAlgorithm("SEED/CBC/PKCS5Padding");
            ip.setCACert("1", new String[] { pki.caFile.getPath() });
            ip.setTimpDifference("100000");
            ip.setNotBeforeTime("0");
            ip.setNameUrlDecodig("1");
            ip.setNullChar("1");
        }).getPath();
        page.check = (ip, req) -> ip.getParameter("a_b") + "|" + ip.getParameter("missing") + "|" + ip.isClientAuth();
        // The encoded name a%5Fb is read back as a_b under setNameUrlDecodig. The missing
        // parameter prints as empty rather than "null", and isClientAuth is true for the vf 11
        // client.
        assertEquals("1||true", post(client("11", null), "a%5Fb=1&__INIts__=" + PluginClient.now()));
    }

    @Test
    public void paccelSettingReachesTheNetworkHsmCode() throws Exception {
        page.confPath = configured("w12-paccel.properties", ip -> {
            ip.setPrivateKeyFile(pki.keyFile.getPath());
            ip.setPrivateKeyPassword(TestPki.KEY_PASSWORD);
            ip.setINISAFEWebnForceMode("2");
            ip.setINISAFEPaccelMode("127.0.0.1", "9443", "user", "password", "key1", "1", "1");
        }).getPath();
        // The reply here never appears, because Page writes "ERROR" plus the exception's simple
        // name when init() throws.
        page.check = (ip, req) -> "decrypted";
        // 장치가 없다고 답하는 stand-in 앞에서 요청 코드 자신의 오류로 끝난다
        assertEquals("ERROR DecryptDataException", post(client("10", null), "a=1"));
    }
}
