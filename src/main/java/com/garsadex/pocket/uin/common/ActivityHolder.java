/*
 * Holds one Activity, which the package's click listener finishes on click.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;

/**
 * 包装界面，类似一个activity的句柄。
 */
public class ActivityHolder {
	Activity activity;
}
