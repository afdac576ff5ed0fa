/*
 * Checked exception whose message starts with the class name, followed by ': ' and the text when
 * one is given.
 */
package com.lordara.iniplugin;

public class IniPluginException extends Exception
{
    /** Constructor */
    public IniPluginException()
    {
        super("IniPluginException");
    }
    /** Constructor */
    public IniPluginException(String msg)
    {
        super("IniPluginException: "+msg);
    }
}
