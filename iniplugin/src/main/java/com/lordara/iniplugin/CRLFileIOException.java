package com.lordara.iniplugin;

import java.io.IOException;

/**
 * CRL 파일 IO 오류가 발생하는 경우 발생하는 예외(Exception).
 * <br>
 */
public class CRLFileIOException extends IOException
{
	/**
	 * Default 생성자.
	 */
	public CRLFileIOException()
	{
		super("CRLFileIOException");
	}

	/**
	 * @param msg Exception Message
	 */
	public CRLFileIOException(String msg)
	{
		// A subclass of IOException, so any catch of I/O errors also catches this.
		super("CRLFileIOException: " + msg);
	}
}
