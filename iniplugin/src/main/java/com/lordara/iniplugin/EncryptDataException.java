package com.lordara.iniplugin;

/**
 * 암호화에 실패했을 때 발생하는 예외(Exception).
 * <br>
 */
public class EncryptDataException extends CryptoServiceException
{
	/**
	 * Default 생성자.
	 */
	public EncryptDataException()
	{
		super("EncryptDataException");
	}

	/**
	 * @param msg Exception Message
	 */
	public EncryptDataException(String msg)
	{
		// A CryptoServiceException subtype, so crypto handlers catch encrypt failures as well.
		super("EncryptDataException: " + msg);
	}
}
