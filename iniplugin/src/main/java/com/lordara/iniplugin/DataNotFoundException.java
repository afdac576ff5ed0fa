package com.lordara.iniplugin;

/**
 * 데이터를 찾을 수 없을 때 발생하는 예외(Exception).
 * <br>
 */
public class DataNotFoundException extends Exception
{
	/**
	 * Default 생성자.
	 */
	public DataNotFoundException()
	{
		super("DataNotFoundException");
	}

	/**
	 * @param msg Exception Message
	 */
	public DataNotFoundException(String msg)
	{
		// Extends Exception directly, so IniPluginException handlers do not catch it.
		super("DataNotFoundException: " + msg);
	}
}
