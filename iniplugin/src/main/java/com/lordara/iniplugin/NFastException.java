/*
 * A checked exception whose message is its class name, with the given text appended.
 */
package com.lordara.iniplugin;

public class NFastException extends Exception
{
	public NFastException()
	{
		super("NFastException");
	}
	
	public NFastException(String message)
	{
		super("NFastException: " + message);
	}
}
