package com.lordara.iniplugin;

/**
 * 문자열 데이타 암호화 도중 문제발생시 에러메시지
 */
public class EncryptDataException extends CryptoServiceException
{
    public EncryptDataException()                          { super("EncryptDataException"); }
    /**
     * The parent adds its prefix, so "x" becomes "CryptoServiceException: EncryptDataException:
     * x".
     */
    public EncryptDataException(String sMessage)           { super("EncryptDataException"+": "+sMessage); }
}
