package com.lordara.iniplugin;

import java.io.FileNotFoundException;

/**
 * CA 인증서 파일이 없을 때
 */
public class CACertFileNotFoundException extends FileNotFoundException
{
    /**
     * The no-argument message starts with a colon; the one-argument form puts the colon after the
     * name.
     */
    public CACertFileNotFoundException()                   { super(":CACertFileNotFoundException"); }
    public CACertFileNotFoundException(String sMessage)    { super("CACertFileNotFoundException"+": "+sMessage); }
}
