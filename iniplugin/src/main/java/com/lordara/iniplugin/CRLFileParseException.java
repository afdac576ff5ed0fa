package com.lordara.iniplugin;

/**
 * CRL 파일을 제대로 분석하지 못한경우 발생하는 예외(Exception).
 * <br>
 */
public class CRLFileParseException extends ParseException
{
	/**
	 * Default 생성자.
	 */
	public CRLFileParseException()
	{
		super("CRLFileParseExceptionException"); 
	}

	/**
	 * @param msg 예외 메시지
	 */
	public CRLFileParseException(String msg)
	{
		// Messages use this exact text, so anything matching on a message must copy it verbatim.
		super("CRLFileParseExceptionException: " + msg);
	}
}
