package com.brivolor.exception;

/**
 * The AbortInterface is used for interfaces which will allow continuing 
 * operations to be aborted by other calling threads.
 */
public interface AbortInterface {

    /**
     * Asks an implementing class to abort any current or continued
     * operation as soon as possible.
     *
     * @param o information passed along with the abort request.
     * @return the result of the abort request.
     */
    public boolean abort(Object o);
}
