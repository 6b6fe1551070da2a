/*
 * Adds an operation code and an extra object to CallbackInfo; toString prints neither of them.
 */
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

	@Override
	public String toString() {
		return "OnReturnResult{" + "} " + super.toString();
	}

}
