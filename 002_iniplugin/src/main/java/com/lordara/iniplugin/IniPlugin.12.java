package com.lordara.iniplugin;

import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.helper.INICryptoHelper;
import com.lordara.inibase.logger.Logger;
import com.lordara.paccel.INISAFEPaccelClient;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Serializable holder of the plugin settings. The request, license stream, iniSig and e2eClass are
 * transient and are not restored after deserialization. The logger, bundle, Paccel client,
 * SignatureHSMMode and the user-entered password and PIN are static, so every instance in the JVM
 * shares them.
 */
public class IniPlugin implements Serializable {

  private transient HttpServletRequest request = null;
  private Properties confProp;
  private byte[] PrivateKeyBin = null;
  private Hashtable CACert = null;

  private transient InputStream LicenseKeyStream = null;
  
  private byte[] decrypt_sk;
  private StringBuffer sbV = null;

  private transient INISignature iniSig = null;

  private static String UserInput_PrivateKeyPassword;
  private static String UserInput_PinNumber;

  private byte[] ClientRNServerR = null;
  private byte[] none_prikey = null;
  private static transient Logger logger;
  private static String SignatureHSMMode;
  private static ResourceBundle bundle;
  public String LogMsgLang = null;
  public static String LogMsgLanguageEncoding;
  private String HSMBackupMode = "0";
  private static transient INISAFEPaccelClient paccel;
  public String LogMSG = null;

  private transient IniSafeE2EClassLoader e2eClass = null;


  private boolean verifySignData(PublicKey key, byte[] tbsData,
                                 byte[] sigData, String sigAlg, String hashalg)
          throws SignatureVerifyException
  {
    // key must be non-null, because its encoding is dumped before anything else runs.
    log("i", "verifySignData publickey=[" + Hex.dumpHex(key.getEncoded()) + "]"
            + ", plainText=[" + Hex.dumpHex(tbsData) + "]" + ", signature=["
            + Hex.dumpHex(sigData) + "]" + ", sigalg=[" + sigAlg + "]"
            + ", hashalg=[" + hashalg + "]");

    boolean signResult = false;
    String errMSG = null;

    String debugMSG = null;
    try
    {
      if (bundle == null)
      {
        debugMSG = "서명 검증에 사용된 sg알고리즘";
      }
      else
      {
        debugMSG = getBundleString("Web_1014");
      }
      log("d", debugMSG + " : " + sigAlg);

      // SignatureHSMMode picks the verifier: "1" uses the nCipherKM provider, "2" uses the Paccel
      // client, and any other value verifies in software through iniSig. It must be set before
      // this call, since equals is called on it.
      if (SignatureHSMMode.equals("1"))
      {
        log("d", "By nforce JCE...");
        signResult = iniSig.doVerify(key, tbsData, sigAlg, "nCipherKM", sigData);
        // With HSMBackupMode "1", a false result from the provider is retried in software with the
        // same key and data, so a provider failure alone does not reject the signature. Any other
        // mode keeps the provider's answer.
        if (HSMBackupMode.equals("1"))
        {
          if (signResult == false)
          {
            log("d", "nCipherKM 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

            // KCDSA1 is sent as one combined "<hash>withKCDSA" name, while other algorithms pass
            // the hash name and the "Lordara" provider separately. Only HAS160, SHA1 and SHA256
            // are accepted for KCDSA1.
            if (sigAlg.equalsIgnoreCase("KCDSA1"))
            {
              if (hashalg.equalsIgnoreCase("HAS160"))
              {
                signResult = iniSig
                        .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA1"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA",
                        sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA256"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA256withKCDSA",
                        sigData);
              }
              else
              {
                throw new SignatureVerifyException(
                        "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
              }
            }
            else
            {
              signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg,
                      "Lordara", sigData);
            }
          }

        }

      }
      else if (SignatureHSMMode.equals("2"))
      {
        log("d", "by INISAFE Paccel...");
        // Each sigAlg and hashalg pair maps to one fixed Paccel algorithm code. A pair not listed
        // leaves signResult false, except KCDSA1 with an unknown hash, which throws. A false
        // result then goes to the backup check or fails.
        if (sigAlg.equalsIgnoreCase("RSA15"))
        {
          if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1358954496, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1375731712, key, tbsData, sigData);
          }
        }
        else if (sigAlg.equalsIgnoreCase("PSS"))
        {
          if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1365311488, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1382088704, key, tbsData, sigData);
          }
        }
        else if (sigAlg.equalsIgnoreCase("KCDSA1"))
        {
          if (hashalg.equalsIgnoreCase("HAS160"))
          {
            signResult = paccel.verify(1493172224, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = paccel.verify(1509949440, key, tbsData, sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = paccel.verify(1526726656, key, tbsData, sigData);
          }
          else
          {
            throw new SignatureVerifyException(
                    "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
          }
        }

        if (HSMBackupMode.equals("1"))
        {
          if (signResult == false)
          {
            log("d", "INISAFE Paccel 연동에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다.");

            if (sigAlg.equalsIgnoreCase("KCDSA1"))
            {
              if (hashalg.equalsIgnoreCase("HAS160"))
              {
                signResult = iniSig
                        .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA1"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA",
                        sigData);
              }
              else if (hashalg.equalsIgnoreCase("SHA256"))
              {
                signResult = iniSig.doVerify(key, tbsData, "SHA256withKCDSA",
                        sigData);
              }
              else
              {
                throw new SignatureVerifyException(
                        "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
              }
            }
            else
            {
              signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg,
                      "Lordara", sigData);
            }
          }
        }
      }
      else
      {
        if (sigAlg.equalsIgnoreCase("KCDSA1"))
        {
          if (hashalg.equalsIgnoreCase("HAS160"))
          {
            signResult = iniSig
                    .doVerify(key, tbsData, "HAS160withKCDSA", sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA1"))
          {
            signResult = iniSig.doVerify(key, tbsData, "SHA1withKCDSA", sigData);
          }
          else if (hashalg.equalsIgnoreCase("SHA256"))
          {
            signResult = iniSig
                    .doVerify(key, tbsData, "SHA256withKCDSA", sigData);
          }
          else
          {
            throw new SignatureVerifyException(
                    "지원하지 않는 알고리즘 입니다. hashalg=[" + hashalg + "]");
          }
        }
        else
        {
          signResult = iniSig.doVerify(key, hashalg, tbsData, sigAlg, "Lordara",
                  sigData);
        }
      }
      // A false result becomes an exception, so this method never returns false.
      if (signResult == false)
      {
        if (bundle == null)
        {
          errMSG = "[Web_5058] sg값 검증에 실패했습니다. ";
        }
        else
        {
          errMSG = getBundleString("Web_5058");
        }
        log("e", errMSG + " signature=[" + Hex.dumpHex(sigData) + "]"
                + ", sigalg=[" + sigAlg + "]" + ", hashalg=[" + hashalg + "]");

        throw new SignatureVerifyException("sg not correct");
      }
      return signResult;
    }catch (Exception e){
      LogUtil.writeStackTrace(logger, e);
    }

    if (bundle == null)
    {
      errMSG = "[Web_5058] sg값 검증에 실패했습니다. ";
    }
    else
    {
      errMSG = getBundleString("Web_5058");
    }
    log("e", errMSG + " signature=[" + Hex.dumpHex(sigData) + "]" + ", sigalg=["
            + sigAlg + "]" + ", hashalg=[" + hashalg + "]");

    throw new SignatureVerifyException("sg not correct");

  }

  /**
   * Software-only check through iniSig, with sigAlg as the full algorithm name. It returns
   * normally only on a match. An unknown algorithm becomes "sigAlg not correct", and every other
   * failure, including a mismatch, becomes "sign not correct".
   */
  private void verifySignDataForIAIK(PublicKey key, byte[] tbsData,
                                      byte[] sigData, String sigAlg) throws SignatureVerifyException
  {
    boolean signResult = false;
    try
    {

      signResult = iniSig.doVerify(key, tbsData, sigAlg, sigData);
      if (signResult == false) throw new SignatureVerifyException(
              "sg not correct");
    }
    catch (NoSuchAlgorithmException e)
    {
      LogUtil.writeStackTrace(logger, e);
      throw new SignatureVerifyException("sigAlg not correct :[" + sigAlg
              + "], trace:[" + e.getMessage() + "]");
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      throw new SignatureVerifyException("sign not correct :[" + sigAlg
              + "], trace:[" + e.getMessage() + "]");
    }
  }

  public boolean getResponseBufferFlag()
  {
    if (this.request == null) return false;

    try
    {
      Boolean rb = (Boolean) this.request
              .getAttribute("iniplugin_response_buffer");
      if (rb != null && rb.booleanValue() == true) return true;
      else return false;
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      return false;
    }
  }

  public boolean getPartEncryptFlag()
  {
    if (this.request == null) return false;

    try
    {
      Boolean pe = (Boolean) this.request
              .getAttribute("iniplugin_part_encrypt");
      if (pe != null && pe.booleanValue() == true) return true;
      else return false;
    }
    catch (Exception e)
    {
      LogUtil.writeStackTrace(logger, e);
      return false;
    }
  }

  private void printInfo(String str)
  {
    DateFormat myDate = new SimpleDateFormat("yyyy.MM.dd hh:mm ss:SS ");
    String viewDate = myDate.format(new Date());

    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append("##################################################\n");
    sb.append("####### INISAFEWeb with " + str + " #######\n");
    sb.append("          TIME : " + viewDate + "\n");
    sb.append("####### Copyright(c) 1997-2010 by  LORDARA #######\n");
    sb.append("##################################################\n");
    sb.append("\n");
    System.out.println(sb.toString());
    System.err.println(sb.toString());
  }

  /**
   * Picks a message for a failure trace. The first row wins where alg equals column one exactly
   * and trace contains column two. For example, "RSA" with a trace containing "Padding does not
   * match" gives the wrong-key message, and anything unmatched gives the no-description message.
   * trace must be non-null.
   */
  private String getErrorDescription(String alg, String trace)
  {
    String msg1 = null;
    String msg2 = null;
    String msg3 = null;
    if (bundle == null)
    {
      msg1 = "[Web_5059] 서버의 개인키와 인증서 쌍이 서로 맞지 않습니다.\n cert.js 와 개인키파일(예:priv.pk8.der.enc)을 확인하십시오.";
      msg2 = "[Web_5060] 복호화에 사용된 키가 잘못되었습니다.";
      msg3 = "[Web_5061] (오류 설명 없음)";
    }
    else
    {
      msg1 = getBundleString("Web_5059");
      msg2 = getBundleString("Web_5060");
      msg3 = getBundleString("Web_5061");
    }
    String[][] comment =
    { { "RSA", "EME_PKCS1v1_5Decode", msg1 },
            { "RSA", "Padding does not match", msg2 } };

    for (int i = 0; i < comment.length; i++)
    {
      if (comment[i][0].equals(alg) && trace.indexOf(comment[i][1]) >= 0)
        return comment[i][2];
    }
    return msg3;

  }

  /**
   * The E2E methods below delegate to e2eClass, which must be set before any of them is called.
   * The decrypt and decode calls also pass this instance's none_prikey and decrypt_sk.
   */
  public boolean isE2EMatch(){
    return e2eClass.isE2EMatch();
  }
  
  /**
   * sbV must be set before this is called.
   */
  public String failVerifyData()
  {
    return sbV.toString();
  }

  public boolean getExtE2Eenable()
  {
    return e2eClass.isExtE2Eenable();
  }
  public boolean isHSMCert(X509Certificate x509) throws INICoreException
  {
    return x509CertificateInfo.isHSMCert(x509);
  }

  public String decryptIssueSeed(String issueSeed) throws Exception
  {
    return e2eClass.decryptIssueSeed(issueSeed, none_prikey, decrypt_sk);
  }

  public String decryptIssueSeed() throws Exception
  {
    return e2eClass.decryptIssueSeed();
  }

  public String special_decode(String encData, boolean compare) throws Exception
  {
    return e2eClass.special_decode(encData, compare, none_prikey, decrypt_sk);
  }

  public String e2eDecrypt(String encData, boolean cmpflag) throws Exception{
    return e2eClass.e2eDecrypt(encData, cmpflag);
  }
  
  public String cutEncData(String encData, int gubun) throws Exception
  {
    return e2eClass.cutEncData(encData, gubun);
  }

  public HashMap getE2Evalue(String hashdata, String delim)
  {
    return e2eClass.getE2Evalue(hashdata, delim);
  }

  public String get_E2E_Random()
  {
    return e2eClass.get_E2E_Random();
  }

  public String get_E2E_UniqueKey()
  {
    return e2eClass.get_E2E_UniqueKey();
  }

  public String get_E2E_IssueSeed()
  {
    return e2eClass.get_E2E_IssueSeed();
  }

  public String get_E2E_Version()
  {
    return e2eClass.get_E2E_Version();
  }

  public String getExtE2EDecode(String encData) throws Exception
  {
    return e2eClass.getExtE2EDecode(encData);
  }

  public String getE2EDecode(String encData) throws Exception
  {
    return e2eClass.getE2EDecode(encData);
  }

  /**
   * Decoding order is URL-decode, Base64-decode, SEED-decrypt with the key and IV kept in the
   * session, then Base64-encode the plain bytes. A null session or encVID, a missing key or IV, or
   * any exception gives null, and the last two also set LogMSG.
   */
  private byte[] decryptVID(HttpSession session, String encVID)
  {
    if (session == null || encVID == null)
      return null;
    else
    {
      try
      {
        byte[] key = (byte[]) session.getAttribute("vid_otp_key");
        byte[] iv = (byte[]) session.getAttribute("vid_otp_iv");

        if (key == null || iv == null)
        {
          if (bundle == null)
          {
            LogMSG ="[Web_5076] 본인확인 정보(VID)를 복호화 하기 위한 키가 세션에 존재하지 않습니다.";
          }
          else
          {
            LogMSG=getBundleString("Web_5076");
          }
          log("e", LogMSG);
          return null;
        }

        // The one-argument URLDecoder.decode and getBytes both use the platform default charset.
        byte[] msg = java.net.URLDecoder.decode(encVID).getBytes();
        byte[] enc = Base64Util.decode(msg);
        return Base64Util.encode(INICryptoHelper.seedDecrypt(key, iv, enc));
      }
      catch (Exception e)
      {
        if (bundle == null)
        {
          LogMSG="[Web_5077] 본인확인 정보를 복호화하는 도중 오류가 발생했습니다.";
        }
        else
        {
          LogMSG=getBundleString("Web_5077");
        }
        log("e", LogMSG);
        LogUtil.writeStackTrace(logger, e);
        return null;
      }
    }
  }


  /**
   * Writes to confProp, which setLicenseFile must have created first, and to a static field, so
   * the last call wins for every instance. null is logged and returns null without changing
   * either.
   */
  public String setPrivateKeyPassword(String pwd)
  {
    if(pwd == null){
      log("e","["+pwd+"] is null.");
      return null;
    }
    confProp.put("PrivateKeyPassword", pwd);
    UserInput_PrivateKeyPassword = pwd;
    return UserInput_PrivateKeyPassword;
  }


  /**
   * Same rules as setPrivateKeyPassword, for the PIN.
   */
  public String setPinNumber(String pinnum)
  {
    if(pinnum == null){
      log("e","["+pinnum+"] is null.");
      return null;
    }
    confProp.put("PinNum", pinnum);
    UserInput_PinNumber = pinnum;
    return UserInput_PinNumber;
  }


  /**
   * Returns the stored ClientRandom||ServerRandom bytes decoded with the platform default charset,
   * or null if they were never set.
   */
  public String getHandShakeRandom()
  {
    if (this.ClientRNServerR == null)
    {
      if (bundle == null)
      {
        LogMSG = "[Web_5078] 상호 연동을 위한 랜덤 값이 존재하지 않습니다.";
      }
      else
      {
        LogMSG=getBundleString("Web_5078");
      }
      log("d", LogMSG + " ClientRandom||ServerRandom=["
              + this.ClientRNServerR + "]");
      return null;
    }
    else
    {
      String str_ClientRNServerR = new String(this.ClientRNServerR);
      return str_ClientRNServerR;
    }
  }


  /**
   * The result has key's length, and security must be at least that long or an
   * ArrayIndexOutOfBoundsException is thrown. For example, key {0x0F, 0xF0} with security {0xFF,
   * 0xFF} gives {0xF0, 0x0F}.
   */
  public byte[] XOR(byte[] key, byte[] security)
  {

    byte result[] = new byte[key.length];

    for (int i = 0; i < key.length; i++)
    {
      result[i] = (byte) (key[i] ^ security[i]);
    }

    return result;
  }
  
  public void setLogMsgLanguage(String lang)
  {
    this.LogMsgLang = lang;
  }


  public void setLogMsgLanguageEncoding(String encoding){
    LogMsgLanguageEncoding = encoding;
  }

  /**
   * Takes the bundle text back to ISO-8859-1 bytes and decodes them again with
   * LogMsgLanguageEncoding. Returns null when no bundle is loaded or the encoding is unsupported.
   */
  public static String getBundleString(String key)
  {
    String msg = null;
    try
    {
      if (bundle != null)
      {
        msg = new String(bundle.getString(key).getBytes("8859_1"),
                LogMsgLanguageEncoding);
      }
      else
      {
        logger.error ("bundle object is null");
      }
    } catch (UnsupportedEncodingException e)
    {
      logger.error("bundle을 이용해서 로그 메시지를 읽는 중 오류가 발생했습니다.");
      e.printStackTrace();
    }
    return msg;
  }

  /**
   * Replaces confProp with a fresh one and drops any earlier settings, so it must be called before
   * the setters that write to confProp.
   */
  public void setLicenseFile(String license)
  {
    confProp = new Properties();
    confProp.put("LicenseKeyPath", license);
  }

  public void setLicenseStream(InputStream license) {
    LicenseKeyStream = license;
  }

  public void setCryptoChangeMode(String mode)
  {
    confProp.put("CryptoChangeMode", mode);
  }

  public void setINISAFEWebnForceMode(String mode)
  {
    confProp.put("INISAFEWebnForceMode", mode);
  }

  public void setSymmetricHSM(String mode)
  {
    confProp.put("SymmetricHSMMode", mode);
  }

  public void setSignatureHSM(String mode)
  {
    confProp.put("SignatureHSMMode", mode);
  }

  public void setPrivateKeyFile(String file)
  {
    confProp.put("PrivateKeyFile", file);
  }

  public void setPrivateKeyBin(byte[] key)
  {
    PrivateKeyBin = key;
  }

  public void setPrivateKeyPasswordEncrypt(String mode)
  {
    confProp.put("PrivateKeyPasswordEnc", mode);
  }

  public void setSessionKeyEncryptAlgorithm(String alg)
  {
    confProp.put("SessionKeyEncryptAlg", alg);
  }

  public void setVerifyDataEncryptAlgorithm(String alg)
  {
    confProp.put("VerifyDataEncryptAlg", alg);
  }

  public void setDataEncryptAlgorithm(String alg)
  {
    confProp.put("DataEncryptAlg", alg);
  }

  /**
   * num must parse as an int, and CA must hold at least that many entries. Keys are 1-based: num
   * "2" stores CA[0] as CACert.1 and CA[1] as CACert.2.
   */
  public void setCACert(String num, String[] CA)
  {
    confProp.put("CACertNum", num);

    for (int i = 0; i < Integer.parseInt(num); i++)
    {
      confProp.put("CACert." + (i + 1), CA[i]);
    }
  }

  /**
   * Only records the count and resets CACert to an empty table. No certificate entries are
   * written.
   */
  public void setCANum(String num)
  {
    CACert = new Hashtable();
    confProp.put("CACertNum", num);

  }

}
