package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 파싱시 에러
 */
public class ClientCertParseException extends ParseException
{
    public ClientCertParseException()                      { super("ClientCertParseException"); }
    /**
     * Passes "ClientCertParseException: " plus the given message to the parent constructor.
     */
    public ClientCertParseException(String sMessage)       { super("ClientCertParseException"+": "+sMessage); }
}
