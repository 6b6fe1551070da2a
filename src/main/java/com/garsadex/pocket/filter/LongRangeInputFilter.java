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
			// A partial value below the minimum is kept if more digits can still bring it into range.
			if (!canReach(newValue)) {
				return "";
			}
		} catch (Exception e) {
			// Values too large for a long end up here and are refused.
			return "";
		}
		return null;
	}

	private boolean canReach(long value) {
		long low = value;
		long high = value;
		while (low <= max) {
			if (high >= min) {
				return true;
			}
			if (low == 0 || low > Long.MAX_VALUE / 10) {
				return false;
			}
			low = low * 10;
			high = high > (Long.MAX_VALUE - 9) / 10 ? Long.MAX_VALUE : high * 10 + 9;
		}
		return false;
	}
}
