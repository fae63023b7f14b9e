package com.brivolor.exception;

/**
 * The FriendlyException is a DataResourceException which represents an
 * exception condition which is not only common but may need to be normal. A
 * more common name for this is "known-exception." Some programmers term it an
 * "expected exception."
 */
public class FriendlyException extends DataResourceException {

    static final long serialVersionUID = -5259155342006750845L;

    public FriendlyException(String description) {
        super(description);
    }

    /**
     * When it is wrapped by BaseExceptions, checkForFriendlyException still finds it through the
     * cause chain.
     */
    public FriendlyException(String description, Throwable originalException) {
        super(description, originalException);
    }
}
