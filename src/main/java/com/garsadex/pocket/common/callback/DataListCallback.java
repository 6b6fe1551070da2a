package com.garsadex.pocket.common.callback;

/**
 * ResultCallback for loads whose users only act on success: onSuccess(value, list); a failure
 * leaves them as they are.
 */
public abstract class DataListCallback<T> extends ResultCallback<T> {

    @Override
    public void onError(int code) {
    }
}
