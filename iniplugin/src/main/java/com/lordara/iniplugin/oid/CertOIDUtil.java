/*
 * Checks and classifies certificate policy OIDs against a Properties table. Each constructor fills
 * that table in one of three ways: from jCERTOID.properties on the classpath, from a file path, or
 * from a given Properties object. checkOID then reports whether the OID that x509CertificateInfo
 * reads from a certificate is among the table's values. getCertIssuer and getCertOU need no table:
 * they map an OID string to a ConstDef issuer code by prefix, and to a user-type number by exact
 * match in a fixed list.
 */
package com.lordara.iniplugin.oid;

import com.lordara.core.exception.INICoreException;
import com.lordara.core.x509.x509CertificateInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CertOIDUtil {

  private final boolean verbose = false;

  /**
   * CertOIDUtil 기본 properties
   */
  public static final String OID_PROPERTIES = "jCERTOID.properties";

	/** Properties */
	private Properties properties = null;
	/**
	 * Where the table came from: the resource's URL file part or the given path. It stays null
	 * when a Properties object is passed in.
	 */
	private String     config = null;

	/** x509CertificateInfo class */
  private x509CertificateInfo x509cert = new x509CertificateInfo();

	/**
	 * CertOIDUtil 생성자이다.
	 */
	public CertOIDUtil() throws OIDException {
		InputStream is = null;

		try {
			// The class object is looked up once and kept in the static cachedClass. Later
			// instances reuse it to reach the class loader that resolves OID_PROPERTIES.
			java.lang.ClassLoader classLoader = (cachedClass==null?
			(cachedClass=classForName("com.lordara.iniplugin.oid.CertOIDUtil")):cachedClass).getClassLoader();
			URL oidConfigURL = classLoader.getResource(this.OID_PROPERTIES);

			is = oidConfigURL.openStream();
			Properties props = new Properties();
			props.load(is);

			setProperty(props);

      config = oidConfigURL.getFile();
		} catch (IOException ex) {
      ex.printStackTrace();
			throw new OIDException(ex.getMessage());
		} finally {
			try { if (is != null){ is.close(); } } catch (Exception ignore) { }
		}
	}

	/**
	 * CertOIDUtil 생성자이다.
	 */
	public CertOIDUtil(String pathname) throws OIDException {
		// A fresh instance has a null table, so loadProperties always reads the file here.
		loadProperties(pathname);

    config = pathname;
	}

	/**
	 * CertOIDUtil 생성자이다.
	 */
	public CertOIDUtil(Properties props) throws OIDException {
		setProperty(props);
	}

  /**
   * 인증서 OID 를 비교한다.
   */
  public boolean checkOID(X509Certificate cert) throws INICoreException{

    boolean oidcheck = false;
    String useroid = null;

    try {
      useroid = x509cert.getCertOID(cert);

      // Matching is against property values, not keys, so a line such as any.key=1.2.3 accepts OID
      // 1.2.3. Any exception while reading the OID is printed and yields false.
      if (properties.containsValue(useroid)) {
        oidcheck = true;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return oidcheck;
  }

  /**
   * 유저 인증서를 OID를 가져온다.
   */
  public String getCertOID() {
    return x509cert.getCertOID();
  }


  /**
   * 유저 인증서를 OID를 가져온다.
   */
  public String getCertPolicyOID() {
    return x509cert.getCertOID();
  }

  public Vector getCertPolicyOID(X509Certificate cert) {

    // Holds at most one entry, the certificate's OID. If reading it throws, the vector comes back
    // empty.
    Vector oidList = new Vector();
    try {
      oidList.add(x509cert.getCertOID(cert));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return oidList;
  }

	//=========================================================================
	//    유틸리티 메소드
	//=========================================================================

	private void loadProperties(String pathname) throws OIDException {
		if (properties != null) {
			return;
		}

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(pathname);
			properties = new Properties();
			properties.load(fis);

			setProperty(properties);
		} catch (Exception e) {
			System.out.println("[LORDARA] CertOIDUtil : loadProperties Exception:[" + e.getMessage() + "]");
			throw new OIDException("CertOIDUtil loadProperties Exception", 1000);
		} finally {
			try { if(fis != null){fis.close();} } catch (Exception ignore) { }
		}
	}

	private void setProperty(Properties props) {
		// The caller's Properties object becomes the table itself, so later changes to it change
		// what checkOID accepts.
		this.properties = props;

		int c = 0;
		String name = null;
		for (Enumeration enumeration = props.propertyNames(); enumeration.hasMoreElements();){
			name = (String)enumeration.nextElement();

			if (name.startsWith("Valid_CertPolicyID."))
				c++;
		}
	}


  /**
	 * PID 를 이용하여 발급사를 확인한다.
	 */
  public String getCertIssuer( String oid )
  {
      String Issuer = null;

      // Branches are tried in order and the first matching prefix decides. An OID matching none
      // gives null, and a null oid throws NullPointerException. For example,
      // "1.2.410.200005.1.1.6.8" matches the third prefix and returns "01".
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
  
	/**
	 * PID 를 확인하여 사용자 구분을 확인한다.
	 * 1 : 개인
	 * 2 : 법인
	 * 3 : 기관
	 * 4 : 서버
	 * OID 가 없으면 0 을 돌려준다.
	 */
  public int getCertOU( String oid )
  {
  	// The table is rebuilt on each call. The second column is the user-type code, equal in value
  	// to ConstDef's PERSONAL to SERVER constants.
  	String[][] CERTIFICATE_POLICIES =
  	{{"1.2.410.200004.5.2.1.2",		"1"},
  	{"1.2.410.200004.5.2.1.1",		"2"},
  	{"1.2.410.200004.5.2.1.4",		"4"},
  	{"1.2.410.200004.5.2.1.7.1",		"1"},
    {"1.2.410.200004.5.2.1.7.2",		"1"},
    {"1.2.410.200004.5.2.1.7.3",		"1"},
  	{"1.2.410.200004.5.1.1.5",		"1"},
  	{"1.2.410.200004.5.1.1.6",		"1"},
  	{"1.2.410.200004.5.1.1.7",		"2"},
  	{"1.2.410.200004.5.1.1.8",		"2"},
    {"1.2.410.200005.1.1.6.8",		"2"},

    {"1.2.410.200005.1.1.1",		"1"},
  	{"1.2.410.200005.1.1.5",		"2"},
  	{"1.2.410.200005.1.1.4",		"1"},
  	{"1.2.410.200005.1.1.2",		"2"},
    {"1.2.410.200005.1.1.6.2",		"1"},
  	{"1.2.410.200004.5.3.1.1",	"3"},
  	{"1.2.410.200004.5.3.1.2",	"2"},
  	{"1.2.410.200004.5.3.1.3",	"4"},
  	{"1.2.410.200004.5.3.1.9",	"1"},
  	{"1.2.410.200004.5.3.1.4",	"1"},
  	{"1.2.410.200004.5.3.1.5",	"3"},
  	{"1.2.410.200004.5.3.1.6",	"2"},
  	{"1.2.410.200004.5.3.1.7",	"4"},
  	{"1.2.410.200004.5.4.1.1",	"1"},
  	{"1.2.410.200004.5.4.1.2",	"2"},
  	{"1.2.410.200004.5.4.1.3",	"4"},
  	{"1.2.410.200004.5.4.1.101",		"1"},
  	{"1.2.410.200004.5.4.1.102",		"1"},
  	{"1.2.410.200004.5.4.1.103",		"1"},
  	{"1.2.410.200004.5.4.1.104",		"1"},

  	{"1.2.410.200012.1.1.1",			"1"},
  	{"1.2.410.200012.1.1.3",			"2"},
  	{"1.2.410.200012.1.1.5",			"4"},
  	{"1.2.410.200012.1.1.101",			"1"},
  	{"1.2.410.200012.1.1.103",			"1"},
  	{"1.2.410.200012.1.1.105",			"1"}
  	};

		String policyOid = null;
		int userType = 0;

		// Exact string equality, and the first hit wins. "1.2.410.200004.5.3.1.5" gives 3, while a
		// longer OID such as "1.2.410.200004.5.3.1.5.1", or null, gives the default 0.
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

	static Class cachedClass;


	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error that the
	 * constructor's IOException handler does not catch.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
