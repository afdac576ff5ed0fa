// Stand-in for the crypto core library's checked exception.
package com.lordara.core.exception;

public class INICoreException extends Exception {

    public INICoreException() {
        super();
    }

    public INICoreException(String message) {
        super(message);
    }
}
