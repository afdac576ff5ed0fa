// Plain stand-in for the WebLogic host's request class. The WebLogic host is not part of this build,
// so no request is ever of this type; the parameter accessors are left to the host.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletRequest;

import weblogic.utils.http.QueryParams;

public abstract class ServletRequestImpl implements HttpServletRequest {

    /** 요청 파라미터 표 (WebLogic 8.1 방식). */
    public abstract QueryParams getQueryParams();

    /** 요청 파라미터를 가진 객체 (WebLogic 9.1 방식). 호출자는 getQueryParams() 만 쓴다. */
    public abstract ServletRequestImpl getRequestParameters();
}
