package com.lordara.iniplugin.servlet.http;

import com.lordara.iniplugin.servlet.IniSession;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IniSession을 담은 IniHttpServletRequest와 IniHttpServletResponse 객체를 만들어서
 * doIniPost, doIniGet에 전달하는 기능을 수행한다.
 *
 */

public class IniHttpServlet extends HttpServlet {

  private String strPropFilePath;

  /**
   * web.xml의 환경변수 IniPluginPropertiesFilePath 에서 프로퍼티 파일 경로를 읽어서
   * strPropFilePath 변수에 설정한다.
   */
  public void init(ServletConfig config) throws ServletException {
  	super.init(config);

    strPropFilePath = getIniPropFilePath(config);

    System.out.println("Properties = " + strPropFilePath);
    if (strPropFilePath == null) {
      System.out.println("FATAL:  IniHttpServlet : IniPluginPropertiesFilePath is null at init()");
      return;
    }
    System.out.println("Properties = " + strPropFilePath);
  }

  /**
   * web.xml 의 환경변수 IniPluginPropertiesFilePath 로 설정된 프로퍼티 파일 경로를 읽어서 리턴한다.
   * @param config
   * @return 프로퍼티 파일 경로
   */
  public String getIniPropFilePath(ServletConfig config) {
      String strFilePath = config.getInitParameter("IniPluginPropertiesFilePath");
      return strFilePath;
  }

  /**
   * POST방식으로 호출된 경우 실제요청을 처리하는 doIniPost 호출
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {

    IniSession iniSession = new IniSession();
    iniSession.strPropFilePath = strPropFilePath;

    System.out.println("inisession.strPropertiesFilePath = "+ iniSession.strPropFilePath);

    IniHttpServletRequest iniRequest = new IniHttpServletRequest(iniSession, request);
    IniHttpServletResponse iniResponse = new IniHttpServletResponse(iniSession, response);
    System.out.println("Before doINIPost");
    doIniPost(iniRequest, iniResponse);
  }

  /**
   * GET방식으로 호출된 경우 실제 요청을 처리하는 doIniGet을 호출한다.
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    IniSession iniSession = new IniSession();
    iniSession.strPropFilePath = strPropFilePath;

    IniHttpServletRequest iniRequest = new IniHttpServletRequest(iniSession, request);
    IniHttpServletResponse iniResponse = new IniHttpServletResponse(iniSession, response);

    doIniGet(iniRequest, iniResponse);
  }

  /**
   * POST방식으로 요청된 경우 호출되는 함수
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  public void doIniPost(IniHttpServletRequest request, IniHttpServletResponse response)
    throws ServletException, IOException
  {
    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "POST is not supported by this URL");
  }

  /**
   * GET방식으로 요청된 경우 호출되는 함수
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  public void doIniGet(IniHttpServletRequest request, IniHttpServletResponse response)
    throws ServletException, IOException
  {
    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "GET is not supported by this URL");
  }

  /**
   * 에러발생을 처리하는 함수
   * @param request
   * @param response
   * @param err_msg
   * @throws ServletException
   * @throws IOException
   */
  public void doIniError(HttpServletRequest request, HttpServletResponse response, String err_msg)
    throws ServletException, IOException
  {
    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "IniError is not supported by this URL");
  }
}
