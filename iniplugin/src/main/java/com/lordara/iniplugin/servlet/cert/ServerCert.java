/*
 * Builds and serves, for GET and POST alike, a JavaScript text made from properties cached by
 * IniCertStoreLoader: the SCert entry, one variable per configured CA certificate in PEM form,
 * three grouped CA lists and a function returning fixed CA common names. getSingleProperty reads a
 * static PropertiesManager, so IniCertStoreLoader.load must have run first, as
 * CertPropertiesLoader does at context start and main does directly.
 */
package com.lordara.iniplugin.servlet.cert;

import com.lordara.core.x509.x509CertificateInfo;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * CrossWeb 를 위한 웹서버의 Certification 의 CA 인증서 정보를 추출하는 클래스
 * </p>
 */
public class ServerCert extends HttpServlet
{

	private static final long serialVersionUID = 7118255759884884436L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doService(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doService(request, response);
	}
	
	/**
	 * 웹서버의 CA 인증서 정보를 추출한다.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Any failure, such as a bad CACertNum or an unreadable certificate file, ends here with
		// only a stack trace, so that request's body is left empty.
		try
		{
			String certJsStr = getServerCert();
			response.getWriter().print(certJsStr);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * 웹서버의 CA 인증서 정보를 획득한다.
	 * @return CA 인증서 정보를 담은 자바스크립트 문자열
	 * @throws Exception
	 */
	private String getServerCert() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		StringBuffer realCertList = new StringBuffer();
		StringBuffer testCertList = new StringBuffer();
		StringBuffer etcCertList = new StringBuffer();
		
		// SCert is appended as-is; when it is missing the default is null, and StringBuffer.append
		// writes the text "null".
		sb.append(IniCertStoreLoader.getSingleProperty("SCert", null));
		
		// A missing CACertNum defaults to "0", which skips every CA entry; a non-numeric value
		// throws NumberFormatException.
		int caCertNum = Integer.parseInt(IniCertStoreLoader.getSingleProperty("CACertNum", "0"));
		if(caCertNum > 0)
		{
			getServerCertToPemType(sb, realCertList, testCertList, etcCertList, caCertNum);
		}
		
		// Each list starts from an empty string literal so the " + 'pem'" pieces chain, e.g. two
		// real certificates give var realCACert = '' + 'A' + 'B'; spread over lines.
		sb.append("var realCACert = ''").append(realCertList).append(";").append("\n\r");
		sb.append("var testCACert = ''").append(testCertList).append(";").append("\n\r");
		sb.append("var etcCACert = ''").append(etcCertList).append(";").append("\n\r");
		
		sb.append("var CACert = realCACert + testCACert + etcCACert;").append("\n");
		getCACertCNsFunctionStr(sb);
		
		return sb.toString();
	}
	
	private void getServerCertToPemType(StringBuffer sb, StringBuffer realCertList, StringBuffer testCertList, StringBuffer etcCertList, int caCertNum) throws Exception
	{
		// Keys are numbered from 1 to caCertNum inclusive, e.g. CACertNum=2 reads CACertName.1,
		// CACert.1, CACertName.2 and CACert.2.
		for( int i = 1; i <= caCertNum; i++)
		{
			String name = IniCertStoreLoader.getSingleProperty("CACertName." + i, "0");
			String certPath = IniCertStoreLoader.getSingleProperty("CACert." + i, "0");
			X509Certificate certificate = x509CertificateInfo.loadCertificateFromFile(certPath);
			// Line breaks are removed so the PEM text fits inside one single-quoted JavaScript
			// string.
			String certStr = x509CertificateInfo.X509CertificateToPem(certificate).replaceAll("\n", "");
			// The configured name is written unchanged as a JavaScript variable name.
			sb.append("var ").append(name).append("=").append("'").append(certStr).append("'").append(";").append("\n");
			
			// Matching is case-sensitive and "real" is tested first, so a name holding both words
			// goes to the real list.
			if(name.indexOf("real") > -1)
			{
				realCertList.append(" + ").append("'").append(certStr).append("'").append(" \n");
			}
			else if(name.indexOf("test") > -1)
			{
				testCertList.append(" + ").append("'").append(certStr).append("'").append(" \n");
			}
			else
			{
				etcCertList.append(" + ").append("'").append(certStr).append("'").append(" \n");
			}
		}
	}
	
	private void getCACertCNsFunctionStr(StringBuffer sb)
	{
		// These names are constants and do not depend on the properties file.
		sb.append("var realSignGateCA_3280_CN = 'signGATE CA2';").append("\r\n");
		sb.append("var realTradeSignCA_3280_CN = 'TradeSignCA';").append("\r\n");
		sb.append("var realSignKoreaCA_3280_CN = 'SignKorea CA';").append("\r\n");
		sb.append("var realYessignCA_3280_CN = 'yessignCA';").append("\r\n");
		sb.append("var realNCACertCA_3280_CN = 'NCASignCA';").append("\r\n");
		sb.append("var realCrossCert_3280_CN = 'CrossCert Certificate Authority';").append("\r\n");
		
		sb.append("function getCACertCNs() {").append("\r\n");
		sb.append("var realCACN = '';").append("\r\n");
		sb.append("realCACN += realSignGateCA_3280_CN + ':';").append("\r\n");				
		sb.append("realCACN += realTradeSignCA_3280_CN + ':';").append("\r\n");				
		sb.append("realCACN += realSignKoreaCA_3280_CN + ':';").append("\r\n");				
		sb.append("realCACN += realYessignCA_3280_CN + ':';").append("\r\n");				
		sb.append("realCACN += realNCACertCA_3280_CN + ':';").append("\r\n");				
		sb.append("realCACN += realCrossCert_3280_CN + ':';").append("\r\n");				
		sb.append("return realCACN;").append("\r\n");
		sb.append("}").append("\r\n");
	}
	
	
	/**
	 * Loads the properties from a fixed local path with UTF-8 before calling getServerCert, then
	 * prints the generated script.
	 */
	public static void main(String[] args) throws Exception
	{
		IniCertStoreLoader loader = new IniCertStoreLoader("D:/Development/INISAFE/workspace/90_JAVA_Developed_Test_Bed/setting/properties/web6/crossweb_cert.properties", "utf-8");
		loader.load();
		
		ServerCert se = new ServerCert();
		System.out.println(se.getServerCert());
		
	}
}
