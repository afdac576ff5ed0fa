package com.lordara.iniplugin;

/** 서명 검증값이 비정상적인 경우 발생하는 예외(Exception). <br>
 */
public class AbnormalVerifyDataException extends VerifyDataException
{
	/**
	 * Default 생성자.
	 */
	public AbnormalVerifyDataException()
	{
		super("AbnormalVerifyDataException");
	}

	/**
	 * @param msg Exception Message
	 */
	public AbnormalVerifyDataException(String msg)
	{
		// Extends VerifyDataException, so handlers for verify failures catch this without a
		// separate clause.
		super("AbnormalVerifyDataException: " + msg);
	}
}
