package com.lordara.iniplugin;

import java.io.FileNotFoundException;

/**
 * CA 인증서 파일을 찾을 수 없을 때 발생하는 예외(Exception).
 * <br>
 */
public class CACertFileNotFoundException extends FileNotFoundException
{
	/**
	 * Default 생성자.
	 */
	public CACertFileNotFoundException()
	{
		// The default message starts with a colon, while the string form starts with the class
		// name.
		super(":CACertFileNotFoundException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public CACertFileNotFoundException(String msg)
	{
		super("CACertFileNotFoundException: " + msg);
	}
}
