package com.lordara.iniplugin;

/**
 * 클라이언트 인증서 유효기간이 만료됐을 때 발생하는 예외(Exception).
 * <br>
 */
public class ClientCertExpiredException extends ClientCertValidityException
{
	/**
	 * Default 생성자.
	 */
	public ClientCertExpiredException()
	{
		super("ClientCertExpiredException");
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertExpiredException(String msg)
	{
		// A ClientCertValidityException subtype, so validity handlers catch expiry without a
		// separate clause.
		super("ClientCertExpiredException: " + msg);
	}
}
