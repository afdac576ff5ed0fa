/*
 * Servlet filter that, for HTTP requests carrying a non-empty INIpluginData parameter, builds an
 * IniPlugin from the request, the response and a properties path, then runs the rest of the chain
 * with the request and response objects that IniPlugin hands back. init must run first. It copies
 * the web.xml init parameters into the boolean flags, publishes propertiesPath as the JVM-wide
 * system property that doFilter later reads, and picks the debug output stream. Two request
 * attributes, m_IP and iniplugin_response_buffer, mark a request already handled, so a second pass
 * through the filter on the same request goes straight down the chain. Any other request passes
 * through with its original objects or with plain wrappers.
 */
package com.lordara.iniplugin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

///////////////////////////////////////////////////////////////////////////
//                                                                       //
//  INIpluginFilter.java                                                 //
//                                                                       //
//  패키지 : com.lordara.iniplugin                                       //
//                                                                       //
//  INIplugin 과 연동하기 위해 사용되는 Servlet Filter 클래스 입니다.    //
//                                                                       //
//  "INIpluginData" 파라메터로 암호화된 요청을 받으면 IniPlugin 으로     //
//  복호화한 Request 객체를 Servlet 에 넘기고, 설정에 따라 Servlet 의    //
//  응답을 암호화하는 Response 객체를 사용합니다.                        //
//                                                                       //
//  >> web.xml 초기화 파라메터                                           //
//                                                                       //
//  propertiesPath         : 환경설정 파일 경로                          //
//  responseEncrypt        : 응답 암호화 {true, false} 기본값 true       //
//  responseDeflater       : 응답 압축 {true, false} 기본값 false        //
//  servletRequestWrapper  : request wrapper 사용 기본값 false           //
//  servletResponseWrapper : response wrapper 사용 기본값 false          //
//  partEncrypt            : 부분 암호화 {true, false} 기본값 false      //
//  viewResponseScript     : 응답 스크립트 삽입 기본값 true              //
//  debug                  : 디버깅 출력 {true, false} 기본값 false      //
//  debugFile              : 디버깅 출력 파일 (없으면 콘솔로 출력)       //
//                                                                       //
///////////////////////////////////////////////////////////////////////////

public class INIpluginFilter implements Filter {

    /**
     * Defaults stay in force only when init receives a null config; otherwise init overwrites each
     * flag. responseEncrypt and viewScript default on, and the rest default off.
     */
    private boolean responseEncrypt        = true;
    private boolean responseDeflater        = false;
    private boolean servletRequestWrapper    = false;
    private boolean servletResponseWrapper    = false;
    private boolean debug = false;
    private boolean partEncrypt = false;
    private boolean viewScript	=	true;

    /**
     * Static, so one debug file stream is shared by every instance of this filter in the same
     * class loader; the first successful init opens it and later ones reuse it.
     */
    public static PrintStream outCache = null;
    /**
     * Per-instance log target used by printLog and printRequest; init points it at outCache or at
     * System.out.
     */
    private PrintStream out = System.out;

    public INIpluginFilter() {
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  doFilter() method                                                    //
    //                                                                       //
    //  Servlet Filter 에서 사용하는 메쏘드입니다. 최초 호출 시 init()       //
    //  메쏘드가 수행된 이후 호출되며 request/response Servlet 객체를      //
    //  인자로 받습니다.                                                    //
    //  requast 로 들어온 데이터를 복호화하거나 response 로 전달되는        //
    //  Servlet 의 실행결과를 암호화합니다.                                 //
    //                                                                       //
    //  arugemnt :                                                           //
    //                                                                       //
    //  request (ServletRequest: in)                                        //
    //      웹 클라이언트로 부터 수신되는 Servlet request 객체               //
    //  response (ServletResponse: in)                                      //
    //      웹 클라이언트에 전달할 Servlet response 객체                    //
    //  chain (FileterChain: in)                                            //
    //      Servlet 의 실행결과를 넘기기 위해 사용되는 객체                 //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain)
        throws IOException, ServletException {

	// The blank line separates each request's debug output from the previous one.
	if (debug) out.println("");
	if (debug) printLog(request, response, "암/복호화 필터링 서비스를 시작합니다.");

        // A null request skips every check and goes to the chain unchanged.
        if (request == null) {
	     if (debug) printLog(request, response, "Request 객체가 널입니다. 기본 처리로 제어를 넘깁니다.");
            chain.doFilter(request, response);
            return;
        }

        if(request instanceof HttpServletRequest) {

            HttpServletRequest httpRequest  = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;

            try {
		
		if (debug) printLog(request, response, "Servlet Page : " + httpRequest.getServletPath());

		
		///////////////////////////////////////////////////////////////////////////
		//                                                                       //
		// 버퍼링 제어                                                           //
		// 페이지 Response 객체 버퍼렁 여부를 가져옵니다.                         //
		//                                                                       //
		///////////////////////////////////////////////////////////////////////////
		if (debug) printLog(request, response, "페이지 Response 객체 버퍼링 여부를 가져옵니다.");
		// This attribute is set to TRUE further down, before the chain call, so a forward of this
		// same request that re-enters the filter leaves here with the objects it was given. A
		// non-Boolean value stored under this name makes the cast throw, and the catch below turns
		// that into a ServletException.
		Boolean is_buffer = (Boolean)httpRequest.getAttribute("iniplugin_response_buffer");
		if (is_buffer != null && is_buffer.booleanValue()) {
			if (debug) printRequest("[포워드 된 Request 객체 내 파라메터]", request);
			if (debug) printLog(request, response, "Response 버퍼링 여부 : true");
			
			if (debug) printLog(request, response, "필터 설정을 페이지로 전달합니다.(doFilter 시작)");
			chain.doFilter(request, response);
			return;
		}
		if (debug) printLog(request, response, "Response 버퍼링 여부 : false");
		///////////////////////////////////////////////////////////////////////////
		//                                                                       //
		// Filter Chaining 방지                                                  //
		// 페이지 수행도중 forward 된 페이지에서는 암호화 작업이 불필요            //
		// 따라서 생성된 Request 객체가 존재하는 경우에는 동일한                   //
		// Request 객체를 새로운 필터체인으로 넘겨줍니다.                           //
		//                                                                       //
		///////////////////////////////////////////////////////////////////////////
		if ((IniPlugin)request.getAttribute("m_IP") != null) {
			if (debug) printLog(request, response, "암호화 객체를 새로운 서블릿 으로 넘깁니다.");
			// m_IP is left on the request after the chain returns, while iniplugin_response_buffer
			// is removed, so this check still stops a second IniPlugin from being built for a
			// request that already has one.
			chain.doFilter(httpRequest, httpResponse);
			return;
		}
		
		///////////////////////////////////////////////////////////////////////////
		//                                                                       //
		// INIpluginData 파라메터 값 존재 여부                                   //
		// 암호화된 데이터일 경우 "INIpluginData" 파라메터가 넘어오게 된다.       //
		// 따라서, "INIpluginData"파라메터가 존재할 경우에만 암호화 작업을 진행한다.//
		//                                                                       //
		///////////////////////////////////////////////////////////////////////////
		String data = httpRequest.getParameter("INIpluginData");
		if (debug) printLog(request, response, "INIpluginData 를 받아옵니다.");
		// A missing parameter and an empty one both take the plain pass-through branch; only a
		// non-empty value starts the IniPlugin path.
		if( data != null && !data.equals("") ){

			if (debug) printLog(request, response, "INIpluginData = "+data);

			///////////////////////////////////////////////////////////////////////////
			//                                                                       //
			// 환경설정 설명                                                         //
			// 복호화를 위해 환경설정 파일의 경로를 시스템 변수에서 가져옵니다.        //
			// java -Dcom.lordara.iniplugin.properties=/home/iniplugin/demo.properties... //
			//                                                                       //
			///////////////////////////////////////////////////////////////////////////
			if (debug) printLog(request, response, "환경설정 파일을 읽어옵니다.");
			// The value comes either from a -D JVM option or from init, which copies the
			// propertiesPath init parameter here; as a system property it is shared by everything
			// running in the JVM.
			String conf_path = System.getProperty("com.lordara.iniplugin.properties");
			if (conf_path != null && !conf_path.equals("")) {

				if (debug) printLog(request, response, "환경설정 파일 경로 = " + conf_path);

				///////////////////////////////////////////////////////////////////////////
				//                                                                       //
				// 전자서명 복호화 클래스 작업                                             //
				// 전자서명 복호화를 위한 클래스를 초기화하여 메모리 상에 로드합니다.          //
				//                                                                       //
				///////////////////////////////////////////////////////////////////////////
				IniPlugin iniPlugin = new IniPlugin(httpRequest, httpResponse, conf_path);
				
				if (debug) printLog(request, response, "복호화를 수행합니다.");

				// Any exception from the constructor or from init() reaches the outer catch and
				// becomes a ServletException before m_IP is stored, so a failed request carries no
				// IniPlugin attribute.
				iniPlugin.init();

				if (debug) printLog(request, response, "복호화에 성공했습니다.");

		
				// 압축 설정
				iniPlugin.deflater = responseDeflater;

				// responseDeflater has just been copied into iniPlugin.deflater, ahead of the
				// response-object calls below; this block only logs it.
				if (debug) {
					if (responseDeflater) {
						printLog(request, response, "압축을 설정합니다.");
					}
				}
				

		
				// Request Attribute "m_IP" 에 IniPlugin 객체 저장
				request.setAttribute("m_IP", iniPlugin);
		
				///////////////////////////////////////////////////////////////////////////
				//                                                                       //
				// Request 객체를 이용하여 보안 Request 객체 생성작업                     //
				//                                                                       //
				///////////////////////////////////////////////////////////////////////////
				
				HttpServletRequest secRequest = null;
				// servletRequestWrapper selects which IniPlugin accessor supplies the request, and
				// both are called with true. The original httpRequest is still the object that
				// receives the attributes below and the later cleanup.
				if (servletRequestWrapper) {
					secRequest = iniPlugin.getHttpServletRequestWrapper(true);
					
					if (debug) printLog(secRequest, response, "보안 HttpServletRequestWrapper 를 받아왔습니다.");
				} else {
					secRequest = iniPlugin.getHttpServletRequest(true);
					
					if (debug) printLog(secRequest, response, "보안 HttpServletRequest 를 받아왔습니다.");
				}
		
				// 부분 암호화 여부 Set 
				httpRequest.setAttribute("iniplugin_part_encrypt", new Boolean(this.partEncrypt));
				// The request is marked before the chain runs so that any re-entry of this filter
				// during the chain takes the early pass-through at the buffering check.
				httpRequest.setAttribute("iniplugin_response_buffer", new Boolean(true));

				if (debug) printLog(secRequest, response, "viewResponseScript : " + viewScript);

				///////////////////////////////////////////////////////////////////////////
				//                                                                       //
				// Response 암호화 작업                                                  //
				// responseEncrypt 설정에 따라 보안 Response 객체를 사용합니다.           //
				//                                                                       //
				///////////////////////////////////////////////////////////////////////////
				HttpServletResponse sRes;
				// With responseEncrypt on, servletResponseWrapper picks the wrapper or the plain
				// accessor, and viewScript picks the no-argument overload when true or the
				// overload passed false. With responseEncrypt off, the container's response is
				// used as is.
				if (responseEncrypt) {
					if (servletResponseWrapper) {
						if( viewScript )
							sRes = iniPlugin.getHttpServletResponseWrapper();
						else
							sRes = iniPlugin.getHttpServletResponseWrapper(viewScript);
							
						if (debug) printLog(secRequest, sRes, "보안 HttpServletResponseWrapper 를 받아왔습니다.");
					} else {
						if( viewScript )
						sRes = iniPlugin.getHttpServletResponse();
						else
						sRes = iniPlugin.getHttpServletResponse(viewScript);
						
						if (debug) printLog(secRequest, sRes, "보안 HttpServletResponse 를 받아왔습니다.");
					}
		
				} else {
					sRes = httpResponse;
					
					if (debug) printLog(secRequest, response, "일반 HttpServletResponse 를 받아왔습니다.");
				}
				
				// Both dumps run only in debug mode and show the parameters before and after
				// IniPlugin's handling, side by side.
				if (debug) printRequest("[복호화 전 Request 객체 내 파라메터]", request);
				if (debug) printRequest("[복호화 후 Request 객체 내 파라메터]", secRequest);

				///////////////////////////////////////////////////////////////////////////
				//                                                                       //
				// 복호화된 Request 와 보안 Response 로 다음 Filter 를 호출.              //
				//                                                                       //
				///////////////////////////////////////////////////////////////////////////

				if (debug) printLog(secRequest, sRes, "필터 설정을 페이지로 전달합니다.(doFilter 시작)");
				// The rest of the chain, and the target servlet, see only secRequest and sRes, not
				// the container's objects.
				chain.doFilter(secRequest, sRes);
				
				if (debug) printLog(secRequest, sRes, "페이지 수행이 종료 되었습니다.(doFilter 종료)");
		
				// 페이지 별로 저장해 놓은 객체 삭제
				try{
					
					// The attribute is removed only after the chain returns, so the flag is
					// visible for the whole page run; m_IP stays, and any exception from the
					// removal is ignored.
					httpRequest.removeAttribute("iniplugin_response_buffer");
				}catch(Exception e){}
		
				if (debug) printLog(request, response, "부분 암호화 여부 = " + this.partEncrypt);
		
				// 응답 버퍼를 비웁니다.
				sRes.flushBuffer();
				
				// sRes.flushBuffer() above runs for every variant, including the plain container
				// response when responseEncrypt is off.
				if (debug && responseEncrypt) {
					printLog(request, response, "암호화 출력을 마칩니다.");
				} else if(debug && !responseEncrypt){
					printLog(request, response, "일반 출력을 마칩니다.");
				}
		
				// Returning here keeps the missing-configuration fallback below from making a
				// second chain call for the same request.
				return;
				
			}
			
			if (debug) printRequest("[일반 Request 객체 내 파라메터]", request);
			if (debug) printLog(request, response, "환경파일이 없어 (복호화되지 않은)일반 request, response 를 보냅니다.");
			// With no properties path the page still runs, but through generic
			// ServletRequestWrapper and ServletResponseWrapper objects around the original request
			// and response. No IniPlugin and no marker attributes are set.
			chain.doFilter(new ServletRequestWrapper(httpRequest), new ServletResponseWrapper(httpResponse));
			
			if (debug) printLog(request, response, "페이지 수행이 종료 되었습니다.");
		} else {
		
			if (debug) printLog(request, response, "암호화 데이터가 없어 일반 request, response 를 보냅니다.(doFilter 시작)");
			if (debug) printRequest("[일반 Request 객체 내 파라메터]", request);
			// The original HTTP objects go through untouched; ordinary requests without
			// INIpluginData take this branch.
			chain.doFilter(httpRequest, httpResponse);
			
			if (debug) printLog(request, response, "페이지 수행이 종료 되었습니다.(doFilter 종료)");
		}
				
            } catch(Exception e) {
		// The stack trace is rendered into a string so it goes through printLog with the same
		// prefix and into the same stream as the rest of the debug output.
		if (debug) {
			printLog(request, response, "INIpluginFilter 수행 도중 오류가 발생했습니다.(상세 오류 아래 참조.)");
			
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			printLog(request, response, sw.toString());
	
			out.println("");
			 
		}
                // Every exception in the HTTP branch, including ones thrown by later filters or by
                // the servlet, is rethrown wrapped in a ServletException.
                throw new ServletException(e);
            }
        }
	else {
		if (debug) printLog(request, response, "Request 객체가 HttpServelt"
				+ "Request 가 아닙니다. 기본 처리로 제어를 넘깁니다."
				+ " Request 객체 Class 정보 : " + request.getClass().getName());
            // Non-HTTP requests get no processing at all.
            chain.doFilter(request, response);
	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  printLog() method                                                    //
    //                                                                       //
    //  로그를 기록하기 위해 사용하는 메소드                                 //
    //                                                                       //
    //  arugemnt:                                                            //
    //                                                                       //
    //  request (ServletRequest : in)                                        //
    //      웹 클라이언트로 부터 수신되는 Servlet request 객체               //
    //  response (ServletResponse : in)                                      //
    //      웹 클라이언트에 전달할 Servlet response 객체                    //
    //  message (String : in)                                                //
    //      로그 파일에 기록할 메시지                                        //
    //                                                                       //
    //  return :                                                             //
    //                                                                       //
    //  없음.                                                                //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    public void printLog(ServletRequest request, ServletResponse response, String message) {

	if( out == null ) return;

	try {

		Timestamp time = new Timestamp(System.currentTimeMillis());
		// Each line holds a fixed tag, the current timestamp, then the hex hash codes of the
		// current thread, the request and the response, so lines from concurrent requests can be
		// told apart. A null request or response makes hashCode throw, and the empty catch drops
		// that line. The null-request log call in doFilter therefore prints nothing, and logging
		// errors do not reach the caller.
		out.println("[INIplugin Filter Debug]"+"["+time.toString()+"][TID:"+Integer.toHexString(Thread.currentThread().hashCode())+"][REQ_ID:"+Integer.toHexString(request.hashCode())+"][RES_ID:"+Integer.toHexString(response.hashCode())+"] "+message);
        } catch(Exception e) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  printRequest() method                                                //
    //                                                                       //
    //  Request 객체의 클래스 이름과 파라메터들을 출력하는 메소드            //
    //                                                                       //
    //  arugemnt:                                                            //
    //                                                                       //
    //  message (String : in)                                                //
    //      로그 파일에 기록할 메시지                                        //
    //  request (ServletRequest : in)                                        //
    //      웹 클라이언트로 부터 수신되는 Servlet request 객체               //
    //                                                                       //
    //  return :                                                             //
    //                                                                       //
    //  없음.                                                                //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    public void printRequest(String message, ServletRequest request) {
	if( out == null ) return;
	
	out.print(message);
	// The class name shows which object the chain received, for example the container request
	// versus one supplied by IniPlugin.
	out.println(" : " + request.getClass().getName());
	try {
        	Enumeration paramNames = request.getParameterNames();
        	while (paramNames.hasMoreElements()) {
      		    String name = (String) paramNames.nextElement();
       		    // getParameter returns only the first value, so a multi-valued parameter prints a
       		    // single value; errors while listing are swallowed.
       		    out.println(name + "=" + request.getParameter(name));
        	}
	} catch(Exception e) { }

    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  init() method                                                        //
    //                                                                       //
    //  FilterConfig 클래스를 이용하여 Filter 객체의 환경설정을 초기화        //
    //  합니다. web.xml 에 명시된 초기화 변수를 가져옵니다.                   //
    //                                                                       //
    //  arugemnt:                                                            //
    //                                                                       //
    //  config (FilterConfig : in)                                           //
    //      Filter 객체에 대한 환경설정정보                                  //
    //                                                                       //
    //  return :                                                             //
    //                                                                       //
    //  없음.                                                                //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    public void init(FilterConfig config) {

        // A null config leaves every field at its initializer value and out at System.out.
        if( config != null ) {
            /////////////////////////////////////////////////////////////////////////
            //                                                                     //
            // 사용되어지는 Properties 파일의 정확한 위치 설정                     //
            // web.xml 파일에서 propertiesPath 라는 initParameter를 이용.          //
            //                                                                     //
            /////////////////////////////////////////////////////////////////////////
            String conf_path = config.getInitParameter("propertiesPath");
            // An empty or missing propertiesPath leaves any existing system property, such as one
            // set by a -D option, in place.
            if( conf_path != null && !conf_path.equals("") )
                System.setProperty("com.lordara.iniplugin.properties",conf_path);

            String responseEncryptParam = config.getInitParameter("responseEncrypt");
            // Only the text false, in any case, turns encryption off: "False" becomes FALSE and
            // disables it, while "no" or "0" leave it on. The other flags work the opposite way
            // and turn on only for true.
            if (responseEncryptParam != null && responseEncryptParam.toUpperCase().equals("FALSE")) responseEncrypt = false;
            else responseEncrypt = true;

            String responseDeflaterParam = config.getInitParameter("responseDeflater");
            if(responseDeflaterParam != null && responseDeflaterParam.toUpperCase().equals("TRUE")) responseDeflater = true;
            else responseDeflater = false;

            try {
                String requestWrapperParam = config.getInitParameter("servletRequestWrapper");
                if( requestWrapperParam != null && requestWrapperParam.toUpperCase().equals("TRUE") ) {
                    servletRequestWrapper = true;
                } else {
                    servletRequestWrapper = false;
                }
            } catch (Exception e) {
            }

            try {
                String responseWrapperParam = config.getInitParameter("servletResponseWrapper");
                if( responseWrapperParam != null && responseWrapperParam.toUpperCase().equals("TRUE") ) {
                    servletResponseWrapper = true;
                } else {
                    servletResponseWrapper = false;
                }
            } catch (Exception e) {
            }

            try {
                String partEncryptParam = config.getInitParameter("partEncrypt");
                if (partEncryptParam != null && partEncryptParam.toUpperCase().equals("TRUE")) partEncrypt = true;
                else partEncrypt = false;
            } catch(Exception e) {
            }
        
            try {
            
            	String viewScriptParam = config.getInitParameter("viewResponseScript");
                // viewResponseScript follows the same rule as responseEncrypt: only false turns it
                // off.
                if (viewScriptParam != null && viewScriptParam.toUpperCase().equals("FALSE")) viewScript = false;
                else viewScript = true;
                
            } catch(Exception e) {
    
    	    }    
            
            try {
                // debug is parsed before debugFile because the file is opened only when debug is
                // already true.
                String debugParam = config.getInitParameter("debug");
                if (debugParam != null && debugParam.toUpperCase().equals("TRUE")) debug = true;
                else debug = false;
            } catch (Exception e) {}

	    try {
		    

		String outStreamName = config.getInitParameter("debugFile");

		    
		// If debug is off or debugFile is empty, logs go to System.out.
		if( outStreamName != null && !outStreamName.equals("") && debug ) {
			
		    // The file is opened only by the first instance that reaches this point. Later
		    // instances reuse that stream even if their debugFile names a different file.
		    if( outCache == null) {
			    try {
				// Autoflush is on, so each println reaches the file at once. A FileOutputStream
				// built from a name alone truncates an existing file.
				outCache = new PrintStream(new FileOutputStream(outStreamName), true);
				out = outCache;
				// out을 바꿔도 원본이 남아 있으므로 outCache는 건드릴 필요 없다.
			    } catch (Exception e) {
		   		 e.printStackTrace();
		    		// On failure outCache stays null, so the next init tries to open the file
		    		// again.
		    		out = System.out;
			    }
		    } else {
			out = outCache;
		    }
		} else {
			out = System.out;
		}
	     } catch (Exception e) {
		out = System.out;
	    }
        }
    }

    /**
     * destroy leaves the static outCache open, so a later init reuses that stream instead of
     * reopening the file.
     */
    public void destroy() {}
}
