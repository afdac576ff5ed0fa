/*
 * Reports a failed signature check as a ClientCertException; messages begin
 * "SignatureVerifyException", with or without detail.
 */
package com.lordara.iniplugin;

public class SignatureVerifyException extends ClientCertException {
    public SignatureVerifyException()
    {
        super ("SignatureVerifyException");
    }
    public SignatureVerifyException(String msg)
    {
        super ("SignatureVerifyException: " + msg);
    }
}
