package com.brivolor.exception;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The BaseException is a base class of all our Exceptions. It keeps its own
 * reference to the original throwable and reports it as the cause.
 */
public class BaseException extends Exception {

    /**
     * To make compilers happy
     */
    static final long serialVersionUID = 7044514286992271509L;
    /**
     * This is the throwable which we string off of our new object.
     */
    Throwable originalThrowable = null;
    /**
     * An error, warning, or info.
     */
    public static final byte ERROR = 0;
    public static final byte WARNING = 1;
    public static final byte INFO = 2;

    private byte type = ERROR;

    /**
     * Construct a BaseException with not parameters.
     */
    public BaseException() {
        super();
    }

    /**
     * Construct a BaseException with the given description.
     *
     * @param description A String describing the exception.
     */
    public BaseException(String description) {
        this(description, ERROR);
    }

    public BaseException(String description, byte type) {
        this(description, null, type);
    }

    /**
     * Construct a BaseException with the given description and the given
     * previous Throwable. This allows generic exception handling code to tag
     * this BaseException as a child of the passed Throwable.
     *
     * @param description     A String describing the exception.
     * @param originalThrowable A previous throwable, returned as the cause.
     */
    public BaseException(String description, Throwable originalThrowable) {
        this(description, originalThrowable, ERROR);
    }

    public BaseException(String description, BaseException originalThrowable) {
        // The type is copied from the wrapped exception; without one it is ERROR.
        this(description, originalThrowable, originalThrowable == null ? ERROR : originalThrowable.getType());
    }

    public BaseException(String description, Throwable originalThrowable, byte type) {
        // The cause is kept in this class's own field rather than passed to Exception, and
        // getCause returns it.
        super(description);
        this.originalThrowable = originalThrowable;
        this.type = type;
    }

    /**
     * This is final so every subclass reports the same chain that checkForFriendlyException and
     * getStringFromThrowable walk.
     */
    @Override
    public final Throwable getCause() {
        return originalThrowable;
    }

    /**
     * Set the type of this exception. Must be one of ERROR, WARNING or INFO
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Gets the type of this exception. Will be one of ERROR, WARNING, or INFO
     */
    public byte getType() {
        return type;
    }

    /**
     * Checks whether the throwable, or a cause in its chain of BaseExceptions,
     * is a FriendlyException.
     */
    public static final boolean checkForFriendlyException(Throwable t) {

        if (t instanceof FriendlyException) {
            return true;
        } else if (t instanceof BaseException) {
            BaseException be = (BaseException) t;
            Throwable c = be.getCause();
            if (c != null) {
                return checkForFriendlyException(c);
            }
        }
        return false;
    }

    public static String getStringFromThrowable(Throwable t) {
        // If the formatted rendering throws, the standard stack trace output is used instead.
        try {
            return AdvancedBaseException.getStringFromThrowable(t);
        } catch (Throwable t2) {
            // fall back to the stack trace methods.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            PrintStream ps = new PrintStream(bos);
            t.printStackTrace(ps);
            // The flush moves the bytes out of the BufferedOutputStream so that toByteArray sees
            // them.
            ps.flush();

            byte[] bytes = baos.toByteArray();
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        }
    }
}
