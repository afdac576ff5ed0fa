package com.lordara.iniplugin;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * IniHSR as a servlet wrapper, for containers that accept only wrapper classes: the parameters come
 * from the IniPlugin as in IniHSR, everything else from the wrapped request.
 */
public class IniHSRW extends HttpServletRequestWrapper {
    private IniHSR iniHsr;

    public IniHSRW(HttpServletRequest request, IniPlugin iniplugin) {
        super(request);
        iniHsr = new IniHSR(request, iniplugin);
    }

    public IniHSRW(HttpServletRequest request, IniPlugin iniplugin, boolean originRequestNames) {
        super(request);
        iniHsr = new IniHSR(request, iniplugin, originRequestNames);
    }

    public String getParameter(String name) { return iniHsr.getParameter(name); }
    public String[] getParameterValues(String name) { return iniHsr.getParameterValues(name); }
    public Enumeration getParameterNames() { return iniHsr.getParameterNames(); }
    public Map getParameterMap() { return iniHsr.getParameterMap(); }
}
