package com.belremex.qebase.consent;

/**
 * A consent request that could not be sent.
 */
public class ConsentException extends Exception {

    public ConsentException(Exception cause) {
        super(cause);
    }
}
