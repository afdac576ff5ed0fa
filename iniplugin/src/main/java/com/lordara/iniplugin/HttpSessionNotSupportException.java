package com.lordara.iniplugin;

/**
 * WAS에서 HttpSession Support를 하지 않았을 때 발생하는 예외(Exception).
 * <br>
 */
public class HttpSessionNotSupportException extends VerifyDataException
{
	/**
	 * Default 생성자.
	 */
	public HttpSessionNotSupportException()
	{
		super("HttpSessionNotSupportException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public HttpSessionNotSupportException(String msg)
	{
		// Extends VerifyDataException, so a missing session surfaces through the same handlers as
		// verify failures.
		super("HttpSessionNotSupportException: " + msg);
	}
}
