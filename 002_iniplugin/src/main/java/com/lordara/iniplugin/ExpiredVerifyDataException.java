package com.lordara.iniplugin;

/**
 * 검증 데이타의 유효기간이 지났을 때
 */
public class ExpiredVerifyDataException extends VerifyDataException
{
    public ExpiredVerifyDataException()                    { super("ExpiredVerifyDataException"); }
    /**
     * Passes "ExpiredVerifyDataException: " plus the given message to the parent constructor.
     */
    public ExpiredVerifyDataException(String sMessage)     { super("ExpiredVerifyDataException"+": "+sMessage); }
}
