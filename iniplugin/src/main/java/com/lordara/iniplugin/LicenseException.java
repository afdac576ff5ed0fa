/*
 * A checked exception whose message is the given text unchanged, or its class name when none is
 * given.
 */
package com.lordara.iniplugin;

public class LicenseException extends Exception
{
    public LicenseException()
    {
        super("LicenseException");
    }

    public LicenseException(String message)
    {
        super(message);
    }
}
