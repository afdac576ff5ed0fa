/*
 * A checked exception whose message is its class name, followed by a colon and the given text when
 * one is passed.
 */
package com.lordara.iniplugin;

public class IssueSeedNullPointException extends Exception
{
	public IssueSeedNullPointException()
	{
		super("IssueSeedNullPointException");
	}
	
	public IssueSeedNullPointException(String message)
	{
		super("IssueSeedNullPointException: " + message);
	}
}
