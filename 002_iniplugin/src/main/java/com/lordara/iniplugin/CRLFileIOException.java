package com.lordara.iniplugin;

import java.io.IOException;

/**
 * CRL 파일 열기/쓰기 오류
 */
public class CRLFileIOException extends IOException
{
    public CRLFileIOException()                            { super("CRLFileIOException"); }
    /**
     * Message is "CRLFileIOException: " followed by the given text.
     */
    public CRLFileIOException(String sMessage)             { super("CRLFileIOException"+": "+sMessage); }
}
