/*
 * A parse error; ParseException adds its own prefix, so "x" becomes "ParseException:
 * LongParseException: x".
 */
package com.lordara.iniplugin;

public class LongParseException extends ParseException 
{
    public LongParseException()
    {
        super("LongParseException");
    }
    
    public LongParseException(String message)
    {
        super("LongParseException: " + message);
    }
}
