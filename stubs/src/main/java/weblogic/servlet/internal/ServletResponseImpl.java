// Plain stand-in for the WebLogic host's response class. The WebLogic host is not part of this build,
// so no response is ever of this type.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletResponse;

public abstract class ServletResponseImpl implements HttpServletResponse {
}
