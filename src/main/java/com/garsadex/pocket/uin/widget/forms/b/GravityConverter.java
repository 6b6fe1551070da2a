/*
 * Maps an integer code to a horizontal Gravity: 0 gives RIGHT, while 1 and every other value give
 * LEFT.
 */
package com.garsadex.pocket.uin.widget.forms.b;

import android.view.Gravity;

/**
 * [属性转换]
 */
public class GravityConverter {
	/**
	 * 将整数转换为gravity值
	 */
	public static int toGravity(int gravityIndex) {
		if (1 == gravityIndex) {
			return Gravity.LEFT;
		} else if (0 == gravityIndex) {
			return Gravity.RIGHT;
		} else {
			return Gravity.LEFT;
		}
	}
}
