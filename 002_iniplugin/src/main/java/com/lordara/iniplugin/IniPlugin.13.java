package com.lordara.iniplugin;

import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class IniPlugin implements Serializable {

	private String confPath;
	private Properties confProp;

	private Hashtable CACert = null;

	private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();
	private byte[] iv_by_pms = null;
	
	private transient static Logger logger;
	public transient OtherLogUtil logs = null;
	private boolean isOtherLogUse = false;
	private boolean isSystemOut = false;
	private transient INIMessageDigest md = null;
	private static long propertyModify = 0;
	
	// Stores the CA certificate under the key "CACert.<num+1>"
	public void setCACertN(int num, byte[] CA){
		CACert.put("CACert."+(num+1), CA);
	}

	public void setHttpSessionFlag(String  httpSessionFlag){
		confProp.put("HttpSessionFlag", httpSessionFlag);
	}
	
	public void setTimpDifference(String timeDifference){
		confProp.put("TimeDifference",timeDifference);
	}
	
	public void setReplayAttackCheck(String replayattackCHECK){
		confProp.put("ReplayAttackCheck",replayattackCHECK);
	}
	
	public void setReplayAttackAllow(String replayattackAllow){
		confProp.put("ReplayAttackAllow",replayattackAllow);
	}

	public void setNotBeforeTime(String notbeforetime){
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
		confProp.put("SlotNum",slotNum);
		confProp.put("LibName", libName);
		confProp.put("PinNum",PinNum);
	}
		
	public void setIsCoreLog(String isCoreLog){
		confProp.put("isCoreLog", isCoreLog);
	}
	
	public void setINISAFEPaccelMode(String ip, String port, String user, String password, 
									 String key_id, String encrypt_mode, String HSMBackupMode){

		confProp.put("Paccel_IP", ip);
		confProp.put("Paccel_PORT", port);
		confProp.put("Paccel_User", user);
		confProp.put("Paccel_Password", password);
		confProp.put("Paccel_KeyID", key_id);
		confProp.put("Paccel_EncryptMode", encrypt_mode);
		confProp.put("HSMBackupMode", HSMBackupMode);
	}
	
	public void setCertValidateMode(String mode) {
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
		
		confProp.setProperty("inilog4j.logger.com.lordara.iniplugin", mode+",rolling");
		confProp.setProperty("inilog4j.appender.rolling", "com.lordara.inibase.logger.DailyRollingFileAppender");
		confProp.setProperty("inilog4j.appender.rolling.layout", "com.lordara.inibase.logger.PatternLayout");
		confProp.setProperty("inilog4j.appender.rolling.layout.ConversionPattern", "[%d{ABSOLUTE} %p] %c(%t:%L) -%m%n");
		confProp.setProperty("inilog4j.appender.rolling.DatePattern", "'.'yyyy-MM-dd");
		confProp.setProperty("inilog4j.appender.rolling.Append", "true");
		confProp.setProperty("inilog4j.appender.rolling.File", logPath);
		settingLogProperties();
		
	}
	
	// Reapplies the log configuration only when the configuration file has changed
	private void settingLogProperties() {
		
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
		isOtherLogUse = isUse;
		logs = new OtherLogUtil(level,out);
	}
	
	public void setSystemOut(boolean isOut){
		isSystemOut = isOut;
	}
	
	public void log(String level, String message, Throwable t){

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
			sk = Base64Util.encode(sk);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sk;
	}
}
