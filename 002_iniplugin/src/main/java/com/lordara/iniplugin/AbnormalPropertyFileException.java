package com.lordara.iniplugin;

/**
 * INIplugin 설정파일이 비정상일 때
 */
public class AbnormalPropertyFileException extends PropertyException
{
    public AbnormalPropertyFileException()                         { super("AbnormalPropertyFileException"); }
    /**
     * Passes "AbnormalPropertyFileException: " plus the given message to the parent constructor.
     */
    public AbnormalPropertyFileException(String sMessage)          { super("AbnormalPropertyFileException"+": "+sMessage); }
}
