package com.lordara.iniplugin;

/**
 * INIplugin 데이타의 형식이 비정상일 때
 */
public class INIpluginDataAbnormalFormatException extends ParseException
{
    public INIpluginDataAbnormalFormatException()                  { super("INIpluginDataAbnormalFormatException"); }
    /**
     * Passes "INIpluginDataAbnormalFormatException: " plus the given message to the parent
     * constructor.
     */
    public INIpluginDataAbnormalFormatException(String sMessage)   { super("INIpluginDataAbnormalFormatException"+": "+sMessage); }
}
