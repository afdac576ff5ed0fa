/*
 * Server side of an encrypted form exchange. init loads the server configuration (decryption key,
 * CA certificates, CRLs, log and time limits), parses the INIpluginData request field, decrypts
 * the session key with the private key, and decrypts the form data with that session key. When the
 * vf field is 1, it also checks the client certificate against the CA list and CRLs, the decrypted
 * verify time against the clock, and the client signature over the decrypted form data. The
 * results are kept in clientProp, which the getters, Decrypt and Encrypt read, so init or init2
 * must run first on each object. Response text is encrypted with the same session key and
 * algorithm (newAlg) and wrapped in a script block by isprint, ibprint and the
 * startEncrypt/endEncrypt pairs. Configuration loaded from a file path is cached in a static table
 * that all instances share.
 */
package com.lordara.iniplugin;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class IniPlugin implements Serializable {

    /* for init() */
    private HttpServletRequest request;
    /**
     * iprint and ibprint get their writer from here whenever servletOut is null.
     */
    private HttpServletResponse response;
    /**
     * Path of the properties file. It is used only when no Properties object was given, and it is
     * also the cache key in searchServer.
     */
    private String confPath;
    /**
     * Server configuration. After loadServer it holds converted values (Integer LogLevel, Long
     * TimeDifference and NotBeforeTime) and loaded objects under the Server_* keys, alongside the
     * text entries.
     */
    private Properties confProp;
    /**
     * Raw INIpluginData text. When a constructor leaves it null, init reads it from the request
     * parameter of that name.
     */
    private String iniPluginData;
    /**
     * Raw filedata text. It is only ever read from a request, so objects built without a request
     * never parse file data.
     */
    private String fileData;
    /**
     * Per-request results of parseIniPluginData: the received fields plus derived entries. These
     * are the base64 session key, the parsed certificate, the decrypted form Properties, the
     * decrypted verify time, and the parsed file Properties when filedata was sent.
     */
    private Properties clientProp;
    /**
     * Taken at the start and end of init, only to log how long init took.
     */
    private long startTime;
    private long endTime;

    /**
     * Data cipher name used by Decrypt, Encrypt and parseFileData. init fills it from
     * DataEncryptAlg when it is still null. parseSecretKey or decryptByte replace it with a
     * DataEncryptAlg.N alternative that worked.
     */
    private String newAlg;
    /**
     * Session key bytes as decrypted from the sk field. They are kept so that an alternative
     * algorithm can rebuild a key from them. They are not set when the key came from the
     * HttpSession.
     */
    private byte[] decrypt_sk;
    /* parseSecretKey() : set while an alternate algorithm is tried, so the nested call does not fall back again */
    private boolean fallbackFlag;

    /* searchServer() cache */
    private static Properties serverWH = new Properties();

    /* searchServer() field annotation */
    private static String LM_TIME = "lm_time";

    /* loadServer() property field annotation */
    private static String SESSIONKEYENCRYPT_ALG = "SessionKeyEncryptAlg";
    /**
     * VerifyDataEncryptAlg names the cipher that decrypts vd with the client certificate's public
     * key. SessionKeyEncryptAlg names the cipher that decrypts sk with the server private key.
     * DataEncryptAlg names the cipher for form, file and response data.
     */
    private static String VERIFYDATAENCRYPT_ALG = "VerifyDataEncryptAlg";
    private static String DATAENCRYPT_ALG = "DataEncryptAlg";
    /**
     * PrivateKeyFile and PrivateKeyPassword are the only keys loadServer requires before doing
     * anything else. The file holds an encrypted PKCS#8 key that the password opens.
     */
    private static String PRIVATEKEY_FILE = "PrivateKeyFile";
    private static String PRIVATEKEY_PASSWORD = "PrivateKeyPassword";
    private static String INIPLUGIN_JS = "INIplugin.js";
    /**
     * TimeDifference is in milliseconds (default 100000). It bounds the gap between the client's
     * time and the server clock in either direction.
     */
    private static String TIME_DIFFERENCE = "TimeDifference";
    /**
     * CACertNum gives the count N of entries CACert.1 to CACert.N, each a certificate file path.
     */
    private static String CACERT_NUM = "CACertNum";
    private static String CACERT = "CACert";
    /**
     * Without CRLNum, one CRL file is read from CRLname; with CRLNum = N, the files come from
     * CRLname.1 to CRLname.N.
     */
    private static String CRL_NAME = "CRLname";
    private static String CRL_NUM = "CRLNum";
    /**
     * logfile is a log directory (default the working directory); LogLevel is the highest message
     * level that is written.
     */
    private static String LOG_FILE = "logfile";
    private static String LOG_LEVEL = "LogLevel";
    /**
     * Markers that ibprint watches for to start and stop encrypting a stretch of output.
     */
    private static String ENCSTART_TAG = "EncStartTag";
    private static String ENCEND_TAG = "EncEndTag";
    /**
     * When EncodingFlag is absent or "0", every text/byte conversion uses the platform charset.
     * Otherwise Encoding is used for server-side text and EncodingTo for client-side text, each
     * falling back to the platform charset when unset.
     */
    private static String ENCODING_FLAG = "EncodingFlag";
    private static String ENCODING = "Encoding";
    private static String ENCODING_TO = "EncodingTo";
    /**
     * Any HttpSessionFlag value other than "0" lets a repeat request with the same sk (and cc)
     * reuse the key and certificate stored in the HttpSession.
     */
    private static String HTTPSESSION_FLAG = "HttpSessionFlag";
    /**
     * NotBeforeTime is a tolerance in seconds that is subtracted from a client certificate's
     * notBefore.
     */
    private static String NOTBEFORE_TIME = "NotBeforeTime";
    /**
     * Only the exact value "Yes" makes loadServer load the signing key named by
     * SignPrivateKeyFile, using SignPrivateKeyPassword.
     */
    private static String ISSERVER_SIGNING = "IsServerSigning";
    private static String SIGNPRIVATEKEY_FILE = "SignPrivateKeyFile";
    private static String SIGNPRIVATEKEY_PASSWORD = "SignPrivateKeyPassword";

    private static final String SLOT_NUM = "SlotNum";
    private static final String LIB_NAME = "LibName";
    private static final String PIN_NUM = "PinNum";

    private static final String INIPLUGIN_IK = "IniPlugin_ik";
    private static final String INIPLUGIN_NFAST = "IniPlugin_nfast";
    private static final String INIPLUGIN_NFORCE = "IniPlugin_nforce";

    /**
     * Keys under which loadServer stores loaded objects in the configuration: the decryption
     * PrivateKey, an X509Certificate[] of CAs, an X509CRL[], the IniPluginLog and the signing
     * PrivateKey.
     */
    private static String SERVER_PRIVATEKEY = "Server_PrivateKey";
    private static String SERVER_CERTIFICATE = "Server_Certificate";
    private static String SERVER_CRL = "Server_Crl";
    private static String SERVER_LOG = "Server_Log";
    private static String SERVER_SIGN_PRIVATEKEY = "Server_sign_privatekey";

    /* main data field annotation */
    private static String INIPLUGINDATA = "INIpluginData";
    /**
     * Request parameter name, and also the clientProp key for the parsed file Properties.
     */
    private static String FILEDATA = "filedata";

    /* parseIniPluginData() field annotation */
    private static String FORMDATA = "formdata";
    /**
     * Field names inside INIpluginData. vf must be "0" or "1". vd, sk, dt and er arrive
     * URL-encoded and base64-encoded and are decrypted. cc is certificate text, and sg is a base64
     * signature over the decrypted dt.
     */
    private static String VF = "vf";
    private static String VD = "vd";
    private static String SK = "sk";
    private static String CC = "cc";
    private static String SG = "sg";
    private static String ALG = "alg";
    private static String DT = "dt";
    private static String ER = "er";

    /* parseFileData() field annotation */
    private static String CNT = "cnt";
    /**
     * filedata carries cnt, then for each file N (counting from 1) the keys enN, fnN, fdN and fsN.
     * fdN is replaced by its decrypted bytes, and fsN, when not empty, is checked as a signature
     * over them.
     */
    private static String EN = "en";
    private static String FN = "fn";
    private static String FD = "fd";
    private static String FS = "fs";

    /* parseIniPluginData() internal field annotation */
    private static String NOTPARSED_DATA = "NotParsed_Data";
    /**
     * Key for the decrypted vd value, stored as a Long count of seconds.
     */
    private static String DECRYPT_VD = "decrypt_vd";

    /* data field */
    private static String CLIENT_SESSIONKEY = "client_sessionkey";
    /**
     * These names double as HttpSession attribute names, so the next request reads stored values
     * back under the same keys.
     */
    private static String CLIENT_CERT = "client_cert";
    private static String CLIENT_SK = "client_sk";
    private static String CLIENT_CC = "client_cc";

    /* data field value */
    private String IV_SPEC = "LORDARA PLUGIN..";

    /* output state */
    private JspWriter jspOut;
    /**
     * Real output writer. It is either given to a constructor or recorded by startEncrypt, and
     * endEncrypt clears it again.
     */
    private PrintWriter servletOut;
    /**
     * Stays true until the first script block is produced, so the script-file include tag is
     * emitted at most once per object.
     */
    private boolean jsHeaderFlag;
    /**
     * ibprint state: blockFlag is true between a start tag and its end tag, and blockString
     * gathers the text in between across calls.
     */
    private boolean blockFlag;
    private String blockString;

    /* data field value */
    private static String DELIM = "&";
    private static String DELIM2 = "=";
    /**
     * Used for every client and server signature handled here except in verifyCert, which takes
     * the certificate's own algorithm.
     */
    private static String SIGN_ALG = "SHA1withRSA";
    private static String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    private static String END_CERTIFICATE = "-----END CERTIFICATE-----";
    /**
     * Passed to makeJavaScript as tokenizer delimiters, so each of its characters counts as a line
     * break.
     */
    private static String LINE_SEPARATOR = System.getProperty("line.separator");
    private static String pkgName = "LORDARA IniPlugin";
    private static String versionInfo = "4.5 beta3";
    private static String updateDate = "2004/06/28";

    static {
        try {
            // Position 3 ranks the provider after the first two installed. The JCA leaves an
            // already installed provider of the same name where it is. Failures are printed, and
            // class loading continues.
            Security.insertProviderAt(new LordaraProvider(), 3);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The banner is printed once, when the class is loaded.
        SimpleDateFormat   myDateFormat1   =   new   SimpleDateFormat( "yyyy.MM.dd hh:mm ss:SS ");
        String   str   =   myDateFormat1.format(   new   java.util.Date()   );

        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        buf.append("##################################################\n");
        buf.append("####### INIplugin4Java with INICrypto4Java #######\n");
        buf.append("          TIME : " + str + "\n");
        buf.append("          Package Name : " + pkgName + "\n");
        buf.append("          Version Info : " + versionInfo + "\n");
        buf.append("          Update Date : " + updateDate + "\n");
        buf.append("####### Copyright(c) 1997-2002 by  LORDARA #######\n");
        buf.append("##################################################\n");
        buf.append("\n");

        System.out.println(buf.toString());
    }

    /**
     * Every other constructor runs this first. blockString must start as "" because ibprint
     * concatenates onto it.
     */
    public IniPlugin() {
        jsHeaderFlag = true;
        blockString = "";
    }

    /**
     * With a confPath, init reads the configuration from that file, and it is cached by path.
     */
    public IniPlugin(HttpServletRequest request, HttpServletResponse response, String confPath) {
        this();
        this.request = request;
        this.response = response;
        this.confPath = confPath;
    }

    /**
     * Output methods write to servletOut instead of asking a response for its writer.
     */
    public IniPlugin(HttpServletRequest request, PrintWriter servletOut, String confPath) {
        this();
        this.request = request;
        this.servletOut = servletOut;
        this.confPath = confPath;
    }

    /**
     * A Properties object given here is processed by loadServer on every init and is not cached.
     */
    public IniPlugin(HttpServletRequest request, HttpServletResponse response, Properties confProp)
    {
        this();
        this.request = request;
        this.response = response;
        this.confProp = confProp;
    }

    /**
     * No request is kept, so init uses the data as given and never reads filedata.
     */
    public IniPlugin(String iniPluginData, HttpServletResponse response, String confPath)
    {
        this();
        this.iniPluginData = iniPluginData;
        this.response = response;
        this.confPath = confPath;
    }

    public IniPlugin(String iniPluginData, HttpServletResponse response, Properties confProp)
    {
        this();
        this.iniPluginData = iniPluginData;
        this.response = response;
        this.confProp = confProp;
    }

    /**
     * Decrypts with the algorithm chosen during init; before init, newAlg and clientProp are null.
     */
    public String Decrypt(String data)
        throws DecryptDataException {

        return Decrypt2(data, newAlg);
    }

    /**
     * Rebuilds the session key from its base64 copy in clientProp under the given algorithm. The
     * data is URL-decoded, turned into bytes with the server charset, base64-decoded and
     * decrypted, and the plaintext is read back with the client charset. A DecryptDataException is
     * logged and rethrown as is; any other failure is logged and wrapped in one.
     */
    public String Decrypt2(String data, String newAlg)
        throws DecryptDataException {

        byte[] decodeByte;
        byte[] clientSessionKeyByte;
        SecretKey decryptKey;

        try {
            clientSessionKeyByte = (byte[])clientProp.get(CLIENT_SESSIONKEY);
            clientSessionKeyByte = base64Decode(clientSessionKeyByte);
            decryptKey = parseSecretKey(newAlg, clientSessionKeyByte);
            // URL decoding comes before base64 decoding, so a '+' in the base64 text must arrive
            // as %2B or it turns into a space.
            decodeByte = getBytesFromServer(urlDecode(data));
            decodeByte = base64Decode(decodeByte);
            decodeByte = decryptByte(decodeByte, newAlg, decryptKey);
        } catch(DecryptDataException e) {
            log(1, "ExceptionLog", "Decrypt2 "
                + "data:" + data + ", alg:" + newAlg + ", trace:" + e.toString());
            throw e;
        } catch(Exception e) {
            log(1, "ExceptionLog", "Decrypt2 "
                + "data:" + data + ", alg:" + newAlg + ", trace:" + e.toString());
            throw new DecryptDataException("data:" + data + ", alg:" + newAlg + ", trace:" + e.getMessage());
        }
        return newStringFromClient(decodeByte);
    }

    /*******************************************************************************************************
     *
     * Module Name  : public byte[] Decrypt(byte[] data, String alg, Key key) throws DecryptDataException
     * Description  : data 암호화 Key 복호화
     * Arguments    : byte[], String, Key
     * Returns      : byte[]
     *     if (checkCipherMode(alg) == true)
     *     CBC FEEDBACK Mode
     *     cipher.init(Cipher.DECRYPT_MODE, key, IV_SPEC)
     *     else ECB Mode
     *     cipher.init(Cipher.DECRYPT_MODE, key);
     *
    /******************************************************************************************************/
    public byte[] Decrypt(byte[] data, String alg, Key key)
        throws DecryptDataException
    {
         // Unlike decryptByte, this makes one attempt with no fallback, which is why decryptByte's
         // retry loop calls it.
         Cipher cipher=null;
         IvParameterSpec iv_spec=null;
         boolean cipher_mode = false;
         // The fixed IV comes from IV_SPEC's platform-charset bytes. It is used only when
         // checkCipherMode reports CBC, CFB or OFB; other modes get no parameters.
         iv_spec = new IvParameterSpec(IV_SPEC.getBytes());
         try
         {
            cipher_mode = checkCipherMode(alg);
            cipher = getCipher(alg);
            if (cipher_mode)
                cipher.init(Cipher.DECRYPT_MODE, key, iv_spec, null);
            else
                cipher.init(Cipher.DECRYPT_MODE, key, (SecureRandom) null);
            data = cipher.doFinal(data);
         }
         catch (Exception e)
         {
             throw new DecryptDataException("alg:"+alg+", trace:"+e.getMessage());
         }
         return data;
    }

    /**
     * Loads and decrypts the PKCS#8 key file on every call, then RSA-decrypts through decryptByte,
     * so a failure there also runs its DataEncryptAlg.N retry loop.
     */
    public byte[] decryptWithPriv(String file, String passWd, byte[] data)
        throws PrivateKeyDecryptException,PrivateKeyFileIOException,DecryptDataException
    {
        PrivateKey  key=null;
        String alg = "RSA";
        key = loadPrivateKey(file, passWd, alg);
        data = decryptByte(data, alg, key);
        return data;
    }

    public static void doInitialization() {
    }

    /**
     * Needs init: both the algorithm (newAlg) and the base64 session key in clientProp are set
     * there.
     */
    public byte[] Encrypt (byte[] data)
        throws EncryptDataException,SessionKeyException
    {
        SecretKey sk = null;
        String alg = newAlg;
        byte[] clientSessionKeyByte = (byte[])clientProp.get(CLIENT_SESSIONKEY);
        sk = parseSecretKey(alg, base64Decode(clientSessionKeyByte));
        return encryptByte(data, alg, sk);
    }


    /**
     * Plaintext bytes use the server charset, and the ciphertext bytes are read back with the
     * client charset. isprint instead base64-encodes the ciphertext before turning it into text.
     */
    public String Encrypt(String data) throws EncryptDataException, SessionKeyException {

        byte[] encodeByte = null;

        encodeByte = getBytesFromServer(data);
        encodeByte = Encrypt(encodeByte);
        return newStringFromClient(encodeByte);
    }

    /*******************************************************************************************************
     *
     * Module Name  : public byte[] Encrypt(byte[] data, String alg, Key key)
     * Description  : data 암호화 Key 복호화
     * Arguments    : byte[], String, Key
     * Returns      : byte[]
     *     if (checkCipherMode(alg) == true)
     *     CBC FEEDBACK Mode
     *     cipher.init(Cipher.ENCRYPT_MODE, key, IV_SPEC)
     *     else ECB Mode
     *     cipher.init(Cipher.ENCRYPT_MODE, key);
     *
    /******************************************************************************************************/
    public byte[] Encrypt(byte[] data, String alg, Key key)
       throws Exception
    {
       // Unlike encryptByte, every failure propagates unwrapped and nothing is logged; the cipher
       // comes directly from the provider named "Lordara".
       Cipher cipher=null;
       IvParameterSpec iv_spec=null;
       boolean cipher_mode = false;
       iv_spec = new IvParameterSpec(IV_SPEC.getBytes());
            cipher_mode = checkCipherMode(alg);
            cipher = Cipher.getInstance(alg, "Lordara");
            if (cipher_mode)
                cipher.init(Cipher.ENCRYPT_MODE, key, iv_spec);
            else
                cipher.init(Cipher.ENCRYPT_MODE, key);
           data= cipher.doFinal(data);
       return data;
    } /*----  End of Encrypt()  ----*/

    public byte[] encryptWithCert(String pCertName, byte[] pData)
        throws CACertFileIOException,CACertFileParseException,EncryptDataException
    {
        X509Certificate cert = null;
        PublicKey pubKey = null;
        cert = loadX509(pCertName);
        pubKey = cert.getPublicKey();
        return encryptByte(pData, "RSA", pubKey);
    }

    /**
     * Closes a startEncrypt(JspWriter) block. The argument must be the IniJspStream that
     * startEncrypt returned, because it is cast and its buffered bytes are encrypted. When no
     * block is open, the argument comes back unchanged.
     */
    public JspWriter endEncrypt(JspWriter jspOut)
        throws Exception
    {
        if (this.jspOut == null)
            return jspOut;
        try {
            IniJspStream inijspOut = (IniJspStream)jspOut;
            String jsFileName = (String)confProp.get(INIPLUGIN_JS);
            // Buffered bytes are encrypted with the session key, base64-encoded and wrapped in a
            // script block; the include tag appears only while jsHeaderFlag is still true.
            String allText =
                makeJavaScript(newStringFromClient(base64Encode(Encrypt(inijspOut.getBytes()))),
                               jsFileName, LINE_SEPARATOR,
                               jsHeaderFlag);
            // Clearing the stored writer before printing lets a later startEncrypt open a new
            // block; the real writer is what gets returned.
            jspOut = this.jspOut;
            this.jspOut = null;
            jspOut.println(allText);
            if (jsHeaderFlag) jsHeaderFlag = false;
        } catch(Exception e) {
            log(1, "ExceptionLog", "endEncrypt(JspWriter) trace:" + e.toString());
            throw e;
        }
        return jspOut;
    }

    /**
     * Same steps as the JspWriter form, for a startEncrypt(PrintWriter) block. Because
     * this.servletOut is cleared, iprint and ibprint afterwards write to response.getWriter(), not
     * to the writer used here.
     */
    public PrintWriter endEncrypt(PrintWriter servletOut)
        throws Exception
    {
        if (this.servletOut == null)
            return servletOut;
        try {
            // getBytes flushes the buffer and then resets it, so only text written since
            // startEncrypt is encrypted.
            IniServletStream iniServletOut = (IniServletStream)servletOut;
            String jsFileName = (String)confProp.get(INIPLUGIN_JS);
            String allText =
                makeJavaScript(newStringFromClient(base64Encode(Encrypt(iniServletOut.getBytes()))),
                               jsFileName, LINE_SEPARATOR,
                               jsHeaderFlag);
            servletOut = this.servletOut;
            this.servletOut = null;
            PrintWriter out = servletOut;
            out.println(allText);
            if (jsHeaderFlag) jsHeaderFlag = false;
        } catch (Exception e) {
            log(1, "ExceptionLog", "endEncrypt(PrintWriter) trace:" + e.toString());
            throw e;
        }
        return servletOut;
    }

    public byte[] FileDecrypt(String data)
        throws DecryptDataException
    {
        // The decrypted text is turned back into bytes with the platform charset, not the
        // configured ones.
        byte[] clearData = Decrypt(data).getBytes();
        return clearData;
    }

    public Exception getCauseException() {
        return null;
    }

    public X509Certificate getClientCertificate() {
        // Null unless vf was 1 or a matching cc was found in the HttpSession.
        X509Certificate x509 = (X509Certificate)clientProp.get(CLIENT_CERT);
        return x509;
    }

    public String getClientCertificate2() {
        // cc as received, URL-decoded; getClientCertString returns it without decoding.
        String cert = (String)clientProp.get(CC);
        return urlDecode(cert);
    }

    public String getClientCertString() {
        String cert = (String)clientProp.get(CC);
        return cert;
    }

    public String getClientSign() {
        String sign = (String)clientProp.get(SG);
        return urlDecode(sign);
    }

    public String getVIDRandom() {
        // When er was sent non-empty, parseIniPluginData replaced it with its decrypted value,
        // base64-encoded again. Otherwise this is the received field, or null.
        String vidRandom = (String)clientProp.get(ER);
        return vidRandom;
    }

    public Properties getDecryptParameter() {
        // Values are Strings, or Vectors when a name occurred more than once in dt.
        Properties prop = (Properties)clientProp.get(FORMDATA);
        return prop;
    }

    /**
     * Looks for a key enN whose value equals formName and returns the bytes stored under fdN with
     * the same N. For example, en2 = "photo" makes "photo" return fd2. Returns null when nothing
     * matches. If no filedata was parsed, the failure is logged and rethrown.
     */
    public byte[] getFileData(String formName) throws Exception {
        String encFile = EN;
        String fileData_ = FD;
        try {
            Properties formData = (Properties)clientProp.get(FILEDATA);
            Enumeration e = formData.propertyNames();

            while (e.hasMoreElements()) {
                String tmp = (String)e.nextElement();
                // "enN" holds the form name, "fdN" the matching file data
                if (tmp.startsWith(encFile) && formData.getProperty(tmp).equals(formName))
                    return (byte[])formData.get(fileData_ + tmp.substring(2));
            }
            return null;

        } catch (Exception e) {
            log(  1, "ExceptionLog", "getFileData formName:" + formName + ", trace:" + e.toString());
            throw e;
        }

    }

    /**
     * Scans fn1 to fnCNT in order and returns the decrypted bytes of the first file whose name
     * equals name, or null when none does. Example: with cnt 3 and fn2 = "a.txt", a call for
     * "a.txt" stops at 2 and returns fd2.
     */
    public byte[] getFileDataInName(String name) {
        String initFN = FN;
        String initFD = FD;
        String fileName = null;
        int matchCount = 0;
        int count = 0;
        Properties formData = (Properties)clientProp.get(FILEDATA);
        // cnt is the count stored by parseFileToken; file data must have been parsed, or formData
        // is null.
        int initCount = Integer.parseInt((String)formData.get(CNT));
        for (int i = 0; i < initCount; i++)
        {
            count = i+1;
            fileName = (String) formData.get(initFN + count);
            if (name.equals(fileName))
            {
                matchCount++;
                break;
            }
        }

        // check the condition of match count
        if (matchCount == 0)
            return null;

        return (byte[])formData.get(initFD + count);
    }

    /**
     * Returns the form names (the values of the enN keys) in no fixed order. A clone is pruned so
     * that the stored file Properties keep all their keys. Any failure is logged and null is
     * returned.
     */
    public Enumeration getFileFormNames() {
        String initEN = EN;
        Enumeration fileNames = null;
        try {
            Properties formData = (Properties)((Properties)clientProp.get(FILEDATA)).clone();
            Enumeration e = formData.propertyNames();
            String tmp;
            while(e.hasMoreElements())  {
            tmp = (String)e.nextElement();
                if (!tmp.startsWith(initEN) )
                    formData.remove(tmp);
            }
            fileNames = formData.elements();
        } catch (Exception ex) {
            log(1, "ExceptionLog", "getFileFormNames trace:" + ex.toString());
        }
        return fileNames;
    }

    /**
     * Returns fn1 to fnCNT in index order, leaving out missing or empty names.
     */
    public Enumeration getFileNames()  {
        int i = 0;
        int initCount = 0;
        String initFN = FN;
        String fileName = null;
        Vector vector = new Vector();
        Properties formData = (Properties)clientProp.get(FILEDATA);
        initCount = Integer.parseInt((String)formData.get(CNT));
        for(i=0;i<initCount;i++) {
             fileName = (String) formData.get(initFN + (i+1));

        if (fileName == null || fileName.length() == 0)
             continue;
        vector.addElement(fileName);
        }
        return vector.elements();
    }

    public HttpServletRequest getHttpServletRequest() {
       // A new wrapper is made on every call, built from the original request and this object.
       return new IniHSR(request, this);
    }

    public String getLogLevel() {
        String s = null;
        // After loadServer the level is an Integer, so its decimal text is returned; the result is
        // null only if the key is absent.
        if (confProp.get(LOG_LEVEL) != null) s = confProp.get(LOG_LEVEL).toString();
        return s;
    }

    public String getNotParsedData() throws Exception {

        return (String)clientProp.get(NOTPARSED_DATA);

    }

    /**
     * Returns the decrypted form value, taking the first one when the name was repeated; for
     * a=1&a=2 inside dt, getParameter("a") is "1". When that value is missing or empty, the plain
     * request parameter is returned instead.
     */
    public String getParameter(String name) {
        String value = "";
        Properties formData = (Properties)clientProp.get(FORMDATA);

        Object objValue = formData.get(name);
        if (objValue != null)
        {
            // String is type of value
            if (objValue instanceof String)
                value = (String) objValue;

            // Vector is type of value
            else
                value = (String) ((Vector) objValue).elementAt(0);
        }

        if (value == null || value.equals(""))
            value = request.getParameter(name);

        return value;
    }

    public Enumeration getParameterNames() {
        Properties formData = (Properties)clientProp.get(FORMDATA);

        return formData.propertyNames();
    }

    /**
     * Unlike getParameter, there is no fallback to the plain request: a name absent from the
     * decrypted form gives null.
     */
    public String[] getParameterValues(String name) {
        Properties formData = (Properties)clientProp.get(FORMDATA);

        String[] value = null;

        Object objValue = formData.get(name);
        if (objValue != null)
        {
            // Vector is type of value
            if (objValue instanceof Vector)
            {
                Vector vValue = (Vector) objValue;
                value = new String[vValue.size()];
                vValue.copyInto(value);
            }
            // String is type of value
            else
            {
                value = new String[1];
                value[0] = (String) objValue;
            }
        }
        return value;
    }

    /**
     * Non-String entries such as the converted LogLevel come back as their String.valueOf text,
     * and an absent key as the text "null".
     */
    public String getProperty(String s) {
        String value = null;
        if(confProp.get(s) instanceof String) {
            value = (String)confProp.get(s);
        } else {
            value = String.valueOf(confProp.get(s));
        }

        return value;
    }

    public Vector getProviders() {
        int i = 0;
        Vector vector = new Vector();
        Provider aprovider[] = Security.getProviders();
        for(i=0;i<aprovider.length;i++) {
            StringBuffer buffer = new StringBuffer();
            // Each entry reads name=info for one installed provider, in provider order.
            vector.addElement(buffer.append(aprovider[i].getName()).append("=").append(aprovider[i].getInfo()).toString());
        }
        return vector;
    }

    public String[] getServerNames() {
        int size = 0;
        int i = 0;
        Enumeration e = null;
        String names[] = null;
        // Lists every configuration path cached so far by any instance, in hashtable order rather
        // than load order.
        size = serverWH.size();
        names = new String[size];
        e = serverWH.propertyNames();
        for(i=0;e.hasMoreElements();i++) {
            names[i] = (String)e.nextElement();
        }
        return names;
    }

    public int getServerSize() {
           return serverWH.size();
    }

    public String getSignData() {
           return (String)clientProp.get(SG);
    }

    /*******************************************************************************************************
     *
     * Module Name  : public void ibprint(String s) throws EncryptDataException, SessionKeyException
     * Description  :
     * Returns      : void

    /******************************************************************************************************/
    public void ibprint(String s)
        throws EncryptDataException,SessionKeyException
    {
        // Text outside the EncStartTag/EncEndTag pair is printed as it comes. Text between them is
        // held in blockString, possibly across several calls, and is printed encrypted and
        // script-wrapped once the end tag arrives. Example with tags <S> and <E>: ibprint("a<S>b")
        // prints "a" and keeps "b"; ibprint("c<E>d") then encrypts "bc", prints it, and prints
        // "d".
        String tmp;
        String sTag,eTag;
        int a, i;
        String version;

        PrintWriter out = servletOut;

        sTag = (String) confProp.get(ENCSTART_TAG);
        eTag = (String) confProp.get(ENCEND_TAG);
        // Missing tags are reported before anything is written.
        if (sTag == null || eTag == null ) {
            version = "ibprint config error "+ENCSTART_TAG+": "+sTag+", "+ENCEND_TAG+": "+eTag;
            throw new EncryptDataException(version);
        }

        try
        {
            // servletOut, when set, takes priority over the response writer.
            if(servletOut == null)
                out = response.getWriter();
        }
        catch(Exception e1)
        {
            log(1, "ExceptionLog", "ibprint "+"data:"+s+", trace:"+e1.toString());
            throw new EncryptDataException("ibprint "+"data:"+s+", trace:"+e1.getMessage());
        }

        if(blockFlag) {
            i = s.indexOf(eTag);
            if(i == -1) {
                blockString = blockString + s;
            } else {
                tmp = blockString + s.substring(0, i);
                tmp = isprint(tmp,true);
                out.print(tmp);
                blockString = "";
                blockFlag = false;
                // The rest after the end tag may hold another start tag, so it goes through
                // ibprint again.
                ibprint(s.substring(i+eTag.length()));
            }
        } else {
            a = s.indexOf(sTag);
            if(a == -1) {
                out.print(s);
            } else {
                out.print(blockString + s.substring(0, a));
                blockFlag = true;
                ibprint(s.substring(a+sTag.length()));
            }
        }
    }

    /*******************************************************************************************************
     *
     * Module Name  :     public void init()
     *                      throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException
     *                             , CACertFileNotFoundException, CACertFileParseException, ClientCertParseException
     *                             , ClientCertRevokedException, ClientCertValidityException
     *                             , ClientRequestNotFoundException, CRLFileIOException, CRLFileNotFoundException
     *                             , CRLFileParseException, DataNotFoundException, DecryptDataException
     *                             , EncryptDataException, ExpiredVerifyDataException, FileDataDecryptException
     *                             , INIpluginDataAbnormalFormatException, LongParseException
     *                             , PrivateKeyDecryptException, PrivateKeyFileIOException
     *                             , PrivateKeyFileNotFoundException, PropertyFileIOException
     *                             , PropertyFileNotFoundException, PropertyFileParseException
     *                             , PropertyNotFoundException, SessionKeyException
     *                             , SignDataException, SignatureVerifyException
     *                             , ValidCACertNotFoundException, VerifyDataDecryptException
     *                             , VerifyFlagException
     *                             , NFastException
     * Description  : 프로퍼티파일경로 데이터
     * Arguments    : void
     * Returns      : void
     *
    /******************************************************************************************************/
    public void init()
        throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException, CACertFileNotFoundException,
               CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException,
               ClientRequestNotFoundException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException,
               DataNotFoundException, DecryptDataException, EncryptDataException, ExpiredVerifyDataException, FileDataDecryptException,
               INIpluginDataAbnormalFormatException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException,
               PrivateKeyFileNotFoundException, PrivateKeyParseException, PropertyFileIOException, PropertyFileNotFoundException,
               PropertyFileParseException, PropertyNotFoundException, SessionKeyException, SignDataException, SignatureVerifyException,
               ValidCACertNotFoundException, VerifyDataDecryptException, VerifyFlagException
               ,NFastException
    {
        // Full check, including the time-window tests on vd and __INIts__.
        init(true);
    }

    public void init2()
        throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException, CACertFileNotFoundException,
               CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException,
               ClientRequestNotFoundException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException,
               DataNotFoundException, DecryptDataException, EncryptDataException, ExpiredVerifyDataException, FileDataDecryptException,
               INIpluginDataAbnormalFormatException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException,
               PrivateKeyFileNotFoundException, PropertyFileIOException, PropertyFileNotFoundException,
               PropertyFileParseException, PropertyNotFoundException, SessionKeyException, SignDataException, SignatureVerifyException,
               ValidCACertNotFoundException, VerifyDataDecryptException, VerifyFlagException
               ,NFastException
    {
        // Same as init, but both time-window tests are skipped; certificate, CRL and signature
        // checks still run.
        init(false);
    }

    /*******************************************************************************************************
     *
     * Module Name  :     public void init(boolean settime)
     *                      throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException
     *                             , CACertFileNotFoundException, CACertFileParseException, ClientCertParseException
     *                             , ClientCertRevokedException, ClientCertValidityException
     *                             , ClientRequestNotFoundException, CRLFileIOException, CRLFileNotFoundException
     *                             , CRLFileParseException, DataNotFoundException, DecryptDataException
     *                             , EncryptDataException, ExpiredVerifyDataException, FileDataDecryptException
     *                             , INIpluginDataAbnormalFormatException, LongParseException
     *                             , PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException
     *                             , PropertyFileIOException, PropertyFileNotFoundException
     *                             , PropertyFileParseException, PropertyNotFoundException
     *                             , SessionKeyException, SignDataException
     *                             , SignatureVerifyException, ValidCACertNotFoundException
     *                             , VerifyDataDecryptException, VerifyFlagException
     *                             , NFastException
     * Description  : Client 요청 데이터(INIpluginData)
     * Arguments    :
     * Returns      : void
     *
    /******************************************************************************************************/
    public void init(boolean settime)
        throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException, CACertFileNotFoundException,
               CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException,
               ClientRequestNotFoundException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException,
               DataNotFoundException, DecryptDataException, EncryptDataException, ExpiredVerifyDataException, FileDataDecryptException,
               INIpluginDataAbnormalFormatException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException,
               PrivateKeyFileNotFoundException, PropertyFileIOException, PropertyFileNotFoundException,
               PropertyFileParseException, PropertyNotFoundException, SessionKeyException, SignDataException, SignatureVerifyException,
               ValidCACertNotFoundException, VerifyDataDecryptException, VerifyFlagException
               ,NFastException
    {
        // Order matters. Configuration is loaded before anything is logged, because log(int, ...)
        // reads LogLevel from confProp. The data is parsed before the file data, because
        // parseFileData needs the session key and newAlg. The certificate and time checks come
        // last.
        String s = null;

        startTime = System.currentTimeMillis();

        // get INIPLUGINDATA
        if (this.iniPluginData == null) this.iniPluginData = this.request.getParameter(INIPLUGINDATA);
        // File data is only ever taken from the request, never from a constructor.
        if (this.request    != null) this.fileData      = this.request.getParameter(FILEDATA);

        s = this.confPath;

        // Load server config file
        if(confProp == null)
        {
            // A missing or unreadable file is reported here, with its own exception, before
            // searchServer is tried.
            File configFile = new File(s);
            if ((!configFile.exists()) || (!configFile.canRead()))
            {
                System.out.println("Property file not found ["+s+"]");
                throw new PropertyFileNotFoundException("Property file not found ["+s+"]");
            }
            // searchServer returns the cached Properties for this path unless the file's
            // modification time changed.
            confProp = searchServer(confPath);
        }
        else
        {
            // loadServer accepts LogLevel, TimeDifference and NotBeforeTime values it already
            // converted on an earlier pass, so the same Properties can be passed again. Keys,
            // certificates and CRLs are reread from disk each time.
            confProp = loadServer(confProp);
        }

        // An empty string counts as missing.
        if (this.iniPluginData == null || this.iniPluginData.length() == 0)
            throw new ClientRequestNotFoundException(INIPLUGINDATA+" not found");

        // Level 2 logs the raw request fields.
        log(2,INIPLUGINDATA+":"+iniPluginData);
        if(fileData!=null) log(2,FILEDATA+":"+fileData);

        clientProp = this.parseIniPluginData(this.iniPluginData);

        log(3, "decrypt form data:"+(Properties)clientProp.get(FORMDATA));

        // newAlg is already set when a DataEncryptAlg.N alternative worked while parsing, or when
        // this object was initialised before. The session key is then rebuilt from decrypt_sk
        // under that algorithm and replaces the one parseIniPluginData stored.
        if(newAlg != null) {
            SecretKey sk = null;
            byte[] NewSessionKeyByte = null;
            sk = parseSecretKey(newAlg, decrypt_sk);
            NewSessionKeyByte = sk.getEncoded();
            NewSessionKeyByte = base64Encode(NewSessionKeyByte);
            clientProp.put(CLIENT_SESSIONKEY, NewSessionKeyByte);
        } else {
            // Otherwise the configured DataEncryptAlg becomes the algorithm for Decrypt, Encrypt
            // and file data.
            newAlg = (String) confProp.get(DATAENCRYPT_ALG);
        }

        // Runs only after the session key and newAlg are final, since parseFileData decrypts each
        // file with them.
        if(fileData != null) {
            Properties formData = parseFileData(fileData);
            clientProp.put(FILEDATA, formData);
            // makeClientFileData reads the file Properties back from clientProp, so the put above
            // must come first.
            log(4, "decrypt file data:"+makeClientFileData(formData));
        }

        // vf is "0" or "1" here, since parseIniPluginData rejects anything else. Only "1" triggers
        // the CRL test and, when settime is true, the vd time test.
        if (((String)clientProp.get(VF)).equals("1")) {
            checkClientCertWithCRL((X509Certificate)clientProp.get(CLIENT_CERT));
            if(settime) clientVdCheck((Long)clientProp.get(DECRYPT_VD));
        }

            // __INIts__ is an optional decrypted form field holding a time in seconds. When it is
            // present and settime is true, it gets the same window test whatever vf is.
            // Non-numeric text makes new Long throw NumberFormatException out of init.
            String initsstring = (String)((Properties)clientProp.get(FORMDATA)).get("__INIts__");
            log(1,"client inits time:["+initsstring+"]");
            if(initsstring != null) {
                log(1,"[inits != null]");
                if(settime) clientVdCheck(new Long(initsstring));
            }

        // getElapseMin formats the elapsed time as mm:ss: SSS.
        endTime = System.currentTimeMillis();
        log(1,"IniPlugin.init end time:"+getElapseMin(startTime, endTime));
    }

    /**
     * Encrypts s as isprint does and prints it to servletOut, or to the response writer when
     * servletOut is null.
     */
    public void iprint(String s, boolean wrapScript) throws EncryptDataException, SessionKeyException {
        PrintWriter printwriter = null;
        try {
            if(servletOut == null)
            {
                printwriter = response.getWriter();
            }
            else
                printwriter = servletOut;
        } catch (Exception exception) {
            log(1, "ExceptionLog", "ipprint data:"+s+", flag:"+wrapScript+", trace:"+exception.toString());
        }
        printwriter.print(isprint(s,wrapScript));
    }

    /**
     * "\n" 를 "\\n" 로 바꿔줌.
     */
    public String convertString(String origin)
    {
        // Initialize variables.
        String search = "\n";
        // Walks the text from one "\n" to the next, copying the piece before each one and putting
        // a backslash-n pair in its place. "a\nb" becomes the four characters a, \, n, b. Text
        // without a newline comes back as it is.
        int fromIndex = 0;
        int searchLength = search.length();

        // Convert.
        StringBuffer sbResult = new StringBuffer();
        int index = 0;
        while( true )
        {
            index = origin.indexOf(search, fromIndex);
            if( index == -1 )
            {
                sbResult.append(origin.substring(fromIndex));
                break;
            }
            else
            {
                sbResult.append(origin.substring(fromIndex, index));
                sbResult.append("\\n");
                fromIndex = index + searchLength;
            }
        }
        return sbResult.toString();
    }

    public boolean isClientAuth()
    {
       // Any vf other than "0" counts as client authentication, though parseIniPluginData lets
       // only "0" and "1" through.
       String vf = (String)clientProp.get(VF);
       if (vf.equals("0"))
          return false;
       return true;
    }

    /**
     * Encrypts with the session key and newAlg, then base64-encodes; with wrapScript,
     * makeJavaScript wraps the result. jsHeaderFlag is cleared even when not wrapping, so a later
     * wrapped block no longer carries the include tag.
     */
    public String isprint(String s, boolean wrapScript) throws EncryptDataException, SessionKeyException {
        String result = newStringFromClient(base64Encode(Encrypt(getBytesFromServer(s))));

        if(wrapScript) {
            result = makeJavaScript(result, (String)confProp.get(INIPLUGIN_JS),
                                LINE_SEPARATOR, jsHeaderFlag);
        }
        if(jsHeaderFlag)
            jsHeaderFlag = false;
        return result;
    }

    /**
     * 서명 검증 <br>
     *
     * @param   data  원본데이터
     * @param   sign  서명값
     * @param   cert  서명자 인증서
     * @return  true when the signature is valid
     */
    public boolean isValidSignData(String data, String sign, String cert)
        throws SignatureVerifyException
    {
        // Returns true only when verification passes. Every failure, including bad certificate or
        // signature text, is logged and thrown as SignatureVerifyException, so false is never
        // returned. The certificate goes through parseX509, and the signature is base64-decoded
        // first.
        byte[] abyte0 = null;
        X509Certificate x509certificate = null;
        try
        {
            x509certificate = parseX509(cert);
            abyte0 = getBytesFromServer(data);
            byte[] signByte = getBytesFromServer(sign);
            signByte = base64Decode(signByte);
            verifySignData(x509certificate.getPublicKey(), abyte0, signByte, SIGN_ALG);
            return true;
        } catch(Exception e) {
            log(1, "ExceptionLog", "isValidSignData data:"+data+", sign:"+sign+", cert:"+cert+", trace:"+e.toString());
            throw new SignatureVerifyException("data:"+data+", sign:"+sign+", cert:"+cert+", trace:"+e.getMessage());
        }
    }

    public String makeJavaScript(String allText, String fileName, String line_separator)
    {
       // This form always includes the script-file tag.
       return makeJavaScript(allText, fileName, line_separator, true);
    }

    public String makeJavaScript(String allText, String fileName, String line_separator, boolean withHeader)
    {
        // Splits allText on any character of line_separator and drops empty pieces. Each piece
        // goes into one JavaScript string followed by a \n escape, and the string is passed to
        // Idecrypt and written into the page. With separator "\r\n", "AB\r\nCD" yields clientenc
        // +="AB\nCD\n". The page must provide Idecrypt, for example through the script file named
        // in the header tag.
        StringBuffer sb = null;
        StringTokenizer st = null;
        String token = null;
        sb = new StringBuffer();
        st = new StringTokenizer(allText, line_separator);
        if (withHeader)
        {
            sb.append("<script language=\"javascript\" src=\"");
            sb.append(fileName);
            sb.append("\"></script>\n");
        }
        sb.append("<script language=\"javascript\">\nvar clientenc=\"\";\n");
        sb.append("clientenc +=\"");
        while( st.hasMoreTokens() )
        {
            token = st.nextToken();
            sb.append(token);
            sb.append("\\n");
        }
        sb.append("\";\n");
        sb.append("document.write(Idecrypt(clientenc));\n");
        sb.append("</script>");
        return sb.toString();
    }

    public byte[] makeSignature(byte[] data, String sigAlg) throws SignatureVerifyException
    {
        // The signing key is present only when IsServerSigning is "Yes"; otherwise a null key
        // reaches makeSignData, which then throws SignatureVerifyException.
        return makeSignData((PrivateKey)confProp.get(SERVER_SIGN_PRIVATEKEY), data, sigAlg);
    }

    public int passwdEncrypt(byte[] key, String data, byte[] cryptText) throws EncryptDataException
    {
        // RC4-encrypts data (server charset) with the given raw key and base64-encodes the result.
        // The result is copied into the start of cryptText, and the number of bytes written is
        // returned. A cryptText too short for the result makes arraycopy throw, which is reported
        // as EncryptDataException.
        byte[] result = null;
        byte[] cipher = null;
        SecretKey sk = null;

        try
        {
            sk = parseSecretKey("RC4", key);
            cipher = encryptByte(getBytesFromServer(data), "RC4", sk);
            result = base64Encode(cipher);
            System.arraycopy(result, 0, cryptText, 0, result.length);
                return result.length;
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "passwdEncrypt data:"+data+", trace:"+e.toString());
            throw new EncryptDataException("data:"+data+", trace:"+e.getMessage());
        }
    }

    public void printProviders()
    {
        String providerName = null;
        // Prints one name=info line per installed provider to standard output.
        Vector providerInfo = getProviders();
        int size = providerInfo.size();
        for(int i = 0;i < size;i++)
        {
            providerName = (String)providerInfo.elementAt(i);
            System.out.println(providerName);
        }
    }

    public static byte[] readAll(String fileName)
        throws IOException
    {
        // Reads the whole file into memory through a 1024-byte buffer. Each close is guarded
        // separately, so a failed open leaves nulls that are skipped silently, and the caller sees
        // the original IOException.
        File file = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        int i = 0;
        byte abyte0[] = new byte[1024];

        System.out.println("readAll fileName : "+fileName);
        file = new File(fileName);
        try
        {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            bos = new ByteArrayOutputStream();
            for(; (i = bis.read(abyte0, 0, abyte0.length)) != -1;)
                bos.write(abyte0, 0, i);

            bos.flush();
        }
        catch(IOException ioexception)
        {
            throw ioexception;
        }
        finally
        {
            try
            {
                bis.close();
            }
            catch(Exception exception1) {}
            try
            {
                fis.close();
            }
            catch(Exception exception2) {}
            try
            {
                bos.close();
            }
            catch(Exception exception3)
            {
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its contents are still available here.
        return bos.toByteArray();
    }

    public void setLogLevel(String s) {
        // Changes the configuration object itself. With a file configuration that object is the
        // cached one, so every instance using the same path sees the new level. Text that is not
        // an integer throws NumberFormatException.
        confProp.put(LOG_LEVEL, new Integer(s.trim()));
    }

    public String signDataMake()
        throws SignatureVerifyException
    {
        byte[] abyte0 = null;
        byte[] abyte1 = null;
        String signText = null;
        // Signs the decrypted dt text, re-encoded with the server charset, using the server
        // signing key; the signature is returned as base64 text.
        abyte0 = getBytesFromServer((String)clientProp.get(NOTPARSED_DATA));
        abyte1 = makeSignature(abyte0, SIGN_ALG);
        abyte1 = base64Encode(abyte1);
        signText = newStringFromServer(abyte1);
        return signText;
    }

    public JspWriter startEncrypt(JspWriter jspWriter)
    {
       // While a block is already open, the writer is handed back unchanged and no new buffer is
       // made.
       if(this.jspOut !=  null)
          return jspWriter;
       this.jspOut = jspWriter;
       // Page output goes to this new buffer until endEncrypt encrypts it and writes the result to
       // the saved writer.
       return new IniJspStream();
    }

    public PrintWriter startEncrypt(PrintWriter printWriter)
    {
       if(this.servletOut !=  null)
          return printWriter;
       this.servletOut = printWriter;
       // Backed by a byte buffer that endEncrypt(PrintWriter) reads through getBytes.
       return new IniServletStream(new ByteArrayOutputStream());
    }

    public static void verifyCert(X509Certificate signer, X509Certificate retval )
        throws SignatureVerifyException
    {
        try {
            // Checks that signer issued retval: retval's TBS bytes are verified against its
            // signature with retval's own algorithm and the signer's public key. Returns normally
            // on success; other exceptions are turned into SignatureVerifyException.
            verifySignData(signer.getPublicKey(),retval.getTBSCertificate(),retval.getSignature(),retval.getSigAlgName());
            return;
        }catch (SignatureVerifyException se){
            throw se;
        }catch(Exception e){
            throw new SignatureVerifyException(e.getMessage());
        }

    }

    public static void verifySignature(byte asign[], PublicKey key, byte data[], String sigAlg)
        throws SignatureVerifyException
    {
        // Only reorders the arguments for verifySignData.
        verifySignData(key, data, asign, sigAlg);
    }

    public void verifySignCert(byte asign[], PublicKey key, byte adata[],String sigAlg)
        throws SignatureVerifyException
    {
        // Same as verifySignature, but through verifySignDataForIAIK, whose steps are identical.
        verifySignDataForIAIK(key, adata, asign, sigAlg);
    }

    private byte[] base64Decode(byte[] data)
    {
        // on failure the input is returned unchanged
        byte[] base64Decode = data;

        try
        {
            base64Decode = IniBase64Util.decode(data);
        } catch(Exception e) {
            log(1, "ExceptionLog", "base64Decode data:"+(new String(data))+", trace:"+e.toString());
            e.printStackTrace();
                       System.out.println(e.toString());
        }
        return base64Decode;
    }

    private byte[] base64Encode(byte data[])
    {
        // on failure the input is returned unchanged
        byte[] base64Encode = data;

        try
        {
            base64Encode = IniBase64Util.encode(data);
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "base64Encode data:"+(new String(data))+", trace:"+e.toString());
            e.printStackTrace();
            System.out.println(e.toString());
        }
        return base64Encode;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private boolean checkCipherMode(String alg)
     * Description  :
     * Arguments    : String,
     * Returns      : boolean
    /******************************************************************************************************/
    private boolean checkCipherMode(String alg)
    {
    	// The mode is the text between the first and second '/'; CBC, CFB or OFB in any case means
    	// an IV is needed. "SEED/CBC/PKCS5Padding" gives CBC and true, and "RC4" has no '/' and
    	// gives false. A name starting with '/' also gives false, because x must be above 0.
    	int	x=0, y=0;
    	String mod = null;
    	boolean cipher_mode = false;

    	x = alg.indexOf("/");

    	if (x > 0) {
    		y = alg.indexOf("/", x + 1);
    		if (y > 0)
    			mod = alg.substring(x + 1, y);
    		else
    			mod = alg.substring(x + 1);
    	}
    	if (mod != null) {
    		if (mod.equalsIgnoreCase("CBC") || mod.equalsIgnoreCase("CFB") || mod.equalsIgnoreCase("OFB"))
    			cipher_mode = true;

    	}
    	return cipher_mode;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private void checkClientCert(X509Certificate x509)
     *                throws ClientCertValidityException, SignDataException, ValidCACertNotFoundException
     * Description  :
     * Arguments    : X509Certificate,
     * Returns      : void
    /******************************************************************************************************/
    private void checkClientCert(X509Certificate x509)
        throws ClientCertValidityException, SignDataException,ValidCACertNotFoundException
    {
        // Checks that the current time lies within the certificate's validity, with notBefore
        // moved earlier by NotBeforeTime seconds. It then finds the first configured CA whose
        // subject DN text equals the certificate's issuer DN and verifies the certificate's
        // signature with that CA's key.
        X509Certificate serverCert[] = null;
        long offset = 0L;
        long currentTime = 0L;
        long notBefore = 0L;
        long notAfter = 0L;
        Date notBeforeDate = null;
        Date notAfterDate = null;
        boolean flag = false;
        String clientIssuerDN = null;
        String serverSubjectDN = null;
        String sss = x509.getSubjectDN().toString();

        log(5,"client SubjectDN:"+sss);
        Long l = (Long)confProp.get(NOTBEFORE_TIME);
        // Example: with NotBeforeTime 60, a notBefore of 12:00:00 is accepted from 11:59:00;
        // notAfter gets no tolerance.
        if(l != null)
            offset = l.longValue()*1000L;
        currentTime = System.currentTimeMillis();
        notBeforeDate = x509.getNotBefore();
        notBefore = notBeforeDate.getTime() - offset;
        notAfterDate = x509.getNotAfter();
        notAfter = notAfterDate.getTime();
        log(5,"client NotBefore:"+notBeforeDate+", NotAfter:"+notAfterDate);
        if(currentTime < notBefore) {
            log(1, "ExceptionLog", "checkClientCert NotBefore:"+notBeforeDate);
            throw new ClientCertValidityException("checkClientCert NotBefore :"+notBeforeDate);
        }
        if(currentTime > notAfter) {
            log(1, "ExceptionLog", "Certificate NotAfter:"+notAfterDate);
            throw new ClientCertValidityException("Certificate NotAfter :"+notAfterDate);
        }

        clientIssuerDN = x509.getIssuerDN().toString();
        log(5,"client IssuerDN:"+clientIssuerDN);

        serverCert=(X509Certificate[])confProp.get(SERVER_CERTIFICATE);
        // The loop stops at the first CA with a matching DN. If its signature check fails,
        // SignDataException is thrown without trying later CAs of the same DN.
        for(int i = 0,j = serverCert.length;i < j;i++)
        {
            serverSubjectDN=serverCert[i].getSubjectDN().toString();
            log(5,"server subjectDN:"+serverSubjectDN);
            if(!serverSubjectDN.equals(clientIssuerDN))
            {
                continue;
            }
            flag = true;
            try
            {

                verifySignData(serverCert[i].getPublicKey(),
                               x509.getTBSCertificate(),
                               x509.getSignature(),
                               x509.getSigAlgName());

            } catch(Exception e) {
                log(1, "ExceptionLog", "checkClientCert sign error trace:"+e.toString());
                throw new SignDataException(e.getMessage());
            }
            break;
        }
        if(flag) {
            log(5,"client IssuerDN check ok");
        } else {
            log(1, "ExceptionLog", "checkClientCert CA Certificate not found");
            throw new ValidCACertNotFoundException("CA Certificate not found");
        }
    }

    private void checkClientCertWithCRL(X509Certificate clientCert)
    throws ClientCertRevokedException {
        // Every CRL whose issuer DN text equals the certificate's issuer is asked whether the
        // certificate is revoked; when no CRL matches, the certificate passes.
        X509CRL crl[] = (X509CRL[])confProp.get(SERVER_CRL);
        String crlIssuerDN = null;

       String clientIssuerDN = clientCert.getIssuerDN().toString();

       for(int i = 0, j = crl.length;i < j;i++) {
           // compare with Issuer DN of CRL
           crlIssuerDN = crl[i].getIssuerDN().toString();
           if (!clientIssuerDN.equals(crlIssuerDN)) continue;
           log(5,"client CRL check ok");
           if ( crl[i].isRevoked(clientCert) ){
              log(1, "ExceptionLog", "checkClientCert Certificate revoked");
              throw new ClientCertRevokedException("Certificate revoked");
           }
       }
    }

    private void clientVdCheck(Long pClientVd) throws ExpiredVerifyDataException {
        long timeDifference = 0L;
        long currentTime = 0L;
        long clientVdTime = 0L;
        // The client time is in seconds and TimeDifference is in milliseconds. The absolute gap is
        // compared, so a clock off in either direction counts. Example: with the default 100000, a
        // client time of 1000000000 s (1000000000000 ms) passes while the server clock is within
        // 100 s of it.
        clientVdTime = pClientVd.longValue() * 1000L;
        timeDifference = ((Long)confProp.get(TIME_DIFFERENCE)).longValue();
        currentTime = System.currentTimeMillis();
        log(5,"TimeDifference:"+getElapseMin(0,timeDifference)+", current Time:"+new Date(currentTime)+", client Time:"+new Date(clientVdTime));
        if (Math.abs((new Long(currentTime - clientVdTime)).longValue())
            > timeDifference)
        {
            log(1, "ExceptionLog", "clientVdCheck TimeDifference timeout:"+getElapseMin(0,(new Long(currentTime - clientVdTime)).longValue()));
            throw new ExpiredVerifyDataException("TimeDiffernce timeout:"+getElapseMin(0,(new Long(currentTime - clientVdTime)).longValue()));
        }
    }

    private String convertAlg(String s) {
        String from[] = {"SEED-CBC"};
        String to[] = {"SEED/CBC/PKCS5Padding"};
        int i = 0, j = 0;
        for(i=0,j=from.length; i<j; i++) {
            if (s.equals(from[i]))
              return to[i];
        }
        return s;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private byte[] decryptByte(byte[] data, String alg, Key key) throws DecryptDataException
     * Description  : on failure retries with DataEncryptAlg.2, DataEncryptAlg.3, ...
     * Arguments    : byte[], String, Key
     * Returns      : byte[]
    /******************************************************************************************************/
    private byte[] decryptByte(byte[] data, String alg, Key key)
        throws DecryptDataException
    {
        // Makes one attempt with alg and key. If it fails, DataEncryptAlg.2, .3 and so on are
        // tried in order until the first missing number. Each retry uses a key rebuilt from
        // decrypt_sk rather than the key argument and decrypts through Decrypt, which has no retry
        // of its own. The original failure is reported only when no alternative works.
        Cipher cipher = null;
        IvParameterSpec iv_spec=null;
        boolean cipher_mode = false;
        iv_spec = new IvParameterSpec(IV_SPEC.getBytes());
        try
        {
            cipher_mode = checkCipherMode(alg);
            cipher = getCipher(alg);

            if(cipher_mode)
                cipher.init(Cipher.DECRYPT_MODE, key, iv_spec, null);
            else
                cipher.init(Cipher.DECRYPT_MODE, key, (SecureRandom) null);

            data = cipher.doFinal(data);

        } catch(Exception e) {

            String altAlg = null;
            SecretKey sk = null;
            // Example: with DataEncryptAlg.2 set and .3 absent, exactly one retry is made.
            for(int i=2; ; i++) {
                altAlg = (String) confProp.get(DATAENCRYPT_ALG + "." + i);
                if (altAlg == null) break;
                try {
                    sk = parseSecretKey(altAlg, decrypt_sk);
                    // newAlg is set before the attempt, so it keeps altAlg even if that attempt
                    // throws and the loop moves on.
                    newAlg = altAlg;
                    return Decrypt(data, altAlg, sk);
                } catch (Exception e2) { }
            }
            log(1, "ExceptionLog", "decryptByte data:"+(new String(data))+", alg:"+alg+", key:"+key+", trace:"+e.toString());
            throw new DecryptDataException("alg:"+alg+", trace:"+e.getMessage());
        }
        return data;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private byte[] encryptByte(byte[] data, String alg, Key key) throws EncryptDataException
     * Description  :
     * Arguments    : byte[], String, Key
     * Returns      : byte[]
    /******************************************************************************************************/
    private byte[] encryptByte(byte[] data, String alg, Key key)
        throws EncryptDataException
    {
        // Single attempt with no alternative algorithms. IV handling matches decryptByte, and any
        // failure is logged and wrapped in EncryptDataException.
        Cipher cipher = null;
        IvParameterSpec iv_spec=null;
        boolean cipher_mode = false;
        iv_spec = new IvParameterSpec(IV_SPEC.getBytes());
        try {
            cipher_mode = checkCipherMode(alg);
            cipher = getCipher(alg);
            if (cipher_mode)
                cipher.init(Cipher.ENCRYPT_MODE, key, iv_spec, null);
            else
                cipher.init(Cipher.ENCRYPT_MODE, key, (SecureRandom) null);
            data = cipher.doFinal(data);
        } catch(Exception e) {
            log(1, "ExceptionLog", "encryptByte data:"+(new String(data))+", alg:"+alg+", key:"+key+", trace:"+e.toString());
            throw new EncryptDataException("alg:"+alg+", trace:"+e.getMessage());
        }
        return data;
    }

    private byte[] getBytes(String data) {
        return data.getBytes();
    }

    /**
     * Produces bytes in the client charset (EncodingTo when EncodingFlag is set and not "0"); an
     * unsupported charset is logged and null is returned.
     */
    private byte[] getBytesFromClient(String data) {
        byte[] result = null;
        String flag = null;
        String encoding = null;
        flag = (String) confProp.get(ENCODING_FLAG);
        try
        {
            if(flag == null || flag.equals("0")) {
                result = data.getBytes();
            } else {
                encoding = (String) confProp.get(ENCODING_TO);
                if (encoding == null) {
                    result = data.getBytes();
                } else {
                    result = data.getBytes(encoding);
                }
            }
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "getBytesFromClient data:"+data+", trace:"+e.toString());
            e.printStackTrace();
                        System.out.println(e.toString());
        }
        return result;
    }

    /**
     * Same as getBytesFromClient, but with the server charset from Encoding.
     */
    private byte[] getBytesFromServer(String data) {
        byte[] result = null;
        String flag = null;
        String encoding = null;
        flag = (String) confProp.get(ENCODING_FLAG);
        try
        {
            if(flag == null || flag.equals("0")) {
                result = data.getBytes();
            } else {
                encoding = (String) confProp.get(ENCODING);
                if (encoding == null) {
                    result = data.getBytes();
                } else {
                    result = data.getBytes(encoding);
                }
            }
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "getBytesFromServer data:"+data+", trace:"+e.toString());
            e.printStackTrace();
                        System.out.println(e.toString());
        }
        return result;
    }

    private byte[] getCertContent(byte abyte0[]) {
        byte base64Decode[] = null;
        String data = null;
        int dataLen = 0;
        int bTagLen = 0;
        int eTagLen = 0;
        data = newStringFromServer(abyte0);
        dataLen = data.length();
        bTagLen = BEGIN_CERTIFICATE.length();
        eTagLen = END_CERTIFICATE.length();
        if(BEGIN_CERTIFICATE.equals(data.substring(0, bTagLen)))
        {
            data = data.substring(bTagLen + 1, dataLen - eTagLen - 1);
            base64Decode = getBytesFromServer(data);
            base64Decode = base64Decode(base64Decode);
        } else {
            base64Decode = abyte0;
        }
        return base64Decode;
    }


    /*******************************************************************************************************
     *
     * Module Name  : private CertificateFactory getCertificateFactory()
     *                  throws CertificateException, NoSuchProviderException, Exception
     * Description  :
     * Arguments    : none
     * Returns      : CertificateFactory
    /******************************************************************************************************/
    private CertificateFactory getCertificateFactory()
        throws CertificateException, NoSuchProviderException, Exception
    {
        // Throws NoSuchProviderException when no provider of that name is installed; the static
        // block tries to install it.
        return CertificateFactory.getInstance("X.509", "Lordara");
    }

    /*******************************************************************************************************
     *
     * Module Name  : private Cipher getCipher(String alg) throws Exception
     * Description  :
     * Arguments    : String
     * Returns      : Cipher
    /******************************************************************************************************/
    private Cipher getCipher(String alg)
        throws Exception
    {
        // Same provider rule as getCertificateFactory.
        return Cipher.getInstance(alg,"Lordara");
    }

    /**
     * Formats a duration by treating it as a Date, showing only minutes, seconds and milliseconds.
     * In a time zone with a whole-hour offset, 65042 ms gives "01:05: 042" and whole hours drop
     * out.
     */
    private String getElapseMin(long start, long stop) {
      Date date = null;
      String temp2 = null;
      date = new Date(stop - start);
      SimpleDateFormat sdf2 = new SimpleDateFormat("mm:ss: SSS");

      temp2 = sdf2.format(date);

      return temp2;
    }

    public X509CRL loadCRL(String file) throws CRLFileIOException, CRLFileParseException {
        File file1 = null;
        FileInputStream fis = null;
        X509CRL x509crl = null;
        CertificateFactory certificatefactory = null;
        DataInputStream dis = null;
        ByteArrayInputStream bais =  null;
        // Reads as many bytes as available() reports in one readFully, then parses one CRL with
        // the X.509 factory. I/O problems become CRLFileIOException and parse problems
        // CRLFileParseException, both logged.
        file1 = new File(file);
        try
        {
            fis = new FileInputStream(file1);
            dis = new DataInputStream(fis);
            byte rawBytes[] = new byte[dis.available()];
            dis.readFully(rawBytes);
            bais= new ByteArrayInputStream(rawBytes);
            certificatefactory = getCertificateFactory();
            x509crl= (X509CRL)certificatefactory.generateCRL(bais);
            return x509crl;
        }
        catch(IOException ioexception) {
            log(1, "ExceptionLog", "loadCRL crlName:"+file+", trace:"+ioexception.toString());
            throw new CRLFileIOException("crlName:"+file+", trace:"+ioexception.getMessage());
        }
        catch(Exception e) {
            log(1, "ExceptionLog", "loadCRL crlName:"+file+", trace:"+e.toString());
            throw new CRLFileParseException("crlName:"+file+", trace:"+e.getMessage());
        }
        finally
        {
            try
            {
                bais.close();
            }
            catch(Exception exception2) {}
            try
            {
                dis.close();
            }
            catch(Exception exception3) {}
            try
            {
                fis.close();
            }
            catch(Exception exception4) { }
        }
    }

    /*******************************************************************************************************
     *
     * Module Name  : public PrivateKey loadPrivateKey(String file, String passWd,String alg)
     *               throws PrivateKeyDecryptException, PrivateKeyFileIOException
     * Description  :
     * Arguments    : String[3]
     * Returns      : PrivateKey
    /******************************************************************************************************/
    public PrivateKey loadPrivateKey(String file, String passWd,String alg)
        throws PrivateKeyDecryptException, PrivateKeyFileIOException {
        // Reads the whole file, then decrypts it as an encrypted PKCS#8 key with the password; alg
        // appears only in log text. File errors and decryption errors get separate exceptions, and
        // the password is masked in the logs.
        PrivateKey key = null;
        File file1 = null;
        FileInputStream fis = null;
        EncryptedPrivateKeyInfo ePK = null;
        DataInputStream dis = null;
        byte rawBytes[] = null;

        file1 = new File(file);
        try {
            fis = new FileInputStream(file1);
            dis = new DataInputStream(fis);
            rawBytes = new byte[dis.available()];
            dis.readFully(rawBytes);
        } catch(Exception e) {
            log(1, "ExceptionLog", "loadPrivateKey fileName:"+file+", passWd:****, alg:"+alg+", trace:"+e.toString());
            throw new PrivateKeyFileIOException("file:"+file+", trace:"+e.getMessage());
        } finally {
            try {
                dis.close();
            } catch(Exception e1) {}
            try {
                fis.close();
            } catch(Exception e2) {}
        }

        try {
            ePK = new EncryptedPrivateKeyInfo(rawBytes);
            key = ePK.decrypt(new PBEKeySpec(passWd.toCharArray()));
        } catch(Exception e) {
            log(1, "ExceptionLog", "loadPrivateKey fileName:"+file+", passWd:****, alg:"+alg+", trace:"+e.toString());
            throw new PrivateKeyDecryptException("file:"+file+", trace:"+e.getMessage());
        }
        return key;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private Properties loadServer(String path)
     *                throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException
     *                       , CACertFileParseException, CRLFileIOException, CRLFileNotFoundException
     *                       , CRLFileParseException, LongParseException, PrivateKeyDecryptException
     *                       , PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileIOException
     *                       , PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException
     *                       , NFastException
     * Description  : read property file
     * Arguments    : String
     * Returns      : Properties
    /******************************************************************************************************/
    private Properties loadServer(String path)
        throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException,
               CACertFileParseException, CRLFileIOException, CRLFileNotFoundException,
               CRLFileParseException, LongParseException, PrivateKeyDecryptException,
               PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileIOException,
               PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException
               ,NFastException
    {
        // Reads the properties file and hands the result to loadServer(Properties).
        File propertyFile = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        Properties prop = null;

        propertyFile = new File(path);
        prop = new Properties();
        if(!propertyFile.exists() || !propertyFile.canRead()) {
            System.out.println("Property file not found ["+path+"]");
            throw new PropertyFileNotFoundException("Property file not found ["+path+"]");
        }
        try
        {
            fis = new FileInputStream(propertyFile);
            bis = new BufferedInputStream(fis);
            prop.load(bis);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PropertyFileIOException("path:" + path + ", trace:" + e.getMessage());
        } finally {
            try { bis.close(); }
            catch(Exception e) {}
            try { fis.close(); }
            catch(Exception e) {}
        }
        // Set before processing because loadPrivateKey, loadX509 and loadCRL log through log(int,
        // ...), which reads LogLevel from confProp. By the time they run, loadServer(Properties)
        // has already converted LogLevel to an Integer.
        confProp = prop;
        return loadServer(prop);
    }

    /*******************************************************************************************************
     *
     * Module Name  : private Properties loadServer(Properties prop)
     *                 throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException
     *                        , CACertFileParseException, CRLFileIOException, CRLFileNotFoundException
     *                        , CRLFileParseException, LongParseException, PrivateKeyDecryptException
     *                        , PrivateKeyFileIOException, PrivateKeyFileNotFoundException
     *                        , PropertyFileParseException, PropertyNotFoundException
     *                        , NFastException
     * Description  :
     *                configuration properties 읽고 필요정보 추출
     *                client 데이터처리 Private key, CA, 인증서 file 로그파일
     *
     * Arguments    : Properties
     * Returns      : Properties
     *
    /******************************************************************************************************/
    private Properties loadServer(Properties prop)
        throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException,
               CACertFileParseException, CRLFileIOException, CRLFileNotFoundException,
               CRLFileParseException, LongParseException, PrivateKeyDecryptException,
               PrivateKeyFileIOException, PrivateKeyFileNotFoundException,
               PropertyFileParseException, PropertyNotFoundException
             ,NFastException
    {
        // Works in a fixed order: required-key check, log setup, number conversions, decryption
        // key, CA certificates, CRLs, then the optional signing key. Converted values and loaded
        // objects are written back into prop, which is returned, so an early failure leaves prop
        // partly filled.
        String VerifyDataEncryptAlg = null;
        String logFile = null;
        String logLevel = null;
        String privateKeyFile = null;
        String privateKeyPassword = null;
        String timeDifference = null;
        String caCertNum = null;
        String crlNum = null;
        String notBeforeTimeString = null;
        String cert = null;
        String crl = null;
        int caCertNumInt = 0;
        int crlNumInt = 0;
        PrivateKey sk = null;

        IniPluginLog iniplugin = null;

        VerifyDataEncryptAlg = prop.getProperty(VERIFYDATAENCRYPT_ALG);
        logFile = prop.getProperty(LOG_FILE,".");
        // Already an Integer when this Properties went through loadServer before; otherwise the
        // text, with default "0".
        logLevel = prop.get(LOG_LEVEL) instanceof Integer ? prop.get(LOG_LEVEL).toString() : prop.getProperty(LOG_LEVEL,"0");
        privateKeyFile = prop.getProperty(PRIVATEKEY_FILE);
        privateKeyPassword = prop.getProperty(PRIVATEKEY_PASSWORD);
        // Default 100000 ms; the same type check lets an already converted Long pass again.
        timeDifference = prop.get(TIME_DIFFERENCE) instanceof Long ? prop.get(TIME_DIFFERENCE).toString() : prop.getProperty(TIME_DIFFERENCE,"100000");
        caCertNum = prop.getProperty(CACERT_NUM);
        crlNum = prop.getProperty(CRL_NUM);
        notBeforeTimeString = prop.get(NOTBEFORE_TIME) instanceof Long ? prop.get(NOTBEFORE_TIME).toString() : prop.getProperty(NOTBEFORE_TIME,"0");

        /* mandatory values */
        if(privateKeyFile == null ||
           privateKeyPassword == null) {
            throw new AbnormalPropertyFileException("IniPlugin.properties not include PrivateKey info");
        }

        try {
          // A log is made only when the path is writable, so an unwritable path turns logging off
          // with no error. If logfile names a writable regular file, the IniPluginLog constructor
          // renames that file and creates a directory in its place.
          if ( (new File(logFile)).canWrite() )
          {
                // Daily files are named IniPlugin, then yyyyMMdd, then .log.
                iniplugin = new IniPluginLog(logFile, "IniPlugin", ".log");
                prop.put(SERVER_LOG, iniplugin);
          }
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }


        log(iniplugin, "LoadServer start", "size:"+(getServerSize()+1));
        log(iniplugin, LOG_LEVEL+" parse start","value:"+logLevel);
        try {
            // log(int, ...) casts this entry to Integer, so it must be converted before any
            // level-based logging happens.
            prop.put(LOG_LEVEL, new Integer(logLevel.trim()));
        } catch(Exception e) {
            throw new PropertyNotFoundException("logLevel not correct number ["+logLevel+"]");
        }
        log(iniplugin, LOG_LEVEL+" parse end");

        log(iniplugin, TIME_DIFFERENCE+" parse start","value:"+timeDifference);
        try {
            Long timeDfrc = new Long(timeDifference.trim());
            prop.put(TIME_DIFFERENCE, timeDfrc);
        } catch(Exception e) {
            throw new LongParseException("TimeDifference not correct ["+timeDifference+"]");
        }
        log(iniplugin, TIME_DIFFERENCE+" parse end");

        log(iniplugin, NOTBEFORE_TIME+" parse start","value:"+notBeforeTimeString);
        try {
            // Stored as seconds; checkClientCert multiplies it by 1000.
            Long notBeforeTimeLong = new Long(notBeforeTimeString.trim());
            prop.put(NOTBEFORE_TIME, notBeforeTimeLong);
        } catch(Exception e) {
            throw new LongParseException("NotBeforeTime not correct ["+notBeforeTimeString+"]");
        }
        log(iniplugin, NOTBEFORE_TIME+" parse end");


        log(iniplugin, PRIVATEKEY_FILE+" parse start","value:"+privateKeyFile);

        // A missing file is reported before any reading. VerifyDataEncryptAlg reaches
        // loadPrivateKey only as log text.
        if( new File(privateKeyFile).exists() ){
            sk = loadPrivateKey(privateKeyFile, privateKeyPassword, VerifyDataEncryptAlg);
            prop.put(SERVER_PRIVATEKEY, sk);
        } else {
            throw new PrivateKeyFileNotFoundException("PrivateKey file not found ["+privateKeyFile+"]");
        }

        log(iniplugin, PRIVATEKEY_FILE+" parse end");

            int i;
            log(iniplugin, CACERT_NUM+" parse start","value:"+caCertNum);
            try {
                // Example: CACertNum=2 requires CACert.1 and CACert.2, each naming an existing
                // certificate file, and the array gets exactly two slots.
                caCertNumInt = Integer.parseInt(caCertNum.trim());
            } catch (NumberFormatException e) {
                throw new PropertyNotFoundException("CACertNum not correct number ["+caCertNum+"]");
            }
            log(iniplugin, CACERT_NUM+" parse end");
            X509Certificate cacert[] = null;
            cacert = new X509Certificate[caCertNumInt];
            for(i = 0; i < caCertNumInt; i++) {
                cert = CACERT+"."+String.valueOf(i+1);
                String certPathTmp = (String)prop.get(cert);

                log(iniplugin, cert+" parse start","value:"+certPathTmp);

                if(null !=  certPathTmp)
                {
                    if( new File(certPathTmp).exists() ){
                        cacert[i] = loadX509(certPathTmp);
                    } else {
                        throw new CACertFileNotFoundException("CACert file not found ["+certPathTmp+"]");
                    }
                } else {
                    throw new PropertyNotFoundException(cert+" not found");
                }

                log(iniplugin, cert+" parse end");
            }
            prop.put(SERVER_CERTIFICATE, cacert);

            X509CRL crlCert[] = null;
            // Without CRLNum, a single CRL comes from CRLname.
            if(crlNum == null) {
                String crlNamePathTmp = "";
                crlNamePathTmp = (String) prop.get(CRL_NAME);

                log(iniplugin, CRL_NAME+" parse start","value:"+crlNamePathTmp);

                 if( new File(crlNamePathTmp).exists() ) {
                     crlCert = new X509CRL[1];
                     crlCert[0] = loadCRL(crlNamePathTmp);
                 } else {
                     throw new CRLFileNotFoundException("CRLname file not found ["+crlNamePathTmp+"]");
                 }

                 log(iniplugin, CRL_NAME+" parse end");
            } else {
                log(iniplugin, CRL_NUM+" parse start","value:"+crlNum);
                try {
                    crlNumInt = Integer.parseInt(crlNum.trim());
                } catch (NumberFormatException e) {
                    throw new PropertyNotFoundException("CRLNum not correct number ["+crlNum+"]");
                }
                log(iniplugin, CRL_NUM+" parse end");
                // CRLNum = 0 gives an empty array, which lets every certificate through
                // checkClientCertWithCRL.
                crlCert = new X509CRL[crlNumInt];
                for(i = 0; i < crlNumInt; i++) {
                    crl = CRL_NAME+"."+String.valueOf(i+1);
                    String crlName = (String)prop.get(crl);

                    log(iniplugin, crl+" parse start","value:"+crlName);


                    if(null !=  crlName)
                    {
                        if( new File(crlName).exists() ) {
                            crlCert[i] = loadCRL(crlName);
                        } else {
                            throw new CRLFileNotFoundException("CRLname file not found ["+crlName+"]");
                        }
                    } else {
                        throw new PropertyNotFoundException(crl+" not found");
                    }

                    log(iniplugin, crl+" parse end");
                }
            }
            prop.put(SERVER_CRL, crlCert);

            String isServerSigning = (String) prop.get(ISSERVER_SIGNING);

            if(isServerSigning != null) {
                // Case-sensitive: "yes" does not load the signing key.
                if(isServerSigning.equals("Yes")) {
                    privateKeyFile = (String) prop.get(SIGNPRIVATEKEY_FILE);

                    log(iniplugin, SIGNPRIVATEKEY_FILE+" parse start","value:"+privateKeyFile);

                    if(privateKeyFile != null) {
                        if( new File(privateKeyFile).exists() ) {
                            privateKeyPassword = (String) prop.get(SIGNPRIVATEKEY_PASSWORD);
                            if(privateKeyPassword != null) {
                              // Once signing is enabled, the signing key file and password must
                              // both be present, or PropertyNotFoundException is thrown.
                              sk = loadPrivateKey(privateKeyFile, privateKeyPassword, VerifyDataEncryptAlg);
                                prop.put(SERVER_SIGN_PRIVATEKEY, sk);
                            } else {
                                throw new PropertyNotFoundException(SIGNPRIVATEKEY_PASSWORD + " not found");
                            }
                        } else {
                            throw new PropertyNotFoundException("SignPrivateKey file not found [" + privateKeyFile + "]");
                        }
                    } else {
                        throw new PropertyNotFoundException(SIGNPRIVATEKEY_FILE + " not found");
                    }

                    log(iniplugin, SIGNPRIVATEKEY_FILE+" parse end");
                }
            }

        log(iniplugin, "LoadServer end");
        return prop;
    }

    public X509Certificate loadX509(String file)
        throws CACertFileIOException, CACertFileParseException
    {
        // Same reading pattern as loadCRL, producing one certificate. I/O errors become
        // CACertFileIOException and parse errors CACertFileParseException.
        File file1 = null;
        FileInputStream fis = null;
        X509Certificate x509 = null;
        CertificateFactory certificateFactory = null;
        DataInputStream disX = null;
        ByteArrayInputStream bis2 = null;

        file1 = new File(file);
        try
        {
            fis = new FileInputStream(file1);
            disX = new DataInputStream(fis);
            byte rawBytes[] = new byte[disX.available()];
            disX.readFully(rawBytes);
            bis2= new ByteArrayInputStream(rawBytes);
            certificateFactory = getCertificateFactory();
            x509 = (X509Certificate)certificateFactory.generateCertificate(bis2);
            return x509;
        }
        catch(IOException ioexception) {
            log(1, "ExceptionLog", "loadX509 certName:"+file+", trace:"+ioexception.toString());
            throw new CACertFileIOException("file:"+file+", trace:"+ioexception.getMessage());
        }
        catch(Exception e) {
            log(1, "ExceptionLog", "loadX509 certName:"+file+", trace:"+e.toString());
            throw new CACertFileParseException("file:"+file+", trace:"+e.getMessage());
        }
        finally
        {
            try
            {
                bis2.close();
            }
            catch(Exception exception2) {}
            try
            {
                disX.close();
            }
            catch(Exception exception3) {}
            try
            {
                fis.close();
            }
            catch(Exception exception4) {}
        }
    }

    private void log(IniPluginLog lg, String message)
    {
        // With no log configured, nothing is written.
        if ( lg ==  null) return;

        // Write failures are printed and swallowed, so logging never aborts the caller.
        try
        {
            lg.log(message);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
                        System.out.println(exception.toString());
        }
    }

    private void log(IniPluginLog lg, String message1, String message2)
    {
        log(lg, message1+", "+message2);
    }

    private void log(int level, String message)
    {
        int logLevel = 0;
        IniPluginLog lg = null;
        // Needs loadServer to have stored LogLevel as an Integer. A message is written when its
        // level is at or below the configured one: with LogLevel 3, levels 1 to 3 go out and 4 to
        // 6 are dropped. Level 1 carries ExceptionLog lines, and level 6 carries the parse steps.
        logLevel = ((Integer)confProp.get(LOG_LEVEL)).intValue();
        if( level <= logLevel) {
          lg = (IniPluginLog)confProp.get(SERVER_LOG);
          if ( lg ==  null) return;
          log(lg, message);
        }
    }

    private void log(int level, String message1, String message2)
    {
        log(level, message1+", "+message2);
    }

     private void log(int level, String message1, String message2, String message3)
    {
        log(level, message1+", "+message2+", "+message3);
    }

    /**
     * Builds a name-to-content table of the uploaded files for logging, reading the contents with
     * the platform charset. Files that share a name all map to the first one's data, since
     * getFileDataInName stops at the first match.
     */
    private Properties makeClientFileData(Properties properties)  {
        Properties fileProp = null;
        Enumeration fileNames = null;
        String name = null;
        byte fileData[] = null;
        fileProp = new Properties();
        fileNames = getFileNames();

        try {
            for(;fileNames.hasMoreElements();) {
                name = (String)fileNames.nextElement();
                fileData = getFileDataInName(name);
                fileProp.put(name, new String(fileData));
            }
        } catch(Exception e) {
            log(1, "ExceptionLog", "makeClientFileData trace:"+e.toString());
            e.printStackTrace();
        }

        return fileProp;
    }

    private byte[] makeSignData(PrivateKey sk, byte data[], String sigAlg)
        throws SignatureVerifyException
    {
        byte[] ret = null;
        try {
            // No provider is named, so the first installed provider that supports sigAlg is used.
            Signature sig = Signature.getInstance(sigAlg);
            sig.initSign(sk);
            sig.update(data);
            ret = sig.sign();
        } catch(Exception e) {
            log(1, "ExceptionLog", "makeSignData key:"+sk+", data:"+(new String(data))+", sigAlg:"+sigAlg+", trace:"+e.toString());
            throw new SignatureVerifyException("sign not correct :["+sigAlg+"], trace:["+e.getMessage()+"]");
        }
        return ret;
    }

    private String newString(byte data[])
    {
        return new String(data);
    }

    /**
     * Text from bytes in the client charset; an unsupported charset is logged and null is
     * returned.
     */
    private String newStringFromClient(byte data[])
    {
        String temp = null;
        String flag = null;
        String encoding = null;
        flag = (String) confProp.get(ENCODING_FLAG);
        try
        {
            if(flag == null || flag.equals("0")) {
                temp = new String(data);
            } else {
                encoding = (String) confProp.get(ENCODING_TO);
                if (encoding == null) {
                    temp = new String(data);
                } else {
                    temp = new String(data, encoding);
                }
            }
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "newStringFromClient data:"+(new String(data))+", trace:"+e.toString());
            e.printStackTrace();
                        System.out.println(e.toString());
        }
        return temp;
    }

    /**
     * Text from bytes in the server charset, with the same failure handling as
     * newStringFromClient.
     */
    private String newStringFromServer(byte data[])
    {
        String temp = null;
        String flag = null;
        String encoding = null;
        flag = (String) confProp.get(ENCODING_FLAG);
        try
        {
            if(flag == null || flag.equals("0")) {
                temp = new String(data);
            } else {
                encoding = (String) confProp.get(ENCODING);
                if (encoding == null) {
                    temp = new String(data);
                } else {
                    temp = new String(data, encoding);
                }
            }
        }
        catch(Exception e)
        {
            log(1, "ExceptionLog", "newStringFromServer data:"+(new String(data))+", trace:"+e.toString());
            e.printStackTrace();
                        System.out.println(e.toString());
        }
        return temp;
    }

    /**
     * For each file N, enN and fnN are URL-decoded. fdN is URL-decoded, turned into bytes,
     * base64-decoded and decrypted with the session key under newAlg, and the plaintext bytes
     * replace it. A non-empty fsN is verified as a signature over those bytes when a client
     * certificate exists and is then stored URL-decoded; without a certificate it is stored as
     * received. Any failure becomes FileDataDecryptException.
     */
    private Properties parseFileData(String data) throws FileDataDecryptException {

        int i = 0;
        int initCount = 0;
        String initEN = null;
        String initFN = null;
        String initFD = null;
        String initFS = null;

        byte clientSessionKeyByte[] = null;
        SecretKey sk = null;
        X509Certificate x509 = null;
        byte decrypt[] = null;
        byte sign[] = null;
        byte decodeByte[] = null;
        Properties properties = null;
        try {
            properties = parseFileToken(data, DELIM, DELIM2);
            initCount = Integer.parseInt((String) properties.get(CNT));
            for(i = 0; i < initCount; i++) {
                initEN = EN+(i+1);
                initFN = FN+(i+1);
                initFD = FD+(i+1);
                initFS = FS+(i+1);
                properties.put(initEN, urlDecode((String)properties.get(initEN)));
                properties.put(initFN, urlDecode((String)properties.get(initFN)));
                data = (String) properties.get(initFD);
                data = urlDecode(data);
                decodeByte = getBytesFromServer(data);
                decodeByte = base64Decode(decodeByte);
                // The session key is rebuilt from clientProp for every file, so init must already
                // have stored it.
                clientSessionKeyByte = (byte[])clientProp.get(CLIENT_SESSIONKEY);
                clientSessionKeyByte = base64Decode(clientSessionKeyByte);
                sk = parseSecretKey(newAlg, clientSessionKeyByte);
                decrypt = decryptByte(decodeByte, newAlg, sk);
                properties.put(initFD, decrypt);
                data = (String) properties.get(initFS);

                if(data !=null && data.length() != 0 ) {
                    x509 = getClientCertificate();

                    if(x509 != null)
                    {
                        data = urlDecode(data);
                        sign = getBytesFromServer(data);
                        verifySignData(x509.getPublicKey(),decrypt, base64Decode(sign),SIGN_ALG);
                    }
                }
                properties.put(initFS, data);
            }
        } catch(FileDataDecryptException e) {
            log(1, "ExceptionLog", "parseFileData data:"+data+", trace:"+e.toString());
            throw e;
        } catch(Exception e) {
            log(1, "ExceptionLog", "parseFileData data:"+data+", trace:"+e.toString());
            throw new FileDataDecryptException(e.getMessage());
        }
        return properties;
    }

    /**
     * Values are taken by position, not by name: each value starts after the next '=' and ends at
     * the next '&'. The fields must therefore come as cnt, then en, fn, fd and fs for each file.
     * Example: "cnt=1&en1=f&fn1=a.txt&fd1=QQ&fs1=" gives en1 "f", fn1 "a.txt", fd1 "QQ" and fs1
     * "".
     */
    private Properties parseFileToken(String data, String delim, String delim2) throws FileDataDecryptException {

        int cnt = 0;
        int i = 0;
        int index1 = 0;
        int index2 = 0;
        int index3 = 0;
        int index4 = 0;
        int end = 0;
        String en = null;
        String fn = null;
        String fd = null;
        String fs = null;
        String token = null;

        Properties prop = null;

        try {
            prop = new Properties();
            index1 = data.indexOf(CNT);
            index2 = data.indexOf(delim, index1);
            // Skips the four characters "cnt=" to get the count.
            token = data.substring(index1+4, index2);
            prop.put(CNT, token);
            cnt = Integer.parseInt(token);
            index2++;
            for(i = 0; i < cnt; i++) {
                en = EN+(i + 1);
                fn = FN+(i + 1);
                fd = FD+(i + 1);
                fs = FS+(i + 1);
                // each search starts at the value just parsed
                index1 = data.indexOf(delim2, index2) + 1;
                prop.put(en, data.substring(index1, data.indexOf(delim, index1)));
                index3 = data.indexOf(delim2, index1) + 1;
                prop.put(fn, data.substring(index3, data.indexOf(delim, index3)));
                index4 = data.indexOf(delim2, index3) + 1;
                prop.put(fd, data.substring(index4, data.indexOf(delim, index4)));
                index2 = data.indexOf(delim2, index4) + 1;
                // The last fs value has no '&' after it, so the end of data closes it.
                end = data.indexOf(delim, index2);
                if(end == -1)
                    end = data.length();
                prop.put(fs, data.substring(index2, end));
            }

        } catch(Exception e) {
            log(1, "ExceptionLog", "parseFileToken data:"+data+", trace:"+e.toString());
            throw new FileDataDecryptException(e.getMessage());
        }
        return prop;
    }

    private Properties parseIniPluginData(String data)
        throws AbnormalVerifyDataException, ClientCertParseException, ClientCertValidityException,
               DecryptDataException, SessionKeyException, SignatureVerifyException, SignDataException,
               ValidCACertNotFoundException, VerifyFlagException, VerifyDataDecryptException,
               INIpluginDataAbnormalFormatException {
        // Order of steps: split the fields; reuse a session-cached key and certificate if allowed;
        // decrypt sk into the session key; decrypt dt into form data; check vf. For vf 1 it then
        // checks the certificate, decrypts vd and verifies sg. Finally it decrypts er and saves to
        // the session.
        String vf = null;
        String vd = null;
        String sk = null;
        String cc = null;
        String sg = null;
        String alg = null;
        String dt = null;
        String er = null;
        String dataAlg = null;
        String text = null;
        String sessionFlag = null;
        String vdText = null;
        SecretKey sk2 = null;
        X509Certificate x509 = null;
        byte notParsedData[] = null;
        byte clientSessionKeyByte[] = null;
        byte vrfyDataByte[] = null;
        byte changesk[] = null;
        Properties properties = null;
        Properties formData = null;
        Long timesk=null;

        // Top-level fields are not URL-decoded here; each is decoded where it is used.
        properties = parseToken(data, false, DELIM, DELIM2);

        vf = (String) properties.get(VF);
        vd = (String) properties.get(VD);
        sk = (String) properties.get(SK);
        cc = (String) properties.get(CC);
        sg = (String) properties.get(SG);
        alg = (String) properties.get(ALG);
        dt = (String) properties.get(DT);
        er = (String) properties.get(ER);


        // The session key is built for DataEncryptAlg, even if init later switches to an
        // alternative.
        dataAlg = (String) confProp.get(DATAENCRYPT_ALG);
        sessionFlag = (String) confProp.get(HTTPSESSION_FLAG);

        if(sessionFlag != null) {
            if(!sessionFlag.equals("0")) {
                log(6, "Check HttpSession");
                // getSession(false) never creates a session. Reuse happens only if a session
                // exists and its stored sk text equals the incoming sk exactly.
                HttpSession httpsession = request.getSession(false);
                if(httpsession != null) {
                    data = (String) httpsession.getAttribute(CLIENT_SK);
                    if(data != null) {
                        if(data.equals(sk)) {
                            log(6, "sk Session match");
                            clientSessionKeyByte = (byte[])httpsession.getAttribute(CLIENT_SESSIONKEY);
                            // This path skips the private-key decryption and leaves decrypt_sk as
                            // it was.
                            sk2 = parseSecretKey(dataAlg, base64Decode(clientSessionKeyByte));
                        }
                    }
                    text = (String) httpsession.getAttribute(CLIENT_CC);
                    if(text != null) {
                        if(text.equals(cc)) {
                            log(6, "cc Session match");
                            // A matching cc reuses the stored certificate, which also skips
                            // parseX509 and checkClientCert below.
                            x509 = (X509Certificate)httpsession.getAttribute(CLIENT_CERT);
                            properties.put(CLIENT_CERT, x509);
                        }
                    }
                }
            }
        }

        log(6, "sk parse start");

        if(sk2 == null) {
            // sk is URL-decoded, turned into server-charset bytes, base64-decoded, then decrypted
            // with the server private key using SessionKeyEncryptAlg.
            text = urlDecode(sk);
            changesk = getBytesFromServer(text);
            changesk = base64Decode(changesk);
            // The alg field taken from the request is overwritten here and not used.
            alg = (String) confProp.get(SESSIONKEYENCRYPT_ALG);
            changesk = decryptByte(changesk, alg, (PrivateKey) confProp.get(SERVER_PRIVATEKEY));
            decrypt_sk = changesk;
            sk2 = parseSecretKey(dataAlg, changesk);
        }
        // Stored as base64 so that Decrypt, Encrypt and parseFileData can rebuild the key later.
        clientSessionKeyByte = sk2.getEncoded();
        clientSessionKeyByte = base64Encode(clientSessionKeyByte);
        properties.put(CLIENT_SESSIONKEY, clientSessionKeyByte);

        log(6, "sk parse end");

        log(6, "dt parse start");

        // dt decrypts with the session key into text whose values are URL-decoded while being
        // split; repeated names become Vectors.
        if(dt != null && dt.length() != 0 ) {
            changesk = getBytesFromServer(urlDecode(dt));
            changesk = base64Decode(changesk);
            changesk = decryptByte(changesk, dataAlg, sk2);
            // The raw decrypted bytes are what sg is verified against.
            notParsedData=changesk;
            text =newStringFromServer(notParsedData);

            formData = parseToken(text, true, DELIM, DELIM2);
        } else {
            formData = new Properties();
        }
        // without dt this keeps the last intermediate string (decoded sk or session cc)
        properties.put(NOTPARSED_DATA, text);
        properties.put(FORMDATA, formData);

        log(6, "dt parse end");

        log(3, "parse INIpluginData:"+formData);

        // vf must be exactly "0" or "1"; it is checked only after sk and dt were decrypted.
        if(vf == null || (!vf.equals("0") && !vf.equals("1"))) {
            throw new VerifyFlagException("vf not correct:["+vf+"]");
        }
        if(vf.equals("1")) {
            log(6, "cc parse start");
            if(x509 == null) {
                x509 = parseX509(urlDecode(cc));
                properties.put(CLIENT_CERT, x509);
                // clientProp points at this table from here on, even if checkClientCert throws.
                clientProp = properties;
                checkClientCert(x509);

            }
            log(6, "cc parse end");

            log(6, "vd parse start");

            try {
                // vd decrypts with the client certificate's public key under VerifyDataEncryptAlg
                // into decimal text of seconds. Non-numeric text gives
                // AbnormalVerifyDataException; any other failure gives VerifyDataDecryptException.
                vdText = urlDecode(vd);
                vrfyDataByte = getBytesFromServer(vdText);
                vrfyDataByte = base64Decode(vrfyDataByte);
                alg = (String) confProp.get(VERIFYDATAENCRYPT_ALG);
                vrfyDataByte = decryptByte(vrfyDataByte, alg, x509.getPublicKey());
                vdText = newStringFromServer(vrfyDataByte);
                timesk = new Long(vdText);
            } catch(NumberFormatException e) {
                log(1, "ExceptionLog", "parseIniPluginData vd:"+vd+e.toString());
                throw new AbnormalVerifyDataException("vd not correct :["+vd+"], ["+vdText+"]");
            } catch(Exception e) {
                log(1, "ExceptionLog", "parseIniPluginData vd:"+vd+e.toString());
                throw new VerifyDataDecryptException("vd not correct :["+vd+"]");
            }
            properties.put(DECRYPT_VD, timesk);

            log(6, "vd parse end");

            log(6, "sg parse start");

            sg = urlDecode(sg);
            vrfyDataByte = getBytesFromServer(sg);
            vrfyDataByte = base64Decode(vrfyDataByte);
            // sg is checked against the decrypted dt bytes, so with vf 1 a request must carry dt;
            // without dt there are no bytes and verification fails.
            verifySignData(x509.getPublicKey(), notParsedData, vrfyDataByte, SIGN_ALG);

            log(6, "sg parse end");
        }

        log(6, "er parse start");

        // er is decrypted with the session key and stored as base64 text of the plaintext,
        // replacing the received value.
        if(er != null && er.length() != 0 ) {
            er = urlDecode(er);
            changesk = getBytesFromServer(er);
            changesk = base64Decode(changesk);
            changesk = decryptByte(changesk, dataAlg, sk2);
            er = newStringFromServer(base64Encode(changesk));
            log(4, "er value=" + er);
            properties.put(ER, er);
        }

        log(6, "er parse end");

        if(sessionFlag != null) {
            if(!sessionFlag.equals("0")) {
                log(6, "Save HttpSession");

                // Saved only after every check above has passed; this creates a session if none
                // exists.
                HttpSession httpsession = request.getSession(true);
                httpsession.setAttribute(CLIENT_SK, sk);
                httpsession.setAttribute(CLIENT_SESSIONKEY, clientSessionKeyByte);
                if(vf.equals("1")) {
                      httpsession.setAttribute(CLIENT_CC, cc);
                      httpsession.setAttribute(CLIENT_CERT, x509);
                }
            }
        }

        return properties;
    }

    /*******************************************************************************************************
     *
     * Module Name  : private SecretKey parseSecretKey(String alg, byte abyte0[]) throws SessionKeyException
     * Description  : !!!! FOR NOT PBE !!!!
     *                !!!! MUST BE CHECK WHEN ALGORITHM ADDED !!!!
     *
     * Arguments    : String, byte[]
     * Returns      : SecretKey
    /******************************************************************************************************/
    private SecretKey parseSecretKey(String alg, byte sessionKey[])
        throws SessionKeyException
    {
        // Names starting with SEED or SSSS use the factory named by the text before the first '/',
        // with a SeedKeySpec; for example, "SEED/CBC/PKCS5Padding" uses "SEED". RC4, in any case,
        // uses a plain SecretKeySpec. Any other name builds nothing, and null is returned.
        SecretKey sk = null;
        SecretKeyFactory skf;

        try {

            // Generate SecretKey
            if (alg.startsWith("SEED") || alg.startsWith("SSSS")) {
                int x = alg.indexOf("/");


                if( x == -1) x = alg.length();
                skf = SecretKeyFactory.getInstance(alg.substring(0, x), "Lordara");
                SeedKeySpec ks = new SeedKeySpec(sessionKey);
                sk = skf.generateSecret(ks);

            } else if ( alg.equalsIgnoreCase("RC4") ) {
                skf = SecretKeyFactory.getInstance(alg, "Lordara");
                SecretKeySpec ks = new SecretKeySpec(sessionKey, "RC4");
                sk = skf.generateSecret(ks);

            }

            return sk;

        } catch(Exception e) {

            String tmpAlg = null;
            SecretKey tmpSK;
            // On failure, DataEncryptAlg.2, .3 and so on are tried until one is missing.
            // fallbackFlag is set around the nested call so that a failing nested call throws at
            // once instead of running its own loop; finally clears it again. The first alternative
            // that works becomes newAlg.
            for(int i=2; !fallbackFlag; i++) {
                tmpAlg = (String) confProp.get(DATAENCRYPT_ALG + "." + i);
                if (tmpAlg == null) break;
                try {
                    fallbackFlag = true;
                    tmpSK = parseSecretKey(tmpAlg, sessionKey);
                    newAlg = tmpAlg;
                    return tmpSK;
                } catch (Exception e2) {
                } finally {
                    fallbackFlag = false;
                }
            }
            log(1, "ExceptionLog", "parseSecretKey data:****, alg:"+alg+", newAlg:"+tmpAlg+", trace:"+e.toString());
            // tmpAlg is null in the message when no alternative was configured.
            throw new SessionKeyException("alg:"+alg+", newAlg:"+tmpAlg+", trace:"+e.getMessage());
        }
    }

    /**
     * Splits on '&', then takes the text before the first '=' as the name and the next piece as
     * the value. StringTokenizer skips empty pieces, so "a" and "a=" give "", "a==b" gives "b",
     * and "a=x=y" gives "x". A repeated name turns into a Vector in arrival order: "a=1&a=2&b"
     * gives a = [1, 2] and b = "".
     */
    private Properties parseToken(String data, boolean decode, String delim, String delim2) {
        Properties properties = null;
        StringTokenizer st = null;
        String token = null;
        StringTokenizer st2 = null;
        String name = null;
        String value = null;
        Object old = null;
        properties = new Properties();
        st = new StringTokenizer(data, delim);
        for(;st.hasMoreTokens();) {
            token = st.nextToken();
            st2 = new StringTokenizer(token, delim2);
            name = st2.nextToken();
            if(st2.hasMoreTokens()) {
                value = st2.nextToken();
            } else {
                value = "";
            }
            if(decode) {
                value = urlDecode(value);
            }
            old = properties.get(name);
            if(old == null)  {
                properties.put(name, value);
            } else if((old instanceof String)) {
                    Vector vector = new Vector();
                    vector.addElement(old);
                    vector.addElement(value);
                    properties.put(name, vector);
                } else {
                    ((Vector) old).addElement(value);
                }
        }
        return properties;
    }

    private X509Certificate parseX509(String s)
        throws ClientCertParseException
    {
        // The certificate text becomes bytes in the server charset and goes to the X.509 factory;
        // any failure is logged and wrapped in ClientCertParseException.
        X509Certificate x509 = null;
        CertificateFactory certificatefactory = null;
        byte rawBytes[] = null;
       ByteArrayInputStream bis = null;
        try {
            rawBytes = getBytesFromServer(s);
            bis= new ByteArrayInputStream(rawBytes);
            certificatefactory = getCertificateFactory();
            x509 = (X509Certificate)certificatefactory.generateCertificate(bis);
            return x509;
        }catch(Exception e) {
            log(1, "ExceptionLog", "parseX509 cert:"+s+", trace:"+e.toString());
            throw new ClientCertParseException(e.getMessage());
        }
        finally{
              try
              {
                bis.close();
              }catch(Exception exception2){}
       }
    }

    private String reverseAlg(String alg) {
        String from[] = {"SEED/CBC/PKCS5Padding", "SEEDX/CBC/PKCS5Padding", "SSSS/CBC/PKCS5Padding"};
        String to[] = {"SEEDX/CBC/PKCS5Padding", "SEED/CBC/PKCS5Padding", "SEED/CBC/PKCS5Padding"};
        int i = 0, j = 0;
        for(i=0,j=from.length; i<j; i++) {
            if (alg.equals(from[i]))
              return to[i];
        }
        return alg;
    }

    private Properties searchServer(String path) throws AbnormalPropertyFileException, CACertFileIOException,
           CACertFileNotFoundException, CACertFileParseException, CRLFileIOException, CRLFileNotFoundException,
           CRLFileParseException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException,
           PrivateKeyFileNotFoundException, PropertyFileIOException, PropertyFileNotFoundException,
           PropertyFileParseException, PropertyNotFoundException, NFastException
    {
        // Caches one Properties per path and reloads only when the file's lastModified value,
        // stored under lm_time, changes; otherwise the cached object is returned. All instances
        // share the cache, and so share the same Properties for a path.
        String lmTime = null;
        Properties prop = null;
        long lm = 0L;
        File file = null;
        boolean reset = false;
        file = new File(path);
        lm = file.lastModified();
        lmTime = String.valueOf(lm);
        // Locks on the interned "lm_time" literal, which every instance shares, so concurrent
        // loads run one at a time. Any other code that locks on that same literal shares this
        // lock.
        synchronized(LM_TIME)
        {
            prop = (Properties)serverWH.get(path);
            if(prop != null) {
                if(((String)prop.get(LM_TIME)).equals(lmTime))
                        reset = true;
            }
            if(!reset) {
                prop = loadServer(path);
                prop.put(LM_TIME, lmTime);
                serverWH.put(path, prop);
            }
        }
        return prop;
    }

    /**
     * '+' becomes a space, %XY becomes the character with that hexadecimal code, and other
     * characters are copied. Example: "a%2Bb+c" gives "a+b c". The result is turned into bytes
     * with the client charset and read back with the server charset, so the configured charsets
     * decide how multi-byte sequences come out. A bad hex pair throws IllegalArgumentException,
     * and a '%' with fewer than two characters after it makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String urlDecode(String encoded) {

        StringBuffer buffer = new StringBuffer();
        int size = encoded.length();
        for(int i = 0; i < size; i++) {
            char ch;
            switch(ch = encoded.charAt(i))  {
            default:
                buffer.append(ch);
                break;
            case 37: // '%'
                try {
                    buffer.append((char)Integer.parseInt(encoded.substring(i + 1, i + 3), 16));
                    i += 2;
                } catch(NumberFormatException e) {
                    throw new IllegalArgumentException("malformed URL encoding data");
                }
                break;
            case 43: // '+'
                buffer.append(' ');
                break;
            }
        }
        return newStringFromServer(getBytesFromClient(buffer.toString()));
    }

    /*******************************************************************************************************
     *
     * Module Name  : private static void verifySignData(PublicKey pub, byte abyte0[],byte abyte1[], String sigAlg)
     *                 throws SignatureVerifyException
     * Description  :
     * Arguments    : PublicKey, byte[], byte[], String
     * Returns      : void
    /******************************************************************************************************/
    private static void verifySignData(PublicKey pub, byte abyte0[],byte abyte1[], String sigAlg)
        throws SignatureVerifyException {
        // Uses the first installed provider that supports sigAlg. It returns normally only when
        // the signature verifies; every failure leaves as SignatureVerifyException, and an unknown
        // algorithm is named in the message.
        Signature sigVerify = null;
        try {
            sigVerify = Signature.getInstance(sigAlg);
            sigVerify.initVerify(pub);
            sigVerify.update(abyte0);
            if(!sigVerify.verify(abyte1))
            {
                throw new SignatureVerifyException("sg not correct");
            }
        }catch(NoSuchAlgorithmException e) {
            throw new SignatureVerifyException("sigAlg not correct :["+sigAlg+"]"+", trace:["+e.getMessage()+"]");
        }catch(Exception e) {
            throw new SignatureVerifyException("sign not correct :["+sigAlg+"]"+", trace:["+e.getMessage()+"]");
        }
    }

    private static void verifySignDataForIAIK(PublicKey pub, byte abyte0[],byte abyte1[], String sigAlg)
        throws SignatureVerifyException {
        // Same steps as verifySignData.
        Signature sigVerify = null;
        try {
            sigVerify = Signature.getInstance(sigAlg);
            sigVerify.initVerify(pub);
            sigVerify.update(abyte0);
            if(!sigVerify.verify(abyte1))
            {
                throw new SignatureVerifyException("sg not correct");
            }
        }catch(NoSuchAlgorithmException e) {
            throw new SignatureVerifyException("sigAlg not correct :["+sigAlg+"]"+", trace:["+e.getMessage()+"]");
        }catch(Exception e) {
            throw new SignatureVerifyException("sign not correct :["+sigAlg+"]"+", trace:["+e.getMessage()+"]");
        }
    }

    private void printInfo(String packageName)
    {
        SimpleDateFormat   myDateFormat1   =   new   SimpleDateFormat( "yyyy.MM.dd hh:mm ss:SS ");
        String   str   =   myDateFormat1.format(   new   java.util.Date()   );

        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        buf.append("##################################################\n");
        buf.append("####### INIplugin4Java with " + packageName + " #######\n");
        buf.append("          TIME : " + str + "\n");
        buf.append("####### Copyright(c) 1997-2002 by  LORDARA #######\n");
        buf.append("##################################################\n");
        buf.append("\n");
        System.out.println(buf.toString());
        System.err.println(buf.toString());
    }

    /**
      Provider 및 전체구성 Test
    */
    public static void main(String[] args)
    {
        // Command-line test: args[0] is the properties path, and args[1] is a file holding
        // INIpluginData text.
        String propsFile   = args[0]; // property file name path
        String messageFile = args[1]; // message file name path

        if (args.length != 2) {
            System.out.println("Usage: java com.lordara.iniplugin.IniPlugin IniPlugin.properties_path INIpluginData_file");
            System.exit(0);
        }

        try
        {

            System.out.println("file name : " + messageFile);
            byte message[] = readAll(messageFile);

            // No request or response is given, so filedata is not read and the output methods
            // cannot be used.
            IniPlugin ip = new IniPlugin(new String(message), null, propsFile);

            ip.printProviders();// Provider 조회

            // init(false) skips the time-window checks, so saved sample data can still be parsed.
            ip.init(false);

            System.out.println("clientProp:"+ip.clientProp);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
