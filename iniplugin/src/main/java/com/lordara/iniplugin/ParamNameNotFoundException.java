/*
 * A checked exception whose message is a fixed label followed by the given text, or its class name
 * alone.
 */
package com.lordara.iniplugin;

public class ParamNameNotFoundException extends Exception
{
	public ParamNameNotFoundException()
	{
		super("ParamNameNotFoundException");
	}
	
	public ParamNameNotFoundException(String message)
	{
		super("ParanNameNotFoundException: " + message);
	}
}
