/*
 * Checks each edit of a text field by building the text as it would look after the edit. An edit
 * is accepted (null) only if that text is a partial decimal with at most integerDigits digits
 * before the point and decimalDigits after it. Otherwise the edit is refused (""). When a range is
 * set, the maximum must not be exceeded, and the minimum must still be reachable. When a listener
 * is set, text with a redundant leading zero is refused, and the listener receives the text
 * without that zero.
 */
package com.garsadex.pocket.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 小数输入过滤器
 * e.g:有1个整数位，4个小数位：1.2345
 *     1个小数位：1.0
 *     0个小数位（纯整数）：1
 *    
 * 
 */
public class DecimalInputFilter implements InputFilter {
	/** 整数位数 */
	private int integerDigits;
	/** 小数位数 */
	private int decimalDigits;
	/** 最大值 */
	private Float maxValue;
	/** 最小值 */
	private Float minValue;
	/** 正则表达式 */
	private String pattern;

	/** 0开头前缀正则表达式 */
	private static String zeroPrefixPattern = "0\\d+";
	/** 上述规则的监听器，用于反馈调用 */
	private ZeroPrefixListener listener;

	/**
	 * Constructor of DecimalInputFilter
	 * 
	 * @param integerDigits
	 *            整数位数
	 * @param decimalDigits
	 *            小数位数
	 */
	public DecimalInputFilter(int integerDigits, int decimalDigits) {
		this.integerDigits = integerDigits;
		this.decimalDigits = decimalDigits;
		// With 3 integer digits and 2 decimal digits this accepts "0", "0.", "0.25" and "125.5",
		// and refuses "1255" and "01".
		this.pattern = "(0(\\.\\d{0," + decimalDigits + "})?)|([1-9]\\d{0," + (integerDigits - 1) + "}(\\.\\d{0,"
				+ decimalDigits + "})?)";
	}

	/**
	 * 设置值范围
	 * 
	 * @param max
	 *            最大值
	 * @param min
	 *            最小值
	 * @return
	 */
	public DecimalInputFilter setRange(Float max, Float min) {
		this.maxValue = max;
		this.minValue = min;
		return this;
	}

	/**
	 * 设置上述监听器
	 * 
	 * @param listener
	 */
	public void setListener(ZeroPrefixListener listener) {
		this.listener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String oldStr = dest.toString();
		String newChar = source.toString();
		String newStr = oldStr.substring(0, dstart) + newChar + oldStr.substring(dend);

		// With a listener, typing to get "05" is refused and the listener receives "5". Without a
		// listener the pattern refuses it as well.
		if (listener != null && newStr.matches(zeroPrefixPattern)) {
			listener.onZeroPrefixRemoved(newStr.substring(1));
			return "";
		}
		if (newStr.matches(pattern)) {
			if (maxValue != null || minValue != null) {
				try {
					float newValue = Float.parseFloat(newStr);
					if (maxValue != null && newValue > maxValue) {
						// Each keystroke is range-checked; the minimum only refuses text that no
						// further typing could bring up to it.
						return "";
					}
					// maxReachable, with 3 integer digits and 2 decimal digits, turns "5" into
					// 599.99 and "5.1" into 5.19. With a minimum of 10, "5.1" is refused while "5"
					// is kept.
					if (minValue != null && maxReachable(newStr) < minValue) {
						return "";
					}
				} catch (Exception e) {
				}
			}
			// A null return keeps the edit exactly as typed.
			return null;
		}

		// Returning "" only empties the inserted text. A deletion therefore always goes through,
		// even when the remaining text does not match.
		return "";
	}

	private float maxReachable(String s) {
		int dot = s.indexOf('.');
		String intPart = dot < 0 ? s : s.substring(0, dot);
		String decPart = dot < 0 ? "" : s.substring(dot + 1);
		StringBuilder sb = new StringBuilder(intPart);
		// An integer part of "0" cannot grow, because the pattern allows no digits after a leading
		// zero.
		if (dot < 0 && !intPart.equals("0")) {
			while (sb.length() < integerDigits) {
				sb.append('9');
			}
		}
		sb.append('.').append(decPart);
		for (int i = decPart.length(); i < decimalDigits; i++) {
			sb.append('9');
		}
		return Float.parseFloat(sb.toString());
	}

	/**
	 * 0开头输入处理监听器
	 * 
	 * 
	 */
	public interface ZeroPrefixListener {

		/**
		 * 去除多余0开头后的处理方法
		 * 
		 * @param newValue
		 *            为去除0开头前缀后的字段
		 */
		void onZeroPrefixRemoved(String newValue);
	}

}
