/*
 * Checks one input string against a list of regex rules and reports the outcome through a
 * callback. Input, rules and callback are set through the constructor or setters before validate
 * runs. With no callback nothing is reported. A null input gives onInvalid(null), and a null list
 * gives onValid(input). Otherwise rules run in list order: the first failing rule's message goes
 * to onInvalid, and if none fail onValid(input) is called.
 */
package com.garsadex.pocket.common.validator;

import java.util.Iterator;
import java.util.List;

/**
 * 验证器,会根据给定的验证规则验证输入.通过回调
 * 
 * <p>
 * 由于程序会验证验证列表中的所有验证,所以有互斥性的验证不要放到一个验证列表中.
 * 
 * <p>
 * 如果list是null,会验证成功
 * 
 */
public class Validator {

	private String input;
	private List<Validation> validations;
	private ValidatorCallback callback;

	public Validator(List<Validation> validations, ValidatorCallback callback) {
		this.validations = validations;
		this.callback = callback;
	}

	public Validator() {
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setValidations(List<Validation> validations) {
		this.validations = validations;
	}

	public void setCallback(ValidatorCallback callback) {
		this.callback = callback;
	}

	/**
	 * 验证
	 * 
	 */
	public void validate() {
		// Without a callback the result can't be delivered, so no rule is evaluated.
		if (callback == null) {
			return;
		}
		// 检查输入
		if (input == null) {
			callback.onInvalid(null);
			return;
		}

		// 验证通过
		if (validations == null) {
			callback.onValid(input);
			return;
		}

		// 验证是否满足
		if (validations != null) {
			for (Validation tv : validations) {
				// String.matches must match the whole input. A POSSITIVE rule "\\d+" fails for
				// "12a" and reports its message. A NEGATIVE rule fails when its pattern does
				// match.
				if ((tv.direction == Validation.Direction.NEGATIVE && input.matches(tv.pattern))
						|| (tv != null && tv.direction == Validation.Direction.POSSITIVE && !input.matches(tv.pattern))) {
					// The first failing rule decides the result, and later rules are not
					// evaluated.
					callback.onInvalid(tv.message);
					return;
				}
			}
		}

		// 验证成功
		callback.onValid(input);
	}

	/**
	 * 对象的验证规则
	 * 
	 */
	public static class Validation {

		/**
		 * 验证方向
		 * 
		 */
		public enum Direction {
			// 必须匹配
			POSSITIVE,
			// 不能匹配
			NEGATIVE;
		}

		/**
		 * 验证方向
		 */
		public Direction direction = Direction.POSSITIVE;

		/**
		 * 正则表达式规则
		 */
		public String pattern;

		/**
		 * 验证失败时回调的错误信息
		 */
		public String message;

		/**
		 * Direction stays POSSITIVE, and pattern and message stay null until assigned.
		 */
		public Validation() {
			super();
		}

		public Validation(Direction direction, String pattern, String message) {
			super();
			this.direction = direction;
			this.pattern = pattern;
			this.message = message;
		}

		/**
		 * Keeps the default POSSITIVE direction, so the input must match the pattern.
		 */
		public Validation(String pattern, String message) {
			super();
			this.pattern = pattern;
			this.message = message;
		}

	}
}
