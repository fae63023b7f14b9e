package com.brivolor.exception;

/**
 * The StringFormatException is thrown when a string has an unexpected format.
 */
public class StringFormatException extends BaseException {

    /**
     * To make compilers happy
     */
    static final long serialVersionUID = 8322831233148914985L;

    public StringFormatException() {
        super();
    }

    /**
     * Both constructors give type ERROR and no cause.
     */
    public StringFormatException(String message) {
        super(message);
    }
}
