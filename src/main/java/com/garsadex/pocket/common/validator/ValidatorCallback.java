package com.garsadex.pocket.common.validator;

/**
 * 验证回调
 * 
 */
public interface ValidatorCallback {

	/**
	 * 验证成功
	 * 
	 */
	public void onSuccess(String data);

	/**
	 * 验证失败
	 * 
	 */
	public void onError(String message);
}
