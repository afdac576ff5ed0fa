package com.lordara.iniplugin;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.inibase.util.KeyBlobHandler;
import com.lordara.inibase.util.ResKeyBlob;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instance fields hold per-request state (request, response, configuration, client data) with no
 * synchronization, so each instance serves one request. Fields marked transient, such as the
 * request, response, streams, writers and crypto objects, are null after deserialization.
 */
public class IniPlugin implements java.io.Serializable {

	private static String pkgName = "LORDARA INISAFE Web";
	private static String ProductVersion = "6.4.37";
	private static String BuildDate = "2016.09.01";


	private transient HttpServletRequest request = null;
	private transient HttpServletResponse response = null;
	private String confPath;
	private java.util.Properties confProp;
	private String iniPluginData;
	private String fileData;

	private String clientNonceValue = null;

	private java.util.Properties clientProp;

	private long startTime;
	private long endTime;
	private String newAlg;
	private byte[] decrypt_sk;

	/**
	 * Static, so this one table is shared by every instance and thread. Properties extends
	 * Hashtable, so single calls are synchronized but sequences of calls are not.
	 */
	private static java.util.Properties serverWH = new java.util.Properties();

	private static String LM_TIME = "lm_time";


	private String SESSIONKEYENCRYPT_ALG = "SessionKeyEncryptAlg";

	private String VERIFYDATAENCRYPT_ALG = "VerifyDataEncryptAlg";

	private String DATAENCRYPT_ALG = "DataEncryptAlg";

	private String PRIVATEKEY_FILE = "PrivateKeyFile";

	private byte[] PrivateKeyBin = null;

	private String PRIVATEKEY_PASSWORD = "PrivateKeyPassword";


	private String INSTALL_JS = "install.js";

	private String CERT_JS = "cert.js";

	private String INIPLUGIN_JS = "INIplugin.js";

	private String NOFRAME_JS = "noframe.js";

	private String TIME_DIFFERENCE = "TimeDifference";

	private String REPLAY_ATTACK_CHECK = "ReplayAttackCheck";

	private String REPLAY_ATTACK_ALLOW = "ReplayAttackAllow";

	private String NULL_CHAR = "NullChar";

	private String CACERT_NUM = "CACertNum";

	private String CACERT = "CACert";


	private java.util.Hashtable CACert = null;

	private String CRL_NAME = "CRLname";

	private String CRL_NUM = "CRLNum";

	private String LOG_FILE = "logfile";

	private String LOG_LEVEL = "LogLevel";

	private String ENCSTART_TAG = "EncStartTag";

	private String ENCEND_TAG = "EncEndTag";

	private String ENCODING_FLAG = "EncodingFlag";

	private String ENCODING = "Encoding";

	private String ENCODING_TO = "EncodingTo";

	private String HTTPSESSION_FLAG = "HttpSessionFlag";

	private String NOTBEFORE_TIME = "NotBeforeTime";

	private String NOTAFTER_TIME = "NotAfterTime";

	private String NAMEURLDECODING_FLAG = "nameUrlDecoding";

	private String NEWLINE_MODE = "NewLineMode";

	private String RFC3280MODE = "Rfc3280Mode";

	private String CERTVALIDATOR_PROPERTIES_PATH = "CertValidatorPropertiesPath";

	private String CERTVALIDATOR_CATEGORY = "CertValidatorCategory";

	private String LicenseKeyPath = null;

	private transient InputStream LicenseKeyStream = null;


	private String ISSERVER_SIGNING = "IsServerSigning";

	private String SIGNPRIVATEKEY_FILE = "SignPrivateKeyFile";

	private String SIGNPRIVATEKEY_PASSWORD = "SignPrivateKeyPassword";


	private final String NCIPHER = "NCipher";
	private final String SLOT_NUM = "SlotNum";

	private final String LIB_NAME = "LibName";
	private final String PIN_NUM = "PinNum";
	private final String PIN_NUM_TYPE = "PinNumType";
	private final String KEY_LABEL_NAME = "KeyLabelName";
	private final String INIPLUGIN_NFORCE = "IniPlugin_nforce";
	private final String INIPLUGIN_KEYBLOB = "IniPlugin_KeyBlobHandler";
	private final String INIPLUGIN_RESKEY = "IniPlugin_ResKey";



	private String SERVER_PRIVATEKEY = "Server_PrivateKey";

	private String SERVER_CERTIFICATE = "Server_Certificate";

	private String SERVER_CRL = "Server_Crl";

	private String SERVER_SIGN_PRIVATEKEY = "Server_sign_privatekey";

	private String INISAFEWebnForceMode = "0";

	private String SIGNATURE_HASH = "SignatureHashAlg";

	private String MatchItemFieldName = "MatchItemFieldName";

	private String PRIVATEKEY_PASSWORD_ENC = "PrivateKeyPasswordEnc";

	private StringBuffer sbV = null;

	private String INIPLUGINDATA = "INIpluginData";

	private String FILEDATA = "filedata";

	private String FORMDATA = "formdata";

	private String VF = "vf";

	private String VD = "vd";

	private String SK = "sk";

	private String CC = "cc";

	private String SG = "sg";

	private String ALG = "alg";

	private String DT = "dt";

	private String TS = "ts";

	private String KECC = "kecc";

	private String IVER = "iver";

	private String HandShake_Init = "Handshake_init";

	private String ER = "er";

	private String CNT = "cnt";

	private String EN = "en";

	private String FN = "fn";

	private String FD = "fd";

	private String FS = "fs";

	private String NOTPARSED_DATA = "NotParsed_Data";

	private String DECRYPT_VD = "decrypt_vd";

	private String CLIENT_SESSIONKEY = "client_sessionkey";

	private String CLIENT_CERT = "client_cert";

	private String CLIENT_SK = "client_sk";

	private String CLIENT_CC = "client_cc";

	/**
	 * Sixteen characters, so sixteen bytes under any ASCII-compatible default charset. The
	 * conversion uses the platform default charset.
	 */
	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();

	private String CLIENT_IV_SPEC = "client_iv_spec";

	private byte[] iv_by_pms = null;

	private transient javax.servlet.jsp.JspWriter jspOut;
	private transient java.io.PrintWriter servletOut;

	private boolean jsHeaderFlag = true;

	private boolean blockFlag;

	private String blockString = "";

	private String DELIM = "&";

	private String DELIM2 = "=";

	private String SIGN_ALG = "SHA1withRSA";

	private String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	private String END_CERTIFICATE = "-----END CERTIFICATE-----";

	/**
	 * Depends on the platform: "\r\n" on Windows and "\n" elsewhere, so output built with it
	 * differs between hosts.
	 */
	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	public boolean deflater = false;

	/**
	 * On a static field, transient changes nothing, since statics are never serialized.
	 */
	private static transient Compress compress = new Compress();

	private String nullCharMode = null;

	private String null_char = null;

	private String E2E_Ver = "V1.0.0.0";

	private transient INICipher iniCipher = null;

	private transient INISignature iniSig = null;

	/**
	 * Static, so a password entered at class load is shared by every instance in the class loader.
	 */
	private static String UserInput_PrivateKeyPassword = null;

	private static String UserInput_PinNumber = null;

	private boolean clientCert_ValidateResult = false;

	private String ISCORELOG = "isCoreLog";

	private String vf_str = null;

	private String iver_str = null;

	private static String ENCRYPE_BASE64_FLAG = "EncryptBase64Flag";


	private byte[] ClientRNServerR = null;

	private String CNS_RandomKey = "ClientRNServerR";


	private byte[] nonce_password = null;

	private byte[] nonce_secretkey = null;

	private byte[] none_prikey = null;

	private boolean SECURE_MODE = false;

	private byte[] xor_password = null;

	private static transient com.lordara.inibase.logger.Logger logger = com.lordara.inibase.logger.Logger
			.getLogger("com.lordara.iniplugin.IniPlugin");

	public static boolean debug = true;

	private KeyBlobHandler keyBlobHandler = null;

	private ResKeyBlob resKeyBlob = null;

	private String SLOTNUM = null;

	private String LIBNAME = null;
	private String PINNUM = null;

	private String[] Paccel_Address = null;
	private String Paccel_User = null;
	private String Paccel_Password = null;
	private boolean paccel_flag = false;
	private String Paccel_KeyID = null;
	private String Paccel_EncryptMode = null;

	private String Paccel_Address_Key = "Paccel_Address";
	private String Paccel_User_Key = "Paccel_User";
	private String Paccel_Password_Key = "Paccel_Password";
	private String Paccel_KeyID_Key = "Paccel_KeyID";
	private String Paccel_EncryptMode_Key = "Paccel_EncryptMode";


	private String SymmetricHSMMode = "0";


	private static String SignatureHSMMode = "0";


	private static java.util.ResourceBundle bundle = null;

	public String LogMsgLang = null;

	public String LogMsgEncoding = null;

	public static String LogMsgLanguageEncoding = null;

	private String HSMBackupMode = "0";

	private static transient INISAFEPaccelClient paccel = null;

	public String LogMSG = null;


	public String alg_signAlg = null;

	public String alg_signAlgHash = null;

	public transient InputStream LicenseStream = null;

	public transient OtherLogUtil logs = null;
	private boolean isOtherLogUse = false;
	private boolean isSystemOut = false;


	private transient INIMessageDigest md = null;


	private byte[] pms = null;

	private String AllgetReqParameterNames = "1";

	private transient IniSafeE2EClassLoader e2eClass = null;

	private static long propertyModify = -1;

	static {
		// Warn when the installed INISAFE Crypto / PKI / Core modules are too old
		try {
			// Dots are stripped and the rest is read as one integer, for example "4.0.4" becomes
			// 404 and "2.1.3" becomes 213. A release such as "4.0.10" becomes 4010 and so passes
			// the 404 check.
			String cryptoV = INISAFECore.getCryptoVersion().replaceAll("\\.", "");
			String pkiV = INISAFECore.getPKIVersion().replaceAll("\\.", "");
			String coreV = INISAFECore.getVersion().replaceAll("\\.", "");
			int cryptoVersion = Integer.parseInt(cryptoV);
			int pkiVersion = Integer.parseInt(pkiV);
			int coreVersion = Integer.parseInt(coreV);
			// This only warns. Loading goes on even when any module is below its minimum.
			if (cryptoVersion < 404 || pkiVersion < 114 || coreVersion < 213) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must apply over version 1.1.4 of INISAFE PKI.");
				System.out.println("Must apply over version 2.1.3 of INISAFE Core.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println(new StringBuffer().append("Current Version of INISAFE Crypto: ")
						.append(cryptoVersion).toString());
				System.out.println(new StringBuffer().append("Current Version of INISAFE PKI: ")
						.append(pkiVersion).toString());
				System.out.println(new StringBuffer().append("Current Version of INISAFE Core: ")
						.append(coreVersion).toString());
				System.out.println("");
			}
		} catch (Exception e) {
			System.out.println("[Checklist]");
			System.out.println("Check whether INISAFE Crypto, INISAFE PKI, INISAFE Core modules are installed.");
		}
		pkgName = "LORDARA INISAFE Web";
		System.out.println("Lordara Auto Provider Start!!!!");
		AutoProvider.autoSearch();
		// The banner is printed only when AutoProvider.autoSearch() left providerIndex
		// non-negative.
		if (AutoProvider.providerIndex >= 0) {
			// "hh" is the 12-hour field and the pattern has no AM/PM marker, so the banner time
			// reads the same for morning and afternoon.
			DateFormat myDate = new SimpleDateFormat("yyyy.MM.dd hh:mm ss:SS ");
			String viewDate = myDate.format(new Date());
			StringBuffer sb = new StringBuffer();
			sb.append("\n");
			sb.append("##################################################\n");
			sb.append("#######     INISAFE Web Server for Java    #######\n");
			sb.append(new StringBuffer().append("          TIME : ").append(viewDate).append("\n").toString());
			sb.append(new StringBuffer().append("          Package Name : ").append(pkgName).append("\n").toString());
			sb.append(new StringBuffer().append("          Version Info : ").append(ProductVersion).append("\n")
					.toString());
			sb.append(new StringBuffer().append("          Update Date : ").append(BuildDate).append("\n").toString());
			sb.append("####### Copyright(c) 1997-2012 by  LORDARA #######\n");
			sb.append("##################################################\n");
			sb.append("\n");
			System.out.println(sb.toString());
		}
		// Optionally read the private key password from the console at startup
		String tmp = System.getProperty("com.lordara.inisafeweb.password.tmp", "off");
		if (tmp.equalsIgnoreCase("on")) {
			System.out.println("Input PrivateKey Password .\n");
			System.out.print("PrivateKey Password :");
			// This runs inside class initialization, so the first use of IniPlugin blocks until a
			// line is read from standard input.
			BufferedReader bw1 = new BufferedReader(new InputStreamReader(System.in));
			try {
				// readLine returns null at end of stream, for example when no console is attached,
				// and the password then stays null.
				UserInput_PrivateKeyPassword = bw1.readLine();
				// Closing the reader also closes System.in for the whole JVM.
				bw1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Leaves request, response and configuration all null. They must be supplied before any use
	 * that needs them.
	 */
	public IniPlugin() {

	}

	public IniPlugin(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public IniPlugin(String iniPluginData, HttpServletRequest request,
			HttpServletResponse response) {
		this.iniPluginData = iniPluginData;
		this.request = request;
		this.response = response;
	}

	public IniPlugin(HttpServletRequest request, HttpServletResponse response,
			String confPath) {
		this.request = request;
		this.response = response;
		this.confPath = confPath;
	}

	/**
	 * Output goes to the given PrintWriter and response stays null.
	 */
	public IniPlugin(HttpServletRequest request, java.io.PrintWriter out,
			String confPath) {
		this.request = request;
		servletOut = out;
		this.confPath = confPath;
	}

	public IniPlugin(HttpServletRequest request, HttpServletResponse response,
			Properties confProp) {
		this.request = request;
		this.response = response;
		this.confProp = confProp;
	}

	public IniPlugin(String iniPluginData, HttpServletRequest request,
			HttpServletResponse response, String confPath) {
		this.iniPluginData = iniPluginData;
		this.request = request;
		this.response = response;
		this.confPath = confPath;
	}

	public IniPlugin(String iniPluginData, HttpServletRequest request,
			HttpServletResponse response, Properties confProp) {
		this.iniPluginData = iniPluginData;
		this.request = request;
		this.response = response;
		this.confProp = confProp;
	}

	public IniPlugin(String iniPluginData, HttpServletResponse response,
			String confPath) {
		this.iniPluginData = iniPluginData;
		this.response = response;
		this.confPath = confPath;
	}

	public IniPlugin(String iniPluginData, HttpServletResponse response,
			Properties confProp) {
		this.iniPluginData = iniPluginData;
		this.response = response;
		this.confProp = confProp;
	}

	/**
	 * Only the configuration path is set, and request and response stay null.
	 */
	public IniPlugin(String confPath) {
		this.confPath = confPath;
	}

	/**
	 * The license is taken as a stream and confProp starts empty rather than null. confPath stays
	 * null.
	 */
	public IniPlugin(InputStream license, String iniPluginData,
			HttpServletRequest request, HttpServletResponse response) {
		this.iniPluginData = iniPluginData;
		this.response = response;
		LicenseKeyStream = license;
		this.request = request;
		confProp = new Properties();
	}

	public IniPlugin(InputStream license,
			HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		LicenseKeyStream = license;
		confProp = new Properties();
	}

	/**
	 * No request is kept here, so request-based reads have nothing to work with.
	 */
	public IniPlugin(InputStream license, String iniPluginData,
			HttpServletResponse response) {
		this.iniPluginData = iniPluginData;
		this.response = response;
		LicenseKeyStream = license;
		confProp = new Properties();
	}

	/**
	 * confProp starts empty but no license stream or config path is set.
	 */
	public IniPlugin(String iniPluginData, HttpServletResponse response) {
		this.iniPluginData = iniPluginData;
		this.response = response;
		confProp = new Properties();
	}

}
