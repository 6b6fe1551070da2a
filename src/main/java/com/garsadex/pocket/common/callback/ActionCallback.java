package com.garsadex.pocket.common.callback;

/**
 * Outcome of an action run for a screen: onSuccess with its result, or onError with the code and
 * the server's message (may be empty).
 */
public interface ActionCallback<T> {

    void onSuccess(T result);

    void onError(int errorCode, String message);
}
