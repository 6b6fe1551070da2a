/*
 * Maps a small integer code to a TextView truncation mode, or to null when no truncation is
 * wanted.
 */
package com.garsadex.pocket.uin.widget.forms.b;

import android.text.TextUtils;

/**
 * [属性转换]
 */
public class EllipsizeConverter {
	/**
	 * 将整数转换为ellipsize值
	 */
	public static TextUtils.TruncateAt toTruncateAt(int gravityIndex) {
		TextUtils.TruncateAt at = null;
		// Codes 1 to 4 give END, MARQUEE, MIDDLE and START; 0 or any other code leaves null.
		switch (gravityIndex) {
		case 1:
			at = TextUtils.TruncateAt.END;
			break;
		case 2:
			at = TextUtils.TruncateAt.MARQUEE;
			break;
		case 3:
			at = TextUtils.TruncateAt.MIDDLE;
			break;
		case 4:
			at = TextUtils.TruncateAt.START;
			break;
		default:
			break;
		}
		return at;
	}
}
