package com.lordara.iniplugin;

/**
 * CRL 파일 파싱 에러
 */
public class CRLFileParseException extends ParseException
{
    /**
     * Both constructors use "CRLFileParseExceptionException" as the message text or prefix.
     */
    public CRLFileParseException()                         { super("CRLFileParseExceptionException"); }
    public CRLFileParseException(String sMessage)          { super("CRLFileParseExceptionException"+": "+sMessage); }
}
