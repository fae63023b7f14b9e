package com.brivolor.exception;

/**
 * The DataResourcePrimaryFunctionException is a DataResourceException which
 * represents the failure of a primary function of a data resource.
 */
public class DataResourcePrimaryFunctionException extends DataResourceException {
    
    public DataResourcePrimaryFunctionException(String description) {
        super(description);
    }

    public DataResourcePrimaryFunctionException(String description, byte type) {
        super(description, type);
    }
    
    /**
     * The type is copied from the wrapped exception; without one it is ERROR.
     */
    public DataResourcePrimaryFunctionException(String description, BaseException originalThrowable) {
        super(description, originalThrowable);
    }
    
    public DataResourcePrimaryFunctionException(String description, Throwable originalThrowable) {
        super(description, originalThrowable);
    }
    
    public DataResourcePrimaryFunctionException(String description, Throwable originalThrowable, byte type) {
        super(description, originalThrowable, type);
    }
}
