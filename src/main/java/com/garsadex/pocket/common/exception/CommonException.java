package com.garsadex.pocket.common.exception;

/**
 * Failure of a common helper, with the message saying what went wrong.
 */
public class CommonException extends RuntimeException {

    public CommonException(String message) {
        super(message);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
