package com.lordara.iniplugin;

/**
 * CA 인증서 파일 파싱 에러
 */
public class CACertFileParseException extends ParseException
{
    /**
     * The no-argument message starts with a colon, unlike the one-argument form.
     */
    public CACertFileParseException()                      { super(":CACertFileParseException"); }
    public CACertFileParseException(String sMessage)       { super("CACertFileParseException"+": "+sMessage); }
}
