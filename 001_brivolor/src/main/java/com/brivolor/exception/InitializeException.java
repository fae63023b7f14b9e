package com.brivolor.exception;

/**
 * The InitializeException is thrown when initialization fails.
 */
public class InitializeException extends BaseException {

    static final long serialVersionUID = 5451091279845573898L;

    public InitializeException(String description) {
        super(description);
    }

    public InitializeException(String description, byte type) {
        super(description, type);
    }

    /**
     * The type is copied from the wrapped exception; without one it is ERROR.
     */
    public InitializeException(String description, BaseException originalThrowable) {
        super(description, originalThrowable);
    }
    
    public InitializeException(String description, Throwable originalThrowable) {
        super(description, originalThrowable);
    }

    public InitializeException(String description, Throwable originalThrowable, byte type) {
        super(description, originalThrowable, type);
    }
}
