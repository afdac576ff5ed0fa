package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 유효성 검증 오류가 발생할 때 발생하는 예외(Exception).
 * <br>
 */
public class ClientCertValidityException extends ClientCertException
{
	/**
	 * Default 생성자.
	 */
	public ClientCertValidityException()
	{
		super("ClientCertValidityException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertValidityException(String msg)
	{
		// Parent of the expired, not-yet-valid and validation exceptions, so one handler covers
		// them.
		super("ClientCertValidityException: " + msg);
	}
}
