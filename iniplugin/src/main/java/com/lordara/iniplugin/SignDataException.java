/*
 * Reports a data-signing failure as a ClientAuthenticationException; messages begin
 * "SignDataException".
 */
package com.lordara.iniplugin;

public class SignDataException extends ClientAuthenticationException {
    public SignDataException()
    {
        super ("SignDataException");
    }
    public SignDataException(String msg)
    {
        super ("SignDataException: " + msg);
    }
}
