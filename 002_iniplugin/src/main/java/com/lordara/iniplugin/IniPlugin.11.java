package com.lordara.iniplugin;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.SecretKey;

/**
 * The cipher and signature helpers are transient, so an instance restored by deserialization has
 * them null until they are set again.
 */
public class IniPlugin implements Serializable {

	private Properties confProp;

	private String iniPluginData;

	/**
	 * Shared by all instances: maps a configuration file path to its loaded Properties, filled by
	 * searchServer.
	 */
	private static Properties serverWH;

	private static String LM_TIME;

	/** Data Encryption Algorithm 설정 키 */
	private String DATAENCRYPT_ALG = "DataEncryptAlg";

	/** 이름 URL 디코딩 여부 설정 키 */
	private String NAMEURLDECODING_FLAG = "nameUrlDecoding";

	/** 암호화 및 복호화를 수행할 INISAFE CORE 클래스 */
	private transient INICipher iniCipher = null;

	/** 전자서명 검증을 수행할 INISAFE CORE 클래스 */
	private transient INISignature iniSig = null;

	private static transient Logger logger;

	/** 서명 검증 HSM 모드 ("1": nCipherKM, "2": INISAFE Paccel, 그 외: Lordara) */
	private static String SignatureHSMMode;

	/**
	 * When null, messages use the built-in text instead of getBundleString.
	 */
	private static ResourceBundle bundle;

	private static transient INISAFEPaccelClient paccel;
	
	/**
	 * Set by parseSecretKey to the fallback algorithm that produced the key. It keeps its previous
	 * value when the requested alg works.
	 */
	private String newAlg;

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
					sk = parseSecretKey(newAlg, bytes);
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
		StringTokenizer sToken2 = null;
		String key = null;
		String value = null;
		Object object = null;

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
			sToken2 = new StringTokenizer(sToken.nextToken(), delim2);

			if (nameurld.equals("0")) {
				key = sToken2.nextToken();
			} else if (nameurld.equals("1")) {
				key = urlDecode(sToken2.nextToken());
			}

			// Only the piece after the first delim2 is kept: "k=a=b" gives value "a", and "k"
			// alone gives "".
			if (sToken2.hasMoreTokens()) {
				value = sToken2.nextToken();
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

}
