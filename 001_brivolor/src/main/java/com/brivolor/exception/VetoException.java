package com.brivolor.exception;

/**
 * VetoException used to indicate that an operation was vetoed.
 */
public final class VetoException extends BaseException {

    /**
     * To make compilers happy
     */
    static final long serialVersionUID = -3393758318595638384L;

    /**
     * Creates an instance of VetoException
     */
    public VetoException() {
        // With a null description, getMessage returns null; the type is ERROR.
        super(null);
    }

    /**
     * Creates an instance of VetoException
     *
     * @param description a human-readable description
     */
    public VetoException(String description) {
        super(description);
    }

    /**
     * Creates an instance of VetoException
     *
     * @param description a human-readable description
     * @param originalException The Throwable of another exception which this
     *            VetoException will encapsulate as its cause.
     */
    public VetoException(String description, Throwable originalException) {
        // The type is ERROR even when the wrapped exception is a BaseException of another type.
        super(description, originalException);
    }
}
