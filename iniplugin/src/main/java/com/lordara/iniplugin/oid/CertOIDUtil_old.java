/*
 * A variant of the OID checker whose table of accepted OIDs comes from a file path or a Properties
 * object. checkOID passes both the certificate and that table to x509CertificateInfo.checkOID to
 * decide. getCertOU uses a public static array with fewer entries and no code 4, and getCertIssuer
 * applies the same prefix rules as CertOIDUtil.
 */
package com.lordara.iniplugin.oid;

import com.lordara.core.exception.INICoreException;
import com.lordara.core.x509.x509CertificateInfo;

import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

/**
 * jCERTOID 유틸리티 클래스이다.
 */
public class CertOIDUtil_old {
	
	/** Properties */	
	private Properties props = null;
	
	/**
	 * Number of property keys starting with "Valid_CertPolicyID.", set by setProperty.
	 */
	private int count = 0;

	private String useroid = null;

  /** x509CertificateInfo class */
  private x509CertificateInfo x509cert = new x509CertificateInfo();	

  /** certificate OID정보*/
  public static final String[][] CERTIFICATE_POLICIES =
	{{"1.2.410.200004.5.2.1.2",		"1"},
	{"1.2.410.200004.5.2.1.1",		"2"},
	{"1.2.410.200004.5.2.1.7.1",		"1"},
	{"1.2.410.200004.5.1.1.5",		"1"},
	{"1.2.410.200004.5.1.1.7",		"2"},
	{"1.2.410.200005.1.1.1",		"1"},
	{"1.2.410.200005.1.1.2",		"2"},
	{"1.2.410.200005.1.1.4",		"1"},
	{"1.2.410.200005.1.1.5",		"2"},
	{"1.2.410.200004.5.3.1.1",	"3"},
	{"1.2.410.200004.5.3.1.2",	"2"},
	{"1.2.410.200004.5.3.1.9",	"1"},
	{"1.2.410.200004.5.4.1.1",	"1"},
	{"1.2.410.200004.5.4.1.2",	"2"},
	{"1.2.410.200004.5.4.1.101",		"1"},
	{"1.2.410.200012.1.1.3",			"2"},
	{"1.2.410.200012.1.1.101",			"1"},
	{"1.2.410.200012.1.1.1",			"1"}
	};

	/**
	 * CertOIDUtil 생성자이다.
	 */
	public CertOIDUtil_old(String ppath) throws OIDException {
		loadProperties(ppath);
	}
		
	/**
	 * CertOIDUtil 생성자이다.
	 */	
	public CertOIDUtil_old(Properties props) throws OIDException {
		setProperty(props);	
	}

  /**
   * 인증서 OID 를 비교한다.
   */
  public boolean checkOID(X509Certificate cert) throws INICoreException{

    boolean oidcheck = false;

    try {
      // The matching rule lives in x509CertificateInfo.checkOID. Any exception from it is printed,
      // and the result stays false.
      oidcheck = x509cert.checkOID(cert, props);
    	
    } catch (Exception e) {
      e.printStackTrace();
    }

    return oidcheck;
  }

  /**
   * 유저 인증서를 OID를 가져온다.
   */
  public String getCertOID() {
    return useroid;
  }

	/**
	 * PID 를 확인하여 사용자 구분을 확인한다.
	 * 1 : 개인
	 * 2 : 법인
	 * 3 : 기관
	 * OID 가 없으면 0 을 돌려준다.
	 */
  public int getCertOU( String oid )
  {  	
		String policyOid = null;
		int userType = 0;

		// Linear scan with exact equality. "1.2.410.200004.5.3.1.9" gives 1, and an OID not in the
		// array, or null, gives 0.
		for( int i=0; i < CERTIFICATE_POLICIES.length; i++ )
		{
			policyOid = CERTIFICATE_POLICIES[i][0];
			
			// OID 를 찾고 사용자의 구분을 확인한다.
			if( policyOid.equals( oid ))
			{
				userType = Integer.parseInt( CERTIFICATE_POLICIES[i][1] );
				break;				
			}
		}
		
		return userType;
  }
  
  /**
	 * PID 를 이용하여 발급사를 확인한다.
	 */
  public String getCertIssuer( String oid )
  {
      String Issuer = null;
      
      // The first matching prefix wins, and the result is null when none matches. A null oid
      // throws NullPointerException.
      if( oid.startsWith("1.2.410.200004.5.2.1") )
          Issuer = ConstDef.KICA;
      else if( oid.startsWith("1.2.410.200004.5.1.1"))
          Issuer=ConstDef.SIGNKOREA;
      else if( oid.startsWith("1.2.410.200005.1.1"))
          Issuer=ConstDef.YESSIGN;
      else if( oid.startsWith("1.2.410.200004.5.3.1"))
          Issuer=ConstDef.NCA;
      else if( oid.startsWith("1.2.410.200004.5.4.1"))
          Issuer=ConstDef.CROSSCERT;
      else if( oid.startsWith("1.2.410.200012.1.1") )
          Issuer = ConstDef.TRADESIGN;
      
    return Issuer;
  }


   //=========================================================================
   //    유틸리티 메소드
   //=========================================================================

   private void loadProperties(String ppath) throws OIDException {
	 // A new instance always has null props, so the file is read. Failures of any kind are
	 // reported as OIDException code 1000.
	 if(props != null)
	   return;
	 
	 FileInputStream fis = null;

	 try {
	   fis = new FileInputStream(ppath);
	   props = new Properties();
	   props.load(fis);

	   setProperty(props);	   
	 } catch (Exception e) {
	   System.out.println(">>>>>>>>>>[LORDARA]CertOIDUtil:loadProperties Exception:[" + e.getMessage() + "]");
	   throw new OIDException("loadProperties Exception", 1000);
	 } finally {
	   try { if(fis != null){
		fis.close();} 
	   } catch (Exception ignore) { }
	 }
   }

   private void setProperty(Properties props) {
	 this.props = props;

	 int c = 0;
	 String name = null;
	 for (Enumeration enumeration = props.propertyNames(); enumeration.hasMoreElements();){
	   name = (String)enumeration.nextElement();

	   if (name.startsWith("Valid_CertPolicyID."))
		 c++;
	 }
	 // Recomputed from scratch on every call, so it reflects the latest Properties passed in.
	 count = c;
   }
}
