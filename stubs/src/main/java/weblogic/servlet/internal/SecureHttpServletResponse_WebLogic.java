// Plain stand-in for the encrypting response used on the WebLogic host. The WebLogic host is not part of
// this build: it is only built for a weblogic.servlet.internal.ServletResponseImpl, which never occurs here.
// It hands the response on unchanged.
package weblogic.servlet.internal;

import java.util.Properties;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SecureHttpServletResponse_WebLogic extends HttpServletResponseWrapper {

    public SecureHttpServletResponse_WebLogic(HttpServletResponse response, String[] scripts, boolean deflater,
            String vf, boolean secureMode, byte[] nonceSecretKey, Properties clientProp, Properties confProp,
            byte[] pms, boolean jsHeaderFlag, String iver) {
        super(response);
    }
}
