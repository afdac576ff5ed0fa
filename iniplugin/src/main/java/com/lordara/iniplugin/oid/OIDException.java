package com.lordara.iniplugin.oid;

/**
 * 인증서 정책 OID 설정(Properties)을 읽지 못했을 때 발생하는 예외(Exception).
 * <br>
 */
public class OIDException extends Exception
{
	/** 오류 코드 */
	private int code;

	/**
	 * @param msg Exception Message
	 */
	public OIDException(String msg)
	{
		super(msg);
	}

	/**
	 * @param msg Exception Message
	 * @param code 오류 코드
	 */
	public OIDException(String msg, int code)
	{
		super(msg);
		this.code = code;
	}
}
