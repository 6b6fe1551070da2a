package com.garsadex.pocket.common.callback;

/**
 * Listener of a load: onEvent gets the outcome.
 */
public interface RequestEvent {

    <T> void onEvent(EventResult<T> result);

    /** Outcome handed to onEvent. */
    class EventResult<T> {
        public boolean hasError;
        /** Error code when hasError. */
        public int error;
        public T data;
    }
}
