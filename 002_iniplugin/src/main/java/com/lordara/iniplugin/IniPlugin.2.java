package com.lordara.iniplugin;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.util.ReadKeyBlob;
import com.lordara.license.LicenseManager;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.File;
import java.io.Serializable;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;

public class IniPlugin implements Serializable {

    private transient HttpServletRequest request = null;

	// properties 파일 경로
    private String confPath;	

	// Properties 파일에 있는 정보를 저장하는 Object (prop)
    private Properties confProp; 
    
	// 클라이언트가 전송 한 데이터를 저장하는 Object
    private Properties clientProp; 

    private long startTime;
	
	// Low-Level plugin에 전달하는 알고리즘
    private String newAlg; 

    private static Properties serverWH;

    private String LicenseKeyPath = null;
    private String INISAFEWebnForceMode = "0";
    private String CLIENT_SESSIONKEY = "client_sessionkey";
    private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();
    public boolean deflater = false;
    private static transient Compress compress;
    private transient INICipher iniCipher = null;
    private transient INISignature iniSig = null;
    private String vf_str = null;
    private String iver_str = null;
    private String CNS_RandomKey = "ClientRNServerR";
    private byte[] nonce_secretkey = null;
    private boolean SECURE_MODE = false;
    private static transient Logger logger;

	// INISAFE Paccel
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

	// message log 생성시 messagebundle 객체
    private static ResourceBundle bundle; 

    private static transient INISAFEPaccelClient paccel;

    public String LogMSG = null;
    private byte[] pms = null;
    private transient IniSafeE2EClassLoader e2eClass = null;

    public static void doInitialization() {
    }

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

        serverWH = new Properties();

        startTime = System.currentTimeMillis();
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
        if(!StringUtil.isNullEmpty(e2eConf)){
        		e2eClass = new IniSafeE2EClassLoader(request, confProp);
        		System.out.println("## : IniSafeE2EClassLoader");
        }

        // Path세팅
        LicenseKeyPath = (String) confProp.get("LicenseKeyPath");
        log("d", "LicenseKeyPath : " + LicenseKeyPath);

		// 라이센스 체크
        try {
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
        CryptoChangeMode = confProp.getProperty("CryptoChangeMode", "true");

        if (CryptoChangeMode.equalsIgnoreCase("false")) {
            INISAFECore.setChangeMode(false);
        } else {
            INISAFECore.setChangeMode(true);
        }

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

                throw new PrivateKeyFileIOException(LogMSG + nforce_e.toString());

            }

            log("d", "IniPlugin_nforce parse end");

        } else if (INISAFEWebnForceMode.equals("2")) {

            String tmp = confProp.getProperty(Paccel_Address_Key);
            Paccel_Address = tmp.split(",");
            Paccel_User = confProp.getProperty(Paccel_User_Key);
            Paccel_Password = confProp.getProperty(Paccel_Password_Key);
            Paccel_KeyID = confProp.getProperty(Paccel_KeyID_Key);
            Paccel_EncryptMode = confProp.getProperty(Paccel_EncryptMode_Key);
            log("d", "INISAFE Paccel Initialize !");

            INISAFEPaccelClient.changeNonProvenPacketCipherAlgMode();
            
            paccel = new INISAFEPaccelClient(Paccel_Address, Integer.parseInt(Paccel_EncryptMode), Paccel_User, Paccel_Password);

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

        iniCipher = new INICipher();
        iniSig = new INISignature();

    }

	// Client에서 넘어온 데이터를 복호화 해주는 메소드
    public String Decrypt(String data) throws DecryptDataException {

        String alg = null;
        alg = newAlg;
        return Decrypt2(data, alg);
    }

    public String Decrypt2(String data, String alg) throws DecryptDataException {
        
        String str = null;
        byte[] bytes = null;
		
		SecretKey secretKey = null;
		
		byte[] byteSessionKey = null;
        log("i", " data:" + data + ", alg:" + alg);


        try {

            if (this.SECURE_MODE) {

                byte[] disguise_seckey = null;
                byte[] c_sKey = null;

                c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
                if(c_sKey == null) {
                        throw new DecryptDataException("CLIENT_SESSIONKEY is null.");
                }
                disguise_seckey = XOR(nonce_secretkey, c_sKey);

                byteSessionKey = base64Decode(disguise_seckey);

            } else {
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

        int i = 0;
        byte[] bytes2 = null;
        boolean ivFlag = false;

        try {

            bytes2 = iniCipher.Symmetric_decrypt(key, IV_SPEC, alg, bytes);

           
        } catch (Exception e) {
			String comment = getErrorDescription(alg, e.getMessage());
			log("e", comment);
			
			LogUtil.writeStackTrace(logger, e);

			throw new DecryptDataException("alg:" + alg + ", trace:" + e.getMessage());
        }

        return bytes2;
    }

	// data 복호화
    public byte[] getDecryptData(String data, String key, String alg, byte[] iv) throws DecryptDataException {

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

        log("i", " data:" + data + ", alg:" + alg + ", key:****");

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


        PrivateKey privKey = null;
        byte[] decData = null;

        privKey = loadPrivateKey(path, pwd, "RSA");
        decData = decryptByte(data, "RSA", privKey);

        return decData;
    }

	// Client로 보낼 데이터를 암호화하는 메소드 (GZIP, 암호화)
    public byte[] Encrypt(byte[] bytes) throws EncryptDataException, SessionKeyException {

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
        byte[] sk = null;
	    
		// 압축요청
        if (deflater) {
            if(bytes != null) {
				bytes = compress.gzip(bytes);  
		}
        }
	    
        
        alg = newAlg;

        if(vf_str.equals("21")) {

            if(iver_str.equals("100")) {
                byteSessionKey = (byte[]) clientProp.get(CNS_RandomKey);
                byteSessionKey = base64Decode(byteSessionKey);
                byteSessionKey = generateSecretKeyServerToClient(byteSessionKey, "SHA256");
                
            } else {
                byteSessionKey = (byte[]) clientProp.get(CNS_RandomKey);
            }
        } else {
            // Secure Mode 설정이 되었을 경우. nonce값하고 XOR함
 		if (this.SECURE_MODE) {
				
                if( iver_str != null && !iver_str.equals("")) {
                    if(iver_str.equals("100")) {
                      byteSessionKey = generateSecretKeyServerToClient(pms, "SHA256");
		        }
                }else {
                    byte[] c_sKey = null;

                    c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
                    if(c_sKey == null) {
                            throw new EncryptDataException("CLIENT SESSIONKEY is null.");
                    }
                    byteSessionKey = XOR(nonce_secretkey, (byte[]) clientProp.get(CLIENT_SESSIONKEY));
                }
            } else {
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
	        byte[] data_random = null;
	        byte[] r_tag = "r=".getBytes();
	        byte[] dt_tag = "&dt=".getBytes();
	        byte[] random_result = null;
	        byte[] dt_result = null;

	        try {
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
            byte[] c_sKey = null;

            c_sKey = (byte[]) clientProp.get(CLIENT_SESSIONKEY);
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

}
