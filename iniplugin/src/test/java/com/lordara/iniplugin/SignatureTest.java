/*
 * Checks signatures for client versions vf 1 and 11. A form with a bad signature must be refused
 * with SignatureVerifyException before the page check runs. Inside the page, verifySignature and
 * isValidSignData check a client signature over "hello". isValidSignData must return true for
 * matching data, and both must throw on "hellO".
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

/** 폼 데이터의 sg 서명 검증, 호출자가 준 데이터, 서명, 인증서의 검증 (isValidSignData, verifySignature). */
public class SignatureTest extends PageTest {

    @Test
    public void tamperedFormSignatureIsRefused() throws Exception {
        page.check = (ip, req) -> "accepted";
        for (String vf : new String[] { "1", "11" }) {
            PluginClient c = client(vf, null);
            // badSign makes the client send a form signature that does not match its data.
            c.badSign = true;
            assertEquals(vf, "ERROR SignatureVerifyException", post(c, "a=1"));
        }
    }

    @Test
    public void callerGivenSignaturesAreVerified() throws Exception {
        for (String vf : new String[] { "1", "11" }) {
            PluginClient c = client(vf, null);
            byte[] sig = c.sign("hello".getBytes());
            // isValidSignData takes the signature as Base64 and the certificate as PEM text.
            // verifySignature takes raw signature bytes and a public key.
            String sign = Base64.getEncoder().encodeToString(sig), pem = PluginClient.pem(pki.goodCert);
            page.check = (ip, req) -> {
                // If the matching call throws here, the page replies "ERROR
                // SignatureVerifyException" and the assertion fails.
                ip.verifySignature(sig, pki.clientKeys.getPublic(), "hello".getBytes(), "SHA256withRSA");
                String r = String.valueOf(ip.isValidSignData("hello", sign, pem));
                try {
                    ip.isValidSignData("hellO", sign, pem);
                } catch (SignatureVerifyException e) {
                    r += " refused";
                }
                try {
                    ip.verifySignature(sig, pki.clientKeys.getPublic(), "hellO".getBytes(), "SHA256withRSA");
                } catch (SignatureVerifyException e) {
                    r += " refused";
                }
                return r;
            };
            // The expected text needs the matching isValidSignData to return true, and each
            // altered-data call to throw once.
            assertEquals(vf, "true refused refused", post(c, "a=1"));
        }
    }
}
