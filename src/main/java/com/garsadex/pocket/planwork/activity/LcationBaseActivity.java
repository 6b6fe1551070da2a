/*
 * Base for pages that need location. onCreate reads extras, sets the layout, builds the title bar
 * from getTopBarConfig with this activity as click listener, sets the title and lets the subclass
 * find its views. Only then does it register the location callback and start locating, so results
 * reach onLocationChanged only after initView. onDestroy sets a flag before stopping location, and
 * the callback drops results once the page counts as destroyed. Subclasses supply the layout,
 * title and bar config, and may override the empty hooks.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseLocationActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.workattendance.api.LocationCache;

/**
 * 需要定位的页面 (排班首页): 标题栏由 getTopBarConfig 生成, 界面创建后开始持续定位, 每个定位结果交给
 * onLocationChanged. 有效的定位 (在打卡范围内的) 由子类放入 locationCache.
 */
public abstract class LcationBaseActivity extends BaseLocationActivity implements View.OnClickListener {

	/** 定位结果的有效时间. */
	private static final long VALID_LOCATION_MILLIS = 2 * 60 * 1000L;

	/** 标题栏右侧的各项 (按 getTopBarConfig 中的顺序). */
	protected TopBarItems loadingHelper;
	/** 打卡所用的定位. */
	protected LocationPointInfo currentLocation;
	/** 在打卡范围内的最近定位. */
	protected final ValidLocationCache locationCache = new ValidLocationCache();
	/**
	 * Set in onDestroy and checked alongside isDestroyed, which exists only from API 17.
	 */
	private boolean destroyed;

	protected abstract int getLayoutId();

	public abstract String getPageTitle();

	public abstract Object[] getTopBarConfig();

	/** 标题下方的副标题, 没有时为 null. */
	protected String getSubtitle() {
		return null;
	}

	/** 在设置界面之前读取 Intent 中的参数. */
	protected void initExtras() {
	}

	/** 界面创建后查找并初始化各个控件. */
	public void initView() {
	}

	/** 重新加载页面数据. */
	public void reload() {
	}

	/** 点击标题栏的统计项. */
	protected void onAttendanceClick() {
	}

	/** 每次定位成功. */
	public void onLocationChanged(LocationPointInfo info) {
		this.lastLocation = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtras();
		setContentView(getLayoutId());
		// Built after setContentView and before initView, so initView can already use
		// loadingHelper.
		loadingHelper = new TopBarItems(TitleBarHelper.create(this, 0, this, getTopBarConfig()));
		String subtitle = getSubtitle();
		// Example: title Schedule with subtitle Week 3 gives Schedule Week 3; a null or empty
		// subtitle leaves the title as it is.
		loadingHelper.bar.setTitle(TextUtils.isEmpty(subtitle) ? getPageTitle() : getPageTitle() + " " + subtitle);
		initView();
		setLocationCallback(new LocationCallback() {
			@Override
			public void locationCallback(LocationPointInfo info, LocationCache cache, double distance) {
				// Null results and results after destroy are dropped here, so subclasses need not
				// check for either.
				if (info != null && !isActivityDestroyed()) onLocationChanged(info);
			}
		});
		startLocation();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before stopLocation, so a result that arrives during shutdown is
		// ignored.
		destroyed = true;
		stopLocation();
		super.onDestroy();
	}

	/** 标题栏左侧的返回. */
	@Override
	public void onClick(View v) {
		// Only the first left view closes the page; subclasses that override onClick handle the
		// other views.
		if (v != null && v == loadingHelper.bar.getLeftView(0)) {
			finish();
		}
	}

	public boolean isActivityDestroyed() {
		if (destroyed) return true;
		// Below API 17 only the flag is available.
		return Build.VERSION.SDK_INT >= 17 && isDestroyed();
	}

	/** 页面加载中的文字, 为空时结束加载状态. */
	protected void showLoadingResource(String text) {
		// Null or empty text closes the dialog instead of showing an empty one.
		if (TextUtils.isEmpty(text)) {
			dismissProgressDialog();
		} else {
			showProgressDialog(null, text);
		}
	}

	/** 标题栏上的加载进度. */
	protected void showProgressResource(boolean show) {
		if (show) loadingHelper.bar.getTitleBar().showProgress();
		else loadingHelper.bar.getTitleBar().hideProgress();
	}

	/** 显示带文字的进度窗口, 由 onRefresh 关闭. */
	protected void showLoadingMessage(int resId) {
		showProgressDialogById(null, resId);
	}

	/** 请求结束: 关闭进度窗口. */
	public void onRefresh() {
		dismissProgressDialog();
	}

	/** 标题栏右侧各项的显示. */
	public static class TopBarItems {
		final TitleBarHelper bar;

		TopBarItems(TitleBarHelper bar) {
			this.bar = bar;
		}

		public View getItem(int i) {
			return bar.getRightView(i);
		}

		public void showItem(int i) {
			bar.showRightItem(i);
		}

		public void hideItem(int i) {
			bar.hideRightItem(i);
		}

		public void setItemTextColor(int i, int color) {
			View v = getItem(i);
			// Items that are not TextViews are skipped without error.
			if (v instanceof TextView) ((TextView) v).setTextColor(color);
		}
	}

	/** 打卡范围内的最近一次定位, 超过有效时间的不再使用. */
	public static class ValidLocationCache {
		private LocationPointInfo location;
		private long time;

		public synchronized void put(LocationPointInfo info) {
			location = info;
			time = System.currentTimeMillis();
		}

		public synchronized LocationPointInfo getValidLocation() {
			// Example: a location put at time t is returned until t + 120000 ms and null after
			// that. Both methods are synchronized, so a reader sees the location and time from the
			// same put.
			if (location == null || System.currentTimeMillis() - time > VALID_LOCATION_MILLIS) return null;
			return location;
		}
	}
}
