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
	public void onValid(String data);

	/**
	 * 验证失败
	 * 
	 */
	public void onInvalid(String message);
}
