package com.lordara.iniplugin;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.inibase.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.SecretKey;

/**
 * 데이타 암복호화를 위한 클래스
 */
public class IniPlugin implements Serializable {

	/** 설정 파일에서 읽은 프러퍼티들 */
	private Properties confProp;

	/** 대체 알고리즘 시도 시 사용된 대칭키 알고리즘 */
	private String newAlg;

	/** 세션키 */
	private byte[] decrypt_sk;

	/** 암복호화 설정 프러퍼티 키값 - 암/복호화 알고리즘 */
	private String DATAENCRYPT_ALG = "DataEncryptAlg";
	/** 암복호화 설정 프러퍼티 키값 - 인코딩 여부(0:사용안함, 그 외:사용) */
	private String ENCODING_FLAG = "EncodingFlag";
	/** 암복호화 설정 프러퍼티 키값 - 서버 문자열 인코딩 */
	private String ENCODING = "Encoding";
	/** 암복호화 설정 프러퍼티 키값 - 클라이언트 문자열 인코딩 */
	private String ENCODING_TO = "EncodingTo";
	/** 암호화 사용시 IV로 사용될 Spec 값 */
	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();

	/** 인증서 시작 문자열 */
	private String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
	/** 인증서 메시지 종료 문자열 */
	private String END_CERTIFICATE = "-----END CERTIFICATE-----";

	/** Cipher 클래스 */
	private transient INICipher iniCipher = null;

	/** 메시지 로그 처리를 위한 클래스 */
	private static transient Logger logger;

	/** 로그출력을 위한 Resource */
	private static ResourceBundle bundle;

	/** Exception LogMsg 임시 버퍼 */
	public String LogMSG = null;

	/**
	 * 바이트 배열을 암호화 하는 메소드
	 */
	private byte[] encryptByte(byte[] data, String alg, String hashalg,
			java.security.Key key) throws EncryptDataException {

		byte[] reBytes = null;

		try {
			log("i", "encryptByte" + " data:" + Hex.dumpHex(data) + ", alg:"
					+ alg + ", key:" + key + ", hashalg: " + hashalg);
			if (alg.equalsIgnoreCase("RSA15")) {
				alg = "RSA/ECB/PKCS1Padding";
				reBytes = iniCipher.Asymmetric_encrypt(key, alg, data);
			} else if (alg.equalsIgnoreCase("RSA20")) {
				alg = "RSA/ECB/OAEP20Padding";
				reBytes = iniCipher.Asymmetric_decrypt(key, alg,
						hashalg, data);
			} else if (alg.equalsIgnoreCase("RSA21")) {
				alg = "RSA/ECB/OAEP21Padding";
				reBytes = iniCipher.Asymmetric_decrypt(key, alg,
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
			// 설정된 여러개의 대칭키 알고리즘으로 복호화를 시도해 보자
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
						/** 데이타를 복호화 하는 부분 */
						return decryptByte(data, newAlg, sk);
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
		log("i", "encryptByte" + " data:" + Hex.dumpHex(data) + ", alg:" + alg
				+ ", key:" + key);
		try {
			/** 대칭키 암호화 */
			reBytes = iniCipher.Symmetric_encrypt(key, IV_SPEC, alg,
					data);
		} catch (Exception e) {
			log("e", "encryptByte" + " data length: " + data.length + ", alg:"
					+ alg + ", key:" + key + ", trace:" + e.toString());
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
		log("i", "getBytesFromServer" + " data1:" + str);
		encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");

		try {
			if (encodingFlag == null || encodingFlag.equals("0")) {
				log("i", "getBytesFromServer" + " data2:" + str);
				reBytes = str.getBytes();
			} else {

				String encoding = null;
				/*
				 * 인코딩 세팅이 되어있으면 인코딩 하여 바이트 배열로 전환
				 */
				encoding = (String) confProp.get(ENCODING);
				log("i", "getBytesFromServer" + " data3:" + str);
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
		String str = null;
		byte[] reBytes = null;
		int len = 0;
		int begin_len = 0;
		int end_len = 0;

		str = newStringFromServer(acert);

		len = str.length();
		begin_len = BEGIN_CERTIFICATE.length();
		end_len = END_CERTIFICATE.length();

		if (BEGIN_CERTIFICATE.equals(str.substring(0, begin_len))) {
			/** 메시지 내용 획득 */
			str = str.substring(begin_len + 1, len - end_len
					- 1);

			/** base64로 인코딩된 내용 복호화(바이트 변환) */
			reBytes = base64Decode(getBytesFromServer(str));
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

		this.confProp = confProp;

		return loadServer(confProp);

	}

}
