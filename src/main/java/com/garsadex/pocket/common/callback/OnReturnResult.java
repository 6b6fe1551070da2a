/*
 * CallbackInfo plus an untyped extra field; toString adds only an empty label.
 */
package com.garsadex.pocket.common.callback;

/**
 * 带扩展数据的回调结果
 * 
 */
public class OnReturnResult<T> extends Callback.CallbackInfo<T> {

	/**
	 * 扩展之用
	 */
	public Object extra;

	@Override
	public String toString() {
		return "OnReturnResult{" + "} " + super.toString();
	}

}
