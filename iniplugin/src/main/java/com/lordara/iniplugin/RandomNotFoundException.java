/*
 * A VerifyDataException subclass that puts its class name before the message and passes it up to
 * VerifyDataException.
 */
package com.lordara.iniplugin;

public class RandomNotFoundException extends VerifyDataException
{
	public RandomNotFoundException()
	{
		super("RandomNotFoundException");
	}
	
	public RandomNotFoundException(String message)
	{
		super("RandomNotFoundException: " + message);
	}
}
