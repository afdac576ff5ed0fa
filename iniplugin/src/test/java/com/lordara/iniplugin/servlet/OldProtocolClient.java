/*
 * Plays the browser side of the old protocol in tests. Each instance makes a random 16-byte
 * session key and sends it RSA-encrypted to the server certificate as sk. The form and any files
 * are encrypted with that key, using the given algorithm through a Bouncy Castle provider.
 * Optional client-authentication fields can be added. The same key decrypts the server's encrypted
 * replies, and post() records the last HTTP status in status.
 */
package com.lordara.iniplugin.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 테스트 클라이언트: IniHttpServletRequest 가 읽는 옛 INIpluginData (vf, sk, dt, vd, cc, sg) 와 filedata 를 만들고,
 * 세션키로 암호화된 응답을 푼다.
 */
class OldProtocolClient {
  /**
   * One provider instance is passed directly to Cipher.getInstance, so it does not need to be
   * registered globally.
   */
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();
  /**
   * The fixed 16 bytes match the SEED block size; this IV is used in both directions, and only
   * when alg names a mode.
   */
  private static final byte[] IV = "LORDARA PLUGIN..".getBytes();

  private final String alg;
  /**
   * Package-visible so ServletsTest can build an IniSession holding the same key.
   */
  final byte[] key = new byte[16];
  private final X509Certificate serverCert;
  /**
   * Set by post(), and read by the tests after each call.
   */
  int status;

  /** alg 는 서버의 DataEncryptAlg ("RC4", "SEED/CBC/PKCS5Padding") */
  OldProtocolClient(X509Certificate serverCert, String alg) {
    this.serverCert = serverCert;
    this.alg = alg;
    new SecureRandom().nextBytes(key);
  }

  /**
   * The key spec name is the part of alg before '/': "SEED/CBC/PKCS5Padding" gives "SEED" with the
   * IV, while "RC4" has no '/' and is initialised without one.
   */
  private byte[] cipher(int mode, byte[] in) throws Exception {
    Cipher c = Cipher.getInstance(alg, BC);
    SecretKeySpec k = new SecretKeySpec(key, alg.split("/")[0]);
    if (alg.indexOf('/') > 0) c.init(mode, k, new IvParameterSpec(IV));
    else c.init(mode, k);
    return c.doFinal(in);
  }

  String encrypt(byte[] plain) throws Exception {
    return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, plain));
  }

  String decrypt(String b64) throws Exception {
    // The MIME decoder skips line breaks, which decryptScript inserts between chunks; the text is
    // built with the platform default charset.
    return new String(cipher(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(b64)));
  }

  /** 응답의 <script> 안 s +="...\n" 줄들을 모아 푼다 (IniPrintWriter, IniJspWriter 의 출력) */
  String decryptScript(String page) throws Exception {
    StringBuilder b64 = new StringBuilder();
    // Matches script lines such as s +="ABC\n"; with a literal backslash-n, and captures ABC.
    Matcher m = Pattern.compile("s \\+=\"([^\"]*)\\\\n\";").matcher(page);
    while (m.find()) b64.append(m.group(1)).append('\n');
    return decrypt(b64.toString());
  }

  private static String enc(String s) throws Exception {
    return URLEncoder.encode(s, "UTF-8");
  }

  /** vf=0: sk (서버 공개키로 RSA 암호화한 세션키) 와 dt (form 을 세션키로 암호화) */
  String iniPluginData(String form) throws Exception {
    // The session key is encrypted for the server with PKCS#1 v1.5 padding.
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
    // Base64 can contain '+', '/' and '=', so each value is URL-encoded here, and post() encodes
    // the whole string again as one parameter.
    return "vf=0&sk=" + enc(Base64.getEncoder().encodeToString(rsa.doFinal(key)))
        + "&dt=" + enc(encrypt(form.getBytes()));
  }

  /** vf=1: 위에 더해 vd (클라이언트 개인키로 연 time 초), cc (PEM), sg (form 의 SHA1withRSA 서명) */
  String iniPluginData(String form, PrivateKey clientKey, X509Certificate clientCert, long vdTime, byte[] signed)
      throws Exception {
    // Encrypt mode with the private key lets the server recover vdTime with the public key in
    // clientCert.
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, clientKey);
    Signature sig = Signature.getInstance("SHA1withRSA");
    sig.initSign(clientKey);
    sig.update(signed);
    // The PEM body is wrapped at 64 characters per line with '\n'.
    String pem = "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(clientCert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    // This reuses the vf=0 fields and only switches the flag. The signature covers signed, not
    // form, so a caller can pass different bytes to make it fail.
    return iniPluginData(form).replaceFirst("vf=0", "vf=1")
        + "&vd=" + enc(Base64.getEncoder().encodeToString(rsa.doFinal(Long.toString(vdTime).getBytes())))
        + "&cc=" + enc(pem) + "&sg=" + enc(Base64.getEncoder().encodeToString(sig.sign()));
  }

  /**
   * Describes one file: the count is 1, then the field name, the file name, the content encrypted
   * with the session key, and the plain length.
   */
  String fileData(String field, String fileName, byte[] content) throws Exception {
    return "cnt=1&en1=" + enc(field) + "&fn1=" + enc(fileName) + "&fd1=" + enc(encrypt(content))
        + "&fs1=" + content.length;
  }

  /** application/x-www-form-urlencoded POST. 응답 본문을 돌려주고 status 에 상태 코드를 둔다 */
  String post(String url, String iniPluginData, String fileData) throws Exception {
    // filedata is left out when null, as in requests with no uploaded file.
    String body = "INIpluginData=" + enc(iniPluginData) + (fileData == null ? "" : "&filedata=" + enc(fileData));
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream os = con.getOutputStream();
    os.write(body.getBytes("UTF-8"));
    os.close();
    // getResponseCode sends the request and waits for the answer.
    status = con.getResponseCode();
    return read(con);
  }

  static String read(HttpURLConnection con) throws Exception {
    int code = con.getResponseCode();
    // Codes of 400 and above are read from the error stream, which can be null, so the loop below
    // checks for that.
    InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reading stops at end of stream (-1) or at a zero-length read.
    for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return new String(out.toByteArray(), "UTF-8");
  }
}
