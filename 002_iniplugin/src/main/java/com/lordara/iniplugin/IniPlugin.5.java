package com.lordara.iniplugin;

import com.lordara.core.util.LogUtil;
import com.lordara.inibase.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class IniPlugin implements Serializable {

	private transient HttpServletResponse response = null;

	private Properties confProp;
	private Properties clientProp;
	private String newAlg;

	// confProp keys for the script paths
	private String INSTALL_JS = "install.js";
	private String CERT_JS = "cert.js";
	private String INIPLUGIN_JS = "INIplugin.js";
	private String NOFRAME_JS = "noframe.js";

	// confProp keys
	private String LOG_LEVEL = "LogLevel";
	private String ENCODING_FLAG = "EncodingFlag";
	private String ENCODING = "Encoding";
	private String NEWLINE_MODE = "NewLineMode";

	private String SERVER_SIGN_PRIVATEKEY = "Server_sign_privatekey";

	// clientProp keys
	private String VF = "vf";
	private String NOTPARSED_DATA = "NotParsed_Data";

	// original writers replaced by the encrypting streams
	private transient JspWriter jspOut;
	private transient PrintWriter servletOut;
	private boolean jsHeaderFlag = true;

	// algorithm of the server signature
	private String SIGN_ALG = "SHA1withRSA";

	// Line Separator
	private static String LINE_SEPARATOR;

	// the script decompresses the data on the client when set
	public boolean deflater = false;

	private String vf_str = null;

	// random value passed to the script when vf is 21
	private byte[] ClientRNServerR = null;

	private static transient Logger logger;
	private static ResourceBundle bundle;

	public String LogMSG = null;

	public String alg_signAlg = null;
	public String alg_signAlgHash = null;

	/**
	 * Encrypts the data and prints it to the client.
	 * @param data
	 * @param jsFlag
	 * @throws EncryptDataException
	 * @throws SessionKeyException
	 */
	public void iprint(String data, boolean jsFlag)
			throws EncryptDataException, SessionKeyException {
		PrintWriter out = null;

		log("i", "ipprint data:" + data + ", flag:" + jsFlag);
		try {
			if (servletOut == null) {
				out = response.getWriter();
			} else {
				out = servletOut;
			}
		} catch (Exception e) {
			log("e", "ipprint flag:" + jsFlag + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
		}
		data = isprint(data, jsFlag);
		out.print(data);
	}

	/**
	 * Replaces each line feed in src with the two characters "\n".
	 * @param src
	 * @return
	 */
	public String convertString(String src) {
		String rmStr = "\n";
		int start_i = 0;
		int end_i = 0;
		int rmStr_len = rmStr.length();

		StringBuffer sb = new StringBuffer();

		while (true) {
			start_i = src.indexOf(rmStr, end_i);
			if (start_i == -1) {
				sb.append(src.substring(end_i));
				break;
			}
			sb.append(src.substring(end_i, start_i));
			sb.append("\\n");
			end_i = start_i + rmStr_len;
		}

		return sb.toString();
	}

	/**
	 * Whether the client has to be authenticated.
	 * @return
	 */
	public boolean isClientAuth() {
		String str = null;

		// 1. vf
		str = (String) clientProp.get(VF);
		if (str == null) {
			if (bundle == null) {
				this.LogMSG = "[Web_5010] INIPluginData \ub0b4\uc5d0 vf\uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5010");
			}
			log("e", LogMSG + " vf=[" + str + "]");
			return false;
		} else {
			log("d", "isClientAuth vf check :vf=[" + str + "]");
			// vf 0 and 10 need no client authentication
			if (str.equals("0") || str.equals("10")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the paths of the scripts from the configuration.
	 * @return
	 */
	public String[] jsScipts() {
		String install_js_path = null;
		String cert_js_path = null;
		String iniplugin_js_path = null;
		String noframe_js_path = null;

		install_js_path = confProp.getProperty(INSTALL_JS,
				"/lordara/plugin/install.js");
		cert_js_path = confProp.getProperty(CERT_JS, "/lordara/plugin/cert.js");
		iniplugin_js_path = confProp.getProperty(INIPLUGIN_JS,
				"/lordara/plugin/INIplugin.js");
		noframe_js_path = confProp.getProperty(NOFRAME_JS,
				"/lordara/plugin/noframe.js");

		String[] scripts = new String[4];

		scripts[0] = install_js_path;
		scripts[1] = cert_js_path;
		scripts[2] = iniplugin_js_path;
		scripts[3] = noframe_js_path;

		return scripts;

	}

	/**
	 * Encrypts the data for the client, without script tags.
	 * @param data
	 * @return
	 */
	public String isprint(String data) {
		try {
			return isprint(data, false);
		} catch (EncryptDataException e) {
			LogUtil.writeStackTrace(logger, e);
		} catch (SessionKeyException e) {
			LogUtil.writeStackTrace(logger, e);
		}

		return "";
	}

	/**
	 * Encrypts the data for the client.
	 * @param data
	 * @param jsFlag wrap the data in script tags
	 * @return
	 * @throws EncryptDataException
	 * @throws SessionKeyException
	 */
	public String isprint(String data, boolean jsFlag)
			throws EncryptDataException, SessionKeyException {
		String install_js_path = null;
		String cert_js_path = null;
		String iniplugin_js_path = null;
		String noframe_js_path = null;

		String returnStr = null;

		byte[] bytes = null;

		// data encrypt
		bytes = getBytesFromServer(data);
		bytes = Encrypt(bytes);
		// data base64 encode
		bytes = base64Encode(bytes);

		data = newStringFromClient(bytes);

		if (jsFlag) {
			install_js_path = confProp.getProperty(INSTALL_JS,
					"/lordara/plugin/install.js");

			cert_js_path = confProp.getProperty(CERT_JS,
					"/lordara/plugin/cert.js");

			iniplugin_js_path = confProp.getProperty(INIPLUGIN_JS,
					"/lordara/plugin/INIplugin.js");

			noframe_js_path = confProp.getProperty(NOFRAME_JS,
					"/lordara/plugin/noframe.js");

			String[] scripts = new String[4];

			scripts[0] = install_js_path;
			scripts[1] = cert_js_path;
			scripts[2] = iniplugin_js_path;
			scripts[3] = noframe_js_path;

			// script str...
			returnStr = makeJavaScript(data, scripts, LINE_SEPARATOR,
					jsHeaderFlag);
		} else {
			String newLineMode = confProp.getProperty(NEWLINE_MODE, "0");

			if (newLineMode != null && !newLineMode.equals("0")) {
				returnStr = data;
			} else {
				// replace each line feed with the two characters "\n"
				StringBuffer buf = new StringBuffer();
				int b = 0;
				int pos = 0;
				while ((b = data.indexOf('\n', pos)) >= 0) {
					buf.append(data.substring(pos, b));
					buf.append("\\n");
					pos = b + 1;
				}
				returnStr = buf.toString();
			}
		}

		// the script headers are written only once
		if (jsHeaderFlag)
			jsHeaderFlag = false;

		return returnStr;

	}

	/**
	 * Verifies the client's signature over the data with the public key of
	 * the certificate.
	 *
	 * @param data
	 * @param sign
	 * @param certStr
	 * @return
	 */
	public boolean isValidSignData(String data, String sign, String certStr)
			throws SignatureVerifyException {

		X509Certificate cert = null;
		byte[] bytes = null;
		byte[] tbsData = null;
		byte[] sigData = null;

		log("i", "data: " + data + ", sign:" + sign + ", cert:" + certStr);

		try {
			cert = parseX509(certStr);

			tbsData = getBytesFromServer(data);

			bytes = getBytesFromServer(sign);
			sigData = base64Decode(bytes);

			boolean flag = false;

			if (vf_str.equals("11")) {
				flag = verifySignData(cert.getPublicKey(), tbsData, sigData,
						alg_signAlg, alg_signAlgHash);
				if (!flag) {
					if (bundle == null) {
						this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
					} else {
						this.LogMSG = getBundleString("Web_5031");
					}
					throw new SignatureVerifyException(LogMSG);
				}
			} else {
				flag = verifySignData2(cert.getPublicKey(), tbsData, sigData,
						cert.getSigAlgName());
				if (!flag) {
					if (bundle == null) {
						this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
					} else {
						this.LogMSG = getBundleString("Web_5031");
					}
					throw new SignatureVerifyException(LogMSG);
				}
			}

			return true;

		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5031] \uc0ac\uc6a9\uc790 \uc11c\uba85 \ub370\uc774\ud130 \uac80\uc99d \uc911\uc5d0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5031");
			}
			log("e", LogMSG + " :  sign:" + sign + ", trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new SignatureVerifyException(this.LogMSG + ", sign:" + sign
					+ ", trace:" + e.getMessage());
		}

	}

	/**
	 * 
	 * @param data
	 * @param scripts
	 * @param sep
	 * @return
	 */
	public String makeJavaScript(String data, String[] scripts, String sep) {
		return makeJavaScript(data, scripts, sep, true);
	}

	/**
	 * Builds the script that decrypts the data on the client.
	 * @param data 
	 * @param scripts
	 * @param sep
	 * @param headerFlag
	 * @return
	 */
	public String makeJavaScript(String data, String[] scripts, String sep,
			boolean headerFlag) {

		String scriptStr = null;
		StringBuffer sb = null;
		StringTokenizer sToken = null;

		// init string buffer
		sb = new StringBuffer();

		sToken = new StringTokenizer(data, sep);

		if (headerFlag && scripts != null) {
			for (int i = 0; i < scripts.length; i++) {
				if (scripts[i] != null) {
					sb.append("<script language=\"javascript\" src=\"");
					sb.append(scripts[i]);
					sb.append("\"></script>\n");
				}
			}

		}

		sb.append("<script language=\"javascript\">\n//<![CDATA[\nvar clientenc=\"\";\n");

		sb.append("clientenc +=\"");

		while (sToken.hasMoreTokens()) {
			sb.append((String) sToken.nextToken());
			sb.append("\\n");
		}

		sb.append("\";\n");

		if (deflater) {
			sb
					.append("document.write(IdecryptWithGunzip(clientenc));\n</script>");
			scriptStr = sb.toString();
		} 
		else if (vf_str.equals("21")) {
			sb.append("\nvar randomkey=\"\";\n");
			sb.append("randomkey +=\"");
			sb.append(new String(this.ClientRNServerR).replaceAll("\\n",""));
			sb.append("\\n");
			sb.append("\";\n");
			sb
					.append("document.write(vf21forIdecrypt(clientenc, randomkey));\n//]]>\n</script>");
			scriptStr = sb.toString();
		} else {
			sb.append("document.write(Idecrypt(clientenc));\n//]]>\n</script>");
			scriptStr = sb.toString();
		}

		return scriptStr;
	}

	/**
	 * Signs the data with the server's private key.
	 * @param data - original Data
	 * @param alg - alg string
	 * @return
	 * @throws SignatureVerifyException
	 */
	public byte[] makeSignature(byte[] data, String alg)
			throws SignatureVerifyException {

		PrivateKey privateKey = null;
		byte[] bytes = null;

		// 1. private key load
		privateKey = (PrivateKey) confProp.get(SERVER_SIGN_PRIVATEKEY);

		// 2. sign data
		bytes = makeSignData(privateKey, data, alg);

		return bytes;

	}

	/**
	 * Encrypts the data with RC4 under the given key and returns the length
	 * of the base64 result.
	 * @param input
	 * @param data
	 * @param out
	 * @return
	 * @throws EncryptDataException
	 */
	public int passwdEncrypt(byte[] input, String data, byte[] out)
			throws EncryptDataException {
		SecretKey secretKey = null;

		String alg = null;
		byte[] bytes = null;
		int return_i = 0;

		log("i", "passwdEncrypt");

		try {

			alg = this.newAlg;

			secretKey = parseSecretKey(alg, input);

			bytes = encryptByte(getBytesFromServer(data), "RC4", secretKey);
			bytes = base64Encode(bytes);

			return_i = bytes.length;

		} catch (Exception e) {
			LogUtil.writeStackTrace(logger, e);
			throw new EncryptDataException("trace:" + e.getMessage());
		}

		return return_i;
	}

	/**
	 * Writes the list of providers to the log.
	 */
	public void printProviders() {
		Vector vec = null;

		vec = getProviders();
		int k = vec.size();
		for (int i = 0; i < k; i++) {
			logger.debug((String) vec.elementAt(i));
		}

	}

	/**
	 * Reads the whole file.
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public byte[] readAll(String fileName) throws IOException {
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		int read_i = 0;
		byte[] buf = new byte[1024];
		String errorMSG = null;

		log("d", "readAll fileName : " + fileName);

		// File Input
		file = new File(fileName);

		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			baos = new ByteArrayOutputStream();

			if (baos == null) {
				if (bundle == null) {
					errorMSG = "[Web_5032] ByteArrayOutputStream \uac1d\uccb4 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
				} else {
					errorMSG = getBundleString("Web_5032");
				}
				throw new IOException(errorMSG);
			}

			while ((read_i = bis.read(buf, 0, 1024)) != -1) {
				baos.write(buf, 0, read_i);
			}

			baos.flush();

		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception ee) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ee) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (Exception ee) {
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Sets the log level of IniPlugin.
	 * @param level
	 */
	public void setLogLevel(String level) {
		confProp.put(LOG_LEVEL, level);
	}

	
	/**
	 * Signs the unparsed client data with the server key.
	 * @return the base64 encoded signature
	 * @throws SignatureVerifyException
	 */
	public String signDataMake() throws SignatureVerifyException {
		String str = null;
		byte[] bytes = null;

		str = (String) clientProp.get(NOTPARSED_DATA);

		if (str == null || str.equals("")) {
			if (bundle == null) {
				this.LogMSG = "[Web_5033] \uc11c\uba85 \ub370\uc774\ud130 \uc0dd\uc131\uc704\ud55c \uc6d0\ubb38 \ub370\uc774\ud130\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5033");
			}

			log("d", LogMSG + " data=[" + str + "]");

			throw new SignatureVerifyException(LogMSG + " data=[" + str + "]");
		}

		bytes = getBytesFromServer(str);
		bytes = makeSignature(bytes, this.SIGN_ALG);
		bytes = base64Encode(bytes);
		str = newStringFromServer(bytes);
		return str;

	}

	/**
	 * Replaces the JSP writer with an encrypting stream.
	 * @param out
	 * @return the encrypting stream, or out if already started
	 */
	public JspWriter startEncrypt(JspWriter out) {
		if (jspOut != null) {
			return out;
		}

		String encodingFlag = null;
		String encoding = null;

		encodingFlag = confProp.getProperty(ENCODING_FLAG, "0");

		try {

			encoding = (String) confProp.get(ENCODING);

			if (encodingFlag != null && !encodingFlag.equals("0") && encoding != null) {
				jspOut = out;
				out = new IniJspStream(encoding);
			} else {
				jspOut = out;
				out = new IniJspStream();
			}
		} catch (Exception e) {
			log("e", "startEncrypt trace:" + e.toString());
			LogUtil.writeStackTrace(logger, e);
		}

		return out;
	}

	/**
	 * Replaces the servlet writer with an encrypting stream.
	 * @param out
	 * @return the encrypting stream, or out if already started
	 */
	public PrintWriter startEncrypt(PrintWriter out) {
		if (servletOut != null) {
			return out;
		}

		servletOut = out;
		out = new IniServletStream(new ByteArrayOutputStream());

		return out;
	}

	/**
	 * Verifies the client certificate's signature with the CA certificate.
	 * @param caCert
	 * @param clientCert
	 * @throws SignatureVerifyException
	 */
	public void verifyCert(X509Certificate caCert, X509Certificate clientCert)
			throws SignatureVerifyException {
		String errorMSG = null;
		
		try {

			verifySignData(caCert.getPublicKey(), clientCert.getTBSCertificate(), clientCert.getSignature(), clientCert.getSigAlgName());

		} catch (SignatureVerifyException ssve) {
			if (bundle == null) {
				errorMSG = "[Web_5034] \uc0ac\uc6a9\uc790\uac00 \uc81c\ucd9c\ud55c \uc778\uc99d\uc11c \uc11c\uba85  \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				errorMSG = getBundleString("Web_5034");
			}
			log("e", errorMSG + ssve.toString());
			LogUtil.writeStackTrace(logger, ssve);
			throw new SignatureVerifyException(errorMSG + ssve.getMessage());

		} catch (Exception e) {
			if (bundle == null) {
				errorMSG = "[Web_5035] \uc0ac\uc6a9\uc790\uac00 \uc81c\ucd9c\ud55c \uc778\uc99d\uc11c \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				errorMSG = getBundleString("Web_5035");
			}
			log("e", errorMSG + e.toString());
			LogUtil.writeStackTrace(logger, e);
			throw new SignatureVerifyException(errorMSG + e.getMessage());
		}

	}

	/**
	 * Verifies the signature over the data.
	 * @param sigData
	 * @param pubKey
	 * @param data
	 * @param alg
	 * @throws SignatureVerifyException
	 */
	public void verifySignature(byte[] sigData, PublicKey pubKey, byte[] data,
			String alg) throws SignatureVerifyException {

		verifySignData(pubKey, data, sigData, alg);

	}

	
	/**
	 * Verifies the signature over the data with the IAIK verifier.
	 * @param sigData
	 * @param pubKey
	 * @param data
	 * @param alg
	 * @throws SignatureVerifyException
	 */
	public void verifySignCert(byte[] sigData, PublicKey pubKey, byte[] data,
			String alg) throws SignatureVerifyException {

		verifySignDataForIAIK(pubKey, data, sigData, alg);

	}

	/**
	 * Base64 decode; returns the input unchanged on error.
	 * @param bytes
	 * @return
	 */
	private byte[] base64Decode(byte[] bytes) {
		try {
			bytes = IniBase64Util.decode(bytes);
		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5036] base64Decode \uc218\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5036");
			}
			LogUtil.writeStackTrace(logger, e);

		}

		return bytes;

	}

	/**
	 * BASE64 encode; returns the input unchanged on error.
	 * @param bytes
	 * @return
	 */
	private byte[] base64Encode(byte[] bytes) {
		try {
			bytes = IniBase64Util.encode(bytes);
		} catch (Exception e) {
			if (bundle == null) {
				this.LogMSG = "[Web_5037] base64Encode \uc218\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			} else {
				this.LogMSG = getBundleString("Web_5037");
			}
			LogUtil.writeStackTrace(logger, e);

		}

		return bytes;

	}

	/**
	 * Whether the cipher mode in alg ("name/mode/padding") needs an IV.
	 * 
	 * @param alg
	 * @return
	 */
	private boolean checkCipherMode(String alg) {
		boolean ivFlag = false;
		int i = 0;
		int m = 0;
		String mode = null;
		String str = null;

		i = alg.indexOf("/");

		if (i >= 0) {
			m = alg.indexOf("/", i + 1);
			if (m >= 0) {
				mode = alg.substring(i + 1, m);
			} else {
				mode = alg.substring(i + 1);
			}
		}

		// CBC, CFB and OFB use an IV
		if (mode != null) {
			if (mode.equalsIgnoreCase("CBC") || mode.equalsIgnoreCase("CFB")
					|| mode.equalsIgnoreCase("OFB")) {

				ivFlag = true;
			}
		}

		return ivFlag;
	}

}
