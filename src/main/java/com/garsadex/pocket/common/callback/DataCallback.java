package com.garsadex.pocket.common.callback;

import java.util.List;

/**
 * Receives data that may come first from the local store and then from the network.
 */
public interface DataCallback {

    void onResult(Result<?> result);

    /** Where the data came from. */
    enum Source {
        LOCAL, NET
    }

    class Result<T> {
        /** The load failed; errorCode tells why. */
        public boolean failed;
        public int errorCode;
        public Source source;
        public T data;
        public List<T> list;

        public Result() {
        }

        public Result(Source source, List<T> list) {
            this.source = source;
            this.list = list;
        }
    }
}
