package com.brivolor.exception;

/**
 * The DataResourceSQLException is a DataResourceException which represents an
 * SQLException.
 */
public class DataResourceSQLException extends DataResourceException {

    public DataResourceSQLException(String description) {
        super(description);
    }

    /**
     * The type is always ERROR, and the original exception is returned by getCause.
     */
    public DataResourceSQLException(String description, Throwable originalException) {
        super(description, originalException);
    }
}
