/*
 * Reports a session key failure as a CryptoServiceException; messages begin "SessionKeyException".
 */
package com.lordara.iniplugin;

public class SessionKeyException extends CryptoServiceException {
    public SessionKeyException()
    {
        super ("SessionKeyException");
    }
    public SessionKeyException(String msg)
    {
        super ("SessionKeyException: " + msg);
    }
}
