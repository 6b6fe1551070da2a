package com.garsadex.pocket.utils.exception;

/**
 * Checked exception carrying a lower-level failure (e.g. an ArithmeticException of a number
 * helper), so callers must decide what to show instead.
 */
public class WrappedException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrappedException(Throwable cause) {
        super(cause);
    }

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
