package com.lordara.iniplugin;

/**
 * 복호화에 실패했을 때 발생하는 예외(Exception).
 * <br>
 */
public class DecryptDataException extends CryptoServiceException
{
	/**
	 * Default 생성자.
	 */
	public DecryptDataException()
	{
		super("DecryptDataException");
	}

	/**
	 * @param msg Exception Message
	 */
	public DecryptDataException(String msg)
	{
		// A CryptoServiceException subtype, so crypto handlers catch decrypt failures as well.
		super("DecryptDataException: " + msg);
	}
}
