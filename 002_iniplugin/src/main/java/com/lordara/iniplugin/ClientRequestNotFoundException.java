package com.lordara.iniplugin;

/**
 * 클라이언트 요청이 발견되지 않음
 */
public class ClientRequestNotFoundException extends Exception
{
    public ClientRequestNotFoundException()                { super("ClientRequestNotFoundException"); }
    /**
     * getMessage returns "ClientRequestNotFoundException: " followed by the given text.
     */
    public ClientRequestNotFoundException(String sMessage) { super("ClientRequestNotFoundException"+": "+sMessage); }
}
