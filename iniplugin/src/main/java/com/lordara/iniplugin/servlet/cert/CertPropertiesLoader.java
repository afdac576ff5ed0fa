package com.lordara.iniplugin.servlet.cert;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>
 * CertPorperties 파일을 로딩하는 클래스
 * </p>
 */
public class CertPropertiesLoader implements ServletContextListener
{
	private IniCertStoreLoader loader = null;

	/**
	 * 서블릿 종료시 인증서 내용을 담은 리소스들을 해제한다.
	 * @param sce
	 */
	public void contextDestroyed(ServletContextEvent sce)
	{
		try
		{
			if(loader != null) loader.close();	
		}
		catch (Exception e)
		{
			;
		}
		
	}
	
	/**
	 * 서블릿 시작시 web.xml의 환경변수로 설정한 cert_properties_path의 properties 파일을 load한다.
	 * @param sce
	 */
	public void contextInitialized(ServletContextEvent sce)
	{
		ServletContext context = sce.getServletContext();
		String certPropertiesPath = context.getInitParameter("cert_properties_path");
		
		if(loader == null)
		{
			loader = new IniCertStoreLoader(certPropertiesPath, null);
			loader.load();
		}
	}
}
