package com.lordara.iniplugin;

import java.io.IOException;

/**
 * CACert 파일 IO 오류가 발생하는 경우 발생하는 예외(Exception).
 * <br>
 */
public class CACertFileIOException extends IOException
{
	/**
	 * Default 생성자.
	 */
	public CACertFileIOException()
	{
		super("CACertFileIOException");
	}

	/**
	 * @param msg Exception Message
	 */
	public CACertFileIOException(String msg)
	{
		// Extends IOException, so generic I/O handlers catch it along with real read failures.
		super("CACertFileIOException: " + msg);
	}
}
