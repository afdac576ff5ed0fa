package com.lordara.iniplugin;

import java.io.FileNotFoundException;

/**
 * CRL 파일이 없을 때
 */
public class CRLFileNotFoundException extends FileNotFoundException
{
    public CRLFileNotFoundException()                      { super("CRLFileNotFoundException"); }
    /**
     * Message is "CRLFileNotFoundException: " followed by the given text.
     */
    public CRLFileNotFoundException(String sMessage)       { super("CRLFileNotFoundException"+": "+sMessage); }
}
