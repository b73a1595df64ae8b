/*
 * setError writes the code and the message under one lock, so neither getter sees a pair half
 * written. Success never clears them, so they keep the last failure until the next one.
 */
package com.lenovo.lsf.lenovoid.utility;

/**
 * The code and message of the last failed login or ticket request.
 */
public class ErrorManager {
    private static final ErrorManager instance = new ErrorManager();
    private String errorCode;
    private String errorMessage;

    public static ErrorManager getInstance() {
        return instance;
    }

    public synchronized void setError(String code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    public synchronized String getErrorCode() {
        return errorCode;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }
}
