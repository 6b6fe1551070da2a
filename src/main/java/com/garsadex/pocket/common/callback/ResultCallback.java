package com.garsadex.pocket.common.callback;

import java.util.List;

/**
 * 成功的返回值为onSuccess,错误的返回值为onError
 * 
 */
public abstract class ResultCallback<T> implements Callback {

	@Override
	public void deliver(CallbackInfo info) {
		if (info.error) {
			onError(info.errorCode);
		} else {
			// Unchecked cast of data; both data and dataList are passed, either may be null.
			onSuccess((T) info.data, info.dataList);
		}
	}

	public abstract void onSuccess(T data, List<T> dataList);

	public abstract void onError(int code);

	/**
	 * The outcome of a request: data or dataList on success, isError and errorCode on failure.
	 */
	public static class CallbackResult<T> {
		public boolean isError;
		public int errorCode;
		public T data;
		public List<T> dataList;
	}
}
