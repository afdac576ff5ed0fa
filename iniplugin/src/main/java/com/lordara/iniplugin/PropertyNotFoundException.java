/*
 * A PropertyException, so given "x" its message becomes "PropertyException:
 * PropertyNotFoundException: x".
 */
package com.lordara.iniplugin;

public class PropertyNotFoundException extends PropertyException
{
	public PropertyNotFoundException()
	{
		super("PropertyNotFoundException");
	}
	
	public PropertyNotFoundException(String message)
	{
		super("PropertyNotFoundException: " + message);
	}
}
