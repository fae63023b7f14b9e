package com.brivolor.exception;

/**
 * This Exception is thrown when a byte array data conversion error is found.
 */
public class ByteArrayFormatException extends BaseException {

    static final long serialVersionUID = -2634071567075864136L;

    public ByteArrayFormatException() {
        super();
    }

    /**
     * Both constructors give type ERROR and no cause.
     */
    public ByteArrayFormatException(String message) {
        super(message);
    }
}
