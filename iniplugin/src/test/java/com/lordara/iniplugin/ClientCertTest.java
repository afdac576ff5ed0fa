/*
 * Checks client-certificate handling for verify flags 1 and 11. The page check reports whether
 * IniPlugin saw client authentication and whether it exposes the certificate the client signed
 * with. Requests signed with a certificate from another CA, an expired certificate or a revoked
 * one must end in the named error. Each test sets page.check before posting, because the shared
 * page answers with whatever that lambda returns.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.security.cert.X509Certificate;

import org.junit.Test;

/** vf 1, 11 의 클라이언트 인증서를 설정한 CA 와 CRL 로 검증한다. */
public class ClientCertTest extends PageTest {

    @Test
    public void certificateOfTheConfiguredCaPasses() throws Exception {
        page.check = (ip, req) -> ip.isClientAuth() + " " + ip.getClientCertificate().equals(pki.goodCert);
        assertEquals("true true", post(client("1", null), "a=1"));
        assertEquals("true true", post(client("11", null), "a=1"));
    }

    @Test
    public void otherCaExpiredAndRevokedAreRefused() throws Exception {
        page.check = (ip, req) -> "accepted";
        assertEquals("ERROR ValidCACertNotFoundException", post(signed("11", pki.otherCaCert), "a=1"));
        assertEquals("ERROR ClientCertExpiredException", post(signed("11", pki.expiredCert), "a=1"));
        assertEquals("ERROR ClientCertRevokedException", post(signed("1", pki.revokedCert), "a=1"));
    }

    /**
     * Builds a client for the given vf and gives it this certificate with the shared client
     * private key, so the refused cases differ only in the certificate.
     */
    static PluginClient signed(String vf, X509Certificate cert) {
        return client(vf, null).signer(cert, pki.clientKeys.getPrivate());
    }
}
