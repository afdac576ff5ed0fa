/*
 * Wraps a servlet request so that data the client sent encrypted can be read as ordinary
 * parameters. IniPluginInit does the work in a fixed order. It parses the INIpluginData parameter
 * and the optional filedata parameter and loads the properties file named by the IniSession. It
 * loads the server private key and uses it to decrypt the session key in sk. It then decrypts the
 * dt payload and any uploaded files with that session key, and runs the client certificate checks
 * when vf is "1". getParameter, getFileData, getDecryptParameter and the Encrypt and Decrypt
 * methods read fields that IniPluginInit sets, so it must run first; every other request method
 * passes straight to the wrapped request.
 */
package com.lordara.iniplugin.servlet.http;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.crypto.SecretKey;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.iniplugin.AbnormalInitException;
import com.lordara.iniplugin.AbnormalPropertyFileException;
import com.lordara.iniplugin.AbnormalVerifyDataException;
import com.lordara.iniplugin.CACertFileIOException;
import com.lordara.iniplugin.CACertFileNotFoundException;
import com.lordara.iniplugin.CACertFileParseException;
import com.lordara.iniplugin.CRLFileIOException;
import com.lordara.iniplugin.CRLFileNotFoundException;
import com.lordara.iniplugin.CRLFileParseException;
import com.lordara.iniplugin.ClientCertParseException;
import com.lordara.iniplugin.ClientCertRevokedException;
import com.lordara.iniplugin.ClientCertValidityException;
import com.lordara.iniplugin.ClientRequestNotFoundException;
import com.lordara.iniplugin.DecryptDataException;
import com.lordara.iniplugin.EncryptDataException;
import com.lordara.iniplugin.ExpiredVerifyDataException;
import com.lordara.iniplugin.FieldNameNotExistException;
import com.lordara.iniplugin.INIpluginDataAbnormalFormatException;
import com.lordara.iniplugin.IniPluginUtil;
import com.lordara.iniplugin.LongParseException;
import com.lordara.iniplugin.PrivateKeyDecryptException;
import com.lordara.iniplugin.PrivateKeyFileIOException;
import com.lordara.iniplugin.PrivateKeyFileNotFoundException;
import com.lordara.iniplugin.PrivateKeyParseException;
import com.lordara.iniplugin.PropertyFileIOException;
import com.lordara.iniplugin.PropertyFileNotFoundException;
import com.lordara.iniplugin.PropertyFileParseException;
import com.lordara.iniplugin.PropertyNotFoundException;
import com.lordara.iniplugin.SessionKeyException;
import com.lordara.iniplugin.SignDataException;
import com.lordara.iniplugin.SignatureVerifyException;
import com.lordara.iniplugin.URLDataUtil;
import com.lordara.iniplugin.VerifyDataDecryptException;
import com.lordara.iniplugin.VerifyFlagException;
import com.lordara.iniplugin.servlet.IniSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds per-request state in instance fields; the cipher and digest helpers at the bottom are
 * static and shared by every instance.
 */
public class IniHttpServletRequest implements HttpServletRequest
{

	// Constructor
	public IniHttpServletRequest(IniSession is, HttpServletRequest request)
	{
		this.request = request;
		this.iniSession = is;
		// Only the path is kept here; propertyLoad opens and reads the file when IniPluginInit
		// runs.
		this.property = is.strPropFilePath;
	}

	// constants
	private static final byte SHA1_ASN_DATA[] = { 
									0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E,
									0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };

	/**
	 * This table and the one above are copied in front of the computed digest in verifySignature,
	 * and the result is compared with the RSA-decrypted signature. SHA1withRSA selects the 15-byte
	 * table above and MD5withRSA this 18-byte one.
	 */
	private static final byte MD5_ASN_DATA[] = { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10};

	// Variable
	private IniSession iniSession;
	/**
	 * Target of every delegating method and the source of the raw INIpluginData and filedata
	 * parameters.
	 */
	private HttpServletRequest request;
	private Properties props; // property file data
	/**
	 * Parsed without URL decoding, so each of its fields (vf, sk, dt, vd, cc, sg) is decoded by
	 * the method that reads it.
	 */
	private Properties IniPluginData;
	/**
	 * Raw filedata fields: cnt plus numbered en, fn, fd and fs entries for each file, still
	 * URL-encoded.
	 */
	private Properties filedata;
	/**
	 * Built only when a filedata parameter was present: "cnt" maps to the count string, enN, fnN
	 * and fsN to URL-decoded strings, and fdN to decrypted file bytes.
	 */
	private Hashtable hdata;
	/**
	 * An empty Properties when dt decrypts to an empty string, because parse rejects empty input.
	 */
	private Properties decryptedData; // INIpluginData Parse Data
	private String property;
	/**
	 * Also the exact text whose signature signDataCheck verifies against sg.
	 */
	private String data; // INIpluginData Decrypt Data
	private boolean chaining;
	/**
	 * Built from sk in IniPluginInit and used by Encrypt, Decrypt and FileDecrypt.
	 */
	private SecretKey SessionKey; // sk decrypt(SessionKey)
	private PrivateKey serverPrivateKey; // server private key
	private X509Certificate clientCert; // client cert data
	private String crlName; // crl file name
	private boolean jsnotincl = true;
	private String SessionKeyEncryptAlg;
	private String VerifyDataEncryptAlg;
	private String DataEncryptAlg;
	private String crlPath;
	private String SlotNum;
	private String LibName;
	private String PinNum;
	private String privateKeyFile;
	private String privateKeyPassword;
	private String pluginPath;
	/**
	 * IniPluginInit replaces this with the "logfile" property, which has its own default.
	 */
	private String logFile = "/var/log/IniPlugin.log";
	/**
	 * Allowed gap in seconds between the server clock and the time carried in vd; IniPluginInit
	 * rejects zero, including the default.
	 */
	private long timeDifference;
	/**
	 * How many CACert.N properties clientCertCheck searches, starting from CACert.1; defaults to
	 * "1".
	 */
	protected String CACertNum;
	protected boolean isFlag = false;
	/**
	 * After clientCertCheck, the last CA certificate loaded, which is the issuer's one when a
	 * subject DN matched.
	 */
	protected X509Certificate cacert; //ca cert data (property read)
	/**
	 * Set when a filedata parameter is seen, and gates the file decoding step in IniPluginInit.
	 */
	protected boolean existFileData = false;
    int flag; //define flag
	final int INSIDE_ENCRYPT = 0; //inside encrypt
	final int OUTSIDE_ENCRYPT = 1; //outside encrypt
	String EncryptedPart; //inside encrpyt OR outside encrypt OR..
	/**
	 * PEM markers; loadClientCert and loadCACert strip them and Base64-decode the text in between.
	 */
	private final String certBeginString="-----BEGIN CERTIFICATE-----";
    private final String certEndString="-----END CERTIFICATE-----";

	
	/**
	 * Method getDecryptParameter.
	 * @return Properties
	 */
	public Properties getDecryptParameter(){
		// Null until IniPluginInit has decrypted dt.
		return decryptedData;
	}

	/**
	 * Method isClientAuth.
	 * Whether the client authenticates with a certificate (vf flag).
	 * @return boolean
	 * @throws VerifyFlagException
	 */
	public boolean isClientAuth() throws VerifyFlagException
	{
		// "0" means no client authentication and "1" means authenticate; a missing, empty or any
		// other value throws instead of defaulting.
		String vf = IniPluginData.getProperty("vf");
		if(vf == null || vf.equals(""))
		{
			throw new VerifyFlagException("INIpluginData 내에 vf필드가 존재하지 않습니다.");
		}
		if(vf.equals("0")){
		    return false;
		}else if(vf.equals("1")){
		    return true;
		}else{
			throw new VerifyFlagException(":"+vf);
		}
		
	}

	/**
	 * Method getClientCertificate.
	 * Returns the client certificate loaded during client authentication.
	 * @return X509Certificate
	 * @throws AbnormalInitException
	 */
	public X509Certificate getClientCertificate()throws AbnormalInitException{
		// Set only by AuthProcess, so this throws when vf was "0" or IniPluginInit has not run.
		if (clientCert==null) throw new AbnormalInitException(":can't return Cert becaues abnormalInitication");
		return clientCert;
	}

	/**
	 * Method getNotParsedData.
	 * Returns the decrypted data sent by the client, before parsing.
	 * @return String
	 */
	public String getNotParsedData(){
		// Null before IniPluginInit and empty when dt held no data.
		return data;
	}

	/**
	 * Method getProperty.
	 * You want to get the property file the field values
	 * @param name
	 * @return String
	 */
	public String getProperty(String name) {
		// props is loaded by IniPluginInit, so this needs that call first.
		return props.getProperty(name);
	}

	/**
	 * Method getFileData.
	 * Returns the decrypted data of the uploaded file with the given field name.
	 * @param fname
	 * @return byte[]
	 * @throws FieldNameNotExistException
	 */
	public byte[] getFileData(String fname) throws FieldNameNotExistException
	{
		// Looks up a file by its form field name (the en entries) and returns the decrypted bytes
		// stored under the matching fd index.
		byte[] decFileData = null;
		String cntNum = (String)hdata.get("cnt");
		String enStr = null;
		String fdStr = null;
		String enName = null;
		int enValue = 0;
		int i = 0;
		
		// Linear search of en1..enN. Example: cnt "2", en1 "a", en2 "b" and fname "b" breaks at
		// i=1, so enValue is 2 and fd2 is returned.
		for(i=0; i<Integer.parseInt(cntNum); i++){
			
			enValue = i+1;
			enStr = "en"+Integer.toString(enValue);
			enName = (String)hdata.get(enStr);
			
			if (fname.equals(enName))
				break;
			
		}
		// i equals the count only when the loop ran to the end without a match.
		if(Integer.parseInt(cntNum)==i)
			throw new FieldNameNotExistException();
		
		fdStr = "fd"+Integer.toString(enValue);
		Object get_fdStr = hdata.get(fdStr);
		// A matching en with no fd entry gives null rather than an exception.
		if (get_fdStr==null) return null;
		decFileData = (byte[])get_fdStr;
	    return decFileData;
		
	}
	/**
	 * Method IniPluginInit.
	 * @throws ClientRequestNotFoundException
	 * @throws PrivateKeyDecryptException
	 * @throws CRLFileNotFoundException
	 * @throws PropertyFileNotFoundException
	 * @throws PrivateKeyFileNotFoundException
	 * @throws CACertFileNotFoundException
	 * @throws INIpluginDataAbnormalFormatException
	 * @throws LongParseException
	 * @throws PrivateKeyParseException
	 * @throws CRLFileParseException
	 * @throws CACertFileParseException
	 * @throws ClientCertParseException
	 * @throws AbnormalPropertyFileException
	 * @throws PropertyNotFoundException
	 * @throws VerifyDataDecryptException
	 * @throws AbnormalVerifyDataException
	 * @throws ExpiredVerifyDataException
	 * @throws ClientCertValidityException
	 * @throws SignatureVerifyException
	 * @throws ClientCertRevokedException
	 * @throws SessionKeyException
	 * @throws EncryptDataException
	 * @throws DecryptDataException
	 * @throws CRLFileIOException
	 * @throws PropertyFileIOException
	 * @throws PrivateKeyFileIOException
	 * @throws CACertFileIOException
	 * @throws PropertyFileParseException
	 * @throws VerifyFlagException
	 * @throws IOException
	 * @throws SignDataException
	 * @throws FieldNameNotExistException
	 */
	public void IniPluginInit() throws ClientRequestNotFoundException
                                     , PrivateKeyDecryptException
                                     , CRLFileNotFoundException
                                     , PropertyFileNotFoundException
                                     , PrivateKeyFileNotFoundException 
									 , CACertFileNotFoundException 
									 , INIpluginDataAbnormalFormatException 
									 , LongParseException 
									 , PrivateKeyParseException 
									 , CRLFileParseException
									 , CACertFileParseException 
									 , ClientCertParseException
									 , AbnormalPropertyFileException
									 , PropertyNotFoundException 
									 , VerifyDataDecryptException 
									 , AbnormalVerifyDataException 
									 , ExpiredVerifyDataException 
									 , ClientCertValidityException 
									 , SignatureVerifyException 
									 , ClientCertRevokedException
									 , SessionKeyException 
									 , EncryptDataException 
									 , DecryptDataException 
									 , CRLFileIOException 
									 , PropertyFileIOException 
									 , PrivateKeyFileIOException 
									 , CACertFileIOException 
									 , PropertyFileParseException 
									 , VerifyFlagException 
									 , IOException 
									 , SignDataException, FieldNameNotExistException
	{
		
		// INIpluginData string is read from the request
		Enumeration enu = request.getParameterNames();
		String paramName = null;
		// Only the INIpluginData and filedata parameter names are acted on; other parameters are
		// ignored here and stay reachable through the delegating methods.
		while(enu.hasMoreElements())
		{
			paramName = (String)enu.nextElement();
			if(paramName.equals("INIpluginData")){
				IniPluginData = parse(request.getParameter("INIpluginData"));
				continue;
			}
			if(paramName.equals("filedata")){
				filedata = parse(request.getParameter("filedata"));
				existFileData = true;
				continue;
			}
		}
		// INIpluginData is mandatory, while filedata is optional.
		if(IniPluginData==null)
			throw new ClientRequestNotFoundException("요청에 INIpluginData가 존재하지 않습니다.");
		// properties file is read.
		props = propertyLoad();
	
		// are read several values related encryption algorithm.(session key encrypt alg, verify data encrypt alg)
		SessionKeyEncryptAlg = props.getProperty("SessionKeyEncryptAlg", "RSA");
		// Algorithm names default to RSA for the session key and vd, and RC4 for data.
		// DataEncryptAlg may have the form name/mode/padding, and GetSessionKey uses the part
		// before the first '/'.
		VerifyDataEncryptAlg = props.getProperty("VerifyDataEncryptAlg", "RSA");
		DataEncryptAlg = props.getProperty("DataEncryptAlg", "RC4");
		logFile = props.getProperty("logfile", "/tmp/IniPlugin.log");
		crlName = props.getProperty("CRLname", "");
		privateKeyFile = props.getProperty("PrivateKeyFile", "");
		privateKeyPassword = props.getProperty("PrivateKeyPassword", "");
		pluginPath = props.getProperty("INIplugin.js", "");
		SlotNum = props.getProperty("SlotNum");
		LibName = props.getProperty("LibName");
		PinNum = props.getProperty("PinNum");
		CACertNum=props.getProperty("CACertNum","1");
		
		try {
			// A non-numeric TimeDifference becomes LongParseException instead of a
			// NumberFormatException.
			timeDifference = Long.parseLong(props.getProperty("TimeDifference", "0"));
		} catch (Exception e) {
			throw new LongParseException("Abnormal TimeDifference");
		}

		// Check Init Data
		if(crlName.equals(""))
			throw new PropertyNotFoundException("CRLname is must specified");
		// These checks run before any key or certificate work, so a missing setting fails fast.
		// The default "0" makes an absent TimeDifference fail here as well.
		if(timeDifference==0)
			throw new PropertyNotFoundException("TimeDifference is must specified");
		if(privateKeyFile.equals(""))
			throw new PropertyNotFoundException("PrivateKeyFile is must specified");
		if(privateKeyPassword.equals(""))
			throw new PropertyNotFoundException("PrivateKeyPassword is must specified");
		if(pluginPath.equals(""))
			throw new PropertyNotFoundException("INIplugin.js is must specified");
		if(CACertNum.equals(""))
			throw new PropertyNotFoundException("CACertNum must be specified");

		jsnotincl = true;

		// servers of private key is read from file.
		serverPrivateKey = loadPrivateKey(privateKeyFile, privateKeyPassword,SessionKeyEncryptAlg);
		// access session key if specified.
		String skstr = IniPluginData.getProperty("sk");
		// Order matters: GetSessionKey decrypts with serverPrivateKey, loaded just above, and
		// Decrypt below needs the SessionKey set next.
		if(skstr==null || skstr.equals(""))
			throw new INIpluginDataAbnormalFormatException("INIplugindata내에 sk필드가 존재하지 않습니다.");

		SessionKey = GetSessionKey(skstr);
		// The session receives its own key object built from the same sk, separate from the field
		// used by this request.
		iniSession.SessionKey = GetSessionKey(skstr);
	
		// INIpluginData decrypt
	    String dtstr = IniPluginData.getProperty("dt");
		if(dtstr==null || dtstr.equals(""))
			throw new INIpluginDataAbnormalFormatException("INIplugindata내에 dt필드가 존재하지 않습니다.");

		// dt is URL-decoded, Base64-decoded and decrypted with SessionKey.
		data = Decrypt(dtstr);
		if(data.equals(""))
		{
			decryptedData = new Properties();
		}else{
			// URL decoding is on here, so decrypted values come out decoded, unlike the outer
			// INIpluginData fields.
			decryptedData = parse(data, true);
		}
        
        if(existFileData){
			String fileNumStr = filedata.getProperty("cnt");
			// Without cnt the file count is unknown, so the whole file step is rejected.
			if (fileNumStr==null) throw new FieldNameNotExistException("filedata 내에 cnt필드가 존재하지 않습니다.");
            int fileNum = Integer.parseInt(fileNumStr);
			hdata = new Hashtable();
			hdata.put("cnt",fileNumStr);
            // Fields are numbered from 1. For example, cnt "2" reads en1, fn1, fd1, fs1, then en2,
            // fn2, fd2, fs2.
            for(int i=0; i<fileNum; i++){
			    String enStr = "en"+Integer.toString(i+1);
			    String fnStr = "fn"+Integer.toString(i+1); 
			    String fdStr = "fd"+Integer.toString(i+1);
			    String fsStr = "fs"+Integer.toString(i+1);
				try{
					String get_enStr = filedata.getProperty(enStr);
					String get_fnStr = filedata.getProperty(fnStr);
					String get_fdstr = filedata.getProperty(fdStr);
					String get_fsStr = filedata.getProperty(fsStr);
					// All four fields for an index are checked before any of them is stored.
					// Entries of earlier indices are already in hdata when a later one fails.
					if (get_enStr==null) throw new FieldNameNotExistException("filedata 내에 "+enStr+"필드가 존재하지 않습니다.");
					if (get_fnStr==null) throw new FieldNameNotExistException("filedata 내에 "+fnStr+"필드가 존재하지 않습니다.");
					if (get_fsStr==null) throw new FieldNameNotExistException("filedata 내에 "+fsStr+"필드가 존재하지 않습니다.");
					if (get_fdstr==null) throw new FieldNameNotExistException("filedata 내에 "+fdStr+"필드가 존재하지 않습니다.");
					hdata.put(enStr,URLDataUtil.decode(get_enStr));
					hdata.put(fnStr,URLDataUtil.decode(get_fnStr));
					// Only the file content is decrypted with the session key, and it is kept as
					// raw bytes; the name and size fields are just URL-decoded.
					byte[] fdata = FileDecrypt(get_fdstr);
					hdata.put(fdStr,fdata);
					hdata.put(fsStr,URLDataUtil.decode(get_fsStr));
				}catch(Exception e){
                        // Every failure is printed to standard output and then rethrown unchanged.
                        System.out.println("URLDataUtil Exception : "+e.toString());        
                        throw e;
				}
			
			}
		} 
		// Certificate checks happen only after all decryption has succeeded, and isClientAuth
		// throws if vf is missing or not "0" or "1".
		if (isClientAuth()) AuthProcess();
		
		return;
	}
	

	  /**
	   * Prints each byte as unsigned hex on one line of standard output. For example, {0x0A, -1}
	   * prints "0xa,0xff,".
	   */
	  private void printHex(byte dat[])
	  {
		  for (int i=0;i<dat.length; i++){
			System.out.print ("0x"+Integer.toHexString(dat[i]&0xff)+",");
		  }
		  System.out.println();
		  
		  
	  }
	/**
	 * Method AuthProcess.
	 * You must be an authenticated client, CRL check, client certificate information check, certificate check such a task
	 * @throws CRLFileNotFoundException
	 * @throws PropertyFileNotFoundException
	 * @throws PrivateKeyFileNotFoundException
	 * @throws CACertFileNotFoundException
	 * @throws INIpluginDataAbnormalFormatException
	 * @throws LongParseException
	 * @throws PrivateKeyParseException
	 * @throws CRLFileParseException
	 * @throws CACertFileParseException
	 * @throws ClientCertParseException
	 * @throws VerifyDataDecryptException
	 * @throws AbnormalVerifyDataException
	 * @throws ExpiredVerifyDataException
	 * @throws ClientCertValidityException
	 * @throws SignatureVerifyException
	 * @throws ClientCertRevokedException
	 * @throws CRLFileIOException
	 * @throws PropertyFileIOException
	 * @throws PrivateKeyFileIOException
	 * @throws CACertFileIOException
	 * @throws PropertyFileParseException
	 * @throws IOException
	 * @throws SignDataException
	 */
	private void AuthProcess() throws CRLFileNotFoundException
	                                 , PropertyFileNotFoundException
	                                 , PrivateKeyFileNotFoundException
                                     , CACertFileNotFoundException 
									 , INIpluginDataAbnormalFormatException 
									 , LongParseException 
									 , PrivateKeyParseException 
									 , CRLFileParseException 
									 , CACertFileParseException 
									 , ClientCertParseException 
									 , VerifyDataDecryptException 
									 , AbnormalVerifyDataException 
									 , ExpiredVerifyDataException 
									 , ClientCertValidityException 
									 , SignatureVerifyException 
									 , ClientCertRevokedException 
									 , CRLFileIOException 
									 , PropertyFileIOException 
									 , PrivateKeyFileIOException 
									 , CACertFileIOException 
									 , PropertyFileParseException 
									 , IOException 
									 , SignDataException
	{

		// The "null" default makes loadClientCert throw ClientCertParseException when cc is
		// absent. The order is fixed: vd is checked with the client key, then the certificate's
		// validity, issuer and CRL status, then the sg signature over the data.
		clientCert = loadClientCert(IniPluginData.getProperty("cc", "null"));

		// vd check
		verifyDataCheck(clientCert.getPublicKey());

		// client certificate check
		clientCertCheck(clientCert);

		// sign check
		signDataCheck(clientCert.getPublicKey());
	}

	/**
	 * Method signDataCheck.
	 * @param pubkey
	 * @throws SignDataException
	 */
	private void signDataCheck(PublicKey pubkey) throws SignDataException
	{
		try{
			// When both sg and the decrypted data are empty there is nothing to verify, so the
			// check passes.
			String sg = URLDataUtil.decode(IniPluginData.getProperty("sg", ""));
			if(sg.equals("") && data.equals(""))
			{
				return;
			}
			// sg is URL-decoded and then Base64-decoded to the raw signature bytes.
			byte[] sgByte = IniPluginUtil.Base64Decode(sg.getBytes());
		    // The signature covers the decrypted dt text, converted with the platform default
		    // charset, and is always checked as SHA1withRSA whatever the client certificate uses.
		    verifySignature(sgByte, pubkey, data.getBytes(), "SHA1withRSA");
		}catch(Exception e){
			// Any failure, from decoding to a signature mismatch, surfaces as SignDataException.
			throw new SignDataException(e.toString());
		}
	}

	/**
	 * Method clientCertCheck.
	 * Checks the validity, the issuing CA signature and the revocation of the client certificate.
	 * @param cc
	 * @throws ClientCertValidityException
	 * @throws SignatureVerifyException
	 * @throws ClientCertRevokedException
	 * @throws CRLFileParseException
	 * @throws FileNotFoundException
	 * @throws CRLFileIOException
	 */
	private void clientCertCheck(X509Certificate cc) 
		throws ClientCertValidityException, SignatureVerifyException, ClientCertRevokedException, 
				CRLFileParseException, FileNotFoundException, CRLFileIOException
	{
		try {
			// Checks the validity dates against the current time only.
			cc.checkValidity();
		} catch (Exception e) {
			throw new ClientCertValidityException(e.toString());
		}
		// The client's issuer DN is matched as a string against the subject DN of each configured
		// CA certificate.
		String clientCertDN = cc.getIssuerDN().toString();
		
		int num = Integer.parseInt(CACertNum);
		try{
			for(int i=0; i<num; i++)
			{
				// Example: CACertNum "3" and a match on CACert.2 breaks at i=1 with cacert holding
				// CA 2. With no match, i=2 throws ClientCertValidityException. A missing CACert.N
				// property throws before its file is read.
				String certStr = props.getProperty("CACert." + Integer.toString(i+1));
				if (certStr==null) throw new FileNotFoundException("CACert."+(i+1)+"에 해당하는 CA인증서가 존재하지 않습니다.");
				cacert = loadCACert(certStr);
				String caCertDN = cacert.getSubjectDN().toString();
				if(clientCertDN.equals(caCertDN)) break;
				if(i==num-1) throw new ClientCertValidityException();
			}
			// Checks that the matched CA's public key verifies the client certificate's signature.
			verifyCert(cacert, cc);
		}catch(Exception e){
			// Every failure in the search or the verification, including a missing CA or a DN
			// mismatch, is rethrown as SignatureVerifyException.
			e.printStackTrace();
			throw new SignatureVerifyException(e.toString());
		}
		// The CRL file named by CRLname is read again on each call and must exist, even when the
		// certificate is not revoked.
		X509CRL crl = loadCRL(crlName);
		if(crl.isRevoked(cc))
			throw new ClientCertRevokedException();
	}

	/**
	 * Method verifyDataCheck.
	 * Decrypts vd and checks its time against the server time.
	 * @param pubKey
	 * @throws AbnormalVerifyDataException
	 * @throws LongParseException
	 * @throws VerifyDataDecryptException
	 * @throws ExpiredVerifyDataException
	 */
	private void verifyDataCheck(PublicKey pubKey) 
		throws AbnormalVerifyDataException, LongParseException, VerifyDataDecryptException, ExpiredVerifyDataException
	{
		// Read vd from INIpluginData.
		String inivd = IniPluginData.getProperty("vd");
		// Only an absent vd is rejected here; an empty one fails later in decoding or decryption.
		if(inivd==null) throw new AbnormalVerifyDataException("INIpluginData 내에 vd 필드값이 존재하지 않습니다. vd=["+inivd+"]");
		byte decryptedVd[]=null;
		byte encryptedVd[];
		try{
			// vd is URL-decoded and then Base64-decoded to the encrypted bytes.
			String vd = URLDataUtil.decode(inivd);
			encryptedVd = IniPluginUtil.Base64Decode(vd.getBytes());	
		}catch(Exception e){
		    throw new AbnormalVerifyDataException(":vd="+inivd+e.toString());	    
	    }
			
		try
		{
			// vd is decrypted with the client certificate's public key, so only the matching
			// private key could have produced it.
			decryptedVd = iniCipher.Asymmetric_decrypt(pubKey, VerifyDataEncryptAlg, encryptedVd);
			
		}catch(Exception e) 
		{
			throw new VerifyDataDecryptException(":vd="+inivd+e.toString());
		}
		
		// vd date
		long time;
		// Placeholder that is replaced when the fallback path runs.
		byte decodedVd[]="0".getBytes();
		try{
			// vd may hold the time either as decimal text or as Base64 of that text. The plain
			// form is tried first. For example, decrypted "1200000000" parses directly, while
			// Base64 of it parses only on the second try.
			time = Long.parseLong((new String(decryptedVd)).trim());
		}
		catch(Exception e) {
			try {
		        decodedVd = IniPluginUtil.Base64Decode(decryptedVd);
				time = Long.parseLong((new String(decodedVd)).trim());
			} catch (Exception e1) {
				throw new LongParseException("Long parse fail"+new String(decryptedVd));
			}
		}	
		// check java server time vd time and a time difference.
		long ctime = System.currentTimeMillis() / 1000;
		if(Math.abs(ctime - time)> timeDifference )
			throw new ExpiredVerifyDataException("Time Differnce timeout:" 
												+ (ctime-time) + "\n" + "system time=" 
												+ ctime + "\ntime=" + time);
	}

	/**
	 * Method GetSessionKey.
	 * Decrypts the session key with the server private key and builds the symmetric key.
	 * @param b64encodedKey
	 * @return SecretKey
	 * @throws SessionKeyException
	 */
	private SecretKey GetSessionKey(String b64encodedKey) throws SessionKeyException
	{
		byte decryptedKey[]=null;
		SecretKey skey=null;
		
		try
		{
            // sk is URL-decoded and then Base64-decoded before RSA decryption.
            byte encryptedKey[]=IniPluginUtil.Base64Decode(URLDataUtil.decode(b64encodedKey).getBytes());
			int ub=DataEncryptAlg.indexOf('/')+1;
			int db=DataEncryptAlg.lastIndexOf('/');
			String temp=null;
			if(ub<=0 || db>=DataEncryptAlg.length()){
                temp="";
			}else{
					temp=DataEncryptAlg.substring(DataEncryptAlg.indexOf('/')+1, DataEncryptAlg.lastIndexOf('/'));
			}
			
			// Needs serverPrivateKey to be loaded. A failure names SessionKeyEncryptAlg in the
			// exception, while the later step names DataEncryptAlg.
			decryptedKey= iniCipher.Asymmetric_decrypt(serverPrivateKey, SessionKeyEncryptAlg, encryptedKey);
	
		}catch(Exception e){
			throw new SessionKeyException(e.toString()+":"+"Alg="+SessionKeyEncryptAlg);
		}
	
		try{
			String cipherName;
			// The cipher name is the text before the first '/'. For example,
			// "SEED/CBC/PKCS5Padding" gives "SEED", and "RC4", which has no '/', is used whole.
			int b=DataEncryptAlg.indexOf('/');
			if((b>0) && (b<DataEncryptAlg.length())) cipherName=DataEncryptAlg.substring(0,DataEncryptAlg.indexOf('/'));
			else cipherName=DataEncryptAlg;
			// Only RC4 and Seed/SEED are accepted. Any other name raises NoSuchAlgorithmException,
			// which is wrapped below as SessionKeyException.
			if(cipherName.equals("RC4")){
						skey= (SecretKey)(Object)iniCipher.Symmetric_makeSessionKey(decryptedKey,"RC4");
						return (skey);
			}
			if(cipherName.equals("Seed")||cipherName.equals("SEED")){
                		skey= (SecretKey)(Object)iniCipher.Symmetric_makeSessionKey(decryptedKey, cipherName );
                		return (skey);
			}
			throw new NoSuchAlgorithmException();	
		}catch(Exception e){
			throw new SessionKeyException(e.toString()+":"+"Alg="+DataEncryptAlg);
		}
	
	}

	/**
	 * Method Encrypt.
	 * Encrypts the string with the session key and Base64-encodes the result.
	 * @param M
	 * @return String
	 * @throws EncryptDataException
	 */
	public String Encrypt(String M) throws EncryptDataException
	{
		try {
			// Uses the same fixed 16-byte value as the second argument as Decrypt and FileDecrypt,
			// so output from one side can be read by the other. Input bytes use the platform
			// default charset, and the Base64 result is not URL-encoded.
			byte[] encryptedData=iniCipher.Symmetric_encrypt(SessionKey,"LORDARA PLUGIN..".getBytes(),DataEncryptAlg,M.getBytes());
			return new String(IniPluginUtil.Base64Encode(encryptedData));
		}catch(Exception e){
			throw new EncryptDataException(e.toString()+":"+"Alg="+DataEncryptAlg);
		}
	}

	/**
	 * Method Decrypt.
	 * URL-decodes, Base64-decodes and decrypts the string with the session key.
	 * @param C
	 * @return String
	 * @throws DecryptDataException
	 */
	public String Decrypt(String C) throws DecryptDataException
	{
		try{
				// Reverses the client encoding: URL decode, then Base64, then symmetric decryption
				// with SessionKey and DataEncryptAlg.
				byte decodedC[]=IniPluginUtil.Base64Decode(URLDataUtil.decode(C).getBytes());
		
				byte[] decryptdata=null;
				try {
					decryptdata=iniCipher.Symmetric_decrypt(SessionKey,"LORDARA PLUGIN..".getBytes(),DataEncryptAlg,decodedC);
				}catch(Exception e){
					// The cipher's own exception is replaced by one that carries only "doFinal",
					// so the resulting DecryptDataException does not show the underlying cause.
					throw new Exception("doFinal");
				}
				// Decrypted bytes are turned into text with the platform default charset.
				return new String(decryptdata);
		}catch(Exception e){
			throw new DecryptDataException(e.toString()+":"+"Alg="+DataEncryptAlg);
		}
	}

		/**
		 * Same steps as Decrypt but returns the bytes unchanged, so binary file content is not
		 * converted to text.
		 */
		public byte[] FileDecrypt(String C) throws DecryptDataException
	{
		try{
			byte decodedC[]=IniPluginUtil.Base64Decode(URLDataUtil.decode(C).getBytes());
			byte[] decryptdata=null;
			try {
				decryptdata=iniCipher.Symmetric_decrypt(SessionKey,"LORDARA PLUGIN..".getBytes(),DataEncryptAlg,decodedC);
			} catch(Exception e) {
				throw new Exception("doFinal");
			}
			return decryptdata;
		}catch(Exception e){
			throw new DecryptDataException(e.toString()+":"+"Alg="+DataEncryptAlg);
		}
	}

	/**************************************************************************************
	 *	Private function
	 **************************************************************************************/
	
	/**
	 * Method loadPrivateKey.
	 * @param filename
	 * @param password
	 * @param alg
	 * @return PrivateKey
	 * @throws PrivateKeyDecryptException
	 * @throws PrivateKeyFileNotFoundException
	 * @throws PrivateKeyParseException
	 * @throws PrivateKeyFileIOException
	 */
	private PrivateKey loadPrivateKey(String filename, String password, String alg) 
		throws PrivateKeyDecryptException, PrivateKeyFileNotFoundException, PrivateKeyParseException, PrivateKeyFileIOException
	{
		
		File privateKeyFile = new File(filename);
		FileInputStream fis=null;
		DataInputStream dis=null;

		// A missing file is reported before any read is attempted.
		if(!privateKeyFile.exists())
			throw new PrivateKeyFileNotFoundException();
		PrivateKey decryptedPrivateKey = null;
		
		try {
			fis = new FileInputStream(filename);
			dis = new DataInputStream(fis);
			// The size is taken from available(), and the whole file is read as one encrypted key
			// blob.
			int size=dis.available(); 
			if (size>Integer.MAX_VALUE)
				throw new Exception("파일의 크기가 최대 사이즈를 초과했습니다.input length="+dis.available()+", IntegerMax length="+Integer.MAX_VALUE);
			byte encryptedkey[] = new byte[size];
			dis.readFully(encryptedkey);
			// The key blob and the configured password are handed to INIHandlerKeyPair, and the
			// alg parameter is not used.
			decryptedPrivateKey = INIHandlerKeyPair.loadPrivateKey(encryptedkey ,password );
			return decryptedPrivateKey;
		} catch (Exception e) {
			// Read errors become PrivateKeyFileIOException, and every other failure, such as a
			// wrong password or a bad format, becomes PrivateKeyDecryptException.
			if(e instanceof IOException)
				throw new PrivateKeyFileIOException(e.toString());
			throw new PrivateKeyDecryptException(e.toString());
		}finally {
			// Closing the file stream also releases the DataInputStream wrapped around it.
			try { if (fis!=null) fis.close(); } catch(Exception e){} ;
		}
	}
	
	/**
	 * Method loadClientCert.
	 * @param cert
	 * @return X509Certificate
	 * @throws ClientCertParseException
	 */
	private X509Certificate loadClientCert(String cert) throws ClientCertParseException
	{
		// "null" is the sentinel AuthProcess passes when cc is missing.
		if(cert.equals("null")) throw new ClientCertParseException(":ClientCert is null data");
		try{
			String decodedCert=URLDataUtil.decode(cert);
			X509Certificate certificate = null;
			byte rawCert[] =null;
			// PEM input is detected by its first characters. The text between the begin marker
			// plus one character and one character before the end marker is Base64-decoded. For
			// example, "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----" yields
			// "MIIB". Input shorter than the marker throws and is wrapped below.
			if(certBeginString.equals(decodedCert.substring(0, certBeginString.length()))){
				String temp = decodedCert.substring(certBeginString.length()+1, decodedCert.indexOf(certEndString)-1);
				rawCert =IniPluginUtil.Base64Decode(temp.getBytes());	
			}else{
				// Anything that is not PEM is passed as the string's default-charset bytes.
				rawCert = decodedCert.getBytes();
			}
			certificate = x509CertificateInfo.loadCertificate(rawCert);
			return certificate;
		}catch(Exception e){
			throw new ClientCertParseException(e.toString());
		}
	}

	/**
	 * Method loadCACert.
	 * @param certPath
	 * @return X509Certificate
	 * @throws CACertFileParseException
	 * @throws CACertFileNotFoundException
	 * @throws CACertFileIOException
	 */
	private X509Certificate loadCACert(String certPath) throws CACertFileParseException, CACertFileNotFoundException, CACertFileIOException
	{
		// The path comes from a CACert.N property, and a missing file throws
		// CACertFileNotFoundException.
		File cACertFile = new File(certPath);
		if(!cACertFile.exists())
			throw new CACertFileNotFoundException();
		FileInputStream fis=null;
		DataInputStream dis=null;
		ByteArrayInputStream bais = null;
		X509Certificate certificate = null;
		try {
			fis = new FileInputStream(certPath);
			dis = new DataInputStream(fis);
			int size=dis.available(); 
			if (size>Integer.MAX_VALUE)
				throw new Exception("파일의 크기가 최대 사이즈를 초과했습니다.input length="+size+", IntegerMax length="+Integer.MAX_VALUE);

			byte buffer[] = new byte[size];
			dis.readFully(buffer);	
			String bufstr=new String(buffer);
			byte rawCert[] = null;
			// Same PEM handling as loadClientCert, applied to the whole file read as text.
			if(certBeginString.equals(bufstr.substring(0, certBeginString.length()))){
				String temp = bufstr.substring(certBeginString.length()+1, bufstr.indexOf(certEndString)-1);
				rawCert =IniPluginUtil.Base64Decode(temp.getBytes());	
			}else{
				rawCert = bufstr.getBytes();
			}
			bais = new ByteArrayInputStream(rawCert);
			certificate = x509CertificateInfo.loadCertificate(bais);
		} catch (Exception e) {
			// IOExceptions become CACertFileIOException, and parse or decode failures become
			// CACertFileParseException.
			if(e instanceof IOException)
				throw new CACertFileIOException(e.toString());
			throw new CACertFileParseException(e.toString());
		}finally {
			try { if (bais!=null) bais.close(); } catch(Exception e){} ;
			try { if (fis!=null)  fis.close(); } catch(Exception e){} ;
		}
		return certificate;
	}

	/**
	 * Method propertyLoad.
	 * @return Properties
	 * @throws PropertyFileNotFoundException
	 * @throws PropertyFileParseException
	 * @throws PropertyFileIOException
	 */
	private Properties propertyLoad() 
		throws PropertyFileNotFoundException, PropertyFileParseException, PropertyFileIOException
	{
		// The path comes from the IniSession passed to the constructor.
		File propFile = new File(property);
		Properties props = new Properties(); 
		if(!propFile.exists())
			throw new PropertyFileNotFoundException();
		FileInputStream fis=null;
		InputStream is=null;
		try {
			fis = new FileInputStream(propFile);
			is = new BufferedInputStream(fis);
			// Uses standard Properties syntax, so keys such as CACert.1 and TimeDifference are
			// read as written in the file.
			props.load(is);
		} catch (IOException e) {
			if(e instanceof IOException)
				throw new PropertyFileIOException(e.toString());
			throw new PropertyFileParseException(e.toString());
		}finally {
			try { if (is!=null) is.close(); } catch(Exception e){} ;
			try { if (fis!=null) fis.close(); } catch(Exception e){};
		}
		return props;
	}

	/**
	 * Method loadCRL.
	 * @param crlName
	 * @return X509CRL
	 * @throws CRLFileIOException
	 * @throws CRLFileNotFoundException
	 * @throws CRLFileParseException
	 */
	private X509CRL loadCRL(String crlName) 
		throws CRLFileIOException, CRLFileNotFoundException, CRLFileParseException 
	{
		File crlFile = new File(crlName);
		if(!crlFile.exists())
			throw new CRLFileNotFoundException();
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(crlName);
			// The CRL is parsed straight from the file stream, and the finally block closes it
			// again if parsing threw.
			X509CRL crl = x509CertificateInfo.loadCertCRL(fis);
			fis.close();
			return crl;
		} catch (Exception e) {
			if(e instanceof IOException)
				throw new CRLFileIOException(e.toString());			
			throw new CRLFileParseException(e.toString());
		}finally {
			try { if (fis!=null) fis.close(); } catch(Exception e){} ;
		}
	}

	/**
	 * Method parse.
	 * @param parseData
	 * @return Properties
	 * @throws INIpluginDataAbnormalFormatException
	 * @throws IOException
	 */
	private Properties parse(String parseData) throws INIpluginDataAbnormalFormatException, IOException
	{
		// Used for the outer INIpluginData and filedata strings, whose values stay URL-encoded.
		return parse(parseData, false);
	}

	/**
	 * Method parse.
	 * Parses '&'-separated key=value pairs into a Properties object.
	 * @param parseData
	 * @param URLdecode
	 * @return Properties
	 * @throws INIpluginDataAbnormalFormatException
	 * @throws IOException
	 */
	private Properties parse(String parseData, boolean URLdecode) throws INIpluginDataAbnormalFormatException, IOException
	{
		Properties ret = new Properties();
		try
		{
			// Empty input is rejected, which is why IniPluginInit handles an empty decrypted dt
			// before calling parse.
			if(parseData.equals(""))
			{
				throw new INIpluginDataAbnormalFormatException("No parse data");
			}
			// Splits on '&' and then on '='. StringTokenizer skips empty tokens, so "a=1&&b="
			// gives a:"1" and b:"", and "k=v==" gives k:"v". "k=v=w" throws as redundant data.
			StringTokenizer st = new StringTokenizer(parseData, "&");
			while(st.hasMoreTokens())
			{
				StringTokenizer sta = new StringTokenizer(st.nextToken(), "=");
				if(sta.hasMoreTokens()==false)
				{
					throw new INIpluginDataAbnormalFormatException("Unknown Token: " + sta);
				}
				String key = sta.nextToken();
				String value;
				if(sta.hasMoreTokens())
				{
					value = sta.nextToken();
				}
				else
				{
					value = "";
				}
				if(sta.hasMoreTokens()==true)
				{
					throw new INIpluginDataAbnormalFormatException("Redundant data: " + sta);
				}
				// Decoding happens after splitting, so encoded '&' and '=' inside a value do not
				// break the pairs.
				if(URLdecode)
                {
                    try
                    {
					    value =  URLDataUtil.decode(value);
                    }catch(Exception e){
                        throw new IOException(e.toString());
                    }    
                }
				// A repeated key keeps the last value seen.
				ret.put(key , value);
			}
		}catch(INIpluginDataAbnormalFormatException e){
			// The message is extended with the full input string to help locate the bad token.
			throw new INIpluginDataAbnormalFormatException(e.toString() + "parse string=" + parseData);
		}
		return ret;
	}

	/**
	 * Method verifySignature.
	 * @param sigdata
	 * @param pubkey
	 * @param data
	 * @param sigAlg
	 * @throws InvalidKeyException
	 * @throws CertificateException
	 * @throws SignatureException
	 * @throws NoSuchAlgorithmException
	 */
	public static void verifySignature(byte[] sigdata, PublicKey pubkey, byte[] data, String sigAlg) 
		throws InvalidKeyException, CertificateException, SignatureException, NoSuchAlgorithmException
	{
		String keyAlg;
		String DigestAlgName;
		byte[] ASN_DATA;
		// Only SHA1withRSA and MD5withRSA are supported, and any other name throws
		// NoSuchAlgorithmException.
		if(sigAlg.equals("SHA1withRSA"))
		{
			keyAlg="RSA";
			DigestAlgName="SHA1";
			ASN_DATA = SHA1_ASN_DATA;
		}
		else if(sigAlg.equals("MD5withRSA")){
		    keyAlg="RSA";
			DigestAlgName="MD5";
			ASN_DATA = MD5_ASN_DATA;
		}
		else  
		{
			throw new NoSuchAlgorithmException(":Not Support this Algorithm " + sigAlg);
		}	
		byte[] decdata=null;
		try {
			// RSA decryption with the public key recovers the signed block. Any failure is
			// reported as InvalidKeyException.
			decdata = iniCipher.Asymmetric_decrypt(pubkey, keyAlg, sigdata);
		} catch (Exception e) {
			throw new InvalidKeyException(":wrong key");
		}
			
		byte[] digestdata=null;
		try {
			digestdata = iniMd.doDigest(data, DigestAlgName);
		} catch (Exception e) {
			throw new CertificateException();
		}
		// The expected block is the table followed by the digest. For example, a 20-byte digest
		// after the 15-byte SHA-1 table gives 35 bytes, and a 16-byte digest after the 18-byte MD5
		// table gives 34.
		byte[] aideddata= new byte[digestdata.length + ASN_DATA.length];
		System.arraycopy(ASN_DATA,0, aideddata, 0,ASN_DATA.length);
		System.arraycopy(digestdata, 0, aideddata, ASN_DATA.length, digestdata.length);
		// A length mismatch is rejected first; then any differing byte fails the check.
		if(decdata.length!=aideddata.length) throw new SignatureException("signature exception");
		for(int i=0; i<decdata.length; i++)
			if(decdata[i]!=aideddata[i])
				throw new SignatureException("signature exception");
	}

	/**
	 * Method verifyCert.
	 * @param cacert
	 * @param cert
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 * @throws CertificateException
	 * @throws InvalidKeyException
	 */
	public static void verifyCert(X509Certificate cacert, X509Certificate cert) 
		throws NoSuchAlgorithmException, SignatureException, CertificateException, InvalidKeyException
	{
		// Checks the certificate's signature over its TBS bytes with the CA public key, using the
		// certificate's own algorithm name. Certificates signed with any algorithm other than the
		// two above fail with NoSuchAlgorithmException.
		PublicKey pub = cacert.getPublicKey();
		byte[] sigdata = cert.getSignature();
		byte data[];
		try 
		{
			data = cert.getTBSCertificate();	
		} 
		catch (Exception e) 
		{
			throw new CertificateException(e.toString());
		}
		verifySignature(sigdata, pub, data, cert.getSigAlgName());
	}
        
        public String getParameter(String paramName)
        {
		// Decrypted values take precedence. The "Not Found" default acts as a sentinel, so a
		// missing name, or a decrypted value that is literally "Not Found", falls back to the
		// plain request parameter. decryptedData is set by IniPluginInit.
		String value =  decryptedData.getProperty(paramName, "Not Found");
		if (value.equals("Not Found"))
			value = request.getParameter(paramName);
		return value;

        }

        public String[] getParameterValues(String name)
        {
		// Unlike getParameter, this reads only the wrapped request, so decrypted fields are not
		// visible here, in getParameterNames or in getParameterMap.
		String[] values = request.getParameterValues(name);
		return values;
        }


	/**
	 * The methods from here down delegate unchanged to the wrapped request.
	 */
	public java.util.Enumeration getParameterNames() {return request.getParameterNames();}
	public Cookie[] getCookies() { return request.getCookies(); }
	public String getMethod() { return request.getMethod(); }
	public String getRequestURI() { return request.getRequestURI(); }
	public String getServletPath() { return request.getServletPath(); }
	public String getPathInfo() { return request.getPathInfo(); }
	public String getPathTranslated() { return request.getPathTranslated(); }
	public String getQueryString() { return request.getQueryString(); }
	public String getRemoteUser() { return request.getRemoteUser(); }
	public String getAuthType() { return request.getAuthType(); }
	public String getHeader(String name) { return request.getHeader( name ); }
	public int getIntHeader(String name) { return request.getIntHeader(name); }
	public long getDateHeader(String name) { return request.getDateHeader(name);}
	public java.util.Enumeration getHeaderNames() {return request.getHeaderNames();}
	public HttpSession getSession(boolean create) { return request.getSession(create); }
	public String getRequestedSessionId() { return request.getRequestedSessionId(); }
	public boolean isRequestedSessionIdValid() { return request.isRequestedSessionIdValid(); }
	public boolean isRequestedSessionIdFromCookie() { return request.isRequestedSessionIdFromCookie(); }
	public boolean isRequestedSessionIdFromUrl() { return request.isRequestedSessionIdFromUrl(); }
	public int getContentLength() { return request.getContentLength();}
	public String getContentType() { return request.getContentType();}
	public String getProtocol() { return request.getProtocol();}
	public String getScheme() { return request.getScheme(); }
	public String getServerName() { return request.getServerName(); }
	public int getServerPort() { return request.getServerPort(); }
	public String getRemoteAddr() { return request.getRemoteAddr(); }
	public String getRemoteHost() { return request.getRemoteHost(); }
	public String getRealPath(String param) { return request.getRealPath(param); }
	public javax.servlet.ServletInputStream getInputStream() throws java.io.IOException { return request.getInputStream(); }
	public Object getAttribute( String param ) { return request.getAttribute(param); }
	public java.io.BufferedReader getReader() throws java.io.IOException { return request.getReader(); }
	public String getCharacterEncoding() { return request.getCharacterEncoding(); }
	public String getContextPath(){ return request.getContextPath(); }
	public java.util.Enumeration getHeaders(String name){ return request.getHeaders(name); } 
	public HttpSession getSession() { return request.getSession(); }
	public Principal getUserPrincipal() { return request.getUserPrincipal(); }
	public boolean isRequestedSessionIdFromURL() { return request.isRequestedSessionIdFromURL(); }
	public boolean isUserInRole(String role){ return request.isUserInRole(role); }
	public java.util.Enumeration getAttributeNames() { return request.getAttributeNames();}
	public Locale getLocale() { return request.getLocale(); }
	public java.util.Enumeration getLocales() {return request.getLocales();}
	public RequestDispatcher getRequestDispatcher(String path) { return request.getRequestDispatcher(path); }
	public boolean isSecure() { return request.isSecure();}
	public void removeAttribute(String name) { request.removeAttribute( name ); }
	public void setAttribute(String name, Object o) { request.setAttribute( name , o ); }
	public java.lang.StringBuffer getRequestURL() {return request.getRequestURL();}
	public void setCharacterEncoding(String enc) throws UnsupportedEncodingException{ request.setCharacterEncoding(enc); };
	public Map getParameterMap()  { return request.getParameterMap(); };
	public int getRemotePort() { return request.getRemotePort(); };
	public String getLocalName() { return request.getLocalName(); };
	public String getLocalAddr(){ return request.getLocalAddr(); };
	public int getLocalPort()   { return request.getLocalPort(); };
	
	/**
	 * Shared by all instances and used by the static verifySignature, so their state is common to
	 * every request.
	 */
	private static INICipher iniCipher = new INICipher();
	private static INIMessageDigest iniMd = new INIMessageDigest(); 
	
	
	
	/**
	 * Runs once when the class is initialised and prints a banner with the load time to standard
	 * output.
	 */
	static
	{
		DateFormat myDate = new SimpleDateFormat("yyyy.MM.dd HH:mm ss:SS ");
		String viewDate = myDate.format(new Date());
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("##################################################\n");
		sb.append("####### INIplugin4Java with INICrypto4Java #######\n");
		sb.append("          TIME : "+viewDate+"\n");
        sb.append("####### Copyright(c) 1997-2002 by  EXAMPLE #######\n");
		sb.append("##################################################\n");
		sb.append("\n");
		System.out.println(sb.toString());
	}
    
}
