package com.lordara.iniplugin;

/**
 * 인증서 검증 실패
 */
public class CertValidationException extends Exception
{
    public CertValidationException()                         { super("CertValidationException"); }
    /**
     * getMessage returns "CertValidationException: " followed by the given text.
     */
    public CertValidationException(String sMessage)          { super("CertValidationException"+": "+sMessage); }
}
