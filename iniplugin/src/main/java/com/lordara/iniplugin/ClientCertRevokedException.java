package com.lordara.iniplugin;

/**
 * 클라이언트 인증서가 폐지된 경우 발생하는 예외(Exception).
 * <br>
 */
public class ClientCertRevokedException extends ClientCertException 
{
	/**
	 * Default 생성자.
	 */
	public ClientCertRevokedException()
	{
		super(":ClientCertRevokedException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertRevokedException(String msg)
	{
		// Extends ClientCertException directly, so ClientCertValidityException handlers do not
		// catch a revocation.
		super("ClientCertRevokedException: " + msg);
	}
}
