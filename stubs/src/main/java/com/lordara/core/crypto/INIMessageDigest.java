// Stand-in for the crypto core library's message digest facade. Hands on to BouncyCastle, then the JDK.
package com.lordara.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class INIMessageDigest {

    /** data 의 다이제스트. alg 는 "SHA256", "SHA1", "MD5" 처럼 준다. */
    public byte[] doDigest(byte[] data, String alg) throws NoSuchAlgorithmException {
        String name = toJcaName(alg);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(name, INICipher.BC);
        } catch (NoSuchAlgorithmException e) {
            md = MessageDigest.getInstance(name);
        }
        return md.digest(data);
    }

    /** "SHA1", "SHA256" 같은 해시 이름을 JCA 이름("SHA-1", "SHA-256")으로 바꾼다. 그 밖의 이름은 그대로. */
    static String toJcaName(String hashAlg) {
        if (hashAlg.toUpperCase().matches("SHA[0-9]+(/[0-9]+)?")) {
            return "SHA-" + hashAlg.substring(3);
        }
        return hashAlg;
    }
}
