package com.lordara.iniplugin;

/**
 * 클라이언트 요청을 찾을 수 없을 때 발생하는 예외(Exception).
 * <br>
 */
public class ClientRequestNotFoundException extends Exception
{
	/**
	 * Default 생성자.
	 */
	public ClientRequestNotFoundException()
	{
		super("ClientRequestNotFoundException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientRequestNotFoundException(String msg)
	{
		// Extends Exception directly, so it sits outside the authentication and plugin exception
		// trees.
		super("ClientRequestNotFoundException: " + msg);
	}
}
