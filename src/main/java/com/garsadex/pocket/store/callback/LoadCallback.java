/*
 * Generic async result: either onSuccess with a value, or onError with a numeric code and a tip
 * text.
 */
package com.garsadex.pocket.store.callback;

public interface LoadCallback<T> {
    public void onSuccess(T t);
    public void onError(int errorCode, String tip);
}
