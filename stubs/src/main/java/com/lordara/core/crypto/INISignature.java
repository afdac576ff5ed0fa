// Stand-in for the crypto core library's signature facade. Hands on to BouncyCastle, then the JDK.
// The provider names that callers pass ("Lordara", "nCipherKM") are not looked up. KCDSA is not available.
package com.lordara.core.crypto;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

public class INISignature {

    /** sigAlg (JCA 이름, 예: "SHA1withRSA") 로 서명한다. */
    public byte[] doSign(PrivateKey key, byte[] data, String sigAlg) throws GeneralSecurityException {
        Signature signature = getSignature(sigAlg);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /** sigAlg (JCA 이름, 예: cert.getSigAlgName()) 로 서명을 검증한다. */
    public boolean doVerify(PublicKey key, byte[] data, String sigAlg, String provider, byte[] sig)
            throws GeneralSecurityException {
        return doVerify(key, data, sigAlg, sig);
    }

    public boolean doVerify(PublicKey key, byte[] data, String sigAlg, byte[] sig) throws GeneralSecurityException {
        return verify(getSignature(sigAlg), key, data, sig);
    }

    /**
     * 프로토콜 이름으로 검증한다. "RSA15" 는 &lt;hash&gt;withRSA (PKCS#1 v1.5),
     * "PSS" 는 RSASSA-PSS (다이제스트와 MGF1 모두 hashAlg, salt 길이는 다이제스트 길이).
     */
    public boolean doVerify(PublicKey key, String hashAlg, byte[] data, String sigAlg, String provider, byte[] sig)
            throws GeneralSecurityException {
        if (sigAlg.equalsIgnoreCase("RSA15")) {
            return doVerify(key, data, hashAlg.replace("-", "") + "withRSA", sig);
        }
        if (sigAlg.equalsIgnoreCase("PSS")) {
            String hash = INIMessageDigest.toJcaName(hashAlg);
            int saltLength = new INIMessageDigest().doDigest(new byte[0], hashAlg).length;
            Signature signature = getSignature("RSASSA-PSS");
            signature.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), saltLength, 1));
            return verify(signature, key, data, sig);
        }
        throw new NoSuchAlgorithmException("not supported: " + sigAlg + " with " + hashAlg);
    }

    /** KCDSA 서명 검증: 이 stand-in 에는 KCDSA 가 없다. */
    public boolean KCDSASignVerify(PublicKey key, byte[] data, byte[] sig) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("KCDSA is not available");
    }

    private static boolean verify(Signature signature, PublicKey key, byte[] data, byte[] sig)
            throws GeneralSecurityException {
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    private static Signature getSignature(String sigAlg) throws NoSuchAlgorithmException {
        try {
            return Signature.getInstance(sigAlg, INICipher.BC);
        } catch (NoSuchAlgorithmException e) {
            return Signature.getInstance(sigAlg);
        }
    }
}
