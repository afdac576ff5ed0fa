package com.lordara.iniplugin;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.helper.INICryptoHelper;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.inibase.util.KeyBlobHandler;
import com.lordara.inibase.util.ReadKeyBlob;
import com.lordara.inibase.util.ResKeyBlob;
import com.lordara.license.LicenseManager;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import weblogic.servlet.internal.SecureHttpServletResponse_WebLogic;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.utils.http.QueryParams;

/**
 * Instance fields hold per-request state (request, response, configuration, client data) with no
 * synchronization, so each instance serves one request. Fields marked transient, such as the
 * request, response, streams, writers and crypto objects, are null after deserialization.
 *
 * 데이타 암복호화를 위한 클래스
 *
 * Holds the server-side configuration and keys. LicenseKeyStream and logger are transient and are
 * not kept through serialization. The static fields are shared by all instances.
 *
 * The cipher and signature helpers are transient, so an instance restored by deserialization has
 * them null until they are set again.
 *
 * Serializable holder of the plugin settings. The request, license stream, iniSig and e2eClass are
 * transient and are not restored after deserialization. The logger, bundle, Paccel client,
 * SignatureHSMMode and the user-entered password and PIN are static, so every instance in the JVM
 * shares them.
 */
public class IniPlugin implements java.io.Serializable {

	/**
	 * Printed in the startup banner by the static initializer, which assigns this same text again
	 * just before printing it.
	 */
	private static String pkgName = "LORDARA INISAFE Web";
	/**
	 * ProductVersion and BuildDate are read only by the banner in the static initializer.
	 */
	private static String ProductVersion = "6.4.37";
	private static String BuildDate = "2016.09.01";


	/**
	 * Used by init to read the INIpluginData and filedata parameters, by getParameter and
	 * getParameterValues as a fallback source, and for the HttpSession in the replay check and the
	 * HttpSessionFlag cache. Constructors that take no request leave it null, and several paths
	 * test it for null before use.
	 */
	private transient HttpServletRequest request = null; // --- (request)
	/**
	 * Supplies the writer for iprint and ibprint when no servlet writer was swapped in, and is the
	 * response that getHttpServletResponse and its variants wrap.
	 */
	private transient HttpServletResponse response = null; // --- (response)
	// properties 파일 경로
	private String confPath; //--- properties path
	// Properties 파일에 있는 정보를 저장하는 Object (prop)
	/** 설정 파일에서 읽은 프러퍼티들 */
	// Properties
	private java.util.Properties confProp; // --- server properties object
	/**
	 * Raw, still encrypted client payload. init uses a value given to a constructor as it is and
	 * reads the INIpluginData request parameter only when this is null or empty.
	 */
	private String iniPluginData; // --- client data
	/**
	 * Raw filedata request parameter; init parses it with parseFileData only when it has non-blank
	 * content.
	 */
	private String fileData; // --- client file data

	/**
	 * Set by parseIniPluginData to the recovered timestamp: the decrypted vd, the decrypted ts, or
	 * the verified __INIts__ value. When non-null, init uses it instead of the __INIts__ form
	 * field for the time check.
	 */
	private String clientNonceValue = null;

	// 클라이언트가 전송 한 데이터를 저장하는 Object
	private java.util.Properties clientProp; // --- client properties object

	/**
	 * Set at the start of init and init_load; init logs the span up to endTime through
	 * getElapseMin.
	 */
	private long startTime; // --- start time
	private long endTime;
	// Low-Level plugin에 전달하는 알고리즘
	/** 대체 알고리즘 시도 시 사용된 대칭키 알고리즘 */
	/**
	 * Set by parseSecretKey to the fallback algorithm that produced the key. It keeps its previous
	 * value when the requested alg works.
	 */
	private String newAlg; //---add for multiAlg
	/** 세션키 */
	private byte[] decrypt_sk; //---add for multiAlg

	/**
	 * Shared by all instances: maps a configuration file path to its loaded Properties, filled by
	 * searchServer.
	 */
	/**
	 * Static, so this one table is shared by every instance and thread. Properties extends
	 * Hashtable, so single calls are synchronized but sequences of calls are not.
	 */
	private static java.util.Properties serverWH = new java.util.Properties();

	/**
	 * Key under which searchServer keeps the configuration file's lastModified value inside each
	 * cached Properties. The String object is also the monitor searchServer synchronizes on, so
	 * cache checks and reloads run one at a time across all instances.
	 */
	private static String LM_TIME = "lm_time";


	/**
	 * Fields like these hold property key names. The setting values themselves live in confProp.
	 */
	private String SESSIONKEYENCRYPT_ALG = "SessionKeyEncryptAlg";

	/**
	 * Names the algorithm that loadServer passes to loadPrivateKey and that vd is decrypted with
	 * for vf "1"; it defaults to "RSA".
	 */
	private String VERIFYDATAENCRYPT_ALG = "VerifyDataEncryptAlg";

	// property Key 값 선언
	/** 암복호화 설정 프러퍼티 키값 - 암/복호화 알고리즘 */
	/** Data Encryption Algorithm 설정 키 */
	private String DATAENCRYPT_ALG = "DataEncryptAlg";

	/**
	 * Path of the encrypted server private key; when both are present, loadServer prefers it over
	 * PrivateKeyBin.
	 */
	private String PRIVATEKEY_FILE = "PrivateKeyFile";

	/**
	 * Encrypted private key bytes set by setPrivateKeyBin. loadServer decrypts them with the
	 * configured password only when no PrivateKeyFile is set. Being a field rather than a confProp
	 * entry, it survives setLicenseFile.
	 */
	private byte[] PrivateKeyBin = null;

	private String PRIVATEKEY_PASSWORD = "PrivateKeyPassword";


	// 클라이언트 쪽으로 전송할 Js 파일의 이름.
	// confProp keys for the script paths
	private String INSTALL_JS = "install.js";

	private String CERT_JS = "cert.js";

	private String INIPLUGIN_JS = "INIplugin.js";

	private String NOFRAME_JS = "noframe.js";

	/**
	 * Maximum allowed gap in milliseconds between the server and client clocks in clientVdCheck.
	 * loadServer stores the parsed value back as a Long, with a default of 100000, which is 100
	 * seconds.
	 */
	private String TIME_DIFFERENCE = "TimeDifference";

	/**
	 * ReplayAttackCheck "1" makes clientVdCheck compare the client value with the one-time nonce
	 * kept in the HttpSession.
	 */
	private String REPLAY_ATTACK_CHECK = "ReplayAttackCheck";

	/**
	 * ReplayAttackAllow "1" turns a missing or mismatched session nonce into a logged event
	 * instead of an exception.
	 */
	private String REPLAY_ATTACK_ALLOW = "ReplayAttackAllow";

	/**
	 * NullChar "0" or "1" makes getParameter return null_char for an absent or empty value: null
	 * for "0" and an empty string for "1".
	 */
	private String NULL_CHAR = "NullChar";

	/**
	 * CACertNum gives how many CACert.N entries loadServer reads, numbered from 1.
	 */
	private String CACERT_NUM = "CACertNum";

	private String CACERT = "CACert";


	/**
	 * Created empty by setCANum and filled by setCACertN. When non-null, loadServer takes CA
	 * certificate bytes from it under the same CACert.N keys instead of reading certificate files.
	 */
	private java.util.Hashtable CACert = null;

	/**
	 * With no CRLNum, a single CRL file is read from CRLname; with CRLNum set, files are read from
	 * CRLname.1 up to CRLname.<CRLNum>.
	 */
	private String CRL_NAME = "CRLname";

	private String CRL_NUM = "CRLNum";

	private String LOG_FILE = "logfile";

	// confProp keys
	private String LOG_LEVEL = "LogLevel";

	/**
	 * ibprint needs both EncStartTag and EncEndTag and throws EncryptDataException when either is
	 * missing.
	 */
	private String ENCSTART_TAG = "EncStartTag";

	private String ENCEND_TAG = "EncEndTag";

	/** 암복호화 설정 프러퍼티 키값 - 인코딩 여부(0:사용안함, 그 외:사용) */
	private String ENCODING_FLAG = "EncodingFlag";

	/** 암복호화 설정 프러퍼티 키값 - 서버 문자열 인코딩 */
	private String ENCODING = "Encoding";

	/** 암복호화 설정 프러퍼티 키값 - 클라이언트 문자열 인코딩 */
	private String ENCODING_TO = "EncodingTo";

	/**
	 * Any value other than "0" makes parseIniPluginData reuse a session key, IV and client
	 * certificate cached in the HttpSession when the client sends the same sk or cc again, and
	 * store them again after parsing.
	 */
	private String HTTPSESSION_FLAG = "HttpSessionFlag";

	/**
	 * NotBeforeTime and NotAfterTime are grace periods in seconds around the client certificate
	 * validity. checkClientCert multiplies them by 1000, so 60 accepts a certificate up to 60000
	 * ms before its notBefore or after its notAfter.
	 */
	private String NOTBEFORE_TIME = "NotBeforeTime";

	private String NOTAFTER_TIME = "NotAfterTime";

	/** 이름 URL 디코딩 여부 설정 키 */
	private String NAMEURLDECODING_FLAG = "nameUrlDecoding";

	/**
	 * NewLineMode "0", the default, makes isprint(data, false) replace each line feed with a
	 * backslash and n; any other value leaves the Base64 text unchanged.
	 */
	private String NEWLINE_MODE = "NewLineMode";

	// 인증서 경로검증을 CertValidator(RFC3280)로 처리하는 경우 "1".
	private String RFC3280MODE = "Rfc3280Mode";

	/**
	 * CertValidatorPropertiesPath and CertValidatorCategory are both passed to
	 * x509CertificateInfo.validate when Rfc3280Mode is "1".
	 */
	private String CERTVALIDATOR_PROPERTIES_PATH = "CertValidatorPropertiesPath";

	private String CERTVALIDATOR_CATEGORY = "CertValidatorCategory";

	//	License 
	private String LicenseKeyPath = null;

	/**
	 * Set by the license constructors or setLicenseStream. Its presence alone lets loadServer go
	 * on to license verification even when LicenseKeyPath is empty.
	 */
	private transient InputStream LicenseKeyStream = null;


	/**
	 * Only the exact value "Yes" makes loadServer load a separate signing key from
	 * SignPrivateKeyFile with SignPrivateKeyPassword.
	 */
	private String ISSERVER_SIGNING = "IsServerSigning";

	private String SIGNPRIVATEKEY_FILE = "SignPrivateKeyFile";

	private String SIGNPRIVATEKEY_PASSWORD = "SignPrivateKeyPassword";


	/**
	 * These final names match the string literals that init_load, loadServer and
	 * parseIniPluginData use directly as confProp keys.
	 */
	private final String NCIPHER = "NCipher";
	private final String SLOT_NUM = "SlotNum";

	private final String LIB_NAME = "LibName";
	private final String PIN_NUM = "PinNum";
	private final String PIN_NUM_TYPE = "PinNumType";
	private final String KEY_LABEL_NAME = "KeyLabelName";
	private final String INIPLUGIN_NFORCE = "IniPlugin_nforce";
	private final String INIPLUGIN_KEYBLOB = "IniPlugin_KeyBlobHandler";
	private final String INIPLUGIN_RESKEY = "IniPlugin_ResKey";



	/**
	 * Keys under which loadServer stores loaded objects back into confProp.
	 */
	private String SERVER_PRIVATEKEY = "Server_PrivateKey";

	/**
	 * Server_Certificate holds an X509Certificate array, possibly empty; Server_Crl holds an
	 * X509CRL array and is stored only when CRLs are configured.
	 */
	private String SERVER_CERTIFICATE = "Server_Certificate";

	private String SERVER_CRL = "Server_Crl";

	/**
	 * Holds the PrivateKey that makeSignature uses; present only when IsServerSigning is "Yes".
	 */
	private String SERVER_SIGN_PRIVATEKEY = "Server_sign_privatekey";

	// 0: normal mode, 1: nForce mode, 2: INISAFE Paccel mode
	private String INISAFEWebnForceMode = "0";

	private String SIGNATURE_HASH = "SignatureHashAlg";

	private String MatchItemFieldName = "MatchItemFieldName";

	private String PRIVATEKEY_PASSWORD_ENC = "PrivateKeyPasswordEnc";

	private StringBuffer sbV = null;

	/**
	 * Request parameter that carries the encrypted client payload; getHttpServletRequest leaves it
	 * out when refilling WebLogic parameters.
	 */
	private String INIPLUGINDATA = "INIpluginData";

	/**
	 * Both the request parameter name for file uploads and the clientProp key under which init
	 * stores the parsed file Properties.
	 */
	private String FILEDATA = "filedata";

	/**
	 * clientProp key for the decrypted form fields. Values there are Strings, or Vectors when a
	 * name repeats.
	 */
	private String FORMDATA = "formdata";

	// clientProp keys
	private String VF = "vf";

	/**
	 * Client fields read by parseIniPluginData: vf selects the protocol variant, and vd carries
	 * the verification value in the variants that have one.
	 */
	private String VD = "vd";

	/**
	 * sk holds the session key encrypted for the server, Base64-encoded and URL-encoded.
	 */
	private String SK = "sk";

	private String CC = "cc"; // client cert string

	private String SG = "sg"; // client signature

	/**
	 * alg names the algorithms. For vf "10", "11" and "21" it is Base64 of a list of name:value
	 * parts separated by ';', otherwise a single client name such as SEED-CBC.
	 */
	private String ALG = "alg";

	/**
	 * dt carries the encrypted form data; ts carries the encrypted timestamp that replaces vd when
	 * iver is "100".
	 */
	private String DT = "dt";

	private String TS = "ts";

	/**
	 * kecc is the client certificate that the handshake randoms are encrypted to when iver is
	 * "100"; vf "21" requires it in that version.
	 */
	private String KECC = "kecc";

	/**
	 * iver "100" selects the version that derives the session key and IV from a pre-master secret;
	 * any other non-empty value is rejected by parseIniPluginData.
	 */
	private String IVER = "iver";

	/**
	 * A form field, decrypted from dt rather than read from INIpluginData, that carries the
	 * encrypted client random for vf "21".
	 */
	private String HandShake_Init = "Handshake_init";

	private String ER = "er"; // client random

	private String CNT = "cnt"; // count

	/**
	 * File fields are numbered from 1: en<n>, fn<n>, fd<n> and fs<n> describe file n, and cnt
	 * gives how many files there are.
	 */
	private String EN = "en"; // file form name

	private String FN = "fn"; // file name

	private String FD = "fd"; // decrypted file data

	/**
	 * fs<n> is an optional signature over the decrypted content of file n.
	 */
	private String FS = "fs";

	/**
	 * clientProp key for the decrypted dt text before it is split into fields; used by
	 * getNotParsedData and signDataMake.
	 */
	private String NOTPARSED_DATA = "NotParsed_Data";

	/**
	 * Holds the recovered timestamp string, the same value copied into clientNonceValue.
	 */
	private String DECRYPT_VD = "decrypt_vd";

	/**
	 * Base64 text of the session key bytes. In DisguiseMode the stored bytes are that text XORed
	 * with nonce_secretkey, so readers must XOR again before decoding.
	 */
	private String CLIENT_SESSIONKEY = "client_sessionkey";

	/**
	 * Parsed client certificate for vf "1", "11" and "21", either parsed from cc or reused from
	 * the HttpSession.
	 */
	private String CLIENT_CERT = "client_cert"; // X509Certificate

	/**
	 * client_sk and client_cc are HttpSession attribute names under which the raw sk and cc
	 * strings are cached to detect a repeated key or certificate.
	 */
	private String CLIENT_SK = "client_sk";

	private String CLIENT_CC = "client_cc";

	/** 암호화 사용시 IV로 사용될 Spec 값 */
	/**
	 * Sixteen characters, so sixteen bytes under any ASCII-compatible default charset. The
	 * conversion uses the platform default charset.
	 */
	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();

	/**
	 * HttpSession attribute for IV_SPEC, restored together with the cached session key.
	 */
	private String CLIENT_IV_SPEC = "client_iv_spec";

	/**
	 * Last 16 bytes of the digest computed by the key derivation methods, also copied into
	 * IV_SPEC.
	 */
	private byte[] iv_by_pms = null;

	// original writers replaced by the encrypting streams
	private transient javax.servlet.jsp.JspWriter jspOut;
	/**
	 * Original servlet writer saved by startEncrypt(PrintWriter); while non-null, iprint and
	 * ibprint write to it instead of the response writer.
	 */
	private transient java.io.PrintWriter servletOut;

	/**
	 * True until the first encrypted block is produced. makeJavaScript emits the script src tags
	 * only while it is true, and each encrypting output method clears it afterwards, so the tags
	 * appear once per instance.
	 */
	private boolean jsHeaderFlag = true;

	/**
	 * blockFlag and blockString keep ibprint's state across calls: whether output is inside an
	 * encrypted block, and the text buffered since the start tag.
	 */
	private boolean blockFlag;

	private String blockString = "";

	/**
	 * DELIM separates fields and DELIM2 separates a name from its value in INIpluginData, dt and
	 * filedata.
	 */
	private String DELIM = "&";

	private String DELIM2 = "=";

	// algorithm of the server signature
	private String SIGN_ALG = "SHA1withRSA";

	/** 인증서 시작 문자열 */
	private String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	/** 인증서 메시지 종료 문자열 */
	private String END_CERTIFICATE = "-----END CERTIFICATE-----";

	// Line Separator
	/**
	 * Depends on the platform: "\r\n" on Windows and "\n" elsewhere, so output built with it
	 * differs between hosts.
	 */
	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	// the script decompresses the data on the client when set
	public boolean deflater = false;

	/**
	 * On a static field, transient changes nothing, since statics are never serialized.
	 */
	private static transient Compress compress = new Compress();

	/**
	 * Copied from NullChar by init; getParameter checks it before returning null_char.
	 */
	private String nullCharMode = null;

	/**
	 * Value getParameter returns for an empty field when nullCharMode is "0" or "1".
	 */
	private String null_char = null;

	private String E2E_Ver = "V1.0.0.0";

	/** Cipher 클래스 */
	/** 암호화 및 복호화를 수행할 INISAFE CORE 클래스 */
	private transient INICipher iniCipher = null;

	/** 전자서명 검증을 수행할 INISAFE CORE 클래스 */
	private transient INISignature iniSig = null;

	/**
	 * Used only when PrivateKeyPasswordEnc or PinNumType is "2". Being static, these must be set
	 * before loadServer runs.
	 */
	/**
	 * Static, so a password entered at class load is shared by every instance in the class loader.
	 */
	private static String UserInput_PrivateKeyPassword = null;

	private static String UserInput_PinNumber = null;

	/**
	 * Result of the last path validation done in checkClientCert.
	 */
	private boolean clientCert_ValidateResult = false;

	/**
	 * isCoreLog "true", in any case, hands this class's logger to INISAFECore for its internal
	 * log.
	 */
	private String ISCORELOG = "isCoreLog";

	/**
	 * Copy of vf set by parseIniPluginData. Encrypt, makeJavaScript and isValidSignData call
	 * equals on it, so they need a completed init first.
	 */
	private String vf_str = null;

	/**
	 * Copy of iver set by parseIniPluginData; "100" makes Encrypt derive its key from pms or the
	 * handshake randoms.
	 */
	private String iver_str = null;

	/**
	 * Static key name; its value "1", the default that loadServer writes back, makes
	 * Encrypt(String) Base64-encode the ciphertext.
	 */
	private static String ENCRYPE_BASE64_FLAG = "EncryptBase64Flag";


	// random value passed to the script when vf is 21
	private byte[] ClientRNServerR = null;

	/**
	 * clientProp key for Base64 of client_random||server_random, stored for vf "21" and used by
	 * Encrypt as key material.
	 */
	private String CNS_RandomKey = "ClientRNServerR";


	// values used to disguise the private key and its password in memory
	private byte[] nonce_password = null;

	/**
	 * Random mask as long as the Base64 session key, regenerated each time the session key is
	 * stored in DisguiseMode.
	 */
	private byte[] nonce_secretkey = null;

	/**
	 * Random bytes as long as the private key's encoding. They are needed to unmask the key stored
	 * under Server_PrivateKey.
	 */
	private byte[] none_prikey = null;

	/**
	 * Set from DisguiseMode by loadServer; when true the password, the private key and the session
	 * key are kept XOR-masked in memory.
	 */
	private boolean SECURE_MODE = false;

	/**
	 * Password bytes XORed with nonce_password; loadServer rebuilds the password from the two
	 * right before it loads the key.
	 */
	private byte[] xor_password = null;

	/** 메시지 로그 처리를 위한 클래스 */
	//logger
	private static transient com.lordara.inibase.logger.Logger logger = com.lordara.inibase.logger.Logger
			.getLogger("com.lordara.iniplugin.IniPlugin");

	public static boolean debug = true;

	/**
	 * Created per request in parseIniPluginData when SymmetricHSMMode is "1", and used there again
	 * to decrypt dt inside the HSM.
	 */
	private KeyBlobHandler keyBlobHandler = null;

	private ResKeyBlob resKeyBlob = null;

	// nForce settings
	private String SLOTNUM = null;

	private String LIBNAME = null;
	private String PINNUM = null;

	// INISAFE Paccel
	// INISAFE Paccel settings
	private String[] Paccel_Address = null;
	private String Paccel_User = null;
	private String Paccel_Password = null;
	/**
	 * Result of the last Paccel checkServer call.
	 */
	private boolean paccel_flag = false;
	private String Paccel_KeyID = null;
	private String Paccel_EncryptMode = null;

	private String Paccel_Address_Key = "Paccel_Address";
	private String Paccel_User_Key = "Paccel_User";
	private String Paccel_Password_Key = "Paccel_Password";
	private String Paccel_KeyID_Key = "Paccel_KeyID";
	private String Paccel_EncryptMode_Key = "Paccel_EncryptMode";


	/**
	 * Chooses where dt is decrypted: "1" in the HSM through keyBlobHandler, "2" through the Paccel
	 * client, anything else in software. loadServer resets it to "0" when an HSM fails and
	 * HSMBackupMode is "1".
	 */
	private String SymmetricHSMMode = "0";


	/** 서명 검증 HSM 모드 ("1": nCipherKM, "2": INISAFE Paccel, 그 외: Lordara) */
	private static String SignatureHSMMode = "0";


	// message log 생성시 messagebundle 객체
	/** 로그출력을 위한 Resource */
	/**
	 * When null, messages use the built-in text instead of getBundleString.
	 */
	private static java.util.ResourceBundle bundle = null;

	/**
	 * Selects the bundle Message_<lang>; loadServer reassigns it from LogMsgLanguage, default
	 * "KO".
	 */
	public String LogMsgLang = null;

	public String LogMsgEncoding = null;

	/**
	 * Static charset that getBundleString decodes bundle text with; loadServer sets it from
	 * LogMsgLanguageEncoding, default "euc-kr".
	 */
	public static String LogMsgLanguageEncoding = null;

	/**
	 * HSMBackupMode "1" allows fallback from a failed HSM to software keys, software path
	 * validation and software signature checks.
	 */
	private String HSMBackupMode = "0";

	/**
	 * Static Paccel client shared by all instances; each initialization in init_load, loadServer
	 * or parseIniPluginData replaces it.
	 */
	private static transient INISAFEPaccelClient paccel = null;

	/** Exception LogMsg 임시 버퍼 */
	public String LogMSG = null;


	/**
	 * alg_signAlg and alg_signAlgHash hold the sg and sgh parts of the alg field; isValidSignData
	 * uses them when vf is "11".
	 */
	public String alg_signAlg = null;

	public String alg_signAlgHash = null;

	public transient InputStream LicenseStream = null;

	/**
	 * logs, isOtherLogUse and isSystemOut pick where log writes: the OtherLogUtil, standard
	 * output, or the class logger, in that order of precedence.
	 */
	public transient OtherLogUtil logs = null;
	private boolean isOtherLogUse = false;
	private boolean isSystemOut = false;


	/**
	 * Created only by init(boolean); the key derivation methods digest with it, so they depend on
	 * that path having run.
	 */
	private transient INIMessageDigest md = null;


	/**
	 * Pre-master secret decrypted from sk when iver is "100". Encrypt derives the server-to-client
	 * key from it, and a non-null value stops the session branch of parseIniPluginData from
	 * decrypting it again.
	 */
	private byte[] pms = null;

	/**
	 * Copied from AllgetReqParameterNames by init; "1", the default, adds plain request parameter
	 * names to getParameterNames.
	 */
	private String AllgetReqParameterNames = "1";

	/**
	 * Created by init and init_load only when E2E_PropertiesPath is set; the E2E methods near the
	 * end delegate to it.
	 */
	private transient IniSafeE2EClassLoader e2eClass = null;

	/**
	 * Static lastModified time that settingLogProperties last applied; starting at -1 makes the
	 * first check apply the logging setup.
	 */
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
		// AutoProvider supplies providerIndex, checked below, and providerName, which the
		// certificate factory and the cipher calls later pass as their provider.
		System.out.println("Lordara Auto Provider Start!!!!");
		AutoProvider.autoSearch();
		// The banner is printed only when AutoProvider.autoSearch() left providerIndex
		// non-negative.
		if (AutoProvider.providerIndex >= 0) {
			DateFormat myDate = new SimpleDateFormat("yyyy.MM.dd HH:mm ss:SS ");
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
		String promptPassword = System.getProperty("com.lordara.inisafeweb.password.tmp", "off");
		if (promptPassword.equalsIgnoreCase("on")) {
			System.out.println("Input PrivateKey Password .\n");
			System.out.print("PrivateKey Password :");
			// This runs inside class initialization, so the first use of IniPlugin blocks until a
			// line is read from standard input.
			BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));
			try {
				// readLine returns null at end of stream, for example when no console is attached,
				// and the password then stays null.
				UserInput_PrivateKeyPassword = consoleReader.readLine();
				// Closing the reader also closes System.in for the whole JVM.
				consoleReader.close();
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

	/**
	 * iniPluginData given here is used by init as is; init reads the request parameter only when
	 * it is null or empty.
	 */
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

	/**
	 * With confProp supplied, init and init_load run loadServer on it directly, so no
	 * configuration file or cache is involved.
	 */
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

	/**
	 * No request is stored, so iniPluginData must be non-empty before init, because init asks the
	 * request for it only when it is empty.
	 */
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

    /**
     * Empty; the one-time work runs in the static initializer when the class is loaded.
     */
    public static void doInitialization() {
    }

    /**
     * Prepares an instance without parsing client data: loads the configuration, checks the
     * license, sets the change mode, sets up the HSM for the configured mode and creates iniCipher
     * and iniSig. It does not create md, so key derivation still depends on init.
     */
    public void init_load() throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException,
            CACertFileParseException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException,
            LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException,
            PropertyFileIOException, PropertyFileNotFoundException, PropertyFileParseException,
            PropertyNotFoundException, NFastException, LicenseException {

		// properties 파일
        File file = null;  
		
		// nforce 
        String CryptoChangeMode = null;
        String nCipher = null;
        String slotNum = null;
        String libName = null;
        String pinNum = null;

        String pinNumtype = null;
        String keyLabelName = null;

        // Replaces the shared static cache, so every instance loses its cached configurations and
        // the next searchServer call reloads from file.
        serverWH = new Properties();

        startTime = System.currentTimeMillis();
        // Three cases: a path with no Properties goes through searchServer; neither gives an empty
        // Properties with nothing loaded; supplied Properties go through loadServer.
        if (confProp == null) {
            if (confPath != null) {

                file = new File(confPath);

                if (!file.exists() || !file.canRead()) {
                    System.out.println("[" + confPath + "] is not exist");
                    throw new PropertyFileNotFoundException("[" + confPath + "] is not exist");
                }

                // properties 파일을 읽어들여서 처리하는 메소드 호출
                confProp = searchServer(confPath);
            } 
            else {
				confProp = new Properties();
            }
        } else {

            // 이미 설정된 Properties 객체를 처리하는 메소드
            confProp = loadServer(confProp);
        }
        
        // IniSafeE2EClassLoader init start
        String e2eConf = confProp.getProperty("E2E_PropertiesPath");
        // The E2E loader is created only when E2E_PropertiesPath is non-empty.
        if(!StringUtil.isNullEmpty(e2eConf)){
        		e2eClass = new IniSafeE2EClassLoader(request, confProp);
        		System.out.println("## : IniSafeE2EClassLoader");
        }

        // Path세팅
        LicenseKeyPath = (String) confProp.get("LicenseKeyPath");
        log("d", "LicenseKeyPath : " + LicenseKeyPath);

		// 라이센스 체크
        try {
            // Verifies the license with LicenseKeyPath; any exception is logged and rethrown as
            // LicenseException carrying the cause's message.
            LicenseManager.getVerifier(LicenseKeyPath, "INISAFEWeb_v6(J)").doVerify();

            if (this.bundle == null) {
                LogMSG = "\ub77c\uc774\uc13c\uc2a4 \uac80\uc99d\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.";
            } else {

                // 라이센스 확인
                LogMSG = getBundleString("Web_1005");
            }
            log("d", LogMSG);

        } catch (Exception lice) {
            if (this.bundle == null) {
                LogMSG = "[Web_5008] \ub77c\uc774\uc13c\uc2a4 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
            } else {

                // 라이센스 검증 실패
                LogMSG = getBundleString("Web_5008");
            }
            log("e", LogMSG);
            LogUtil.writeStackTrace(logger, lice);

            throw new LicenseException(LogMSG + lice.getMessage());

        }

		// 라이센스 체크 
        log("d", "License Check End.");
        // Same change-mode rule as loadServer: only "false", in any case, turns it off.
        CryptoChangeMode = confProp.getProperty("CryptoChangeMode", "true");

        if (CryptoChangeMode.equalsIgnoreCase("false")) {
            INISAFECore.setChangeMode(false);
        } else {
            INISAFECore.setChangeMode(true);
        }

        // The mode is read from confProp again and the HSM is set up here, independently of
        // loadServer.
        INISAFEWebnForceMode = confProp.getProperty("INISAFEWebnForceMode", "0");

		// nforce parse start
        if (INISAFEWebnForceMode.equals("1")) {

            nCipher = confProp.getProperty("NCipher");
            slotNum = confProp.getProperty("SlotNum");
            libName = confProp.getProperty("LibName");
            pinNum = confProp.getProperty("PinNum");
            pinNumtype = confProp.getProperty("PinNumType", "0");

            keyLabelName = confProp.getProperty("KeyLabelName");

            log("d", "IniPlugin_nforce parse start");

            try {

                ReadKeyBlob keyBlob;

                // An empty or missing KeyLabelName uses the ReadKeyBlob constructor without a
                // label.
                if (keyLabelName == null || keyLabelName.equals("")) {
                    keyBlob = new ReadKeyBlob(Integer.parseInt(slotNum), libName, pinNum);
                    log("d", "IniPlugin_nforce keyLabelName : lordara(default)");

                } else {
                    keyBlob = new ReadKeyBlob(Integer.parseInt(slotNum), libName, pinNum, keyLabelName);
                    log("d", "IniPlugin_nforce keyLabelName : " + keyLabelName);
                }

                log("d", "IniPlugin_nforce keyBlob : " + keyBlob);
                confProp.put("IniPlugin_nforce", keyBlob);
                keyBlob = null;

            } catch (Exception nforce_e) {
                if (this.bundle == null) {
                    LogMSG = "[Web_5004] ReadKeyBlob \uc2e4\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n \t\uac00\uc18d\uae30 \uad00\ub828 \uc635\uc158 \ubc0f \uac00\uc18d\uae30 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574\ubcf4\uc138\uc694.";
                } else {
                    LogMSG = getBundleString("Web_5004");
                }
                log("e", LogMSG + nforce_e.toString());

                LogUtil.writeStackTrace(logger, nforce_e);

                // A key-blob failure here is fatal; HSMBackupMode is not consulted in this method.
                throw new PrivateKeyFileIOException(LogMSG + nforce_e.toString());

            }

            log("d", "IniPlugin_nforce parse end");

        } else if (INISAFEWebnForceMode.equals("2")) {

            // Paccel_Address must be present in mode "2", since it is split on "," right away.
            String addresses = confProp.getProperty(Paccel_Address_Key);
            Paccel_Address = addresses.split(",");
            Paccel_User = confProp.getProperty(Paccel_User_Key);
            Paccel_Password = confProp.getProperty(Paccel_Password_Key);
            Paccel_KeyID = confProp.getProperty(Paccel_KeyID_Key);
            Paccel_EncryptMode = confProp.getProperty(Paccel_EncryptMode_Key);
            log("d", "INISAFE Paccel Initialize !");

            INISAFEPaccelClient.changeNonProvenPacketCipherAlgMode();
            
            paccel = new INISAFEPaccelClient(Paccel_Address, Integer.parseInt(Paccel_EncryptMode), Paccel_User, Paccel_Password);

            // A false checkServer result is fatal here; the client is stored under PaccelClient
            // only after it succeeds.
            paccel_flag = paccel.checkServer();
            if (paccel_flag == false) {
                if (this.bundle == null) {
                    LogMSG = "[Web_5007] INISAFE Paccel \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. ";
                } else {
                    LogMSG = getBundleString("Web_5007");
                }
                log("e", LogMSG);
                for (int i = 0; i < Paccel_Address.length; i++) {
                    log("e", "Paccel_ADDRESS[" + i + "] : " + Paccel_Address[i]);
                }
                log("e", "Paccel_User : " + Paccel_User);
                log("e", "Paccel_Password : ****");

                throw new PrivateKeyFileIOException(LogMSG);

            }
            confProp.put("PaccelClient", paccel);

            if (this.bundle == null) {
                LogMSG = "INISAFE Paccel \ucd08\uae30\ud654 \uc131\uacf5.!";
            } else {
                LogMSG = getBundleString("Web_1004");
            }
            log("d", LogMSG);

        }

        // Created last, so Decrypt, Encrypt and the signature helpers can run only after this
        // method returns normally.
        iniCipher = new INICipher();
        iniSig = new INISignature();

    }

	// Client에서 넘어온 데이터를 복호화 해주는 메소드
    public String Decrypt(String data) throws DecryptDataException {

        // Uses newAlg, which init sets either from DataEncryptAlg or from a fallback algorithm
        // that decrypted the client data.
        String alg = newAlg;
        return Decrypt2(data, alg);
    }

    public String Decrypt2(String data, String alg) throws DecryptDataException {
        
        String str = null;
        byte[] bytes = null;
		
		SecretKey secretKey = null;
		
		byte[] byteSessionKey = null;
        // Decryption order: recover the session key, URL-decode, convert with Encoding,
        // Base64-decode, decrypt, then rebuild text with Encoding. URL decoding turns "%2B" into
        // '+' but a bare '+' into a space, so a Base64 '+' must arrive encoded as %2B.
        log("i", " data:" + data + ", alg:" + alg);


        try {

            if (this.SECURE_MODE) {

                byte[] disguise_seckey = null;
                byte[] c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);

                if(c_sKey == null) {
                        throw new DecryptDataException("CLIENT_SESSIONKEY is null.");
                }
                disguise_seckey = XOR(nonce_secretkey, c_sKey);

                byteSessionKey = base64Decode(disguise_seckey);

            } else {
                // Without DisguiseMode the stored value is Base64 text of the key, which the
                // decode below turns into raw key bytes.
                byteSessionKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
            }


            byteSessionKey = base64Decode(byteSessionKey);
			
			// Secret Key 생성
            secretKey = parseSecretKey(alg, byteSessionKey);
			
			// URL 디코드
            str = urlDecode(data);

			// string 을 byte[] 로 변경
            bytes = getBytesFromServer(str);
			
			// Base64
            bytes = base64Decode(bytes);
			
			// Decrypt
            bytes = decryptByte(bytes, alg, secretKey);
			
			// byte[]를 다시 string으로 변경하는 부분
            str = newStringFromServer(bytes);


        } catch (DecryptDataException dde) {

            // Both catch branches log the bundle or built-in message and rethrow
            // DecryptDataException with alg and the cause's message.
            if (this.bundle == null) {
                LogMSG = "\ub370\uc774\ud130 \ubcf5\ud638\ud654 \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5020");
            }

	        log("e", LogMSG + " alg:" + alg + ", trace:" + dde.toString());
			LogUtil.writeStackTrace(logger, dde);

            throw new DecryptDataException("alg:" + alg + ", trace:" + dde.getMessage());

        } catch (Exception de) {

            if (this.bundle == null) {
                LogMSG = "\ub370\uc774\ud130 \ubcf5\ud638\ud654 \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5020");
            }
	        log("e", LogMSG + " alg:" + alg + ", trace:" + de.toString());
			LogUtil.writeStackTrace(logger, de);

            throw new DecryptDataException(" alg:" + alg + ", trace:" + de.getMessage());

        }

        return str;
    }

	// Decrypt
    public byte[] Decrypt(byte[] bytes, String alg, Key key) throws DecryptDataException {

        // Uses the IV_SPEC field, which holds the sixteen-character default unless key derivation
        // or the HttpSession cache has replaced it.
        byte[] decrypted = null;

        try {

            decrypted = iniCipher.Symmetric_decrypt(key, IV_SPEC, alg, bytes);

           
        } catch (Exception e) {
			String comment = getErrorDescription(alg, e.getMessage());
			log("e", comment);
			
			LogUtil.writeStackTrace(logger, e);

			throw new DecryptDataException("alg:" + alg + ", trace:" + e.getMessage());
        }

        return decrypted;
    }

	// data 복호화
    public byte[] getDecryptData(String data, String key, String alg, byte[] iv) throws DecryptDataException {

        // The key string's default-charset bytes are the raw key, and the text before the first
        // '/' is the key algorithm, so "SEED/CBC/PKCS5Padding" gives "SEED".
        log("i", " data:" + data + ", alg:" + alg + ", key:****");

        byte[] decryptdata = null;
        String keyalg = null;
        

        if (alg.indexOf("/") > -1) {
            int i = alg.indexOf("/");
            if (i == -1) {
                i = alg.length();
            }
            keyalg = alg.substring(0, i);
        } else {
            keyalg = alg;
        }

        try {

            // A failure is only logged; the method then returns null instead of throwing.
            decryptdata = iniCipher.Symmetric_decrypt(key.getBytes(), iv, alg, keyalg, data.getBytes(), AutoProvider.providerName);
        } catch (Exception e) {

            if (this.bundle == null) {
                LogMSG = "\ub370\uc774\ud130 \ubcf5\ud638\ud654 \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5020");
            }
            log("e", LogMSG + " alg:" + alg + ", key:****" + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);



        }


        return decryptdata;

    }

    public byte[] DecryptwithBase64decode(String data, String key) throws DecryptDataException {

        byte[] decryptdata = null;
        byte[] dec_encdata = null;
        try {

            // Decodes Base64, then decrypts with SEED/CBC/PKCS5Padding and the fixed
            // sixteen-character IV text, ignoring IV_SPEC. Failures are logged and null is
            // returned.
            dec_encdata = Base64Util.decode(data.getBytes());

            decryptdata = iniCipher.Symmetric_decrypt(key.getBytes(), "LORDARA PLUGIN..".getBytes(), "SEED/CBC/PKCS5Padding", "SEED", dec_encdata, AutoProvider.providerName);

        } catch (Exception e) {
            if (this.bundle == null) {
                LogMSG = "[Web_5021] \uc785\ub825\ubc1b\uc740 \ub370\uc774\ud130\ub97c Base64Encoding \ud6c4 \ubcf5\ud638\ud654 \uc2dc\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5021");
            }

            log("e", LogMSG + " data:" + data + ", key:****" + " , :: " + e.toString());
			LogUtil.writeStackTrace(logger, e);

        }

        return decryptdata;

    }

	// data 암호화
    public byte[] getEncryptData(String data, String key, String alg, byte[] iv) throws DecryptDataException {

        // Mirror of getDecryptData: the same key and algorithm handling, and a failure is logged
        // and yields null.
        log("i", " data:****, alg:" + alg + ", key:****");

        byte[] encryptdata = null;
        String keyalg = null;

        if (alg.indexOf("/") > -1) {
            int i = alg.indexOf("/");
            if (i == -1) {
                i = alg.length();
            }
            keyalg = alg.substring(0, i);
        } else {
            keyalg = alg;
        }

        try {
            encryptdata = iniCipher.Symmetric_encrypt(key.getBytes(), iv, alg, keyalg, data.getBytes(), AutoProvider.providerName);
        } catch (Exception e) {

            if (this.bundle == null) {
                LogMSG = "[Web_5022] \uc554\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5022");
            }
            log("e", LogMSG + " alg:" + alg + ", key:****" + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);

        }


        return encryptdata;

    }

	// 개인키를 이용해서 복호화
    public byte[] decryptWithPriv(String path, String pwd, byte[] data) throws PrivateKeyDecryptException, PrivateKeyFileIOException, DecryptDataException {


        // Reads and decrypts the private key file on every call, then hands the data to the
        // three-argument decryptByte with the name "RSA".
        PrivateKey privKey = null;
        byte[] decData = null;

        privKey = loadPrivateKey(path, pwd, "RSA");
        decData = decryptByte(data, "RSA", privKey);

        return decData;
    }

	// Client로 보낼 데이터를 암호화하는 메소드 (GZIP, 암호화)
    public byte[] Encrypt(byte[] bytes) throws EncryptDataException, SessionKeyException {

	    // Steps: optional gzip, pick session key material by vf, iver and DisguiseMode,
	    // Base64-decode it, build the key, add the random prefix for vf "10", "11" and "21", and
	    // encrypt with newAlg and IV_SPEC.
	    if(bytes == null) {
			if (this.bundle == null) {
	            LogMSG = "[Web_5023] \uc554\ud638\ud654\ud560 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
	        } else {
	            LogMSG = getBundleString("Web_5023");
	        }
	        throw new EncryptDataException(LogMSG);
	    }

        String alg = null;

		SecretKey secretKey = null;

		byte[] byteSessionKey = null;
	    
		// 압축요청
        if (deflater) {
            if(bytes != null) {
				bytes = compress.gzip(bytes);  
		}
        }
	    
        
        // Uses the algorithm init settled on, including any fallback.
        alg = newAlg;

        // vf "21" keys the response with the handshake randoms rather than the client session key:
        // with iver "100" the key is derived from them, otherwise their Base64 text, decoded
        // below, is the key material.
        if(vf_str.equals("21")) {

            if("100".equals(iver_str)) {
                byteSessionKey = (byte[]) clientProp.get(CNS_RandomKey);
                byteSessionKey = base64Decode(byteSessionKey);
                // Returns Base64 of a 16-byte key and also replaces IV_SPEC with the derived IV,
                // so the decode below yields the 16 raw key bytes.
                byteSessionKey = generateSecretKeyServerToClient(byteSessionKey, "SHA256");
                
            } else {
                byteSessionKey = (byte[]) clientProp.get(CNS_RandomKey);
            }
        } else {
            // Secure Mode 설정이 되었을 경우. nonce값하고 XOR함
 		if (this.SECURE_MODE) {
				
                // In DisguiseMode, iver "100" derives the key from pms; otherwise the stored
                // session key is unmasked with nonce_secretkey.
                if( iver_str != null && !iver_str.equals("")) {
                    if(iver_str.equals("100")) {
                      byteSessionKey = generateSecretKeyServerToClient(pms, "SHA256");
		        }
                }else {
                    byte[] c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);

                    if(c_sKey == null) {
                            throw new EncryptDataException("CLIENT SESSIONKEY is null.");
                    }
                    byteSessionKey = XOR(nonce_secretkey, (byte[]) clientProp.get(CLIENT_SESSIONKEY));
                }
            } else {
                // Same choice without masking: derive from pms for iver "100", else use the stored
                // Base64 session key.
                if( iver_str != null && !iver_str.equals("")) {
                    if(iver_str.equals("100")) {
                        byteSessionKey = generateSecretKeyServerToClient(pms, "SHA256");
		        }
                } else {
			        byteSessionKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
		}
            }
        }

		// Base64 디코드
        byteSessionKey = base64Decode(byteSessionKey);
		
		// Secret Key 생성
        secretKey = parseSecretKey(alg, byteSessionKey);
	    
	    // 평문 앞에 "r=" + 랜덤값, "&dt=" 태그를 붙인다.
	    if(vf_str.equals("10") || vf_str.equals("11") || vf_str.equals("21")) {
	        // r에 넣으려는 랜덤값이 들어있다.
	        INISecureRandom sr = new INISecureRandom();
	        // Example: plaintext "abc" becomes "r=", 16 random bytes, "&dt=" and "abc", which is 2
	        // + 16 + 4 + 3 = 25 bytes before encryption.
	        byte[] data_random = null;
	        byte[] r_tag = "r=".getBytes();
	        byte[] dt_tag = "&dt=".getBytes();
	        byte[] random_result = null;
	        byte[] dt_result = null;

	        try {
	            // Draws the 16 random bytes placed after "r=".
	            data_random = sr.doSecureRandom(16);
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	        }

	        random_result = new byte[r_tag.length + data_random.length];

	        System.arraycopy(r_tag, 0, random_result, 0, r_tag.length);
	        System.arraycopy(data_random, 0, random_result, r_tag.length, data_random.length);

	        dt_result = new byte[dt_tag.length + bytes.length];

	        System.arraycopy(dt_tag, 0, dt_result, 0, dt_tag.length);
	        System.arraycopy(bytes, 0, dt_result, dt_tag.length, bytes.length);

	        byte[] enc_data = new byte[random_result.length + dt_result.length];

	        System.arraycopy(random_result, 0, enc_data, 0, random_result.length);
	        System.arraycopy(dt_result, 0, enc_data, random_result.length, dt_result.length);

	        bytes = enc_data;
	    }
	    
	// 암호화
        bytes = encryptByte(bytes, alg, secretKey);
		
        
        return bytes;
    }

	/**
	 * Despite the name, it builds the client session key like Encrypt's non-handshake path and
	 * decrypts bytes with it after the optional gzip step. A decryption failure is only logged and
	 * the input, possibly compressed, is returned.
	 */
	public byte[] testDecrypt(byte[] bytes) throws EncryptDataException, SessionKeyException {

        String alg = null;

		SecretKey secretKey = null;

		byte[] byteSessionKey = null;
	    
		// 압축요청
        if (deflater) {
			bytes = compress.gzip(bytes);
        }
	    
        
        alg = newAlg;

        
		// Secure Mode 설정이 되었을 경우. nonce값하고 XOR함
        if (this.SECURE_MODE) {

            byte[] disguise_seckey = null;
            byte[] c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);

            if(c_sKey == null) {
                    throw new EncryptDataException("CLIENT_SESSIONKEY is null.");
            }
            disguise_seckey = XOR(nonce_secretkey, (byte[]) clientProp.get(CLIENT_SESSIONKEY));
            byteSessionKey = base64Decode(disguise_seckey);

        } else {
			byteSessionKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
		}
		
		// Base64 디코드
        byteSessionKey = base64Decode(byteSessionKey);
		
		// Secret Key 생성
        secretKey = parseSecretKey(alg, byteSessionKey);
		
		// 복호화
		try{
            bytes = iniCipher.Symmetric_decrypt(secretKey, IV_SPEC, alg, bytes);
		}catch(Exception e){
			LogUtil.writeStackTrace(logger, e);
		}
	    
        return bytes;

    }        

  public String Encrypt(String data) throws EncryptDataException, SessionKeyException
  {
    // Server text goes out in the client's charset: bytes are taken with Encoding, and the result
    // is built with EncodingTo.
    byte[] bytes = getBytesFromServer(data);

    bytes = Encrypt(bytes);

    // EncryptBase64Flag "1" Base64-encodes the ciphertext; any other value turns the raw
    // ciphertext bytes into a String.
    if( confProp.getProperty(ENCRYPE_BASE64_FLAG, "1").equals("1") )
    {
      /* Base64 6bit to 8bit Encoding Process */
      bytes = base64Encode(bytes);
    }
    data = newStringFromClient(bytes);

    return data;
  }


  public byte[] Encrypt(byte[] bytes, String alg, Key key ) throws Exception
  {

    // Uses the IV_SPEC field as the IV.
    byte[] encrypted = iniCipher.Symmetric_encrypt( key, IV_SPEC, alg, bytes );


    return encrypted;
  }


  public byte[] encryptWithCert(String path, byte[] data)throws
      CACertFileIOException, CACertFileParseException, EncryptDataException
  {
    // Loads the certificate from path on every call and passes its public key to the
    // three-argument encryptByte with the name "RSA".
    X509Certificate x509 = null;
    PublicKey pubKey = null;
    byte[] encData = null;

    x509 = loadX509(path);
    pubKey = x509.getPublicKey();
    encData = encryptByte(data, "RSA", pubKey);

    return encData;
  }

  // Stream에 들어간 Data를 암호화 하는 메소드
  public JspWriter endEncrypt(JspWriter out) throws Exception
  {

    // Must follow startEncrypt(JspWriter) and receive the IniJspStream it returned, since out is
    // cast to that type to collect the buffered bytes.
    byte[] bytes = null;
    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    try
    {
      // No saved writer means encryption was not started or has already ended, so out is returned
      // untouched.
      if( jspOut == null )return out;

      // These plain gets apply no defaults; a missing path is null and makeJavaScript skips it.
      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      // Encrypt returns raw ciphertext, which is Base64-encoded here and converted with
      // EncodingTo.
      bytes = ((IniJspStream)out).getBytes();
      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);


      // Restores the original writer and clears jspOut before writing, so a second endEncrypt call
      // returns at once.
      out = jspOut;
      jspOut = null;
      out.println(encoded);

      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return out;
    }
    catch(Exception e)
    {
      if(bundle == null)
        LogMSG = "[Web_5024] 블럭 암호화 실행 시 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5024");
      log("e", LogMSG + e.toString());
      LogUtil.writeStackTrace(logger, e);
      if(bundle == null)
        LogMSG ="[Web_5025] endEncrypt(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5025");
      // The original exception is folded into the message of a new plain Exception.
      throw new Exception(LogMSG+e.toString());
    }
  }

  // Stream에 들어간 Data를 암호화 하는 메소드
  public PrintWriter endEncrypt(PrintWriter out) throws Exception
  {

    // Servlet counterpart of the JSP version; out must be the IniServletStream returned by
    // startEncrypt(PrintWriter).
    byte[] bytes = null;
    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    try
    {
      if( servletOut == null )return out;

      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      bytes = ((IniServletStream)out).getBytes();
      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);

      // Writes to the saved servlet writer and clears it, so iprint and ibprint go back to the
      // response writer.
      out = servletOut;
      servletOut = null;
      out.println(encoded);

      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return out;
    }
    catch(Exception e)
    {
      if(bundle == null)
        LogMSG = "[Web_5024] 블럭 암호화 실행 시 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5024");
      log("e", LogMSG + e.toString());
      LogUtil.writeStackTrace(logger, e);
      if(bundle == null)
        LogMSG ="[Web_5025] endEncrypt(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5025");
      throw new Exception(LogMSG+e.toString());
    }
  }

  public String encryptResponse(byte[] bytes) throws Exception{

    // Same encryption and script wrapping as endEncrypt, but for bytes the caller supplies,
    // returning the script text instead of writing it. null input returns null.
    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    if(bytes == null) return null;

    try
    {
      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);


      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return encoded;
    }
    catch(Exception e)
    {
      log("e", "encryptResponse(byte[] bytes) trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);

      if(bundle == null)
        LogMSG ="[Web_5026] encryptResponse(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5026");
      throw new Exception(LogMSG+e.toString());
    }

  }

  public byte[] FileDecrypt(String data) throws DecryptDataException
  {
    // Decrypts with newAlg and turns the text back into bytes with the platform default charset.
    String decrypted = Decrypt(data);

    return decrypted.getBytes();
  }

  public Exception getCauseException()
  {
    // Always returns null.
    return null;
  }

  public X509Certificate getClientCertificate()
  {
    // Set by parseIniPluginData for vf "1", "11" and "21", parsed from cc or taken from the
    // HttpSession; null for other variants.
    X509Certificate cert = (X509Certificate)clientProp.get(CLIENT_CERT);

    return cert;
  }

  public String getClientCertificate2()
  {
    // URL-decodes the cc field; a missing cc is logged at debug level and gives null.
    String cert = (String)clientProp.get(CC);

    if(cert == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5027] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 CC\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 cc\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. ";
      else LogMSG = getBundleString("Web_5027");
      log("d", LogMSG);
      return null;
    }
    cert = urlDecode(cert);
    return cert;
  }

  public String getClientCertString()
  {
    // Raw cc field, still URL-encoded.
    String cert = (String)clientProp.get(CC);

    return cert;
  }

  public String getClientSign()
  {
    // URL-decodes the sg field; a missing sg gives null.
    String sgStr = (String)clientProp.get(SG);

    if(sgStr == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5028] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 sg\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 sg\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. ";
      else LogMSG = getBundleString("Web_5028");
      log("d", LogMSG);
      return null;
    }
    sgStr = urlDecode(sgStr);
    return sgStr;
  }

  public String getVIDRandom()
  {
    // vf must be present, since equals is called on it. For vf "0" or "10" a warning is logged but
    // any er value is still returned. That value is Base64 text of the decrypted er, or of the
    // decryptVID result for vf "3".
    String vf = (String)clientProp.get(VF);
    // vf 0 or 10 carries no er field
    if(vf.equals("0") || vf.equals("10"))
    {
      if(bundle == null)
        LogMSG = "[Web_5080] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 er\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 er\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5080");
      log("w", LogMSG);
    }
    String erStr = (String)clientProp.get(ER);

    return erStr;
  }

  public Properties getDecryptParameter()
  {
    // Returns the decrypted form table itself, not a copy; its values are Strings or Vectors.
    Properties prop = (Properties)clientProp.get(FORMDATA);

    return prop;
  }

  public byte[] getFileData(String formName) throws Exception
  {
    // Finds the en<n> entry whose value equals formName and returns the decrypted bytes of fd<n>.
    // A missing file table throws, and no match returns null.
    Properties prop = null;
    Enumeration enu = null;
    String key = null;
    String name = null;
    String searchStr = EN;
    String resultStr = FD;

    try
    {
      prop = (Properties)clientProp.get(FILEDATA);
      if(prop == null)
      {
        if(bundle == null)
          LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
        else LogMSG = getBundleString("Web_5029");
        log("e", LogMSG);
        throw new Exception(LogMSG);
      }

      enu = prop.propertyNames();
      while(enu.hasMoreElements())
      {
        key = (String)enu.nextElement();
        // Among the keys parseFileData stores, only the en<n> keys start with "en".
        if(key.startsWith(searchStr))
        {
          name = prop.getProperty(key);
          if(name.equals(formName))
          {
            // "en<n>" -> "fd<n>"
            key = resultStr + key.substring(2);
            return (byte[])prop.get(key);
          }
        }
      }
      return null;
    }
    catch(Exception e)
    {
      log("e", "getFileData formName:" + formName + ", trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);
      throw e;
    }
  }

  public byte[] getFileDataInName(String fileName)
  {
    // Scans fn1 to fn<cnt> and returns fd<n> for the first name equal to fileName, or null. cnt
    // must parse as an int.
    Properties prop = null;
    int cnt_i = 0;
    int find_i = 0;
    String searchStr = FN;
    String resultStr = FD;
    String str = null;
    String name = null;
    boolean searchFlag = false;
    byte[] bytes = null;

    prop = (Properties)clientProp.get(FILEDATA);
    if(prop == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5029");
      log("e", LogMSG);
      return null;
    }

    str = (String)prop.get(CNT);
    cnt_i = Integer.parseInt(str);
    for(int i = 0; i < cnt_i; i++)
    {
      find_i = i + 1;
      str = searchStr + find_i;
      name = (String)prop.get(str);
      if(fileName.equals(name))
      {
        searchFlag = true;
        break;
      }
    }

    if(searchFlag)
    {
      str = resultStr + find_i;
      bytes = (byte[])prop.get(str);
      return bytes;
    }
    return null;
  }

  public Enumeration getFileFormNames()
  {
    Properties prop = null;
    Enumeration enu = null;
    String str = null;
    String searchStr = EN;

    try
    {
      prop = (Properties)clientProp.get(FILEDATA);
      if(prop == null)
      {
        if(bundle == null)
          LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
        else LogMSG = getBundleString("Web_5029");
        log("e", LogMSG);
        return null;
      }

      // Works on a clone so removing the other keys leaves the stored table intact.
      prop = (Properties)prop.clone();
      enu = prop.propertyNames();
      while(enu.hasMoreElements())
      {
        str = (String)enu.nextElement();
        if(!str.startsWith(searchStr))
        {
          prop.remove(str);
        }
      }
      // Returns the values of the en<n> keys, the form field names, in Hashtable order.
      enu = prop.elements();
      return enu;
    }
    catch(Exception e)
    {
      log("e", "getFileFormNames trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);
      return null;
    }
  }

  public Enumeration getFileNames()
  {
    // Collects fn1 to fn<cnt> in index order, skipping missing or empty names.
    Properties prop = null;
    int cnt_i = 0;
    int find_i = 0;
    String searchStr = FN;
    String str = null;
    String name = null;
    Vector v = new Vector();

    prop = (Properties)clientProp.get(FILEDATA);
    if(prop == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5029");
      log("e", LogMSG);
      return null;
    }

    str = (String)prop.get(CNT);
    cnt_i = Integer.parseInt(str);
    for(int i = 0; i < cnt_i; i++)
    {
      find_i = i + 1;
      str = searchStr + find_i;
      name = (String)prop.get(str);
      if(name != null && name.length() != 0)
      {
        v.addElement(name);
      }
    }
    return v.elements();
  }

  // WebLogic: refills the original request's parameters with the decrypted ones
  public HttpServletRequest getHttpServletRequest()
  {
    // Without WebLogic's request and query classes on the class path, a wrapper around the request
    // is returned.
    URL requestImplUrl = getClass().getResource(
                  "/weblogic/servlet/internal/ServletRequestImpl.class");
    URL queryParamsUrl = getClass().getResource(
                  "/weblogic/utils/http/QueryParams.class");


    if(requestImplUrl == null || queryParamsUrl == null)
    {
      IniHSR iniHsr = new IniHSR(request, this);
      return iniHsr;
    }
    else{
      // 웹로직 ServletRequestImpl 의 파라미터 접근 메소드 확인
      int wl_ver = 0;
      // Probes the WebLogic API by reflection: getQueryParams marks the older layout (81),
      // getRequestParameters the newer one (91); finding neither falls back to the wrapper.
      try{
        Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //81
        weblogicClass.getMethod("getQueryParams", null);
        wl_ver = 81;
      }catch(Exception e){}
      if(wl_ver == 0){
        try{
          Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //91
          weblogicClass.getMethod("getRequestParameters", null);
          wl_ver = 91;
        }catch(Exception e){}
      }

      if(wl_ver == 0){
        IniHSR iniHsr = new IniHSR(request, this);
        return iniHsr;
      }else{

        // Only a WebLogic request object can be refilled in place; any other request gets the
        // wrapper.
        if(request instanceof weblogic.servlet.internal.ServletRequestImpl)
        {
          ServletRequestImpl wreq = (ServletRequestImpl) request;
          QueryParams form = null;

          if(wl_ver == 81) form = wreq.getQueryParams();
          else form = wreq.getRequestParameters().getQueryParams();

          // Empties the container's parameter table, then puts each decrypted value back, so the
          // application sees plain values through the original request object.
          form.clear();

          Enumeration names = getParameterNames();
          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // The encrypted payload itself is not put back.
            if(name != null && name.equals("INIpluginData")) continue;

            String[] values = getParameterValues(name);
            if(values != null) {
              for (int i=0; i<values.length; i++)
              {
                form.put(name, values[i]);
              }
            }
          }
          return wreq;
        }
        else{
          IniHSR iniHsr = new IniHSR(request, this);
          return iniHsr;
        }
      }
    }
  }

  // WebLogic: refills the original request's parameters with the decrypted ones
  public HttpServletRequest getHttpServletRequest(boolean originRequestNames)
  {
    // Same as getHttpServletRequest(), passing originRequestNames to each wrapper it creates.
    URL requestImplUrl = getClass().getResource(
                  "/weblogic/servlet/internal/ServletRequestImpl.class");
    URL queryParamsUrl = getClass().getResource(
                  "/weblogic/utils/http/QueryParams.class");


    if(requestImplUrl == null || queryParamsUrl == null)
    {
      IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
      return iniHsr;
    }
    else{
      // 웹로직 ServletRequestImpl 의 파라미터 접근 메소드 확인
      int wl_ver = 0;
      try{
        Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //81
        weblogicClass.getMethod("getQueryParams", null);
        wl_ver = 81;
      }catch(Exception e){}
      if(wl_ver == 0){
        try{
          Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //91
          weblogicClass.getMethod("getRequestParameters", null);
          wl_ver = 91;
        }catch(Exception e){}
      }

      if(wl_ver == 0){
        IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
        return iniHsr;
      }else{

        if(request instanceof weblogic.servlet.internal.ServletRequestImpl)
        {
          ServletRequestImpl wreq = (ServletRequestImpl) request;
          QueryParams form = null;

          if(wl_ver == 81) form = wreq.getQueryParams();
          else form = wreq.getRequestParameters().getQueryParams();

          form.clear();

          Enumeration names = getParameterNames();
          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if(name != null && name.equals("INIpluginData")) continue;

            String[] values = getParameterValues(name);
            if(values != null) {
              for (int i=0; i<values.length; i++)
              {
                form.put(name, values[i]);
              }
            }
          }
          return wreq;
        }
        else{
          IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
          return iniHsr;
        }
      }
    }
  }

    public HttpServletResponse getHttpServletResponse() {
        // The WebLogic response wrapper receives copies of this instance's state at construction,
        // so later changes to fields such as jsHeaderFlag on this object do not reach it; the
        // other wrapper is given this instance itself.
        java.net.URL weblogicFamily = getClass().getResource("/weblogic/servlet/internal/ServletResponseImpl.class");
        HttpServletResponse iniHsr;

        if (weblogicFamily == null) {
            iniHsr = new SecureHttpServletResponse(this.response, this);
        } else {
            if (this.response instanceof weblogic.servlet.internal.ServletResponseImpl) { // weblogic
                iniHsr = new SecureHttpServletResponse_WebLogic(
                        this.response,
                        this.jsScipts(),
                        this.deflater,
                        this.vf_str,
                        this.SECURE_MODE,
                        this.nonce_secretkey,
                        this.clientProp,
                        this.confProp,
                        this.pms,
                        this.jsHeaderFlag,
                        this.iver_str);
            } else {
                iniHsr = new SecureHttpServletResponse(this.response, this);
            }
        }
        return iniHsr;
    }

    public HttpServletResponse getHttpServletResponse(boolean script) {
        // Same as getHttpServletResponse(), passing script to the non-WebLogic wrapper.
        java.net.URL weblogicFamily = getClass().getResource("/weblogic/servlet/internal/ServletResponseImpl.class");
        HttpServletResponse iniHsr;

        if (weblogicFamily == null) {
            iniHsr = new SecureHttpServletResponse(this.response, this, script);
        } else {
            if (this.response instanceof weblogic.servlet.internal.ServletResponseImpl) {
                iniHsr = new SecureHttpServletResponse_WebLogic(
                        this.response,
                        this.jsScipts(),
                        this.deflater,
                        this.vf_str,
                        this.SECURE_MODE,
                        this.nonce_secretkey,
                        this.clientProp,
                        this.confProp,
                        this.pms,
                        this.jsHeaderFlag,
                        this.iver_str);
            } else {
                iniHsr = new SecureHttpServletResponse(this.response, this, script);
            }
        }
        return iniHsr;
    }

    public HttpServletRequest getHttpServletRequestWrapper() {
        // Always wraps the request, with no WebLogic detection.
        IniHSRW iniHsrW = new IniHSRW(this.request, this);
        return iniHsrW;
    }

    public HttpServletRequest getHttpServletRequestWrapper(boolean originRequestNames) {
        IniHSRW iniHsrW = new IniHSRW(this.request, this, originRequestNames);
        return iniHsrW;
    }

    public HttpServletResponse getHttpServletResponseWrapper() {
        // Always wraps the response, with no WebLogic detection.
        SecureHttpServletResponseW iniHsrW = new SecureHttpServletResponseW(this.response, this);
        return iniHsrW;
    }

    public HttpServletResponse getHttpServletResponseWrapper(boolean script) {
        SecureHttpServletResponseW iniHsrW = new SecureHttpServletResponseW(this.response, this, script);
        return iniHsrW;
    }

    public String getLogLevel() {
        // After loadServer, LogLevel is an Integer, so this returns text such as "3"; before that,
        // whatever setLogLevel or the file stored.
        String logLevel = null;

        if (confProp.get(LOG_LEVEL) != null)
            logLevel = confProp.get(LOG_LEVEL).toString();

        return logLevel;
    }

    /**
     * Get not parsed data 전체를 얻습니다 (__INIts__ 항목을 제거하지 않음).
     *
     * @return String
     * @throws Exception
     */
    public String getNotParsedData() throws Exception {
        return getNotParsedData(false);
    }

    /**
     * <code>getNotParsedData</code> .
     *
     * @param remove_init true 이면 __INIts__ 항목을 제거합니다.
     * @return String
     * @throws Exception
     */
    public String getNotParsedData(boolean remove_init) throws Exception {
        // With remove_init true, fields containing "__INIts__=" are left out of the returned text.
        String notParsed = (String) clientProp.get(NOTPARSED_DATA);

        if (remove_init == true) {
            StringBuffer sb = new StringBuffer();
            StringTokenizer sToken = new StringTokenizer(notParsed, "&");
            int cnt = 0;
            String data = null;
            while (cnt < sToken.countTokens()) {
                data = sToken.nextToken();

                if (data.indexOf("__INIts__=") == -1) {
                    sb.append(data);
                    if (sToken.countTokens() > 0) {
                        sb.append("&");
                    }
                }
            }
            return sb.toString();
        }

        return notParsed;
    }

    public String getParameter(String paramName) {
        // Lookup order: decrypted form data, taking the first value of a repeated name, then the
        // plain request parameter, then null_char when NullChar is "0" or "1". Example: with
        // NullChar "1" and a field absent in both places, the result is an empty string.
        Object object = null;
        String value = null;
        Properties prop = (Properties) clientProp.get(FORMDATA);


        if (prop == null) {
            if (bundle == null) {
                LogMSG = "[Web_5030] formdata 가 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5030");
            }

            log("e", LogMSG);

            return null;
        }

        object = prop.get(paramName);

        if (object != null) {
            if (object instanceof String) {
                value = (String) object;
            } else {
                value = (String) ((Vector) object).elementAt(0);
            }
        }

        if (value == null || value.equals("")) {
            if (request != null) {
                value = request.getParameter(paramName);
            }

            if (value == null || value.equals("")) {
                if (nullCharMode != null && (nullCharMode.equals("0") || nullCharMode.equals("1"))) {
                    return null_char;
                }
            }
        }

        return value;
    }

    public Enumeration getParameterNames() {
        // Decrypted names come first, then request names not already listed when
        // AllgetReqParameterNames is "1"; the request's own INIpluginData name is among those.
        Vector result = new Vector();
        Properties names_e = null;    // INI-Plugin Data
        Enumeration names_p = null; // Insecure Data

        names_e = (Properties) clientProp.get(FORMDATA);
        if (request != null) {
            names_p = request.getParameterNames();
        }

        if (names_e != null) {
            Enumeration enum1 = names_e.propertyNames();
            while (enum1.hasMoreElements()) {
                result.addElement((String) enum1.nextElement());
            }
        }

        if (AllgetReqParameterNames.equalsIgnoreCase("1") && names_p != null) {
            while (names_p.hasMoreElements()) {
                String name = (String) names_p.nextElement();

                if (!result.contains(name)) {
                    result.addElement(name);
                }
            }
        }

        return result.elements();
    }

    public String[] getParameterValues(String paramName) {
        // A repeated name returns all its decrypted values in arrival order; the request is
        // consulted only when the name is absent from the form data.
        Properties prop = null;
        String[] values = null;
        Object object = null;

        prop = (Properties) clientProp.get(FORMDATA);

        if (prop == null) {
            if (bundle == null) {
                LogMSG = "[Web_5030] formdata 가 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5030");
            }

            log("e", LogMSG);

            return null;
        }

        object = prop.get(paramName);

        if (object != null) {
            if (object instanceof Vector) {
                Vector v = (Vector) object;
                values = new String[v.size()];
                v.copyInto(values);
            } else {
                values = new String[1];
                values[0] = (String) object;
            }
        }
        if (values == null && request != null) {
            values = request.getParameterValues(paramName);
        }
        return values;
    }

    public String getProperty(String name) {
        // Non-String values come back through String.valueOf, so a missing key gives the text
        // "null" and a Long such as TimeDifference gives its digits.
        Object value = confProp.get(name);

        if (value instanceof String) {
            return (String) confProp.get(name);
        } else {
            return String.valueOf(confProp.get(name));
        }
    }

    public Vector getProviders() {
        // Lists each installed JCA provider as name=info.
        Vector vec = new Vector();
        java.security.Provider[] providers = java.security.Security.getProviders();

        for (int i = 0; i < providers.length; i++) {

            vec.addElement(providers[i].getName() + "=" + providers[i].getInfo());
        }
        return vec;
    }

    public String[] getServerNames() {
        // Returns the configuration paths cached in the shared serverWH table.
        int i = 0;
        int size = 0;
        Enumeration enu = null;
        String[] strA = null;

        size = serverWH.size();
        strA = new String[size];

        enu = serverWH.propertyNames();
        while (enu.hasMoreElements()) {
            strA[i] = (String) enu.nextElement();
            i++;
        }
        return strA;
    }

    public int getServerSize() {
        return serverWH.size();
    }

    public String getSignData() {
        return (String) clientProp.get(SG);
    }

    public void ibprint(String data) throws EncryptDataException, SessionKeyException {

        // Encrypts only the text between EncStartTag and EncEndTag, and a block may span several
        // calls. Example with tags <e> and </e>: "a<e>b" prints "a" and buffers "b"; a later
        // "c</e>d" prints the encrypted script for "bc" and then "d".
        log("i", " data  : ****");

        int occur = 0;
        PrintWriter blockOut = null;
        String blockStart = null;
        String blockEnd = null;

        blockStart = (String) confProp.get(ENCSTART_TAG);
        blockEnd = (String) confProp.get(ENCEND_TAG);

        if (blockStart == null || blockEnd == null) {
            log("e", "ibprint config error " + ENCSTART_TAG + ": " + blockStart + ", " + ENCEND_TAG + ": " + blockEnd);
            throw new EncryptDataException("ibprint config error " + ENCSTART_TAG + ": " + blockStart + ", " + ENCEND_TAG + ": " + blockEnd);
        }

        try {
            // Prefers the writer saved by startEncrypt(PrintWriter) over the response writer.
            if (servletOut == null) {
                blockOut = this.response.getWriter();
            } else {
                blockOut = servletOut;
            }
        } catch (Exception e) {
            log("e", " trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);

            throw new EncryptDataException("trace:" + e.getMessage());
        }

        // Outside a block, text before the start tag is printed and the rest is processed again
        // recursively; inside a block, text is buffered until the end tag appears.
        if (blockFlag == false) {
            occur = data.indexOf(blockStart);
            if (occur == -1) {
                blockOut.print(data);
            } else {
                blockOut.print(blockString + data.substring(0, occur));
                blockFlag = true;
                ibprint(data.substring(occur + blockStart.length()));
            }
        } else {
            occur = data.indexOf(blockEnd);
            if (occur == -1) {
                blockString += data;
            } else {
                // The whole buffered block is encrypted as one script, with the script headers
                // only on the first use.
                blockOut.print(isprint(blockString + data.substring(0, occur), true));
                blockString = "";
                blockFlag = false;
                ibprint(data.substring(occur + blockEnd.length()));
            }
        }
    }

    public void init() throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException,
            CACertFileNotFoundException, CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException,
            ClientRequestNotFoundException, ClientCertNotYetValidException, ClientCertExpiredException, CertValidationException, CRLFileIOException,
            CRLFileNotFoundException, CRLFileParseException, DataNotFoundException, DecryptDataException, EncryptDataException,
            ExpiredVerifyDataException, RandomNotFoundException, RandomMissMatchException, HttpSessionNotSupportException, FileDataDecryptException,
            INIpluginDataAbnormalFormatException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException,
            PrivateKeyParseException, PropertyFileIOException, PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException,
            SessionKeyException, SignDataException, LicenseException, SignatureVerifyException, ValidCACertNotFoundException, VerifyDataDecryptException,
            VerifyFlagException, NFastException, IssueSeedNullPointException, IniPluginException, ExtE2EValueParsingException {
        // Parses the client data with the time check enabled.
        this.init(true);
    }

    public void init2()
            throws AbnormalPropertyFileException, AbnormalVerifyDataException, CACertFileIOException, CACertFileNotFoundException,
            CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException, ClientRequestNotFoundException,
            ClientCertNotYetValidException, ClientCertExpiredException, CertValidationException, CRLFileIOException, CRLFileNotFoundException,
            CRLFileParseException, DataNotFoundException, DecryptDataException, EncryptDataException, ExpiredVerifyDataException,
            RandomNotFoundException, RandomMissMatchException, HttpSessionNotSupportException, FileDataDecryptException, INIpluginDataAbnormalFormatException,
            LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileIOException,
            PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException, SessionKeyException, SignDataException,
            LicenseException, SignatureVerifyException, ValidCACertNotFoundException, VerifyDataDecryptException, VerifyFlagException,
            NFastException, IssueSeedNullPointException, IniPluginException, ExtE2EValueParsingException {
        // Parses the client data but skips clientVdCheck.
        this.init(false);
    }

    public void init(boolean vdFlag)
            throws AbnormalPropertyFileException, AbnormalVerifyDataException,
            CACertFileIOException, CACertFileNotFoundException, CACertFileParseException, ClientCertParseException, ClientCertRevokedException, ClientCertValidityException,
            ClientRequestNotFoundException, ClientCertNotYetValidException, ClientCertExpiredException, CertValidationException, CRLFileIOException,
            CRLFileNotFoundException, CRLFileParseException, DataNotFoundException, DecryptDataException, EncryptDataException, ExpiredVerifyDataException,
            RandomNotFoundException, RandomMissMatchException, HttpSessionNotSupportException, FileDataDecryptException, INIpluginDataAbnormalFormatException,
            LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileIOException,
            PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException, SessionKeyException, SignDataException,
            LicenseException, SignatureVerifyException, ValidCACertNotFoundException, VerifyDataDecryptException, VerifyFlagException,
            NFastException, IssueSeedNullPointException, IssueSeedNullPointException, IniPluginException, ExtE2EValueParsingException {
        // Per-request entry point: reads the raw data, loads the configuration, creates the crypto
        // helpers, parses INIpluginData and filedata, checks the certificate against CRLs for vf
        // "1", and verifies the timestamp.
        Properties prop = null;
        java.io.File file = null;
        String vf = null;
        startTime = System.currentTimeMillis();

        // A non-empty value from the constructor takes precedence over the request parameter.
        if (this.iniPluginData == null || this.iniPluginData.length() == 0) {
            this.iniPluginData = request.getParameter(INIPLUGINDATA);
        }

        if (request != null) {
            this.fileData = request.getParameter(FILEDATA);
        }

//    	Check Properties info

        if (confProp == null) {
            // Without Properties, confPath must name a readable file; searchServer then returns
            // the cached or freshly loaded configuration.
            file = new java.io.File(confPath);
            if (!file.exists() || !file.canRead()) {
                System.out.println("[" + confPath + "]is not exist. ");
                throw new PropertyFileNotFoundException("[" + confPath + "]is not exist. ");
            }

            confProp = searchServer(confPath);
        } else {
            // Supplied Properties are processed by loadServer on every init, including the license
            // check and key loading.
            confProp = loadServer(confProp);
        }

        // Created before parsing because parseIniPluginData decrypts and verifies with them, and
        // md is needed for key derivation.
        iniCipher = new com.lordara.core.crypto.INICipher();
        iniSig = new com.lordara.core.crypto.INISignature();
        md = new com.lordara.core.crypto.INIMessageDigest();

        if (this.iniPluginData == null || this.iniPluginData.length() == 0) {
            if (bundle == null) {
                LogMSG = "[Web_5009] INIpluginData가 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5009");
            }

            // Thrown with a fixed message; the bundle text chosen above stays in LogMSG.
            throw new ClientRequestNotFoundException(INIPLUGINDATA + " not found");
        }

        log("d", INIPLUGINDATA + ": " + iniPluginData);

        if (this.fileData != null && this.iniPluginData.length() > 0) {
            log("d", FILEDATA + ": " + this.fileData);
        }

        // EXT-E2E parsing

        String e2eConf = confProp.getProperty("E2E_PropertiesPath");
        if (!StringUtil.isNullEmpty(e2eConf)) {
            e2eClass = new com.lordara.iniplugin.IniSafeE2EClassLoader(this.request, this.confProp);
        }

        // Parsing fills vf_str, iver_str, the session key, pms and clientNonceValue, and may set
        // newAlg when a fallback algorithm was needed.
        this.clientProp = this.parseIniPluginData(this.iniPluginData);

        log("d", "decrypt form data: " + (Properties) clientProp.get(FORMDATA));

        // A non-null newAlg means parsing switched to a DataEncryptAlg.<n> fallback, or an earlier
        // run on this instance left one, so the stored session key is rebuilt from decrypt_sk
        // under that algorithm and masked again in DisguiseMode.
        if (newAlg != null) {
            log("d", "multi alg : alg=[" + newAlg + " ]");
            byte[] byteSessionKey = this.parseSecretKey(newAlg, decrypt_sk).getEncoded();

            byteSessionKey = base64Encode(byteSessionKey);

            if (SECURE_MODE == true) {
                com.lordara.core.crypto.INISecureRandom sr = new com.lordara.core.crypto.INISecureRandom();
                try {
                    nonce_secretkey = sr.doSecureRandom(byteSessionKey.length);
                } catch (Exception e) {
                    LogUtil.writeStackTrace(logger, e);
                }
                byte disguise_seckey[] = XOR(nonce_secretkey, byteSessionKey);
                clientProp.put(CLIENT_SESSIONKEY, disguise_seckey);
            } else {
                clientProp.put(CLIENT_SESSIONKEY, byteSessionKey);
            }
        } else {
            // Otherwise responses use DataEncryptAlg, default SEED/CBC/PKCS5Padding, trimmed.
            newAlg = confProp.getProperty(DATAENCRYPT_ALG, "SEED/CBC/PKCS5Padding");
            if (newAlg != null) {
                newAlg = newAlg.trim();
            }
        }

        // Runs after the session key and newAlg are in place, because parseFileData decrypts each
        // file with them.
        if (this.fileData != null && this.fileData.trim().length() > 0) {
            prop = this.parseFileData(this.fileData);
            clientProp.put(FILEDATA, prop);

            // makeClientFileData reads FILEDATA from clientProp, so it relies on the put just
            // above.
            logger.debug("decrypt file data:" + this.makeClientFileData(prop));
        }

        vf = (String) clientProp.get(this.VF);

        if (vf == null) {
            if (bundle == null) {
                LogMSG = "[Web_5010] INIpluginData내에 vf값이 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5010");
            }

            throw new INIpluginDataAbnormalFormatException(LogMSG);
        }
        // Only vf "1" is checked against the CRLs here; its certificate was already validated
        // during parsing.
        if (vf.equals("1")) {
            X509Certificate client_cert = (X509Certificate) clientProp.get(CLIENT_CERT);
            if (client_cert == null) {
                if (bundle == null) {
                    LogMSG = "[Web_5011] INIPluginData내에 cc값이 올바른지 확인해주세요.";
                } else {
                    LogMSG = getBundleString("Web_5011");
                }

                throw new INIpluginDataAbnormalFormatException(LogMSG);
            }

            this.checkClientCertWithCRL(client_cert);    // Certificate Revocation Check
        }

        // Read on each init, so a changed setting takes effect with the next request.
        AllgetReqParameterNames = confProp.getProperty("AllgetReqParameterNames", "1");
        log("d", "AllgetReqParameterNames:[" + AllgetReqParameterNames + "]");

        String iver = (String) clientProp.get(IVER);

        // vf "3" with a non-empty iver skips the timestamp check below
        if (vf.equals("3") && !iver.equals("")) {
            ;
        } else {
            Properties pp = (Properties) clientProp.get(FORMDATA);

            // get newest __INIts__ value
            Object inits_obj;
            String inits = null;
            // When __INIts__ repeats, the greatest value by String.compareTo wins; for
            // equal-length digit strings that is the latest time, for example 1600000000000 over
            // 1500000000000.
            inits_obj = pp.get("__INIts__");
            if (inits_obj == null) {
                inits = null;
            } else if (inits_obj instanceof String) {
                inits = (String) inits_obj;
            } else if (inits_obj instanceof Vector) {
                Vector ini_tss = (Vector) inits_obj;
                if (ini_tss.size() > 0) {
                    inits = (String) ini_tss.elementAt(0);

                    for (int j = 1; j < ini_tss.size(); j++) {
                        if (inits.compareTo((String) ini_tss.elementAt(j)) < 0) {
                            inits = (String) ini_tss.elementAt(j);
                        }
                    }
                }
            }

            // A timestamp recovered from vd or ts overrides the form field.
            if (clientNonceValue != null) {
                inits = clientNonceValue;
            }

            log("d", "client inits time:[" + inits + "]");

            // ----------------------------------------------------------------------
            // CheckVerify Data vd 값을 얻지 못한 경우 시간 체크 하지 않는다.
            // ----------------------------------------------------------------------

            if (inits != null) {
                log("d", "[inits != null]");
                // init2 passes false here, skipping the clock and replay checks.
                if (vdFlag) {
                    this.clientVdCheck(inits);
                }
            }

            endTime = System.currentTimeMillis();
            log("d", "IniPlugin.init end time:" + this.getElapseMin(this.startTime, this.endTime));

            // NullChar is read only in this branch, so vf "3" with a non-empty iver leaves
            // nullCharMode unset.
            nullCharMode = confProp.getProperty(NULL_CHAR);
            if (nullCharMode != null) {
                confProp.put(NULL_CHAR, nullCharMode);
                if (nullCharMode != null && nullCharMode.equals("1")) {
                    null_char = "";
                } else {
                    null_char = null;
                }
            }
        }
    }

	/**
	 * Encrypts the data and prints it to the client.
	 * @param data
	 * @param jsFlag
	 * @throws EncryptDataException
	 * @throws SessionKeyException
	 */
	public void iprint(String data, boolean jsFlag)
			throws EncryptDataException, SessionKeyException {
		// Encrypts data through isprint and prints it, on the saved servlet writer if
		// startEncrypt(PrintWriter) was called, otherwise on the response writer.
		PrintWriter out = null;

		log("i", "ipprint data:****, flag:" + jsFlag);
		try {
			if (servletOut == null) {
				out = response.getWriter();
			} else {
				out = servletOut;
			}
		} catch (Exception e) {
			log("e", "ipprint flag:" + jsFlag + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);

			throw new EncryptDataException("trace:" + e.getMessage());
		}
		data = isprint(data, jsFlag);
		out.print(data);
	}

	/**
	 * Replaces each line feed in src with the two characters "\n".
	 * @param src
	 * @return
	 */
	public String convertString(String src) {
		// Example: the three characters a, line feed, b become the four characters a, backslash,
		// n, b.
		String rmStr = "\n";
		int start_i = 0;
		int end_i = 0;
		int rmStr_len = rmStr.length();

		StringBuffer sb = new StringBuffer();

		while (true) {
			start_i = src.indexOf(rmStr, end_i);
			if (start_i == -1) {
				sb.append(src.substring(end_i));
				break;
			}
			sb.append(src.substring(end_i, start_i));
			sb.append("\\n");
			end_i = start_i + rmStr_len;
		}

		return sb.toString();
	}

	/**
	 * Whether the client has to be authenticated.
	 * @return
	 */
	public boolean isClientAuth() {
		// vf "0" and "10" need no client authentication; any other present value, including one
		// parseIniPluginData would reject, returns true.
		String vf = null;

		// 1. vf
		vf = (String) clientProp.get(VF);
		if (vf == null) {
			if (bundle == null) {
				this.LogMSG = "[Web_5010] INIPluginData \ub0b4\uc5d0 vf\uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5010");
			}
			log("e", LogMSG + " vf=[" + vf + "]");
			return false;
		} else {
			log("d", "isClientAuth vf check :vf=[" + vf + "]");
			// vf 0 and 10 need no client authentication
			if (vf.equals("0") || vf.equals("10")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the paths of the scripts from the configuration.
	 * @return
	 */
	public String[] jsScipts() {
		// Unlike the plain gets in endEncrypt, these reads fall back to the default script paths.
		String install_js_path = null;
		String cert_js_path = null;
		String iniplugin_js_path = null;
		String noframe_js_path = null;

		install_js_path = confProp.getProperty(INSTALL_JS,
				"/lordara/plugin/install.js");
		cert_js_path = confProp.getProperty(CERT_JS, "/lordara/plugin/cert.js");
		iniplugin_js_path = confProp.getProperty(INIPLUGIN_JS,
				"/lordara/plugin/INIplugin.js");
		noframe_js_path = confProp.getProperty(NOFRAME_JS,
				"/lordara/plugin/noframe.js");

		String[] scripts = new String[4];

		scripts[0] = install_js_path;
		scripts[1] = cert_js_path;
		scripts[2] = iniplugin_js_path;
		scripts[3] = noframe_js_path;

		return scripts;

	}

	/**
	 * Encrypts the data for the client, without script tags.
	 * @param data
	 * @return
	 */
	public String isprint(String data) {
		// Exceptions are logged and an empty string is returned, so a caller cannot tell a failure
		// from empty output.
		try {
			return isprint(data, false);
		} catch (EncryptDataException e) {
			LogUtil.writeStackTrace(logger, e);
		} catch (SessionKeyException e) {
			LogUtil.writeStackTrace(logger, e);
		}

		return "";
	}

	/**
	 * Encrypts the data for the client.
	 * @param data
	 * @param jsFlag wrap the data in script tags
	 * @return
	 * @throws EncryptDataException
	 * @throws SessionKeyException
	 */
	public String isprint(String data, boolean jsFlag)
			throws EncryptDataException, SessionKeyException {
		String install_js_path = null;
		String cert_js_path = null;
		String iniplugin_js_path = null;
		String noframe_js_path = null;

		String returnStr = null;

		// The script headers go out only while jsHeaderFlag is true, and the flag is cleared after
		// any call, scripted or not.
		byte[] bytes = null;

		// data encrypt
		bytes = getBytesFromServer(data);
		bytes = Encrypt(bytes);
		// data base64 encode
		bytes = base64Encode(bytes);

		data = newStringFromClient(bytes);

		if (jsFlag) {
			install_js_path = confProp.getProperty(INSTALL_JS,
					"/lordara/plugin/install.js");

			cert_js_path = confProp.getProperty(CERT_JS,
					"/lordara/plugin/cert.js");

			iniplugin_js_path = confProp.getProperty(INIPLUGIN_JS,
					"/lordara/plugin/INIplugin.js");

			noframe_js_path = confProp.getProperty(NOFRAME_JS,
					"/lordara/plugin/noframe.js");

			String[] scripts = new String[4];

			scripts[0] = install_js_path;
			scripts[1] = cert_js_path;
			scripts[2] = iniplugin_js_path;
			scripts[3] = noframe_js_path;

			// script str...
			returnStr = makeJavaScript(data, scripts, LINE_SEPARATOR,
					jsHeaderFlag);
		} else {
			// Without script wrapping, the Base64 text goes out unchanged when NewLineMode is not
			// "0".
			String newLineMode = confProp.getProperty(NEWLINE_MODE, "0");

			if (newLineMode != null && !newLineMode.equals("0")) {
				returnStr = data;
			} else {
				// replace each line feed with the two characters "\n"
				StringBuffer buf = new StringBuffer();
				int b = 0;
				int pos = 0;
				while ((b = data.indexOf('\n', pos)) >= 0) {
					buf.append(data.substring(pos, b));
					buf.append("\\n");
					pos = b + 1;
				}
				buf.append(data.substring(pos));
				returnStr = buf.toString();
			}
		}

		// the script headers are written only once
		if (jsHeaderFlag)
			jsHeaderFlag = false;

		return returnStr;

	}

	/**
	 * Verifies the client's signature over the data with the public key of
	 * the certificate.
	 *
	 * @param data
	 * @param sign
	 * @param certStr
	 * @return
	 */
	public boolean isValidSignData(String data, String sign, String certStr)
			throws SignatureVerifyException {

		// The signature is Base64 text and the certificate text is parsed by parseX509. vf "11"
		// verifies with the sg and sgh names from the alg field; other vf values use the
		// certificate's own signature algorithm. Any failure, including a false result, ends as
		// SignatureVerifyException.
		X509Certificate cert = null;
		byte[] bytes = null;
		byte[] tbsData = null;
		byte[] sigData = null;

		log("i", "data: " + data + ", sign:" + sign + ", cert:" + certStr);

		try {
			cert = parseX509(certStr);

			tbsData = getBytesFromServer(data);

			bytes = getBytesFromServer(sign);
			sigData = base64Decode(bytes);

			boolean verified = false;

			if (vf_str.equals("11")) {
				verified = verifySignData(cert.getPublicKey(), tbsData, sigData,
						alg_signAlg, alg_signAlgHash);
				if (!verified) {
					if (bundle == null) {
						this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
					} else {
						this.LogMSG = getBundleString("Web_5031");
					}
					throw new SignatureVerifyException(LogMSG);
				}
			} else {
				verified = verifySignData2(cert.getPublicKey(), tbsData, sigData,
						cert.getSigAlgName());
				if (!verified) {
					if (bundle == null) {
						this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
					} else {
						this.LogMSG = getBundleString("Web_5031");
					}
					throw new SignatureVerifyException(LogMSG);
				}
			}

			return true;

		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5031");
			}
			log("e", LogMSG + " :  sign:" + sign + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new SignatureVerifyException(this.LogMSG + ", sign:" + sign
					+ ", trace:" + e.getMessage());
		}

	}

	/**
	 * 
	 * @param data
	 * @param scripts
	 * @param sep
	 * @return
	 */
	public String makeJavaScript(String data, String[] scripts, String sep) {
		// Always includes the script src headers.
		return makeJavaScript(data, scripts, sep, true);
	}

	/**
	 * Builds the script that decrypts the data on the client.
	 * @param data 
	 * @param scripts
	 * @param sep
	 * @param headerFlag
	 * @return
	 */
	public String makeJavaScript(String data, String[] scripts, String sep,
			boolean headerFlag) {

		// data is split on each character of sep, and each piece is appended followed by a
		// JavaScript \n escape. Example with sep "\r\n": "AB\r\nCD" gives clientenc "AB\nCD\n" in
		// the script source.
		String scriptStr = null;
		StringBuffer sb = null;
		StringTokenizer sToken = null;

		// init string buffer
		sb = new StringBuffer();

		sToken = new StringTokenizer(data, sep);

		// Null entries are skipped, so missing script paths simply produce fewer tags.
		if (headerFlag && scripts != null) {
			for (int i = 0; i < scripts.length; i++) {
				if (scripts[i] != null) {
					sb.append("<script language=\"javascript\" src=\"");
					sb.append(scripts[i]);
					sb.append("\"></script>\n");
				}
			}

		}

		sb.append("<script language=\"javascript\">\n//<![CDATA[\nvar clientenc=\"\";\n");

		sb.append("clientenc +=\"");

		while (sToken.hasMoreTokens()) {
			sb.append(sToken.nextToken());
			sb.append("\\n");
		}

		sb.append("\";\n");

		// The decoder call depends on state: deflater selects the gunzip decoder, vf "21" the
		// variant that also receives the Base64 handshake randoms with line breaks removed, and
		// anything else Idecrypt. vf_str must be set unless deflater is true.
		if (deflater) {
			sb
					.append("document.write(IdecryptWithGunzip(clientenc));\n</script>");
			scriptStr = sb.toString();
		} 
		else if (vf_str.equals("21")) {
			sb.append("\nvar randomkey=\"\";\n");
			sb.append("randomkey +=\"");
			sb.append(new String(this.ClientRNServerR).replaceAll("\\n",""));
			sb.append("\\n");
			sb.append("\";\n");
			sb
					.append("document.write(vf21forIdecrypt(clientenc, randomkey));\n//]]>\n</script>");
			scriptStr = sb.toString();
		} else {
			sb.append("document.write(Idecrypt(clientenc));\n//]]>\n</script>");
			scriptStr = sb.toString();
		}

		return scriptStr;
	}

	/**
	 * Signs the data with the server's private key.
	 * @param data - original Data
	 * @param alg - alg string
	 * @return
	 * @throws SignatureVerifyException
	 */
	public byte[] makeSignature(byte[] data, String alg)
			throws SignatureVerifyException {

		// Uses the signing key that loadServer stores only when IsServerSigning is "Yes"; without
		// it a null key reaches makeSignData, whose failure is reported as
		// SignatureVerifyException.
		PrivateKey privateKey = null;
		byte[] bytes = null;

		// 1. private key load
		privateKey = (PrivateKey) confProp.get(SERVER_SIGN_PRIVATEKEY);

		// 2. sign data
		bytes = makeSignData(privateKey, data, alg);

		return bytes;

	}

	/**
	 * Encrypts the data with RC4 under the given key, writes the base64
	 * result into out and returns its length.
	 * @param input
	 * @param data
	 * @param out
	 * @return
	 * @throws EncryptDataException
	 */
	public int passwdEncrypt(byte[] input, String data, byte[] out)
			throws EncryptDataException {
		// input is the raw RC4 key. out, when not null, must have room for the Base64 text; the
		// return value is that length either way, so a first call with null out can size the
		// buffer.
		SecretKey secretKey = null;

		byte[] bytes = null;
		int return_i = 0;

		log("i", "passwdEncrypt");

		try {

			secretKey = parseSecretKey("RC4", input);

			bytes = encryptByte(getBytesFromServer(data), "RC4", secretKey);
			bytes = base64Encode(bytes);
			if (out != null)
				System.arraycopy(bytes, 0, out, 0, bytes.length);

			return_i = bytes.length;

		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			throw new EncryptDataException("trace:" + e.getMessage());
		}

		return return_i;
	}

	/**
	 * Writes the list of providers to the log.
	 */
	public void printProviders() {
		Vector vec = getProviders();

		int k = vec.size();
		for (int i = 0; i < k; i++) {
			logger.debug((String) vec.elementAt(i));
		}

	}

	/**
	 * Reads the whole file.
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public byte[] readAll(String fileName) throws IOException {
		// Reads the file in 1024-byte chunks. The streams are closed in finally, and the collected
		// bytes are still available from the closed ByteArrayOutputStream.
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		int read_i = 0;
		byte[] buf = new byte[1024];
		String errorMSG = null;

		log("d", "readAll fileName : " + fileName);

		// File Input
		file = new File(fileName);

		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			baos = new ByteArrayOutputStream();

			if (baos == null) {
				if (bundle == null) {
					errorMSG = "[Web_5032] ByteArrayOutputStream \uac1d\uccb4 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
				} else {
					errorMSG = getBundleString("Web_5032");
				}
				throw new IOException(errorMSG);
			}

			while ((read_i = bis.read(buf, 0, 1024)) != -1) {
				baos.write(buf, 0, read_i);
			}

			baos.flush();

		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception ee) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ee) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (Exception ee) {
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Sets the log level of IniPlugin.
	 * @param level
	 */
	public void setLogLevel(String level) {
		// Stores the level as given; loadServer later converts it to an Integer.
		confProp.put(LOG_LEVEL, level);
	}

	
	/**
	 * Signs the unparsed client data with the server key.
	 * @return the base64 encoded signature
	 * @throws SignatureVerifyException
	 */
	public String signDataMake() throws SignatureVerifyException {
		// Signs the decrypted dt text with SIGN_ALG and the server signing key, then
		// Base64-encodes the signature and converts it with Encoding. Missing text throws
		// SignatureVerifyException.
		String str = null;
		byte[] bytes = null;

		str = (String) clientProp.get(NOTPARSED_DATA);

		if (str == null || str.equals("")) {
			if (bundle == null) {
				this.LogMSG = "[Web_5033] \uc11c\uba85 \ub370\uc774\ud130 \uc0dd\uc131\uc704\ud55c \uc6d0\ubb38 \ub370\uc774\ud130\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5033");
			}

			log("d", LogMSG + " data=[" + str + "]");

			throw new SignatureVerifyException(LogMSG + " data=[" + str + "]");
		}

		bytes = getBytesFromServer(str);
		bytes = makeSignature(bytes, this.SIGN_ALG);
		bytes = base64Encode(bytes);
		str = newStringFromServer(bytes);
		return str;

	}

	/**
	 * Replaces the JSP writer with an encrypting stream.
	 * @param out
	 * @return the encrypting stream, or out if already started
	 */
	public JspWriter startEncrypt(JspWriter out) {
		// A second call while encryption is active returns out unchanged, so output keeps going to
		// the existing buffer.
		if (jspOut != null) {
			return out;
		}

		String encodingFlag = null;
		String encoding = null;

		// With EncodingFlag other than "0" and an Encoding set, the buffer encodes text with that
		// charset.
		encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");

		try {

			encoding = (String) confProp.get(ENCODING);

			if (encodingFlag != null && !encodingFlag.equals("0") && encoding != null) {
				jspOut = out;
				out = new IniJspStream(encoding);
			} else {
				jspOut = out;
				out = new IniJspStream();
			}
		} catch (Exception e) {
			log("e", "startEncrypt trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
		}

		return out;
	}

	/**
	 * Replaces the servlet writer with an encrypting stream.
	 * @param out
	 * @return the encrypting stream, or out if already started
	 */
	public PrintWriter startEncrypt(PrintWriter out) {
		// Same one-time swap for servlet writers; the buffer collects bytes in memory until
		// endEncrypt.
		if (servletOut != null) {
			return out;
		}

		servletOut = out;
		out = new IniServletStream(new ByteArrayOutputStream());

		return out;
	}

	/**
	 * Verifies the client certificate's signature with the CA certificate.
	 * @param caCert
	 * @param clientCert
	 * @throws SignatureVerifyException
	 */
	public void verifyCert(X509Certificate caCert, X509Certificate clientCert)
			throws SignatureVerifyException {
		String errorMSG = null;
		
		try {

			// Checks the client certificate's TBS bytes against its signature with the CA public
			// key, using the certificate's own algorithm name.
			verifySignData(caCert.getPublicKey(), clientCert.getTBSCertificate(), clientCert.getSignature(), clientCert.getSigAlgName());

		} catch (SignatureVerifyException ssve) {
			if (bundle == null) {
				errorMSG = "[Web_5034] \uc0ac\uc6a9\uc790\uac00 \uc81c\ucd9c\ud55c \uc778\uc99d\uc11c \uc11c\uba85  \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				errorMSG = getBundleString("Web_5034");
			}
			log("e", errorMSG + ssve.toString());
			LogUtil.writeStackTrace(logger, ssve);
			throw new SignatureVerifyException(errorMSG + ssve.getMessage());

		} catch (Exception e) {
			if (bundle == null) {
				errorMSG = "[Web_5035] \uc0ac\uc6a9\uc790\uac00 \uc81c\ucd9c\ud55c \uc778\uc99d\uc11c \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				errorMSG = getBundleString("Web_5035");
			}
			log("e", errorMSG + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new SignatureVerifyException(errorMSG + e.getMessage());
		}

	}

	/**
	 * Verifies the signature over the data.
	 * @param sigData
	 * @param pubKey
	 * @param data
	 * @param alg
	 * @throws SignatureVerifyException
	 */
	public void verifySignature(byte[] sigData, PublicKey pubKey, byte[] data,
			String alg) throws SignatureVerifyException {

		verifySignData(pubKey, data, sigData, alg);

	}

	
	/**
	 * Verifies the signature over the data with the IAIK verifier.
	 * @param sigData
	 * @param pubKey
	 * @param data
	 * @param alg
	 * @throws SignatureVerifyException
	 */
	public void verifySignCert(byte[] sigData, PublicKey pubKey, byte[] data,
			String alg) throws SignatureVerifyException {

		verifySignDataForIAIK(pubKey, data, sigData, alg);

	}

	/**
	 * Base64 decode; returns the input unchanged on error.
	 * @param bytes
	 * @return
	 */
	private byte[] base64Decode(byte[] bytes) {
		// Errors are logged and the input returned unchanged, so callers cannot tell an
		// undecodable value from a decoded one.
		try {
			bytes = IniBase64Util.decode(bytes);
		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5036] base64Decode \uc218\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5036");
			}
			LogUtil.writeStackTrace(logger, e);

		}

		return bytes;

	}

	/**
	 * BASE64 encode; returns the input unchanged on error.
	 * @param bytes
	 * @return
	 */
	private byte[] base64Encode(byte[] bytes) {
		try {
			bytes = IniBase64Util.encode(bytes);
		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5037] base64Encode \uc218\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5037");
			}
			LogUtil.writeStackTrace(logger, e);

		}

		return bytes;

	}

	/**
	 * Whether the cipher mode in alg ("name/mode/padding") needs an IV.
	 * 
	 * @param alg
	 * @return
	 */
	private boolean checkCipherMode(String alg) {
		boolean ivFlag = false;
		int i = 0;
		int m = 0;
		String mode = null;

		// Examples: "SEED/CBC/PKCS5Padding" gives mode CBC and true; "SEED/ECB/NoPadding" gives
		// false; a name with no '/' has no mode and gives false.
		i = alg.indexOf("/");

		if (i >= 0) {
			m = alg.indexOf("/", i + 1);
			if (m >= 0) {
				mode = alg.substring(i + 1, m);
			} else {
				mode = alg.substring(i + 1);
			}
		}

		// CBC, CFB and OFB use an IV
		if (mode != null) {
			if (mode.equalsIgnoreCase("CBC") || mode.equalsIgnoreCase("CFB")
					|| mode.equalsIgnoreCase("OFB")) {

				ivFlag = true;
			}
		}

		return ivFlag;
	}

	/**
	 * 클라이언트 인증서를 CA 인증서로 인증합니다.
	 *
	 * @param clientCert
	 *            Client Certificate
	 * @exception ClientCertNotYetValidException
	 *                클라이언트 인증서 유효기간이 시작되지 않았을 경우 발생.
	 * @exception ClientCertExpiredException
	 *                클라이언트 인증서 유효기간이 만료 되었을 경우 발생.
	 * @exception CertValidationException
	 *                CA 인증서가 없거나 인증서 경로 검증 중 오류 발생시.
	 */
	private void checkClientCert(X509Certificate clientCert)
			throws ClientCertValidityException, SignDataException,
			ValidCACertNotFoundException, PropertyNotFoundException,
			ClientCertValidityException, ClientCertNotYetValidException,
			ClientCertExpiredException, CertValidationException {

		Date notBefore = null;
		Date notAfter = null;
		long b_difTime = 0;
		long a_difTime = 0;
		long currentTime = 0;
		long nbTime = 0;
		long naTime = 0;
		String issuerDN = null;
		String subjectDN = null;

		boolean checkFlag = false;
		X509Certificate[] caCert = null;
		Long b_difLong = null, a_difLong = null;

		// 5. Client Certificate 체크
		// case1. 유효기간 체크
		subjectDN = clientCert.getSubjectDN().toString();
		// Grace periods come from loadServer as Long seconds; absent values count as zero.
		b_difLong = (Long) confProp.get(NOTBEFORE_TIME);
		a_difLong = (Long) confProp.get(NOTAFTER_TIME);

		if (b_difLong != null)
			b_difTime = b_difLong * 1000;
		if (a_difLong != null)
			a_difTime = a_difLong * 1000;

		currentTime = System.currentTimeMillis();
		notBefore = clientCert.getNotBefore();
		nbTime = notBefore.getTime() - b_difTime;
		notAfter = clientCert.getNotAfter();
		naTime = notAfter.getTime() + a_difTime;

		this.log("d", "client NotBefore:" + notBefore
				+ ", NotAfter:" + notAfter);
		// Example: a notBefore of 10:00:00 with NotBeforeTime 60 lets the check pass from
		// 09:59:00.
		if (currentTime < nbTime) {
			this.log("e",
					"checkClientCert NotBefore:" + notBefore);
			throw new ClientCertNotYetValidException(
					"checkClientCert NotBefore :" + notBefore);
		}

		if (currentTime > naTime) {
			this.log("e", "Certificate NotAfter:" + notAfter);
			throw new ClientCertExpiredException("Certificate NotAfter :"
					+ notAfter);
		}

		// case2. 사용자 인증서 발급자가 위임CA의 정상성 검증
		String rfc3280Mode = (String) confProp.get(RFC3280MODE);
		// Rfc3280Mode "1" delegates full path validation to x509CertificateInfo; any other value
		// only matches the issuer DN against the configured CA certificates and checks the
		// signature.
		if (rfc3280Mode != null && rfc3280Mode.equals("1")) {
			String cpvPropertiesPath = (String) confProp
					.get(CERTVALIDATOR_PROPERTIES_PATH);
			if (cpvPropertiesPath == null) {
				this.log("e",
						"CertValidatorPropertiesPath is null in Properties File");
				throw new PropertyNotFoundException(
						"CertValidatorPropertiesPath is null in Properties File");
			}
			String cpvCategory = (String) confProp
					.get(CERTVALIDATOR_CATEGORY);
			if (cpvPropertiesPath == null) {
				this.log("e",
						"CertValidatorCategory is null in Properties File");
				throw new PropertyNotFoundException(
						"CertValidatorCategory is null in Properties File");
			}

			try {
				INISAFEWebnForceMode = confProp.getProperty(
						"INISAFEWebnForceMode", "0");
				// SignatureHSMMode "1" and "2" validate through the HSM; with HSMBackupMode "1" a
				// failed HSM validation is repeated in software.
				if (SignatureHSMMode.equals("1")) {
					clientCert_ValidateResult = x509CertificateInfo.validate(
							clientCert, cpvPropertiesPath, cpvCategory,
							INISAFEWebnForceMode);

					if (HSMBackupMode.equals("1")
							&& !clientCert_ValidateResult) {
						this.log("w",
								"nCipherKM 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

						clientCert_ValidateResult = x509CertificateInfo
								.validate(clientCert, cpvPropertiesPath,
										cpvCategory);
					}
				} else if (SignatureHSMMode.equals("2")) {
					clientCert_ValidateResult = x509CertificateInfo.validate(
							clientCert, cpvPropertiesPath, cpvCategory,
							INISAFEWebnForceMode, paccel);

					if (HSMBackupMode.equals("1")
							&& !clientCert_ValidateResult) {
						this.log("w",
								"INISAFE Paccel 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

						clientCert_ValidateResult = x509CertificateInfo
								.validate(clientCert, cpvPropertiesPath,
										cpvCategory);
					}
				} else {
					clientCert_ValidateResult = x509CertificateInfo.validate(
							clientCert, cpvPropertiesPath, cpvCategory);
				}

				if (clientCert_ValidateResult != true) {
					if(bundle == null){
						LogMSG = "[Web_5039] 인증서 경로 검증에 실패 했습니다.";
					} else {
						LogMSG = this.getBundleString("Web_5039");
					}
					this.log("e", LogMSG
							+ " clientCert_ValidateResult : "
							+ clientCert_ValidateResult);
					
					throw new CertValidationException(
							"server cert path validation is fail.");
				} else {
					if(bundle == null){
						LogMSG = "인증서 경로 검증에 성공했습니다.";
					} else {
						LogMSG = this.getBundleString("Web_1012");
					}
					this.log("d", LogMSG
							+ " clientCert_ValidateResult : "
							+ clientCert_ValidateResult);
				}

			} catch (Exception e) {
				// The CertValidationException thrown just above is caught here too and rethrown as
				// a new CertValidationException carrying its text.
				if(bundle == null){
					LogMSG = "[Web_5040] 인증서 경로 검증 시 오류가 발생했습니다.";
				} else {
					LogMSG = this.getBundleString("Web_5040");
				}
				this.log("e", 
						LogMSG + " : " + e.toString());

				LogUtil.writeStackTrace(logger, e);
				throw new CertValidationException(e.toString());
			}

		} else {
			// DN comparison is exact equality of the toString forms.
			issuerDN = clientCert.getIssuerDN().toString();
			this.log("d",  "client IssuerDN:" + issuerDN);
			caCert = (X509Certificate[]) confProp.get(SERVER_CERTIFICATE);

			if (caCert == null) {
				if(bundle == null){
					LogMSG = "[Web_5038] CA인증서가 존재하지 않습니다. IniPlugin.properties 파일에서 CACertNum과 CACert.N설정 부분을 확인해주세요.";
				} else {
					LogMSG = this.getBundleString("Web_5038");
				}
				
				this.log("e",  LogMSG);
				throw new CertValidationException(LogMSG);
			}

			for ( int i = 0, k = caCert.length; i < k; i++) {
				subjectDN = caCert[i].getSubjectDN().toString();
				this.log("d",  "server subjectDN:" + subjectDN);

				// Only the first CA with a matching subject is tried; a failed signature check
				// throws rather than moving on to later entries.
				if (subjectDN.equals(issuerDN)) {
					checkFlag = true;
					try {
						checkFlag = this.verifySignData2(caCert[i].getPublicKey(),
								clientCert.getTBSCertificate(), clientCert.getSignature(),
								clientCert.getSigAlgName());
						if (!checkFlag) {
							throw new SignDataException("checkClientCert sign error");
						}
					} catch (Exception e) {
						this.log("e",
								"checkClientCert sign error trace:" + e.toString());
						LogUtil.writeStackTrace(logger, e);
						throw new SignDataException(e.getMessage());
					}
					break;
				}
			}

			if (checkFlag) {
				this.log("d",  "client IssuerDN check ok");
				return;
			} else {
				this.log("e",
						"checkClientCert CA Certificate not found");
				throw new ValidCACertNotFoundException("CA Certificate not found");
			}
		}
	}

	/**
	 * 클라이언트 인증서를 CRL 파일을 참조해 인증합니다.
	 *
	 * @param clientCert
	 *            Client Certificate
	 * @exception ClientCertRevokedException
	 *                클라이언트 인증파일 폐기
	 */
	private void checkClientCertWithCRL(X509Certificate clientCert)
			throws ClientCertRevokedException {

		X509CRL[] caCrl = null;
		String crlDN = null;
		// Every CRL whose issuer DN equals the certificate's issuer is consulted; without
		// configured CRLs nothing is checked.
		String issuerDN = clientCert.getIssuerDN().toString();

		caCrl = (X509CRL[]) confProp.get(SERVER_CRL);

		// CRL 이 제공되는 경우에만 비교.
		if (caCrl != null) {
			for ( int i = 0, k = caCrl.length; i < k; i++) {
				crlDN = caCrl[i].getIssuerDN().toString();

				if (issuerDN.equals(crlDN)) {
					this.log("d",  "client CRL check ok");
					if (caCrl[i].isRevoked(clientCert)) {
						this.log("e",  "checkClientCert Certificate revoked");
						throw new ClientCertRevokedException("Certificate revoked");
					}
				}
			}
		}
		return;
	}

	/**
	 * 클라이언트 난수 검증 값 검증.
	 *
	 * @param vd
	 *            클라이언트 난수.
	 * @exception ExpiredVerifyDataException
	 *                클라이언트 난수 검증실패 (유효기간 만료)
	 * @exception RandomNotFoundException
	 *                클라이언트 난수가 존재하지 않을 경우 발생.
	 */
	private void clientVdCheck(String vd) throws ExpiredVerifyDataException,
			RandomNotFoundException, RandomMissMatchException,
			HttpSessionNotSupportException {

		long clientTime = 0;
		long serverTime = 0;
		long difTime = 0;
		Long difLong = null;

		// 1. 클라이언트 vd 체크
		if (vd == null) {
			throw new RandomNotFoundException("Client random number not exist.");
		}

		// Accepted forms: "<millis>_<rest>" uses the part before '_', so "1500000000123_x" gives
		// 1500000000123; a bare number of up to 10 digits is seconds and is multiplied by 1000, so
		// "1500000000" gives 1500000000000.
		int pos = vd.indexOf("_");
		if (pos >= 0) {
			clientTime = Long.parseLong(vd.substring(0, pos));
		} else {
			clientTime = Long.parseLong(vd);
			if (vd.length() <= 10) {
				clientTime = clientTime * 1000;
			}
		}

		// vd시간체크
		difLong = (Long) confProp.get(TIME_DIFFERENCE);

		// TimeDifference must be present as a Long, which loadServer stores.
		if (difLong == null) {
			if(bundle == null){
				LogMSG = "[Web_5042] IniPlugin.properties에서 'TimeDifference' 설정 확인이 필요합니다.";
			} else {
				LogMSG = this.getBundleString("Web_5042");		
			}
			
			this.log("e",  LogMSG + " TimeDifference=[" + difLong + "]");
			throw new RandomNotFoundException(LogMSG + " TimeDifference=[" + difLong + "]");
		} else {
			difTime = difLong.longValue();
		}

		serverTime = System.currentTimeMillis();

		this.log("d",  "TimeDifference:" + getElapseMin(0, difTime)
				+ ", current Time:" + new Date(serverTime) + ", client Time:"
				+ new Date(clientTime));

		// The check is symmetric: a client clock ahead of or behind the server by more than
		// TimeDifference milliseconds fails.
		if (Math.abs(serverTime - clientTime) > difTime) {
			this.log("e",  "clientVdCheck TimeDifference timeout:"
					+ getElapseMin(0, serverTime - clientTime));
			throw new ExpiredVerifyDataException("TimeDiffernce timeout:"
					+ getElapseMin(0, serverTime - clientTime) + "@serverTime:"
					+ serverTime + ", clientTime:" + clientTime);
		}

		// Replay Attack에 대한 검증..
		String replayAttackCheck = (String) confProp.get(REPLAY_ATTACK_CHECK);
		String replayAttackAllow = (String) confProp.get(REPLAY_ATTACK_ALLOW);
		// 리플레이 어택 테스트.
		if (replayAttackCheck != null && replayAttackCheck.equals("1")) {
			//세션에 저장된 난수값을 읽어와
			//sessionRandomNumber vs clientRamdomNum 비교한다.

			if (request == null) {
				this.log("e",
						"Not exist HttpServletRequest object.");
				throw new HttpSessionNotSupportException(
						"Failed get secure Random number for Replay Attack. : Not exist HttpServletRequest object.");
			}

			// getSession() creates a session when none exists, so a new session simply has no
			// nonce and fails the lookup below.
			HttpSession httpSession = request.getSession();
			if(httpSession == null) {
				if(bundle == null){
					LogMSG = "request 객체가 null 입니다. 다시 실행해주세요.";
				} else {
					LogMSG = this.getBundleString("Web_5043");					
				}
				
				this.log("e",  LogMSG);
				throw new HttpSessionNotSupportException(
						"Failed get secure Random number for Replay Attack."); 
			}

			// The nonce lives in the session under "__INIts__" and is consumed by this check.
			Nonce nonce = (Nonce)httpSession.getAttribute("__INIts__");

			if (nonce == null) {
				this.log("e", 				 
						"Not exist Random number in HttpSession. Client Number : " + vd.toString() +
						", Server Session Number(Nonce Object) is null.");
				if (replayAttackAllow == null || !replayAttackAllow.equals("1")) {
					throw new RandomNotFoundException(
							"Random number not exist in HttpSession. Client Number : " + vd.toString() +
							", Server Session Number(Nonce Object) is null.");
				} else
					return;
			}

			// locked is raised while the value is read and compared, and lowered on each path that
			// continues.
			nonce.locked = true;
			String ini_ts = nonce.getValue();

			this.log("d",  
					"SessionRandomNumber. Client Number : " + vd.toString() +
					", Server Session Number : " + ini_ts);

			if (ini_ts == null) {
				nonce.locked = false;
				this.log("e", 
						"Not exist Random number in HttpSession. Client Number : " + vd.toString() +
						", Server Session Number : " + ini_ts);

				// ReplayAttackAllow 가 "1"이 아니면 예외 발생.
				if (replayAttackAllow == null || !replayAttackAllow.equals("1")) {
					throw new RandomNotFoundException(
							"Random number not exist in HttpSession. Client Number : " + vd.toString() +
							", Server Session Number : " + ini_ts);
				}
			} else if (!vd.equals(ini_ts)) {
				nonce.locked = false;
				this.log("e",  
						"Miss match Random number in HttpSession. Client Number : " + vd.toString() +
						", Server Session Number : " + ini_ts);

				// ReplayAttackAllow 가 "1"이 아니면 예외 발생.
				if (replayAttackAllow == null || !replayAttackAllow.equals("1")) {
					throw new RandomMissMatchException("Miss match Random number in HttpSession." + 
							" Client Number : " + vd.toString() + ", Server Session Number : " + ini_ts);
				}
			}

			// Clearing the value means a second request with the same vd finds no nonce and fails
			// unless ReplayAttackAllow is "1".
			nonce.setValue(null); // use once only
			nonce.locked = false;
		}

	}

	/**
	 * 클라이언트에서 전송받는 데이터의 암호 알고리즘과 서버에서 사용하는 암호 알고리즘을 매핑하기 위한 함수.
	 *
	 * @param alg
	 *            클라이언트에서 전송받는 데이터 알고리즘.
	 * @return 서버에서 사용하는 데이터 알고리즘.
	 */
	private String convertAlg(String alg) {
		// Examples: "seed-cbc" gives "SEED/CBC/PKCS5Padding", "bf-ofb" gives
		// "Blowfish/OFB/PKCS5Padding", and an unknown name keeps its upper-cased form. A name
		// without '-' fails the split access and is returned unchanged.
		try {
			StringBuffer serverAlg = new StringBuffer();

			String clientAlg, clientMode, PADDING = "PKCS5Padding";
			String[] algParts = alg.split("-");
			clientAlg = algParts[0].toUpperCase();
			clientMode = algParts[1].toUpperCase();

			if (clientAlg.indexOf("SEED") != -1) {
				serverAlg.append("SEED");
			} else if (clientAlg.toUpperCase().indexOf("ARIA") != -1) {
				serverAlg.append("ARIA");
			} else if (clientAlg.indexOf("AES") != -1) {
				serverAlg.append("AES");
			} else if (clientAlg.indexOf("DES") != -1) {
				serverAlg.append("DES");
			} else if (clientAlg.indexOf("BF") != -1) {
				serverAlg.append("Blowfish");
			} else {
				serverAlg.append(clientAlg);
			}
			serverAlg.append("/");

			serverAlg.append(clientMode);
			serverAlg.append("/");

			serverAlg.append(PADDING);

			return serverAlg.toString();
		} catch (Exception e) {
			return alg;
		}
	}

	/**
	 * 데이터를 복호화 합니다.
	 *
	 * @param bytes
	 *            복호화 할 데이터.
	 * @param alg
	 *            데이터 알고리즘.
	 * @param key
	 *            키 정보 객체.
	 * @return 복호화된 데이터.
	 * @exception DecryptDataException
	 *                복호화 중 오류 발생 시.
	 */
	private byte[] decryptByte(byte[] bytes, String alg, Key key)
			throws DecryptDataException {

		byte[] decrypted = null;
		String comment = null;
		try {

			// Logs the ciphertext in hex and the key length before decrypting with IV_SPEC.
			this.log("i",  "decryptByte data:" + Hex.dumpHex(bytes)
					+ ", alg:" + alg + ", key length:" + key.getEncoded().length);

			decrypted = iniCipher.Symmetric_decrypt(key, IV_SPEC, alg, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.writeStackTrace(logger, e);
			String newAlg = null;
			SecretKey secretKey = null;

			// 설정된 대체 알고리즘(DataEncryptAlg.2, .3, ...)으로 차례로 재시도
			for ( int k = 2;; k++) {
				// Fallbacks use decrypt_sk, the decrypted session key bytes, not the key passed
				// in; the first algorithm that decrypts becomes newAlg.
				newAlg = (String) confProp.get(this.DATAENCRYPT_ALG + "." + k);
				if (newAlg == null) {
					comment = getErrorDescription(alg, e.toString());

					this.log("e",  "decryptByte data length:" + bytes.length + ", alg:"
							+ alg + ", key length:" + key.getEncoded().length
							+ ", trace:" + e.toString() + ", comment: " + comment);

					throw new DecryptDataException("alg:" + alg + ", trace:" + e.getMessage() + ", comment:" + comment);

				}

				try {
					secretKey = parseSecretKey(newAlg, decrypt_sk);
					this.newAlg = newAlg;
					return iniCipher.Symmetric_decrypt(secretKey, IV_SPEC, newAlg, bytes);
				} catch (Exception e2) {
					continue;
				}
			}
		}

		return decrypted;
	}

	/**
	 * 데이터를 복호화 합니다.
	 *
	 * @param bytes
	 *            복호화 할 데이터
	 * @param alg
	 *            비대칭 암호 알고리즘 (RSA15, RSA20, RSA21)
	 * @param hashalg
	 *            해시 알고리즘
	 * @param key
	 *            키 정보 객체
	 * @return 복호화된 데이터
	 * @exception DecryptDataException
	 *                복호화 중 오류 발생 시.
	 */
	private byte[] decryptByte(byte[] bytes, String alg, String hashalg, Key key)
			throws DecryptDataException {

		// Maps RSA15 to PKCS#1 v1.5 padding and RSA20 and RSA21 to OAEP variants with hashalg; any
		// other name throws inside the try and goes to the fallback loop below.
		this.log("i",  "decryptByte: byte=[" + Hex.dumpHex(bytes)
				+ "], alg=[" + alg + "]"
				+ ", hashalg=[" + hashalg + "]"
				+ ", key length=[" + key.getEncoded().length + "]");

		byte[] decrypted = null;

		try {
			if ((alg.equalsIgnoreCase("RSA15"))) {
				alg = "RSA/ECB/PKCS1Padding";
				decrypted = iniCipher.Asymmetric_decrypt(key, alg, bytes);
			} else if (alg.equalsIgnoreCase("RSA20")) {
				alg = "RSA/ECB/OAEP20Padding";
				decrypted = iniCipher.Asymmetric_decrypt(key, alg, hashalg, bytes);
			} else if (alg.equalsIgnoreCase("RSA21")) {
				alg = "RSA/ECB/OAEP21Padding";				
				decrypted = iniCipher.Asymmetric_decrypt(key, alg, hashalg, bytes);
			} else {
				// RSA로 암호화된 세션키가 아닐경우
				if(bundle == null){
					LogMSG = "[Web_5044] 지원하지 않는 알고리즘 입니다.";
				} else {
					LogMSG = this.getBundleString("Web_5044");
				}
				
				this.log("e",  LogMSG + " : ["+ alg + "]");
				throw new DecryptDataException(LogMSG + " : ["+ alg + "]");
			}
		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			String newAlg = null;
			SecretKey secretKey = null;

			// 설정된 대체 알고리즘(DataEncryptAlg.2, .3, ...)으로 차례로 재시도
			for ( int k = 2;; k++) {
				newAlg = (String) confProp.get(this.DATAENCRYPT_ALG + "." + k);
				if (newAlg == null) {
					String comment = getErrorDescription(alg, e.toString());

					this.log("e",  "decryptByte data length:" + bytes.length + ", alg:"
							+ alg + ", key length:" + key.getEncoded().length
							+ ", hashalg: " + hashalg + " , trace:" + e.toString() + ", comment: " + comment);

					throw new DecryptDataException("alg:" + alg + ", trace:"
							+ e.getMessage() + ", comment:" + comment);

				}

				try {
					// A symmetric fallback recurses into the three-argument decryptByte, which has
					// its own fallback loop.
					secretKey = parseSecretKey(newAlg, decrypt_sk);
					this.newAlg = newAlg;
					return decryptByte(bytes, newAlg, secretKey);
				} catch (Exception e2) {
					LogUtil.writeStackTrace(logger, e);
					continue;
				}
			}
		}

		return decrypted;
	}

	/**
	 * 바이트 배열을 암호화 하는 메소드
	 */
	private byte[] encryptByte(byte[] data, String alg, String hashalg,
			java.security.Key key) throws EncryptDataException {

		byte[] reBytes = null;

		try {
			// Asymmetric counterpart: RSA15, RSA20 or RSA21 encrypt with the given key; other
			// names, and failures, try DataEncryptAlg.<n> with decrypt_sk.
			log("i", "encryptByte" + " data:****, alg:"
					+ alg + ", key:" + key + ", hashalg: " + hashalg);
			if (alg.equalsIgnoreCase("RSA15")) {
				alg = "RSA/ECB/PKCS1Padding";
				reBytes = iniCipher.Asymmetric_encrypt(key, alg, data);
			} else if (alg.equalsIgnoreCase("RSA20")) {
				alg = "RSA/ECB/OAEP20Padding";
				reBytes = iniCipher.Asymmetric_encrypt(key, alg,
						hashalg, data);
			} else if (alg.equalsIgnoreCase("RSA21")) {
				alg = "RSA/ECB/OAEP21Padding";
				reBytes = iniCipher.Asymmetric_encrypt(key, alg,
						hashalg, data);
			} else {
				if (bundle == null){
					LogMSG = "[Web_5044] 지원하지 않는 알고리즘 입니다.";
				}
				else {
					LogMSG = getBundleString("Web_5044");					
				}
				log("e", LogMSG + " : [" + alg + "]");
				throw new DecryptDataException(LogMSG + " : [" + alg + "]");
			}
		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			// 설정된 여러개의 대칭키 알고리즘으로 암호화를 시도해 보자
			int i = 2;
			String findAlg = null;
			SecretKey sk = null;

			while (true) {
				findAlg = (String) confProp.get(DATAENCRYPT_ALG + "." + i);
				if (findAlg == null) {
					String comment = getErrorDescription(alg, e.toString());

					log("e", "encryptByte" + ", data length:" + data.length
							+ ",  alg:" + alg + ", key:" + key + ", hashalg: "
							+ hashalg + " , trace:" + e.toString()
							+ ", comment: " + comment);
					throw new EncryptDataException("alg:" + alg + ", trace:"
							+ e.getMessage() + ", comment:" + comment);
				} else {
					try {
						/** 대칭키를 생성하는 부분 */
						sk = parseSecretKey(findAlg, decrypt_sk);
						newAlg = findAlg;
						/** 데이타를 암호화 하는 부분 */
						return encryptByte(data, newAlg, sk);
					} catch (Exception me) {
						i++;
					}
				}
			}
		}
		return reBytes;

	}

	/**
	 * 바이트 배열을 암호화 하는 메소드
	 */
	private byte[] encryptByte(byte[] data, String alg, java.security.Key key)
			throws EncryptDataException {

		byte[] reBytes = null;
		// Symmetric encryption with IV_SPEC; failures are logged and thrown with no fallback.
		log("i", "encryptByte" + " data:****, alg:" + alg
				+ ", key:****");
		try {
			/** 대칭키 암호화 */
			reBytes = iniCipher.Symmetric_encrypt(key, IV_SPEC, alg,
					data);
		} catch (Exception e) {
			log("e", "encryptByte" + " data length: " + data.length + ", alg:"
					+ alg + ", key:****, trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new EncryptDataException("alg:" + alg + ", trace:"
					+ e.getMessage());
		}
		return reBytes;

	}

	/**
	 * 클라이언트에서 전달받은 문자열을 바이트 배열로 전환하는 메소드
	 */
	private byte[] getBytesFromClient(String str) {
		byte[] reBytes = null;

		String encodingFlag = null; // 프러퍼티에서 인코딩 여부를 획득하기 위한 임시 버퍼

		// EncodingFlag "0" or missing uses the platform default charset; otherwise EncodingTo, the
		// client charset, when set. An unsupported charset is logged and null is returned.
		encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");

		try {
			if (encodingFlag == null || encodingFlag.equals("0")) {
				reBytes = str.getBytes();
			} else {

				String encodingTo = null;
				/*
				 * 인코딩 세팅이 되어있으면 인코딩 하여 바이트 배열로 전환
				 */
				encodingTo = (String) confProp.get(ENCODING_TO);

				if (encodingTo == null) {

					reBytes = str.getBytes();
				} else {
					reBytes = str.getBytes(encodingTo);
				}
			}

		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);

		}

		return reBytes;
	}

	/**
	 * 서버에서 전달받은 문자열을 바이트 배열로 전환하는 메소드
	 */
	private byte[] getBytesFromServer(String str) {
		byte[] reBytes = null;

		String encodingFlag = null; // 프러퍼티에서 인코딩 여부를 획득하기 위한 임시 버퍼
		log("i", "getBytesFromServer" + " data1:****");
		// Same rules as getBytesFromClient but with Encoding, the server charset.
		encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");

		try {
			if (encodingFlag == null || encodingFlag.equals("0")) {
				log("i", "getBytesFromServer" + " data2:****");
				reBytes = str.getBytes();
			} else {

				String encoding = null;
				/*
				 * 인코딩 세팅이 되어있으면 인코딩 하여 바이트 배열로 전환
				 */
				encoding = (String) confProp.get(ENCODING);
				log("i", "getBytesFromServer" + " data3:****");
				if (encoding == null) {
					reBytes = str.getBytes();
				} else {
					reBytes = str.getBytes(encoding);
				}
			}

		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);

		}

		return reBytes;
	}

	/**
	 * 인증서의 내용만 담고 있는 바이트 배열을 리턴
	 */
	private byte[] getCertContent(byte[] acert) {
		String certText = null;
		byte[] reBytes = null;
		int len = 0;
		int begin_len = 0;
		int end_len = 0;

		// Example: "-----BEGIN CERTIFICATE-----", a newline, the Base64 body, a newline, "-----END
		// CERTIFICATE-----" gives the decoded body; the +1 and -1 skip exactly one separator
		// character on each side.
		certText = newStringFromServer(acert);

		len = certText.length();
		begin_len = BEGIN_CERTIFICATE.length();
		end_len = END_CERTIFICATE.length();

		if (BEGIN_CERTIFICATE.equals(certText.substring(0, begin_len))) {
			/** 메시지 내용 획득 */
			certText = certText.substring(begin_len + 1, len - end_len
					- 1);

			/** base64로 인코딩된 내용 복호화(바이트 변환) */
			reBytes = base64Decode(getBytesFromServer(certText));
		} else {
			/** PEM 형태로 인코딩되지 않은 경우, 들어온 메시지를 그대로 리턴 */
			reBytes = acert;
		}

		return reBytes;
	}

	/**
	 * 인증서 생성 클래스 오브젝트를 리턴하는 메소드
	 */
	private CertificateFactory getCertificateFactory()
			throws CertificateException, NoSuchProviderException, Exception {

		CertificateFactory certFactory = null;

		/** 인증서 생성 클래스 오브젝트 획득 */
		certFactory = CertificateFactory.getInstance("X.509",
				AutoProvider.providerName);
		return certFactory;
	}

	private String getElapseMin(long startTime, long endTime) {

		// Formats a span as the minutes, seconds and milliseconds of a Date near the epoch, so
		// 65123 ms prints "01:05: 123" in a zone with a whole-hour offset; spans over an hour
		// wrap, since the hour is not printed.
		long elapseTime = 0;
		DateFormat df = null;

		/** 걸린 시간을 구한다. */
		elapseTime = endTime - startTime;
		/** 시간 형식을 설정 */
		df = new SimpleDateFormat("mm:ss: SSS");

		/** 해당 시간 형식으로 변환 */
		return df.format(new java.util.Date(elapseTime));
	}

	/**
	 * CRL 파일을 로드하는 메소드
	 */
	public X509CRL loadCRL(String crlName) throws CRLFileIOException,
			CRLFileParseException {
		byte[] certNenToBs = null; // CRL 파일의 바이트 어레이
		File certFile = null; // CRL 파일을 읽기 위한 임시버퍼
		X509CRL x509Crl = null; // java.security.cert.X509CRL 객체
		FileInputStream fis = null;
		DataInputStream dis = null;
		ByteArrayInputStream baIn = null;
		CertificateFactory certFactory = null;
		int size = 0;

		/*
		 * CRL 파일에서 파일의 내용들을 읽음
		 */
		try {
			certFile = new File(crlName);
			fis = new FileInputStream(certFile);
			dis = new DataInputStream(fis);

			// For a FileInputStream on a regular file, available() reports the bytes left, which
			// is the whole file here; readFully then reads exactly that many.
			size = dis.available();
			/** 임계 사이즈 체크 */
            if (size > Integer.MAX_VALUE) {
            	if (bundle == null){
            		LogMSG = "[Web_5045] 파일의 크기가 최대 사이즈를 초과했습니다.";
            	}
            	else {
            		LogMSG = getBundleString("Web_5045");
            	}
				throw new Exception(LogMSG + " input length=" + size
						+ ", IntegerMax length=" + Integer.MAX_VALUE);
			}

			certNenToBs = new byte[size];
			dis.readFully(certNenToBs);

			baIn = new ByteArrayInputStream(certNenToBs);

			certFactory = getCertificateFactory();

			/** CRL 생성 */
			x509Crl = (X509CRL) certFactory.generateCRL(baIn);

		} catch (java.io.FileNotFoundException e) {
			log("e", "crlName:" + crlName + " is not exist. trace:"
					+ e.toString());
			LogUtil.writeStackTrace(logger, e);
			// A missing file and other read errors are reported as CRLFileIOException, while parse
			// errors become CRLFileParseException.
			throw new CRLFileIOException("crlName=[" + crlName + "] is not exist. "+ e.toString());
		} catch (java.io.IOException ie) {
			if (bundle == null){
				LogMSG = "[Web_5050] 파일 읽는 중 오류가 발생했습니다.";
			}
			else {
				LogMSG = getBundleString("Web_5050");				
			}
			log("e", LogMSG + ", crlName:" + crlName + " trace:" + ie.toString());
			LogUtil.writeStackTrace(logger, ie);
			throw new CRLFileIOException(LogMSG + ", crlName:" + crlName
					+ " trace:" + ie.getMessage());
		}catch (Exception e) {
			if (bundle == null){
				LogMSG = "[Web_5047] 파일을 X509CRL로 변환 중 오류가 발생했습니다.";
			}
			else {
				LogMSG = getBundleString("Web_5047");				
			}
			log("e", "crlName:" + crlName + LogMSG + " trace:"
					+ e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new CRLFileParseException("crlName:" + crlName + LogMSG
					+ " trace:" + e.getMessage());
		} finally {
			try {
				if (baIn != null)
					baIn.close();
			} catch (Exception ignored) {
			}
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ignored) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ignored) {
			}
		}

		return x509Crl;
	}

	/**
	 * 개인키를 로드하는 메소드
	 */
	public PrivateKey loadPrivateKey(String fileName, String passWd, String alg)
			throws PrivateKeyDecryptException, PrivateKeyFileIOException {
		byte[] keyNenToBs = null; // 인코딩되지 않은 원본 개인키의 바이트 어레이
		PrivateKey privateKey = null; // 생성된 PrivateKey 객체
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		int size = 0;

		/** 개인키 Loading을 위한 객체를 생성 */
		
		file = new File(fileName);

		/*
		 * 개인키 파일에서 파일의 내용들을 읽음
		 */
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);

			// Same size-then-readFully reading as loadCRL.
			size = dis.available();
			/** 임계 사이즈 체크 */
            if (size > Integer.MAX_VALUE) {
            	if (bundle == null){
            		LogMSG = "[Web_5045] 파일의 크기가 최대 사이즈를 초과했습니다.";
            	}
            	else {
            		LogMSG = getBundleString("Web_5045");
            	}
				throw new Exception(LogMSG + " input length=" + size
						+ ", IntegerMax length=" + Integer.MAX_VALUE);
			}

			keyNenToBs = new byte[size];
			dis.readFully(keyNenToBs);

		} catch (Exception e) {
			if (bundle == null){
				LogMSG = "[Web_5048] 개인키 파일 읽는 중 오류가 발생했습니다. ";
			}
			else {
				LogMSG = getBundleString("Web_5048");				
			}
			log("e", LogMSG + " file:" + fileName + ", passWd:****"
					+ ", alg:" + alg 
					+ ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new PrivateKeyFileIOException(LogMSG + " file:" + fileName
					+ ", trace:" + e.getMessage());
		} finally {

			try {	if (dis != null)	dis.close();} catch (Exception ignored) {}
			try {	if (fis != null)	fis.close();} catch (Exception ignored) {}

		}

		/*
		 * 개인키 생성의 전처리 부분
		 */
		try {
			// alg is used only in the error description; decryption depends on the file bytes and
			// the password.
			privateKey = INIHandlerKeyPair.loadPrivateKey(keyNenToBs, passWd);
		} catch (Exception e) {
			if (bundle == null){
				LogMSG = "[Web_5049] 개인키 파일 복호화  중 오류가 발생했습니다.";
			}
			else {
				LogMSG = getBundleString("Web_5049");				
			}
			String comment = getErrorDescription(alg, e.toString());
			log("e", LogMSG + " fileName:" + fileName + ", passWd:****"
					+ ", alg:" + alg + ", trace:" + e.toString()
					+ ", comment:PrivateKey Decrypt Error! " + comment);
			LogUtil.writeStackTrace(logger, e);
			throw new PrivateKeyDecryptException(LogMSG + " file:" + fileName
					+ ", trace:" + e.getMessage()
					+ ", comment:PrivateKey Decrypt Error! " + comment);
		}
		return privateKey;
	}

	/**
	 * 서버형태로 사용될 설정 파일을 읽어들여 객체를 생성하여 리턴하는 메소드
	 */
	private Properties loadServer(String confPath)
			throws AbnormalPropertyFileException, CACertFileIOException,
			CACertFileNotFoundException, CACertFileParseException,
			CRLFileIOException, CRLFileNotFoundException,
			CRLFileParseException, LongParseException,
			PrivateKeyDecryptException, PrivateKeyFileIOException,
			PrivateKeyFileNotFoundException, PropertyFileIOException,
			PropertyFileNotFoundException, PropertyFileParseException,
			PropertyNotFoundException, NFastException,
			LicenseException {

		Properties confProp = null;
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		file = new File(confPath);
		// A fresh table, so a reload never modifies a previously cached configuration.
		confProp = new Properties();

		/* 설정 파일이 존재하는지 확인 */
		if (!file.exists() || !file.canRead()) {
			log("e", "Property file[" + confPath + "] not found.");
			throw new PropertyFileNotFoundException("Property file["
					+ confPath + "] not found.");
		}

		/*
		 * 설정 파일을 읽음
		 */
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			confProp.load(bis);
			
		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			if (bundle == null){
				LogMSG = "[Web_5050] 파일 읽는 중 오류가 발생했습니다.";
			}
			else {
				LogMSG = getBundleString("Web_5050");				
			}
			throw new PropertyFileIOException("path:" + confPath
					+ LogMSG + " trace:" + e.getMessage());
		} finally {

			try {	if (bis != null)	bis.close();} catch (Exception ignored) {}
			try {	if (fis != null)	fis.close();} catch (Exception ignored) {}

		}

		// Assigned before delegating so the reads in loadServer(Properties) that use the field see
		// this same table.
		this.confProp = confProp;

		return loadServer(confProp);

	}

    /**
     * Reads the server settings, verifies the license, and loads the private key according to the
     * mode. It then loads the CA certificates, the CRLs and the optional signing key. Parsed
     * values and loaded objects are stored back into the given confProp, which is the object
     * returned.
     */
    private Properties loadServer(Properties confProp) throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException, CACertFileParseException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException, NFastException, LicenseException {

        // Reapplies the logging setup from the field confProp when the configuration file is newer
        // than the last applied time.
        settingLogProperties();
        int i = 0, cnt = 0;
        String str = null;
        File file = null;
        String fileName = null;
        Long longValue = null;

        String sessionKeyEncryptAlg = null;
        String verifyDataEncryptAlg = null;
        String dataEncryptAlg = null;

        String logFile = null;
        String logLevel = null;

        String crlNum = null;

        String privateKeyFile = null;
        String privateKeyPassword = null;

        String install_js_path = null;
        String cert_js_path = null;
        String iniplugin_js_path = null;
        String noframe_js_path = null;

        String caCertNum = null;

        String timeDifference = null;

        String encodingFlag = null;
        String encoding = null;
        String encodingTo = null;

        PrivateKey privateKey = null;

        String nameUrlDecoding = null;

        String encryptBase64Flag = null;

        X509Certificate[] ca_certificate = null;
        X509CRL[] ca_crl = null;

        String notBeforeTime = null;
        String notAfterTime = null;

        // nForce settings
        String nCipher = null;
        String slotNum = null;
        String libName = null;
        String pinNum = null;

        String pinNumtype = null;
        String keyLabelName = null;

        String PrivateKeyPasswordEnc = null;
        String CryptoChangeMode = null;
        String NTPUse = null;

        String NTPServerIP = null;
        String NTPPort = null;

        String isSecure_mode = null;

        byte[] CACerts = null;

        //==========================================================================================================
        LogMsgLang = confProp.getProperty("LogMsgLanguage", "KO");
        LogMsgLanguageEncoding = confProp.getProperty("LogMsgLanguageEncoding", "euc-kr");

        bundle = ResourceBundle.getBundle("com.lordara.iniplugin.Message_" + LogMsgLang, Locale.getDefault());

        // Each message in this method uses the bundle key when a bundle is loaded. Otherwise it
        // falls back to the inline literal beside it.
        if (bundle == null) {
            log("v", "Fail to read Log Message via ResourceBundle.");
            log("v", "ProductManual is Referenced for detailed Log Msg. Default Log Message is Korean.");
        }

        // NTP is set up only for "true" in any case. A non-numeric NTPPort throws
        // NumberFormatException.
        NTPUse = confProp.getProperty("NTPUseable", "false");
        if (NTPUse.equalsIgnoreCase("true")) {
            NTPServerIP = confProp.getProperty("NTPServerIP", "time.bora.net");
            NTPPort = confProp.getProperty("NTPPort", "123");
            INISAFECore.INISAFECoreNTPInit(NTPServerIP, Integer.parseInt(NTPPort));
        }

        log("d", "License Check Start.");
        // LicenseKeyPath, DisguiseMode, INISAFEWebnForceMode, SymmetricHSMMode and HSMBackupMode
        // are read from the field this.confProp. Every other setting comes from the parameter, and
        // the two tables may differ.
        LicenseKeyPath = (String) this.confProp.get("LicenseKeyPath");

        // Every load step in this method runs only when a non-empty LicenseKeyPath or a
        // LicenseKeyStream is present and verification passes. With neither present, nothing is
        // loaded and the else branch at the end throws LicenseException.
        if ((LicenseKeyPath != null && !LicenseKeyPath.equals(""))
                || (LicenseKeyStream != null)) {
            try {
                if (LicenseKeyStream != null) {
                    LicenseManager.getVerifier(LicenseKeyPath, "INISAFEWeb_v6(J)").doVerify();
                }

                if (LicenseKeyPath != null) {
                    log("d", "LicenseKeyPath : " + LicenseKeyPath);
                    LicenseManager.getVerifier(LicenseKeyPath, "INISAFEWeb_v6(J)").doVerify();
                }

                if (bundle == null) {
                    LogMSG = "\ub77c\uc774\uc13c\uc2a4 \uac80\uc99d\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.";
                } else {
                    LogMSG = getBundleString("Web_1005");
                }
                log("d", LogMSG);
            } catch (Exception e) {
                if (bundle == null) {
                    LogMSG = "[Web_5008] \ub77c\uc774\uc13c\uc2a4 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
                } else {
                    LogMSG = getBundleString("Web_5008");
                }

                log("e", LogMSG);
                LogUtil.writeStackTrace(logger, e);
                throw new LicenseException(e.getMessage());
            }
            log("d", "License Check End.");

            CryptoChangeMode = confProp.getProperty("CryptoChangeMode", "true");
            // Only "false", in any case, disables change mode. Any other value, including a
            // misspelling, enables it.
            if (CryptoChangeMode.equalsIgnoreCase("false")) {
                INISAFECore.setChangeMode(false);
            } else {
                INISAFECore.setChangeMode(true);
            }

            // DisguiseMode keeps the private key and its password XOR-masked in memory
            isSecure_mode = this.confProp.getProperty("DisguiseMode", "false");
            if (isSecure_mode.equalsIgnoreCase("true")) {
                SECURE_MODE = true;
            } else {
                SECURE_MODE = false;
            }

            INISAFEWebnForceMode = this.confProp.getProperty("INISAFEWebnForceMode", "0");
            // The HSM sub-modes are read only outside mode "0". Otherwise SymmetricHSMMode stays
            // "0", and the static SignatureHSMMode keeps whatever value it already had.
            if (!INISAFEWebnForceMode.equals("0")) {
                SymmetricHSMMode = this.confProp.getProperty("SymmetricHSMMode", "0");
                SignatureHSMMode = confProp.getProperty("SignatureHSMMode", "0");
            }

            // isCoreLog "true", in any case, routes INISAFECore's log into this class's logger.
            String isCoreLog = confProp.getProperty(ISCORELOG, "false");
            if (isCoreLog.equalsIgnoreCase("true")) {
                if (bundle == null) {
                    LogMSG = "\uc138\ubd80 \ub85c\uadf8\ub97c \ub0a8\uae30\uae30 \uc704\ud574 INISAFECore\ubaa8\ub4c8 \ub0b4\uc758 \ub85c\uadf8[CoreLog]\ub97c \ucd94\uac00\ud569\ub2c8\ub2e4.";
                } else {
                    LogMSG = getBundleString("Web_1000");
                }
                log("d", LogMSG);
                INISAFECore.setCoreLogger(logger);
            }

            HSMBackupMode = this.confProp.getProperty("HSMBackupMode", "0");
            // HSMBackupMode "1" lets a failed HSM start in mode "1" or "2" fall back to the
            // software key instead of throwing.
            if (HSMBackupMode.equals("1")) {
                if (bundle == null) {
                    LogMSG = "HSMBackupMode(HSM\uc7a5\ube44 \uc7a5\uc560 \ubc1c\uc0dd \uc2dc HSM\uc5f0\ub3d9 \uc548\ud55c \uc0c1\ud0dc\ub85c \uc804\ud658.)";
                } else {
                    LogMSG = getBundleString("Web_1001");
                }

                log("d", LogMSG + " : " + HSMBackupMode);
            }

            // Defaults: RSA for the session-key and verify-data algorithms, SEED/CBC/PKCS5Padding
            // for data.
            sessionKeyEncryptAlg = confProp.getProperty(SESSIONKEYENCRYPT_ALG, "RSA");
            verifyDataEncryptAlg = confProp.getProperty(VERIFYDATAENCRYPT_ALG, "RSA");
            dataEncryptAlg = confProp.getProperty(DATAENCRYPT_ALG, "SEED/CBC/PKCS5Padding");

            logFile = confProp.getProperty(LOG_FILE, ".");

            // Properties.getProperty returns null for a value that is not a String, so an Integer
            // stored by an earlier run (see the put of LOG_LEVEL further down) is read back here
            // with get(). This lets the returned table be passed to loadServer again. A value of
            // any other type falls back to "0".
            if (confProp.getProperty(LOG_LEVEL) == null) {
                try {
                    Integer ilogLevel = (Integer) confProp.get(LOG_LEVEL);
                    if (ilogLevel != null) {
                        logLevel = ilogLevel.toString();
                    } else {
                        logLevel = "0";
                    }
                } catch (ClassCastException cce) {
                    logLevel = "0";
                }
            } else {
                logLevel = confProp.getProperty(LOG_LEVEL, "0");
            }

            // Surrounding spaces are trimmed from both the file path and the password.
            privateKeyFile = confProp.getProperty(PRIVATEKEY_FILE);
            if (privateKeyFile != null) {
                privateKeyFile = privateKeyFile.trim();
            }

            privateKeyPassword = confProp.getProperty(PRIVATEKEY_PASSWORD);
            if (privateKeyPassword != null) {
                privateKeyPassword = privateKeyPassword.trim();
            } else {
                // A missing password is fatal only in mode "0". Other modes continue with null.
                if (INISAFEWebnForceMode.equals("0")) {
                    if (bundle == null) {
                        LogMSG = "[Web_5000] \uac1c\uc778\ud0a4 \ube44\ubc00\ubc88\ud638\uac00 \uc124\uc815\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc124\uc815\ud30c\uc77c\uc5d0\uc11c PrivateKeyPassword \ud544\ub4dc\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.";
                    } else {
                        LogMSG = getBundleString("Web_5000");
                    }
                    throw new PrivateKeyDecryptException(LogMSG);
                }
            }

            // "1" means PrivateKeyPassword is Base64 of an encrypted blob. "2" means the password
            // comes from the static UserInput_PrivateKeyPassword, which must be set before this
            // call. Any other value uses the configured text as is.
            PrivateKeyPasswordEnc = confProp.getProperty(PRIVATEKEY_PASSWORD_ENC, "0");
            if (PrivateKeyPasswordEnc != null) {
                if (PrivateKeyPasswordEnc.equals("1")) {
                    byte[] dec = null;
                    try {
                        // If privateKeyPassword is null here, possible outside mode "0", the
                        // NullPointerException is caught and reported as
                        // PrivateKeyDecryptException.
                        dec =
                                new INICipher().doPassword_decrypt(
                                Base64Util.decode(privateKeyPassword.getBytes()),
                                "SEED/CBC/PKCS5Padding");
                    } catch (Exception e) {
                        if (bundle == null) {
                            LogMSG = "[Web_5001] \uc554\ud638\ud654\ub41c \uac1c\uc778\ud0a4 \ube44\ubc00\ubc88\ud638 \ubcf5\ud638\ud654 \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
                        } else {
                            LogMSG = getBundleString("Web_5001");
                        }
                        log("e", LogMSG + ", PrivateKeyPasswordEnc : " + PrivateKeyPasswordEnc + ", privateKeyPassword : ****");
                        LogUtil.writeStackTrace(logger, e);
                        throw new PrivateKeyDecryptException(LogMSG + ", PrivateKeyPasswordEnc : " + PrivateKeyPasswordEnc + ", privateKeyPassword : " + privateKeyPassword);
                    }

                    // the first 20 bytes of the decrypted data precede the password
                    byte[] decpassword = new byte[dec.length - 20];
                    System.arraycopy(dec, 20, decpassword, 0, dec.length - 20);
                    privateKeyPassword = new String(decpassword);
                } else if (PrivateKeyPasswordEnc.equals("2")) {
                    privateKeyPassword = UserInput_PrivateKeyPassword;
                }

            }

            // The password is masked whenever it may be used in software: in any mode but "1", or
            // in mode "1" with HSMBackupMode "1".
            if (!INISAFEWebnForceMode.equals("1") || HSMBackupMode.equals("1")) {
                if (SECURE_MODE) {
                    INISecureRandom sr = new INISecureRandom();
                    try {
                        nonce_password = sr.doSecureRandom(privateKeyPassword.length());
                    } catch (Exception e) {
                        log("e", "privateKeyPassword : ****");
                        LogUtil.writeStackTrace(logger, e);
                    }
                    logger.debug("nonce_password 1 : " + Hex.dumpHex(nonce_password));
                    // XOR is its own inverse, so XOR(nonce_password, xor_password) yields the
                    // password bytes again. That is how the key-loading branches rebuild it. The
                    // nonce length is the password's char count.
                    xor_password = XOR(nonce_password, privateKeyPassword.getBytes());
                }
            }

            install_js_path = confProp.getProperty(INSTALL_JS, "/lordara/plugin/install.js");

            cert_js_path = confProp.getProperty(CERT_JS, "/lordara/plugin/cert.js");

            iniplugin_js_path = confProp.getProperty(INIPLUGIN_JS, "/lordara/plugin/INIplugin.js");

            noframe_js_path = confProp.getProperty(NOFRAME_JS, "/lordara/plugin/noframe.js");

            // Without a configured value, TimeDifference defaults to 100000.
            if (confProp.getProperty(TIME_DIFFERENCE) == null) {
                try {
                    Long timeDiff = (Long) confProp.get(TIME_DIFFERENCE);
                    if (timeDiff != null) {
                        timeDifference = timeDiff.toString();
                    } else {
                        timeDifference = "100000";
                    }
                } catch (ClassCastException cce) {
                    timeDifference = "100000";
                }
            } else {
                timeDifference = confProp.getProperty(TIME_DIFFERENCE, "100000");
            }

            encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");
            encoding = confProp.getProperty(ENCODING);
            encodingTo = confProp.getProperty(ENCODING_TO);

            // number of CA certificates and CRLs
            caCertNum = confProp.getProperty(CACERT_NUM);
            crlNum = confProp.getProperty(CRL_NUM);

            // NotBeforeTime and NotAfterTime each default to "0" when missing or of an unexpected
            // type.
            if (confProp.getProperty(NOTBEFORE_TIME) == null) {
                try {
                    Long notBeforeTimeTmp = (Long) confProp.get(NOTBEFORE_TIME);
                    if (notBeforeTimeTmp != null) {
                        notBeforeTime = notBeforeTimeTmp.toString();
                    } else {
                        notBeforeTime = "0";
                    }
                } catch (ClassCastException cce) {
                    notBeforeTime = "0";
                }
            } else {
                notBeforeTime = confProp.getProperty(NOTBEFORE_TIME, "0");
            }

            if (confProp.getProperty(NOTAFTER_TIME) == null) {
                try {
                    Long notAfterTimeTmp = (Long) confProp.get(NOTAFTER_TIME);
                    if (notAfterTimeTmp != null) {
                        notAfterTime = notAfterTimeTmp.toString();
                    } else {
                        notAfterTime = "0";
                    }
                } catch (ClassCastException cce) {
                    notAfterTime = "0";
                }
            } else {
                notAfterTime = confProp.getProperty(NOTAFTER_TIME, "0");
            }

            nameUrlDecoding = confProp.getProperty(NAMEURLDECODING_FLAG);

            // Writes the flag back so plain get() calls see the default "1".
            encryptBase64Flag = confProp.getProperty(ENCRYPE_BASE64_FLAG, "1");
            confProp.put(ENCRYPE_BASE64_FLAG, encryptBase64Flag);

            // nForce settings
            nCipher = confProp.getProperty("NCipher");
            slotNum = confProp.getProperty("SlotNum");
            libName = confProp.getProperty("LibName");
            pinNum = confProp.getProperty("PinNum");

            // These fields take PinNum as configured, before the PinNumType handling below. For
            // type "1" or "2", PINNUM therefore does not hold the value actually passed to
            // ReadKeyBlob.
            SLOTNUM = slotNum;
            LIBNAME = libName;
            PINNUM = pinNum;

            // PinNumType "1" decrypts PinNum directly, with no Base64 step as there is for the
            // password, and drops the same 20 leading bytes. Type "2" takes the static
            // UserInput_PinNumber. Any other value uses PinNum as is.
            pinNumtype = confProp.getProperty("PinNumType", "0");
            if (pinNumtype != null) {
                if (pinNumtype.equals("1")) {
                    byte[] dec = null;
                    try {
                        // A missing PinNum with type "1" raises NullPointerException inside this
                        // try, so it is reported as PrivateKeyDecryptException.
                        dec =
                                new INICipher().doPassword_decrypt(
                                pinNum.getBytes(),
                                "SEED/CBC/PKCS5Padding");
                    } catch (Exception e) {
                        if (bundle == null) {
                            LogMSG = "[Web_5002] \uc554\ud638\ud654\ub41c PinNumber \ubcf5\ud638\ud654 \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
                        } else {
                            LogMSG = getBundleString("Web_5002");
                        }
                        log("e", LogMSG + ", PinNumType : " + pinNumtype + ", PinNum : ****");
                        LogUtil.writeStackTrace(logger, e);
                        throw new PrivateKeyDecryptException(LogMSG + ", PinNumType : " + pinNumtype + ", PinNum : " + pinNum);
                    }
                    byte[] decpassword = new byte[dec.length - 20];
                    System.arraycopy(dec, 20, decpassword, 0, dec.length - 20);
                    pinNum = new String(decpassword);
                } else if (pinNumtype.equals("2")) {
                    pinNum = UserInput_PinNumber;
                    log("d", "pinNum = ****");
                }
            }

            // An empty KeyLabelName is treated like a missing one when the key blob is read.
            keyLabelName = confProp.getProperty("KeyLabelName");

            // getProperty also searches the defaults Properties, but put writes into the table
            // itself. So a value that came only from the defaults becomes visible to later plain
            // get() calls. The same applies to the flag put just above.
            String replayAttackCheck = confProp.getProperty(REPLAY_ATTACK_CHECK);
            if (replayAttackCheck != null) {
                confProp.put(REPLAY_ATTACK_CHECK, replayAttackCheck);
            }

            String replayAttackAllow = confProp.getProperty(REPLAY_ATTACK_ALLOW);
            if (replayAttackAllow != null) {
                confProp.put(REPLAY_ATTACK_ALLOW, replayAttackAllow);
            }

            // Mode "0" needs either a key file together with its password, or PrivateKeyBin. In
            // other modes the key may come from the HSM, so neither is required.
            if (INISAFEWebnForceMode.equals("0")) {
                if (((privateKeyFile == null) || (privateKeyPassword == null))
                        && (PrivateKeyBin == null)) {
                    if (bundle == null) {
                        LogMSG = "[Web_5003] \uc124\uc815 \ud30c\uc77c\uc5d0 \uac1c\uc778\ud0a4 \ud30c\uc77c \uc815\ubcf4\uac00 \uc124\uc815\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
                    } else {
                        LogMSG = getBundleString("Web_5003");
                    }
                    throw new AbnormalPropertyFileException(LogMSG);
                }
            }

            if (bundle == null) {
                LogMSG = "CryptoChangeMode(Crypto \uac80\uc99d\ubaa8\ub4dc(false)/\ube44\uac80\uc99d\ubaa8\ub4dc(true : default))";
            } else {
                LogMSG = getBundleString("Web_1002");
            }
            log("d", LogMSG + ", : " + CryptoChangeMode);

            // Logs the cache size plus one, counting the configuration being loaded.
            log("d", "LoadServer start, size:" + (this.getServerSize() + 1));

            // parse LOG_LEVEL and TIME_DIFFERENCE
            log("d", " parse start value:" + logLevel);
            try {
                // From here on, LogLevel is stored as an Integer, and TimeDifference,
                // NotBeforeTime and NotAfterTime as Long. The reads above accept either form.
                confProp.put(LOG_LEVEL, new Integer(logLevel.trim()));
            } catch (Exception e) {
                LogUtil.writeStackTrace(logger, e);
                throw new PropertyNotFoundException("logLevel not correct number [" + logLevel + "]");
            }
            log("d", LOG_LEVEL + " parse end");


            log("d", TIME_DIFFERENCE + " parse start value:" + timeDifference);
            try {
                longValue = new Long(timeDifference.trim());
                confProp.put(TIME_DIFFERENCE, longValue);
            } catch (Exception e) {
                log("e", "TimeDifference not correct [" + timeDifference + "]");
                LogUtil.writeStackTrace(logger, e);
                throw new LongParseException("TimeDifference not correct [" + timeDifference + "]");
            }
            log("d", TIME_DIFFERENCE + " parse end");

            log("d", NOTBEFORE_TIME + " parse start, value:" + notBeforeTime);
            log("d", NOTAFTER_TIME + " parse start, value:" + notAfterTime);
            // Both values are parsed in one try, so a bad value in either one throws
            // LongParseException.
            try {
                longValue = new Long(notBeforeTime.trim());
                confProp.put(NOTBEFORE_TIME, longValue);
                longValue = new Long(notAfterTime.trim());
                confProp.put(NOTAFTER_TIME, longValue);
            } catch (Exception e) {
                log("e", "NotBeforeTime not correct [" + notBeforeTime + "]");
                LogUtil.writeStackTrace(logger, e);
                throw new LongParseException("NotBeforeTime not correct [" + notBeforeTime + "]");
            }
            log("d", NOTBEFORE_TIME + " parse end");
            log("d", NOTAFTER_TIME + " parse end");

            log("d", PRIVATEKEY_FILE + " parse start, value:" + privateKeyFile);

            // Paccel server addresses, separated by ','
            String addresses = confProp.getProperty(Paccel_Address_Key);
            if (addresses != null) {
                // Addresses are split on "," without trimming, so "a, b" gives "a" and " b".
                Paccel_Address = addresses.split(",");
            }

            Paccel_User = confProp.getProperty(Paccel_User_Key);
            Paccel_Password = confProp.getProperty(Paccel_Password_Key);
            Paccel_KeyID = confProp.getProperty(Paccel_KeyID_Key);
            Paccel_EncryptMode = confProp.getProperty(Paccel_EncryptMode_Key);

            if (bundle == null) {
                LogMSG = "\uac00\uc18d\uae30 \uc0ac\uc6a9 \uc5ec\ubd80 INISAFEWebnForceMode(0(default) : \uc77c\ubc18, 1 : nFroce, 2 : INISAFE Paccel.)";
            } else {
                LogMSG = getBundleString("Web_1003");
            }
            log("d", LogMSG + " : " + INISAFEWebnForceMode);
            // A null mode also takes the software path.
            if (INISAFEWebnForceMode == null || INISAFEWebnForceMode.equals("0")) {
                if (SECURE_MODE) {
                    byte[] disguisekey = null;
                    log("d", "nonce_password : " + Hex.dumpHex(nonce_password));
                    log("d", "disguise password : ****");
                    disguisekey = XOR(nonce_password, xor_password);
                    privateKeyPassword = new String(disguisekey);
                    log("d", "dec disguise password : ****");
                }
                // A configured PrivateKeyFile wins over PrivateKeyBin when both are set. The
                // existence check gives a specific exception before decryption is attempted.
                if (privateKeyFile != null) {
                    file = new File(privateKeyFile);
                    if (!file.exists()) {
                        log("e", "PrivateKey file not found [" + privateKeyFile + "]");
                        throw new PrivateKeyFileNotFoundException("PrivateKey file not found [" + privateKeyFile + "]");
                    }
                    privateKey = loadPrivateKey(privateKeyFile, privateKeyPassword, verifyDataEncryptAlg);
                } else if (PrivateKeyBin != null) {
                    try {
                        privateKey = INIHandlerKeyPair.loadPrivateKey(PrivateKeyBin, privateKeyPassword);
                    } catch (Exception e) {
                        if (bundle == null) {
                            LogMSG = "[Web_5049] \uac1c\uc778\ud0a4 \ud30c\uc77c \ubcf5\ud638\ud654  \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
                        } else {
                            LogMSG = getBundleString("Web_5049");
                        }
                        log("e", "privateKeybinary : ****, parivateKeyPassword : ****");
                        LogUtil.writeStackTrace(logger, e);
                        throw new PrivateKeyDecryptException(LogMSG + ", trace:" + e.getMessage()
                                + ", comment:PrivateKey Decrypt Error! ");
                    }
                }

                // Under DisguiseMode, Server_PrivateKey holds a byte[] (the key's encoding XORed
                // with none_prikey), not a PrivateKey. Readers must know which form to expect. The
                // key is recovered by XORing the stored bytes with none_prikey again.
                if (SECURE_MODE) {
                    INISecureRandom sr = new INISecureRandom();
                    try {
                        none_prikey = sr.doSecureRandom(privateKey.getEncoded().length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] disguisekey = XOR(none_prikey, privateKey.getEncoded());

                    confProp.put(SERVER_PRIVATEKEY, disguisekey);
                    disguisekey = null;
                } else {
                    // The key now lives only in confProp. The local reference is dropped.
                    confProp.put(SERVER_PRIVATEKEY, privateKey);
                    privateKey = null;
                }
                log("d", PRIVATEKEY_FILE + " parse end");
            } else if (INISAFEWebnForceMode.equals("1")) {
                /* nForce Mode */
                log("d", "IniPlugin_nforce parse start");
                try {
                    ReadKeyBlob keyBlob = null;
                    if (keyLabelName == null || keyLabelName.equals("")) {
                        // A non-numeric SlotNum fails inside this try. It is handled like any
                        // other ReadKeyBlob failure, so with HSMBackupMode "1" it also leads to
                        // the software fallback.
                        keyBlob = new ReadKeyBlob(Integer.parseInt(slotNum), libName, pinNum);
                        log("d", "IniPlugin_nforce keyLabelName : lordara(default)");
                    } else {
                        keyBlob = new ReadKeyBlob(Integer.parseInt(slotNum), libName, pinNum, keyLabelName);
                        log("d", "IniPlugin_nforce keyLabelName : " + keyLabelName);
                    }
                    log("d", "IniPlugin_nforce keyBlob : " + keyBlob);
                    confProp.put("IniPlugin_nforce", keyBlob);
                    keyBlob = null;
                } catch (Exception e) {
                    if (bundle == null) {
                        LogMSG = "[Web_5004] ReadKeyBlob \uc2e4\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n \t\uac00\uc18d\uae30 \uad00\ub828 \uc635\uc158 \ubc0f \uac00\uc18d\uae30 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574\ubcf4\uc138\uc694.";
                    } else {
                        LogMSG = getBundleString("Web_5004");
                    }

                    log("e", LogMSG + e.toString());
                    LogUtil.writeStackTrace(logger, e);
                    // Unless HSMBackupMode is "1", a key-blob failure is fatal. With "1", the code
                    // switches to mode "0" and loads the key from PrivateKeyFile or PrivateKeyBin,
                    // as the mode "0" branch does.
                    if (!HSMBackupMode.equals("1")) {
                        if (bundle == null) {
                            LogMSG = "[Web_5004] ReadKeyBlob \uc2e4\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n \t\uac00\uc18d\uae30 \uad00\ub828 \uc635\uc158 \ubc0f \uac00\uc18d\uae30 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574\ubcf4\uc138\uc694.";
                        } else {
                            LogMSG = getBundleString("Web_5004");
                        }
                        throw new PrivateKeyFileIOException(LogMSG + e.toString());
                    }
                    // HSM backup mode: fall back to the software module
                    INISAFEWebnForceMode = "0";
                    SymmetricHSMMode = "0";
                    SignatureHSMMode = "0";
                    INISAFEWebnForceMode = "0";

                    if (bundle == null) {
                        LogMSG = "[Web_5005] INISAFE Paccel \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud574\uc11c HSM \uc5f0\ub3d9 \ub418\uc9c0 \uc54a\uc740 \uc0c1\ud0dc\ub85c \uc804\ud658\ud569\ub2c8\ub2e4. \n INISAFE Paccel \uc7a5\ube44 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.";
                    } else {
                        LogMSG = getBundleString("Web_5005");
                    }

                    log("e", LogMSG);
                    if (SECURE_MODE) {
                        byte[] disguisekey = null;
                        log("d", "nonce_password : " + Hex.dumpHex(nonce_password));
                        log("d", "disguise password : ****");
                        disguisekey = XOR(nonce_password, xor_password);
                        privateKeyPassword = new String(disguisekey);
                        log("d", "dec disguise password : ****");
                    }
                    if (privateKeyFile != null) {
                        file = new File(privateKeyFile);
                        if (!file.exists()) {
                            log("e", "PrivateKey file not found [" + privateKeyFile + "]");
                            throw new PrivateKeyFileNotFoundException("PrivateKey file not found [" + privateKeyFile + "]");
                        }
                        privateKey = loadPrivateKey(privateKeyFile, privateKeyPassword, verifyDataEncryptAlg);
                    } else if (PrivateKeyBin != null) {
                        try {
                            privateKey = INIHandlerKeyPair.loadPrivateKey(PrivateKeyBin, privateKeyPassword);
                        } catch (Exception e1) {
                            if (bundle == null) {
                                LogMSG = "[Web_5049] \uac1c\uc778\ud0a4 \ud30c\uc77c \ubcf5\ud638\ud654  \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
                            } else {
                                LogMSG = getBundleString("Web_5049");
                            }
                            LogUtil.writeStackTrace(logger, e1);
                            throw new PrivateKeyDecryptException(LogMSG + ", trace:" + e1.getMessage()
                                    + ", comment:PrivateKey Decrypt Error! ");
                        }
                    }

                    if (SECURE_MODE) {
                        INISecureRandom sr = new INISecureRandom();
                        try {
                            none_prikey = sr.doSecureRandom(privateKey.getEncoded().length);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        byte[] disguisekey = XOR(none_prikey, privateKey.getEncoded());

                        confProp.put(SERVER_PRIVATEKEY, disguisekey);
                        disguisekey = null;
                    } else {
                        confProp.put(SERVER_PRIVATEKEY, privateKey);
                        privateKey = null;
                    }
                    log("d", PRIVATEKEY_FILE + " parse end");
                }
                log("d", "IniPlugin_nforce parse end");

            } else if (INISAFEWebnForceMode.equals("2")) {
                log("d", "INISAFE Paccel Initialize !");

                INISAFEPaccelClient.changeNonProvenPacketCipherAlgMode();
                // A non-numeric Paccel_EncryptMode throws NumberFormatException here, before
                // checkServer. HSMBackupMode does not apply to that failure; only a false
                // checkServer result reaches the fallback.
                paccel = new INISAFEPaccelClient(Paccel_Address, Integer.parseInt(Paccel_EncryptMode), Paccel_User, Paccel_Password);
                // The static client is assigned even when checkServer fails. It is stored under
                // PaccelClient only on success.
                paccel_flag = paccel.checkServer();

                if (!paccel_flag) {
                    if (bundle == null) {
                        LogMSG = "[Web_5007] INISAFE Paccel \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
                    } else {
                        LogMSG = getBundleString("Web_5007");
                    }
                    log("e", LogMSG);

                    for (int j = 0; j < Paccel_Address.length; j++) {
                        log("e", "Paccel_ADDRESS[" + j + "] : " + Paccel_Address[j]);
                    }
                    log("e", "Paccel_User : " + Paccel_User);
                    log("e", "Paccel_Password : ****");

                    if (!HSMBackupMode.equals("1")) {
                        if (bundle == null) {
                            LogMSG = "[Web_5007] INISAFE Paccel \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
                        } else {
                            LogMSG = getBundleString("Web_5007");
                        }
                        throw new PrivateKeyFileIOException(LogMSG);
                    }

                    // HSM backup mode: fall back to the software module
                    INISAFEWebnForceMode = "0";
                    SymmetricHSMMode = "0";
                    SignatureHSMMode = "0";
                    INISAFEWebnForceMode = "0";

                    if (bundle == null) {
                        LogMSG = "[Web_5005] INISAFE Paccel \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud574\uc11c HSM \uc5f0\ub3d9 \ub418\uc9c0 \uc54a\uc740 \uc0c1\ud0dc\ub85c \uc804\ud658\ud569\ub2c8\ub2e4. \n INISAFE Paccel \uc7a5\ube44 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.";
                    } else {
                        LogMSG = getBundleString("Web_5005");
                    }
                    log("e", LogMSG);

                    if (SECURE_MODE) {
                        byte[] disguisekey = null;
                        log("d", "nonce_password : " + Hex.dumpHex(nonce_password));
                        log("d", "disguise password : ****");
                        disguisekey = XOR(nonce_password, xor_password);
                        privateKeyPassword = new String(disguisekey);
                        log("d", "dec disguise password : ****");
                    }
                    if (privateKeyFile != null) {
                        file = new File(privateKeyFile);
                        if (!file.exists()) {
                            log("e", "PrivateKey file not found [" + privateKeyFile + "]");
                            throw new PrivateKeyFileNotFoundException("PrivateKey file not found [" + privateKeyFile + "]");
                        }
                        privateKey = loadPrivateKey(privateKeyFile, privateKeyPassword, verifyDataEncryptAlg);
                    } else if (PrivateKeyBin != null) {
                        try {
                            privateKey = INIHandlerKeyPair.loadPrivateKey(PrivateKeyBin, privateKeyPassword);
                        } catch (Exception e1) {
                            if (bundle == null) {
                                LogMSG = "[Web_5049] \uac1c\uc778\ud0a4 \ud30c\uc77c \ubcf5\ud638\ud654  \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
                            } else {
                                LogMSG = getBundleString("Web_5049");
                            }
                            LogUtil.writeStackTrace(logger, e1);
                            throw new PrivateKeyDecryptException(LogMSG + ", trace:" + e1.getMessage()
                                    + ", comment:PrivateKey Decrypt Error! ");
                        }
                    }

                    if (SECURE_MODE) {
                        INISecureRandom sr = new INISecureRandom();
                        try {
                            none_prikey = sr.doSecureRandom(privateKey.getEncoded().length);
                        } catch (Exception e) {
                            log("e", "privateKey : ****");
                            LogUtil.writeStackTrace(logger, e);
                        }
                        byte[] disguisekey = XOR(none_prikey, privateKey.getEncoded());

                        confProp.put(SERVER_PRIVATEKEY, disguisekey);
                        disguisekey = null;
                    } else {
                        confProp.put(SERVER_PRIVATEKEY, privateKey);
                        privateKey = null;
                    }
                    log("d", PRIVATEKEY_FILE + " parse end");
                } else {
                    confProp.put("PaccelClient", paccel);
                    if (bundle == null) {
                        LogMSG = "INISAFE Paccel \ucd08\uae30\ud654 \uc131\uacf5.!";
                    } else {
                        LogMSG = getBundleString("Web_1004");
                    }
                    log("d", LogMSG);
                }
            }

            //////////////////////////////////////
            // CA certificates
            //////////////////////////////////////
            log("d", CACERT_NUM + " parse start, value:" + caCertNum);
            try {
                if (caCertNum != null) {
                    cnt = Integer.parseInt(caCertNum.trim());
                }

            } catch (NumberFormatException nfe) {
                logger.error("CACertNum [" + caCertNum + "] not correct number");
                LogUtil.writeStackTrace(logger, nfe);
                throw new PropertyNotFoundException("CACertNum [" + caCertNum + "] not correct number");
            }
            log("d", CACERT_NUM + " parse end");

            // cnt stays 0 when CACertNum is absent, so an empty array is stored under
            // Server_Certificate.
            ca_certificate = new X509Certificate[cnt];

            // Keys are numbered from 1. With CACertNum=2 the keys read are CACert.1 and CACert.2,
            // and every one must be present.
            for (i = 0; i < cnt; i++) {
                str = CACERT + "." + String.valueOf((i + 1));
                // When the CACert table is set, it replaces the file paths entirely and is looked
                // up under the same keys. A certificate that fails to parse there is only logged,
                // leaving a null entry in the array.
                if (CACert == null) {
                    fileName = (String) confProp.get(str);
                    log("d", str + " parse start, value:" + fileName);
                    if (fileName == null) {
                        log("e", str + " not found");
                        throw new PropertyNotFoundException(str + " not found");
                    }

                    file = new File(fileName.trim());
                    if (!file.exists()) {
                        log("e", "CACert file[" + fileName + "] not found ");
                        throw new CACertFileNotFoundException("CACert file[" + fileName + "] not found ");
                    }

                    ca_certificate[i] = loadX509(fileName);
                } else {
                    CACerts = (byte[]) CACert.get(str);
                    if (CACerts == null) {
                        log("e", str + " not exist.");
                        throw new CACertFileNotFoundException(str + " not exist.");
                    }
                    try {
                        ca_certificate[i] = x509CertificateInfo.loadCertificate(CACerts);
                    } catch (Exception e) {
                        LogUtil.writeStackTrace(logger, e);
                    }
                }
                log("d", str + " parse end");
            }
            confProp.put(SERVER_CERTIFICATE, ca_certificate);

            //////////////////////////////////////
            // CRLs
            //////////////////////////////////////

            if (crlNum == null) {
                // a single CRL file
                fileName = (String) confProp.get(CRL_NAME);

                // A missing CRLname simply means no CRL checking.
                if (fileName != null) {
                    log("d", CRL_NAME + " parse start, value:" + fileName);
                    file = new File(fileName);
                    if (!file.exists()) {
                        log("e", "CRLname file not found [" + fileName + "]");
                        throw new CRLFileNotFoundException("CRLname file not found [" + fileName + "]");
                    }
                    ca_crl = new X509CRL[1];
                    ca_crl[0] = loadCRL(fileName);
                    log("d", CRL_NAME + " parse end");
                }
            } else {
                // several CRL files
                log("d", CRL_NUM + " parse start, value:" + crlNum);

                try {
                    // CRLNum must parse as an int; zero stores an empty array.
                    cnt = Integer.parseInt(crlNum.trim());
                } catch (NumberFormatException nfe) {
                    log("e", "CRLNum[" + crlNum + "]not correct number ");
                    throw new PropertyNotFoundException("CRLNum[" + crlNum + "]not correct number ");
                }
                log("d", CRL_NUM + " parse end");

                ca_crl = new X509CRL[cnt];

                for (i = 0; i < cnt; i++) {
                    str = CRL_NAME + "." + String.valueOf((i + 1));
                    fileName = (String) confProp.get(str);
                    log("d", str + " parse start, value:" + fileName);
                    if (fileName == null) {
                        log("e", str + " not found");
                        throw new PropertyNotFoundException(str + " not found");
                    }

                    file = new File(fileName);
                    if (!file.exists()) {
                        log("e", "CRLname file[" + fileName + "] not found ");
                        throw new CRLFileNotFoundException("CRLname file[" + fileName + "] not found ");
                    }

                    ca_crl[i] = loadCRL(fileName);
                    log("d", str + " parse end");
                }
            }

            // Nothing is stored when no CRL was configured, which checkClientCertWithCRL treats as
            // nothing to check.
            if (ca_crl != null) {
                confProp.put(SERVER_CRL, ca_crl);
            }

            //////////////////////////////////////
            // server signing private key
            //////////////////////////////////////
            str = (String) confProp.get(ISSERVER_SIGNING);
            // Only the exact, case-sensitive value "Yes" enables the signing key.
            if (str != null && str.equals("Yes")) {
                fileName = (String) confProp.get(SIGNPRIVATEKEY_FILE);
                log("d", SIGNPRIVATEKEY_FILE + " parse start, value:" + fileName);

                if (fileName == null) {
                    log("e", SIGNPRIVATEKEY_FILE + " not found");
                    throw new PropertyNotFoundException(SIGNPRIVATEKEY_FILE + " not found");
                }

                file = new File(fileName);
                if (!file.exists()) {
                    log("e", "SignPrivateKey file not found [" + fileName + "]");
                    // A missing signing key file is reported as PropertyNotFoundException, not as
                    // a file-not-found exception.
                    throw new PropertyNotFoundException("SignPrivateKey file not found [" + fileName + "]");
                }

                str = (String) confProp.get(SIGNPRIVATEKEY_PASSWORD);
                if (str == null) {
                    log("e", SIGNPRIVATEKEY_PASSWORD + " not found");
                    throw new PropertyNotFoundException(SIGNPRIVATEKEY_PASSWORD + " not found");
                }

                // The signing key is decrypted with verifyDataEncryptAlg, the same algorithm used
                // for the main private key.
                privateKey = loadPrivateKey(fileName, str, verifyDataEncryptAlg);
                // The signing key is stored as a PrivateKey even under DisguiseMode.
                confProp.put(SERVER_SIGN_PRIVATEKEY, privateKey);
                log("d", SIGNPRIVATEKEY_FILE + " parse end");
            }
            log("d", "LoadServer end");

        } else {
            if (bundle == null) {
                LogMSG = "\ub77c\uc774\uc13c\uc2a4 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
            } else {
                LogMSG = getBundleString("Web_5079");
            }

            log("d", LogMSG);
            throw new LicenseException(LogMSG);
        }
        // This is the same table that was passed in, modified in place.
        return confProp;
    }

    /**
     * 인증서를 파일로 부터 읽어들이고 X509Certificate 형태로 리턴한다.
     * @param certName 인증서 파일의 경로
     * @return 읽어들인 인증서의 X509Certificate 형태
     * @exception CACertFileIOException 인증서 파일을 읽어들일 때 에러 발생시
     * @exception CACertFileParseException 인증서 바이트배열을 X509Certificate형태로 변환시 에러 발생시
     */
    public X509Certificate loadX509( String certName ) throws CACertFileIOException, CACertFileParseException
    {
        // Reads the whole file and parses it with x509CertificateInfo.loadCertificate; a missing
        // file is reported as CACertFileIOException and a parse error as CACertFileParseException.
        byte[] bytes = null;
        File certFile = null;
        X509Certificate x509Cert = null;
        FileInputStream fis = null;
        DataInputStream dis = null;
        int size = 0;

        try{
	    certFile = new File(certName);
	    fis = new FileInputStream(certFile);
	    dis = new DataInputStream(fis);

	    size = dis.available();
	    if( size > Integer.MAX_VALUE )
	    {
                if(bundle == null)
                    LogMSG = "[Web_5045] 파일의 크기가 최대 사이즈를 초과했습니다.";
                else
                    LogMSG = getBundleString("Web_5045");

		throw new Exception( LogMSG + ", input length=" + size + ", IntegerMax length=" + Integer.MAX_VALUE );
	    }

	    bytes = new byte[size];
	    dis.readFully(bytes);
	    x509Cert = x509CertificateInfo.loadCertificate(bytes);
        }
        catch( FileNotFoundException fnfe )
        {
            log("e", "certName:" + certName + " is not exist. trace:" + fnfe.toString());
            LogUtil.writeStackTrace(logger, fnfe);
	    throw new CACertFileIOException("certName:" + certName + " is not exist. trace:" + fnfe.toString());
        }
        catch( IOException ioe )
        {
            if(bundle == null)
                LogMSG = "[Web_5050] 파일 읽는 중 오류가 발생했습니다.";
            else
                LogMSG = getBundleString("Web_5050");

            log("e", LogMSG + " certName:" + certName + ", trace:" + ioe.toString());
            LogUtil.writeStackTrace(logger, ioe);
            throw new CACertFileIOException( LogMSG + " certName:" +
                    certName + ", trace:" + ioe.getMessage());
        }
        catch( Exception e )
        {
            if(bundle == null)
                LogMSG = "[Web_5051] 인증서 파일을 X509타입으로 변환 중 오류가 발생했습니다.";
            else
                LogMSG = getBundleString("Web_5051");

            log("e", LogMSG + " certName:" + certName + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new CACertFileParseException( LogMSG + " certfile:" +
                   certName + ", trace:" + e.getMessage() );
        }
	finally
        {
	    try{ if(dis != null) dis.close(); } catch( Exception e1 ){}
	    try{ if(fis != null) fis.close(); } catch( Exception e1 ){}
        }

        return x509Cert;
    }

    /**
     * 클라이언트의 파일명을 KEY로 하고
     * 해당 파일의 내용을 VALUE로 해서 집합을 만든다.
     */
     private Properties makeClientFileData( Properties prop )
     {
	// Builds a table of file name to content text, decoded with the platform default charset, used
	// only for the debug log in init.
	String fileName = null;
	byte[] bytes  = null;
	Enumeration enu = null;
        Properties returnProp = new Properties();


	enu = getFileNames(); // 파일명 집합
	try{
	    if( enu != null)
	    {
	        while( enu.hasMoreElements() )
	        {
		    fileName = (String)enu.nextElement();
		    bytes = getFileDataInName( fileName );
                    returnProp.put(fileName, new String(bytes));
	        }
	    }
	    else
            {
                if(bundle == null)
                    LogMSG = "[Web_5052] filename 값이 null이거나 값을 가져오는데 실패했습니다.";
                else
                    LogMSG = getBundleString("Web_5052");

		log("e", LogMSG);
            }
	} catch( Exception e ){
            log("e","makeClientFileData trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
	}
        return returnProp;
    }

    /**
     * 클라이언트 키로 클라이언트 데이터를 서명하여 서명값을 생성한다.
     * @param key 클라이언트 키
     * @param tbsData 원본 데이터
     * @return 서명결과
     * @exception SignatureVerifyException 서명 시 에러가 발생시
     */
    private byte[] makeSignData( PrivateKey key, byte[] tbsData, String sigAlg )
	throws SignatureVerifyException
    {
        byte[] encryptData = null;

        // Signs with iniSig under sigAlg, after logging the data as text.
        log("i", "makeSignData data:" + new String(tbsData) + ", sigAlg:" + sigAlg);
        try
        {
            encryptData = iniSig.doSign(key, tbsData, sigAlg);
        } catch( Exception e )
        {
            log("e", "makeSignData sigAlg:" + sigAlg + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
	    throw new SignatureVerifyException( "sign not correct :[" + sigAlg + "], trace:[" + e.getMessage() + "]" );
        }

        return encryptData;
    }

    private String newString( byte[] bytes )	
    {
        return new String( bytes );
    }

    private String newStringFromClient( byte[] bytes )
    {
        String encodingFlag = null;
        String encodingTo = null;

        // Reads EncodingFlag with get, not getProperty, so defaults are ignored; EncodingTo is the
        // client charset. An unsupported charset is logged and null is returned.
        log("i","newStringFromClient data:"+new String(bytes));        
        encodingFlag = (String)confProp.get(ENCODING_FLAG);
        try{
            if(encodingFlag == null || encodingFlag.equals("0")) {
                return new String(bytes);
            }else {
                encodingTo = (String)confProp.get(ENCODING_TO);
                if(encodingTo != null) return new String(bytes, encodingTo);
                else return new String(bytes);
            }
        }catch(Exception ex) {
            LogUtil.writeStackTrace(logger, ex);
        }
        return null;
    }

    private String newStringFromServer( byte[] bytes )
    {
        String encodingFlag = null;
        String encoding = null;

        // Same rule with Encoding, the server charset.
        encodingFlag = (String)confProp.get(ENCODING_FLAG);
        try{
            if(encodingFlag == null || encodingFlag.equals("0")) {
                return new String(bytes);
            }else {
                encoding = (String)confProp.get(ENCODING);
                if(encoding != null) return new String(bytes, encoding);      
                else return new String(bytes);
            }
        }catch(Exception ex) {
            LogUtil.writeStackTrace(logger, ex);
        }
        return null;
    }

    /**
     * 데이터를 세션키로 복호화를 수행한다.
     * @param str 복호화 대상인 파일데이터
     * @return 복호화된 파일데이터
     * @exception FileDataDecryptException 파일데이터 복호화 시 에러가 발생시
     */
    private Properties parseFileData( String str )
        throws FileDataDecryptException
    {
        // Input looks like cnt=1&en1=<form>&fn1=<name>&fd1=<data>&fs1=<sig>. For each file the
        // names are URL-decoded, fd is URL-decoded, Base64-decoded and decrypted with the session
        // key under newAlg, and fs, when present with a client certificate, is verified against
        // the decrypted bytes.
        Properties props = null;
        X509Certificate cert = null;
        int i = 0;
        int fileCnt = 0; //total file count
        byte[] byteA = null;
        byte[] byteB = null;
        byte[] sigData = null;

        String fileCntStr = null; //total file count:string type
        String enStr = null; //file extension name
        String fnStr = null; //file name
        String fdStr = null; //file data
        String fsStr = null; //signed data

        try {

            props = parseFileToken( str, DELIM, DELIM2 );

            fileCntStr = (String)props.get(CNT);

            // cnt must parse as an int; en, fn and fd must then exist for every index up to it.
            fileCnt = Integer.parseInt(fileCntStr);
            for(i=0; i < fileCnt; i++)
            {

                enStr = EN+(i+1);
                fnStr = FN+(i+1);
                fdStr = FD+(i+1);
                fsStr = FS+(i+1);
                String get_enStr = (String)props.get(enStr);
                String get_fnStr = (String)props.get(fnStr);
                if(get_enStr == null){
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " enStr=" + enStr );
                    throw new FileDataDecryptException( LogMSG + ", enStr=" + enStr );
                }
                if(get_fnStr == null){
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " fnStr=" + fnStr );
                    throw new FileDataDecryptException( LogMSG + " fnStr=" + fnStr );
                }

                props.put(enStr, urlDecode(get_enStr));
                props.put(fnStr, urlDecode(get_fnStr));


                str = (String)props.get(fdStr);
                if(str == null) {
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " fdStr=" + fdStr );
                    throw new FileDataDecryptException( LogMSG + " fdStr=" + fdStr );
                }
                str = urlDecode(str);
                byteA = base64Decode( getBytesFromServer(str) );

                // In DisguiseMode the stored session key text is unmasked before decoding.
                if(SECURE_MODE)
                {
                    byte[] disguise_seckey = null;
                    byte[] c_sKey = (byte[])clientProp.get(CLIENT_SESSIONKEY);

                    if (c_sKey == null) {
                        throw new FileDataDecryptException("CLIENT SESSIONKEY is null.");
                    }

                    disguise_seckey = XOR( nonce_secretkey, c_sKey);
                    byteB = base64Decode( disguise_seckey );
                }
                else
                   byteB = base64Decode( (byte[])clientProp.get(CLIENT_SESSIONKEY));

                // 복호화
                byteA = decryptByte( byteA, newAlg, parseSecretKey( newAlg, byteB ) );

                // fd<n> now holds the decrypted bytes instead of the encoded text, which is what
                // getFileData and getFileDataInName return.
                props.put(fdStr, byteA);

                str = (String)props.get(fsStr);
                if( str != null && str.length()!=0 )
                {
                    //클라이언트 인증서를 로딩한다.
                    cert = getClientCertificate();

                    if( cert != null )
                    {
                        str = urlDecode(str);
                        sigData = base64Decode( getBytesFromServer(str) );
                        //로딩한 인증서로 서명검증을 수행한다.
                        verifySignData( cert.getPublicKey(), byteA, sigData, cert.getSigAlgName() );
                    }
                }

                // fs<n> is stored URL-decoded when it was verified, otherwise as it arrived.
                props.put(fsStr, str);

            }

        } catch( FileDataDecryptException fdde )
        {
             if(bundle == null)
                   LogMSG = "[Web_5054] FileData 파싱 중 오류가 발생했습니다.";
             else
                   LogMSG = getBundleString("Web_5054");

            log("e", "parseFileData data:" + str + ", trace:" + fdde.toString());
            LogUtil.writeStackTrace(logger, fdde);

            throw new FileDataDecryptException( LogMSG + " filedata : " + str + ", " + fdde.toString() );
        } catch( Exception e )
        {
             if(bundle == null)
                   LogMSG = "[Web_5054] FileData 파싱 중 오류가 발생했습니다.";
             else
                   LogMSG = getBundleString("Web_5054");

            log("e", "parseFileData data:" + str + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new FileDataDecryptException( LogMSG + " filedata : " + str + ", " + e.getMessage() );
        }

        return props;
    }


    private Properties parseFileToken( String dataStr, String delim, String delim2 )
        throws FileDataDecryptException
    {
        // Reads fields by position, not by name: after cnt, each file's four values run from the
        // next '=' to the next '&', so they must appear in en, fn, fd, fs order. Only the last fs
        // may run to the end of the string.
        Properties props = null;
        String cntStr = null;
        int i = 0;
        int k = 0;
        int start_i = 0;
        int end_i = 0;
        int fileCnt = 0; //total file count

        String enStr = null; //file extension name
        String fnStr = null; //file name
        String fdStr = null; //file data
        String fsStr = null; //signed data

        try {
            props = new Properties();

            //get cnt field
            i = dataStr.indexOf(CNT);
            k = dataStr.indexOf(delim, i);
            // i + 4 skips "cnt=", so "cnt=2&en1=..." gives "2".
            cntStr = dataStr.substring(i+4, k);
            props.put(CNT, cntStr);

            fileCnt = Integer.parseInt(cntStr);

            for(i=0, start_i=k+1; i< fileCnt; i++)
            {

                enStr = EN+(i+1);
                fnStr = FN+(i+1);
                fdStr = FD+(i+1);
                fsStr = FS+(i+1);

                //get en substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(enStr, dataStr.substring(start_i, end_i));

                //get fn substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(fnStr, dataStr.substring(start_i, end_i));

                //get fd substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(fdStr, dataStr.substring(start_i, end_i));

                //get fs substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                if(end_i==-1)
                {
                    end_i = dataStr.length();
                }
                props.put(fsStr, dataStr.substring(start_i, end_i));
            }


        } catch( Exception e )
        {
            log("e", "parseFileToken data:" + dataStr + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new FileDataDecryptException( e.getMessage() );
        }

        return props;
    }

    /**
     * 문자열을 특정 구분자로 나누어 배열 형태로 리턴한다.
     * @param str 문자열
     * @param delim 구분자
     * @return 배열 문자열
     */
    public String[] dataSplit(String str, String delim)
    {
        // Splits on any of delim's characters and drops empty pieces, so "a,,b" with "," gives a
        // and b.
        log("i", " data=[" + str + "]," + "delim=[" + delim + "]");
        StringTokenizer token = null;
        String key = null;
        String[] ret = null;
        int cnt = 0;
        int i = 0;
        try {

            token = new StringTokenizer(str, delim);
            cnt = token.countTokens();
            ret = new String[cnt];

            while( i<cnt )
            {
                key = token.nextToken();
                ret[i] = key;
                i++;
            }

        } catch( Exception e )
        {
            if(bundle == null)
                LogMSG = "[Web_5055] 데이터 파싱에 실패했습니다.";
            else
                LogMSG = getBundleString("Web_5055");

            log("e", LogMSG + " delim=[" + delim + "]");
            LogUtil.writeStackTrace(logger, e);
            return null;
        }


        return ret;
    }

	/**
	 * Parses the INIpluginData sent by the client.<br>
	 * Decrypts the session key and the form data, checks the client certificate and signatures
	 * and, when enabled, keeps the state in the HttpSession.
	 * @param iniPluginData
	 * @return parsed client properties
	 * @exception AbnormalVerifyDataException When the format of the verification data (vd) is incorrect
	 * @exception DecryptDataException When the encrypted data can not be decrypted
	 * @exception SessionKeyException Creating a session key by decrypting the data (sk) of INIpluginData has failed
	 * @exception VerifyFlagException When verification flag value (vf) is wrong.
	 * @exception VerifyDataDecryptException When the data can not be decrypted (decrypt vd)
	 * @exception INIpluginDataAbnormalFormatException INIpluginData has an incorrect format
	 * @exception IniPluginException Others
	 * @exception ExtE2EValueParsingException When an error occurs during E2E processing
	 */
	private Properties parseIniPluginData(String iniPluginData) 
	throws  AbnormalVerifyDataException,
			ClientCertParseException,
			ClientCertValidityException,
			DecryptDataException,
			SessionKeyException,
			SignDataException,
			ValidCACertNotFoundException,
			VerifyFlagException,
			VerifyDataDecryptException,
			INIpluginDataAbnormalFormatException,
			PropertyNotFoundException,
			IssueSeedNullPointException,
			IniPluginException,
			RandomNotFoundException,
			HttpSessionNotSupportException,
			ExtE2EValueParsingException,
			SignatureVerifyException
{
		// Overall flow: tokenize, pick fields by vf and iver, decode alg, reuse or decrypt the
		// session key, decrypt dt into form data, parse and check the client certificate, handle
		// the vf "21" handshake, verify vd or ts and sg, decrypt er, and cache state in the
		// HttpSession.
		String httpSessionFlag = null;
		String serverAlg = null;
		String er_c = null;
		SecretKey secretKey = null;
		X509Certificate clientCert = null;
		String sk = null, cc = null, vd = null;
		String er = null, dt = null, sg = null, vf = null, alg = null, ts = null;
		String iver = null;
		String str = null;
		byte[] bytes = null, decrypted = null;
		String timeValue = null;		
		byte[] byteSessionKey = null;
		byte[] dataBytes = null;
		Properties clientProp = null; 
		Properties formData = null;
		HttpSession httpSession = null;
		String kecc	= null; //key Enc. Key Enc. Client Certificate
		
		byte[] client_random = null;
		byte[] server_random = null;
		String Key_exchange_alg = null;
		String Key_exchange_hash_alg = null;
		String Signature_alg = null;
		String Signature_hash_alg = null;
		
		String handshake_init = null;
		byte[] dec_handshake = null;	
		byte[] sk_by_pms = null;
		byte[] rand = null; // client_random||server_random, Base64 encoded

		// Field values stay URL-encoded here; each is decoded where it is used.
		clientProp = parseToken(iniPluginData,false,DELIM,DELIM2);
	
 		vf = (String) clientProp.get(VF);
	
		// 프로토콜 버전
		iver = (String) clientProp.get(IVER);
		iver_str = iver;

		// Read with get, so a missing entry is null, which the session-key step treats like "0".
		INISAFEWebnForceMode = (String) confProp.get("INISAFEWebnForceMode");
			
		if(vf==null) {
				log("e","vf is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
				throw new INIpluginDataAbnormalFormatException("vf is not exist.");
		}
		
		// vf "10", "11" and "21" without iver carry vd; with iver "100" they carry ts and kecc
		// instead of vd. Other vf values carry vd.
		if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
			if( iver == null || iver.equals("") ) {				
				vd = (String) clientProp.get(VD);
				sk = (String) clientProp.get(SK);
				cc = (String) clientProp.get(CC);
				sg = (String) clientProp.get(SG);
				alg = (String) clientProp.get(ALG);
				dt = (String) clientProp.get(DT); 					
				er = (String) clientProp.get(ER); 								
			}else if( iver != null && !iver.equals("") ) {
				if( iver.equalsIgnoreCase("100") ) {
					sk = (String) clientProp.get(SK);
					cc = (String) clientProp.get(CC);
					sg = (String) clientProp.get(SG);
					alg = (String) clientProp.get(ALG);
					dt = (String) clientProp.get(DT); 					
					er = (String) clientProp.get(ER); 
					ts = (String) clientProp.get(TS); 
					// vf 값이 21 이고 kecc 필드값이 없을 경우 에러 처리
					kecc = (String) clientProp.get(KECC);
					if( (kecc == null || kecc.equals("")) && vf.equals("21") ) {
						log("e","key Encipherment encrypt Client certificate is not exit.");
						log("e","INIpluginData=["+iniPluginData+"]");
						throw new INIpluginDataAbnormalFormatException("key Encipherment encrypt Client certificate is not exit");
					}
				}else {
					log("e","INIpluginData version is not '1.0.0'. check iver field. ");
					log("e","INIpluginData=["+iniPluginData+"]");
					throw new INIpluginDataAbnormalFormatException("INIpluginData version is not '1.0.0'. check iver field. ");
				}
			}
		}else {
			vd = (String) clientProp.get(VD);
			sk = (String) clientProp.get(SK);
			cc = (String) clientProp.get(CC);
			sg = (String) clientProp.get(SG);
			alg = (String) clientProp.get(ALG);
			dt = (String) clientProp.get(DT); 					
			er = (String) clientProp.get(ER); 								
		}

		try {
			log("d","====================================");
			log("d",clientProp.toString());
			log("d","====================================");
		}catch(Exception e){;}
		
		vf_str = vf;
		
		// alg is required for every vf.
		if( alg == null || alg.equals("") ) {
				log("e","alg is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
				throw new INIpluginDataAbnormalFormatException("alg is not exist.");
		}

		//알고리즘 필드 복호화 부분 추가.
		if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
			// Example: the decoded text sym:SEED-CBC;kx:RSA15;kxh:SHA1;sg:PSS;sgh:SHA1 yields data
			// algorithm SEED-CBC, key exchange RSA15 with SHA1, and signature PSS with SHA1; all
			// five parts are required.
			if( iver == null || iver.equals("") || iver.equalsIgnoreCase("100") ) {
				alg = urlDecode(alg);									
				String dec_alg = new String(base64Decode(alg.getBytes()));
				Properties alg_parse = parseToken(dec_alg,false,";",":");
				
				alg = alg_parse.getProperty("sym");
				Key_exchange_alg = alg_parse.getProperty("kx");
				Key_exchange_hash_alg = alg_parse.getProperty("kxh");
				Signature_alg = alg_parse.getProperty("sg");
				alg_signAlg = Signature_alg;
				Signature_hash_alg = alg_parse.getProperty("sgh");
				alg_signAlgHash = Signature_hash_alg;
	
				if( alg == null || Key_exchange_alg == null || Key_exchange_hash_alg == null  || 
					Signature_alg == null || Signature_hash_alg == null  ) {
					
					String errmsg1 = null;
					String errmsg2 = null;
					
					if( bundle == null ) {
						errmsg1 = "[Web_5014] INIpluginData의 'alg'필드 값이 정상적이지 않습니다.";
						errmsg2 = "[Web_5015] INIPluginData의 vf가 10또는 11인 경우에는 alg필드에 다음 옵션을 포함하고 있어야 합니다.";
					}else {
						errmsg1 = getBundleString("Web_5014");
						errmsg2 = getBundleString("Web_5015");
					}	
					
					log("e",errmsg1+" alg=["+dec_alg+"]");
					log("e",errmsg2);
					log("e","[ex]alg=sym:SEED-CBC;kx:RSA15;kxh:SHA1;sg:PSS;sgh:SHA1");
					log("e","INIpluginData=["+iniPluginData+"]");
					
					throw new INIpluginDataAbnormalFormatException(errmsg1+" alg=["+dec_alg+"]");
				}		
				
				log("d","before parse alg = [ "+dec_alg+" ]");
			}
		}		

		// Turns the client name into the server form, for example SEED-CBC into
		// SEED/CBC/PKCS5Padding.
		serverAlg = convertAlg(urlDecode(alg));

		httpSessionFlag = (String) confProp.get(HTTPSESSION_FLAG);

		// Session caching applies only when HttpSessionFlag is set and not "0".
		if((httpSessionFlag != null)&&(httpSessionFlag.equals("0") == false)) { 
				// HttpSession을 사용하는 경우
				log("d","Check HttpSession");
				
				if(request != null) {
					// getSession(false) does not create a session, so a first request finds
					// nothing cached.
					httpSession = request.getSession(false);
				} else {
					log("d","Not Exist Session");
				}
				
				if(httpSession != null) {
					str = (String)httpSession.getAttribute(CLIENT_SK);	

					// Same sk as last time: the cached session key and IV are reused, which skips
					// the private-key decryption below.
					if((str != null)&&(str.equals(sk))) { 	
						log("d","sk Session match");
						IV_SPEC	= (byte[])httpSession.getAttribute(CLIENT_IV_SPEC);
						byteSessionKey 	= (byte[])httpSession.getAttribute(CLIENT_SESSIONKEY);					
						byteSessionKey 	= base64Decode(byteSessionKey);												
						secretKey = parseSecretKey(serverAlg,byteSessionKey);						
					}						
					
					// A missing pms for iver "100" is recovered here from sk with the server key,
					// so it exists even when the cached session key is reused.
					if( pms == null && (vf.equals("10") || vf.equals("11") || vf.equals("21")) && "100".equals(iver) ){
						// pms 복호화
						PrivateKey prikey = null;
						if(SECURE_MODE) {
							byte[] s_pKey =(byte[])confProp.get(SERVER_PRIVATEKEY);
							if(s_pKey==null){
								throw new IniPluginException("SERVER_PRIVATEKEY is null.");
							}
							byte disguisekey[] = XOR(none_prikey, s_pKey);
							prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);
						}else {
							prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
						}
						str = urlDecode(sk);		
						bytes = base64Decode(getBytesFromServer(str));
						pms = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);								
					}

					str 			= (String)httpSession.getAttribute(CLIENT_CC);					
					// Same cc as last time: the parsed certificate is reused, which also skips
					// checkClientCert below.
					if((str != null)&&(str.equals(cc))) { 	
						log("d","cc Session match");
						clientCert 		= (X509Certificate)httpSession.getAttribute(CLIENT_CERT);		
						clientProp.put(CLIENT_CERT, clientCert);
					}
				}
		}	
			
		log("d","sk parse start");				
							
		if(sk.equals("")) {
				log("e","sk is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
				throw new INIpluginDataAbnormalFormatException("sk is not exist.");
		}

		// vf "3" carries no session key to decrypt.
		if ((secretKey == null) && (vf.equals("3")==false)) { 				
				log("d","secretKey == null && !vf.equals(3)");												
				str = urlDecode(sk);		
				log("d","sk : "+str);
				bytes = base64Decode(getBytesFromServer(str));		
				log("d","sk bytes : "+Hex.dumpHex(bytes));
				
				log("d","INISAFEWebnForceMode : "+INISAFEWebnForceMode);				

				// Mode "1" decrypts sk inside the key blob, mode "2" through the Paccel client,
				// and anything else in software with the server private key.
				if( INISAFEWebnForceMode != null && !INISAFEWebnForceMode.equals("0") ) {

					if( INISAFEWebnForceMode.equals("1") ) {	// nforce
						log("d","By nforce JCE..");
						//nforce 설정
						ReadKeyBlob keyBlob = (ReadKeyBlob)confProp.get("IniPlugin_nforce");								
						try {
							if( vf.equals("10") || vf.equals("11") || vf.equals("21") ){
								if( iver == null || iver.equals("") ) {
									decrypted = keyBlob.decrypt(bytes);		
								}else if( iver != null && !iver.equals("") ) {
									if( iver.equals("100") ){
										pms = keyBlob.decrypt(bytes);
										//인크립션 키 유도 
										decrypted = generateSecretKeyClientToServer(pms,"SHA256");									
										sk_by_pms = new byte[16];
										System.arraycopy(decrypted, 0, sk_by_pms, 0, 16);
										log("d","sk_by_pms =[****]");
									}
								} 
							}else {
								decrypted = keyBlob.decrypt(bytes);
							}
						}catch(Exception e) {
							log("e","nForce sk decrypt: encrypt byte =["+Hex.dumpHex(bytes)+"] , trace:"+e.toString());
							log("e","INIpluginData=["+iniPluginData+"]");
							LogUtil.writeStackTrace(logger,e);
							
							// If the HSM decryption fails, the software private key is tried when
							// one was loaded; without it the failure is fatal.
							PrivateKey prikey = null;
							if(confProp.get(SERVER_PRIVATEKEY)==null){
								throw new DecryptDataException(
									"IniPluginNFORCE decrypt error: "+ e.getMessage());
							}
							if(SECURE_MODE) {
								byte[] disguisekey = XOR(none_prikey, (byte[])confProp.get(SERVER_PRIVATEKEY));
								prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);
							}else {
								prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
							}										
							
							if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
								if( iver == null || iver.equals("") ) {
									decrypted = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
								}else if( iver != null && !iver.equals("") ) {
									if( iver.equals("100") ){
										pms = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
										//인크립션 키 유도 
										decrypted = generateSecretKeyClientToServer(pms,"SHA256");									
										sk_by_pms = new byte[16];
										System.arraycopy(decrypted, 0, sk_by_pms, 0, 16);
										log("d","sk_by_pms =[****]");
									}
								} 
							}else {
								decrypted = decryptByte(bytes, confProp.getProperty(SESSIONKEYENCRYPT_ALG,"RSA"), prikey);
							}								
						}						
						
						log("d","Decrypted SessionKey (by HSM) : "+decrypted.length+", ****");								
						// HSM에 SecretKey 저장
						if (SymmetricHSMMode.equals("1")){
							log("d","By nforce JCE... ");								
							keyBlobHandler = 
								new KeyBlobHandler(Integer.parseInt(SLOTNUM), LIBNAME, PINNUM);
							resKeyBlob = new ResKeyBlob();
														
							try {
								keyBlobHandler.initialize();
							} catch (PKCS11Exception e1) {
								LogUtil.writeStackTrace(logger,e1);
							}
							
							ResKeyBlob insertResult = keyBlobHandler.insertKeyBlob(decrypted,"SECRET_KEY","SEED");
							resKeyBlob.setRescode(insertResult.getRescode());
							resKeyBlob.setResdata(decrypted);
							
							confProp.put("IniPlugin_KeyBlobHandler",keyBlob);
							confProp.put("IniPlugin_ResKey",resKeyBlob);
							
							log("d","SessionKey inserts in HSM Success !");
						}
						
					}else if( INISAFEWebnForceMode.equals("2") ) {								
						log("d","By INISAFE Paccel... ");
							
						// Mode "2" builds a fresh Paccel client for each request from the current
						// settings and fails the request if the server check fails.
						String addresses = confProp.getProperty(Paccel_Address_Key);
						Paccel_Address = addresses.split(",");								
							
						Paccel_User = confProp.getProperty(Paccel_User_Key);
						Paccel_Password = confProp.getProperty(Paccel_Password_Key);
						Paccel_KeyID = confProp.getProperty(Paccel_KeyID_Key);
						Paccel_EncryptMode = confProp.getProperty(Paccel_EncryptMode_Key);									
						
						log("d","INISAFE Paccel Initialize !");		
						
						INISAFEPaccelClient.changeNonProvenPacketCipherAlgMode();
						paccel = new INISAFEPaccelClient(Paccel_Address,Integer.parseInt(Paccel_EncryptMode),
														Paccel_User,Paccel_Password);
						paccel_flag = paccel.checkServer();
						
						if(!paccel_flag){
							if(bundle==null) {
								LogMSG = "[Web_5007] INISAFE Paccel 초기화에 실패했습니다. ";
							}else {
								LogMSG = getBundleString("Web_5007");
							}
							log("e",LogMSG);
							for(int j=0;j<Paccel_Address.length;j++)
								log("e","Paccel_ADDRESS["+j+"] : "+Paccel_Address[j]);
								log("e","Paccel_User : "+Paccel_User);
								log("e","Paccel_Password : ****");
							throw new DecryptDataException(LogMSG);
						}
						
						Paccel_KeyID = confProp.getProperty(Paccel_KeyID_Key);
						log("d","Paccel_KeyID: "+Paccel_KeyID);	
						
						paccel.execeptionThrowFlag = true;										

						// Only RSA15 and RSA21 with SHA1 map to Paccel operations; other
						// combinations leave the result null.
						if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
							if( iver == null || iver.equals("") ) {
								if( Key_exchange_alg.equalsIgnoreCase("RSA15") ) {
									if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
										decrypted = paccel.privateDecrypt(22020096, Paccel_KeyID, bytes);																												
									}
								} else if ( Key_exchange_alg.equalsIgnoreCase("RSA21") ) {
									if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
										decrypted = paccel.privateDecrypt(5373952, Paccel_KeyID, bytes);
									}
								}
							}else if( iver != null && !iver.equals("") ) {
								if( iver.equals("100") ) {	
									log("d","Key_exchange_alg: "+Key_exchange_alg);			
									log("d","Key_exchange_hash_alg: "+Key_exchange_hash_alg);
									try{
										if( Key_exchange_alg.equalsIgnoreCase("RSA15") ) {
											if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
												pms = paccel.privateDecrypt(22020096, Paccel_KeyID, bytes);
											}
										} else if ( Key_exchange_alg.equalsIgnoreCase("RSA21") ) {
											if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
												pms = paccel.privateDecrypt(5373952, Paccel_KeyID, bytes);
											}
										}
									}catch(Exception e){
										// A Paccel failure for iver "100" is only logged, leaving
										// pms as it was.
										LogUtil.writeStackTrace(logger,e);
									}																							
									log("d","pms: ****");
									//인크립션 키 유도 
									decrypted = generateSecretKeyClientToServer(pms,"SHA256");
								}
							}
						}else {
							decrypted = paccel.privateDecrypt(22020096, Paccel_KeyID, bytes);
						}
					}
				} else {
					PrivateKey prikey = null;							
					// In DisguiseMode the stored key bytes are unmasked and rebuilt into a
					// PrivateKey for this call only.
					if(SECURE_MODE){
						byte disguisekey[]=null;
						byte[] s_pKey =(byte[])confProp.get(SERVER_PRIVATEKEY);
						if(s_pKey==null){
							throw new IniPluginException("SERVER_PRIVATEKEY is null.");
						}
						disguisekey = XOR(none_prikey, s_pKey);
						prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);	
					}else{
						prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
					}							
					
					if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
						if( iver == null || iver.equals("") ) {
							decrypted = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
						}else if( iver != null && !iver.equals("") ) {
							if(iver.equals("100")) {
								pms = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
								log("d","decrypt sk : ****");
								//인크립션 키 유도 
								decrypted = generateSecretKeyClientToServer(pms,"SHA256");
								sk_by_pms = new byte[16];
								System.arraycopy(decrypted, 0, sk_by_pms, 0, 16);
								log("d","sk_by_pms =[****]");
							}
						}								
					}else {							
						decrypted = decryptByte(bytes, confProp.getProperty(SESSIONKEYENCRYPT_ALG,"RSA"), prikey);
					}	
					log("d","decrypted SessionKey : ****");
				}
				
				// A null result with non-null input falls through to parseSecretKey, which rejects
				// null key bytes with SessionKeyException.
				if (decrypted ==null ){
					if(bundle==null) {
						LogMSG = "[Web_5016] sk 필드 복호화에 실패했습니다.";
					}else {
						LogMSG = getBundleString("Web_5016");
					}
					log("e",LogMSG+" sk=["+Hex.dumpHex(bytes)+"]");	
					
					if (bytes ==null) {
						log("e",LogMSG+" sk=["+Hex.dumpHex(bytes)+"]");
						log("e","INIpluginData=["+iniPluginData+"]");
						throw new DecryptDataException(LogMSG+" sk=["+Hex.dumpHex(bytes)+"]");
					}
				}
				// Kept so fallback algorithms in parseSecretKey, decryptByte and encryptByte can
				// rebuild the key.
				decrypt_sk = decrypted;
				
				secretKey = parseSecretKey(serverAlg,decrypted);	
				if(secretKey == null){
					if(bundle==null) {
						LogMSG = "[Web_5017] SecertKey 파싱에 실패했습니다";
					}else {
						LogMSG = getBundleString("Web_5017");
					}
					log("e", LogMSG+" ServerAlg=["+serverAlg+"], byte for secretKey=[****]");	
					throw new SessionKeyException(LogMSG);
				}
		}
		
		if((vf.equals("3")==false))
		{
			// The key's encoded bytes are stored as Base64 text, masked with a fresh nonce in
			// DisguiseMode.
			byteSessionKey = secretKey.getEncoded();
			byteSessionKey = base64Encode(byteSessionKey);
			if(SECURE_MODE){
				INISecureRandom sr = new INISecureRandom();
				try {
					nonce_secretkey = sr.doSecureRandom(byteSessionKey.length);
				} catch (Exception e) {
					LogUtil.writeStackTrace(logger,e);
				}
				byte disguise_seckey[] = XOR(nonce_secretkey, byteSessionKey);
				clientProp.put(CLIENT_SESSIONKEY, disguise_seckey);
			}else{
				clientProp.put(CLIENT_SESSIONKEY, byteSessionKey);
			}
		
			log("d","sk parse end");				

			log("d","dt parse start");			
			// A missing dt is only logged; the form data is then empty.
			if(dt == null || dt.equals("")) {			
				log("e","dt is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
			}
			
			if(dt != null && dt.length()!=0) {	
				str = urlDecode(dt);
				bytes = base64Decode(getBytesFromServer(str));	

				// dt is decrypted where the session key lives: in the HSM, through Paccel, or in
				// software.
				if(SymmetricHSMMode.equals("1")){
					log("d","By nforce JCE...");
					resKeyBlob = (ResKeyBlob)confProp.get("IniPlugin_ResKey");
						
					resKeyBlob = keyBlobHandler.decryptData(bytes, "SECRET_KEY","SEED_CBC");
					decrypted = resKeyBlob.getResdata();												
					log("d","decrypt dt by ham key : "+new String(decrypted));
				}else if (SymmetricHSMMode.equals("2")){
					log("d","By INISAFE Paccel...");
					decrypted = paccel.blockDecrypt(320864512, secretKey.getEncoded(), IV_SPEC, bytes);
				}else{
					decrypted = decryptByte(bytes, serverAlg, secretKey); 
				}			

				
				if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
					// These protocol variants put 16 bytes before the form text, so they are
					// dropped: 40 decrypted bytes leave 24.
					if( iver == null || iver.equals("") || iver.equals("100") ) {
						// drop the leading 16 bytes
						byte[] only_dt = new byte[decrypted.length - 16];
						System.arraycopy(decrypted,16, only_dt,0, only_dt.length);
						decrypted = only_dt;
					}
				}


				log("d","dt data = "+new String(decrypted));
				
				// Kept as the exact bytes that sg is verified against.
				dataBytes = decrypted;
				
				str = newStringFromServer(decrypted);
				// Form values are URL-decoded, and repeated names become Vectors.
				formData = parseToken(str,true,DELIM,DELIM2);
				
				new INIProperties(confProp);
				String e2eConf = confProp.getProperty("E2E_PropertiesPath");
				try {
					// The E2E loader may rewrite the form data and report a different data
					// algorithm through newAlgolithm[0].
					if( !StringUtil.isNullEmpty(e2eConf) ){	
						log("d","ExtE2Eenable :::: "+ e2eClass.isExtE2Eenable());
						if( e2eClass.isExtE2Eenable() ){											
							if( formData !=null ) {									
								String[] newAlgolithm = new String[1]; 										
								formData = e2eClass.analyseE2Efield(formData ,none_prikey, decrypt_sk ,newAlgolithm);
								if( newAlgolithm[0] != null ) {
									newAlg = newAlgolithm[0]; 
								}											
							}
						}
					}
				} catch(Exception e1) {			
					throw new ExtE2EValueParsingException("E2E 작업 중 오류 : " + e1.getLocalizedMessage());
				}
				
				clientProp.put(NOTPARSED_DATA,str);
			} else {
					formData = new Properties();
			}
					
			clientProp.put(FORMDATA, formData);
			log("d","dt parse end");				
			log("d","parse INIpluginData:"+formData);
		}

		// Only vf 0, 1, 2, 3, 10, 11 and 21 are accepted; any other value throws
		// VerifyFlagException.
		if(vf != null && 
					(vf.equals("0")||vf.equals("1")||vf.equals("2")||vf.equals("3")||
					 vf.equals("10")||vf.equals("11")||vf.equals("21"))){
			if(vf.equals("1") || vf.equals("11") || vf.equals("21")){
				
					log("d","cc parse start");				
					
					if(cc == null || cc.equals("")) {
							log("e","cc is not exist.");
							log("e","INIpluginData=["+iniPluginData+"]");
							throw new INIpluginDataAbnormalFormatException("cc is not exist.");
					}
							
					// Parsed and validated only when not reused from the HttpSession.
					if(clientCert==null) {
							clientCert = parseX509(urlDecode(cc));
							clientProp.put(CLIENT_CERT, clientCert);
							this.clientProp = clientProp;
							checkClientCert(clientCert);
					}
					log("d","cc parse end");	
					
			}
			
			/*** Client Random Number Start ***/
			if( vf.equals("21") ) {
				// vf "21" handshake: the client random arrives in a form field encrypted to the
				// server key; the server adds its own random and returns both encrypted to the
				// client's certificate.
				handshake_init = formData.getProperty(HandShake_Init);				
				if( handshake_init == null ) {
					if( bundle == null ) {
						LogMSG = "[Web_5018] INIpluginData 내에 'Handshake_init' 필드 값이 존재하지 않습니다.";
					}else {
						LogMSG = getBundleString("Web_5018");
					}						
					throw new INIpluginDataAbnormalFormatException(LogMSG);  
				}
				
				log("d","handshake_init : "+handshake_init);					
				dec_handshake = base64Decode(handshake_init.getBytes());				
				
				PrivateKey prikey = null;
				if(SECURE_MODE){
					byte disguisekey[] = XOR(none_prikey, (byte[])confProp.get(SERVER_PRIVATEKEY));
					prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);
				}else{
					prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
				}
				
				client_random = decryptByte(dec_handshake, Key_exchange_alg, Key_exchange_hash_alg, prikey);
				log("d","client_random=[****], client_random length=["+client_random.length+"]"); 				
				
				//serverRandom 생성
				INISecureRandom sr = new INISecureRandom();			
				
				try {
					if("100".equalsIgnoreCase(iver_str)) {
						// iver "100" uses a 32-byte server random and a 64-byte buffer, otherwise
						// 8 and 16, so the client random must not exceed 32 or 8 bytes
						// respectively for the copies below to fit.
						server_random = sr.doSecureRandom(32);
					}else {
						server_random = sr.doSecureRandom(8);
					}
					log("d","server_random=[****], server_random length=["+server_random.length+"]");				
				} catch (Exception e) {
					LogUtil.writeStackTrace(logger,e);
				}								
				
				byte[] R1andR2 = null;									
				// client_random 와 server_random 합치기
				if("100".equalsIgnoreCase(iver_str)) {
					R1andR2 = new byte[64];
				}else {
					R1andR2 = new byte[16];
				}
				System.arraycopy(client_random, 0, R1andR2, 0, client_random.length);
				System.arraycopy(server_random, 0, R1andR2, client_random.length, server_random.length);
				log("d","client_random||server_random=[****]");				
				// 클라이언트 인증서로 암호화
				try {				
					byte[] encR1andR2 = null;
					// Without iver the randoms are encrypted to the signing certificate's key;
					// with "100" to the kecc certificate's key.
					if( iver == null || iver.equals("") ) {
						encR1andR2 = encryptByte(R1andR2, Key_exchange_alg, Key_exchange_hash_alg, clientCert.getPublicKey());
					}else if( iver != null && !iver.equals("") ) {
						if( iver.equals("100") ) {
							log("d","kecc parse start.");
							X509Certificate encClientCert = parseX509(urlDecode(kecc));
							log("d","kecc parse end.");							
							encR1andR2 = encryptByte(R1andR2, Key_exchange_alg, Key_exchange_hash_alg, encClientCert.getPublicKey());
						}
					}										
					// Base64 of the encrypted randoms, placed in the script by makeJavaScript and
					// returned by getHandShakeRandom.
					ClientRNServerR = Base64Util.encode(encR1andR2);
					
					// Base64 of the plain randoms, which Encrypt uses as key material for vf "21".
					rand = Base64Util.encode(R1andR2);
					clientProp.put(CNS_RandomKey, rand);
					
					log("d","ClientRNServerR : "+new String(ClientRNServerR));
					
				}catch(IOException e){
					LogUtil.writeStackTrace(logger,e);
				}
			}			
			/*** Client Random Number End ***/
			
			if(vf.equals("1") || vf.equals("10")|| vf.equals("11") || vf.equals("21")){
				String pkeyAlg = null;
				// Variants without iver verify vd here; vf "10" without iver has no vd check, and
				// iver "100" decrypts ts with the session key instead.
				if((vf.equals("1") || ( vf.equals("11") || vf.equals("21") )) && ( iver == null || iver.equals("") ) ){
					
					pkeyAlg = clientCert.getPublicKey().getAlgorithm();
					
					log("d","vd parse start");
					log("d","vd verify - Client public key algorithm : "+pkeyAlg);
					
					if(vd == null || vd.equals("")) {
							log("e","vd is not exist.");
							log("e","INIpluginData=["+iniPluginData+"]");
							throw new INIpluginDataAbnormalFormatException("vd is not exist.");
					}

					// for RSA keys vd is decrypted, otherwise it is a signature over __INIts__
					if(pkeyAlg.toUpperCase().indexOf("RSA") >= 0) 
					{
						// An RSA client key decrypts vd, which must then hold the timestamp; other
						// key types sign the __INIts__ form value instead.
						try
						{
							str = urlDecode(vd);
							bytes = base64Decode(getBytesFromServer(str));				
							log("d","encrypted vd : "+Hex.dumpHex(bytes));

							// vf "11" and "21" use the key-exchange algorithm from alg; vf "1"
							// uses VerifyDataEncryptAlg.
							if( vf.equals("11") || vf.equals("21") ) {
								bytes = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, clientCert.getPublicKey());
							}else {
								bytes = decryptByte(bytes, confProp.getProperty(VERIFYDATAENCRYPT_ALG,"RSA"), clientCert.getPublicKey());
							}
							log("d","decrypted vd : "+Hex.dumpHex(bytes));
							
							timeValue = newStringFromServer(bytes);
							log("d","plain vd : "+timeValue);
						}catch(NumberFormatException  e){							
							log("e","INIpluginData=["+iniPluginData+"]");
							log("e","parseIniPluginData vd:"+vd+", : "+e.toString());
							LogUtil.writeStackTrace(logger,e);
							throw new AbnormalVerifyDataException("vd not correct :["+vd+"], ["+str+"]");
						}catch(Exception  e){
							log("e","INIpluginData=["+iniPluginData+"]");
							log("e","parseIniPluginData vd:"+vd+e.toString());
							LogUtil.writeStackTrace(logger,e);
							throw new VerifyDataDecryptException("vd not correct :["+vd+"]");
						}
						clientProp.put(DECRYPT_VD, timeValue);
						clientNonceValue = timeValue;
					}else {
						if(formData == null) {
							log("e","INIpluginData=["+iniPluginData+"]");
							log("e","Not exist __INIts__(formdata is null), parseIniPluginData vd:"+vd);
							throw new VerifyDataDecryptException("Not exist __INIts__, vd :["+vd+"]");
						}
						
						Object ini_ts_obj = formData.get("__INIts__");
						String ini_ts = null;
						if(ini_ts_obj == null) {
							ini_ts = null;
						} else if(ini_ts_obj instanceof String)	{
							ini_ts = (String)ini_ts_obj;
						} else if(ini_ts_obj instanceof Vector) { 
							Vector ini_tss = (Vector) ini_ts_obj;
							if(ini_tss.size() >0) {
								ini_ts = (String)ini_tss.elementAt(0);
								for(int j=1; j< ini_tss.size(); j++) {
									if(ini_ts.compareTo((String)ini_tss.elementAt(j))<0) {
										ini_ts = (String)ini_tss.elementAt(j);
									}
								}
							}
						} 
						
						// The signed value must be present and non-empty.
						if(ini_ts==null || ini_ts.equals("")) {
							log("e","Not exist __INIts__, parseIniPluginData vd:"+vd);
							throw new VerifyDataDecryptException("Not exist __INIts__, vd :["+vd+"]");
						}
						
						str = urlDecode(vd);				
						bytes = base64Decode(getBytesFromServer(str));
						
						boolean vd_flag = false;
						if( vf.equals("11") || vf.equals("21") ) {							
							try {
								vd_flag = verifySignData(clientCert.getPublicKey(),
													ini_ts.getBytes(),
													bytes,
													Signature_alg,
													Signature_hash_alg);													

														if(!vd_flag) {
															log("e"," ini_ts : "+ini_ts+" , signature : "+Hex.dumpHex(bytes)+
																", Signature Alg : "+Signature_alg+
																", Signature HashAlg : "+Signature_hash_alg);
															throw new SignatureVerifyException("vd not corret ");
														}	
								
							} catch (SignatureVerifyException e) {
								log("e","ini_ts : "+ini_ts+" , signature : "+Hex.dumpHex(bytes)+
										", Signature Alg : "+Signature_alg+
										", Signature HashAlg : "+Signature_hash_alg);
								LogUtil.writeStackTrace(logger,e);																						
								throw e;
							}
						} else {
							
							try {
								vd_flag =verifySignData2(clientCert.getPublicKey(),
													ini_ts.getBytes(),
													bytes,
													clientCert.getSigAlgName());
													
														if(!vd_flag) {
															log("e","ini_ts : "+ini_ts+" , signature : "+Hex.dumpHex(bytes)+
																", clientCert.getSigAlgName : "+clientCert.getSigAlgName());
															throw new SignatureVerifyException("vd not corret ");
														}	
								
							} catch (SignatureVerifyException e) {
								log("e","ini_ts : "+ini_ts+" , signature : "+Hex.dumpHex(bytes)+
										", clientCert.getSigAlgName : "+clientCert.getSigAlgName());
								LogUtil.writeStackTrace(logger,e);																						
								throw e;
							}
							
							
						}
						
						clientProp.put(DECRYPT_VD, ini_ts);
						clientNonceValue = ini_ts;
					}
					log("d","vd parse end");
				} else if( iver != null && iver.equals("100") ) {
					log("d","ts parse start");
					if(ts == null || ts.equals("")) {
						log("e","ts is not exist.");
						log("e","INIpluginData=["+iniPluginData+"]");
						throw new INIpluginDataAbnormalFormatException("ts is not exist.");
					}
					str = urlDecode(ts);
					bytes = base64Decode(getBytesFromServer(str));
					bytes = decryptByte(bytes, serverAlg, secretKey);
					log("d","decrypted ts : "+Hex.dumpHex(bytes));
					timeValue = newStringFromServer(bytes);
					log("d","plain ts : "+timeValue);
					clientProp.put(DECRYPT_VD, timeValue);
					clientNonceValue = timeValue;
					log("d","ts parse end");
				}

				// sg is checked for vf "1", "11" and "21" against dataBytes, the decrypted form
				// text after any prefix was dropped.
				if((vf.equals("1") || (vf.equals("11") || vf.equals("21") ))){
					//Signature 검증
					//sg가 url_encode되어 있으므로 decode함	
					log("d","sg parse start");								
					pkeyAlg = clientCert.getPublicKey().getAlgorithm();
					
					log("d","sg verify - Client public key algorithm : "+pkeyAlg);
					
					if(sg == null || sg.equals("")) {
							log("e","sg is not exist.");
							log("e","INIpluginData=["+iniPluginData+"]");
							throw new INIpluginDataAbnormalFormatException("sg is not exist.");
					}

					if(sg == null || sg.equals("")) {
						if(bundle==null) {
							LogMSG = "[Web_5019] sg값이 존재 하지 않습니다.";
						}else {
							LogMSG = getBundleString("Web_5019");
						}	
						log("d",LogMSG);	
						throw new SignatureVerifyException(LogMSG);
					}
					
					str = urlDecode(sg);
					bytes = base64Decode(getBytesFromServer(str));	
					
					boolean sg_flag = false;
					// vf "11" and "21" use the sg and sgh names from alg; vf "1" uses the
					// certificate's signature algorithm.
					if( vf.equals("11") || vf.equals("21") ) {
						if( iver == null || iver.equals("") || iver.equals("100") ) {
							sg_flag = verifySignData(clientCert.getPublicKey(),
												dataBytes,
												bytes,
												Signature_alg,
												Signature_hash_alg);
						}

						if(!sg_flag) {
							log("e","sigdata bytes : "+Hex.dumpHex(bytes)+" , Signature_alg : "+Signature_alg+
									" , Signature HashAlg : "+Signature_hash_alg);
							throw new SignatureVerifyException("sg not corret ");
						}							
					} else {
						try {
							sg_flag = verifySignData2(clientCert.getPublicKey(),
									dataBytes,
									bytes,
									clientCert.getSigAlgName());
							
							if(!sg_flag) {
								log("e","sigdata bytes : "+Hex.dumpHex(bytes)+" , clientCert.getSigAlgName : "+clientCert.getSigAlgName());
								throw new SignatureVerifyException("sg not corret ");
							}							
						}catch(SignatureVerifyException e) {
							log("e","sigdata bytes : "+Hex.dumpHex(bytes)+" , clientCert.getSigAlgName : "+clientCert.getSigAlgName());
							LogUtil.writeStackTrace(logger,e);
							throw new SignatureVerifyException("sg not corret ");
						}	
					}					
					
					log("d","sg parse end");
				}
			}	
		}else {
			
			log("e","INIpluginData=["+iniPluginData+"]");
			log("e","vf not correct:["+vf+"]");
			throw new VerifyFlagException("vf not correct:["+vf+"]");	
		}
			
		log("d","er parse start");						

		if(er != null && er.length() != 0){

			// Except for vf "3", er is decrypted with the session key and kept as Base64 text; vf
			// "3" decrypts it with the one-time key and IV stored in the session.
			if( vf.equals("3") == false ) {							
				str = urlDecode(er);
				bytes = base64Decode(getBytesFromServer(str));
				decrypted = decryptByte(bytes, serverAlg, secretKey);
				
				decrypted = base64Encode( decrypted );
						
				str = newStringFromServer(decrypted);
				log("d","er value="+str);
			}else {
				
				decrypted = decryptVID(request.getSession(), er);
				
				if(decrypted == null){
					throw new DecryptDataException("er decrypt error.. ");
				}
				
				str = newStringFromServer(decrypted);
			}
	
			clientProp.put(ER, str );
		} else {
			log("d","er is empty");
			
		}			
		
		log("d","er parse end");			
		// HttpSession에 저장
		if((request != null)&&(httpSessionFlag != null)&&
			(httpSessionFlag.equals("0") == false)) {

			// After a successful parse, the raw sk, the Base64 session key and the IV are cached
			// for the next request on the same session.
			log("d","Save HttpSession");	
			httpSession = request.getSession(true);
			httpSession.setAttribute(CLIENT_SK, sk);
			httpSession.setAttribute(CLIENT_SESSIONKEY, byteSessionKey);
			httpSession.setAttribute(CLIENT_IV_SPEC, IV_SPEC);	
			
			// Certificate variants also cache cc, the certificate and er; other variants remove
			// those attributes so earlier values are not picked up.
			if(vf.equals("1")||vf.equals("2")||vf.equals("11") || vf.equals("21")){
				httpSession.setAttribute(CLIENT_CC, cc);
				httpSession.setAttribute(CLIENT_CERT, clientCert);	
				
				er_c 	= (String)clientProp.get(ER);
					
				if(er_c != null)
				{
					httpSession.setAttribute("client_vid_random", er_c);	
				}
				else
				{
					httpSession.removeAttribute("client_vid_random");
				}					

			}
			else
			{
				httpSession.removeAttribute(CLIENT_CC);
				httpSession.removeAttribute(CLIENT_CERT);		
				httpSession.removeAttribute("client_vid_random");		
			}
		}
		
		byteSessionKey = null;
		
		return clientProp;
	}

	/**
	 * 암호 알고리즘과 키 바이트로부터 비밀키를 복원합니다. 지정된 alg로 복원에 실패하면 설정의
	 * DataEncryptAlg.2, DataEncryptAlg.3, ... 에 지정된 알고리즘으로 차례로 복원을 시도하고, 성공한
	 * 알고리즘을 newAlg에 저장합니다.
	 *
	 * @param alg
	 *            암호 알고리즘
	 * @param bytes
	 *            비밀키 바이트
	 * @return 복원한 비밀키
	 * @throws SessionKeyException
	 *             alg 또는 키 바이트가 없거나 모든 알고리즘으로 복원에 실패한 경우
	 */

	private SecretKey parseSecretKey(String alg, byte[] bytes) throws SessionKeyException {

		// An empty alg is rejected like a null one. An empty byte array is not rejected here and
		// goes on to the cipher.
		if( alg == null || alg.equals("") || bytes == null ) {
			log("e", "INIpluginData "+this.iniPluginData);
			log("e", "parseSecretKey :  + alg=[" + alg + "], key_bytes=[" + (bytes == null ? "null" : bytes.length + " bytes") + "]");
			throw new SessionKeyException("key_byte or alg is not exist. ");
		}

		SecretKey sk = null;
		try {
			// Builds the key with the provider found by AutoProvider.
			sk = this.iniCipher.Symmetric_makeSessionKey(bytes, alg, AutoProvider.providerName);
		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			String newAlg = null;
			int keyIndex = 2;
			// Fallback algorithms are read as DataEncryptAlg.2, .3, and so on. The scan stops at
			// the first missing index, so a gap ends the list. The first entry that yields a key
			// is kept in the newAlg field.
			while (true) {
				newAlg = (String) this.confProp.get(this.DATAENCRYPT_ALG + "." + keyIndex);
				if (newAlg == null) {
					break;
				}
				try {
					sk = this.iniCipher.Symmetric_makeSessionKey(bytes, newAlg, AutoProvider.providerName);
					this.newAlg = newAlg;
					break;
				} catch (Exception innerException) {
					LogUtil.writeStackTrace(logger, innerException);
				}
				keyIndex++;
			}
			// The local newAlg is null here only when no fallback is configured or every
			// configured one failed, and that is the only path that throws.
			if (newAlg == null) {
				log("e", "parseSecretKey data:" + bytes.length + " bytes" + ", alg:" + alg + ", newAlg:" + newAlg + ", trace:" + e.toString());
				throw new SessionKeyException("alg:" + alg + ", newAlg:" + newAlg + ", trace:" + e.getMessage());
			}
		}
		return sk;
	}

	/**
	 * properties 포맷의 문자열을 파싱해서 Properties를 생성합니다.
	 *
	 * @param data
	 *            properties 포맷의 문자열
	 * @param decodeFlag
	 *            추출한 properties의 값(property value)들에 대해 urlDecoding을 수행할 것인지의 여부
	 * @param delim
	 *            properties간의 구분자
	 * @param delim2
	 *            property의 이름과 값을 구분하기 위한 구분자
	 * @return 파싱한 Properties (같은 이름이 여러 번 나오면 값은 Vector)
	 */
	private Properties parseToken(String data, boolean decodeFlag, String delim, String delim2) {
		Properties prop = new Properties();
		StringTokenizer sToken = null;
		StringTokenizer pairToken = null;
		String key = null;
		String value = null;
		Object object = null;

		// Read with get, so a value held only in a defaults table is ignored.
		String nameurld = (String) this.confProp.get(this.NAMEURLDECODING_FLAG);

		// A missing or empty nameUrlDecoding counts as "0", where names are used as they come; "1"
		// URL-decodes names.
		if (nameurld == null || nameurld.equals("")) {
			nameurld = "0";
		}

		// StringTokenizer treats each delimiter argument as a set of characters and skips empty
		// tokens, so "a=1&&b=2" with "&" and "=" yields two entries.
		sToken = new StringTokenizer(data, delim);

		while (sToken.hasMoreTokens()) {
			pairToken = new StringTokenizer(sToken.nextToken(), delim2);

			if (nameurld.equals("0")) {
				key = pairToken.nextToken();
			} else if (nameurld.equals("1")) {
				key = urlDecode(pairToken.nextToken());
			}

			// Only the piece after the first delim2 is kept: "k=a=b" gives value "a", and "k"
			// alone gives "".
			if (pairToken.hasMoreTokens()) {
				value = pairToken.nextToken();
			} else {
				value = "";
			}

			if (decodeFlag) {
				value = urlDecode(value);
			}

			// Example with "&" and "=": "a=1&b=2&a=3" gives a -> Vector[1, 3] and b -> "2", so
			// callers must handle both String and Vector values.
			object = prop.get(key);

			// 같은 key가 다시 나오면 Vector에 값을 모은다.
			if (object == null) {
				prop.put(key, value);
			} else if (object instanceof String) {
				Vector v = new Vector();
				v.addElement(object);
				v.addElement(value);
				prop.put(key, v);
			} else {
				((Vector) object).addElement(value);
			}
		}

		return prop;
	}

	/**
	 * 전달받은 x509 certificate 문자열을 X509Certificate 객체로 변환해서 리턴합니다.
	 *
	 * @param certStr
	 *            x509 Certificate 문자열
	 * @return X509Certificate객체
	 * @throws ClientCertParseException
	 *             x509 Certificate 를 인식하지 못하는 경우 발생
	 */
	private X509Certificate parseX509(String certStr) throws ClientCertParseException {
		log("i", "parseX509 cert:" + certStr);
		byte[] bytes = null;
		X509Certificate x509Cert = null;
		ByteArrayInputStream baIn = null;

		try {
			// The certificate text is converted to bytes with Encoding and parsed from those
			// bytes.
			bytes = getBytesFromServer(certStr);
			baIn = new ByteArrayInputStream(bytes);
			// Any failure, from byte conversion or certificate parsing, is reported as
			// ClientCertParseException with the cause's message.
			x509Cert = x509CertificateInfo.loadCertificate(baIn);
		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			throw new ClientCertParseException(e.getMessage());
		} finally {
			// Errors while closing are ignored so they cannot replace the result or the original
			// exception.
			try {
				if (baIn != null) {
					baIn.close();
				}
			} catch (Exception e) {
			}
		}

		return x509Cert;
	}

	/**
	 * Exact, case-sensitive lookup: SEED and SEEDX swap with each other, SSSS maps to SEED, and
	 * any other name is returned unchanged.
	 */
	private String reverseAlg(String alg) {
		String[] sourceAlgs = { "SEED/CBC/PKCS5Padding", "SEEDX/CBC/PKCS5Padding", "SSSS/CBC/PKCS5Padding" };
		String[] targetAlgs = { "SEEDX/CBC/PKCS5Padding", "SEED/CBC/PKCS5Padding", "SEED/CBC/PKCS5Padding" };

		int count = sourceAlgs.length;

		for (int i = 0; i < count; i++) {
			if (alg.equals(sourceAlgs[i])) {
				return targetAlgs[i];
			}
		}

		return alg;
	}

	/**
	 * Server-side Configuration 정보들이 담긴 파일이 변경된 경우 이를 재로딩해서 사용하기 위해 구현한 메소드입니다.
	 *
	 * @param confPath
	 *            Server-side Configuration 파일의 경로
	 * @return 조회한 Server-side Configuration Property
	 * @throws AbnormalPropertyFileException
	 * @throws CACertFileIOException
	 * @throws CACertFileNotFoundException
	 * @throws CACertFileParseException
	 * @throws CRLFileIOException
	 * @throws CRLFileNotFoundException
	 * @throws CRLFileParseException
	 * @throws LongParseException
	 * @throws PrivateKeyDecryptException
	 * @throws PrivateKeyFileIOException
	 * @throws PrivateKeyFileNotFoundException
	 * @throws PropertyFileIOException
	 * @throws PropertyFileNotFoundException
	 * @throws PropertyFileParseException
	 * @throws PropertyNotFoundException
	 * @throws NFastException
	 * @throws LicenseException
	 */
	private Properties searchServer(String confPath)
			throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException, CACertFileParseException, CRLFileIOException,
			CRLFileNotFoundException, CRLFileParseException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException,
			PrivateKeyFileNotFoundException, PropertyFileIOException, PropertyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException,
			NFastException, LicenseException {

		Properties prop = null;
		String stored = null;
		File file = null;
		long lmTime = 0;
		String lmTimeStr = null;
		boolean returnFlag = false;

		file = new File(confPath);
		// File.lastModified returns 0 for a missing file, so that case is compared as "0" like any
		// other time.
		lmTime = file.lastModified();
		lmTimeStr = String.valueOf(lmTime);

		// 이 부분은 모두 동기화된 블럭에서 실행되어야 한다.
		synchronized (IniPlugin.LM_TIME) {
			// serverWH에서 confPath로 객채를 조회
			prop = (Properties) IniPlugin.serverWH.get(confPath);

			// The cached Properties carries the file's lastModified string under the LM_TIME key.
			// It is reused only while that string is unchanged; otherwise the file is reloaded and
			// the cache entry replaced.
			if (prop != null) { // 기존에 Properties 객체를 LM_TIME과 함께 저장했는지,
				// 이를 이용해 변경여부를 확인하여 리턴한다.
				stored = (String) prop.get(LM_TIME);

				if (stored != null && stored.equals(lmTimeStr)) {
					returnFlag = true;
				}
			}

			if (!returnFlag) { // LM_TIME을 체크해서 새로 Properties 구성
				// loadServer(String) also assigns this.confProp, and the LM_TIME entry is added
				// after loading so the cache records the time of the file that was read.
				prop = loadServer(confPath);
				prop.put(LM_TIME, lmTimeStr);
				// serverWH에 LM_TIME이 포함된 새로운 Properties 객체 설정.
				IniPlugin.serverWH.put(confPath, prop);
				log("d", "this.serverWH.put(confPath, prop);");
			}
		}

		return prop;
	}

	/**
	 * URLEncoder로 인코딩된 문자열을 Decoding하기 위한 메소드입니다.
	 *
	 * @param data
	 *            URLEncoding된 문자열
	 * @return URLDecoding된 문자열
	 */
	private String urlDecode(String data) {
		// '+' becomes a space and %XY a single char; all other characters are copied as they are.
		StringBuffer sb = new StringBuffer();
		int len = data.length();
		byte[] bytes = null;

		for (int i = 0; i < len; i++) {
			char c = data.charAt(i);

			switch (c) {
			case '+':
				sb.append(' ');
				break;
			case '%':
				try {
					// Each %XY becomes one char with a value from 0x00 to 0xFF, e.g. "%41" gives
					// 'A'; i then skips the two hex digits.
					sb.append((char) Integer.parseInt(data.substring(i + 1, i + 3), 16));
					i += 2;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("malformed URL encoding data");
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}

		data = sb.toString();

		// The decoded chars are re-encoded with EncodingTo and decoded with Encoding. Example with
		// EncodingTo ISO-8859-1 and Encoding UTF-8: "%C3%A9" gives chars 0xC3 0xA9, then bytes C3
		// A9, then "é". With EncodingFlag "0" both steps use the platform default.
		bytes = getBytesFromClient(data);

		return newStringFromServer(bytes);
	}

	/**
	 * 서명을 검증합니다.
	 *
	 * @param key
	 *            서명자의 public키
	 * @param tbsData
	 *            서명원문
	 * @param sigData
	 *            서명값
	 * @param sigAlg
	 *            서명 알고리즘
	 * @throws SignatureVerifyException
	 *             서명 검증에 실패한 경우 발생합니다.
	 */
	private void verifySignData(PublicKey key, byte[] tbsData, byte[] sigData, String sigAlg) throws SignatureVerifyException {
		// Logs the key, data and signature in hex at info level before verifying.
		log("i", "verifySignData  public=[" + Hex.dumpHex(key.getEncoded()) + "], plainText=[" + Hex.dumpHex(tbsData) + "], singnature=["
				+ Hex.dumpHex(sigData) + "], sigAlg=[" + sigAlg + "]");
		boolean signResult = false;
		String keyalg = key.getAlgorithm();
		String errMSG = null;
		String debuglog = null;

		// KCDSA keys are checked by KCDSASignVerify alone, so sigAlg and SignatureHSMMode are not
		// used on this path.
		if (keyalg.equalsIgnoreCase("KCDSA")) {
			try {
				signResult = this.iniSig.KCDSASignVerify(key, tbsData, sigData);

				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5056] KCDSA\uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5056");
					log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			} catch (SignatureVerifyException e) {
				// Rethrown as is so the failure already logged above is not logged a second time.
				throw e;
			} catch (Exception e) {
				LogUtil.writeStackTrace(logger, e);
				if (bundle == null) errMSG = "[Web_5056] KCDSA\uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
				else errMSG = getBundleString("Web_5056");
				log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "]");
				throw new SignatureVerifyException("sg not correct");
			}
		} else {
			try {
				// sigAlg must contain "with", e.g. "SHA256withRSA" gives hashalg "SHA256". Without
				// it indexOf returns -1, substring throws, and the catch reports a
				// SignatureVerifyException.
				int k = sigAlg.indexOf("with");
				String hashalg = sigAlg.substring(0, k);

				if (bundle == null) debuglog = "\uc11c\uba85 \uac80\uc99d\uc2dc \uc0ac\uc6a9\ub41c \ud574\uc26c \uc54c\uace0\ub9ac\uc998";
				else debuglog = getBundleString("Web_1013");
				log("d", debuglog + "=[" + hashalg + "]");

				// A null SignatureHSMMode fails here with NullPointerException, which the catch
				// also reports as a verification failure.
				if (IniPlugin.SignatureHSMMode.equals("1")) {
					log("d", "By nforce JCE...");
					signResult = this.iniSig.doVerify(key, tbsData, sigAlg, "nCipherKM", sigData);
				} else if (IniPlugin.SignatureHSMMode.equals("2")) {
					log("d", "By INISAFE Paccel...");
					signResult = paccel.verify(0x51000000, key, tbsData, sigData);
				} else {
					// The software path also prints the data and the signature, raw and in Base64,
					// to standard output before verifying.
					System.out.println("== String(tbsData) : " + new String(tbsData));
					System.out.println("== String(Base64Util.encode(tbsData)) : " + new String(Base64Util.encode(tbsData)));
					System.out.println("== String(sigData) : " + new String(sigData));
					System.out.println("== String(Base64Util.encode(sigData)) : " + new String(Base64Util.encode(sigData)));
					signResult = this.iniSig.doVerify(key, tbsData, sigAlg, "Lordara", sigData);
				}

				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5057] \uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5057");
					log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "], sigAlg=[" + sigAlg + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			} catch (Exception e) {
				LogUtil.writeStackTrace(logger, e);
				if (bundle == null) errMSG = "[Web_5057] \uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
				else errMSG = getBundleString("Web_5057");
				log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "], sigAlg=[" + sigAlg + "]");
				throw new SignatureVerifyException("sg not correct");
			}
		}
	}

	/**
	 * Unlike verifySignData, this returns a result, but it only ever returns true. A false verdict
	 * is thrown as SignatureVerifyException, and a failure raised before any verdict leaves
	 * signResult false and is rethrown the same way.
	 */
	private boolean verifySignData2(PublicKey key, byte[] tbsData, byte[] sigData, String sigAlg) throws SignatureVerifyException {
		log("i", " public=[" + Hex.dumpHex(key.getEncoded()) + "], plainText=[" + Hex.dumpHex(tbsData) + "], singnature=[" + Hex.dumpHex(sigData)
				+ "], sigAlg=[" + sigAlg + "]");
		boolean signResult = false;
		String keyalg = key.getAlgorithm();
		String errMSG = null;
		String debuglog = null;

		if (keyalg.equalsIgnoreCase("KCDSA")) {
			try {
				signResult = this.iniSig.KCDSASignVerify(key, tbsData, sigData);

				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5056] KCDSA\uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5056");
					log("e", errMSG + "singnature=[" + Hex.dumpHex(sigData) + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			} catch (Exception e) {
				LogUtil.writeStackTrace(logger, e);
				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5056] KCDSA\uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5056");
					log("e", errMSG + "singnature=[" + Hex.dumpHex(sigData) + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			}
		} else {
			try {
				int k = sigAlg.indexOf("with");
				String hashalg = sigAlg.substring(0, k);

				if (bundle == null) debuglog = "\uc11c\uba85 \uac80\uc99d\uc2dc \uc0ac\uc6a9\ub41c \ud574\uc26c \uc54c\uace0\ub9ac\uc998";
				else debuglog = getBundleString("Web_1013");
				log("d", debuglog + "=[" + hashalg + "]");

				if (IniPlugin.SignatureHSMMode.equals("1")) {
					log("d", "By nforce JCE...");
					signResult = this.iniSig.doVerify(key, tbsData, sigAlg, "nCipherKM", sigData);
				} else if (IniPlugin.SignatureHSMMode.equals("2")) {
					log("d", "By INISAFE Paccel...");
					signResult = paccel.verify(0x51000000, key, tbsData, sigData);
				} else {
					signResult = this.iniSig.doVerify(key, tbsData, sigAlg, "Lordara", sigData);
				}

				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5057] \uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5057");
					log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "], sigAlg=[" + sigAlg + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			} catch (Exception e) {
				LogUtil.writeStackTrace(logger, e);
				if (!signResult) {
					if (bundle == null) errMSG = "[Web_5057] \uc11c\uba85 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					else errMSG = getBundleString("Web_5057");
					log("e", errMSG + " singnature=[" + Hex.dumpHex(sigData) + "], sigAlg=[" + sigAlg + "]");
					throw new SignatureVerifyException("sg not correct");
				}
			}
		}
		return signResult;
	}


  /**
   * Takes the separate signature and hash names from the alg field, such as PSS with SHA256 or
   * KCDSA1 with HAS160, and returns only on a valid signature.
   */
  private boolean verifySignData(PublicKey key, byte[] tbsData,
                                 byte[] sigData, String sigAlg, String hashalg)
          throws SignatureVerifyException
  {
    // key must be non-null, because its encoding is dumped before anything else runs.
    log("i", "verifySignData publickey=[" + Hex.dumpHex(key.getEncoded()) + "]"
            + ", plainText=[" + Hex.dumpHex(tbsData) + "]" + ", signature=["
            + Hex.dumpHex(sigData) + "]" + ", sigalg=[" + sigAlg + "]"
            + ", hashalg=[" + hashalg + "]");

    boolean signResult = false;
    String errMSG = null;

    String debugMSG = null;
    try
    {
      if (bundle == null)
      {
        debugMSG = "서명 검증에 사용된 sg알고리즘";
      }
      else
      {
        debugMSG = getBundleString("Web_1014");
      }
      log("d", debugMSG + " : " + sigAlg);

      // SignatureHSMMode picks the verifier: "1" uses the nCipherKM provider, "2" uses the Paccel
      // client, and any other value verifies in software through iniSig. It must be set before
      // this call, since equals is called on it.
      if (SignatureHSMMode.equals("1"))
      {
        log("d", "By nforce JCE...");
        signResult = iniSig.doVerify(key, tbsData, sigAlg, "nCipherKM", sigData);
        // With HSMBackupMode "1", a false result from the provider is retried in software with the
        // same key and data, so a provider failure alone does not reject the signature. Any other
        // mode keeps the provider's answer.
        if (HSMBackupMode.equals("1"))
        {
          if (signResult == false)
          {
            log("d", "nCipherKM 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

            // KCDSA1 is sent as one combined "<hash>withKCDSA" name, while other algorithms pass
            // the hash name and the "Lordara" provider separately. Only HAS160, SHA1 and SHA256
            // are accepted for KCDSA1.
            if (sigAlg.equalsIgnoreCase("KCDSA1"))
            {
              if (hashalg.equalsIgnoreCase("HAS160"))
              {
                signResult = iniSig
                        .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA1"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA",
                        sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA256"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA256withKCDSA",
                        sigData);
              }
              else
              {
                throw new SignatureVerifyException(
                        "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
              }
            }
            else
            {
              signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg,
                      "Lordara", sigData);
            }
          }

        }

      }
      else if (SignatureHSMMode.equals("2"))
      {
        log("d", "by INISAFE Paccel...");
        // Each sigAlg and hashalg pair maps to one fixed Paccel algorithm code. A pair not listed
        // leaves signResult false, except KCDSA1 with an unknown hash, which throws. A false
        // result then goes to the backup check or fails.
        if (sigAlg.equalsIgnoreCase("RSA15"))
        {
          if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1358954496, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1375731712, key, tbsData, sigData);
          }
        }
        else if (sigAlg.equalsIgnoreCase("PSS"))
        {
          if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1365311488, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1382088704, key, tbsData, sigData);
          }
        }
        else if (sigAlg.equalsIgnoreCase("KCDSA1"))
        {
          if (hashalg.equalsIgnoreCase("HAS160"))
          {
            signResult = paccel.verify(1493172224, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1509949440, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1526726656, key, tbsData, sigData);
          }
          else
          {
            throw new SignatureVerifyException(
                    "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
          }
        }

        if (HSMBackupMode.equals("1"))
        {
          if (signResult == false)
          {
            log("d", "INISAFE Paccel 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

            if (sigAlg.equalsIgnoreCase("KCDSA1"))
            {
              if (hashalg.equalsIgnoreCase("HAS160"))
              {
                signResult = iniSig
                        .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA1"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA",
                        sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA256"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA256withKCDSA",
                        sigData);
              }
              else
              {
                throw new SignatureVerifyException(
                        "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
              }
            }
            else
            {
              signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg,
                      "Lordara", sigData);
            }
          }
        }
      }
      else
      {
        if (sigAlg.equalsIgnoreCase("KCDSA1"))
        {
          if (hashalg.equalsIgnoreCase("HAS160"))
          {
            signResult = iniSig
                    .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA", sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = iniSig
                    .doVerify(key, tbsData, "SHA256withKCDSA", sigData);
          }
          else
          {
            throw new SignatureVerifyException(
                    "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
          }
        }
        else
        {
          signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg, "Lordara",
                  sigData);
        }
      }
      // A false result becomes an exception, so this method never returns false.
      if (signResult == false)
      {
        if (bundle == null)
        {
          errMSG = "[Web_5058] sg값 검증에 실패했습니다. ";
        }
        else
        {
          errMSG = getBundleString("Web_5058");
        }
        log("e", errMSG + " signature=[" + Hex.dumpHex(sigData) + "]"
                + ", sigalg=[" + sigAlg + "]" + ", hashalg=[" + hashalg + "]");

        throw new SignatureVerifyException("sg not correct");
      }
      return signResult;
    }catch (Exception e){
      // Every exception, including the SignatureVerifyException thrown inside the try, lands here
      // and is replaced by a new one after the failure is logged again.
      LogUtil.writeStackTrace(logger, e);
    }

    if (bundle == null)
    {
      errMSG = "[Web_5058] sg값 검증에 실패했습니다. ";
    }
    else
    {
      errMSG = getBundleString("Web_5058");
    }
    log("e", errMSG + " signature=[" + Hex.dumpHex(sigData) + "]" + ", sigalg=["
            + sigAlg + "]" + ", hashalg=[" + hashalg + "]");

    throw new SignatureVerifyException("sg not correct");

  }

  /**
   * Software-only check through iniSig, with sigAlg as the full algorithm name. It returns
   * normally only on a match. An unknown algorithm becomes "sigAlg not correct", and every other
   * failure, including a mismatch, becomes "sign not correct".
   */
  private void verifySignDataForIAIK(PublicKey key, byte[] tbsData,
                                      byte[] sigData, String sigAlg) throws SignatureVerifyException
  {
    boolean signResult = false;
    try
    {

      signResult = iniSig.doVerify(key, tbsData, sigAlg, sigData);
      if (signResult == false) throw new SignatureVerifyException(
              "sg not correct");
    }
    catch (NoSuchAlgorithmException e)
    {
      LogUtil.writeStackTrace(logger, e);
      throw new SignatureVerifyException("sigAlg not correct :[" + sigAlg
              + "], trace:[" + e.getMessage() + "]");
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      throw new SignatureVerifyException("sign not correct :[" + sigAlg
              + "], trace:[" + e.getMessage() + "]");
    }
  }

  public boolean getResponseBufferFlag()
  {
    // Reads the Boolean request attribute iniplugin_response_buffer; a missing request, a missing
    // value or a non-Boolean value gives false.
    if (this.request == null) return false;

    try
    {
      Boolean rb = (Boolean) this.request
              .getAttribute("iniplugin_response_buffer");
      if (rb != null && rb.booleanValue() == true) return true;
      else return false;
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      return false;
    }
  }

  public boolean getPartEncryptFlag()
  {
    // Same rules for the iniplugin_part_encrypt attribute.
    if (this.request == null) return false;

    try
    {
      Boolean pe = (Boolean) this.request
              .getAttribute("iniplugin_part_encrypt");
      if (pe != null && pe.booleanValue() == true) return true;
      else return false;
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      return false;
    }
  }

  private void printInfo(String str)
  {
    // Prints a banner naming str to both standard output and standard error.
    DateFormat myDate = new SimpleDateFormat("yyyy.MM.dd HH:mm ss:SS ");
    String viewDate = myDate.format(new Date());

    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append("##################################################\n");
    sb.append("####### INISAFEWeb with " + str + " #######\n");
    sb.append("          TIME : " + viewDate + "\n");
    sb.append("####### Copyright(c) 1997-2010 by  LORDARA #######\n");
    sb.append("##################################################\n");
    sb.append("\n");
    System.out.println(sb.toString());
    System.err.println(sb.toString());
  }

  /**
   * Picks a message for a failure trace. The first row wins where alg equals column one exactly
   * and trace contains column two. For example, "RSA" with a trace containing "Padding does not
   * match" gives the wrong-key message, and anything unmatched gives the no-description message.
   * trace must be non-null.
   */
  private String getErrorDescription(String alg, String trace)
  {
    String msg1 = null;
    String msg2 = null;
    String msg3 = null;
    if (bundle == null)
    {
      msg1 = "[Web_5059] 서버의 개인키와 인증서 쌍이 서로 맞지 않습니다.\n cert.js 와 개인키파일(예:priv.pk8.der.enc)을 확인하십시오.";
      msg2 = "[Web_5060] 복호화에 사용된 키가 잘못되었습니다.";
      msg3 = "[Web_5061] (오류 설명 없음)";
    }
    else
    {
      msg1 = getBundleString("Web_5059");
      msg2 = getBundleString("Web_5060");
      msg3 = getBundleString("Web_5061");
    }
    String[][] comment =
    { { "RSA", "EME_PKCS1v1_5Decode", msg1 },
            { "RSA", "Padding does not match", msg2 } };

    for (int i = 0; i < comment.length; i++)
    {
      if (comment[i][0].equals(alg) && trace.indexOf(comment[i][1]) >= 0)
        return comment[i][2];
    }
    return msg3;

  }

  /**
   * The E2E methods below delegate to e2eClass, which must be set before any of them is called.
   * The decrypt and decode calls also pass this instance's none_prikey and decrypt_sk.
   */
  public boolean isE2EMatch(){
    return e2eClass.isE2EMatch();
  }
  
  /**
   * sbV must be set before this is called.
   */
  public String failVerifyData()
  {
    return sbV.toString();
  }

  public boolean getExtE2Eenable()
  {
    return e2eClass.isExtE2Eenable();
  }

  public boolean isHSMCert(X509Certificate x509) throws INICoreException
  {
    return x509CertificateInfo.isHSMCert(x509);
  }

  public String decryptIssueSeed(String issueSeed) throws Exception
  {
    return e2eClass.decryptIssueSeed(issueSeed, none_prikey, decrypt_sk);
  }

  public String decryptIssueSeed() throws Exception
  {
    return e2eClass.decryptIssueSeed();
  }

  public String special_decode(String encData, boolean compare) throws Exception
  {
    return e2eClass.special_decode(encData, compare, none_prikey, decrypt_sk);
  }

  public String e2eDecrypt(String encData, boolean cmpflag) throws Exception{
    return e2eClass.e2eDecrypt(encData, cmpflag);
  }
  
  public String cutEncData(String encData, int gubun) throws Exception
  {
    return e2eClass.cutEncData(encData, gubun);
  }

  public HashMap getE2Evalue(String hashdata, String delim)
  {
    return e2eClass.getE2Evalue(hashdata, delim);
  }

  public String get_E2E_Random()
  {
    return e2eClass.get_E2E_Random();
  }

  public String get_E2E_UniqueKey()
  {
    return e2eClass.get_E2E_UniqueKey();
  }

  public String get_E2E_IssueSeed()
  {
    return e2eClass.get_E2E_IssueSeed();
  }

  public String get_E2E_Version()
  {
    return e2eClass.get_E2E_Version();
  }

  public String getExtE2EDecode(String encData) throws Exception
  {
    return e2eClass.getExtE2EDecode(encData);
  }

  public String getE2EDecode(String encData) throws Exception
  {
    return e2eClass.getE2EDecode(encData);
  }

  /**
   * Decoding order is URL-decode, Base64-decode, SEED-decrypt with the key and IV kept in the
   * session, then Base64-encode the plain bytes. A null session or encVID, a missing key or IV, or
   * any exception gives null, and the last two also set LogMSG.
   */
  private byte[] decryptVID(HttpSession session, String encVID)
  {
    if (session == null || encVID == null)
      return null;
    else
    {
      try
      {
        byte[] key = (byte[]) session.getAttribute("vid_otp_key");
        byte[] iv = (byte[]) session.getAttribute("vid_otp_iv");

        if (key == null || iv == null)
        {
          if (bundle == null)
          {
            LogMSG ="[Web_5076] 본인확인 정보(VID)를 복호화 하기 위한 키가 세션에 존재하지 않습니다.";
          }
          else
          {
            LogMSG=getBundleString("Web_5076");
          }
          log("e", LogMSG);
          return null;
        }

        // The one-argument URLDecoder.decode and getBytes both use the platform default charset.
        byte[] msg = java.net.URLDecoder.decode(encVID).getBytes();
        byte[] enc = Base64Util.decode(msg);
        return Base64Util.encode(INICryptoHelper.seedDecrypt(key, iv, enc));
      }
      catch (Exception e)
      {
        if (bundle == null)
        {
          LogMSG="[Web_5077] 본인확인 정보를 복호화하는 도중 오류가 발생했습니다.";
        }
        else
        {
          LogMSG=getBundleString("Web_5077");
        }
        log("e", LogMSG);
        LogUtil.writeStackTrace(logger, e);
        return null;
      }
    }
  }


  /**
   * Writes to confProp, which setLicenseFile must have created first, and to a static field, so
   * the last call wins for every instance. null is logged and returns null without changing
   * either.
   */
  public String setPrivateKeyPassword(String pwd)
  {
    if(pwd == null){
      log("e","["+pwd+"] is null.");
      return null;
    }
    confProp.put("PrivateKeyPassword", pwd);
    UserInput_PrivateKeyPassword = pwd;
    return UserInput_PrivateKeyPassword;
  }


  /**
   * Same rules as setPrivateKeyPassword, for the PIN.
   */
  public String setPinNumber(String pinnum)
  {
    if(pinnum == null){
      log("e","["+pinnum+"] is null.");
      return null;
    }
    confProp.put("PinNum", pinnum);
    UserInput_PinNumber = pinnum;
    return UserInput_PinNumber;
  }


  /**
   * Returns the stored ClientRandom||ServerRandom bytes decoded with the platform default charset,
   * or null if they were never set.
   */
  public String getHandShakeRandom()
  {
    if (this.ClientRNServerR == null)
    {
      if (bundle == null)
      {
        LogMSG = "[Web_5078] 상호 연동을 위한 랜덤 값이 존재하지 않습니다.";
      }
      else
      {
        LogMSG=getBundleString("Web_5078");
      }
      log("d", LogMSG + " ClientRandom||ServerRandom=["
              + this.ClientRNServerR + "]");
      return null;
    }
    else
    {
      String str_ClientRNServerR = new String(this.ClientRNServerR);
      return str_ClientRNServerR;
    }
  }


  /**
   * The result has key's length, and security must be at least that long or an
   * ArrayIndexOutOfBoundsException is thrown. For example, key {0x0F, 0xF0} with security {0xFF,
   * 0xFF} gives {0xF0, 0x0F}.
   */
  public byte[] XOR(byte[] key, byte[] security)
  {

    byte result[] = new byte[key.length];

    for (int i = 0; i < key.length; i++)
    {
      result[i] = (byte) (key[i] ^ security[i]);
    }

    return result;
  }
  
  public void setLogMsgLanguage(String lang)
  {
    // loadServer replaces LogMsgLang from LogMsgLanguage, so a value set here lasts only until the
    // next load.
    this.LogMsgLang = lang;
  }


  public void setLogMsgLanguageEncoding(String encoding){
    // Static, so it changes message decoding for every instance; loadServer also reassigns it.
    LogMsgLanguageEncoding = encoding;
  }

  /**
   * Takes the bundle text back to ISO-8859-1 bytes and decodes them again with
   * LogMsgLanguageEncoding. Returns null when no bundle is loaded or the encoding is unsupported.
   */
  public static String getBundleString(String key)
  {
    String msg = null;
    try
    {
      if (bundle != null)
      {
        msg = new String(bundle.getString(key).getBytes("8859_1"),
                LogMsgLanguageEncoding);
      }
      else
      {
        logger.error ("bundle object is null");
      }
    } catch (UnsupportedEncodingException e)
    {
      logger.error("bundle을 이용해서 로그 메시지를 읽는 중 오류가 발생했습니다.");
      e.printStackTrace();
    }
    return msg;
  }

  /**
   * Replaces confProp with a fresh one and drops any earlier settings, so it must be called before
   * the setters that write to confProp.
   */
  public void setLicenseFile(String license)
  {
    confProp = new Properties();
    confProp.put("LicenseKeyPath", license);
  }

  public void setLicenseStream(InputStream license) {
    // Unlike setLicenseFile, this keeps confProp and leaves LicenseKeyPath untouched.
    LicenseKeyStream = license;
  }

  public void setCryptoChangeMode(String mode)
  {
    // Setters like this write into confProp and so need setLicenseFile first when no Properties
    // was given; the values take effect at the next loadServer.
    confProp.put("CryptoChangeMode", mode);
  }

  public void setINISAFEWebnForceMode(String mode)
  {
    confProp.put("INISAFEWebnForceMode", mode);
  }

  public void setSymmetricHSM(String mode)
  {
    confProp.put("SymmetricHSMMode", mode);
  }

  public void setSignatureHSM(String mode)
  {
    confProp.put("SignatureHSMMode", mode);
  }

  public void setPrivateKeyFile(String file)
  {
    confProp.put("PrivateKeyFile", file);
  }

  public void setPrivateKeyBin(byte[] key)
  {
    // Stored in a field, not in confProp, so setLicenseFile does not clear it.
    PrivateKeyBin = key;
  }

  public void setPrivateKeyPasswordEncrypt(String mode)
  {
    confProp.put("PrivateKeyPasswordEnc", mode);
  }

  public void setSessionKeyEncryptAlgorithm(String alg)
  {
    confProp.put("SessionKeyEncryptAlg", alg);
  }

  public void setVerifyDataEncryptAlgorithm(String alg)
  {
    confProp.put("VerifyDataEncryptAlg", alg);
  }

  public void setDataEncryptAlgorithm(String alg)
  {
    confProp.put("DataEncryptAlg", alg);
  }

  /**
   * num must parse as an int, and CA must hold at least that many entries. Keys are 1-based: num
   * "2" stores CA[0] as CACert.1 and CA[1] as CACert.2.
   */
  public void setCACert(String num, String[] CA)
  {
    confProp.put("CACertNum", num);

    for (int i = 0; i < Integer.parseInt(num); i++)
    {
      confProp.put("CACert." + (i + 1), CA[i]);
    }
  }

  /**
   * Only records the count and resets CACert to an empty table. No certificate entries are
   * written.
   */
  public void setCANum(String num)
  {
    CACert = new Hashtable();
    confProp.put("CACertNum", num);

  }
	
	// Stores the CA certificate under the key "CACert.<num+1>"
	public void setCACertN(int num, byte[] CA){
		// setCANum must run first, since it creates the table; num counts from 0, so num 0 is
		// stored as CACert.1.
		CACert.put("CACert."+(num+1), CA);
	}

	public void setHttpSessionFlag(String  httpSessionFlag){
		confProp.put("HttpSessionFlag", httpSessionFlag);
	}
	
	public void setTimpDifference(String timeDifference){
		// Stored as text; loadServer parses it into a Long of milliseconds.
		confProp.put("TimeDifference",timeDifference);
	}
	
	public void setReplayAttackCheck(String replayattackCHECK){
		confProp.put("ReplayAttackCheck",replayattackCHECK);
	}
	
	public void setReplayAttackAllow(String replayattackAllow){
		confProp.put("ReplayAttackAllow",replayattackAllow);
	}

	public void setNotBeforeTime(String notbeforetime){
		// Seconds of grace before notBefore; loadServer parses it into a Long.
		confProp.put("NotBeforeTime", notbeforetime);
	}

	public void setINIplugin_JS(String INIplugin){
		confProp.put("INIplugin.js",INIplugin);
	}
	
	public void setEncodingFlag(String encodingflag){
		confProp.put("EncodingFlag",encodingflag);
	}
	
	public void setEncoding(String encoding){
		confProp.put("Encoding",encoding);
	}
	
	public void setEncodingTo(String encoding){
		confProp.put("EncodingTo",encoding);
	}
	
	public void setNullChar(String nullchar){
		confProp.put("NullChar",nullchar);
	}
	
	public void setNewLineMode(String newlineMode){
		confProp.put("NewLineMode",newlineMode);
	}

	public void setNcipherMode(String slotNum, String libName, String PinNum){
		// Stores the HSM slot, library and PIN used when INISAFEWebnForceMode is "1".
		confProp.put("SlotNum",slotNum);
		confProp.put("LibName", libName);
		confProp.put("PinNum",PinNum);
	}
		
	public void setIsCoreLog(String isCoreLog){
		confProp.put("isCoreLog", isCoreLog);
	}
	
	public void setINISAFEPaccelMode(String ip, String port, String user, String password, 
									 String key_id, String encrypt_mode, String HSMBackupMode){

		// Stores a single ip:port address; loadServer splits Paccel_Address on ",", so several
		// servers need a comma-joined value, which this setter does not build.
		confProp.put("Paccel_Address", ip + ":" + port);
		confProp.put("Paccel_User", user);
		confProp.put("Paccel_Password", password);
		confProp.put("Paccel_KeyID", key_id);
		confProp.put("Paccel_EncryptMode", encrypt_mode);
		confProp.put("HSMBackupMode", HSMBackupMode);
	}
	
	public void setCertValidateMode(String mode) {
		// Rfc3280Mode "1" switches checkClientCert to full path validation.
		confProp.put("Rfc3280Mode", mode);
	}
	
	public void setCertValidateValue(String path,String category) {
		confProp.put("CertValidatorPropertiesPath", path);
		confProp.put("CertValidatorCategory", category);
	}
	
	public void setExtE2EEnable(String e2eenable) {
		confProp.put("ExtE2Eenable", e2eenable);
	}
	
	public void setE2EProtocolVersion(String version) {
		confProp.put("E2EProtocolVersion", version);
	}
	
	public void setExtE2EVerify(String verify) {
		confProp.put("ExtE2EVerify", verify);
	}
	
	public void setE2EIssueSeedFieldName(String name) {
		confProp.put("E2EIssueSeedFieldName", name);
	}
	
	public void setCustomCode(String code) {
		confProp.put("CustomCode", code);
	}
	
	public void setPartnerCode(String code) {
		confProp.put("PartnerCode", code);
	}
	
	public void setE2EBitFlag(String flag) {
		confProp.put("E2EBitFlag", flag);
	}
	
	public void setExtE2EPrefix(String tag) {
		confProp.put("ExtE2EPrefix", tag);
	}

	public void setE2EReplacePrefix(String tag) {
		confProp.put("E2EReplacePrefix", tag);
	}

	public void setMatchItemFieldName(String tag) {
		confProp.put("MatchItemFieldName", tag);
	}

	public void setE2ELog(String state, String log) {
		confProp.put("e2e_loglevel", state);
		confProp.put("e2e_log", log);
	}
	
	public void setExtE2ETag(String tag) {
		confProp.put("ExtE2ETag", tag);
	}
	
	public void setE2ETag(String tag) {
		confProp.put("E2ETag", tag);
	}
	
	public void setE2EIssueSeedTag(String tag) {
		confProp.put("E2EIssueSeedTag", tag);
	}
	
	public void setNameUrlDecodig(String mode) {
		confProp.put("nameUrlDecoding", mode);
	}
	
	public void setLogger(String mode, String logPath){
		
		// Writes logger settings into confProp and applies them at once, with a daily rolling file
		// at logPath.
		confProp.setProperty("inilog4j.logger.com.lordara.iniplugin", mode+",rolling");
		confProp.setProperty("inilog4j.appender.rolling", "com.lordara.inibase.logger.DailyRollingFileAppender");
		confProp.setProperty("inilog4j.appender.rolling.layout", "com.lordara.inibase.logger.PatternLayout");
		confProp.setProperty("inilog4j.appender.rolling.layout.ConversionPattern", "[%d{ABSOLUTE} %p] %c(%t:%L) -%m%n");
		confProp.setProperty("inilog4j.appender.rolling.DatePattern", "'.'yyyy-MM-dd");
		confProp.setProperty("inilog4j.appender.rolling.Append", "true");
		confProp.setProperty("inilog4j.appender.rolling.File", logPath);
		PropertyConfigurator.configure(confProp);
		
	}
	
	// Reapplies the log configuration only when the configuration file has changed
	private void settingLogProperties() {
		
		// Only a configuration path naming a regular file can trigger reconfiguration; Properties
		// supplied directly never do. propertyModify is static, so one reapply per file change
		// serves all instances.
		if(confPath != null) {
			File file = new File(confPath);
			if(file.isFile()) {
				long nowTime = file.lastModified();
				if(propertyModify < nowTime) {
					PropertyConfigurator.configure(confProp);
					System.out.println("Change Log Configuration...... ");
					propertyModify = nowTime;
				}
			}
		}
		
	}
	
	public void setOtherLogger(boolean isUse, String level, OutputStream out){
		// logs must be set before log is used with isUse true, since log calls it directly.
		isOtherLogUse = isUse;
		logs = new OtherLogUtil(level,out);
	}
	
	public void setSystemOut(boolean isOut){
		isSystemOut = isOut;
	}
	
	public void log(String level, String message, Throwable t){

		// OtherLogUtil wins over standard output, which wins over the class logger. On standard
		// output an unknown level prints as DEBUG, while the logger path drops it; t must be
		// non-null there because its message is printed.
		if(isOtherLogUse){
			logs.log(level,message,t);
		}else if(isSystemOut){
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
			String date = dateformat.format(new Date());
			if (level.equalsIgnoreCase("d"))
				level = "[DEBUG] ";
			else if (level.equalsIgnoreCase("e"))
				level = "[ERROR] ";
			else if (level.equalsIgnoreCase("i"))
				level = "[INFO] ";
			else if (level.equalsIgnoreCase("w"))
				level = "[WARN] ";
			else if (level.equalsIgnoreCase("v"))
				level = "[NOTICE] ";
			else
				level = "[DEBUG] ";
			System.out.println("["+date+"]"+level+message+" : "+ t.getMessage());
		}else{
			if(level.equals("d"))
				logger.debug(message,t);
			else if(level.equals("i"))
				logger.info(message,t);
			else if(level.equals("e"))
				logger.error(message,t);
			else if(level.equals("v"))
				logger.notice(message,t);
			else if(level.equals("w"))
				logger.warn(message,t);
		}
	}

	public void log(String level, String message){

		// Same routing as the three-argument version, without the throwable.
		if(isOtherLogUse){
			logs.log(level,message);
		}else if(isSystemOut){
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
			String date = dateformat.format(new Date());
			if (level.equalsIgnoreCase("d"))
				level = "[DEBUG] ";
			else if (level.equalsIgnoreCase("e"))
				level = "[ERROR] ";
			else if (level.equalsIgnoreCase("i"))
				level = "[INFO] ";
			else if (level.equalsIgnoreCase("w"))
				level = "[WARN] ";
			else if (level.equalsIgnoreCase("v"))
				level = "[NOTICE] ";
			else
				level = "[DEBUG] ";
			System.out.println("["+date+"]"+level+message);
		}else{
			if(level.equals("d"))
				logger.debug(message);
			else if(level.equals("i"))
				logger.info(message);
			else if(level.equals("e"))
				logger.error(message);
			else if(level.equals("v"))
				logger.notice(message);
			else if(level.equals("w"))
				logger.warn(message);
		}
	}


	// First 16 bytes of the digest become the session key, the last 16 the IV
	private byte[] generateSecretKeyClientToServer(byte[] encedRnd,String host) 
	{
		// The SHA256 digest of the secret has 32 bytes: bytes 0 to 15 become the session key and
		// bytes 16 to 31 the IV. IV_SPEC is replaced as a side effect, so later symmetric calls
		// use this IV. A digest failure returns null.
		byte[] hashpms = new byte[32]; 
		byte[] sk = new byte[16];
		iv_by_pms = new byte[16];

		try
		{
			hashpms = md.doDigest(encedRnd, host);
		} 
		catch (Exception e) 
		{
			log("e", "generateSecretKeyClientToServer hash = ["+host+"]");
			e.printStackTrace();
			return null;
		}
		
		System.arraycopy(hashpms,0,sk,0,16);
		
		System.arraycopy(hashpms,16,iv_by_pms,0,16);
		log("d", "iv = ["+Hex.dumpHex(iv_by_pms)+"]");
		
		IV_SPEC = new byte[16];
		System.arraycopy(iv_by_pms,0,IV_SPEC,0,16);
		log("d", "IV_SPEC = ["+Hex.dumpHex(IV_SPEC)+"]");
		
		return sk;
	}

	// Like generateSecretKeyClientToServer, but digests the inverted seed and returns the key Base64-encoded
	private byte[] generateSecretKeyServerToClient(byte[] encedRnd,String host) 
	{

		// encedRnd must hold at least 64 bytes; each of the first 64 is inverted (0x0F becomes
		// 0xF0) before hashing, so this key differs from the client-to-server key derived from the
		// same bytes.
		byte[] hashpms = new byte[32]; 
		byte[] sk = new byte[16];
		iv_by_pms = new byte[16];
		byte[] encedRnd_xor = new byte[64];

		for(int i = 0; i < 64; i++) //xor
		{
			encedRnd_xor[i] = (byte) (encedRnd[i] ^ 0xff);
		}

		try 
		{
			hashpms = md.doDigest(encedRnd_xor, host);
		} 
		catch (Exception e) {e.printStackTrace();}

		System.arraycopy(hashpms,0,sk,0,16);
		
		System.arraycopy(hashpms,16,iv_by_pms,0,16);
		log("d", "iv = ["+Hex.dumpHex(iv_by_pms)+"]");
		
		IV_SPEC = new byte[16];
		System.arraycopy(iv_by_pms,0,IV_SPEC,0,16);
		log("d", "IV_SPEC = ["+Hex.dumpHex(IV_SPEC)+"]");

		try {
			// Returned as Base64 text because Encrypt Base64-decodes its key material.
			sk = Base64Util.encode(sk);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sk;
	}

}
