/*
 * Wraps a servlet response so a page can get an IniPrintWriter tied to an IniSession, while each
 * standard HttpServletResponse method forwards to the wrapped response. The wrapper keeps only the
 * two references set in the constructor. It buffers nothing and keeps no header, status or commit
 * state of its own, so what a caller observes through it is the wrapped response's state.
 */
package com.lordara.iniplugin.servlet.http;

import com.lordara.iniplugin.servlet.IniPrintWriter;
import com.lordara.iniplugin.servlet.IniSession;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * IniSession 을 담은 HttpServletResponse 이다. 다른 모든 기능은 원래의 response 에 넘긴다.
 * 암호화 출력은 getIniPrintWriter() 로 얻는다.
 */
public class IniHttpServletResponse implements HttpServletResponse
{

	// Constructor
	public IniHttpServletResponse(IniSession is, HttpServletResponse response)
	{
		// Neither argument is checked here; a null response shows up only when a delegating method
		// is first called.
		this.response = response;
		this.iniSession = is;
	}

	// Variable
	private IniSession iniSession;
	private HttpServletResponse response;

	/**
	 * 세션 키로 &lt;!---BEGIN_ENC---&gt; ~ &lt;!---END_ENC---&gt; 구간을 암호화하는 Writer 를 만든다.
	 * IniPrintWriter 는 생성할 때 세션 키를 복사하므로 request.IniPluginInit() 다음에 호출한다.
	 * @return IniPrintWriter
	 * @throws IOException
	 */
	public IniPrintWriter getIniPrintWriter() throws IOException
	{
		// Each call builds a new IniPrintWriter over the writer that the wrapped response returns,
		// so two calls give two separate encrypting writers over the same output.
		return new IniPrintWriter(iniSession, response.getWriter());
	}

	/**
	 * From here on, each method passes its arguments and result through unchanged, so container
	 * rules such as IllegalStateException after commit apply exactly as on the wrapped response.
	 */
	public void addCookie(Cookie cookie) { response.addCookie(cookie); }
	public boolean containsHeader(String name) { return response.containsHeader(name); }
	public String encodeURL(String url) { return response.encodeURL(url); }
	public String encodeRedirectURL(String url) { return response.encodeRedirectURL(url); }
	/**
	 * encodeUrl, encodeRedirectUrl and the two-argument setStatus are deprecated in the Servlet
	 * API but must still be implemented, so they are forwarded too.
	 */
	public String encodeUrl(String url) { return response.encodeUrl(url); }
	public String encodeRedirectUrl(String url) { return response.encodeRedirectUrl(url); }
	public void sendError(int sc, String msg) throws IOException { response.sendError(sc, msg); }
	public void sendError(int sc) throws IOException { response.sendError(sc); }
	public void sendRedirect(String location) throws IOException { response.sendRedirect(location); }
	public void setDateHeader(String name, long date) { response.setDateHeader(name, date); }
	public void addDateHeader(String name, long date) { response.addDateHeader(name, date); }
	public void setHeader(String name, String value) { response.setHeader(name, value); }
	public void addHeader(String name, String value) { response.addHeader(name, value); }
	public void setIntHeader(String name, int value) { response.setIntHeader(name, value); }
	public void addIntHeader(String name, int value) { response.addIntHeader(name, value); }
	public void setStatus(int sc) { response.setStatus(sc); }
	public void setStatus(int sc, String sm) { response.setStatus(sc, sm); }
	public String getCharacterEncoding() { return response.getCharacterEncoding(); }
	public String getContentType() { return response.getContentType(); }
	/**
	 * These return the wrapped response's own stream and writer, so output written through them is
	 * not encrypted the way getIniPrintWriter output is.
	 */
	public javax.servlet.ServletOutputStream getOutputStream() throws IOException { return response.getOutputStream(); }
	public java.io.PrintWriter getWriter() throws IOException { return response.getWriter(); }
	public void setCharacterEncoding(String charset) { response.setCharacterEncoding(charset); }
	public void setContentLength(int len) { response.setContentLength(len); }
	public void setContentType(String type) { response.setContentType(type); }
	public void setBufferSize(int size) { response.setBufferSize(size); }
	public int getBufferSize() { return response.getBufferSize(); }
	public void flushBuffer() throws IOException { response.flushBuffer(); }
	public void resetBuffer() { response.resetBuffer(); }
	public boolean isCommitted() { return response.isCommitted(); }
	public void reset() { response.reset(); }
	public void setLocale(Locale loc) { response.setLocale(loc); }
	public Locale getLocale() { return response.getLocale(); }
}
