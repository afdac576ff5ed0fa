package com.lordara.iniplugin;

/**
 * 클라이언트 인증서를 제대로 분석하지 못한경우 발생하는 예외(Exception).
 * <br>
 */
public class ClientCertParseException extends ParseException
{
	/**
	 * Default 생성자.
	 */
	public ClientCertParseException()
	{
		super("ClientCertParseException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertParseException(String msg)
	{
		// Extends ParseException, not ClientCertException, so handlers for certificate failures do
		// not catch it.
		super("ClientCertParseException: " + msg);
	}
}
