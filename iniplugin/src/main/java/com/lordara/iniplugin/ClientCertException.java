package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 오류가 발생할 때 발생하는 예외(Exception).
 * <br>
 * 인증서 관련 상세 예외들의 상위 예외로, 하나의 Handler 로 처리할 수 있도록 함.
 */
public class ClientCertException extends ClientAuthenticationException
{
	/**
	 * Default 생성자.
	 */
	public ClientCertException()
	{
		// Parent of the validity and revoked exceptions, so one handler covers the certificate
		// failures.
		super("ClientCertException");
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertException(String msg)
	{
		super("ClientCertException: " + msg);
	}
}
