/*
 * Implements HttpServletRequest by delegation: parameter lookups go to the IniPlugin, and every
 * other call passes straight to the wrapped request. getParameterNames merges names from both
 * sources when asked to, and getParameterMap is built from those names and getParameterValues.
 * Nothing is cached, so each call reads both sources again.
 */
package com.lordara.iniplugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The decrypted view of the request that IniPlugin.getHttpServletRequest hands out. Parameters come
 * from the IniPlugin (the decrypted form data, with its fallback to the plain request); everything
 * else goes to the wrapped request.
 */
public class IniHSR implements HttpServletRequest {
    /**
     * Target of every non-parameter call; the delegating methods need it to be non-null.
     */
    private HttpServletRequest request;
    /**
     * Source of every parameter value this view returns, and of all names unless
     * originRequestNames adds more.
     */
    private IniPlugin iniplugin;
    /**
     * When true, getParameterNames also lists the names of the original request, whatever
     * AllgetReqParameterNames says.
     */
    private boolean originRequestNames = false;

    /**
     * The two-argument form keeps originRequestNames false, so names come from the IniPlugin only.
     */
    public IniHSR(HttpServletRequest request, IniPlugin iniplugin) {
        this.request = request;
        this.iniplugin = iniplugin;
    }

    public IniHSR(HttpServletRequest request, IniPlugin iniplugin, boolean originRequestNames) {
        this.request = request;
        this.iniplugin = iniplugin;
        this.originRequestNames = originRequestNames;
    }

    public String getParameter(String name) { return iniplugin.getParameter(name); }
    public String[] getParameterValues(String name) { return iniplugin.getParameterValues(name); }

    /**
     * Copies the IniPlugin names first, in their order. When originRequestNames is true, it then
     * appends names of the original request that are not already present. For example, plugin
     * names a, b and request names b, c give a, b, c. The result enumerates a fresh Vector, so
     * later changes in either source do not affect it.
     */
    public Enumeration getParameterNames() {
        Vector names = new Vector();
        Enumeration e = iniplugin.getParameterNames();
        while (e.hasMoreElements()) {
            names.addElement(e.nextElement());
        }
        if (originRequestNames) {
            e = request.getParameterNames();
            while (e.hasMoreElements()) {
                Object name = e.nextElement();
                // contains compares with equals, so a name found in both sources is listed once;
                // repeats within the plugin's own enumeration are kept.
                if (!names.contains(name)) {
                    names.addElement(name);
                }
            }
        }
        return names.elements();
    }

    /**
     * Built from getParameterNames, so it includes names found only in the request when
     * originRequestNames is true. A new Hashtable is made on each call.
     */
    public Map getParameterMap() {
        Hashtable map = new Hashtable();
        Enumeration e = getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            // Values for names that come only from the original request are still looked up
            // through the IniPlugin. A null result is skipped, since Hashtable.put throws
            // NullPointerException on a null value.
            String[] values = getParameterValues(name);
            if (values != null) {
                map.put(name, values);
            }
        }
        return map;
    }

    /**
     * From here on, each method forwards to the wrapped request unchanged, so attributes, session,
     * headers and body reads all act on the original request.
     */
    public Object getAttribute(String name) { return request.getAttribute(name); }
    public Enumeration getAttributeNames() { return request.getAttributeNames(); }
    public void setAttribute(String name, Object o) { request.setAttribute(name, o); }
    public void removeAttribute(String name) { request.removeAttribute(name); }
    public String getCharacterEncoding() { return request.getCharacterEncoding(); }
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException { request.setCharacterEncoding(env); }
    public int getContentLength() { return request.getContentLength(); }
    public String getContentType() { return request.getContentType(); }
    public ServletInputStream getInputStream() throws IOException { return request.getInputStream(); }
    public BufferedReader getReader() throws IOException { return request.getReader(); }
    public String getProtocol() { return request.getProtocol(); }
    public String getScheme() { return request.getScheme(); }
    public String getServerName() { return request.getServerName(); }
    public int getServerPort() { return request.getServerPort(); }
    public String getRemoteAddr() { return request.getRemoteAddr(); }
    public String getRemoteHost() { return request.getRemoteHost(); }
    public int getRemotePort() { return request.getRemotePort(); }
    public String getLocalName() { return request.getLocalName(); }
    public String getLocalAddr() { return request.getLocalAddr(); }
    public int getLocalPort() { return request.getLocalPort(); }
    public Locale getLocale() { return request.getLocale(); }
    public Enumeration getLocales() { return request.getLocales(); }
    public boolean isSecure() { return request.isSecure(); }
    public RequestDispatcher getRequestDispatcher(String path) { return request.getRequestDispatcher(path); }
    /**
     * getRealPath and isRequestedSessionIdFromUrl are deprecated in the servlet API and are
     * forwarded as they are.
     */
    public String getRealPath(String path) { return request.getRealPath(path); }
    public String getAuthType() { return request.getAuthType(); }
    public Cookie[] getCookies() { return request.getCookies(); }
    public long getDateHeader(String name) { return request.getDateHeader(name); }
    public String getHeader(String name) { return request.getHeader(name); }
    public Enumeration getHeaders(String name) { return request.getHeaders(name); }
    public Enumeration getHeaderNames() { return request.getHeaderNames(); }
    public int getIntHeader(String name) { return request.getIntHeader(name); }
    public String getMethod() { return request.getMethod(); }
    public String getPathInfo() { return request.getPathInfo(); }
    public String getPathTranslated() { return request.getPathTranslated(); }
    public String getContextPath() { return request.getContextPath(); }
    public String getQueryString() { return request.getQueryString(); }
    public String getRemoteUser() { return request.getRemoteUser(); }
    public boolean isUserInRole(String role) { return request.isUserInRole(role); }
    public Principal getUserPrincipal() { return request.getUserPrincipal(); }
    public String getRequestedSessionId() { return request.getRequestedSessionId(); }
    public String getRequestURI() { return request.getRequestURI(); }
    public StringBuffer getRequestURL() { return request.getRequestURL(); }
    public String getServletPath() { return request.getServletPath(); }
    public HttpSession getSession(boolean create) { return request.getSession(create); }
    public HttpSession getSession() { return request.getSession(); }
    public boolean isRequestedSessionIdValid() { return request.isRequestedSessionIdValid(); }
    public boolean isRequestedSessionIdFromCookie() { return request.isRequestedSessionIdFromCookie(); }
    public boolean isRequestedSessionIdFromURL() { return request.isRequestedSessionIdFromURL(); }
    public boolean isRequestedSessionIdFromUrl() { return request.isRequestedSessionIdFromUrl(); }
}
