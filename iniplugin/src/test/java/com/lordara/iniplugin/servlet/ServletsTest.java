package com.lordara.iniplugin.servlet;

import static org.junit.Assert.*;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.wrapper.crypto.SecretKey;
import com.lordara.iniplugin.Nonce;
import com.lordara.iniplugin.servlet.cert.CertPropertiesLoader;
import com.lordara.iniplugin.servlet.cert.ServerCert;
import com.lordara.iniplugin.servlet.http.IniHttpServlet;
import com.lordara.iniplugin.servlet.http.IniHttpServletRequest;
import com.lordara.iniplugin.servlet.http.IniHttpServletResponse;
import com.lordara.iniplugin.servlet.jsp.IniJspWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.jsp.JspWriter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IniHttpServlet 과 그 writer, Nonce/시간/인증서 서블릿을 Jetty 에서 옛 프로토콜 클라이언트로 부른다. */
public class ServletsTest {

  /**
   * A class-level rule keeps the files for the whole class, because the running servlets read them
   * during every test.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static final String CA_DN = "CN=Test Root CA,O=Example,C=KR";
  /**
   * SEED is the DataEncryptAlg of seed.properties and also the client cipher used with /seed.
   */
  static final String SEED = "SEED/CBC/PKCS5Padding";
  static Server server;
  static String base;
  static File seedProps;
  static X509Certificate serverCert, caCert, clientCert, revokedCert, foreignCert;
  static KeyPair clientKp;
  /**
   * The session listener fills this map on server threads while the test thread reads it, hence a
   * concurrent map keyed by attribute name.
   */
  static final Map<String, String> sessionNonces = new ConcurrentHashMap<String, String>();

  /** 예제와 같은 IniHttpServlet 하위 클래스: 복호화한 값을 평문으로, 표시한 영역은 IniPrintWriter 로 암호화해 답한다 */
  static class EchoServlet extends IniHttpServlet {
    /**
     * If IniPluginInit fails, the reply is 403 with just the exception's simple name, and the
     * tests compare the body against that name exactly.
     */
    public void doIniPost(IniHttpServletRequest request, IniHttpServletResponse response)
        throws ServletException, IOException {
      try {
        request.IniPluginInit();
      } catch (Exception e) {
        response.setStatus(403);
        response.getWriter().print(e.getClass().getSimpleName());
        return;
      }
      IniPrintWriter out = response.getIniPrintWriter();
      try {
        out.println("name=" + request.getParameter("name"));
        // The file line is written only when the request carried filedata, and the file is looked
        // up by its field name "doc".
        if (request.getParameter("filedata") != null)
          out.println("file=" + new String(request.getFileData("doc")));
        // The plain value is encrypted again with the session key, so the client can check it by
        // decrypting with its own key.
        out.println("enc=" + request.Encrypt(request.getParameter("name")));
        // Only a vf=1 request carries a client certificate, so only those replies get a cert line.
        if (request.isClientAuth())
          out.println("cert=" + request.getClientCertificate().getSubjectX500Principal().getName());
      } catch (Exception e) {
        throw new ServletException(e);
      }
      // Only the text between the markers is encrypted by the writer; "before" and "after" stay
      // plain around the script.
      out.print("before<!---BEGIN_ENC--->secret " + request.getParameter("name") + "<!---END_ENC--->after");
      // close flushes the writer's output into the response.
      out.close();
    }
  }

  /**
   * Validity runs from one hour before now to one day after, and the certificate is signed with
   * SHA1withRSA by the given key.
   */
  static X509Certificate issue(String subject, PublicKey pub, String issuer, PrivateKey signer, long serial)
      throws Exception {
    long now = System.currentTimeMillis();
    return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer),
        BigInteger.valueOf(serial), new Date(now - 3600000L), new Date(now + 86400000L), new X500Name(subject), pub)
        .build(new JcaContentSignerBuilder("SHA1withRSA").build(signer)));
  }

  /**
   * Produces PEM with 64-character lines, the same form as OldProtocolClient's cc field.
   */
  static String pem(X509Certificate cert) throws Exception {
    return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
        + "\n-----END CERTIFICATE-----\n";
  }

  static File write(String name, byte[] data) throws Exception {
    File f = new File(tmp.getRoot(), name);
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
    return f;
  }

  /**
   * Takes alternating key/value arguments and writes them through Properties.store, so special
   * characters are escaped the way Properties.load expects.
   */
  static File properties(String name, String... keyValues) throws Exception {
    Properties p = new Properties();
    for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
    File f = new File(tmp.getRoot(), name);
    FileOutputStream out = new FileOutputStream(f);
    p.store(out, null);
    out.close();
    return f;
  }

  @BeforeClass
  public static void start() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(1024);
    KeyPair caKp = kpg.generateKeyPair(), serverKp = kpg.generateKeyPair(), foreignKp = kpg.generateKeyPair();
    clientKp = kpg.generateKeyPair();
    // The CA certificate is self-issued and has serial 1.
    caCert = issue(CA_DN, caKp.getPublic(), CA_DN, caKp.getPrivate(), 1);
    serverCert = issue("CN=server", serverKp.getPublic(), CA_DN, caKp.getPrivate(), 2);
    clientCert = issue("CN=Hong Gildong,O=Example,C=KR", clientKp.getPublic(), CA_DN, caKp.getPrivate(), 3);
    revokedCert = issue("CN=Revoked,O=Example,C=KR", clientKp.getPublic(), CA_DN, caKp.getPrivate(), 4);
    // This copy has the subject, serial 3 and public key of clientCert but is signed by the
    // foreign key, so only the signature check can tell them apart.
    foreignCert = issue("CN=Hong Gildong,O=Example,C=KR", clientKp.getPublic(), "CN=Foreign CA",
        foreignKp.getPrivate(), 3);
    // The CRL's thisUpdate is the current time, and it sets no nextUpdate.
    X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(CA_DN), new Date());
    // Serial 4 is revokedCert; the last argument is the numeric reason code 1.
    crl.addCRLEntry(BigInteger.valueOf(4), new Date(), 1);
    File crlFile = write("ca.crl", new JcaX509CRLConverter().getCRL(
        crl.build(new JcaContentSignerBuilder("SHA1withRSA").build(caKp.getPrivate()))).getEncoded());
    // 서버 개인키: 비밀번호로 암호화한 PKCS#8 (DER)
    SecretKeyFactory pbe = SecretKeyFactory.getInstance("PBEWithSHA1AndDESede");
    // Password "secret", the 8-byte salt "saltsalt" and 1000 iterations; the password must match
    // PrivateKeyPassword in common.
    Cipher c = Cipher.getInstance("PBEWithSHA1AndDESede");
    c.init(Cipher.ENCRYPT_MODE, pbe.generateSecret(new PBEKeySpec("secret".toCharArray())),
        new PBEParameterSpec("saltsalt".getBytes(), 1000));
    File keyFile = write("server.key",
        new EncryptedPrivateKeyInfo(c.getParameters(), c.doFinal(serverKp.getPrivate().getEncoded())).getEncoded());
    // The CA certificate is written as PEM text, while TestPki writes DER.
    File caFile = write("ca.pem", pem(caCert).getBytes());
    // TimeDifference is 300 here; the refusal test's vd value of now() - 3600 is meant to fall
    // outside this window.
    String[] common = { "PrivateKeyFile", keyFile.getPath(), "PrivateKeyPassword", "secret", "CRLname",
        crlFile.getPath(), "CACertNum", "1", "CACert.1", caFile.getPath(), "TimeDifference", "300",
        "INIplugin.js", "/plugin/INIplugin.js" };
    // No DataEncryptAlg is set here, and decryptsRc4FormAndFile expects /rc4 to work with an RC4
    // client.
    File rc4Props = properties("rc4.properties", common);
    seedProps = properties("seed.properties", common);
    Properties p = new Properties();
    // The saved file is loaded back, DataEncryptAlg is added, and it is stored again, so
    // seed.properties differs from rc4.properties in that one key.
    p.load(new java.io.FileInputStream(seedProps));
    p.setProperty("DataEncryptAlg", SEED);
    p.store(new FileOutputStream(seedProps), null);
    // SCert holds a whole script statement with the PEM line breaks removed. CACertName.1 sets the
    // variable name realTestCA that ServerCert writes for the CA.
    File certProps = properties("cert.properties", "SCert",
        "var SCert='" + pem(serverCert).replaceAll("\n", "") + "';", "CACertNum", "1",
        "CACertName.1", "realTestCA", "CACert.1", caFile.getPath());

    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; the real port is read only after start.
    connector.setPort(0);
    server.addConnector(connector);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/");
    // CertPropertiesLoader takes the certificate settings path from this context parameter.
    ctx.setInitParameter("cert_properties_path", certProps.getPath());
    ctx.addEventListener(new CertPropertiesLoader());
    ctx.addEventListener(new HttpSessionAttributeListener() {
      public void attributeAdded(HttpSessionBindingEvent e) {
        // Every session attribute added in this context is cast to Nonce, and its value is stored
        // under the attribute name.
        sessionNonces.put(e.getName(), ((Nonce) e.getValue()).getValue());
      }
      public void attributeRemoved(HttpSessionBindingEvent e) { }
      public void attributeReplaced(HttpSessionBindingEvent e) { }
    });
    ServletHolder rc4 = new ServletHolder(new EchoServlet());
    rc4.setInitParameter("IniPluginPropertiesFilePath", rc4Props.getPath());
    ctx.addServlet(rc4, "/rc4");
    ServletHolder seed = new ServletHolder(new EchoServlet());
    seed.setInitParameter("IniPluginPropertiesFilePath", seedProps.getPath());
    ctx.addServlet(seed, "/seed");
    // These three servlets are registered by class, so Jetty creates them itself.
    ctx.addServlet(RandomGenerator.class, "/RandomGenerator");
    ctx.addServlet(TimeGenerator.class, "/TimeGenerator");
    ctx.addServlet(ServerCert.class, "/ServerCert");
    server.setHandler(ctx);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    if (server != null) server.stop();
  }

  /**
   * Whole seconds, the unit the tests pass as the vd time.
   */
  static long now() {
    return System.currentTimeMillis() / 1000;
  }

  /** RC4, vf 0: 평문 값, 파일 내용, 그리고 세션키로 Encrypt 한 값을 클라이언트가 푼다 */
  @Test
  public void decryptsRc4FormAndFile() throws Exception {
    OldProtocolClient client = new OldProtocolClient(serverCert, "RC4");
    // The form is already URL-encoded, so the server should decode "Hong+Gildong+%26+co" to "Hong
    // Gildong & co".
    String body = client.post(base + "/rc4", client.iniPluginData("name=Hong+Gildong+%26+co"),
        client.fileData("doc", "a.txt", "file body".getBytes()));
    assertEquals(body, 200, client.status);
    assertTrue(body, body.startsWith("name=Hong Gildong & co\n"));
    assertTrue(body, body.contains("\nfile=file body\n"));
    // The text after "enc=" up to the line end is base64 that only this client's session key
    // decrypts.
    assertEquals("Hong Gildong & co", client.decrypt(body.split("enc=")[1].split("\n")[0]));
  }

  /** SEED, vf 1: vd 시간, CA, CRL, 서명 sg 를 확인한 클라이언트 인증서 */
  @Test
  public void authenticatesClientCertificateWithSeed() throws Exception {
    OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
    String form = "name=Hong";
    String body = client.post(base + "/seed",
        client.iniPluginData(form, clientKp.getPrivate(), clientCert, now(), form.getBytes()), null);
    assertEquals(body, 200, client.status);
    assertTrue(body, body.startsWith("name=Hong\n"));
    // The test expects the subject in the order getName returns, C=KR,O=Example,CN=Hong Gildong,
    // which is the reverse of how it was written.
    assertTrue(body, body.contains("cert=C=KR,O=Example,CN=Hong Gildong\n"));
  }

  /** 폐지된 인증서, 다른 CA 의 인증서, 지난 vd, 다른 데이터의 서명은 거부된다 */
  @Test
  public void refusesRevokedForeignExpiredOrForgedClient() throws Exception {
    String form = "name=Hong";
    // Each row gives the certificate, the vd seconds, the signed data and the expected exception
    // name. Serial 4 is on the CRL; the foreign copy's signature fails against the CA; now() -
    // 3600 is older than TimeDifference 300; "name=Kim" differs from the form sent.
    Object[][] cases = {
        { revokedCert, now(), form, "ClientCertRevokedException" },
        { foreignCert, now(), form, "SignatureVerifyException" },
        { clientCert, now() - 3600, form, "ExpiredVerifyDataException" },
        { clientCert, now(), "name=Kim", "SignDataException" } };
    for (Object[] t : cases) {
      // A new client for each case gives each request its own session key.
      OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
      String body = client.post(base + "/seed", client.iniPluginData(form, clientKp.getPrivate(),
          (X509Certificate) t[0], (Long) t[1], ((String) t[2]).getBytes()), null);
      assertEquals(body, 403, client.status);
      assertEquals(t[3], body);
    }
  }

  /** INIpluginData 가 없는 요청은 ClientRequestNotFoundException 으로 거부된다 */
  @Test
  public void refusesRequestWithoutPluginData() throws Exception {
    HttpURLConnection con = (HttpURLConnection) new URL(base + "/rc4").openConnection();
    con.setDoOutput(true);
    // Writing the body turns the request into a POST that has no INIpluginData parameter.
    con.getOutputStream().write("name=Lee".getBytes());
    assertEquals(403, con.getResponseCode());
    assertEquals("ClientRequestNotFoundException", OldProtocolClient.read(con));
  }

  /** 풀리지 않는 올린 파일은 빠지지 않고 DecryptDataException 으로 거부된다 */
  @Test
  public void refusesFileThatDoesNotDecrypt() throws Exception {
    OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
    // The session key is valid, but the file content "AAAA" does not decrypt under it, so the
    // whole request is refused instead of the file being skipped.
    String body = client.post(base + "/seed", client.iniPluginData("name=Lee"),
        "cnt=1&en1=doc&fn1=a.txt&fd1=AAAA&fs1=3");
    assertEquals(body, 403, client.status);
    assertEquals("DecryptDataException", body);
  }

  /** IniHttpServletResponse 의 IniPrintWriter 가 표시한 영역만 암호화 스크립트로 내보낸다 */
  @Test
  public void encryptsMarkedRegionOfServletPage() throws Exception {
    OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
    String body = client.post(base + "/seed", client.iniPluginData("name=Lee"), null);
    assertEquals(body, 200, client.status);
    // The marked region is replaced by a script that builds s line by line and writes Idecrypt(s),
    // placed between the plain "before" and "after".
    assertTrue(body, body.contains("before<script language=\"javascript\">\nvar s =\"\";\n"));
    assertTrue(body, body.contains("document.write(Idecrypt(s));\n</script>\nafter"));
    // The plain marked text must not appear anywhere in the page.
    assertFalse(body, body.contains("secret"));
    assertEquals("secret Lee", client.decryptScript(body));
  }

  /** 한 번에 찍은 문자열의 표시한 영역은 모두 암호화된다 */
  @Test
  public void encryptsEveryMarkedRegionOfOnePrint() throws Exception {
    OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
    IniSession session = new IniSession();
    session.strPropFilePath = seedProps.getPath();
    // The key is built from client.key, so the client can decrypt what the writer produces; the
    // cast through Object lets the result be stored as SecretKey.
    session.SessionKey = (SecretKey) (Object) new INICipher().Symmetric_makeSessionKey(client.key, "SEED");
    StringWriter page = new StringWriter();
    IniPrintWriter out = new IniPrintWriter(session, new PrintWriter(page));
    // Two marked regions in one print call must each become their own script.
    out.print("<!---BEGIN_ENC--->one<!---END_ENC---> and <!---BEGIN_ENC--->two<!---END_ENC--->");
    out.close();
    // The plain text " and " between the two regions separates the two scripts.
    String[] parts = page.toString().split(" and ");
    assertEquals(page.toString(), "one", client.decryptScript(parts[0]));
    assertEquals(page.toString(), "two", client.decryptScript(parts[1]));
  }

  /** 암호화가 실패한 영역은 끝 표시에서도 close 에서도 "null" 을 남기지 않는다 */
  @Test
  public void failedEncryptionWritesNoNull() throws Exception {
    // With no SessionKey, encrypting a region fails.
    IniSession session = new IniSession(); // 세션키가 없어 암호화가 실패한다
    session.strPropFilePath = seedProps.getPath();
    StringWriter page = new StringWriter();
    IniPrintWriter out = new IniPrintWriter(session, new PrintWriter(page));
    out.print("a<!---BEGIN_ENC--->x<!---END_ENC--->b");
    // This region is never closed, so it is still open at close, which is the second path the test
    // checks.
    out.print("<!---BEGIN_ENC--->y");
    out.close();
    // Only the plain text outside the markers is left: "a" and "b".
    assertEquals("ab", page.toString());
  }

  /** IniJspWriter 는 받은 IniSession 의 세션키로 JspWriter 위에서 같은 일을 한다 */
  @Test
  public void iniJspWriterEncryptsMarkedRegion() throws Exception {
    final StringWriter page = new StringWriter();
    final PrintWriter pw = new PrintWriter(page);
    // A minimal JspWriter with buffer size 0 and autoflush on; every method forwards to pw, so the
    // output ends up in page.
    JspWriter jsp = new JspWriter(0, true) {
      public void write(char[] b, int off, int len) { pw.write(b, off, len); }
      public void newLine() { pw.println(); }
      public void print(boolean b) { pw.print(b); }
      public void print(char c) { pw.print(c); }
      public void print(int i) { pw.print(i); }
      public void print(long l) { pw.print(l); }
      public void print(float f) { pw.print(f); }
      public void print(double d) { pw.print(d); }
      public void print(char[] s) { pw.print(s); }
      public void print(String s) { pw.print(s); }
      public void print(Object o) { pw.print(o); }
      public void println() { pw.println(); }
      public void println(boolean x) { pw.println(x); }
      public void println(char x) { pw.println(x); }
      public void println(int x) { pw.println(x); }
      public void println(long x) { pw.println(x); }
      public void println(float x) { pw.println(x); }
      public void println(double x) { pw.println(x); }
      public void println(char[] x) { pw.println(x); }
      public void println(String x) { pw.println(x); }
      public void println(Object x) { pw.println(x); }
      public void clear() { }
      public void clearBuffer() { }
      public void flush() { pw.flush(); }
      public void close() { pw.close(); }
      public int getRemaining() { return 0; }
    };
    OldProtocolClient client = new OldProtocolClient(serverCert, SEED);
    IniSession session = new IniSession();
    session.strPropFilePath = seedProps.getPath();
    session.SessionKey = (SecretKey) (Object) new INICipher().Symmetric_makeSessionKey(client.key, "SEED");
    IniJspWriter out = new IniJspWriter(session, jsp);
    out.print("<p><!---BEGIN_ENC--->jsp secret<!---END_ENC---></p><p><!---BEGIN_ENC--->jsp two<!---END_ENC---></p>");
    out.close();
    // The plain "</p><p>" between the regions separates the two scripts.
    String[] parts = page.toString().split("</p><p>");
    // The first region starts right after the leading plain "<p>", so the script must follow it
    // directly.
    assertTrue(page.toString(), page.toString().startsWith("<p><script language=\"javascript\">"));
    assertEquals("jsp secret", client.decryptScript(parts[0]));
    assertEquals(page.toString(), "jsp two", client.decryptScript(parts[1]));
  }

  /** RandomGenerator 와 TimeGenerator 는 base64 값을 답하고 같은 값을 세션의 Nonce 에 둔다 */
  @Test
  public void randomAndTimeGeneratorsAnswerBase64AndKeepNonce() throws Exception {
    String random = get("/RandomGenerator");
    assertTrue(random, random.endsWith("\n"));
    // The reply ends with a line break, and the MIME decoder ignores it.
    String value = new String(Base64.getMimeDecoder().decode(random));
    // The expected form is 13 digits of epoch milliseconds, an underscore and a counter.
    assertTrue(value, value.matches("\\d{13}_\\d+"));
    // The listener saw the session attribute __INIts__ receive this same value.
    assertEquals(value, sessionNonces.get("__INIts__"));
    String time = new String(Base64.getMimeDecoder().decode(get("/TimeGenerator")));
    // The decoded time is in seconds and is allowed to differ from now() by less than 5.
    assertTrue(time, Math.abs(Long.parseLong(time) - now()) < 5);
    assertEquals(time, sessionNonces.get("__INIsd7time__"));
  }

  /** CertPropertiesLoader 가 읽은 목록으로 ServerCert 가 서버와 CA 인증서를 스크립트 변수로 답한다 */
  @Test
  public void serverCertListsServerAndCaCertificates() throws Exception {
    // Carriage returns are removed so the checks below do not depend on how the servlet ends its
    // lines.
    String js = get("/ServerCert").replaceAll("\r", "");
    String caPem = Base64.getEncoder().encodeToString(caCert.getEncoded());
    assertTrue(js, js.startsWith("var SCert='-----BEGIN CERTIFICATE-----"
        + Base64.getEncoder().encodeToString(serverCert.getEncoded()).substring(0, 60)));
    assertTrue(js, js.contains("var realTestCA='-----BEGIN CERTIFICATE-----" + caPem));
    // The CA certificate must also appear in the joined realCACert variable.
    assertTrue(js, js.contains("var realCACert = '' + '-----BEGIN CERTIFICATE-----" + caPem));
    assertTrue(js, js.contains("function getCACertCNs()"));
  }

  /**
   * Checks for status 200 before reading, so a failing servlet fails the test here.
   */
  static String get(String path) throws Exception {
    HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
    assertEquals(200, con.getResponseCode());
    return OldProtocolClient.read(con);
  }
}
