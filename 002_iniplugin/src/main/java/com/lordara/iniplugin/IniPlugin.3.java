package com.lordara.iniplugin;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.LogUtil;
import com.lordara.inibase.logger.Logger;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.utils.http.QueryParams;

public class IniPlugin implements Serializable
{
  private transient HttpServletRequest request = null;
  private Properties confProp = null;
  private Properties clientProp = null;
  // 클라이언트 쪽으로 전송할 Js 파일의 이름.
  private String INSTALL_JS  = "install.js";
  private String CERT_JS     = "cert.js";
  private String INIPLUGIN_JS = "INIplugin.js";
  private String NOFRAME_JS  = "noframe.js";

  private String FILEDATA    = "filedata";
  private String FORMDATA    = "formdata";

  private String VF = "vf";
  private String CC = "cc"; // client cert string
  private String SG = "sg"; // client signature
  private String ER = "er"; // client random
  private String CNT = "cnt"; // count
  private String EN = "en"; // file form name
  private String FN = "fn"; // file name
  private String FD = "fd"; // decrypted file data
  private String CLIENT_CERT = "client_cert"; // X509Certificate
  private byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();
  private transient JspWriter jspOut;
  private transient PrintWriter servletOut;
  private boolean jsHeaderFlag = true;
  private static String LINE_SEPARATOR;
  private transient INICipher iniCipher = null;
  private static String ENCRYPE_BASE64_FLAG;
  private static transient Logger logger;
  private static ResourceBundle bundle;
  public String LogMSG = null;

  public String Encrypt(String data) throws EncryptDataException, SessionKeyException
  {
    byte[] bytes = null;

    bytes = getBytesFromServer(data);
    bytes = Encrypt(bytes);

    if( confProp.getProperty(ENCRYPE_BASE64_FLAG, "1").equals("1") )
    {
      /* Base64 6bit to 8bit Encoding Process */
      bytes = base64Encode(bytes);
    }
    data = newStringFromClient(bytes);

    return data;
  }


  public byte[] Encrypt(byte[] bytes, String alg, Key key ) throws Exception
  {

    byte[] encrypted = null;

    encrypted = iniCipher.Symmetric_encrypt( key, IV_SPEC, alg, bytes );

    return encrypted;
  }


  public byte[] encryptWithCert(String path, byte[] data)throws
      CACertFileIOException, CACertFileParseException, EncryptDataException
  {
    X509Certificate x509 = null;
    PublicKey pubKey = null;
    byte[] encData = null;

    x509 = loadX509(path);
    pubKey = x509.getPublicKey();
    encData = encryptByte(data, "RSA", pubKey);

    return encData;
  }

  // Stream에 들어간 Data를 암호화 하는 메소드
  public JspWriter endEncrypt(JspWriter out) throws Exception
  {

    byte[] bytes = null;
    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    try
    {
      if( jspOut == null )return out;

      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      bytes = ((IniJspStream)out).getBytes();
      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);


      out = jspOut;
      jspOut = null;
      out.println(encoded);

      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return out;
    }
    catch(Exception e)
    {
      if(bundle == null)
        LogMSG = "[Web_5024] 블럭 암호화 실행 시 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5024");
      log("e", LogMSG + e.toString());
      LogUtil.writeStackTrace(logger, e);
      if(bundle == null)
        LogMSG ="[Web_5025] endEncrypt(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5025");
      throw new Exception(LogMSG+e.toString());
    }
  }

  // Stream에 들어간 Data를 암호화 하는 메소드
  public PrintWriter endEncrypt(PrintWriter out) throws Exception
  {

    byte[] bytes = null;
    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    try
    {
      if( servletOut == null )return out;

      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      bytes = ((IniServletStream)out).getBytes();
      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);

      out = servletOut;
      servletOut = null;
      out.println(encoded);

      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return out;
    }
    catch(Exception e)
    {
      if(bundle == null)
        LogMSG = "[Web_5024] 블럭 암호화 실행 시 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5024");
      log("e", LogMSG + e.toString());
      LogUtil.writeStackTrace(logger, e);
      if(bundle == null)
        LogMSG ="[Web_5025] endEncrypt(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5025");
      throw new Exception(LogMSG+e.toString());
    }
  }

  public String encryptResponse(byte[] bytes) throws Exception{

    String encoded = null;

    String install_js_path = null;
    String cert_js_path = null;
    String iniplugin_js_path = null;
    String noframe_js_path = null;

    if(bytes == null) return null;

    try
    {
      install_js_path = (String)confProp.get( INSTALL_JS );
      cert_js_path =  (String)confProp.get( CERT_JS );
      iniplugin_js_path =  (String)confProp.get( INIPLUGIN_JS );
      noframe_js_path =  (String)confProp.get( NOFRAME_JS );
      String[] scripts = { install_js_path, cert_js_path, iniplugin_js_path,
        noframe_js_path };

      bytes = Encrypt(bytes);
      bytes = base64Encode(bytes);
      encoded = newStringFromClient(bytes);

      encoded = makeJavaScript(encoded, scripts, LINE_SEPARATOR, jsHeaderFlag);


      if(jsHeaderFlag)
      {
        jsHeaderFlag = false;
      }
      return encoded;
    }
    catch(Exception e)
    {
      log("e", "encryptResponse(byte[] bytes) trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);

      if(bundle == null)
        LogMSG ="[Web_5026] encryptResponse(byte[] bytes) 를 통해 클라이언트로 내려오는 데이터를 암호화 하는 도중 오류가 발생했습니다.";
      else LogMSG = getBundleString("Web_5026");
      throw new Exception(LogMSG+e.toString());
    }

  }

  public byte[] FileDecrypt(String data) throws DecryptDataException
  {
    String str = null;

    str = Decrypt(data);
    return str.getBytes();
  }

  public Exception getCauseException()
  {
    return null;
  }

  public X509Certificate getClientCertificate()
  {
    X509Certificate cert = null;

    cert = (X509Certificate)clientProp.get(CLIENT_CERT);
    return cert;
  }

  public String getClientCertificate2()
  {
    String cert = null;

    cert = (String)clientProp.get(CC);
    if(cert == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5027] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 CC\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 cc\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. ";
      else LogMSG = getBundleString("Web_5027");
      log("d", LogMSG);
      return null;
    }
    cert = urlDecode(cert);
    return cert;
  }

  public String getClientCertString()
  {
    String cert = null;

    cert = (String)clientProp.get(CC);
    return cert;
  }

  public String getClientSign()
  {
    String sgStr = null;

    sgStr = (String)clientProp.get(SG);
    if(sgStr == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5028] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 sg\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 sg\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. ";
      else LogMSG = getBundleString("Web_5028");
      log("d", LogMSG);
      return null;
    }
    sgStr = urlDecode(sgStr);
    return sgStr;
  }

  public String getVIDRandom()
  {
    String vf = (String)clientProp.get(VF);
    // vf 0 or 10 carries no er field
    if(vf.equals("0") || vf.equals("10"))
    {
      if(bundle == null)
        LogMSG = "[Web_5080] vf\uac12\uc774 0\uc774\uac70\ub098 10\uc778 \uacbd\uc6b0\uc5d0\ub294 er\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n vf\uac12\uc774 1\uc774\uac70\ub098 11\uc778 \uacbd\uc6b0 er\ud544\ub4dc\uc5d0 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\uba74 INIpluginData\uc0dd\uc131\ubd80 \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5080");
      log("w", LogMSG);
    }
    String erStr = null;

    erStr = (String)clientProp.get(ER);
    return erStr;
  }

  public Properties getDecryptParameter()
  {
    Properties prop = null;

    prop = (Properties)clientProp.get(FORMDATA);
    return prop;
  }

  public byte[] getFileData(String formName) throws Exception
  {
    Properties prop = null;
    Enumeration enu = null;
    String str = null;
    String str2 = null;
    String searchStr = EN;
    String resultStr = FD;

    try
    {
      prop = (Properties)clientProp.get(FILEDATA);
      if(prop == null)
      {
        if(bundle == null)
          LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
        else LogMSG = getBundleString("Web_5029");
        log("e", LogMSG);
        throw new Exception(LogMSG);
      }

      enu = prop.propertyNames();
      while(enu.hasMoreElements())
      {
        str = (String)enu.nextElement();
        if(str.startsWith(searchStr))
        {
          str2 = prop.getProperty(str);
          if(str2.equals(formName))
          {
            // "en<n>" -> "fd<n>"
            str = resultStr + str.substring(2);
            return (byte[])prop.get(str);
          }
        }
      }
      return null;
    }
    catch(Exception e)
    {
      log("e", "getFileData formName:" + formName + ", trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);
      throw e;
    }
  }

  public byte[] getFileDataInName(String fileName)
  {
    Properties prop = null;
    int cnt_i = 0;
    int find_i = 0;
    String searchStr = FN;
    String resultStr = FD;
    String str = null;
    String str2 = null;
    boolean searchFlag = false;
    byte[] bytes = null;

    prop = (Properties)clientProp.get(FILEDATA);
    if(prop == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5029");
      log("e", LogMSG);
      return null;
    }

    str = (String)prop.get(CNT);
    cnt_i = Integer.parseInt(str);
    for(int i = 0; i < cnt_i; i++)
    {
      find_i = i + 1;
      str = searchStr + find_i;
      str2 = (String)prop.get(str);
      if(fileName.equals(str2))
      {
        searchFlag = true;
        break;
      }
    }

    if(searchFlag)
    {
      str = resultStr + find_i;
      bytes = (byte[])prop.get(str);
      return bytes;
    }
    return null;
  }

  public Enumeration getFileFormNames()
  {
    Properties prop = null;
    Enumeration enu = null;
    String str = null;
    String searchStr = EN;

    try
    {
      prop = (Properties)clientProp.get(FILEDATA);
      if(prop == null)
      {
        if(bundle == null)
          LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
        else LogMSG = getBundleString("Web_5029");
        log("e", LogMSG);
        return null;
      }

      prop = (Properties)prop.clone();
      enu = prop.propertyNames();
      while(enu.hasMoreElements())
      {
        str = (String)enu.nextElement();
        if(!str.startsWith(searchStr))
        {
          prop.remove(str);
        }
      }
      enu = prop.elements();
      return enu;
    }
    catch(Exception e)
    {
      log("e", "getFileFormNames trace:" + e.toString());
      LogUtil.writeStackTrace(logger, e);
      return null;
    }
  }

  public Enumeration getFileNames()
  {
    Properties prop = null;
    int cnt_i = 0;
    int find_i = 0;
    String searchStr = FN;
    String str = null;
    String str2 = null;
    Vector v = null;

    v = new Vector();
    prop = (Properties)clientProp.get(FILEDATA);
    if(prop == null)
    {
      if(bundle == null)
        LogMSG = "[Web_5029] FileData \uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
      else LogMSG = getBundleString("Web_5029");
      log("e", LogMSG);
      return null;
    }

    str = (String)prop.get(CNT);
    cnt_i = Integer.parseInt(str);
    for(int i = 0; i < cnt_i; i++)
    {
      find_i = i + 1;
      str = searchStr + find_i;
      str2 = (String)prop.get(str);
      if(str2 != null && str2.length() != 0)
      {
        v.addElement(str2);
      }
    }
    return v.elements();
  }

  // WebLogic: refills the original request's parameters with the decrypted ones
  public HttpServletRequest getHttpServletRequest()
  {
    URL wl_url = getClass().getResource(
                  "/weblogic/servlet/internal/ServletRequestImpl.class");
    URL wl_url2 = getClass().getResource(
                  "/weblogic/utils/http/QueryParams.class");


    if(wl_url == null || wl_url2 == null)
    {
      IniHSR iniHsr = new IniHSR(request, this);
      return iniHsr;
    }
    else{
      // 웹로직 ServletRequestImpl 의 파라미터 접근 메소드 확인
      int wl_ver = 0;
      try{
        Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //81
        weblogicClass.getMethod("getQueryParams", null);
        wl_ver = 81;
      }catch(Exception e){}
      if(wl_ver == 0){
        try{
          Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //91
          weblogicClass.getMethod("getRequestParameters", null);
          wl_ver = 91;
        }catch(Exception e){}
      }

      if(wl_ver == 0){
        IniHSR iniHsr = new IniHSR(request, this);
        return iniHsr;
      }else{

        if(request instanceof weblogic.servlet.internal.ServletRequestImpl)
        {
          ServletRequestImpl wreq = (ServletRequestImpl) request;
          QueryParams form = null;

          if(wl_ver == 81) form = wreq.getQueryParams();
          else form = wreq.getRequestParameters().getQueryParams();

          form.clear();

          Enumeration names = getParameterNames();
          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if(name != null && name.equals("INIpluginData")) continue;

            String[] values = getParameterValues(name);
            if(values != null) {
              for (int i=0; i<values.length; i++)
              {
                form.put(name, values[i]);
              }
            }
          }
          return wreq;
        }
        else{
          IniHSR iniHsr = new IniHSR(request, this);
          return iniHsr;
        }
      }
    }
  }

  // WebLogic: refills the original request's parameters with the decrypted ones
  public HttpServletRequest getHttpServletRequest(boolean originRequestNames)
  {
    URL wl_url = getClass().getResource(
                  "/weblogic/servlet/internal/ServletRequestImpl.class");
    URL wl_url2 = getClass().getResource(
                  "/weblogic/utils/http/QueryParams.class");


    if(wl_url == null || wl_url2 == null)
    {
      IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
      return iniHsr;
    }
    else{
      // 웹로직 ServletRequestImpl 의 파라미터 접근 메소드 확인
      int wl_ver = 0;
      try{
        Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //81
        weblogicClass.getMethod("getQueryParams", null);
        wl_ver = 81;
      }catch(Exception e){}
      if(wl_ver == 0){
        try{
          Class weblogicClass = Class.forName("weblogic.servlet.internal.ServletRequestImpl"); //91
          weblogicClass.getMethod("getRequestParameters", null);
          wl_ver = 91;
        }catch(Exception e){}
      }

      if(wl_ver == 0){
        IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
        return iniHsr;
      }else{

        if(request instanceof weblogic.servlet.internal.ServletRequestImpl)
        {
          ServletRequestImpl wreq = (ServletRequestImpl) request;
          QueryParams form = null;

          if(wl_ver == 81) form = wreq.getQueryParams();
          else form = wreq.getRequestParameters().getQueryParams();

          form.clear();

          Enumeration names = getParameterNames();
          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if(name != null && name.equals("INIpluginData")) continue;

            String[] values = getParameterValues(name);
            if(values != null) {
              for (int i=0; i<values.length; i++)
              {
                form.put(name, values[i]);
              }
            }
          }
          return wreq;
        }
        else{
          IniHSR iniHsr = new IniHSR(request, this, originRequestNames);
          return iniHsr;
        }
      }
    }
  }

}
