/*
 * A VerifyDataException subclass that puts its class name before the message and passes it up to
 * VerifyDataException.
 */
package com.lordara.iniplugin;

public class RandomMissMatchException extends VerifyDataException
{
	public RandomMissMatchException()
	{
		super("RandomMissMatchException");
	}
	
	public RandomMissMatchException(String message)
	{
		super("RandomMissMatchException: " + message);
	}
}
