package com.lordara.iniplugin;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.Serializable;
import java.security.Key;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IniPlugin implements java.io.Serializable{
	private transient HttpServletRequest request = null;
	private Properties confProp;
	private String newAlg;
	private byte[] decrypt_sk;

	// property Key 값 선언
	private String DATAENCRYPT_ALG = "DataEncryptAlg";
	private String TIME_DIFFERENCE = "TimeDifference";
	private String REPLAY_ATTACK_CHECK = "ReplayAttackCheck";
	private String REPLAY_ATTACK_ALLOW = "ReplayAttackAllow";
	private String NOTBEFORE_TIME = "NotBeforeTime";
	private String NOTAFTER_TIME = "NotAfterTime";
	// 인증서 경로검증을 CertValidator(RFC3280)로 처리하는 경우 "1".
	private String RFC3280MODE = "Rfc3280Mode";
	private String CERTVALIDATOR_PROPERTIES_PATH = "CertValidatorPropertiesPath";
	private String CERTVALIDATOR_CATEGORY = "CertValidatorCategory";
	private String SERVER_CERTIFICATE = "Server_Certificate";
	private String SERVER_CRL = "Server_Crl";
	private String INISAFEWebnForceMode = "0";

	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();
	private transient INICipher iniCipher = null;

	private boolean clientCert_ValidateResult = false;

	private transient static Logger logger;
	private static String SignatureHSMMode;

	private static ResourceBundle bundle;

	private String HSMBackupMode = "0";
	private static transient INISAFEPaccelClient paccel;

	public String LogMSG = null;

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
		String subjectDN = null;

		subjectDN = clientCert.getSubjectDN().toString();
		caCrl = (X509CRL[]) confProp.get(SERVER_CRL);

		// CRL 이 제공되는 경우에만 비교.
		if (caCrl != null) {
			for ( int i = 0, k = caCrl.length; i < k; i++) {
				crlDN = caCrl[i].getIssuerDN().toString();

				if (subjectDN.equals(crlDN)) {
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
		try {
			StringBuffer serverAlg = new StringBuffer();

			String clientAlg, clientMode, PADDING = "PKCS5Padding";
			String[] tmp = alg.split("-");
			clientAlg = tmp[0].toUpperCase();
			clientMode = tmp[1].toUpperCase();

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

		byte[] bytes2 = null;
		String comment = null;
		try {

			this.log("i",  "decryptByte data:" + Hex.dumpHex(bytes)
					+ ", alg:" + alg + ", key length:" + key.getEncoded().length);

			bytes2 = iniCipher.Symmetric_decrypt(key, IV_SPEC, alg, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.writeStackTrace(logger, e);
			String newAlg = null;
			SecretKey secretKey = null;

			// 설정된 대체 알고리즘(DataEncryptAlg.2, .3, ...)으로 차례로 재시도
			for ( int k = 2;; k++) {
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
					return decryptByte(bytes, newAlg, secretKey);
				} catch (Exception e2) {
					continue;
				}
			}
		}

		return bytes2;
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

		this.log("i",  "decryptByte: byte=[" + Hex.dumpHex(bytes)
				+ "], alg=[" + alg + "]"
				+ ", hashalg=[" + hashalg + "]"
				+ ", key length=[" + key.getEncoded().length + "]");

		byte[] bytes2 = null;

		try {
			if ((alg.equalsIgnoreCase("RSA15"))) {
				alg = "RSA/ECB/PKCS1Padding";
				bytes2 = iniCipher.Asymmetric_decrypt(key, alg, bytes);
			} else if (alg.equalsIgnoreCase("RSA20")) {
				alg = "RSA/ECB/OAEP20Padding";
				bytes2 = iniCipher.Asymmetric_decrypt(key, alg, hashalg, bytes);
			} else if (alg.equalsIgnoreCase("RSA21")) {
				alg = "RSA/ECB/OAEP21Padding";				
				bytes2 = iniCipher.Asymmetric_decrypt(key, alg, hashalg, bytes);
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
					secretKey = parseSecretKey(newAlg, decrypt_sk);
					this.newAlg = newAlg;
					return decryptByte(bytes, newAlg, secretKey);
				} catch (Exception e2) {
					LogUtil.writeStackTrace(logger, e);
					continue;
				}
			}
		}

		return bytes2;
	}
}
