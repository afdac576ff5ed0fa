/*
 * A parse error whose message, after ParseException's prefix, reads "ParseException:
 * PropertyFileParseException: " plus the given text.
 */
package com.lordara.iniplugin;

public class PropertyFileParseException extends ParseException 
{
	public PropertyFileParseException()
    {
        super("PropertyFileParseException");
    }
    
    public PropertyFileParseException(String message)
    {
        super("PropertyFileParseException: " + message);
    }
}
