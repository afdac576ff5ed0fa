/*
 * Runs CheckCRL end to end against certificates and CRLs it builds itself: setUp makes one
 * self-signed CA, a CRL that revokes serial 2, and a local HTTP server that serves it. Each test
 * issues a user certificate whose distribution point is an HTTP or LDAP URL. It then checks that
 * certificate through CheckCRL.main, capturing standard output, or through isValid on an instance.
 * One signer, one user key pair and the HTTP server are shared by all tests, so every published
 * path must be distinct, because createContext refuses a path it already has. Where init stops at
 * the missing licence, private fields of CheckCRL are filled by reflection.
 */
package com.lordara.iniplugin.crl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.iniplugin.crl.exception.CertificatePolicyException;
import com.lordara.iniplugin.crl.exception.LicenseException;
import com.lordara.iniplugin.crl.exception.ValidCANotFoundException;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/** CheckCRL 을 사용자가 쓰는 대로 (main, init, isValid) 돌린다. CA, 인증서, CRL 은 여기서 만든다. */
public class CheckCRLTest {

    /**
     * A class-level rule, so the folder lasts across all tests and holds the certificate files,
     * the licence path and the CRL caches.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static final X500Name CA_DN = new X500Name("C=KR,O=TestOrg,CN=Test CA");
    static final String POLICY = "1.2.410.999.1.1";
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. The long literal keeps products
     * such as 30 * DAY (2,592,000,000) from overflowing int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Serial 1 is never listed on the CRL, while serial 2 is the only entry setUp revokes.
     */
    static final BigInteger GOOD = BigInteger.valueOf(1), REVOKED = BigInteger.valueOf(2);

    /**
     * Every user certificate carries the same public key, so issued certificates differ only in
     * serial, subject, issuer name and dates.
     */
    static KeyPair caKeys, userKeys;
    /**
     * Signs the CA certificate, every CRL and every user certificate with the CA private key,
     * including those issued under other issuer names.
     */
    static ContentSigner signer;
    static X509Certificate ca;
    /**
     * DER bytes of the CRL that revokes serial 2; tests compare written cache and output files
     * against it byte for byte.
     */
    static byte[] crl;
    static HttpServer http;
    /**
     * URL of that CRL on the local server, used as the distribution point of most issued
     * certificates.
     */
    static String httpPoint;

    @BeforeClass
    public static void setUp() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        caKeys = kpg.generateKeyPair();
        userKeys = kpg.generateKeyPair();
        signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
        Date now = new Date();
        // The CA is valid from one day ago to 30 days ahead and carries serial 10. It is
        // self-issued, with subject equal to issuer.
        JcaX509v3CertificateBuilder cab = new JcaX509v3CertificateBuilder(CA_DN, BigInteger.TEN,
                new Date(now.getTime() - DAY), new Date(now.getTime() + 30 * DAY), CA_DN, caKeys.getPublic());
        // Critical basicConstraints with cA set to true, which marks the certificate as a CA.
        cab.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        ca = new JcaX509CertificateConverter().getCertificate(cab.build(signer));

        // Issued now with the next update one day later, so the CRL stays current for the whole
        // run.
        X509v2CRLBuilder crlb = new X509v2CRLBuilder(CA_DN, now);
        crlb.setNextUpdate(new Date(now.getTime() + DAY));
        crlb.addCRLEntry(REVOKED, now, CRLReason.keyCompromise);
        crl = crlb.build(signer).getEncoded();

        // Port 0 lets the system pick a free port, and publish reads the chosen port back from
        // getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.start();
        httpPoint = publish(crl, "/crl/ca.crl");
    }

    @AfterClass
    public static void tearDown() {
        http.stop(0);
    }

    /**
     * Overload for certificates issued under the test CA's own name.
     */
    static X509Certificate issue(BigInteger serial, long notAfterFromNow, String distPoint) throws Exception {
        return issue(CA_DN, serial, notAfterFromNow, distPoint);
    }

    static X509Certificate issue(X500Name issuer, BigInteger serial, long notAfterFromNow, String distPoint)
            throws Exception {
        // notBefore is two days back. With notAfterFromNow = -DAY the window ended a day ago and
        // the certificate is expired; with DAY the window spans three days.
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial, new Date(now - 2 * DAY),
                new Date(now + notAfterFromNow), new X500Name("C=KR,O=TestOrg,CN=user" + serial), userKeys.getPublic());
        // Sets one URI distribution point, then a non-critical certificatePolicies extension with
        // POLICY, the OID that the caTable check compares against.
        GeneralNames uri = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, distPoint));
        b.addExtension(Extension.cRLDistributionPoints, false,
                new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(uri), null, null) }));
        b.addExtension(Extension.certificatePolicies, false,
                new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        return new JcaX509CertificateConverter().getCertificate(b.build(signer));
    }

    /** issuer 이름으로 서명한 빈 CRL 을 path 에 올리고 그 배포지점을 돌려준다. */
    static String serve(X500Name issuer, String path) throws Exception {
        // An empty CRL, so a certificate pointing here has no revoked entry to match.
        X509v2CRLBuilder crlb = new X509v2CRLBuilder(issuer, new Date());
        crlb.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
        return publish(crlb.build(signer).getEncoded(), path);
    }

    /** data 를 path 에 올리고 그 배포지점을 돌려준다. */
    static String publish(byte[] data, String path) {
        // Each request receives the whole array with status 200 and its exact length as the
        // content length.
        http.createContext(path, ex -> {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    static String write(X509Certificate cert) throws Exception {
        // newFile creates a uniquely named file on each call, so one test can write several
        // certificates.
        File f = tmp.newFile();
        Files.write(f.toPath(), cert.getEncoded());
        return f.getPath();
    }

    /** CheckCRL.main 을 돌려 표준 출력을 돌려준다. */
    static String run(String... args) throws Exception {
        // Swaps System.out for a UTF-8 buffer and restores it in finally. An exception from main,
        // which several tests expect, still leaves the console restored.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            CheckCRL.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void validRevokedAndExpiredOverHttp() throws Exception {
        // Serial 1 must print valid and serial 2 revoked. An already expired certificate must make
        // main throw rather than print a verdict.
        assertTrue(run(write(issue(GOOD, DAY, httpPoint))).contains("##### valid #####"));
        assertTrue(run(write(issue(REVOKED, DAY, httpPoint))).contains("##### revoked #####"));
        try {
            run(write(issue(BigInteger.valueOf(3), -DAY, httpPoint)));
            fail("expired certificate accepted");
        } catch (CertificateExpiredException expected) {
        }
    }

    @Test
    public void writesTheFetchedCrl() throws Exception {
        File out = new File(tmp.getRoot(), "out.crl");
        // Passes a second argument as the output path and expects the file written there to equal
        // the served CRL.
        assertTrue(run(write(issue(GOOD, DAY, httpPoint)), out.getPath()).contains("##### valid #####"));
        assertArrayEquals(crl, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void licenceRefusedThenCacheOidListAndPathValidation() throws Exception {
        // Backslashes become slashes because Properties.load reads a backslash as an escape, which
        // would mangle Windows paths in the trust anchor entry.
        File caFile = new File(write(ca));
        File cpv = tmp.newFile("cpv.properties");
        Files.write(cpv.toPath(), ("test.TrustAnchor.1=" + caFile.getPath().replace('\\', '/')).getBytes("UTF-8"));
        Properties prop = new Properties();
        // license.key is never created, so init must throw LicenseException. The other settings
        // ask for validity and path checks against the test CA as trust anchor.
        prop.setProperty("LicenseKeyPath", new File(tmp.getRoot(), "license.key").getPath());
        prop.setProperty("checkValidity", "yes");
        prop.setProperty("Rfc3280Mode", "1");
        prop.setProperty("CertValidatorPropertiesPath", cpv.getPath());
        prop.setProperty("CertValidatorCategory", "test");
        CheckCRL checker = new CheckCRL();
        try {
            checker.init(prop);
            fail("licence check passed");
        } catch (LicenseException expected) {
        }

        // 검사를 통과했다면 init 이 설정했을 값들 (테스트 전용)
        File crlDir = tmp.newFolder("crlcache");
        // caTable is keyed by TestOrg, the O= value of CA_DN, and lists the policy OIDs that CA
        // may use.
        Vector oids = new Vector();
        oids.addElement(POLICY);
        Hashtable caTable = new Hashtable();
        caTable.put("TestOrg", oids);
        set(checker, "crlDir", crlDir.getPath());
        set(checker, "caTable", caTable);
        set(checker, "oidCheck", "true");

        // The good serial passes, and its CRL is expected in the cache under TestOrg/crl, followed
        // by the distribution point path with .crl appended.
        assertTrue(checker.isValid(issue(GOOD, DAY, httpPoint)));
        assertArrayEquals(crl, Files.readAllBytes(new File(crlDir, "TestOrg/crl/crl/ca.crl.crl").toPath()));
        assertFalse(checker.isValid(issue(REVOKED, DAY, httpPoint)));

        // The Hashtable holds this same Vector, so replacing its only OID changes the checker's
        // list, and the same kind of certificate must now fail the policy check.
        oids.setElementAt("1.2.3.4", 0);
        try {
            checker.isValid(issue(GOOD, DAY, httpPoint));
            fail("policy OID outside the CA's list accepted");
        } catch (CertificatePolicyException expected) {
        }
    }

    @Test
    public void crlOfAnotherIssuerIsRefused() throws Exception {
        // 배포지점이 다른 CA 의 CRL 을 내주면 그 CRL 로는 판단하지 않는다
        try {
            // The certificate names Other CA as issuer, but its distribution point serves the Test
            // CA CRL, so no verdict may come from it.
            run(write(issue(new X500Name("C=KR,O=TestOrg,CN=Other CA"), GOOD, DAY, httpPoint)));
            fail("CRL of another issuer accepted");
        } catch (ValidCANotFoundException expected) {
        }
    }

    @Test
    public void issuerWithOrganizationLast() throws Exception {
        // Same attributes as CA_DN in a different order, with O last. Its CRL is served under its
        // own path with a matching issuer name.
        X500Name oLast = new X500Name("C=KR,CN=Test CA,O=TestOrg");
        assertTrue(run(write(issue(oLast, GOOD, DAY, serve(oLast, "/crl/olast.crl")))).contains("##### valid #####"));
    }

    @Test
    public void issuerWithoutOrganizationIsCachedUnderCrlDir() throws Exception {
        X500Name noOrg = new X500Name("C=KR,CN=Test CA");
        File crlDir = tmp.newFolder("noorgcache");
        // init is not called; crlDir is the only field set before isValid.
        CheckCRL checker = new CheckCRL();
        set(checker, "crlDir", crlDir.getPath());
        assertTrue(checker.isValid(issue(noOrg, GOOD, DAY, serve(noOrg, "/crl/noorg.crl"))));
        // O= 가 없으면 CA 이름 폴더 없이 crl 폴더에 둔다
        assertTrue(new File(crlDir, "crl/crl/noorg.crl.crl").isFile());
    }

    @Test
    public void settingsWithoutRfc3280ModeAndCheckValidityInCapitals() throws Exception {
        // Only the licence path is set before init fails. The later checkValidity=Yes must still
        // take effect, so the test expects the checker to read these Properties at check time and
        // to accept Yes with a capital letter.
        Properties prop = new Properties();
        prop.setProperty("LicenseKeyPath", new File(tmp.getRoot(), "license.key").getPath());
        CheckCRL checker = new CheckCRL();
        try {
            checker.init(prop);
            fail("licence check passed");
        } catch (LicenseException expected) {
        }
        // Rfc3280Mode 가 없으면 경로 검증은 하지 않는다
        assertTrue(checker.isValid(issue(GOOD, DAY, httpPoint)));

        prop.setProperty("checkValidity", "Yes");
        try {
            checker.isValid(issue(BigInteger.valueOf(3), -DAY, httpPoint));
            fail("expired certificate accepted with checkValidity=Yes");
        } catch (CertificateExpiredException expected) {
        }
    }

    @Test
    public void ldapDistributionPoint() throws Exception {
        // An in-memory directory on a free loopback port. Setting the schema to null turns off
        // schema checking, so the cRLDistributionPoint entry and the ;binary attribute are
        // accepted.
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=TestOrg,c=KR");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        cfg.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add(new Entry("o=TestOrg,c=KR", new Attribute("objectClass", "organization"), new Attribute("o", "TestOrg")));
        ldap.add(new Entry("cn=TestCA,o=TestOrg,c=KR", new Attribute("objectClass", "cRLDistributionPoint"),
                new Attribute("cn", "TestCA"), new Attribute("certificateRevocationList;binary", crl)));
        ldap.startListening();
        try {
            // The LDAP URL names the entry DN and, after ?, the attribute to read. The stored CRL
            // revokes serial 2, so that certificate must come back revoked.
            String point = "ldap://127.0.0.1:" + ldap.getListenPort()
                    + "/cn=TestCA,o=TestOrg,c=KR?certificateRevocationList;binary";
            assertTrue(run(write(issue(REVOKED, DAY, point))).contains("##### revoked #####"));
        } finally {
            // shutDown(true) also closes open connections, and it sits in finally so the listener
            // stops even when the assertion fails.
            ldap.shutDown(true);
        }
    }

    /**
     * Writes a private CheckCRL field by reflection; a misspelled name throws NoSuchFieldException
     * and fails the test.
     */
    static void set(Object target, String name, Object value) throws Exception {
        Field f = CheckCRL.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
