package com.garsadex.pocket.common.callback;

/**
 * Receives the outcome of a request that yields one value.
 */
public interface SingleCallback {

    void onResult(Result<?> result);

    class Result<T> {
        /** The request failed; errorCode tells why and data is not set. */
        public boolean failed;
        public int errorCode;
        public T data;

        public Result() {
        }

        public Result(boolean failed, int errorCode, T data) {
            this.failed = failed;
            this.errorCode = errorCode;
            this.data = data;
        }
    }
}
