/*
 * A FileNotFoundException subclass, so handlers for FileNotFoundException or IOException also
 * catch it; the message is its class name plus the given text.
 */
package com.lordara.iniplugin;

import java.io.FileNotFoundException;

public class PropertyFileNotFoundException extends FileNotFoundException 
{
    public PropertyFileNotFoundException()
    {
        super("PropertyFileNotFoundException");
    }
    
    public PropertyFileNotFoundException(String message)
    {
        super("PropertyFileNotFoundException: " + message);
    }
}
