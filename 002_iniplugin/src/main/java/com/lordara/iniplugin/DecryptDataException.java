package com.lordara.iniplugin;

/**
 * 문자열 데이타 복호화 도중 문제발생시 에러메시지
 */
public class DecryptDataException extends CryptoServiceException
{
    public DecryptDataException()                          { super("DecryptDataException"); }
    /**
     * The parent adds its prefix, so "x" becomes "CryptoServiceException: DecryptDataException:
     * x".
     */
    public DecryptDataException(String sMessage)           { super("DecryptDataException"+": "+sMessage); }
}
