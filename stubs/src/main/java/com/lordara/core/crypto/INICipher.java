// Stand-in for the crypto core library's cipher facade (symmetric, RSA, session keys).
// The work is handed on to BouncyCastle (SEED, ARIA, ...) and, for what it lacks, to the JDK's providers.
// The provider names that callers pass ("Lordara", ...) are not looked up.
// doPassword_decrypt reads the maker's hidden password format: this stand-in refuses it.
package com.lordara.core.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.core.wrapper.crypto.SecretKey;

public class INICipher {

    /** 이 패키지의 stand-in 들이 함께 쓰는 BouncyCastle provider (등록하지 않고 직접 넘긴다). */
    static final Provider BC = new BouncyCastleProvider();

    /**
     * 대칭키 암호화. alg 는 "NAME/MODE/PADDING", "RC4" 또는 "RSA" (RSA 키, RSA/ECB/PKCS1Padding).
     * iv 는 CBC, CFB, OFB 모드에서만 쓰며 블록 크기로 자른다.
     */
    public byte[] Symmetric_encrypt(Key key, byte[] iv, String alg, byte[] data) throws GeneralSecurityException {
        return symmetric(Cipher.ENCRYPT_MODE, key, iv, alg, data);
    }

    /** 대칭키 복호화. Symmetric_encrypt 의 역. RSA 공개키로는 type 1 블록을 복원한다. */
    public byte[] Symmetric_decrypt(Key key, byte[] iv, String alg, byte[] data) throws GeneralSecurityException {
        return symmetric(Cipher.DECRYPT_MODE, key, iv, alg, data);
    }

    /** 키 바이트와 키 알고리즘(keyAlg)으로 암호화한다. */
    public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, String keyAlg, byte[] data, String provider)
            throws GeneralSecurityException {
        return symmetric(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, keyAlg), iv, alg, data);
    }

    /** 키 바이트와 키 알고리즘(keyAlg)으로 복호화한다. */
    public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String alg, String keyAlg, byte[] data, String provider)
            throws GeneralSecurityException {
        return symmetric(Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlg), iv, alg, data);
    }

    /** RSA 복호화 (RSA/ECB/PKCS1Padding). 공개키로는 서명(type 1) 블록을 복원한다. */
    public byte[] Asymmetric_decrypt(Key key, String alg, byte[] data) throws GeneralSecurityException {
        return asymmetric(Cipher.DECRYPT_MODE, key, alg, null, data);
    }

    /**
     * RSA 복호화. "RSA/ECB/OAEP21Padding" 은 OAEP 다이제스트와 MGF1 모두 hashAlg,
     * "RSA/ECB/OAEP20Padding" 은 OAEP 다이제스트 hashAlg 에 MGF1-SHA1 이다. 그 밖의 alg 는 hashAlg 를 쓰지 않는다.
     */
    public byte[] Asymmetric_decrypt(Key key, String alg, String hashAlg, byte[] data) throws GeneralSecurityException {
        return asymmetric(Cipher.DECRYPT_MODE, key, alg, hashAlg, data);
    }

    /** RSA 암호화. */
    public byte[] Asymmetric_encrypt(Key key, String alg, byte[] data) throws GeneralSecurityException {
        return asymmetric(Cipher.ENCRYPT_MODE, key, alg, null, data);
    }

    /** RSA 암호화. OAEP 의 hashAlg 는 Asymmetric_decrypt 와 같다. */
    public byte[] Asymmetric_encrypt(Key key, String alg, String hashAlg, byte[] data) throws GeneralSecurityException {
        return asymmetric(Cipher.ENCRYPT_MODE, key, alg, hashAlg, data);
    }

    /** 세션키를 만든다. alg 로 쓸 수 없는 알고리즘이나 키이면 예외를 던진다. */
    public SecretKey Symmetric_makeSessionKey(byte[] key, String alg) throws GeneralSecurityException {
        SecretKey secretKey = new SecretKey(key, alg.split("/")[0]);
        getCipher(alg).init(Cipher.ENCRYPT_MODE, secretKey);
        return secretKey;
    }

    public SecretKey Symmetric_makeSessionKey(byte[] key, String alg, String provider) throws GeneralSecurityException {
        return Symmetric_makeSessionKey(key, alg);
    }

    /** 제조사의 암호화된 비밀번호 형식: 이 stand-in 은 풀지 않고 항상 거부한다. */
    public byte[] doPassword_decrypt(byte[] blob, String alg) throws GeneralSecurityException {
        throw new NoSuchAlgorithmException("encrypted password is not supported by this stand-in");
    }

    private byte[] symmetric(int mode, Key key, byte[] iv, String alg, byte[] data) throws GeneralSecurityException {
        String[] parts = alg.split("/");
        if (parts[0].equalsIgnoreCase("RSA")) {
            return asymmetric(mode, key, alg, null, data);
        }
        Cipher cipher = getCipher(alg);
        String cipherMode = parts.length > 1 ? parts[1].toUpperCase() : "";
        if (iv != null && (cipherMode.startsWith("CBC") || cipherMode.startsWith("CFB") || cipherMode.startsWith("OFB"))) {
            int blockSize = cipher.getBlockSize();
            byte[] ivBytes = iv.length > blockSize ? Arrays.copyOf(iv, blockSize) : iv;
            cipher.init(mode, key, new IvParameterSpec(ivBytes));
        } else {
            cipher.init(mode, key);
        }
        return cipher.doFinal(data);
    }

    private byte[] asymmetric(int mode, Key key, String alg, String hashAlg, byte[] data) throws GeneralSecurityException {
        String upper = alg.toUpperCase();
        if (upper.indexOf("OAEP2") >= 0) {
            String hash = INIMessageDigest.toJcaName(hashAlg == null ? "SHA1" : hashAlg);
            MGF1ParameterSpec mgf = upper.indexOf("OAEP21") >= 0 ? new MGF1ParameterSpec(hash) : MGF1ParameterSpec.SHA1;
            Cipher cipher = getCipher("RSA/ECB/OAEPPadding");
            cipher.init(mode, key, new OAEPParameterSpec(hash, "MGF1", mgf, PSource.PSpecified.DEFAULT));
            return cipher.doFinal(data);
        }
        Cipher cipher = getCipher(upper.equals("RSA") ? "RSA/ECB/PKCS1Padding" : alg);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static Cipher getCipher(String transformation) throws GeneralSecurityException {
        try {
            return Cipher.getInstance(transformation, BC);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return Cipher.getInstance(transformation);
        }
    }
}
