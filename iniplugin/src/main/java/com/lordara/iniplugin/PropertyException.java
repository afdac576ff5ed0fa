/*
 * A subclass of IniPluginException whose message is its class name, with the given text appended.
 */
package com.lordara.iniplugin;

public class PropertyException extends IniPluginException
{
	public PropertyException()
	{
		super("PropertyException");
	}
	
	public PropertyException(String message)
	{
		super("PropertyException: " + message);
	}
}
