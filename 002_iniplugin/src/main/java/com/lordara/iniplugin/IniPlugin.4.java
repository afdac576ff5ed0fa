package com.lordara.iniplugin;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.SecureHttpServletResponse_WebLogic;

public class IniPlugin implements Serializable {

    private transient HttpServletRequest request = null; // --- (request)

    private transient HttpServletResponse response = null; // --- (response)

    private String confPath; //--- properties path

    private Properties confProp; // --- server properties object

    private String iniPluginData; // --- client data

    private String fileData; // --- client file data

    private String clientNonceValue = null;

    private Properties clientProp; // --- client properties object

    private long startTime; // --- start time

    private long endTime;

    private String newAlg; //---add for multiAlg

    private byte[] decrypt_sk; //---add for multiAlg

    private static Properties serverWH = null;

    private String DATAENCRYPT_ALG = "DataEncryptAlg";

    private String NULL_CHAR = "NullChar";
    private String LOG_LEVEL = "LogLevel";

    private String ENCSTART_TAG = "EncStartTag";
    private String ENCEND_TAG = "EncEndTag";

    private String INIPLUGINDATA = "INIpluginData";
    private String FILEDATA = "filedata";

    private String FORMDATA = "formdata";
    private String VF = "vf";
    private String SG = "sg";
    private String IVER = "iver";

    private String NOTPARSED_DATA = "NotParsed_Data";
    private String CLIENT_SESSIONKEY = "client_sessionkey";
    private String CLIENT_CERT = "client_cert";

    private transient PrintWriter servletOut = null;
    private boolean jsHeaderFlag = true;

    private boolean blockFlag = false;
    private String blockString = "";

    public boolean deflater = false;
    private String nullCharMode = null;
    private String null_char = null;

    private transient com.lordara.core.crypto.INICipher iniCipher = null;
    private transient com.lordara.core.crypto.INISignature iniSig = null;
    private String vf_str = null;
    private String iver_str = null;
    private byte nonce_secretkey[] = null;
    private boolean SECURE_MODE = false;
    private static transient com.lordara.inibase.logger.Logger logger = null;

    private static ResourceBundle bundle;

    public String LogMSG = null;

    private transient com.lordara.core.crypto.INIMessageDigest md = null;
    private byte[] pms = null;

    private String AllgetReqParameterNames = "1";

    private transient com.lordara.iniplugin.IniSafeE2EClassLoader e2eClass = null;

    public HttpServletResponse getHttpServletResponse() {
        java.net.URL weblogicFamily = getClass().getResource("/weblogic/servlet/internal/ServletResponseImpl.class");
        HttpServletResponse iniHsr;

        if (weblogicFamily == null) {
            iniHsr = (HttpServletResponse) new SecureHttpServletResponse(this.response, this);
        } else {
            if (this.response instanceof weblogic.servlet.internal.ServletResponseImpl) { // weblogic
                iniHsr = (HttpServletResponse) new SecureHttpServletResponse_WebLogic(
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
                iniHsr = (HttpServletResponse) new SecureHttpServletResponse(this.response, this);
            }
        }
        return iniHsr;
    }

    public HttpServletResponse getHttpServletResponse(boolean script) {
        java.net.URL weblogicFamily = getClass().getResource("/weblogic/servlet/internal/ServletResponseImpl.class");
        HttpServletResponse iniHsr;

        if (weblogicFamily == null) {
            iniHsr = (HttpServletResponse) new SecureHttpServletResponse(this.response, this, script);
        } else {
            if (this.response instanceof weblogic.servlet.internal.ServletResponseImpl) {
                iniHsr = (HttpServletResponse) new SecureHttpServletResponse_WebLogic(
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
                iniHsr = (HttpServletResponse) new SecureHttpServletResponse(this.response, this, script);
            }
        }
        return iniHsr;
    }

    public HttpServletRequest getHttpServletRequestWrapper() {
        IniHSRW iniHsrW = new IniHSRW(this.request, this);
        return iniHsrW;
    }

    public HttpServletRequest getHttpServletRequestWrapper(boolean originRequestNames) {
        IniHSRW iniHsrW = new IniHSRW(this.request, this, originRequestNames);
        return iniHsrW;
    }

    public HttpServletResponse getHttpServletResponseWrapper() {
        SecureHttpServletResponseW iniHsrW = new SecureHttpServletResponseW(this.response, this);
        return iniHsrW;
    }

    public HttpServletResponse getHttpServletResponseWrapper(boolean script) {
        SecureHttpServletResponseW iniHsrW = new SecureHttpServletResponseW(this.response, this, script);
        return iniHsrW;
    }

    public String getLogLevel() {
        String str = null;

        str = (String) confProp.get(LOG_LEVEL);

        return str;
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
        String str = null;
        str = (String) clientProp.get(NOTPARSED_DATA);

        if (remove_init == true) {
            StringBuffer sb = new StringBuffer();
            StringTokenizer sToken = new StringTokenizer(str, "&");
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

        return str;
    }

    public String getParameter(String paramName) {
        Object object = null;
        String value = null;
        Properties prop = null;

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
        Properties prop = null;
        String value = null;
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
        Object obj = null;
        obj = confProp.get(name);

        if (obj instanceof String) {
            return (String) confProp.get(name);
        } else {
            return String.valueOf(confProp.get(name));
        }
    }

    public Vector getProviders() {
        Vector vec = new Vector();
        java.security.Provider[] providers = java.security.Security.getProviders();

        for (int i = 0; i < providers.length; i++) {

            vec.addElement(providers[i].getName() + "=" + providers[i].getInfo());
        }
        return vec;
    }

    public String[] getServerNames() {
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

        log("i", " data  : " + data);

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
        Properties prop = null;
        java.io.File file = null;
        String str = null;
        startTime = System.currentTimeMillis();

        if (this.iniPluginData == null || this.iniPluginData.length() == 0) {
            this.iniPluginData = request.getParameter(INIPLUGINDATA);
        }

        if (request != null) {
            this.fileData = request.getParameter(FILEDATA);
        }

//    	Check Properties info

        if (confProp == null) {
            file = new java.io.File(confPath);
            if (!file.exists() || !file.canRead()) {
                System.out.println("[" + confPath + "]is not exist. ");
                throw new PropertyFileNotFoundException("[" + confPath + "]is not exist. ");
            }

            confProp = searchServer(confPath);
        } else {
            confProp = loadServer(confProp);
        }

        iniCipher = new com.lordara.core.crypto.INICipher();
        iniSig = new com.lordara.core.crypto.INISignature();
        md = new com.lordara.core.crypto.INIMessageDigest();

        if (this.iniPluginData == null || this.iniPluginData.length() == 0) {
            if (bundle == null) {
                LogMSG = "[Web_5009] INIpluginData가 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5009");
            }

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

        this.clientProp = this.parseIniPluginData(this.iniPluginData);

        log("d", "decrypt form data: " + (Properties) clientProp.get(FORMDATA));

        if (newAlg != null) {
            log("d", "multi alg : alg=[" + newAlg + " ]");
            byte[] byteSessionKey = null;
            byteSessionKey = this.parseSecretKey(newAlg, decrypt_sk).getEncoded();

            byteSessionKey = base64Encode(byteSessionKey);

            if (SECURE_MODE == true) {
                com.lordara.core.crypto.INISecureRandom sr = new com.lordara.core.crypto.INISecureRandom();
                try {
                    nonce_secretkey = sr.doSecureRandom(byteSessionKey.length);
                } catch (Exception e) {
                    LogUtil.writeStackTrace(logger, e);
                }
                byte disguise_seckey[] = null;
                disguise_seckey = XOR(nonce_secretkey, byteSessionKey);
                clientProp.put(CLIENT_SESSIONKEY, disguise_seckey);
            } else {
                clientProp.put(CLIENT_SESSIONKEY, byteSessionKey);
            }
        } else {
            newAlg = confProp.getProperty(DATAENCRYPT_ALG, "SEED/CBC/PKCS5Padding");
            if (newAlg != null) {
                newAlg = newAlg.trim();
            }
        }

        if (this.fileData != null && this.fileData.trim().length() > 0) {
            prop = this.parseFileData(this.fileData);
            clientProp.put(FILEDATA, prop);

            logger.debug("decrypt file data:" + this.makeClientFileData(prop));
        }

        str = (String) clientProp.get(this.VF);

        if (str == null) {
            if (bundle == null) {
                LogMSG = "[Web_5010] INIpluginData내에 vf값이 존재하지 않습니다.";
            } else {
                LogMSG = getBundleString("Web_5010");
            }

            throw new INIpluginDataAbnormalFormatException(LogMSG);
        }
        if (str.equals("1")) {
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

        AllgetReqParameterNames = confProp.getProperty("AllgetReqParameterNames", "1");
        log("d", "AllgetReqParameterNames:[" + AllgetReqParameterNames + "]");

        String iver = (String) clientProp.get(IVER);

        // vf "3" with a non-empty iver skips the timestamp check below
        if (str.equals("3") && !iver.equals("")) {
            ;
        } else {
            Properties pp = (Properties) clientProp.get(FORMDATA);

            // get newest __INIts__ value
            Object inits_obj;
            String inits = null;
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

            if (clientNonceValue != null) {
                inits = clientNonceValue;
            }

            log("d", "client inits time:[" + inits + "]");

            // ----------------------------------------------------------------------
            // CheckVerify Data vd 값을 얻지 못한 경우 시간 체크 하지 않는다.
            // ----------------------------------------------------------------------

            if (inits != null) {
                log("d", "[inits != null]");
                if (vdFlag) {
                    this.clientVdCheck(inits);
                }
            }

            endTime = System.currentTimeMillis();
            log("d", "IniPlugin.init end time:" + this.getElapseMin(this.startTime, this.endTime));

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
}
