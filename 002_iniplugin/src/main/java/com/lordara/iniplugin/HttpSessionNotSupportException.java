package com.lordara.iniplugin;

/**
 * HttpSession 을 이용한 검증을 할 수 없을 때
 */
public class HttpSessionNotSupportException extends VerifyDataException
{
    public HttpSessionNotSupportException()                { super("HttpSessionNotSupportException"); }
    /**
     * Passes "HttpSessionNotSupportException: " plus the given message to the parent constructor.
     */
    public HttpSessionNotSupportException(String sMessage) { super("HttpSessionNotSupportException"+": "+sMessage); }
}
