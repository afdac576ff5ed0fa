/*
 * Reports a failed data verification as a ClientAuthenticationException; messages begin
 * "VerifyDataException".
 */
package com.lordara.iniplugin;

public class VerifyDataException extends ClientAuthenticationException {
    public VerifyDataException()
    {
        super ("VerifyDataException");
    }
    public VerifyDataException(String msg)
    {
        super ("VerifyDataException: " + msg);
    }
}
