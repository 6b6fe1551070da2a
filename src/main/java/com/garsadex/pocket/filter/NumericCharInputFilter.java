/*
 * Refuses any edit whose resulting text holds anything other than digits and dots. The number and
 * position of dots are not checked, so "1..2" passes.
 */
package com.garsadex.pocket.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字字符过滤器
 * 
 * 
 */
public class NumericCharInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String dataOldStr = dest.toString();
		String newStr = source.toString();
		String dataNewStr = dataOldStr.substring(0, dstart) + newStr + dataOldStr.substring(dend);
		if (!dataNewStr.matches("(\\.|\\d)*")) {
			return "";
		}
		return null;
	}

}
