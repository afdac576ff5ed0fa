/*
 * For message "x", ClientAuthenticationException receives "VerifyDataException:
 * VerifyFlagException: x", with the first prefix added by VerifyDataException.
 */
package com.lordara.iniplugin;

public class VerifyFlagException extends VerifyDataException {
    public VerifyFlagException()
    {
        super ("VerifyFlagException");
    }
    public VerifyFlagException(String msg)
    {
        super ("VerifyFlagException: " + msg);
    }
}
