package com.lordara.iniplugin.servlet.jsp;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.wrapper.crypto.SecretKey;
import com.lordara.iniplugin.EncryptDataException;
import com.lordara.iniplugin.IniPluginUtil;
import com.lordara.iniplugin.PropertyFileIOException;
import com.lordara.iniplugin.PropertyFileNotFoundException;
import com.lordara.iniplugin.PropertyFileParseException;
import com.lordara.iniplugin.servlet.IniSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspWriter;

/**
 * JspWriter를 상속받고 INIPlugin 메소드를 이용한 암복호화 환경을 제공한다.
 * <p>
 * <!---BEGIN_ENC---> ... <!---END_ENC---> 로 둘러싸인 영역을 세션키로 암호화한다.
 * </p>
 *
 */
public class IniJspWriter extends JspWriter {
    private IniSession iniSession = null;
    private JspWriter out = null;
    private StringBuffer buffer = null;

    private static int buffer_size = 2048;
    private boolean encryptOn = false;
    
    private Properties props;
    private String property = null;
    private String data = null;
    private boolean chaining = false;

    private SecretKey SessionKey = null;

    private boolean jsnotincl = true;

    private String SessionKeyEncryptAlg = null;
    private String VerifyDataEncryptAlg = null;
    private String DataEncryptAlg = null;

    private String logFile = "/var/log/IniPlugin.log";
    
    private INICipher iniCipher = new INICipher();
    

    /**
     * IniSession객체와 JspWriter객체를 생성자로 전달받는다.
     * @param iniSession
     * @param out
     * @param buffer_size
     */
    public IniJspWriter(IniSession iniSession, JspWriter out, int buffer_size)
    {
        super(buffer_size, true);
        this.iniSession = iniSession;
        this.out = out;
        this.encryptOn = false;
        this.buffer = new StringBuffer(buffer_size);
        SessionKey = iniSession.SessionKey;
        
        property= iniSession.strPropFilePath;



        IniPluginInit();
    }

    /**
     * IniSession객체와 JspWriter객체를 생성자로 전달받는다.
     * @param iniSession
     * @param out
     */
    public IniJspWriter(IniSession iniSession, JspWriter out) {
        super(buffer_size, true);
        this.iniSession = iniSession;
        this.out = out;
        this.encryptOn = false;
        this.buffer = new StringBuffer(buffer_size);
        SessionKey = iniSession.SessionKey;
        
        property= iniSession.strPropFilePath;
        IniPluginInit();
    }

    /**
     * 프로퍼티 파일의 DataEncryptAlg, logfile 설정을 읽어 들인다.
     */
    public void IniPluginInit() {
        try {

            props = this.propertyLoad();
            DataEncryptAlg = props.getProperty("DataEncryptAlg", "RC4");
            logFile = props.getProperty("logfile", "/tmp/IniPlugin.log");

            int ub = DataEncryptAlg.indexOf('/') + 1;
            int db = DataEncryptAlg.lastIndexOf('/');
            String temp = null;
            if ( (ub > 0) && (db < DataEncryptAlg.length())) {
                temp = DataEncryptAlg.substring(DataEncryptAlg.indexOf('/') + 1,
                                                DataEncryptAlg.lastIndexOf('/'));
            }
            else {
                temp = "";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 암호화 중인 buffer 내용을 출력한 뒤 out을 close한다.
     */
    public void close() {
        if (encryptOn) {
            String cipher = null;
            try
            {
                cipher = encrypt(buffer.toString());
                out.println(cipher);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            buffer.setLength(0);
        }
        
        
        try
        {
            out.close();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * out의 flush메소드 호출
     */
    public void flush()
    {
        try
        {
            out.flush();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * 문자 하나를 write 처리
     * @param c
     */
    public void write(int c)
    {
        if(encryptOn)
            buffer.append((char) c);
        else {
            try
            {
                out.write(c);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
    }

    /**
     * char 배열의 일부를 write 처리
     * @param buf
     * @param off
     * @param len
     */
    public void write(char[] buf, int off, int len)
    {
        if (encryptOn) {
            String t = new String(buf);
            buffer.append(t.substring(off, off+len));
        } else {
            try {
                out.write(buf, off, len);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Write an array of characters.
     * @param buf 문자열 배열
     */
    public void write(char buf[]) {
        try {

            write(buf, 0, buf.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String 일부를 write 처리
     * @param s 문자열 
     * @param off 문자열의 오프셋
     * @param len 문자열 길이 
     */
    public void write(String s, int off, int len) {
        if (encryptOn) {
            buffer.append(s.substring(off, off + len));
        } else {
            try {
                out.write(s, off, len);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * String을 write 처리
     * @param s 문자열 
     */
    public void write(String s) {
        try {
            write(s, 0, s.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 줄 바꿈 문자열을 out에 write 한다.
     */
    public void newLine() {
        try {
            out.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean 값을 출력한다.
     * @param b Boolean 값
     */
    public void print(boolean b) {
        write(b ? "true" : "false");
    }

    /**
     * char값을 출력한다.
     * @param c char값
     */
    public void print(char c) {
        write(String.valueOf(c));
    }

    /**
     * int값을 출력한다.
     * @param i int값
     */
    public void print(int i) {
        write(String.valueOf(i));
    }

    /**
     * long 값을 출력한다.
     * @param l long 값
     */
    public void print(long l) {
        write(String.valueOf(l));
    }

    /**
     * float값을 출력한다.
     * @param f float값
     */
    public void print(float f) {
        write(String.valueOf(f));
    }

    /**
     * double값을 출력한다.
     * @param d double값
     */
    public void print(double d) {
        write(String.valueOf(d));
    }

    /**
     * char 배열값을 출력한다.
     * @param s char 배열값
     */
    public void print(char[] s) {
        String t = new String(s);
        print(t);
    }

    /**
     * String값을 출력한다.
     * @param s String값
     */
    public void print(String s) {
        if (s == null) {
            s = "null";
        }

        int begin_enc = s.indexOf("<!---BEGIN_ENC--->");
        int end_enc = s.indexOf("<!---END_ENC--->");

        if (begin_enc == -1 && end_enc == -1) {
            print_enc(s);
        } else if (begin_enc > end_enc && end_enc != -1) {
            print_enc(s.substring(0, end_enc));
            print_enc(s.substring(end_enc, end_enc + 16));
            print_enc(s.substring(end_enc + 16, begin_enc));
            print_enc(s.substring(begin_enc, begin_enc + 18));
            print(s.substring(begin_enc + 18));
        } else if (begin_enc < end_enc && begin_enc != -1) {
            print_enc(s.substring(0, begin_enc));
            print_enc(s.substring(begin_enc, begin_enc + 18));
            print_enc(s.substring(begin_enc + 18, end_enc));
            print_enc(s.substring(end_enc, end_enc + 16));
            print(s.substring(end_enc + 16));

        } else if (begin_enc >= 0) {
            print_enc(s.substring(0, begin_enc));
            print_enc(s.substring(begin_enc, begin_enc + 18));
            print(s.substring(begin_enc + 18));
        } else if (end_enc >= 0) {
            print_enc(s.substring(0, end_enc));
            print_enc(s.substring(end_enc, end_enc + 16));
            print(s.substring(end_enc + 16));
        }
    }

    /**
     * 내부적으로  print(String) 메소드에서 호출
     * <p>
     * &lt;!---BEGIN_ENC---&gt; 와 &lt;!---END_ENC---&gt; 사이의 값을 암호화 한다.
     * </p>
     * @param s String값
     */
    private void print_enc(String s) {
        String cipher = null;
        if (s.equals("<!---BEGIN_ENC--->")) {
            if (!encryptOn) {
                encryptOn = true;
            }
            else {
                buffer.append(s);
            }
        } else if (s.equals("<!---END_ENC--->")) {
            if (encryptOn) {
                encryptOn = false;
                try {
                    cipher = this.encrypt(buffer.toString());
                    out.println(cipher);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
                buffer.setLength(0);
            } else {
                try {
                    out.print(s);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        } else {
            if (encryptOn) {
                buffer.append(s);
            }
            else {
                try {
                    out.print(s);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        }
    }

    /**
     * Object 객체를 값으로 출력한다.
     * @param obj Object 객체
     */
    public void print(Object obj)
    {
        write(String.valueOf(obj));
    }

    /**
     * 줄바꿈 문자를 출력한다.
     */
    public void println() {
        if (encryptOn)
        {
            buffer.append('\n');
        }
        else
        {
            try
            {
                out.println();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Boolean 값을 출력한다.
     * @param x Boolean 값
     */
    public void println(boolean x)
    {
        print(x);
        println();
    }

    /**
     * char 값을 출력한다.
     * @param x char 값
     */
    public void println(char x)
    {
        print(x);
        println();
    }

    /**
     * int 값을 출력한다.
     * @param x int 값
     */
    public void println(int x)
    {
        print(x);
        println();
    }

    /**
     * long 값을 출력한다.
     * @param x long 값
     */
    public void println(long x)
    {
        print(x);
        println();
    }

    /**
     * float 값을 출력한다.
     * @param x float 값
     */
    public void println(float x)
    {
        print(x);
        println();
    }

    /**
     * double 값을 출력한다.
     * @param x double 값
     */
    public void println(double x)
    {
        print(x);
        println();
    }

    /**
     * char[] 값을 출력한다.
     * @param x char[] 값
     */
    public void println(char x[])
    {
        print(x);
        println();
    }

    /**
     * String 값을 출력한다.
     * @param x String 값
     */
    public void println(String x)
    {
        print(x);
        println();
    }

    /**
     * Object 객체를 출력한다.
     * @param x Object 객체
     */
    public void println(Object x)
    {
        print(x);
        println();
    }

    /**
     * 버퍼의 남은 공간의 byte수를 구한다.
     * @return 버퍼의 남은 공간의 바이트 수
     */
    public int getRemaining()
    {
        int nRemaining = 0;
        try {
            nRemaining = out.getRemaining();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return nRemaining;
    }

    /**
     * 버퍼를 초기화한다.
     */
    public void clearBuffer()
    {
        try {
            out.clearBuffer();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 버퍼를 초기화한다.
     */
    public void clear()
    {
        try {
            out.clear();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * text을 암호화 하여 데이터 변수에 설정하고, 이렇게 설정된 값을 사용하여 복호화 하는 스크립트를 만든다.
     * @param text 암호화할 문자열
     * @return 복호화 스크립트
     * @throws EncryptDataException
     */
    public String encrypt(String text)
        throws EncryptDataException {
        String plainText = new String("");
        String cipherText = new String(rawEncrypt(text).trim());
        
        plainText += "<script language=\"javascript\">\n";
        plainText += "var s =\"\";\n";

        StringTokenizer st = new StringTokenizer(cipherText, "\n\r");

        while (st.hasMoreTokens()) {
            plainText += "s +=\"" + st.nextToken() + "\\n\";\n";
        }
        plainText += "document.write(Idecrypt(s));\n";
        plainText += "</script>";
        return plainText;
    }

    /**
     * data를 세션키와 DataEncryptAlg로 변환한 뒤 Base64로 인코딩하여 리턴한다.
     * @param data 암호화할 문자열
     * @return 암호화된 문자열
     * @throws EncryptDataException
     */
    public String rawEncrypt(String data)
        throws EncryptDataException {
        try
        {
        
			byte[] encryptedData = iniCipher.Symmetric_encrypt(SessionKey, "LORDARA PLUGIN..".getBytes(), DataEncryptAlg, data.getBytes());
			
			return new String( IniPluginUtil.Base64Encode(encryptedData) );
        }
        catch (Exception e)
        {
            throw new EncryptDataException(e.toString() + ":Alg=" +
                                           DataEncryptAlg);
        }
    }

    /**
     * 프로퍼티 파일을 로드한다.
     * @return 프로퍼티 객체
     * @throws PropertyFileNotFoundException
     * @throws PropertyFileParseException
     * @throws PropertyFileIOException
     */
    private Properties propertyLoad()
        throws PropertyFileNotFoundException, PropertyFileParseException,
               PropertyFileIOException {

        File propFile = new File(property);
        Properties props = new Properties();

        FileInputStream fis = null;
        InputStream is = null;

        if (!propFile.exists()) {
            throw new PropertyFileNotFoundException();
        }

        try {
            fis = new FileInputStream(propFile);
            is = new BufferedInputStream(fis);
            props.load(is);
        } catch (IOException e) {
            if (e instanceof IOException)
                throw new PropertyFileIOException(e.toString());
            else
                throw new PropertyFileParseException(e.toString());
        } finally {
            try {
                if (is != null)
                    is.close();
            }
            catch (Exception e) {}

            try {
                if (fis != null)
                    fis.close();
            }
            catch (Exception e) {}
        }
        return props;
    }
}
