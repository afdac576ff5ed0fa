package com.lordara.iniplugin;

/**
 * 파일 데이타를 복호화할 때 문제가 발생한 경우
 */
public class FileDataDecryptException extends CryptoServiceException
{
    public FileDataDecryptException()                      { super("FileDataDecryptException"); }
    /**
     * The parent adds its prefix, so "x" becomes "CryptoServiceException:
     * FileDataDecryptException: x".
     */
    public FileDataDecryptException(String sMessage)       { super("FileDataDecryptException"+": "+sMessage); }
}
