// Stand-in for the crypto core library's key pair handler: PKCS#8 private keys, plain or password-encrypted.
// Password-based decryption (PBES2, PKCS#12 PBE, ...) is handed on to the JDK, then BouncyCastle.
package com.lordara.core.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public class INIHandlerKeyPair {

    /** 비밀번호로 암호화된 PKCS#8 (EncryptedPrivateKeyInfo, DER) 개인키를 복호화한다. */
    public static PrivateKey loadPrivateKey(byte[] encryptedKey, String password) throws GeneralSecurityException {
        EncryptedPrivateKeyInfo info;
        try {
            info = new EncryptedPrivateKeyInfo(encryptedKey);
        } catch (IOException e) {
            throw new InvalidKeyException("not an encrypted PKCS#8 private key: " + e.getMessage(), e);
        }
        String alg = info.getAlgName();
        if (alg.equals("PBES2") || alg.equals("1.2.840.113549.1.5.13")) {
            // JDK 는 PBES2 를 PRF 와 암호로 부른다 (예: PBEWithHmacSHA256AndAES_256): 그 이름은 파라미터가 안다.
            alg = info.getAlgParameters().toString();
        }
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray());
        try {
            return decrypt(info, alg, spec, null);
        } catch (NoSuchAlgorithmException e) {
            return decrypt(info, alg, spec, INICipher.BC);
        }
    }

    private static PrivateKey decrypt(EncryptedPrivateKeyInfo info, String alg, PBEKeySpec spec, Provider provider)
            throws GeneralSecurityException {
        SecretKeyFactory factory = provider == null
                ? SecretKeyFactory.getInstance(alg) : SecretKeyFactory.getInstance(alg, provider);
        Cipher cipher = provider == null ? Cipher.getInstance(alg) : Cipher.getInstance(alg, provider);
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec), info.getAlgParameters());
        return getPrivateKey(info.getKeySpec(cipher).getEncoded());
    }

    /** PKCS#8 (PrivateKeyInfo, DER) 인코딩에서 개인키를 만든다. 잘못된 인코딩이면 IllegalArgumentException. */
    public static PrivateKey getPrivateKey(byte[] pkcs8Der) {
        try {
            String oid = PrivateKeyInfo.getInstance(pkcs8Der).getPrivateKeyAlgorithm().getAlgorithm().getId();
            return KeyFactory.getInstance(oid, INICipher.BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8Der));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("not a PKCS#8 private key: " + e, e);
        }
    }
}
