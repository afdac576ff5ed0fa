package com.lordara.iniplugin;

/**
 * INIplugin 초기화 시도 시 비정상적인 문제가 발생한 경우
 */
public class AbnormalInitException extends IniPluginException
{
    public AbnormalInitException()                         { super("AbnormalInitException"); }
    /**
     * Passes "AbnormalInitException: " plus the given message up to the parent constructor.
     */
    public AbnormalInitException(String sMessage)          { super("AbnormalInitException"+": "+sMessage); }
}
