/*
 * Wraps a servlet PrintWriter so that page text between <!---BEGIN_ENC---> and <!---END_ENC--->
 * markers is sent encrypted. print(String) splits text at the markers and feeds the pieces to
 * print_enc, which flips encryptOn and collects protected text in buffer. At the end marker or at
 * close(), that text is encrypted with the IniSession key, Base64-encoded and emitted as a script
 * block that calls Idecrypt in the browser. The IniSession's property path must name a readable
 * file, since IniPluginInit reads the cipher name from it.
 */
package com.lordara.iniplugin.servlet;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.wrapper.crypto.SecretKey;
import com.lordara.iniplugin.EncryptDataException;
import com.lordara.iniplugin.IniPluginUtil;
import com.lordara.iniplugin.PropertyFileIOException;
import com.lordara.iniplugin.PropertyFileNotFoundException;
import com.lordara.iniplugin.PropertyFileParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * INIPrintWriter 클래스이다.
 *
 */
public class IniPrintWriter {
	/** IniSession 객체 */
	private IniSession iniSession;
	private PrintWriter out;
	private StringBuffer buffer;
	private static int buffer_size = 2048;
	/**
	 * True between a begin marker and the next end marker. While it is set, every write and print
	 * goes to buffer instead of out.
	 */
	private boolean encryptOn;

	/** Properties */
	private Properties props;
	private String property;
	private String data;
	private boolean chaining;
	
	/** SESSION 키 */
	private SecretKey SessionKey;
	
	/** Lordara Cipher 객체 */
	private INICipher iniCipher = new INICipher();

	/** Javascript incldue 여부 */
	private boolean jsnotincl = true;

	private String SessionKeyEncryptAlg;
	private String VerifyDataEncryptAlg;
	private String DataEncryptAlg;
	private String logFile;

	/**
	 * IniPrintWriter 생성자이다.
	 */
	public IniPrintWriter(IniSession iniSession, PrintWriter out, int buffer_size) {
		this.logFile = "/var/log/IniPlugin.log";

		this.iniSession = iniSession;
		this.out = out;
		this.encryptOn = false;

		this.buffer = new StringBuffer(buffer_size);		

		SessionKey = iniSession.SessionKey;
		property = iniSession.strPropFilePath;
		IniPluginInit();
	}

	/**
	 * IniPrintWriter 생성자이다.
	 */
	public IniPrintWriter(IniSession iniSession, PrintWriter out) {
		this.logFile = "/var/log/IniPlugin.log";

		this.iniSession = iniSession;
		this.out = out;
		this.encryptOn = false;

		this.buffer = new StringBuffer(this.buffer_size);
		
		SessionKey = iniSession.SessionKey;
		property = iniSession.strPropFilePath;
		IniPluginInit();
	}

	/**
	 * INI PLUG-IN 초기화
	 */
	public void IniPluginInit() {
		try {			
			// If loading fails, the exception is only printed, leaving props and DataEncryptAlg
			// null.
			props = propertyLoad();
			DataEncryptAlg = props.getProperty("DataEncryptAlg","RC4");
			logFile = props.getProperty("logfile","/tmp/IniPlugin.log");

			// ub and db bound the text between the first and last slash: "A/B/C" gives ub 2, db 3
			// and temp "B". With no slash, ub is 0 and temp is empty. With one slash, as in "A/B",
			// substring(2,1) throws, and the catch takes it after the other fields are already
			// set.
			int ub = DataEncryptAlg.indexOf('/')+1;
			int db = DataEncryptAlg.lastIndexOf('/');

			String temp; 
			if(ub>0 && db<DataEncryptAlg.length())
					temp = DataEncryptAlg.substring(DataEncryptAlg.indexOf('/')+1,DataEncryptAlg.lastIndexOf('/'));
			else
					temp = "";
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ------------------------------------------------------------- */

	public void close() {
		String cipher = null;
		// Text after a begin marker with no end marker is still encrypted and sent before the
		// underlying writer closes.
		if (encryptOn) {
			try {
				cipher = encrypt(this.buffer.toString());
				out.println(cipher);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.buffer.setLength(0);
		}	
		
		out.close();
	}

	public void flush() {
		out.flush();
	}

	/* ------------------------------------------------------------- */

	public void write(int c) {
		if (encryptOn) this.buffer.append((char) c);
		else out.write(c);
	}

	public void write(char[] buf, int off, int len) {
		if (encryptOn) {
			String t = new String(buf);
			this.buffer.append(t.substring(off, off+len));
		} else out.write(buf, off, len);
	}

	public void write(char[] buf) {
		write(buf, 0, buf.length);
	}
	
	public void write(String s, int off, int len) {
		if (encryptOn) this.buffer.append(s.substring(off, off+len));
		else out.write(s, off, len);
	}
	
	public void write(String s) {
		write(s, 0, s.length());
	}
	
	private void newLine() {
		out.println();
	}
	
	/* ------------------------------------------------------------- */
	
	public void print(boolean b){
	   write(b ? "true" : "false");
	}
	
	public void print(char c){
	   write(String.valueOf(c));
	}
	
	public void print(int i){
	   write(String.valueOf(i));
	}
	
	public void print(long l){
		write(String.valueOf(l));
	}
	
	public void print(float f){
		write(String.valueOf(f));
	}
	
	public void print(double d){
		write(String.valueOf(d));
	}

	public void print(char[] s){
		String t = new String(s);
	   print( t );
	}
	
	public void print(String s) {
		if (s == null)
			s = "null";
		
		// The begin marker is 18 characters long and the end marker 16. Each branch emits text and
		// markers in order, then recurses on the rest, so any number of markers is handled. For
		// example, "a<!---BEGIN_ENC--->b<!---END_ENC--->c" prints a plainly, encrypts b, then
		// prints c plainly.
		int begin_enc = s.indexOf("<!---BEGIN_ENC--->");
		int end_enc = s.indexOf("<!---END_ENC--->");

		if (begin_enc == -1 && end_enc == -1) {
			print_enc(s);
		} else if (begin_enc > end_enc && end_enc != -1) {
			print_enc(s.substring(0, end_enc));
			print_enc(s.substring(end_enc, end_enc+16));
			print_enc(s.substring(end_enc+16, begin_enc));
			print_enc(s.substring(begin_enc, begin_enc+18));
			print(s.substring(begin_enc+18));
		} else if (begin_enc < end_enc &&  begin_enc != -1) {
			print_enc(s.substring(0, begin_enc));
			print_enc(s.substring(begin_enc, begin_enc+18));
			print_enc(s.substring(begin_enc+18, end_enc));
			print_enc(s.substring(end_enc, end_enc+16));
			print(s.substring(end_enc+16));
		} else if (begin_enc >= 0) {
			print_enc(s.substring(0, begin_enc));
			print_enc(s.substring(begin_enc, begin_enc+18));
			print(s.substring(begin_enc+18));
		} else if (end_enc >= 0) {
			print_enc(s.substring(0, end_enc));
			print_enc(s.substring(end_enc, end_enc+16));
			print(s.substring(end_enc+16));
		}
	}
	
	private void print_enc(String s) {
		String cipher = null;

		// A repeated begin marker while already encrypting goes into the buffer as literal text.
		// An end marker while not encrypting is printed as is.
		if (s.equals("<!---BEGIN_ENC--->")) {
			if (!encryptOn) encryptOn = true;
			else this.buffer.append(s);
		} else if (s.equals("<!---END_ENC--->")) {
			if (encryptOn) {
				encryptOn = false;
				try {
					cipher = encrypt(this.buffer.toString());
					out.println(cipher);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				this.buffer.setLength(0);
			} else {
				out.print(s);
			}
		} else {
			if (encryptOn) this.buffer.append(s);
			else out.print(s);
		}
	}
	
	/**
	 * Objects, numbers and booleans go through write, which does not look for markers. Only String
	 * and char[] input is split at them.
	 */
	public void print(Object obj) {
		write(String.valueOf(obj));
	}

	public void println() {
		// Inside an encrypted section, the line break becomes part of the encrypted text.
		if (encryptOn) this.buffer.append('\n');
		else out.println();
	}
		
	public void println(boolean x){
		print( x );
		println();
	}
	
	public void println(char x){
		print( x );
		println();
	}
	
	public void println(int x){
		print( x );
		println();
	}
	
	public void println(long x){
		print( x );
		println();
	}
	
	public void println(float x){
		print( x );
		println();
	}
	
	public void println(double x){
		print( x );
		println();
	}
	
	public void println(char[] x){
		print( x );
		println();
	}

	public void println(String x){
		print( x );
		println();
	}
	
	public void println(Object x){
		print( x );
		println();
	}
	
	/* ------------------------------------------------------------- */
	
	public String encrypt( String text ) throws EncryptDataException {
			String plainText = new String("");
			// The Base64 text is trimmed and split at CR and LF. Each line becomes one s +=
			// statement ending in an escaped newline, so the script rebuilds the full text before
			// Idecrypt runs and document.write emits its result.
			String cipherText = new String(rawEncrypt( text ).trim());

			plainText = plainText + "<script language=\"javascript\">\n";
			plainText = plainText + "var s =\"\";\n";

			StringTokenizer st = new StringTokenizer(cipherText,"\n\r");	    
			while(st.hasMoreTokens()) {
				plainText = plainText + "s +=\"" + st.nextToken() + "\\n\";\n";
			}
			
			plainText = plainText + "document.write(Idecrypt(s));\n";

		plainText = plainText + "</script>";

		return plainText;
	}

	public String rawEncrypt( String M ) throws EncryptDataException {  
		try {
			// Encrypts the platform-default bytes of M with the session key, the configured
			// algorithm and a fixed 16-character string as second argument. Any failure becomes
			// EncryptDataException naming the algorithm.
			byte[] encryptedData = iniCipher.Symmetric_encrypt(
										SessionKey,
										"LORDARA PLUGIN..".getBytes(),
										DataEncryptAlg,
										M.getBytes());
		  
		  	return new String( IniPluginUtil.Base64Encode(encryptedData) );
		} catch (Exception e) {
			throw new EncryptDataException(e.toString()+":Alg="+DataEncryptAlg);
		}
	}

	/** Property */
	private Properties propertyLoad() throws PropertyFileNotFoundException, PropertyFileParseException, PropertyFileIOException {
	    File propFile = new File(property);
	    Properties props = new Properties();
	    FileInputStream fis = null;
    InputStream is = null;

    // A missing file is reported before any stream opens. Read errors become
    // PropertyFileIOException, and both streams are closed either way.
    if (!propFile.exists()) throw new PropertyFileNotFoundException();

	    try {
			fis = new FileInputStream(propFile);
      is = new BufferedInputStream(fis);

			props.load(is);
	    } catch (IOException e) {
			if (e instanceof IOException) throw new PropertyFileIOException(e.toString());
			else  throw new PropertyFileParseException(e.toString());
	    } finally {
      try { if (is != null) is.close(); } catch (Exception ignore) { }
      try { if (fis != null) fis.close(); } catch (Exception ignore) { }
	    }
	    return props;
	}
}
