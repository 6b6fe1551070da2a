package com.garsadex.pocket.common.callback;

/**
 * 带操作码和扩展数据的回调结果
 * 
 */
public class OnReturnResultWithCode<T> extends Callback.CallbackInfo<T> {
	/**
	 * 用于区分进行的何种操作
	 */
	public int code;

	/**
	 * 扩展之用
	 */
	public Object extra;

	/**
	 * The result under the names the services and screens use: value, result and item hold the
	 * single result (like data), items the list (like dataList); failed and hasError mark a failure
	 * (like error). Whoever fills a result sets the names its readers use.
	 */
	public T value;

	public T result;

	public T item;

	public java.util.List<T> items;

	public boolean failed;

	public boolean hasError;

	@Override
	public String toString() {
		// code and extra are not included in this text.
		return "OnReturnResult{" + "} " + super.toString();
	}

}
