/*
 * A subclass of IniPluginException whose message is its class name, with the given text appended.
 */
package com.lordara.iniplugin;

public class PrivateKeyDecryptException extends IniPluginException
{
	public PrivateKeyDecryptException()
	{
		super("PrivateKeyDecryptException");
	}
	
	public PrivateKeyDecryptException(String message)
	{
		super("PrivateKeyDecryptException: " + message);
	}
}
