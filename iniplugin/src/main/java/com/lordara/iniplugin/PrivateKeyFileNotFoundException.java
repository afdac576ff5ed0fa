/*
 * A FileNotFoundException subclass, so handlers for FileNotFoundException or IOException also
 * catch it; the message is its class name plus the given text.
 */
package com.lordara.iniplugin;

import java.io.FileNotFoundException;

public class PrivateKeyFileNotFoundException extends FileNotFoundException 
{
    public PrivateKeyFileNotFoundException()
    {
        super("PrivateKeyFileNotFoundException");
    }
    
    public PrivateKeyFileNotFoundException(String message)
    {
        super("PrivateKeyFileNotFoundException: " + message);
    }
}
