package com.lordara.iniplugin;

/**
 * 클라이언트 인증서가 아직 유효 기간이 시작되지 않았을 때 발생하는 예외(Exception).
 * <br>
 */
public class ClientCertNotYetValidException extends ClientCertValidityException 
{
	/**
	 * Default 생성자.
	 */
	public ClientCertNotYetValidException()
	{
		super("ClientCertNotYetValidException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public ClientCertNotYetValidException(String msg)
	{
		// A ClientCertValidityException subtype, so validity handlers catch it along with expiry.
		super("ClientCertNotYetValidException: " + msg);
	}
}
