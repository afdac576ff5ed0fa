/*
 * Checks two random-number exchanges on top of the session key. For vf 21 the client RSA-encrypts
 * an 8-byte random as Handshake_init, and the page returns getHandShakeRandom together with a
 * reply made by Encrypt. For vf 3 an OTP key and IV stored in the session decrypt the er field
 * through getVIDRandom. The VID test needs two requests in order: the first stores the key in the
 * session and the second reads it, so web must keep the session between calls.
 */
package com.lordara.iniplugin;

import static com.lordara.iniplugin.PluginClient.enc;
import static com.lordara.iniplugin.SessionCrypto.oaep;
import static com.lordara.iniplugin.SessionCrypto.rsa;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/** vf 21 의 상호 난수 (Handshake_init, getHandShakeRandom) 와 vf 3 의 VID 난수 (er, getVIDRandom). */
public class HandshakeTest extends PageTest {

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    @Test
    public void handshakeRandomKeysTheResponse() throws Exception {
        page.check = (ip, req) -> ip.getHandShakeRandom() + "|" + ip.Encrypt("reply21");
        // vf 21: iver 필드는 비어 있거나 없다 (없으면 PluginClient 가 vd 를 넣는다). kx RSA21 이면 난수도 OAEP 로 오간다
        for (String kx : new String[] { "RSA15", "RSA21" }) {
            boolean oaep = kx.equals("RSA21");
            PluginClient c = client("21", oaep ? null : "");
            // Only the kx and kxh entries of the default alg string change: RSA15 pairs with SHA1,
            // and RSA21 with SHA256 and OAEP.
            c.alg = PluginClient.ALG.replace("kx:RSA15;kxh:SHA1", "kx:" + kx + ";kxh:" + (oaep ? "SHA256" : "SHA1"));
            c.time = PluginClient.now();
            byte[] r1 = random(8);
            byte[] init = oaep ? oaep(Cipher.ENCRYPT_MODE, pki.serverCert.getPublicKey(), r1)
                    : rsa(Cipher.ENCRYPT_MODE, pki.serverCert.getPublicKey(), r1);
            String data = c.data("a=1&Handshake_init=" + enc(init));
            // For RSA15 iver is the empty string, so vd is added here as c.time encrypted with the
            // client's private key.
            if (c.iver != null) {
                data += "&vd=" + enc(rsa(Cipher.ENCRYPT_MODE, pki.clientKeys.getPrivate(), c.time.getBytes()));
            }
            String[] out = web.call("/page", "INIpluginData", data).split("\\|");

            // The returned random comes encrypted to the client key with the same padding as
            // Handshake_init. It is 16 bytes: the client's 8 bytes first, then 8 more. Those 16
            // bytes are the key that opens the Encrypt reply in out[1].
            byte[] r1r2 = Base64.getMimeDecoder().decode(out[0]);
            r1r2 = oaep ? oaep(Cipher.DECRYPT_MODE, pki.clientKeys.getPrivate(), r1r2)
                    : rsa(Cipher.DECRYPT_MODE, pki.clientKeys.getPrivate(), r1r2);
            assertEquals(16, r1r2.length);
            assertArrayEquals(r1, Arrays.copyOf(r1r2, 8));
            assertEquals("reply21", new String(SessionCrypto.body(SessionCrypto.open(r1r2, out[1]))));
        }
    }

    @Test
    public void vidRandomOpensWithTheSessionsOtpKey() throws Exception {
        byte[] otpKey = random(16), otpIv = random(16), vid = random(20);
        // 호스트가 앞선 요청에서 세션에 OTP 키를 둔다
        page.check = (ip, req) -> {
            // Stores the OTP key and IV in the HTTP session, as a host page would do before a vf 3
            // request.
            req.getSession().setAttribute("vid_otp_key", otpKey);
            req.getSession().setAttribute("vid_otp_iv", otpIv);
            return "issued";
        };
        assertEquals("issued", post(client("10", null), "a=1"));

        page.check = (ip, req) -> ip.getVIDRandom();
        // er is the 20-byte vid encrypted with that OTP key and IV and appended after the vf 3
        // fields inside INIpluginData; getVIDRandom must return the vid Base64-encoded.
        String er = enc(PluginClient.cipher(Cipher.ENCRYPT_MODE, otpKey, otpIv).doFinal(vid));
        String out = web.call("/page", "INIpluginData", client("3", "1").data("") + "&er=" + er);
        assertArrayEquals(out, vid, Base64.getMimeDecoder().decode(out));
    }
}
