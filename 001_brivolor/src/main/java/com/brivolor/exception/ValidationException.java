package com.brivolor.exception;

/**
 * The class is final, and every constructor gives type ERROR.
 */
public final class ValidationException extends BaseException {

    /**
     * To make compilers happy
     */
    static final long serialVersionUID = -4989637309360324443L;

    /**
     * Default constructor calls super with a null description.
     */
    public ValidationException() {
        // With a null description, getMessage returns null.
        super(null);
    }

    public ValidationException(String description) {
        super(description);
    }

    public ValidationException(String description, Throwable originalException) {
        super(description, originalException);
    }
}
