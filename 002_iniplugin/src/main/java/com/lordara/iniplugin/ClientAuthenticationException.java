package com.lordara.iniplugin;

/**
 * 클라이언트 인증서를 이용한 인증이 되지 않을때
 */
public class ClientAuthenticationException extends Exception
{
    /**
     * The no-argument message starts with a colon; subclasses rely on the one-argument form.
     */
    public ClientAuthenticationException()                 { super(":ClientAuthenticationException"); }
    public ClientAuthenticationException(String sMessage)  { super("ClientAuthenticationException"+": "+sMessage); }
}
