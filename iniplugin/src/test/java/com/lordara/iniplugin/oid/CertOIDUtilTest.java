/*
 * Tests the certificate policy OID checks in CertOIDUtil and CertOIDUtil_old. Each certificate is
 * a self-signed EC certificate built for the call, with one OID in its certificate-policies
 * extension. The tests cover the shipped valid-OID list and a list given as a file or Properties,
 * which then is the only accepted list. They also cover the OIDException thrown for a missing
 * file, and the mapping of an OID to an issuer constant by prefix and to a user class by exact
 * match. Temporary OID files come from the TemporaryFolder rule.
 */
package com.lordara.iniplugin.oid;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertOIDUtilTest {

  /**
   * This OID is in the shipped valid list, and the test expects it to map to ConstDef.KICA and
   * ConstDef.PERSONAL.
   */
  private static final String PERSONAL_OID = "1.2.410.200004.5.2.1.2";
  /**
   * This OID is used as the only entry of the given list and maps to ConstDef.TRADESIGN.
   */
  private static final String CORPORATE_OID = "1.2.410.200012.1.1.3";

  /**
   * A new folder is created for each test and deleted after it.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** 인증서 정책 확장에 oid 하나를 담은 자체 서명 인증서 */
  private static X509Certificate cert(String oid) throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
    kpg.initialize(256);
    KeyPair kp = kpg.generateKeyPair();
    X500Name dn = new X500Name("CN=oid test");
    long now = System.currentTimeMillis();
    // Subject and issuer are the same DN, so the certificate is self-signed; it is valid from one
    // minute before now to one hour after.
    X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE,
        new Date(now - 60000L), new Date(now + 3600000L), dn, kp.getPublic());
    // The extension is non-critical and holds exactly one PolicyInformation.
    b.addExtension(Extension.certificatePolicies, false,
        new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(oid))));
    return new JcaX509CertificateConverter().getCertificate(
        b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
  }

  /**
   * Writes one Valid_CertPolicyID.1 entry, in the same key form the Properties-based tests use.
   */
  private File oidFile(String oid) throws Exception {
    File f = tmp.newFile();
    FileWriter w = new FileWriter(f);
    w.write("Valid_CertPolicyID.1=" + oid + "\n");
    w.close();
    return f;
  }

  /** 기본 jCERTOID.properties 로 정책 OID 를 확인하고 발급사와 사용자 구분을 찾는다 */
  @Test
  public void checksPolicyOidWithShippedProperties() throws Exception {
    // The no-argument constructor uses the shipped list.
    CertOIDUtil util = new CertOIDUtil();

    assertTrue(util.checkOID(cert(PERSONAL_OID)));
    // getCertOID is expected to return the OID that the preceding checkOID accepted.
    assertEquals(PERSONAL_OID, util.getCertOID());
    assertEquals(ConstDef.KICA, util.getCertIssuer(util.getCertOID()));
    assertEquals(ConstDef.PERSONAL, util.getCertOU(util.getCertOID()));

    // An OID that is not in the list is refused.
    assertFalse(util.checkOID(cert("1.2.3.4")));
    // getCertPolicyOID returns the certificate's policy OIDs whether they are valid or not.
    assertEquals(PERSONAL_OID, util.getCertPolicyOID(cert(PERSONAL_OID)).get(0));
  }

  /** 파일이나 Properties 로 만들면 그 목록만 유효하다 (CertOIDUtil_old 는 x509CertificateInfo.checkOID 로) */
  @Test
  public void givenListReplacesShippedOne() throws Exception {
    String path = oidFile(CORPORATE_OID).getPath();
    Properties props = new Properties();
    props.setProperty("Valid_CertPolicyID.1", CORPORATE_OID);
    X509Certificate corporate = cert(CORPORATE_OID);
    X509Certificate personal = cert(PERSONAL_OID);

    CertOIDUtil fromFile = new CertOIDUtil(path);
    assertTrue(fromFile.checkOID(corporate));
    // PERSONAL_OID is accepted by the shipped list but refused here, so the file replaces that
    // list rather than adding to it.
    assertFalse(fromFile.checkOID(personal));
    assertTrue(new CertOIDUtil(props).checkOID(corporate));

    // The old class gets the same checks with the same file and Properties.
    CertOIDUtil_old old = new CertOIDUtil_old(path);
    assertTrue(old.checkOID(corporate));
    assertFalse(old.checkOID(personal));
    assertTrue(new CertOIDUtil_old(props).checkOID(corporate));
  }

  @Test
  public void missingFileEndsInOIDException() {
    // This file is never created.
    String path = new File(tmp.getRoot(), "none.properties").getPath();
    try {
      new CertOIDUtil(path);
      fail();
    } catch (OIDException expected) {
    }
    try {
      new CertOIDUtil_old(path);
      fail();
    } catch (OIDException expected) {
    }
  }

  /** 발급사는 OID 앞부분으로, 사용자 구분은 같은 OID 로만 찾는다 */
  @Test
  public void issuerByPrefixAndUserClassByExactOid() throws Exception {
    // With an empty list, the issuer and user class lookups still answer, so they do not depend on
    // the valid list.
    CertOIDUtil util = new CertOIDUtil(new Properties());

    assertEquals(ConstDef.SIGNKOREA, util.getCertIssuer("1.2.410.200004.5.1.1.7"));
    assertEquals(ConstDef.YESSIGN, util.getCertIssuer("1.2.410.200005.1.1.5"));
    assertEquals(ConstDef.NCA, util.getCertIssuer("1.2.410.200004.5.3.1.2"));
    assertEquals(ConstDef.CROSSCERT, util.getCertIssuer("1.2.410.200004.5.4.1.2"));
    assertEquals(ConstDef.TRADESIGN, util.getCertIssuer(CORPORATE_OID));
    // An OID with no known prefix gives null.
    assertNull(util.getCertIssuer("1.2.3.4"));

    // This OID begins with CORPORATE_OID but is not equal to it, so the user class lookup gives 0.
    assertEquals(0, util.getCertOU(CORPORATE_OID + ".9"));
  }
}
