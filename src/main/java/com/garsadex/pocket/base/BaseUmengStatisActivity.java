/*
 * Reports page start and end to MobclickAgent on resume and pause, but only when
 * STATISTICS_ENABLED is set and the subclass's getPageName gives a non-empty name. The name is
 * read once, in onCreate. Exceptions from the superclass or the agent are caught, so they do not
 * escape the lifecycle methods; in onCreate they are not even printed.
 */
package com.garsadex.pocket.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.uin.common.SoftwareAutoHideActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 数据统计需要的activity父类
 */
public abstract class BaseUmengStatisActivity extends SoftwareAutoHideActivity {

	private String pageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			pageName = getPageName();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (AppConstants2.STATISTICS_ENABLED && !TextUtils.isEmpty(pageName)) {
				MobclickAgent.onResume(this);
				MobclickAgent.onPageStart(pageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			if (AppConstants2.STATISTICS_ENABLED && !TextUtils.isEmpty(pageName)) {
				MobclickAgent.onPause(this);
				MobclickAgent.onPageEnd(pageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 页面名称
	public abstract String getPageName();
}
