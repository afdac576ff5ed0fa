/*
 * Is a FileNotFoundException, so code catching IOException also catches it; the message is
 * "ValidCACertNotFoundException", followed by ": " and the detail when one is given.
 */
package com.lordara.iniplugin;

import java.io.FileNotFoundException;

public class ValidCACertNotFoundException extends FileNotFoundException {
    public ValidCACertNotFoundException()
    {
        super ("ValidCACertNotFoundException");
    }
    public ValidCACertNotFoundException(String msg)
    {
        super ("ValidCACertNotFoundException: " + msg);
    }
}
