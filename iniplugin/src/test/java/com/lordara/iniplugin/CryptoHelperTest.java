/*
 * Exercises IniPlugin's crypto helpers on one initialized instance. They load a private key, a CA
 * certificate and a CRL from the TestPki files, round-trip RSA through a DER certificate file and
 * the key file, round-trip SEED in CBC and CFB, and check CA signatures. The configuration goes
 * into ServerCache before the IniPlugin is built, and init() runs before any helper is called.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** init() 뒤에 호출자가 키, 파일, 데이터를 주는 도구들. */
public class CryptoHelperTest {

    @Test
    public void helpersLoadEncryptDecryptAndVerify() throws Exception {
        TestPki pki = TestPki.get();
        File conf = pki.properties("w13.properties");
        ServerCache.fill(conf);
        // A null response is enough because only the helper methods are called, not page output.
        IniPlugin ip = new IniPlugin(new PluginClient(pki.serverCert, "10").data("a=1"), (HttpServletResponse) null,
                conf.getPath());
        ip.init();

        assertArrayEquals(pki.serverKeys.getPrivate().getEncoded(),
                ip.loadPrivateKey(pki.keyFile.getPath(), TestPki.KEY_PASSWORD, "RSA").getEncoded());
        assertEquals(pki.caCert, ip.loadX509(pki.caFile.getPath()));
        assertTrue(ip.loadCRL(pki.crlFile.getPath()).isRevoked(pki.revokedCert));

        File serverCert = pki.write("w13-server.der", pki.serverCert.getEncoded());
        byte[] enc = ip.encryptWithCert(serverCert.getPath(), "w13 secret".getBytes());
        assertEquals("w13 secret", new String(ip.decryptWithPriv(pki.keyFile.getPath(), TestPki.KEY_PASSWORD, enc)));

        String key = "0123456789abcdef";
        byte[] cbc = ip.getEncryptData("w13 text", key, "SEED/CBC/PKCS5Padding", PluginClient.IV);
        // DecryptwithBase64decode takes Base64 text and the key only, so the CBC ciphertext is
        // encoded first; the test passes only if it decrypts with the mode and IV used here.
        assertEquals("w13 text", new String(ip.DecryptwithBase64decode(Base64.getEncoder().encodeToString(cbc), key)));
        // getDecryptData 는 암호문을 String 으로 받아 getBytes() 한다: 그 형태를 견디는 암호문이 나오는 IV 를 고른다
        byte[] iv = new byte[16], cfb;
        // Raises the first IV byte until the 4-byte CFB ciphertext (CFB with NoPadding keeps the
        // input length) comes through a String decode and re-encode unchanged in the default
        // charset.
        do {
            iv[0]++;
            cfb = ip.getEncryptData("w13!", key, "SEED/CFB/NoPadding", iv);
        } while (!Arrays.equals(cfb, new String(cfb).getBytes()));
        assertEquals("w13!", new String(ip.getDecryptData(new String(cfb), key, "SEED/CFB/NoPadding", iv)));

        // verifyCert returns normally for a certificate the CA signed and must throw
        // SignatureVerifyException otherwise; fail() sits inside the try so a wrongly passing
        // check is reported.
        ip.verifyCert(pki.caCert, pki.goodCert);
        try {
            ip.verifyCert(pki.caCert, pki.otherCaCert);
            fail("certificate of another CA verified");
        } catch (SignatureVerifyException e) {
            // 다른 CA 가 발급한 인증서
        }
    }
}
