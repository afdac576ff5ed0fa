// Stand-in for the crypto core library's CRL helper: the certificate's CRL distribution point,
// fetching the CRL over http (HttpTransporter) or ldap (JNDI), and parsing it (CertificateFactory of the "Lordara" provider, as for every certificate and CRL of the core).
package com.lordara.core.x509;

import com.lordara.core.INISAFECore;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import com.lordara.core.wrapper.cpv.HttpTransporter;

public class X509CRLInfo {

    /** CRL Distribution Points 확장의 첫 URI. 없으면 null. */
    public static String getDistPoint(X509Certificate cert) throws Exception {
        byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (ext == null) {
            return null;
        }
        CRLDistPoint cdp = CRLDistPoint.getInstance(
                ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
        DistributionPoint[] points = cdp.getDistributionPoints();
        for (int i = 0; i < points.length; i++) {
            DistributionPointName dpn = points[i].getDistributionPoint();
            if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
            for (int j = 0; j < names.length; j++) {
                if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return names[j].getName().toString();
                }
            }
        }
        return null;
    }

    public static X509CRL parseCRL(byte[] data) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", INISAFECore.getLordaraProvider());
        return (X509CRL) cf.generateCRL(new ByteArrayInputStream(data));
    }

    /**
     * 배포지점의 CRL (DER). ldap://host[:port]/dn[?attribute] 은 JNDI 로 dn 항목의 attribute
     * (기본 certificateRevocationList;binary) 를 읽고, 그 밖의 URL 은 HTTP 로 받는다.
     */
    public static byte[] getCRLByte(String distPoint) throws Exception {
        if (!distPoint.toLowerCase().startsWith("ldap://")) {
            return new HttpTransporter(distPoint).getCRL().getEncoded();
        }
        int q = distPoint.indexOf('?');
        String attr = "certificateRevocationList;binary";
        if (q >= 0 && q + 1 < distPoint.length()) {
            int end = distPoint.indexOf('?', q + 1);
            attr = distPoint.substring(q + 1, end < 0 ? distPoint.length() : end);
        }
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, q < 0 ? distPoint : distPoint.substring(0, q));
        env.put("java.naming.ldap.attributes.binary", attr);
        DirContext ctx = new InitialDirContext(env);
        try {
            Attribute value = ctx.getAttributes("", new String[] { attr }).get(attr);
            if (value == null) {
                throw new IOException(attr + " not found at " + distPoint);
            }
            return (byte[]) value.get();
        } finally {
            ctx.close();
        }
    }

    public static byte[] getCRLByte(X509Certificate cert) throws Exception {
        return getCRLByte(getDistPoint(cert));
    }

    public static X509CRL getCRL(X509Certificate cert) throws Exception {
        return parseCRL(getCRLByte(cert));
    }
}
