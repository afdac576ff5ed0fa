package com.lordara.iniplugin;

/** 인증서 검증시 문제가 발생할 때 발생하는 예외(Exception).
 */
public class CertValidationException extends ClientCertValidityException 
{
	/**
	 * Default 생성자.
	 */
	public CertValidationException()
	{
		super("CertValidationException"); 
	}

	/**
	 * @param msg Exception Message
	 */
	public CertValidationException(String msg)
	{
		// Extends ClientCertValidityException, so ClientCertException and
		// ClientAuthenticationException handlers also catch it.
		super("CertValidationException: " + msg);
	}
}
