package com.garsadex.pocket.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * long类型范围输入过滤器
 * 
 * 
 */
public class LongRangeInputFilter implements InputFilter {
	/** 最小值 */
	private long min;
	/** 最大值 */
	private long max;

	/**
	 * 构造方法
	 * 
	 * @param min
	 *            最小值
	 * @param max
	 *            最大值
	 */
	public LongRangeInputFilter(long min, long max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * 设置输入范围
	 * 
	 * @param min
	 *            最小值
	 * @param max
	 *            最大值
	 */
	public void setRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String oldStr = dest.toString();
		String newChar = source.toString();
		String newStr = oldStr.substring(0, dstart) + newChar + oldStr.substring(dend);
		// Leading zeros, signs and empty text are rejected, so the user cannot delete the last
		// digit.
		if (!newStr.matches("0|([1-9]\\d*)")) {
			return "";
		}
		try {
			long newValue = Long.parseLong(newStr);
			// As in DecimalInputFilter, a minimum above the single-digit values blocks typing the
			// first digit.
			if (newValue < min || newValue > max) {
				return "";
			}
		} catch (Exception e) {
			// Values too large for a long end up here and are refused.
			return "";
		}
		return null;
	}
}
