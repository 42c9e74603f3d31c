/*
 * Checked exception for failing SMS operations, carrying an error message and, optionally, the
 * underlying cause.
 */
package com.obbelix.innonTeltonikaSms;

/**
 * Custom exception for Teltonika SMS-related errors.
 */
public class TeltonikaSmsException extends Exception {

    private static final long serialVersionUID = 1L;

    public TeltonikaSmsException(String message) {
        super(message);
    }
    
    public TeltonikaSmsException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
