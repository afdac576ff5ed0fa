/*
 * For message "x", SignDataException receives "SignDataVerifyException: x" and adds its own prefix
 * in front of it.
 */
package com.lordara.iniplugin;

public class SignDataVerifyException extends SignDataException {
    public SignDataVerifyException()
    {
        super ("SignDataVerifyException");
    }
    public SignDataVerifyException(String msg)
    {
        super ("SignDataVerifyException: " + msg);
    }
}
