package com.lordara.iniplugin;

import java.io.IOException;

/**
 * CA 인증서 파일 열기/쓰기 오류
 */
public class CACertFileIOException extends IOException
{
    public CACertFileIOException()                         { super("CACertFileIOException"); }
    /**
     * Message is "CACertFileIOException: " followed by the given text.
     */
    public CACertFileIOException(String sMessage)          { super("CACertFileIOException"+": "+sMessage); }
}
