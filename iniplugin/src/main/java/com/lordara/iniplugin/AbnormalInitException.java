package com.lordara.iniplugin;

/**
 * Init Param 이 비정상적인 경우 발생하는 예외(Exception).
 * <br>
 */
public class AbnormalInitException extends IniPluginException
{
	/**
	 * Default 생성자.
	 */
	public AbnormalInitException()
	{
		// Default message is the class name, so a bare throw still shows its type in logs.
		super("AbnormalInitException");
	}

	/**
	 * @param msg Exception Message
	 */
	public AbnormalInitException(String msg)
	{
		// The message always starts with the class name, so the type stays visible once wrapped.
		super("AbnormalInitException: " + msg);
	}
}
