package com.lordara.iniplugin;

/**
 * 클라이언트 인증서가 부적절할 때
 */
public class ClientCertException extends ClientAuthenticationException
{
    public ClientCertException()                           { super("ClientCertException"); }
    /**
     * The parent adds its prefix too, so "x" becomes "ClientAuthenticationException:
     * ClientCertException: x".
     */
    public ClientCertException(String sMessage)            { super("ClientCertException"+": "+sMessage); }
}
