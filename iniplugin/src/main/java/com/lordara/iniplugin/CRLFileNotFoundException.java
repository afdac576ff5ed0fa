package com.lordara.iniplugin;

import java.io.FileNotFoundException;

/**
 * CRL 파일을 찾을 수 없을 때 발생하는 예외(Exception).
 * <br>
 */
public class CRLFileNotFoundException extends FileNotFoundException
{
	/**
	 * Default 생성자.
	 */
	public CRLFileNotFoundException()
	{
		super("CRLFileNotFoundException");
	}

	/**
	 * @param msg Exception Message
	 */
	public CRLFileNotFoundException(String msg)
	{
		// Extends FileNotFoundException, so handlers for missing files catch it with no extra
		// clause.
		super("CRLFileNotFoundException: " + msg);
	}
}
