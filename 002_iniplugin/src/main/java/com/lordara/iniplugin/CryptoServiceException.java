package com.lordara.iniplugin;

/**
 * Crypto 서비스(암호화, 복호화)에러
 */
public class CryptoServiceException extends IniPluginException
{
    public CryptoServiceException()                        { super("CryptoServiceException"); }
    /**
     * Passes "CryptoServiceException: " plus the given message to the parent constructor.
     */
    public CryptoServiceException(String sMessage)         { super("CryptoServiceException"+": "+sMessage); }
}
