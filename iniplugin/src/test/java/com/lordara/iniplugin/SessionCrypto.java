package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Key;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * 테스트 전용: 브라우저 쪽에서 서버가 암호화한 값을 푼다. PluginClient 의 SEED-CBC 로 풀고, vf 10, 11, 21 의 "r=" + 16바이트 + "&dt=" 머리를 확인해 뗀다.
 */
final class SessionCrypto {

    private SessionCrypto() {
    }

    /** base64 (줄바꿈이나 스크립트의 "\n" 이 섞여도 된다) 를 key 와 기본 IV 로 푼다 */
    static byte[] open(byte[] key, String b64) throws Exception {
        return PluginClient.cipher(Cipher.DECRYPT_MODE, key, PluginClient.IV).doFinal(Base64.getMimeDecoder().decode(b64.replace("\\n", "")));
    }

    /** vf 10, 11, 21 의 평문에서 "r=" + 16바이트 + "&dt=" 를 확인하고 뗀다 */
    static byte[] body(byte[] plain) {
        assertEquals("r=", new String(plain, 0, 2));
        assertEquals("&dt=", new String(plain, 18, 4));
        return Arrays.copyOfRange(plain, 22, plain.length);
    }

    /** 스크립트 안의 clientenc 값 */
    static String clientenc(String html) {
        Matcher m = Pattern.compile("clientenc \\+=\"([^\"]*)\";").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** RSA OAEP, 다이제스트와 MGF1 모두 SHA-256 (alg 의 kx:RSA21;kxh:SHA256). 개인키로도 암호화한다 (vd) */
    static byte[] oaep(int mode, Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding", PluginClient.BC);
        c.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return c.doFinal(data);
    }

    /** RSA PKCS#1 v1.5 (개인키로 ENCRYPT_MODE 이면 type 1 블록) */
    static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        return c.doFinal(data);
    }
}
