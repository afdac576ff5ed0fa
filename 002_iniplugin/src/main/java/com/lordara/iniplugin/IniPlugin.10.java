package com.lordara.iniplugin;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.util.KeyBlobHandler;
import com.lordara.inibase.util.ReadKeyBlob;
import com.lordara.inibase.util.ResKeyBlob;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IniPlugin implements Serializable {
	private transient HttpServletRequest request = null;
	private Properties confProp;
	private String clientNonceValue = null;
	private Properties clientProp;
	private String newAlg;
	private byte[] decrypt_sk;
	private String SESSIONKEYENCRYPT_ALG = "SessionKeyEncryptAlg";
	private String VERIFYDATAENCRYPT_ALG = "VerifyDataEncryptAlg";
	private String HTTPSESSION_FLAG = "HttpSessionFlag";
	private String SERVER_PRIVATEKEY = "Server_PrivateKey";
	private String INISAFEWebnForceMode = "0";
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
	private String NOTPARSED_DATA = "NotParsed_Data";
	private String DECRYPT_VD = "decrypt_vd";
	private String CLIENT_SESSIONKEY = "client_sessionkey";
	private String CLIENT_CERT = "client_cert";
	private String CLIENT_SK = "client_sk";
	private String CLIENT_CC = "client_cc";
	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();
	private String CLIENT_IV_SPEC = "client_iv_spec";
	private String DELIM = "&";
	private String DELIM2 = "=";
	private String vf_str = null;
	private String iver_str = null;
	private byte[] ClientRNServerR = null;
	private String CNS_RandomKey = "ClientRNServerR";
	private byte[] nonce_secretkey = null;
	private byte[] none_prikey = null;
	private boolean SECURE_MODE = false;
	private static transient Logger logger;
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
	private static ResourceBundle bundle;
	private static transient INISAFEPaccelClient paccel;
	public String LogMSG = null;
	public String alg_signAlg = null;
	public String alg_signAlgHash = null;
	private byte[] pms = null;
	private transient IniSafeE2EClassLoader e2eClass = null;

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
		String httpSessionFlag = null;
		String serverAlg = null;
		String er_c = null;
		SecretKey secretKey = null;
		X509Certificate clientCert = null;
		String sk = null, cc = null, vd = null;
		String er = null, dt = null, sg = null, vf = null, alg = null, ts = null;
		String iver = null;
		String str = null;
		byte[] bytes = null, bytes2 = null;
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

		clientProp = parseToken(iniPluginData,false,DELIM,DELIM2);
	
 		vf = (String) clientProp.get(VF);
	
		// 프로토콜 버전
		iver = (String) clientProp.get(IVER);
		iver_str = iver;

		INISAFEWebnForceMode = (String) confProp.get("INISAFEWebnForceMode");
			
		if(vf==null) {
				log("e","vf is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
				throw new INIpluginDataAbnormalFormatException("vf is not exist.");
		}
		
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
		
		if( alg == null || alg.equals("") ) {
				log("e","alg is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
				throw new INIpluginDataAbnormalFormatException("alg is not exist.");
		}

		//알고리즘 필드 복호화 부분 추가.
		if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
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

		serverAlg = convertAlg(urlDecode(alg));

		httpSessionFlag = (String) confProp.get(HTTPSESSION_FLAG);

		if((httpSessionFlag != null)&&(httpSessionFlag.equals("0") == false)) { 
				// HttpSession을 사용하는 경우
				log("d","Check HttpSession");
				
				if(request != null) {
					httpSession = request.getSession(false);
				} else {
					log("d","Not Exist Session");
				}
				
				if(httpSession != null) {
					str = (String)httpSession.getAttribute(CLIENT_SK);	

					if((str != null)&&(str.equals(sk))) { 	
						log("d","sk Session match");
						IV_SPEC	= (byte[])httpSession.getAttribute(CLIENT_IV_SPEC);
						byteSessionKey 	= (byte[])httpSession.getAttribute(CLIENT_SESSIONKEY);					
						byteSessionKey 	= base64Decode(byteSessionKey);												
						secretKey = parseSecretKey(serverAlg,byteSessionKey);						
					}						
					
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

		if ((secretKey == null) && (vf.equals("3")==false)) { 				
				log("d","secretKey == null && !vf.equals(3)");												
				str = urlDecode(sk);		
				log("d","sk : "+str);
				bytes = base64Decode(getBytesFromServer(str));		
				log("d","sk bytes : "+Hex.dumpHex(bytes));
				
				log("d","INISAFEWebnForceMode : "+INISAFEWebnForceMode);				

				if( INISAFEWebnForceMode != null && !INISAFEWebnForceMode.equals("0") ) {

					if( INISAFEWebnForceMode.equals("1") ) {	// nforce
						log("d","By nforce JCE..");
						//nforce 설정
						ReadKeyBlob keyBlob = (ReadKeyBlob)confProp.get("IniPlugin_nforce");								
						try {
							if( vf.equals("10") || vf.equals("11") || vf.equals("21") ){
								if( iver == null || iver.equals("") ) {
									bytes2 = keyBlob.decrypt(bytes);		
								}else if( iver != null && !iver.equals("") ) {
									if( iver.equals("100") ){
										pms = keyBlob.decrypt(bytes);
										//인크립션 키 유도 
										bytes2 = generateSecretKeyClientToServer(pms,"SHA256");									
										sk_by_pms = new byte[16];
										System.arraycopy(bytes2, 0, sk_by_pms, 0, 16);
										log("d","sk_by_pms =["+Hex.dumpHex(sk_by_pms)+"]");
									}
								} 
							}else {
								bytes2 = keyBlob.decrypt(bytes);
							}
						}catch(Exception e) {
							log("e","nForce sk decrypt: encrypt byte =["+Hex.dumpHex(bytes)+"] , trace:"+e.toString());
							log("e","INIpluginData=["+iniPluginData+"]");
							LogUtil.writeStackTrace(logger,e);
							
							PrivateKey prikey = null;
							if(confProp.get(SERVER_PRIVATEKEY)==null){
								throw new DecryptDataException(
									"IniPluginNFORCE decrypt error: "+ e.getMessage());
							}
							if(SECURE_MODE) {
								byte[] disguisekey = null;
								disguisekey = XOR(none_prikey, (byte[])confProp.get(SERVER_PRIVATEKEY));
								prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);
							}else {
								prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
							}										
							
							if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
								if( iver == null || iver.equals("") ) {
									bytes2 = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
								}else if( iver != null && !iver.equals("") ) {
									if( iver.equals("100") ){
										pms = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
										//인크립션 키 유도 
										bytes2 = generateSecretKeyClientToServer(pms,"SHA256");									
										sk_by_pms = new byte[16];
										System.arraycopy(bytes2, 0, sk_by_pms, 0, 16);
										log("d","sk_by_pms =["+Hex.dumpHex(sk_by_pms)+"]");
									}
								} 
							}else {
								bytes2 = decryptByte(bytes, confProp.getProperty(SESSIONKEYENCRYPT_ALG,"RSA"), prikey);
							}								
						}						
						
						log("d","Decrypted SessionKey (by HSM) : "+bytes2.length+", "+Hex.dumpHex(bytes2));								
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
							
							ResKeyBlob resKeyBlob2;
							resKeyBlob2 = keyBlobHandler.insertKeyBlob(bytes2,"SECRET_KEY","SEED");
							resKeyBlob.setRescode(resKeyBlob2.getRescode());
							resKeyBlob.setResdata(bytes2);
							
							confProp.put("IniPlugin_KeyBlobHandler",keyBlob);
							confProp.put("IniPlugin_ResKey",resKeyBlob);
							
							log("d","SessionKey inserts in HSM Success !");
						}
						
					}else if( INISAFEWebnForceMode.equals("2") ) {								
						log("d","By INISAFE Paccel... ");
							
						String tmp = confProp.getProperty(Paccel_Address_Key);
						Paccel_Address = tmp.split(",");								
							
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

						if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
							if( iver == null || iver.equals("") ) {
								if( Key_exchange_alg.equalsIgnoreCase("RSA15") ) {
									if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
										bytes2 = paccel.privateDecrypt(22020096, Paccel_KeyID, bytes);																												
									}
								} else if ( Key_exchange_alg.equalsIgnoreCase("RSA21") ) {
									if( Key_exchange_hash_alg.equalsIgnoreCase("SHA1") ) {
										bytes2 = paccel.privateDecrypt(5373952, Paccel_KeyID, bytes);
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
										LogUtil.writeStackTrace(logger,e);
									}																							
									log("d","pms: "+Hex.dumpHex(pms));
									//인크립션 키 유도 
									bytes2 = generateSecretKeyClientToServer(pms,"SHA256");
								}
							}
						}else {
							bytes2 = paccel.privateDecrypt(22020096, Paccel_KeyID, bytes);
						}
					}
				} else {
					PrivateKey prikey = null;							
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
							bytes2 = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
						}else if( iver != null && !iver.equals("") ) {
							if(iver.equals("100")) {
								pms = decryptByte(bytes, Key_exchange_alg, Key_exchange_hash_alg, prikey);
								log("d","decrypt sk : "+Hex.dumpHex(pms));
								//인크립션 키 유도 
								bytes2 = generateSecretKeyClientToServer(pms,"SHA256");
								sk_by_pms = new byte[16];
								System.arraycopy(bytes2, 0, sk_by_pms, 0, 16);
								log("d","sk_by_pms =["+Hex.dumpHex(sk_by_pms)+"]");
							}
						}								
					}else {							
						bytes2 = decryptByte(bytes, confProp.getProperty(SESSIONKEYENCRYPT_ALG,"RSA"), prikey);
					}	
					log("d","decrypted SessionKey : "+Hex.dumpHex(bytes2));
				}
				
				if (bytes2 ==null ){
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
				decrypt_sk = bytes2;
				
				secretKey = parseSecretKey(serverAlg,bytes2);	
				if(secretKey == null){
					if(bundle==null) {
						LogMSG = "[Web_5017] SecertKey 파싱에 실패했습니다";
					}else {
						LogMSG = getBundleString("Web_5017");
					}
					log("e", LogMSG+" ServerAlg=["+serverAlg+"], byte for secretKey=["+Hex.dumpHex(bytes2)+"]");	
					throw new SessionKeyException(LogMSG);
				}
		}
		
		if((vf.equals("3")==false))
		{
			byteSessionKey = secretKey.getEncoded();
			byteSessionKey = base64Encode(byteSessionKey);
			if(SECURE_MODE){
				INISecureRandom sr = new INISecureRandom();
				try {
					nonce_secretkey = sr.doSecureRandom(byteSessionKey.length);
				} catch (Exception e) {
					LogUtil.writeStackTrace(logger,e);
				}
				byte disguise_seckey[] = null;
				disguise_seckey = XOR(nonce_secretkey, byteSessionKey);
				clientProp.put(CLIENT_SESSIONKEY, disguise_seckey);
			}else{
				clientProp.put(CLIENT_SESSIONKEY, byteSessionKey);
			}
		
			log("d","sk parse end");				

			log("d","dt parse start");			
			if(dt == null || dt.equals("")) {			
				log("e","dt is not exist.");
				log("e","INIpluginData=["+iniPluginData+"]");
			}
			
			if(dt != null && dt.length()!=0) {	
				str = urlDecode(dt);
				bytes = base64Decode(getBytesFromServer(str));	

				if(SymmetricHSMMode.equals("1")){
					log("d","By nforce JCE...");
					resKeyBlob = (ResKeyBlob)confProp.get("IniPlugin_ResKey");
						
					resKeyBlob = keyBlobHandler.decryptData(bytes, "SECRET_KEY","SEED_CBC");
					bytes2 = resKeyBlob.getResdata();												
					log("d","decrypt dt by ham key : "+new String(bytes2));
				}else if (SymmetricHSMMode.equals("2")){
					log("d","By INISAFE Paccel...");
					bytes2 = paccel.blockDecrypt(320864512, secretKey.getEncoded(), IV_SPEC, bytes);
				}else{
					bytes2 = decryptByte(bytes, serverAlg, secretKey); 
				}			

				
				if( vf.equals("10") || vf.equals("11") || vf.equals("21") ) {
					if( iver == null || iver.equals("") || iver.equals("100") ) {
						// drop the leading 16 bytes
						byte[] only_dt = new byte[bytes2.length - 16];
						System.arraycopy(bytes2,16, only_dt,0, only_dt.length);
						bytes2 = only_dt;
					}
				}


				log("d","dt data = "+new String(bytes2));
				
				dataBytes = bytes2;
				
				str = newStringFromServer(bytes2);
				formData = parseToken(str,true,DELIM,DELIM2);
				
				new INIProperties(confProp);
				String e2eConf = confProp.getProperty("E2E_PropertiesPath");
				try {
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
					byte disguisekey[]=null;
					disguisekey = XOR(none_prikey, (byte[])confProp.get(SERVER_PRIVATEKEY));
					prikey = INIHandlerKeyPair.getPrivateKey(disguisekey);
				}else{
					prikey =(PrivateKey)confProp.get(SERVER_PRIVATEKEY);
				}
				
				client_random = decryptByte(dec_handshake, Key_exchange_alg, Key_exchange_hash_alg, prikey);
				log("d","client_random=["+Hex.dumpHex(client_random)+"], client_random length=["+client_random.length+"]"); 				
				
				//serverRandom 생성
				INISecureRandom sr = new INISecureRandom();			
				
				try {
					if(iver_str.equalsIgnoreCase("100")) {
						server_random = sr.doSecureRandom(32);
					}else {
						server_random = sr.doSecureRandom(8);
					}
					log("d","server_random=["+Hex.dumpHex(server_random)+"], server_random length=["+server_random.length+"]");				
				} catch (Exception e) {
					LogUtil.writeStackTrace(logger,e);
				}								
				
				byte[] R1andR2 = null;									
				// client_random 와 server_random 합치기
				if(iver_str.equalsIgnoreCase("100")) {
					R1andR2 = new byte[64];
				}else {
					R1andR2 = new byte[16];
				}
				System.arraycopy(client_random, 0, R1andR2, 0, client_random.length);
				System.arraycopy(server_random, 0, R1andR2, client_random.length, server_random.length);
				log("d","client_random||server_random=["+Hex.dumpHex(R1andR2)+"]");				
				// 클라이언트 인증서로 암호화
				try {				
					byte[] encR1andR2 = null;
					if( iver == null || iver.equals("") ) {
						encR1andR2 = encryptByte(R1andR2, Key_exchange_alg, Key_exchange_hash_alg, clientCert.getPublicKey());
					}else if( iver != null && !iver.equals("") ) {
						if( iver.equals("100") ) {
							log("d","kecc parse start.");
							X509Certificate encClientCert = null;
							encClientCert = parseX509(urlDecode(kecc));
							log("d","kecc parse end.");							
							encR1andR2 = encryptByte(R1andR2, Key_exchange_alg, Key_exchange_hash_alg, encClientCert.getPublicKey());
						}
					}										
					ClientRNServerR = Base64Util.encode(encR1andR2);
					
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
						try
						{
							str = urlDecode(vd);
							bytes = base64Decode(getBytesFromServer(str));				
							log("d","encrypted vd : "+Hex.dumpHex(bytes));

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

			if( vf.equals("3") == false ) {							
				str = urlDecode(er);
				bytes = base64Decode(getBytesFromServer(str));
				bytes2 = decryptByte(bytes, serverAlg, secretKey);
				
				bytes2 = base64Encode( bytes2 );
						
				str = newStringFromServer(bytes2);
				log("d","er value="+str);
			}else {
				
				bytes2 = decryptVID(request.getSession(), er);
				
				if(bytes2 == null){
					throw new DecryptDataException("er decrypt error.. ");
				}
				
				str = newStringFromServer(bytes2);
			}
	
			clientProp.put(ER, str );
		} else {
			log("d","er is empty");
			
		}			
		
		log("d","er parse end");			
		// HttpSession에 저장
		if((request != null)&&(httpSessionFlag != null)&&
			(httpSessionFlag.equals("0") == false)) {

			log("d","Save HttpSession");	
			httpSession = request.getSession(true);
			httpSession.setAttribute(CLIENT_SK, sk);
			httpSession.setAttribute(CLIENT_SESSIONKEY, byteSessionKey);
			httpSession.setAttribute(CLIENT_IV_SPEC, IV_SPEC);	
			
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
}
