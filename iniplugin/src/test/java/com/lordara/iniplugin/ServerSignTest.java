/*
 * Sets up the server with server signing on and its private key, then has the page answer with two
 * Base64 signatures joined by "|". The first is what signDataMake gives for the posted form, and
 * the second is makeSignature over the bytes of "doc". Each one must verify with the server
 * certificate.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

/** IsServerSigning=Yes 이면 서버가 받은 데이터 (signDataMake) 와 주어진 데이터 (makeSignature) 에 서명한다. */
public class ServerSignTest extends PageTest {

    @Test
    public void serverSignaturesVerifyWithTheSigningCertificate() throws Exception {
        File signing = pki.properties("w10-signing.properties", "IsServerSigning=Yes",
                "SignPrivateKeyFile=" + pki.keyFile.getPath(), "SignPrivateKeyPassword=" + TestPki.KEY_PASSWORD);
        ServerCache.fill(signing);
        page.confPath = signing.getPath();
        page.check = (ip, req) -> ip.signDataMake() + "|"
                + Base64.getEncoder().encodeToString(ip.makeSignature("doc".getBytes(), "SHA256withRSA"));
        String form = "a=1&__INIts__=" + PluginClient.now();
        // Splitting on "|" gives index 0 for the form signature and index 1 for the "doc"
        // signature.
        String[] out = post(client("10", null), form).split("\\|");

        // This passes only if the server signed exactly the form string the client posted, with
        // SHA1withRSA.
        assertTrue(out[0], verifies("SHA1withRSA", form, out[0]));
        assertTrue(out[1], verifies("SHA256withRSA", "doc", out[1]));
    }

    static boolean verifies(String alg, String data, String b64) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initVerify(pki.serverCert);
        s.update(data.getBytes());
        // The MIME decoder skips line breaks, so a line-wrapped Base64 signature still decodes.
        return s.verify(Base64.getMimeDecoder().decode(b64));
    }
}
