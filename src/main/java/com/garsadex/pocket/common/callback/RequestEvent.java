package com.garsadex.pocket.common.callback;

/**
 * Listener of a load that may answer from the local store and then from the network.
 */
public interface RequestEvent {

    <T> void onEvent(EventResult<T> result);

    /** Where a result came from. */
    enum CallbackResultType {
        /** 本地数据 */
        LOCALE,
        /** 网络数据 */
        NET
    }

    /** Outcome handed to onEvent. */
    class EventResult<T> {
        public boolean hasError;
        /** Error code when hasError. */
        public int error;
        public T data;
    }

    /** Outcome of a load, with its source. */
    class RequestResult<T> {
        public CallbackResultType type;
        public boolean hasError;
        public int errorCode;
        public T data;

        public RequestResult() {
        }

        public RequestResult(CallbackResultType type, int errorCode) {
            this.type = type;
            this.hasError = true;
            this.errorCode = errorCode;
        }
    }
}
