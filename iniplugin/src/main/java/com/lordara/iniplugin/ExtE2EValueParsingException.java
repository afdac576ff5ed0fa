package com.lordara.iniplugin;

/**
 * 확장 E2E 값 분석 시 비정상적인 데이터
 * Format이 확인된 경우 발생하는 예외(Exception).
 * <br>
 */
public class ExtE2EValueParsingException extends Exception
{
	/**
	 * Default 생성자.
	 */
	public ExtE2EValueParsingException()
	{
		super("ExtE2EValueParsingException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ExtE2EValueParsingException(String msg)
	{
		// Extends Exception directly, so IniPluginException handlers do not catch E2E format
		// errors.
		super("ExtE2EValueParsingException: " + msg);
	}
}
