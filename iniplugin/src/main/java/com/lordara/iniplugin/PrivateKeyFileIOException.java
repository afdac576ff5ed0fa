/*
 * An IOException subclass, so existing IOException handlers also catch it; the message is its
 * class name plus the given text.
 */
package com.lordara.iniplugin;

import java.io.IOException;

public class PrivateKeyFileIOException extends IOException 
{
    public PrivateKeyFileIOException()
    {
        super("PrivateKeyFileIOException");
    }
    
    public PrivateKeyFileIOException(String message)
    {
        super("PrivateKeyFileIOException: " + message);
    }
}
