package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 폐지시 발생
 */
public class ClientCertRevokedException extends ClientCertException
{
    public ClientCertRevokedException()                    { super(":ClientCertRevokedException"); }
    /**
     * Prefixes stack through both parents: "ClientAuthenticationException: ClientCertException:
     * ClientCertRevokedException: x".
     */
    public ClientCertRevokedException(String sMessage)     { super("ClientCertRevokedException"+": "+sMessage); }
}
