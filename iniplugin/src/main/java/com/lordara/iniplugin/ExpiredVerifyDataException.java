package com.lordara.iniplugin;

/**
 * 서명 검증 데이터가 만료되었을 때 발생하는 예외(Exception).
 * <br>
 */
public class ExpiredVerifyDataException extends VerifyDataException
{
	/**
	 * Default 생성자.
	 */
	public ExpiredVerifyDataException()
	{
		super("ExpiredVerifyDataException");
	}

	/**
	 * @param msg Exception Message
	 */
	public ExpiredVerifyDataException(String msg)
	{
		// Extends VerifyDataException, so verify handlers catch expiry alongside other verify
		// failures.
		super("ExpiredVerifyDataException: " + msg);
	}
}
