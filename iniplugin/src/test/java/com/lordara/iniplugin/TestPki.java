/*
 * Builds a small set of test keys and certificates in a new temp directory, once per JVM. It makes
 * RSA key pairs, a self-issued CA certificate, a server certificate, and four client certificates
 * that all use clientKeys. It also writes a CRL that revokes one of them and the server private
 * key as a password-encrypted PKCS#8 DER file. get() creates the single shared instance under the
 * class lock, so the slow key generation runs only on the first call; later callers read the
 * public final fields. properties() writes a server settings file that points at the generated
 * key, CA and CRL files, and write() stores every file under dir.
 */
package com.lordara.iniplugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * 테스트용 PKI (테스트 전용): CA, 서버 키(비밀번호로 암호화한 PKCS#8 DER)와 인증서,
 * 클라이언트 인증서들, CA 의 CRL, 그리고 이들을 가리키는 설정 파일을 임시 폴더에 만든다.
 * 키 생성이 느리므로 한 JVM 에서 한 번만 만든다 (get()).
 */
public final class TestPki {

    /**
     * Serves both as the password that encrypts server.key and as the PrivateKeyPassword written
     * by properties(), so the two always match.
     */
    public static final String KEY_PASSWORD = "test-key-password";
    /**
     * Used as subject and issuer of the self-issued CA certificate, as issuer of every CA-signed
     * certificate, and as the CRL issuer.
     */
    public static final String CA_DN = "CN=Test CA, O=Lordara Test, C=KR";

    /**
     * Set only inside the synchronized get(); it stays null until the first call.
     */
    private static TestPki shared;

    public final File dir;
    public final KeyPair caKeys, serverKeys, clientKeys;
    public final X509Certificate caCert, serverCert;
    /** CA 가 발급한 정상, CRL 에 폐지된, 만료된 인증서와 다른 CA 가 발급한 인증서 (키는 모두 clientKeys) */
    public final X509Certificate goodCert, revokedCert, expiredCert, otherCaCert;
    /** 서버 개인키(암호화 PKCS#8 DER), CA 인증서(DER), CRL(DER) */
    public final File keyFile, caFile, crlFile;

    /**
     * Lazy singleton: the first call builds everything, and every later call returns the same
     * directory and objects.
     */
    public static synchronized TestPki get() throws Exception {
        if (shared == null) {
            shared = new TestPki();
        }
        return shared;
    }

    /**
     * The order matters: keys come first, then certificates, then files, because the CRL needs
     * revokedCert's serial and the key file needs serverKeys.
     */
    private TestPki() throws Exception {
        dir = Files.createTempDirectory("iniplugin-test").toFile();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        caKeys = gen.generateKeyPair();
        serverKeys = gen.generateKeyPair();
        clientKeys = gen.generateKeyPair();
        // Only the private half is kept; it signs otherCaCert, so that certificate's signature
        // does not verify against caCert.
        PrivateKey otherCa = gen.generateKeyPair().getPrivate();

        // day is a long (86,400,000 ms), so 365 * day = 31,536,000,000 ms is computed in long
        // arithmetic.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // The shared validity runs from one day before creation to 365 days after, so these
        // certificates are already valid when issued.
        Date from = new Date(now - day), to = new Date(now + 365 * day);
        // Serials 1 to 6 are distinct because the CRL identifies revoked certificates by serial
        // alone.
        caCert = issue(CA_DN, caKeys.getPublic(), CA_DN, caKeys.getPrivate(), 1, from, to);
        serverCert = issue("CN=Test Server", serverKeys.getPublic(), CA_DN, caKeys.getPrivate(), 2, from, to);
        goodCert = issue("CN=Good User", clientKeys.getPublic(), CA_DN, caKeys.getPrivate(), 3, from, to);
        revokedCert = issue("CN=Revoked User", clientKeys.getPublic(), CA_DN, caKeys.getPrivate(), 4, from, to);
        // The window runs from 30 days ago to 2 days ago, so this certificate has already expired
        // when it is made.
        expiredCert = issue("CN=Expired User", clientKeys.getPublic(), CA_DN, caKeys.getPrivate(), 5,
                new Date(now - 30 * day), new Date(now - 2 * day));
        // It has the same client key as goodCert but a different issuer name and signing key.
        otherCaCert = issue("CN=Other User", clientKeys.getPublic(), "CN=Other CA", otherCa, 6, from, to);

        // The file holds the encryptKey output, readable with KEY_PASSWORD.
        keyFile = write("server.key", encryptKey(serverKeys.getPrivate(), KEY_PASSWORD));
        caFile = write("ca.der", caCert.getEncoded());
        // thisUpdate is from and nextUpdate is to, matching the certificates' validity window.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(CA_DN), from);
        crl.setNextUpdate(to);
        // Only serial 4 (revokedCert) is listed, so goodCert, expiredCert and otherCaCert are not
        // revoked by this CRL.
        crl.addCRLEntry(revokedCert.getSerialNumber(), from, CRLReason.keyCompromise);
        // The CRL is signed with the CA private key using SHA256withRSA, like the certificates.
        crlFile = write("ca.crl", crl.build(signer(caKeys.getPrivate())).getEncoded());
    }

    /**
     * 서버 설정 파일을 만든다: 라이선스 경로, 개인키, CA 인증서, CRL, TimeDifference 에
     * extra 의 "키=값" 줄을 더한다.
     */
    public File properties(String name, String... extra) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The path points at dir/license.key; properties() does not create that file.
        sb.append("LicenseKeyPath=").append(new File(dir, "license.key").getPath()).append('\n');
        sb.append("PrivateKeyFile=").append(keyFile.getPath()).append('\n');
        sb.append("PrivateKeyPassword=").append(KEY_PASSWORD).append('\n');
        // The count 1 matches the single CACert.1 entry below.
        sb.append("CACertNum=1\n");
        sb.append("CACert.1=").append(caFile.getPath()).append('\n');
        sb.append("CRLname=").append(crlFile.getPath()).append('\n');
        // TimeCheckTest expects a timestamp 200000 ms old to be refused under this setting.
        sb.append("TimeDifference=100000\n");
        // Extra lines are appended after the defaults, for example "ReplayAttackCheck=1".
        for (String line : extra) {
            sb.append(line).append('\n');
        }
        // Writes UTF-8 text to dir/name, replacing any earlier file of the same name.
        return write(name, sb.toString().getBytes("UTF-8"));
    }

    /** 발급자 키로 서명한 인증서 (SHA256withRSA) */
    public static X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
            long serial, Date from, Date to) throws Exception {
        // The builder takes the issuer DN, serial, validity window, subject DN and the subject's
        // public key; issuerKey signs the result.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(serial), from, to, new X500Name(subject), key);
        return new JcaX509CertificateConverter().getCertificate(b.build(signer(issuerKey)));
    }

    /** 개인키를 비밀번호로 암호화한 PKCS#8 EncryptedPrivateKeyInfo (DER) */
    public static byte[] encryptKey(PrivateKey key, String password) throws Exception {
        // The same algorithm name selects both the cipher and the matching password key factory.
        String alg = "PBEWithSHA1AndDESede";
        byte[] salt = new byte[8];
        // A fresh random 8-byte salt is used on each call, so encrypting the same key twice gives
        // different bytes.
        new SecureRandom().nextBytes(salt);
        Cipher c = Cipher.getInstance(alg);
        c.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password.toCharArray())),
                new PBEParameterSpec(salt, 2048));
        // c.getParameters() carries the algorithm, salt and 2048 iterations into the
        // EncryptedPrivateKeyInfo, so a reader needs only the password to decrypt.
        return new EncryptedPrivateKeyInfo(c.getParameters(), c.doFinal(key.getEncoded())).getEncoded();
    }

    public File write(String name, byte[] data) throws IOException {
        // The file name is resolved inside dir; an existing file is overwritten.
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Every certificate and the CRL in this class are signed through this helper with
     * SHA256withRSA.
     */
    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }
}
