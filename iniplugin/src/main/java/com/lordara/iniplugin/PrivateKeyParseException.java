/*
 * A parse error whose message, after ParseException's prefix, reads "ParseException:
 * PrivateKeyParseException: " plus the given text.
 */
package com.lordara.iniplugin;

public class PrivateKeyParseException extends ParseException 
{
    public PrivateKeyParseException()
    {
        super("PrivateKeyParseException");
    }
    
    public PrivateKeyParseException(String message)
    {
        super("PrivateKeyParseException: " + message);
    }
}
