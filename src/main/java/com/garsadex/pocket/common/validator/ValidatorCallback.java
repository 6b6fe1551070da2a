package com.garsadex.pocket.common.validator;

/**
 * 验证回调
 * <p>
 * Validator reports through onSuccess and onError. The screens override the same two events under
 * other names (onValid/onInvalid, onPass/onFail, onValidationPassed/onValidationFailed), so each
 * name hands the event on to the next one; a callback overrides whichever pair it uses.
 */
public interface ValidatorCallback {

	/**
	 * 验证成功
	 * 
	 */
	default void onSuccess(String data) {
		onValid(data);
	}

	/**
	 * 验证失败
	 * 
	 */
	default void onError(String message) {
		onInvalid(message);
	}

	default void onValid(String data) {
		onPass(data);
	}

	default void onInvalid(String message) {
		onFail(message);
	}

	default void onPass(String data) {
		onValidationPassed(data);
	}

	default void onFail(String message) {
		onValidationFailed(message);
	}

	default void onValidationPassed(String data) {
	}

	default void onValidationFailed(String message) {
	}
}
