/*
 * Gives an activity a translucent status bar on API 19 and later, sizing a placeholder view to the
 * bar's height. initStatusBar looks up statusBarBackground, so it must be called after a layout
 * containing that view has been set.
 */
package com.garsadex.pocket.uin.common;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

public class BaseNoStatusActivity extends BaseImageCacheActivity {

	/** 透明通知栏 ,view */
	protected View statusBarView;

	/**
	 * 初始化状态栏，仅在4.4上适用
	 */
	public void initStatusBar() {
		statusBarView = this.findViewById(R.id.statusBarBackground);

		if (Build.VERSION.SDK_INT >= 19) {
			// 4.4透明状态栏，要留出状态栏的位置
			int titleHeight = 0;
			int titleHeightAllowance = 0;
			titleHeight = getStatusBarHeight();
			if (statusBarView != null && titleHeight > 0) {
				// This step is skipped when the view is missing or the height comes back as 0; in
				// that case the translucent flag is never set.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
				params.height = titleHeight + titleHeightAllowance;
			}
		}
	}

	@Override
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's own status_bar_height dimension. The method returns 0 when that
			// dimension is absent, or when any Exception or Error is thrown, which is logged.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception | Error e) {
			AppLogger.info("BaseFragmentActivity", Log.getStackTraceString(e));
		}
		return statusBarHeight;
	}
}
