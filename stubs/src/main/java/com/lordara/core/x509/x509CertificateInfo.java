// Stand-in for the crypto core library's certificate helper: loading certificates and CRLs (CertificateFactory of the "Lordara" provider, as for every certificate and CRL of the core),
// the certificate policy OID, and RFC 3280 / PKIX path validation (the JDK's PKIX CertPathBuilder, which validates the path it builds).
package com.lordara.core.x509;

import com.lordara.core.INISAFECore;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;

import com.lordara.core.exception.INICoreException;
import com.lordara.paccel.INISAFEPaccelClient;

/**
 * validate() 가 읽는 검증 설정 파일 (java.util.Properties 형식):
 * <pre>
 * # category 별로, 1 부터 번호를 매긴 인증서 파일 경로 (DER 또는 PEM)
 * &lt;category&gt;.TrustAnchor.1=/path/root-ca.der     신뢰하는 최상위 CA (하나 이상)
 * &lt;category&gt;.CACert.1=/path/sub-ca.der           경로 구성에 쓸 중간 CA (선택)
 * </pre>
 * 폐지 여부는 보지 않는다 (CRL 검사는 호출자의 몫).
 */
public class x509CertificateInfo {

    private String certOID;

    public static X509Certificate loadCertificate(InputStream in) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", INISAFECore.getLordaraProvider()).generateCertificate(in);
    }

    /** DER 또는 PEM. */
    public static X509Certificate loadCertificate(byte[] data) throws Exception {
        return loadCertificate(new ByteArrayInputStream(data));
    }

    public static X509Certificate loadCertificate(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            return loadCertificate(in);
        } finally {
            in.close();
        }
    }

    public static X509Certificate loadCertificateFromFile(String path) throws Exception {
        return loadCertificate(path);
    }

    public static X509CRL loadCertCRL(InputStream in) throws Exception {
        return (X509CRL) CertificateFactory.getInstance("X.509", INISAFECore.getLordaraProvider()).generateCRL(in);
    }

    public static String X509CertificateToPem(X509Certificate cert) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /** Certificate Policies 확장의 첫 정책 OID (점 표기). 없으면 null. */
    public static String getCertificatePolicy(X509Certificate cert) throws Exception {
        byte[] ext = cert.getExtensionValue(Extension.certificatePolicies.getId());
        if (ext == null) {
            return null;
        }
        CertificatePolicies policies = CertificatePolicies.getInstance(
                ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
        return policies.getPolicyInformation()[0].getPolicyIdentifier().getId();
    }

    /** 설정 파일의 category 신뢰 앵커로 인증서 경로를 구성해 PKIX 검증한다. 실패하면 false. */
    public static boolean validate(X509Certificate cert, String cpvPropertiesPath, String category)
            throws Exception {
        Properties prop = new Properties();
        InputStream in = new FileInputStream(cpvPropertiesPath);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        Set anchors = new HashSet();
        for (int i = 1; prop.getProperty(category + ".TrustAnchor." + i) != null; i++) {
            anchors.add(new TrustAnchor(loadCertificate(prop.getProperty(category + ".TrustAnchor." + i).trim()), null));
        }
        List certs = new ArrayList();
        certs.add(cert);
        for (int i = 1; prop.getProperty(category + ".CACert." + i) != null; i++) {
            certs.add(loadCertificate(prop.getProperty(category + ".CACert." + i).trim()));
        }
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(cert);
        PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
        params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs)));
        params.setRevocationEnabled(false);
        try {
            CertPathBuilder.getInstance("PKIX").build(params);
            return true;
        } catch (CertPathBuilderException e) {
            return false;
        }
    }

    /** HSM(nCipher) 연동 검증: HSM 이 없으므로 false (호출자가 HSMBackupMode 로 되돌아간다). */
    public static boolean validate(X509Certificate cert, String cpvPropertiesPath, String category,
            String nForceMode) throws Exception {
        return false;
    }

    /** 네트워크 HSM 연동 검증: HSM 이 없으므로 false. */
    public static boolean validate(X509Certificate cert, String cpvPropertiesPath, String category,
            String nForceMode, INISAFEPaccelClient paccel) throws Exception {
        return false;
    }

    /** 인증서 키가 HSM 에 있는지: HSM 이 없으므로 false. */
    public static boolean isHSMCert(X509Certificate cert) throws INICoreException {
        return false;
    }

    public x509CertificateInfo() {
    }

    /** 첫 정책 OID 를 찾아 기억한다. */
    public String getCertOID(X509Certificate cert) throws Exception {
        certOID = getCertificatePolicy(cert);
        return certOID;
    }

    /** 마지막으로 찾은 정책 OID. */
    public String getCertOID() {
        return certOID;
    }

    /** 인증서의 정책 OID 가 props 의 값 가운데 있는지. */
    public boolean checkOID(X509Certificate cert, Properties props) throws Exception {
        String oid = getCertOID(cert);
        return oid != null && props.containsValue(oid);
    }
}
