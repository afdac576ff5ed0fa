/*
 * Answers an IniPlugin POST by first initializing the plugin on the request, then echoing each
 * decrypted parameter as name=value. It adds the subject of the client certificate when
 * isClientAuth is true, and it ends with getNotParsedData between the <!---BEGIN_ENC---> and
 * <!---END_ENC---> markers.
 */
package com.lordara.iniplugin.example;

import com.lordara.iniplugin.servlet.IniPrintWriter;
import com.lordara.iniplugin.servlet.http.IniHttpServlet;
import com.lordara.iniplugin.servlet.http.IniHttpServletRequest;
import com.lordara.iniplugin.servlet.http.IniHttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;

/**
 * 예제 서블릿: INIpluginData 를 복호화하고 받은 값을 평문으로 돌려준다.
 * vf 1 이면 확인한 클라이언트 인증서의 주체도 답한다. 마지막 줄은 세션키로 암호화된 스크립트로 나간다.
 */
public class EchoServlet extends IniHttpServlet {

  public void doIniPost(IniHttpServletRequest request, IniHttpServletResponse response)
    throws ServletException, IOException
  {
    response.setContentType("text/plain; charset=UTF-8");
    try {
      // If initialization fails, the servlet answers 403 with the exception text through the plain
      // writer, before any IniPrintWriter is taken.
      request.IniPluginInit();
    } catch (Exception e) {
      response.setStatus(403);
      response.getWriter().println(e.toString());
      return;
    }
    IniPrintWriter out = response.getIniPrintWriter();
    try {
      // Names come from the decrypted parameter set, while values are read through getParameter.
      Enumeration names = request.getDecryptParameter().propertyNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        out.println(name + "=" + request.getParameter(name));
      }
      if (request.isClientAuth())
        out.println("cert=" + request.getClientCertificate().getSubjectDN());
    } catch (Exception e) {
      throw new ServletException(e);
    }
    out.println("<!---BEGIN_ENC--->" + request.getNotParsedData() + "<!---END_ENC--->");
    out.close();
  }
}
