package com.lordara.iniplugin;

/**
 * 검증 데이타가 비정상일 때의 위변조 에러 메시지
 */
public class AbnormalVerifyDataException extends VerifyDataException
{
    public AbnormalVerifyDataException()                         { super("AbnormalVerifyDataException"); }
    /**
     * Passes "AbnormalVerifyDataException: " plus the given message to the parent constructor.
     */
    public AbnormalVerifyDataException(String sMessage)          { super("AbnormalVerifyDataException"+": "+sMessage); }
}
