/*
 * Parse exception whose message always starts with the class name; the String constructor appends
 * ': ' and the given text.
 */
package com.lordara.iniplugin;

public class INIpluginDataAbnormalFormatException extends ParseException
{
    /** Constructor */
    public INIpluginDataAbnormalFormatException()
    {
        super("INIpluginDataAbnormalFormatException");
    }
    /** Constructor */
    public INIpluginDataAbnormalFormatException(String msg)
    {
        super("INIpluginDataAbnormalFormatException: "+msg);
    }
}
