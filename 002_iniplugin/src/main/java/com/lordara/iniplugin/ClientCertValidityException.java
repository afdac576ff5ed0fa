package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 유효기간 지나면 발생
 */
public class ClientCertValidityException extends ClientCertException
{
    public ClientCertValidityException()                   { super("ClientCertValidityException"); }
    /**
     * Prefixes stack: "ClientAuthenticationException: ClientCertException:
     * ClientCertValidityException: x".
     */
    public ClientCertValidityException(String sMessage)    { super("ClientCertValidityException"+": "+sMessage); }
}
