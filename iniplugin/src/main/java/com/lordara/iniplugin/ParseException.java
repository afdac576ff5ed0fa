/*
 * The base parse error; it puts "ParseException: " before the message before passing it to
 * IniPluginException.
 */
package com.lordara.iniplugin;

public class ParseException extends IniPluginException
{
	public ParseException()
	{
		super("ParseException");
	}
	
	public ParseException(String message)
	{
		super("ParseException: " + message);
	}
}
