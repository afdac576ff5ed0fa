package com.lordara.iniplugin;

/**
 * 파일 데이터 복호화에 실패했을 때 발생하는 예외(Exception).
 * <br>
 */
public class FileDataDecryptException extends CryptoServiceException
{
	/**
	 * Default 생성자.
	 */
	public FileDataDecryptException()
	{
		super("FileDataDecryptException");
	}

	/**
	 * @param msg Exception Message
	 */
	public FileDataDecryptException(String msg)
	{
		// Extends CryptoServiceException, so crypto handlers also catch file decrypt failures.
		super("FileDataDecryptException: " + msg);
	}
}
