package com.lordara.iniplugin;

/**
 * 사용자 인증 시 사용자가 인증에 실패했을 때 발생하는 예외(Exception).
 * <br>
 */
public class ClientAuthenticationException extends Exception
{
	/**
	 * Default 생성자.
	 */
	public ClientAuthenticationException()
	{
		super(":ClientAuthenticationException");
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientAuthenticationException(String msg)
	{
		// The root of the client certificate exceptions; a single catch of this type handles them
		// all.
		super("ClientAuthenticationException: " + msg);
	}
}
