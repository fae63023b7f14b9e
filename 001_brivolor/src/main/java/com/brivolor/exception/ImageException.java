package com.brivolor.exception;

/**
 * The ImageException is thrown by imaging operations such as screen capture.
 */
public class ImageException extends BaseException {

    public ImageException(String description) {
        super(description);
    }

    public ImageException(String description, byte type) {
        super(description, type);
    }

    /**
     * The type is copied from the wrapped exception; without one it is ERROR.
     */
    public ImageException(String description, BaseException originalThrowable) {
        super(description, originalThrowable);
    }

    public ImageException(String description, Throwable originalThrowable) {
        super(description, originalThrowable);
    }
    
    public ImageException(String description, Throwable originalThrowable, byte type) {
        super(description, originalThrowable, type);
    }
}
