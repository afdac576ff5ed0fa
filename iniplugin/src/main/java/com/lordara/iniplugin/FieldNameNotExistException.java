package com.lordara.iniplugin;

/**
 * FieldName이 존재하지 않는 경우 발생하는 예외(Exception).
 * <br>
 */
public class FieldNameNotExistException extends IniPluginException
{
	/**
	 * Default 생성자.
	 */
	public FieldNameNotExistException()
	{
		super("FieldNameNotExistException");
	}

	/**
	 * @param msg Exception Message
	 */
	public FieldNameNotExistException(String msg)
	{
		// An IniPluginException subtype, so plugin-level handlers also catch a missing field.
		super("FieldNameNotExistException: " + msg);
	}
}
