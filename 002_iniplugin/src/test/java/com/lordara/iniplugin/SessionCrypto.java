package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 테스트 전용 (W8, W9): 브라우저 쪽에서 서버가 암호화한 값을 푼다. PluginClient 가 마지막 data() 에
 * 쓴 세션키를 읽고, SEED-CBC 로 풀고, vf 10, 11, 21 의 "r=" + 16바이트 + "&dt=" 머리를 확인해 뗀다.
 */
final class SessionCrypto {

    private SessionCrypto() {
    }

    /** PluginClient 가 마지막 data() 에 쓴 세션키 */
    static byte[] key(PluginClient c) throws Exception {
        Field f = PluginClient.class.getDeclaredField("key");
        f.setAccessible(true);
        return (byte[]) f.get(c);
    }

    /** base64 (줄바꿈이나 스크립트의 "\n" 이 섞여도 된다) 를 key 와 기본 IV 로 푼다 */
    static byte[] open(byte[] key, String b64) throws Exception {
        return seed(Cipher.DECRYPT_MODE, key, PluginClient.IV, Base64.getMimeDecoder().decode(b64.replace("\\n", "")));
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

    static byte[] seed(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        c.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** RSA PKCS#1 v1.5 (개인키로 ENCRYPT_MODE 이면 type 1 블록) */
    static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        return c.doFinal(data);
    }

    /** INIpluginData 나 폼에 넣는 URL 인코딩한 base64 */
    static String enc(byte[] b) throws Exception {
        return URLEncoder.encode(Base64.getEncoder().encodeToString(b), "UTF-8");
    }
}
