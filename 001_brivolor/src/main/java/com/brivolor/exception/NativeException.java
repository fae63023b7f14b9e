package com.brivolor.exception;

/**
 * The NativeException is a generic exception class to
 * wrap native or other thrown exception causes.
 */
public class NativeException extends BaseException {

    static final long serialVersionUID = -4043458875347650900L;

    /**
     * No argument constructor.
     */
    public NativeException() {
        super();
    }

    /**
     * Constructor, takes a message for passing on to parents type Exception
     * 
     * @param message a message to tag the Exception with
     */
    public NativeException(String message) {
        super(message);
    }

    /**
     * The cause is returned by getCause, and the type is always ERROR.
     */
    public NativeException(String message, Throwable originalCause) {
        super(message, originalCause);
    }

}
