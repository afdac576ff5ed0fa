package com.lordara.iniplugin;

/**
 * 암/복호화 처리 시 예외가 발생하는 경우 발생하는 예외(Exception).
 * <br>
 */
public class CryptoServiceException extends IniPluginException
{
	/**
	 * Default 생성자.
	 */
	public CryptoServiceException()
	{
		super("CryptoServiceException");
	}

	/**
	 * @param msg Exception Message
	 */
	public CryptoServiceException(String msg)
	{
		// Parent of the encrypt and decrypt exceptions, so one handler covers every crypto
		// failure.
		super("CryptoServiceException: " + msg);
	}
}
