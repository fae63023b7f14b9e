package com.brivolor.exception;

/**
 * The DataResourceException is the base exception for data resource errors.
 */
public class DataResourceException extends BaseException {

    static final long serialVersionUID = 1410766344306091004L;

    /**
     * These constructors give type ERROR unless a type is passed.
     */
    public DataResourceException(String description) {
        super(description);
    }
    
    public DataResourceException(String description, byte type) {
        super(description, type);
    }

    /**
     * The type is copied from the wrapped exception; without one it is ERROR.
     */
    public DataResourceException(String description, BaseException originalThrowable) {
        super(description, originalThrowable);
    }
    
    public DataResourceException(String description, Throwable originalThrowable) {
        super(description, originalThrowable);
    }

    public DataResourceException(String description, Throwable originalThrowable, byte type) {
        super(description, originalThrowable, type);
    }
}
