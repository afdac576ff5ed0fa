package com.lordara.iniplugin.crl;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.FileHandler;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.util.TimeDateUtil;
import com.lordara.core.util.URLData;
import com.lordara.core.wrapper.cpv.HttpTransporter;
import com.lordara.core.x509.X509CRLInfo;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.iniplugin.crl.exception.CertificatePolicyException;
import com.lordara.iniplugin.crl.exception.LdapConnectException;
import com.lordara.iniplugin.crl.exception.LdapTimeOutException;
import com.lordara.iniplugin.crl.exception.LicenseException;
import com.lordara.iniplugin.crl.exception.ValidCANotFoundException;
import com.lordara.iniplugin.crl.util.PropertyReader;
import com.lordara.license.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 인증서가 폐지 목록(CRL)에 포함되어 있는지 여부를 판단하는 클래스.
 * CRL은 사용자 인증서의 CRL 배포지점(LDAP 또는 HTTP)에서 가져오며,
 * 설정에 따라 지정된 경로에 저장하여 다음 업데이트 날짜까지 재사용한다.
 */
public class CheckCRL {
    /**
     * LDAP 접속 유지 시간 설정  
     * 기본 2분
     */
    private int LDAP_TIMELIMIT = 2 * 60 * 1000;

    /**
     * Replaced by every isRevoked call, so getCRL returns the CRL behind the most recent check, or
     * null before any check has run.
     */
    private X509CRL x509Crl;

    /**
     * Set only by init(Properties); while null, isValid skips path validation and isRevoked always
     * checks the certificate's validity dates.
     */
    private Properties confProp;

    /**
     * Cache directory. It stays null unless saveCRL is "yes" and the path exists, is not a plain
     * file and is writable. Null means isRevoked downloads the CRL on every call and writes
     * nothing to disk.
     */
    private String crlDir;

    private TimeDateUtil timeCalc = new TimeDateUtil();

    /**
     * Maps each CA name token from caList to a Vector of its policy OID strings. While it is null,
     * isRevoked skips the OID comparison even when oidCheck is "true".
     */
    private Hashtable caTable;

    /**
     * Keys and tokens used by init and isRevoked. POLICY builds keys such as "CA1Policy.1" and
     * "CA1Policy.2", and CA_DELIM separates the names in caList.
     */
    private String SAVE_CRL = "saveCRL";
    private String CRL_DIR = "crlDir";
    private String TIME_LIMIT = "timeLimit";
    private String CA_LIST = "caList";
    private String YES = "yes";
    private String CHECK_VALIDITY = "checkValidity";
    private String POLICY = "Policy";
    private String CA_DELIM = ":";
    private String CHANGE_MODE = "CryptoChangeMode";
    /**
     * isRevoked runs the OID check only when this holds exactly "true" (case-sensitive); init sets
     * it to "false" when the key is absent.
     */
    String oidCheck = "";

    /**
     * Left null unless ContentTypeEnable is "yes"; while null, HTTP downloads use the transporter
     * constructor that takes no content type.
     */
    private String content_type = null;
    private String content_type_enable = null;
    private String ISCORELOG = "isCoreLog";
    private static Logger logger = null;

    /**
     * Static, so one failed "OK2048" verification in any instance's init clears it for every
     * instance; nothing in this class sets it back to true.
     */
    public static boolean check_2048 = true;

    /** 제품 버전 */
    private static final String PRODUCT_VERSION = "2.3.3";
    /** 제품 명 */
    private static final String PRODUCT_NAME = "INISAFE CertVerifier CRL";
    /** 저작권 정보 */
    private static final String LORDARA_INFO = "Copyright(c) 1997-2012 by EXAMPLECORP";
    /** 배포 날짜 */
    private static String PRODUCT_UPDATE_DATE = "2012/08/14";
    /** 현재 시간 */
    private static String PRODUCT_CUR_DATE = null;

    static {
    	// Runs once at class load. It checks the core library versions, records the load time and
    	// prints the banner. Problems only produce console messages; class loading still
    	// completes.
    	PRODUCT_CUR_DATE = null;
        logger = Logger.getLogger(CheckCRL.class);

        try {
            // Only the first three characters are parsed, so "4.0.1" becomes "4.0" and then 4.0F,
            // which meets the 4.0 threshold. A version string shorter than three characters or
            // non-numeric lands in the catch block below.
            float cryptoVer = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
            float pkiVer = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
            float coreVer = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
            if (cryptoVer < 4.0F || pkiVer < 1.1F || coreVer < 2.1F) {
                System.out.println("");
                System.out.println("[확인 사항]");
                System.out.println("INISAFE Crypto v4.0.0 이상을 적용하셔야 합니다.");
                System.out.println("INISAFE PKI v1.1.0 이상을 적용하셔야 합니다.");
                System.out.println("INISAFE Core v2.1.0 이상을 적용하셔야 합니다.");
                System.out.println("JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
                System.out.println("현재 INISAFE Crypto 버전: " + cryptoVer);
                System.out.println("현재 INISAFE PKI 버전: " + pkiVer);
                System.out.println("현재 INISAFE Core 버전: " + coreVer);
                System.out.println("");
            }
        } catch (Exception ex) {
            System.out.println("[확인 사항]");
            System.out.println("INISAFE Crypto, INISAFE PKI, INISAFE Core 모듈이 설치되었는지 확인하십시오.");
        }

        // The "current time" shown in the banner is the class load time, because it is captured
        // here once.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
        PRODUCT_CUR_DATE = format.format(new Date());
        versionInfo();
    }

    /**
     * Writes to standard output rather than the logger, so the banner appears even before logging
     * is configured.
     */
    protected static void versionInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        buf.append("\n#################################################");
        buf.append("\n#######      EXAMPLECORP Product Info      #######");
        buf.append("\n");
        buf.append("\n    Package Name : ").append(PRODUCT_NAME);
        buf.append("\n    Version Info : ").append(PRODUCT_VERSION + " " + "release");
        buf.append("\n    Update Date  : ").append(PRODUCT_UPDATE_DATE);
        buf.append("\n    Current Time : ").append(PRODUCT_CUR_DATE);
        buf.append("\n");
        buf.append("\n####### ").append(LORDARA_INFO).append(" #######");
        buf.append("\n##################################################");
        buf.append("\n\n");
        System.out.println(buf.toString());
    }

    /**
     * 생성자
     *
     */

    public CheckCRL() {
        // 기본설정으로 생성시
    }

    /**
     * 생성자
     * 
     * @param ca_name
     *            사용하지 않음
     */
    public CheckCRL(String ca_name) {
    }

    /**
     * 아무 동작도 하지 않는다.
     */
    public void init() {
    }

    /**
     * 주어진 경로의 설정 파일을 읽어 초기화한다.
     * 
     * @param propPath
     *            설정파일 절대경로
     * @throws IOException
     * @throws LicenseException
     */
    public void init(String propPath) throws IOException, LicenseException {
        // Errors while loading the file propagate as IOException before any license check or
        // setting is applied.
        PropertyReader pr = null;
        Properties prop = null;

        pr = new PropertyReader();
        prop = pr.loadProperty(propPath);

        init(prop);
    }

    /**
     * 주어진 설정 값으로 라이센스를 검증하고 초기화한다.
     * 
     * @param prop
     * @throws LicenseException
     */
    public void init(Properties prop) throws LicenseException {
        // Logging is configured from the same properties before anything else, so the debug lines
        // below follow those settings.
        PropertyConfigurator.configure(prop);
        confProp = prop;

        if (confProp == null) {
            logger.error("설정파일 값이 존재하지 않습니다.");
        }

        String saveCRL = null;
        String crlDir = null;
        String timeLimit = null;
        String caList = null;
        File file = null;
        StringTokenizer st = null;
        Vector policyOids = null;
        String caName = null;
        String name = null;
        String value = null;
        String isChangeMode = null;

        logger.debug("CRL 설정파일 초기화 시작");

        int timeLimitMs = 0;

        // A missing or empty LicenseKeyPath throws before any other setting is read, so fields set
        // by an earlier init keep their values.
        String LicenseKeyPath = prop.getProperty("LicenseKeyPath");
        logger.debug("LicenseKeyPath=[" + LicenseKeyPath + "]");

        if (LicenseKeyPath == null || LicenseKeyPath.equals("")) {
            logger.error("라이센스 파일이 존재하지 않습니다.");
            throw new LicenseException("라이센스 파일이 존재하지 않습니다.");
        }

        // 라이센스 체크
        try {
            // Failing this verification is not fatal; it only clears check_2048, and
            // initialization continues.
            LicenseManager.getVerifier(LicenseKeyPath , "OK2048").doVerify();
        } catch (Exception e) {
            check_2048 = false;
        }
        logger.debug("OK2048 : " + check_2048);

        // The product feature is verified first and the SDK feature is the fallback.
        // LicenseException is thrown only when both fail, and the stack trace logged is the one
        // from the first failure.
        try {
            LicenseManager.getVerifier(LicenseKeyPath , "INISAFECertVerifierCRL(J)").doVerify();
        } catch (Exception e) {
            try {
                LicenseManager.getVerifier(LicenseKeyPath , "INISAFECRLSDK(J)").doVerify();
            } catch (Exception ex) {
                logger.error("라이센스 파일 검증에 실패했습니다. license file=[" + LicenseKeyPath + "]");
                LogUtil.writeStackTrace(logger, e);
                throw new LicenseException("라이센스 파일 검증에 실패했습니다. license file=["
                        + LicenseKeyPath + "]");
            }
        }

        // Defaults to "true" and is compared case-insensitively. Any other value throws
        // IllegalArgumentException, which leaves the settings after this point unread. The chosen
        // mode is applied through a static call on the core library.
        isChangeMode = prop.getProperty(CHANGE_MODE, "true");
        logger.debug("isChangeMode=[" + isChangeMode + "]");
        if (isChangeMode.equalsIgnoreCase("true")) {
            INISAFECore.setChangeMode(true);
        } else if (isChangeMode.equalsIgnoreCase("false")) {
            INISAFECore.setChangeMode(false);
        } else {
            throw new IllegalArgumentException(CHANGE_MODE + "의 설정 값은 true/false를 사용하세요");
        }

        String isCoreLog = prop.getProperty(ISCORELOG, "false");
        logger.debug("isCoreLog=[" + isCoreLog + "]");

        // When enabled, the core library logs through this class's logger.
        if (isCoreLog.equalsIgnoreCase("true")) {
            INISAFECore.setCoreLogger(logger);
        }

        saveCRL = prop.getProperty(SAVE_CRL);
        logger.debug("saveCRL=[" + saveCRL + "]");

        crlDir = prop.getProperty(CRL_DIR);
        logger.debug("crlDir=[" + crlDir + "]");

        timeLimit = prop.getProperty(TIME_LIMIT);
        logger.debug("timeLimit(인증 기관 LDAP Connection TimeLimit)=[" + timeLimit + "]");

        caList = prop.getProperty(CA_LIST);
        logger.debug("caList=[" + caList + "]");

        oidCheck = prop.getProperty("oidCheck", "false");
        logger.debug("oidCheck=[" + oidCheck + "]");

        content_type_enable = prop.getProperty("ContentTypeEnable");
        logger.debug("ContentTypeEnable=[" + content_type_enable + "]");

        if (content_type_enable != null) {
            content_type_enable = content_type_enable.trim();
            if (content_type_enable.equalsIgnoreCase(YES)) {
                content_type = prop.getProperty("ContentType");
                if (content_type != null) {
                    content_type = content_type.trim();
                }
                logger.debug("CRL ContentType : [" + content_type + "]");
            }
        }

        // CRL 저장 경로 설정 및 확인
        if (saveCRL != null && crlDir != null) {
            saveCRL = saveCRL.trim();
            crlDir = crlDir.trim();

            if (saveCRL.equalsIgnoreCase(YES)) {

                file = new File(crlDir);

                if (!file.exists()) {
                    logger.debug("CRL 저장하기 위한 경로가 존재하지 않습니다. crlDir=[" + crlDir + "]");
                } else {

                    if (file.isFile()) {
                        logger.debug("CRL 저장경로가 존재합니다.: [" + crlDir + "]");
                    } else if (!file.canWrite()) {
                        logger.debug("CRL 저장하기 위한 경로에 파일을 Write할수 없습니다.: [" + crlDir + "]");
                    } else {
                        this.crlDir = crlDir;
                    }
                }
            }
        }

        // CRL 인증 기관 LDAP Server Connection TimeLimit 값 설정
        if (timeLimit != null) {
            timeLimit = timeLimit.trim();
            try {
                timeLimitMs = Integer.parseInt(timeLimit);

                if (timeLimitMs > 0) {
                    // 양수인 경우에만 설정파일의 값을 사용한다.
                    this.LDAP_TIMELIMIT = timeLimitMs;
                }
            } catch (Exception e) {
                LogUtil.writeStackTrace(logger, e);
            }
        }

        // CA별 인증서 정책 OID 목록 구성
        if (caList != null) {
            caList = caList.trim();
            st = new StringTokenizer(caList, CA_DELIM);
            caTable = new Hashtable();

            for (int i = 0, j = st.countTokens(); i < j; i++) {
                caName = st.nextToken();
                policyOids = new Vector();
                caTable.put(caName, policyOids);
                logger.debug("CA=[" + caName + "]");

                for (int k = 1;; k++) {
                    name = caName + POLICY + "." + k;
                    logger.debug("name >> " + name);
                    value = prop.getProperty(name);
                    logger.debug("value >> " + value);

                    if (value == null) {
                        break;
                    }
                    policyOids.addElement(value.trim());
                }
            }
        }

        logger.debug("CRL 설정파일 초기화 종료");
    }

    /**
     * 인증서 경로 검증 및 폐지 목록 검증 <br>
     * <br>
     * 검증 과정
     * <ol>
     * <li> 설정이 있으면 인증서 경로를 검증한다. {@link #validate(X509Certificate, Properties) validate()} </li>
     * <li> 폐지목록에 포함되었는지 확인한다. {@link #isRevoked(X509Certificate x509) isRevoked()} </li>
     * </ol>
     * 
     * @param x509
     *            체크하고자하는 인증서
     * @return 경로 검증에 성공하고 폐지되지 않았으면 true, 아니면 false
     * @throws IllegalArgumentException
     *             -
     * @throws LdapConnectException
     *             LDAP접속 오류
     * @throws LdapTimeOutException
     * @throws CertificateExpiredException
     *             사용기간 만료 예외처리
     * @throws CertificateNotYetValidException
     *             사용기간 전
     * @throws ValidCANotFoundException
     *             verify 실패
     * @throws CertificatePolicyException
     *             OID 검사 실패
     * @throws Exception
     *             -
     */
    public boolean isValid(X509Certificate x509) throws IllegalArgumentException,
            LdapConnectException, LdapTimeOutException, CertificateExpiredException,
            CertificateNotYetValidException, ValidCANotFoundException, CertificatePolicyException,
            Exception {
        // validate runs before isRevoked and throws on a failed path check, so revocation is not
        // checked in that case. Both results must be positive for true to be returned.
        boolean returnFlag = false;
        boolean isValid = false;

        if (confProp == null) {
            isValid = true;
        } else {
            isValid = validate(x509, confProp);
        }

        // 폐지목록파일 조회 isRevoked()=true이면 폐지된 것임.
        if (this.isRevoked(x509)) {
            returnFlag = false;
        } else {
            returnFlag = true;
        }

        if (isValid && returnFlag) {
            return true;
        } else {
            return false;
        }
    }

    public byte[] getCRLDataFromDP(String distPoint) {

        byte[] crlByte = null;
        HttpTransporter transporter = null;

        try {
            if (distPoint.indexOf("http://") > -1) {
                logger.debug("HTTP 통신 통해 CRL 데이터를 가져옵니다.");
                logger.debug("Crl format type CONTENTTYPE [" + content_type + "]");
                if (content_type != null) {
                    transporter = new HttpTransporter(distPoint, content_type);
                } else {
                    transporter = new HttpTransporter(distPoint);
                }
                crlByte = transporter.getCRL().getEncoded();

            } else {
                logger.debug("LDAP 통해서 CRL데이터를 가져옵니다.");
                crlByte = X509CRLInfo.getCRLByte(distPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("CRL데이터를 가져오는 중에 오류가 발생했습니다. " + e.toString());
            return null;
        }
        return crlByte;
    }

    /**
     * <p>
     * 대상 X.509v3 인증서가 폐지되었는지 조회한다.<br>
     * 설정 조건에 따라서 인증서의 유효기간과 인증서 정책 OID를 추가로 확인한다.
     * </p>
     * 
     * <br>
     * <b>처리과정</b><br>
     * 1. 설정파일 확인을 한다.<br>
     * 2. 사용자 인증서내의 CRL관련 정보를 읽습니다.<br>
     * 3. 저장된 CRL파일이 있으면 읽고, 비어 있거나 다음 업데이트 날짜가 지났으면 다시 가져옵니다.<br>
     * 4. CRL 배포지점으로부터 CRL정보를 추출합니다.<br>
     * 5. 인증서의 폐지유무를 조회합니다.<br>
     * 6. 리턴 결과를 설정합니다.<br>
     * 
     * @param x509
     *            체크하고자하는 사용자 인증서(X.509v3인증서)
     * @return 폐지된 인증서이면 true를 아니면 false
     * @throws IllegalArgumentException
     * @throws LdapConnectException
     *             LDAP Server로부터 접속 연결 실패
     * @throws LdapTimeOutException
     * @throws CertificateExpiredException
     *             인증기간 만료
     * @throws CertificateNotYetValidException
     *             인증기간의 유효성 검사
     * @throws ValidCANotFoundException
     *             CA 목록에 발급 CA가 없음, 또는 CRL 발급자가 인증서 발급자와 다름.
     * @throws CertificatePolicyException
     *             인증서 정책 OID가 목록에 없음.
     * @throws Exception
     *             기타 에러
     */
    public boolean isRevoked(X509Certificate x509) throws IllegalArgumentException,
            LdapConnectException, LdapTimeOutException, CertificateExpiredException,
            CertificateNotYetValidException, ValidCANotFoundException, CertificatePolicyException,
            Exception {

        // The steps run in order: optional date check, locating the CRL, load from cache or
        // download, issuer match, revocation lookup, then the optional policy OID check. A failure
        // in a later step throws even when the revocation result is already known.
        String distPoint = null;
        String oValue = null;
        String issuerDN = null;
        URLData urlData = null;
        String dn = null;
        String cpOid = null;
        byte[] crlByte = null;
        boolean returnFlag = false;
        long startTime = 0;
        long endTime = 0;
        Date nextUpdate = null;
        Date currentDate = null;
        File file = null;
        String str = null;
        Vector policyOids = null;
        Enumeration enu = null;
        boolean checkFlag = false;

        logger.debug("CheckCRL start");
        startTime = System.currentTimeMillis();

        if (confProp == null) {
            logger.error("설정파일 값이 존재하지 않습니다.");
        } else {
            logger.debug("설정파일 값이 존재합니다.");
        }

        if (confProp != null) {
            str = confProp.getProperty(CHECK_VALIDITY);
            logger.debug("checkValidity=[" + str + "]");
        }

        // 인증서의 유효성을 검증한다.
        if (str == null) {
            logger.debug("checkValidity값이 null 입니다.");
        } else {
            logger.debug("checkValidity값은[" + str + "]입니다.");
        }

        // Dates are checked when there is no config, no checkValidity key, or the value "yes". Any
        // other value, such as "no", skips the check. Expired or not-yet-valid certificates throw
        // here, before any CRL is fetched.
        if (confProp == null || str == null || str.trim().equalsIgnoreCase(YES)) {
            x509.checkValidity();
        }

        logger.debug("사용자 인증서로 부터 CRL 관련 정보를 얻습니다.");

        // The distribution point chooses where the CRL comes from. The issuer's O value and the
        // relative file name from the URL together form the cache path.
        distPoint = X509CRLInfo.getDistPoint(x509);
        issuerDN = x509.getIssuerDN().toString();
        oValue = getOValue(issuerDN);
        urlData = new URLData(distPoint);
        dn = urlData.getRelativeFile();

        logger.debug("distPoint: " + distPoint);
        logger.debug("issuerDN: " + issuerDN);
        logger.debug("issuerDN oValue: " + oValue);
        logger.debug("urlData: " + urlData);
        logger.debug("dn: " + dn);
        logger.debug("정상적으로 CRL 관련 정보를 얻어왔습니다.");

        // CRL 파일을 저장하지 않는 경우
        if (crlDir == null) {

            logger.debug("CRL 파일을 저장하지 않습니다.");
            crlByte = getCRLDataFromDP(distPoint);
            if (crlByte == null || crlByte.length == 0) {
                logger.warn("CRL데이터 읽어 오기를 재시도 합니다.");
                crlByte = getCRLDataFromDP(distPoint);
            }

            if (crlByte == null) {
                logger.error("CRL데이터를 정상적으로 읽어오지 못했습니다. CRLBytes = 0");
            } else {
                logger.debug("CRL데이터를 정상적으로 읽어왔습니다.CRL파일 크기=[" + crlByte.length + "]");
            }

            logger.debug("CRL 데이터를 X509CRL형식으로 변환합니다.");
            x509Crl = X509CRLInfo.parseCRL(crlByte);
            logger.debug("CRL 데이터를 X509CRL형식으로 변환되었습니다.");
        } // CRL 파일을 저장하는 경우
        else {

            logger.debug("CRL 파일을 [" + this.crlDir + "]경로에 저장합니다.");
            // The cache path is <crlDir>/<O value>/crl/<relative name>.crl, with each '?' replaced
            // by '-'. For example, O value "CA1" and relative name "x?y" give CA1/crl/x-y.crl.
            str = oValue + File.separator + "crl" + File.separator + dn + ".crl";

            if (str.indexOf("?") != -1) {
                str = StringUtil.replace(str, "?", "-");
            }

            logger.debug("저장될 CRL 파일 : " + str);
            file = new File(this.crlDir, str);

            // Canonical paths are compared so that a name whose ".." segments leave crlDir is
            // rejected before any file is read or written.
            if (!isInsideDir(new File(this.crlDir), file)) {
                logger.error("CRL 파일 경로가 CRL 저장 경로를 벗어납니다. : [" + str + "]");
                throw new IllegalArgumentException("CRL 파일 경로가 CRL 저장 경로를 벗어납니다. : ["
                        + str + "]");
            }

            // On a cache hit, the file is read first. An empty file is treated as damaged: the CRL
            // is downloaded again and written back before it is parsed.
            if (file.exists()) {
                logger.info("CRL 파일이 존재하는 경우.");
                str = file.getAbsolutePath();
                logger.debug("CRL 파일을 읽기 시작합니다.");
                crlByte = this.readFile(str);
                logger.debug("CRL 파일 크기 : " + crlByte.length);
                if (crlByte.length <= 0) { // CRL파일 이상
                    logger.warn("CRL데이터파일 사이즈가 '0' 입니다. CRL 데이터를 다시 읽어 옵니다. ");
                    crlByte = getCRLDataFromDP(distPoint);
                    if (crlByte == null || crlByte.length == 0) {
                        logger.warn("CRL데이터 읽어 오기를 재시도 합니다.");
                        crlByte = getCRLDataFromDP(distPoint);
                    }
                    if (crlByte == null) {
                        logger.error("CRL데이터를 정상적으로 읽어오지 못했습니다. CRLBytes = 0");
                    } else {
                        logger.debug("CRL데이터를 정상적으로 읽어왔습니다.CRL파일 크기=["
                                + crlByte.length
                                + "]");
                    }
                    logger.debug("file.getAbsolutePath()[" + file.getAbsolutePath() + "]");
                    String path = null;

                    // The relative part already had '?' replaced above, so this replacement
                    // changes only '?' characters that remain elsewhere in the absolute path.
                    if (file.getAbsolutePath().indexOf("?") != -1) {
                        path = StringUtil.replace(file.getAbsolutePath(), "?", "-");
                    } else {
                        path = file.getAbsolutePath();
                    }

                    this.saveFile(crlByte, path);
                    logger.debug("CRL 데이터를 정상적으로 저장했습니다. CRL저장경로=[" + path + "]");
                }

                // The cached or freshly fetched bytes are parsed so nextUpdate can be compared
                // with the current time. If nextUpdate was yesterday, the CRL is downloaded again
                // and overwritten; if it is tomorrow, the cached copy is used with no network
                // call.
                x509Crl = X509CRLInfo.parseCRL(crlByte);
                logger.debug("CRL파일 내용이 정상적으로  X509CRL 형식으로 변환 되었습니다.");
                nextUpdate = x509Crl.getNextUpdate();
                logger.debug("CRL파일 다음 업데이트 날짜 : " + nextUpdate.toString());
                currentDate = new Date();

                // CRL의 다음 업데이트 날짜가 현재보다 과거인 경우
                if (nextUpdate.compareTo(currentDate) < 0) {
                    // CRL 읽어 오기
                    crlByte = getCRLDataFromDP(distPoint);
                    if (crlByte == null || crlByte.length == 0) {
                        logger.warn("CRL데이터 읽어 오기를 재시도 합니다.");
                        crlByte = getCRLDataFromDP(distPoint);
                    }
                    if (crlByte == null) {
                        logger.error("CRL데이터를 정상적으로 읽어오지 못했습니다. CRLBytes = 0");
                    } else {
                        logger.debug("CRL데이터를 정상적으로 읽어왔습니다.CRL파일 크기=["
                                + crlByte.length
                                + "]");
                    }

                    this.saveFile(crlByte, file.getAbsolutePath());
                    logger.debug("CRL 데이터를 정상적으로 저장했습니다. CRL저장경로=[" + file.getAbsolutePath() + "]");

                    x509Crl = X509CRLInfo.parseCRL(crlByte);
                    logger.debug("CRL파일 내용이 정상적으로  X509CRL 형식으로 변환 되었습니다.");
                }
            } else {
                logger.debug("CRL 파일이 존재하지 않는 경우.");
                // 해당 경로에 디렉토리가 없을시 생성(ex 파일경로 - c:/temp/aa/bb) )
                logger.debug("file.getParent()[" + file.getParent() + "]");
                // On a cache miss, the directory chain, for example crlDir/CA1/crl, is created
                // before the first save; the boolean result of mkdirs is not checked.
                new File(file.getParent()).mkdirs();
                logger.debug("disPoint >> " + distPoint);
                crlByte = getCRLDataFromDP(distPoint);
                if (crlByte == null || crlByte.length == 0) {
                    logger.warn("CRL데이터 읽어 오기를 재시도 합니다.");
                    crlByte = getCRLDataFromDP(distPoint);
                }
                if (crlByte == null) {
                    logger.error("CRL데이터를 정상적으로 읽어오지 못했습니다. CRLBytes = 0");
                } else {
                    logger.debug("CRL데이터를 정상적으로 읽어왔습니다.CRL파일 크기=["
                            + crlByte.length
                            + "]");
                }

                logger.debug("file.getAbsolutePath()[" + file.getAbsolutePath() + "]");
                String path = null;

                if (file.getAbsolutePath().indexOf("?") != -1) {
                    path = StringUtil.replace(file.getAbsolutePath(), "?", "-");
                } else {
                    path = file.getAbsolutePath();
                }

                this.saveFile(crlByte, path);
                logger.debug("CRL 데이터를 정상적으로 저장했습니다. CRL저장경로=[" + path + "]");

                x509Crl = X509CRLInfo.parseCRL(crlByte);
                logger.debug("CRL파일 내용이 정상적으로  X509CRL 형식으로 변환 되었습니다.");
            }
        }

        logger.debug("인증서 상태를 조회합니다.");
        // CRL 발급자가 인증서 발급자와 같은지 확인
        if (!x509Crl.getIssuerX500Principal().equals(x509.getIssuerX500Principal())) {
            logger.error("CRL 발급자[" + x509Crl.getIssuerDN() + "]가 인증서 발급자[" + issuerDN + "]와 다릅니다.");
            throw new ValidCANotFoundException("CRL 발급자[" + x509Crl.getIssuerDN() + "]가 인증서 발급자["
                    + issuerDN + "]와 다릅니다.");
        }
        // 인증서가 폐지되었는지 확인, 즉 폐지목록 파일 조회
        returnFlag = x509Crl.isRevoked(x509);

        logger.debug("check CRL result: " + !returnFlag + ", Serial: "
                + x509.getSerialNumber().toString(16) + ", subjectDN: "
                + x509.getSubjectDN().toString() + ", IssuerDN: " + x509.getIssuerDN().toString()
                + ", LDAP Distribution Point: " + distPoint);

        logger.debug("인증서 상태 조회가 완료되었습니다.");
        logger.debug("OID 확인 여부 : " + oidCheck);

        //OID 확장 검증
        if (oidCheck == null || oidCheck.equals("true")) {
            logger.debug("인증서의 OID 검증을 시작합니다.");

            if (caTable != null) {
                oValue = replace(oValue, " ", "");
                logger.debug("oValue >> " + oValue);
                policyOids = (Vector) caTable.get(oValue);

                if (policyOids != null) {
                    for (int i = 0; i < policyOids.size(); i++) {
                        logger.debug(policyOids.elementAt(i));
                    }
                }

                logger.debug("getCertificatePolicy(x509); >> "
                        + x509CertificateInfo.getCertificatePolicy(x509));

                if (policyOids == null) {
                    logger.error("CA List 에 해당[" + oValue + "]의 CA가 존재하지 않습니다.");
                    throw new ValidCANotFoundException("CA List 에 해당[" + oValue
                            + "]의 CA가 존재하지 않습니다.");
                }

                cpOid = x509CertificateInfo.getCertificatePolicy(x509);
                enu = policyOids.elements();

                while (enu.hasMoreElements()) {
                    str = (String) enu.nextElement();

                    if (str.equals(cpOid)) {
                        checkFlag = true;
                        break;
                    }
                }

                if (!checkFlag) {
                    logger.error("["
                            + oValue
                            + "]의 Certificate Policy OID리스트에 ["
                            + cpOid
                            + "]값이 존재하지 않습니다.");
                    throw new CertificatePolicyException("["
                            + oValue
                            + "]의 Certificate Policy OID리스트에 ["
                            + cpOid
                            + "]값이 존재하지 않습니다.");
                }
            }
            logger.debug("OID 검증이 완료 되었습니다. OID Check Result =[" + checkFlag + "]");
        }

        // The elapsed time from the start of this call is logged in minutes through TimeDateUtil.
        endTime = System.currentTimeMillis();
        logger.debug("CRL 검증시 걸린 시간 : " + timeCalc.getElapseMin(startTime, endTime));

        return returnFlag;
    }

    /**
     * 현재 CheckCRL 에서 사용하고 있는 폐지목록 파일을 얻어오는 메소드, 사용자가 별달의 자료 처리를 할수 있도록 <br>
     * 하기 위해 제공한다.
     * 
     * @return CRL 을 X509CRL 형태로 리턴함.
     */
    public X509CRL getCRL() {
        // Returns the object parsed by the last isRevoked call rather than fetching anything.
        return this.x509Crl;
    }

    /**
     * 내용을 주어진 파일에 저장하는 메소드.
     * 
     * @param data
     *            CRL 정보를 담은 데이터
     * @param fileName
     *            저장할 동일한 이름의 파일이 존재할경우 새로 저장한 파일로 덮어쓰게 된다.
     * @throws IOException
     *             예외 발생
     * @throws Exception
     *             예외 발생
     */
    public void saveFile(byte[] data, String fileName) throws IOException, Exception {
        // Writing is delegated to FileHandler; as documented above, an existing file with the same
        // name is overwritten.
        FileHandler.writeFile(fileName, data);
    }

    /**
     * 주어진 파일의 위치에서 내용을 읽어오는 메소드.
     * 
     * @param fileName
     *            읽어 들이고자 하는 파일의 이름.
     * @return 설정값 은 DER Format 파일이 넘어와야 한다.(이진 값)
     * @throws IOException
     * @throws Exception
     */
    public byte[] readFile(String fileName) throws IOException, Exception {
        return FileHandler.readFile(fileName);
    }

    /**
     * 대상 파일이 기준 디렉토리 아래에 있는지 확인한다.
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links. A separator is added to the
        // base path so that /data/crl2/x is not accepted as being inside /data/crl.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    /**
     * issuerDN 받은 후 issuerDN에 대한 O= 값을 리턴한다.
     * 
     * @param dn
     *            해당 dn 값
     * @return O= 값, O= 가 없으면 빈 문자열
     */
    private String getOValue(String dn) {
        // Takes the text from the first "O=" up to the next comma, or to the end of the DN. For
        // example, "CN=a, O=Example CA, C=KR" gives "Example CA". A DN without "O=" gives an empty
        // string. The match is case-sensitive.
        logger.debug("인증서의 dn: " + dn);

        String o = "O=";
        String comma = ",";
        int startPos = 0;
        int endPos = 0;

        startPos = dn.indexOf(o);
        if (startPos == -1) {
            return "";
        }
        endPos = dn.indexOf(comma, startPos);
        if (endPos == -1) { // O= 가 마지막 항목인 경우
            endPos = dn.length();
        }

        return dn.substring(startPos + 2, endPos);
    }

    /**
     * 명령행에서 인증서 파일의 폐지 여부를 확인한다.
     * 
     * @param args
     *            -
     * @throws Exception
     *             -
     */
    public static void main(String[] args) throws Exception {
        // One to three arguments are accepted: the certificate file, an optional CRL output file,
        // and an optional property file; any other count prints usage and exits with status 0.
        if (args.length < 1 || args.length > 3) {
            System.out.println("Usage: java com.lordara.iniplugin3.util.CheckCRL cert_file");
            System.out
                    .println("Usage: java com.lordara.iniplugin3.util.CheckCRL cert_file crl_file");
            System.out.println("Usage: java com.lordara.iniplugin3.util.CheckCRL "
                    + "cert_file crl_file property_file");
            System.exit(0);
        }

        byte[] crlByte = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CertificateFactory cf = null;
        X509Certificate x509 = null;
        CheckCRL ccrl = null;
        X509CRL x509Crl = null;
        String distPoint = null;
        File file = null;
        boolean returnFlag = false;

        ccrl = new CheckCRL();

        // With a property file, init runs before the certificate is read, so the license and
        // settings are in place for the checks.
        if (args.length == 3) {
            ccrl.init(args[2]);
        }

        fis = new FileInputStream(args[0]);
        // The certificate is parsed with the security provider named here, which must already be
        // registered.
        cf = CertificateFactory.getInstance("X.509", "Lordara");
        x509 = (X509Certificate) cf.generateCertificate(fis);

        // With a second argument, the CRL for this certificate is downloaded and written to that
        // file, replacing any existing file. isValid does its own fetching, so this file serves
        // only as an export.
        if (args.length >= 2) {
            crlByte = X509CRLInfo.getCRLByte(x509);
            file = new File(args[1]);

            if (file.exists()) {
                file.delete();
            }

            fos = new FileOutputStream(file);
            fos.write(crlByte);
            fos.close();
        }

        if (args.length == 3) {
            ccrl.init(args[2]);
        }

        distPoint = X509CRLInfo.getDistPoint(x509);
        x509Crl = X509CRLInfo.getCRL(x509);
        // validate returns true or throws, so a false result here can only come from isRevoked;
        // printing "revoked" for false follows from that, and exceptions propagate out of main.
        returnFlag = ccrl.isValid(x509);
        System.out.println("Serial: " + x509.getSerialNumber().toString(16));
        System.out.println("SubjectDN: " + x509.getSubjectDN().toString());
        System.out.println("IssuerDN: " + x509.getIssuerDN().toString());
        System.out.println("DistPoint: " + distPoint);

        if (returnFlag) {
            System.out.println("##### valid #####");
        } else {
            System.out.println("##### revoked #####");
        }
    }

    /**
     *
     * <p>
     * CertValidator와 연동하는 method.
     * </p>
     *
     */
    public static boolean validate(X509Certificate x509, Properties prop)
            throws ValidCANotFoundException {
        // Only Rfc3280Mode equal to 1 calls the external validator, using the configured
        // properties path and category. Any other number returns true without validating, and a
        // non-numeric mode throws NumberFormatException outside the try block. Inside mode 1, both
        // a false result and any exception become ValidCANotFoundException.
        logger.debug("인증서 경로 검증(3280)을 수행합니다.");

        int Rfc3280Mode = 0;
        String CertValidatorPropertiesPath = null;
        String CertValidatorCategory = null;
        boolean result = false;

        if (CertValidatorCategory == null) {
            Rfc3280Mode = Integer.parseInt(prop.getProperty("Rfc3280Mode", "0"));
            CertValidatorPropertiesPath = (String) prop.get("CertValidatorPropertiesPath");
            CertValidatorCategory = (String) prop.get("CertValidatorCategory");
        }

        if (Rfc3280Mode == 1) {
            try {
                logger.debug("CertValidatorPropertiesPath["
                        + CertValidatorPropertiesPath
                        + "]");
                logger.debug("CertValidatorCategory[" + CertValidatorCategory + "]");
                result = x509CertificateInfo
                        .validate(x509, CertValidatorPropertiesPath, CertValidatorCategory);

                if (!result) {
                    throw new Exception();
                }
                return result;
            } catch (Exception e) {
                logger.error("인증서 경로 검증에 실패했습니다.");
                LogUtil.writeStackTrace(logger, e);
                throw new ValidCANotFoundException(" 인증서 경로 검증에 실패했습니다." + e.toString());
            }
        }
        return true; // Rfc3280 사용 안하면 무조건 true
    }

    /**
     * String replace method.
     * 
     * @param body
     *            : default string.
     * @param from
     *            : before string.
     * @param to
     *            : after string.
     * @return String.
     */
    public static String replace(String body, String from, String to) {
        // Null or blank bodies, and a null from or to value, return the body unchanged. Each pass
        // rebuilds the string and searches again from its start. For example, replace("Example
        // CA", " ", "") gives "ExampleCA", which is how isRevoked forms the caTable key.
        String strBody = body;

        if (strBody == null || strBody.trim().equals("")) {
            return body;
        }

        if (from == null || to == null) {
            return body;
        }

        String head = "";
        String tail = "";
        int fromLength = from.length();
        int idxStart = strBody.indexOf(from);
        int idxEnd = idxStart + fromLength;

        while (idxStart != -1) {
            head = strBody.substring(0, idxStart);
            tail = strBody.substring(idxEnd);
            strBody = head + to + tail;
            idxStart = strBody.indexOf(from);
            idxEnd = idxStart + fromLength;
        }
        return strBody;
    }
}
