/*
 * Base screen for clock-in exception pages. It sets a shared frame layout and inflates the
 * subclass layout into a weighted container, then runs initData, initTitleBar, initViews and
 * initListeners in that order. The title bar sends left taps to onLeftClick, which finishes by
 * default, and right taps to onRightClick, which does nothing unless overridden. setTitleText and
 * setRightText only take effect once initTitleBar has created titleBar. bindLocationView makes a
 * text view open a map at a clock position, or a route when a target position is given.
 */
package com.garsadex.pocket.planwork.activity.exception;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * Description: 打卡异常基类
 * <p/>
 */
public abstract class BaseExceptionActivity extends BaseImageCacheActivity {

	/**
	 * Container that holds the subclass layout returned by getContentLayoutRes.
	 */
	protected LinearLayout contentLayout;
	protected TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_exception_base);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content_layout);

		// Subclasses supply this id. The view is inflated with a null parent, so it gets its
		// layout params from the ones built below.
		int layoutId = getContentLayoutRes();
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		if (view != null) {
			// A height of 0 with weight 1 makes the subclass view fill whatever space
			// contentLayout has left after its other children.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			contentLayout.addView(view, params);
		}

		// initData runs before the title bar and views are set up, so overrides must not touch
		// views there. initListeners runs last and can rely on both.
		initData();
		initTitleBar();
		initViews();
		initListeners();
	}

	protected void initData() {

	}

	protected void initListeners() {

	}

	protected void initTitleBar() {
		// The left view is a text button with the cancel string and the right view is a text
		// button with the finish string. Both share one listener that dispatches on view id.
		titleBar = TitleBar.create(this, this, this, this, R.string.punch_exception_title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int resId = v.getId();
				switch (resId) {
				case R.id.view_title_left:
					onLeftClick(v);
					break;

				case R.id.view_title_right:
					onRightClick(v);
					break;
				default:
					break;
				}
			}
		}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

	}

	protected void setTitleText(String title) {
		if (titleBar != null) {
			TextView centerTextView = (TextView)titleBar.getCenterView();
			if (centerTextView != null){
				centerTextView.setText(title);
			}
		}
	}


	protected void setRightText(String rightText) {
		if (titleBar!=null) {
			// Index 0 is the first right-hand view, which is the finish text created by
			// initTitleBar.
			TextView rightView =(TextView)titleBar.getRightView(0);
			if (rightView!=null) {
				rightView.setText(rightText);
			}
		}
	}

	protected void onRightClick(View v) {

	}

	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 设置位置
	 * 
	 * @param view
	 * @param clockPosition
	 * @param targetPosition
	 */
	protected void bindLocationView(TextView view, final PwPosition clockPosition, final PwPosition targetPosition) {
		AppLogger.info("BaseFragmentActivity","clockPosition=, targetPosition=" + targetPosition);
		if (view != null) {
			// 地址为空时显示经纬度
			if (TextUtils.isEmpty(clockPosition.address)) {
				view.setText(clockPosition.longitude + "," + clockPosition.latitude);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						//打开地图
						if (clockPosition != null) {
							LocationPointInfo startPointInfo = new LocationPointInfo();
							startPointInfo.latitude = clockPosition.latitude;
							startPointInfo.longitude = clockPosition.longitude;
							startPointInfo.address = clockPosition.address;

							// With a target, the map shows a route from the clock point to the
							// target. Without one, it shows only the clock point.
							if (targetPosition != null) {
								LocationPointInfo endPointInfo = new LocationPointInfo();
								endPointInfo.latitude = targetPosition.latitude;
								endPointInfo.longitude = targetPosition.longitude;
								endPointInfo.address = targetPosition.address;

								MapLauncher.showRoute(BaseExceptionActivity.this, startPointInfo, endPointInfo);
							} else {
								MapLauncher.showLocation(BaseExceptionActivity.this, startPointInfo);
							}
						}
					} catch (Exception e) {
						// A failed map launch is logged and swallowed so the tap does not crash
						// the screen.
						AppLogger.info("BaseFragmentActivity",e.toString());
					}
				}
			});
		}
	}

	protected abstract int getContentLayoutRes();

	protected abstract void initViews();
}
