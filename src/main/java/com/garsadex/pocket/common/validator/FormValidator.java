/*
 * Validates a form as an ordered set of regex rule lists, one per key, and reports only the first
 * failure. validate points one shared Validator at an inner callback that records failures in
 * hasError and lastMessage. For each key in insertion order, it gets the value from the provider,
 * loads that key's list and value into the Validator and runs it. It reports the first recorded
 * failure's message, or onValid(null) if every key passes.
 */
package com.garsadex.pocket.common.validator;

import com.garsadex.pocket.common.validator.Validator.Validation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单验证器
 * 
 */
public class FormValidator {

	/**
	 * 提供待验证的值
	 * 
	 */
	public interface ValidationValueProvider {
		String getErrorMessage(Object key);
	}

	/**
	 * LinkedHashMap keeps keys in the order they were added, and re-adding a key replaces its list
	 * but keeps its place.
	 */
	private Map<Object, List<Validation>> validationsByKey = new LinkedHashMap<Object, List<Validation>>();

	private Validator validator = new Validator();

	/**
	 * Set by the inner callback and reset after being reported, so the next validate call starts
	 * clean.
	 */
	private boolean hasError = false;
	private String lastMessage;
	private ValidatorCallback callback = new ValidatorCallback() {

		@Override
		public void onValid(String data) {
		}

		@Override
		public void onInvalid(String message) {
			// Validator.validate calls this before it returns, so the check right after
			// validator.validate() sees the flag.
			hasError = true;
			lastMessage = message;
		}
	};

	public FormValidator() {
	}

	public void addValidations(Object key, List<Validation> validations) {
		validationsByKey.put(key, validations);
	}

	public void removeValidations(Object key) {
		validationsByKey.remove(key);
	}

	public void validate(ValidatorCallback resultCallback, ValidationValueProvider valueProvider) {
		if (resultCallback == null)
			return;
		// 准备表单验证器
		validator.setCallback(callback);

		// 开始逐条验证
		for (Map.Entry<Object, List<Validation>> entry : validationsByKey.entrySet()) {
			Object key = entry.getKey();
			List<Validation> vs = entry.getValue();
			// A key with a null list is skipped, and its value is not fetched from the provider.
			if (vs == null)
				continue;
			// The value to check comes from getErrorMessage. A null value makes Validator report
			// onInvalid(null), so the form fails with a null message.
			String value = valueProvider.getErrorMessage(key);
			validator.setValidations(vs);
			validator.setInput(value);
			validator.validate();
			if (hasError) {
				resultCallback.onInvalid(lastMessage);
				hasError = false;
				return;
			}
		}

		// 验证全部集合成功
		resultCallback.onValid(null);
	}
}
