/*
 * Unchecked exception that carries a numeric error code, exposed as a public final field, beside
 * its message.
 */
package com.bribetra.iengine.ansiiso;

public class AnsiIsoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final int errorCode;

    public AnsiIsoException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
