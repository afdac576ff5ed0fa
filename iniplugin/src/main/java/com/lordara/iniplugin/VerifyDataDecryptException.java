/*
 * Messages begin "VerifyDataException", and the parent adds that prefix again, so the no-argument
 * form passes up "VerifyDataException: VerifyDataException".
 */
package com.lordara.iniplugin;

public class VerifyDataDecryptException extends VerifyDataException {
    public VerifyDataDecryptException()
    {
        super ("VerifyDataException");
    }
    public VerifyDataDecryptException(String msg)
    {
        super ("VerifyDataException: " + msg);
    }
}
