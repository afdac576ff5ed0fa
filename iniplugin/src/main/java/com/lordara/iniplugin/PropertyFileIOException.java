/*
 * An IOException subclass, so general I/O handlers also catch it; the message is its class name
 * plus the given text.
 */
package com.lordara.iniplugin;

import java.io.IOException;

public class PropertyFileIOException extends IOException 
{
    public PropertyFileIOException()
    {
        super("PropertyFileIOException");
    }
    
    public PropertyFileIOException(String message)
    {
        super("PropertyFileIOException: " + message);
    }
}
