package com.lordara.iniplugin;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.util.ReadKeyBlob;
import com.lordara.license.LicenseManager;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds the server-side configuration and keys. LicenseKeyStream and logger are transient and are
 * not kept through serialization. The static fields are shared by all instances.
 */
public class IniPlugin implements Serializable {

    // Properties
    private Properties confProp;

    /**
     * Fields like these hold property key names. The setting values themselves live in confProp.
     */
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

    private String CACERT_NUM = "CACertNum";
    private String CACERT = "CACert";
    private Hashtable CACert = null;

    private String CRL_NAME = "CRLname";
    private String CRL_NUM = "CRLNum";

    private String LOG_FILE = "logfile";
    private String LOG_LEVEL = "LogLevel";

    private String ENCODING_FLAG = "EncodingFlag";
    private String ENCODING = "Encoding";
    private String ENCODING_TO = "EncodingTo";

    private String NOTBEFORE_TIME = "NotBeforeTime";
    private String NOTAFTER_TIME = "NotAfterTime";

    private String NAMEURLDECODING_FLAG = "nameUrlDecoding";

    //	License 
    private String LicenseKeyPath = null;
    private transient InputStream LicenseKeyStream = null;

    private String ISSERVER_SIGNING = "IsServerSigning";
    private String SIGNPRIVATEKEY_FILE = "SignPrivateKeyFile";
    private String SIGNPRIVATEKEY_PASSWORD = "SignPrivateKeyPassword";

    /**
     * Keys under which loadServer stores loaded objects back into confProp.
     */
    private String SERVER_PRIVATEKEY = "Server_PrivateKey";
    private String SERVER_CERTIFICATE = "Server_Certificate";
    private String SERVER_CRL = "Server_Crl";
    private String SERVER_SIGN_PRIVATEKEY = "Server_sign_privatekey";

    // 0: normal mode, 1: nForce mode, 2: INISAFE Paccel mode
    private String INISAFEWebnForceMode = "0";
    private String PRIVATEKEY_PASSWORD_ENC = "PrivateKeyPasswordEnc";
    /**
     * Used only when PrivateKeyPasswordEnc or PinNumType is "2". Being static, these must be set
     * before loadServer runs.
     */
    private static String UserInput_PrivateKeyPassword;
    private static String UserInput_PinNumber;
    private String ISCORELOG = "isCoreLog";

    private static String ENCRYPE_BASE64_FLAG;

    // values used to disguise the private key and its password in memory
    private byte[] nonce_password = null;
    /**
     * Random bytes as long as the private key's encoding. They are needed to unmask the key stored
     * under Server_PrivateKey.
     */
    private byte[] none_prikey = null;
    private boolean SECURE_MODE = false;
    private byte[] xor_password = null;

    private static transient Logger logger;

    // nForce settings
    private String SLOTNUM = null;
    private String LIBNAME = null;
    private String PINNUM = null;

    // INISAFE Paccel settings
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
    private static String SignatureHSMMode ;

    private static ResourceBundle bundle;

    public String LogMsgLang = null;
    public static String LogMsgLanguageEncoding;
    private String HSMBackupMode = "0";

    private static transient INISAFEPaccelClient paccel;

    public String LogMSG = null;

    /**
     * Reads the server settings, verifies the license, and loads the private key according to the
     * mode. It then loads the CA certificates, the CRLs and the optional signing key. Parsed
     * values and loaded objects are stored back into the given confProp, which is the object
     * returned.
     */
    private Properties loadServer(Properties confProp) throws AbnormalPropertyFileException, CACertFileIOException, CACertFileNotFoundException, CACertFileParseException, CRLFileIOException, CRLFileNotFoundException, CRLFileParseException, LongParseException, PrivateKeyDecryptException, PrivateKeyFileIOException, PrivateKeyFileNotFoundException, PropertyFileParseException, PropertyNotFoundException, NFastException, LicenseException {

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
        String[] crlName = null;

        String privateKeyFile = null;
        String privateKeyPassword = null;

        String install_js_path = null;
        String cert_js_path = null;
        String iniplugin_js_path = null;
        String noframe_js_path = null;

        String caCertNum = null;
        String[] caCert = null;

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

        IniPluginLog iniPluginLog = null;

        // nForce settings
        String nCipher = null;
        String slotNum = null;
        String libName = null;
        String pinNum = null;

        String pinNumtype = null;
        String keyLabelName = null;

        String PrivateKeyPasswordEnc = null;
        String CryptoChangeMode = null;
        String signatureHashalg = null;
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

            if (!INISAFEWebnForceMode.equals("1")) {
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
            String tmp = confProp.getProperty(Paccel_Address_Key);
            if (tmp != null) {
                // Addresses are split on "," without trimming, so "a, b" gives "a" and " b".
                Paccel_Address = tmp.split(",");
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
                    byte[] disguisekey = null;
                    disguisekey = XOR(none_prikey, privateKey.getEncoded());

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
                        byte[] disguisekey = null;
                        disguisekey = XOR(none_prikey, privateKey.getEncoded());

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
                        byte[] disguisekey = null;
                        disguisekey = XOR(none_prikey, privateKey.getEncoded());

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

}
