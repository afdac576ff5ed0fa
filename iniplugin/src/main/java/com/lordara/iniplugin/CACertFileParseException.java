package com.lordara.iniplugin;

/**
 * CA 인증서 파일을 제대로 분석하지 못한경우 발생하는 예외(Exception).
 * <br>
 */
public class CACertFileParseException extends ParseException
{
	/**
	 * Default 생성자.
	 */
	public CACertFileParseException()
	{
		super(":CACertFileParseException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public CACertFileParseException(String msg)
	{
		// Extends ParseException, so parse handlers catch this alongside the client certificate
		// and CRL forms.
		super("CACertFileParseException: " + msg);
	}
}
